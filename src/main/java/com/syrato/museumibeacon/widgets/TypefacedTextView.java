/*
 * Text view that sets its typeface through TypefaceHelper in three ways: from XML attributes when
 * inflated, from a TypefaceName through setTypefaceName, or from the typeface attribute of a style
 * applied with setTextAppearance. Only setTextAppearance also runs in the layout editor.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.syrato.museumibeacon.R;

public class TypefacedTextView extends AppCompatTextView {
    public TypefacedTextView(Context context) {
        super(context);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        if (!isInEditMode()){
            TypefaceHelper.initTypeFace(this, attrs);
        }
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()){
            TypefaceHelper.initTypeFace(this, attrs);
        }
    }

    public void setTypefaceName(TypefaceHelper.TypefaceName typeface){
        if (!isInEditMode()) {
            TypefaceHelper.initTypeFace(this, typeface);
        }
    }

    @Override
    public void setTextAppearance(int resid) {
        // API 23 added the resource-only overload, so older versions need the Context form.
        if (Build.VERSION.SDK_INT < 23) {
            super.setTextAppearance(getContext(), resid);
        } else {
            super.setTextAppearance(resid);
        }

        TypedArray a = getContext().obtainStyledAttributes(resid, R.styleable.TypefacedTextView);
        // Reads the first TypefacedTextView styleable entry, or -1 when the style does not set it,
        // and passes that id straight to TypefaceHelper.
        int typefaceId = a.getInt(0, -1);
        a.recycle();

        TypefaceHelper.initTypeFace(this, typefaceId);
    }
}
