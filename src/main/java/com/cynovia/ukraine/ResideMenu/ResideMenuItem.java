/*
 * Builds a clickable horizontal row of a 32 dp icon and an 18 sp title, and sends every selection
 * change through setSelected, which repaints the title and the background.
 */
package com.cynovia.ukraine.ResideMenu;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovia.ukraine.R;

/**
 * One row of the side menu: icon and title. The selected row has a yellow title on a dark strip.
 */
public class ResideMenuItem extends LinearLayout {

    private final TextView title;

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        float d = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding((int) (16 * d), (int) (12 * d), (int) (24 * d), (int) (12 * d));
        ImageView image = new ImageView(context);
        image.setImageResource(icon);
        addView(image, new LayoutParams((int) (32 * d), (int) (32 * d)));
        this.title = new TextView(context);
        this.title.setText(title);
        this.title.setTextSize(18);
        this.title.setPadding((int) (12 * d), 0, 0, 0);
        addView(this.title);
        setClickable(true);
        // Applies the unselected colours; title must already be set, since the override reads it.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The colour is looked up from resources on each call, so any state change repaints at
        // once.
        title.setTextColor(getResources().getColor(selected ? R.color.yellow : R.color.white));
        setBackgroundColor(selected ? 0x40000000 : 0);
    }
}
