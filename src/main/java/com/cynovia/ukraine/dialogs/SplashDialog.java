/*
 * Dialog that shows the dialog_warning layout; its splash_ok button dismisses it.
 */
package com.cynovia.ukraine.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cynovia.ukraine.R;

public class SplashDialog extends Dialog {

	public SplashDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_warning);
        // Must follow setContentView, since the button exists only after the layout is inflated.
        findViewById(R.id.splash_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    }
	
}
