/*
 * A Button that applies the font named in its XML attributes when inflated, and can switch fonts
 * at runtime by enum; the one-argument constructor applies no font.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TypefacedButton extends Button {

    public TypefacedButton(Context context) {
        super(context);
    }

    public TypefacedButton(Context context, AttributeSet atr) {
        // Delegates with the theme's button style, so the font setup lives only in the three-argument
        // constructor.
        this(context, atr, android.R.attr.buttonStyle);
    }

    public TypefacedButton(Context context, AttributeSet atr, int defStyle) {
        super(context, atr, defStyle);
        if (!isInEditMode())
            TypefaceHelper.initTypeFace(this, atr);
    }

    public void setTypefaceName(TypefaceHelper.TypefaceName typeface) {
        // In the layout editor this does nothing, so previews keep the default typeface.
        if (!isInEditMode())
            TypefaceHelper.initTypeFace(this, typeface);
    }
}
