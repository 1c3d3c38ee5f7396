package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class TypefacedRadioButton extends AppCompatRadioButton {
    public TypefacedRadioButton(Context context) {
        super(context);
    }

    public TypefacedRadioButton(Context context, AttributeSet attrs) {
        // Delegates with the radio button style, so the typeface is applied only in the three-argument
        // constructor.
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public TypefacedRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set after super, so the button stays clickable whatever the style or attributes specify.
        setClickable(true);
        if (!isInEditMode()) {
            TypefaceHelper.initTypeFace(this, attrs);
        }
    }
}
