/*
 * Builds a vertical placeholder from three optional styled attributes: an image, a title and a
 * body text. Each is added as a child, in that order, only when its attribute is set. Title and
 * body are centred, fill the width and get 20dp side margins. setText later updates the body or,
 * if none was declared, creates it and appends it last.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrato.museumibeacon.R;

public class NoContentView extends LinearLayout {
    private ImageView img;
    private TypefacedTextView title;
    private TypefacedTextView text;

    public NoContentView(@NonNull Context context) {
        this(context, null, 0);
    }

    public NoContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoContentView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        // Indexes 0, 1 and 2 below follow the attribute positions in the NoContentView styleable
        // array; an unset attribute comes back null.
        TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.NoContentView);

        Drawable no_content_src = typed.getDrawable(0);

        String no_content_text = typed.getString(2);

        String no_content_title = typed.getString(1);

        // Recycled right after reading, since every needed value is already held in a local.
        typed.recycle();

        // 20dp in pixels, e.g. 40 px at density 2.
        int margin = (int)(20*getResources().getDisplayMetrics().density);

        if (no_content_src != null) {
            img = new ImageView(context);
            img.setImageDrawable(no_content_src);
            // The image fills the width and keeps its own height.
            addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (no_content_title != null) {
            title = new TypefacedTextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTextAppearance(R.style.NoContentTitle);
            title.setText(no_content_title);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(title, lp);

        }

        if (no_content_text != null) {
            text = new TypefacedTextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextAppearance(R.style.NoContentText);
            text.setText(no_content_text);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(text, lp);
        }

    }

    /**
     * On first use, creates the body view with the same style, gravity and margins as the
     * constructor does; since it is appended, it lands below any image or title.
     */
    public final void setText(CharSequence str) {
        if (text != null)
            text.setText(str);
        else {
            int margin = (int)(20*getResources().getDisplayMetrics().density);
            text = new TypefacedTextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setTextAppearance(R.style.NoContentText);
            text.setText(str);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(text, lp);
        }
    }


}
