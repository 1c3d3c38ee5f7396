package com.syrato.museumibeacon.widgets.autofit;

import android.content.Context;
import android.util.AttributeSet;

import me.grantland.widget.AutofitHelper;

/**
 * TextView that shrinks its text size until the text fits its width and line count; the fitting
 * is done by the autofittextview library.
 */
public class AutofitTextView extends me.grantland.widget.AutofitTextView {

    public AutofitTextView(Context context) {
        super(context);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fits the text again from its base size, e.g. after the view's size was changed by code.
     */
    public void autofit() {
        AutofitHelper helper = getAutofitHelper();
        if (helper.isEnabled()) {
            // Disabling restores the base size; enabling fits the text again.
            helper.setEnabled(false);
            helper.setEnabled(true);
        }
    }
}
