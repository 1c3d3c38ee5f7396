/*
 * Text field that sets its typeface through TypefaceHelper, either from XML attributes when
 * inflated or from a TypefaceName passed later to setTypefaceName; both paths are skipped in the
 * layout editor.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TypefacedEditText extends EditText {
    public TypefacedEditText(Context context) {
        super(context);
    }

    public TypefacedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()){
            TypefaceHelper.initTypeFace(this, attrs);
        }
    }

    public TypefacedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()){
            TypefaceHelper.initTypeFace(this, attrs);
        }
    }

    /**
     * Gives fields created in code, whose one-argument constructor applies no typeface, a way to
     * choose one after construction.
     */
    public void setTypefaceName(TypefaceHelper.TypefaceName typeface){
        if (!isInEditMode()) {
            TypefaceHelper.initTypeFace(this, typeface);
        }
    }
}
