/*
 * An auto-fitting text view that applies the font named in its XML attributes when inflated; the
 * one-argument constructor applies none.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.syrato.museumibeacon.widgets.autofit.AutofitTextView;

public class TypefacedAutofitTextView extends AutofitTextView {

	public TypefacedAutofitTextView(Context context) {
		super(context);
	}
	
	public TypefacedAutofitTextView(Context context, AttributeSet atr) {
		super(context, atr);
		// Skipped in the layout editor preview, where the font lookup is not run.
		if(!isInEditMode())
		TypefaceHelper.initTypeFace(this, atr);
	}
	
	public TypefacedAutofitTextView(Context context, AttributeSet atr, int defStyle) {
		super(context, atr, defStyle);
		if(!isInEditMode())
		TypefaceHelper.initTypeFace(this, atr);
	}

	
}
