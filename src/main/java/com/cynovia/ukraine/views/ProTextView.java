/*
 * A TextView that reads custom XML attributes to pick one of six asset fonts, force upper-case
 * text, blur its glyphs and forward its clicks to another view. All constructors funnel into init,
 * which reads the attributes once. After that, the setText override enforces the caps flag. The
 * blur flag and mask filter are applied to the paint on each draw, so the setters only need to
 * invalidate.
 */
package com.cynovia.ukraine.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynovia.ukraine.R;
import com.cynovia.ukraine.Shell;

import java.util.Locale;

public class ProTextView extends TextView {

    private static final int BLUR_COEFF = 5;

    /**
     * Loaded once, when the class is first used, through the application singleton's assets, and
     * shared by all instances.
     */
    private static Typeface tfHelvNormal = Typeface.createFromAsset(Shell.getInstance().getAssets(), "fonts/Helv-5-Normal.ttf");
    private static Typeface tfHelvItalic = Typeface.createFromAsset(Shell.getInstance().getAssets(), "fonts/Helv-5-Normal-Italic.ttf");
    private static Typeface tfVerdana = Typeface.createFromAsset(Shell.getInstance().getAssets(), "fonts/verdana.ttf");
    private static Typeface tfVerdanaBold = Typeface.createFromAsset(Shell.getInstance().getAssets(), "fonts/verdanab.ttf");
    private static Typeface tfVerdanaItalic = Typeface.createFromAsset(Shell.getInstance().getAssets(), "fonts/verdanai.ttf");
    private static Typeface tfVerdanaBoldItalic = Typeface.createFromAsset(Shell.getInstance().getAssets(), "fonts/verdanaz.ttf");

    private boolean isBlurred;
    private float blurRadius;
    private BlurMaskFilter maskFilter;

    /**
     * View.NO_ID means no click forwarding; only the targetClickId attribute changes it.
     */
    private int duplicateClickId = View.NO_ID;

    private boolean isTextAllCapsStyle;

    public ProTextView(Context context) {
        super(context);
        init(null);
    }

    public ProTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ProTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }


    /**
     * Codes 1 to 5 pick the italic Helv or a Verdana variant; 0 and any other value fall back to
     * normal Helv.
     */
    public void setTypeface(int style) {
        switch (style) {
            case 1:
                super.setTypeface(tfHelvItalic);
                break;
            case 2:
                super.setTypeface(tfVerdana);
                break;
            case 3:
                super.setTypeface(tfVerdanaBold);
                break;
            case 4:
                super.setTypeface(tfVerdanaItalic);
                break;
            case 5:
                super.setTypeface(tfVerdanaBoldItalic);
                break;
            default:
                super.setTypeface(tfHelvNormal);
        }
    }

    private void textAllCapsStyle(boolean pIsTextAllCapsStyle) {
        if (pIsTextAllCapsStyle && getText() != null) {
            setText(getText().toString().toUpperCase(Locale.getDefault()));
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // While the flag is set, every later text change, from code or the framework, is
        // uppercased with the default locale.
        if (isTextAllCapsStyle && text != null) {
            super.setText(text.toString().toUpperCase(Locale.getDefault()), type);
        } else {
            super.setText(text, type);
        }
    }

    private void init(AttributeSet attrs) {
        // The default radius is a fifth of the text size in pixels, e.g. 40px text gives 8; the
        // radiusBlur attribute can override it.
        blurRadius = super.getTextSize() / BLUR_COEFF;
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(
                    attrs,
                    R.styleable.ProTextView,
                    0, 0);
            isBlurred = typedArray.getBoolean(R.styleable.ProTextView_isBlurred, false);
            blurRadius = typedArray.getFloat(R.styleable.ProTextView_radiusBlur, blurRadius);
            isTextAllCapsStyle = typedArray.getBoolean(R.styleable.ProTextView_capsText, false);
            duplicateClickId = typedArray.getResourceId(R.styleable.ProTextView_targetClickId, View.NO_ID);
            int fontStyle = typedArray.getInt(R.styleable.ProTextView_fontType, 0);
            setTypeface(fontStyle);
            // The super constructor applied the XML text while the caps flag was still false, so
            // that text is uppercased now that the flag is known.
            textAllCapsStyle(isTextAllCapsStyle);
            // Recycled only after every attribute has been read; the array must not be used after
            // this.
            typedArray.recycle();
            if (duplicateClickId != View.NO_ID) setDuplicateClickListener(); // Check if need to use duplicate click listener
        }else {
            setTypeface(0);
        }
        // The mask filter is built here from the radius at this point, and again when the radius
        // is set.
        maskFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
    }
    private void setDuplicateClickListener() {
        ProTextView.this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ProTextView.this.getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) ProTextView.this.getParent();
                    // findViewById searches the parent's whole subtree, so the target may be a
                    // sibling or nested inside one; nothing happens when it is not found.
                    View v = viewGroup.findViewById(duplicateClickId);
                    if (v != null) v.performClick();
                }
            }
        });
    }

    public boolean isBlurred() {
        return isBlurred;
    }

    public void setBlurred(boolean isBlurred) {
        this.isBlurred = isBlurred;
        invalidate();
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        // Rebuilt because a BlurMaskFilter keeps the radius it was constructed with.
        maskFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isBlurred) {
            // The flag becomes a paint setting here on every draw, which is why setBlurred only
            // has to invalidate.
            super.getPaint().setMaskFilter(maskFilter);
        } else {
            super.getPaint().setMaskFilter(null);
        }
        super.onDraw(canvas);
    }
}
