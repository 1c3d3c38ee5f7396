/*
 * Check box that applies a typeface read from its XML attributes through TypefaceHelper, except in
 * the layout editor; instances built with only a Context keep the default typeface.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class TypefacedCheckBox extends CheckBox {
    public TypefacedCheckBox(Context context) {
        super(context);
    }

    public TypefacedCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public TypefacedCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()){
            TypefaceHelper.initTypeFace(this, attrs);
        }
    }
}
