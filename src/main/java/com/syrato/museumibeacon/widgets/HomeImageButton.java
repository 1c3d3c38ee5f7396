package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Image filling the whole frame, with a centred text label over its bottom edge.
 */
public class HomeImageButton extends FrameLayout {

    private ImageView imageView;
    private TypefacedTextView text;

    public HomeImageButton(Context context) {
        super(context);
        init(null, 0);
    }

    public HomeImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HomeImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        // Both children are built from the button's own attrs and style, so attributes set on the
        // button reach the image and the label too, except background and padding, which stay on the button.
        imageView = new ImageView(getContext(), attrs, defStyleAttr);
        imageView.setBackgroundResource(0);
        imageView.setPadding(0, 0, 0, 0);
        text = new TypefacedTextView(getContext(), attrs, defStyleAttr);
        text.setBackgroundResource(0);
        text.setPadding(0, 0, 0, 0);
        text.setGravity(Gravity.CENTER);
        // Added first so the label draws above the image.
        addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutParams fp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        fp.bottomMargin = (int) (5 * getResources().getDisplayMetrics().density);
        addView(text, fp);
    }
}
