/*
 * Stacks a rounded image that fills this frame and, on top of it, a centered progress view that
 * starts hidden. Image and progress updates are posted through a Handler made at construction, so
 * they run later, in posting order, on that thread's looper. Loading a ResourceEntity shows the
 * progress view, lets Picasso fetch the URL into the image, and hides the progress view on success
 * or error. drawStroke insets the image by the stroke width, and dispatchDraw paints a circle ring
 * in that border before the children are drawn.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;

import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.entities.SquareImageEntity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ResRoundRectImageView extends FrameLayout {

    protected RoundedImageView image;
    protected View progress;
    /**
     * Radius handed to the image on every layout; setCorner only stores it, so a new value shows
     * after the next layout pass.
     */
    protected int corner = 0;

    /**
     * Null means no ring is painted. drawStroke sets it and disableStroke clears it.
     */
    private Paint paintStroke = null;
    /**
     * Bound to the looper of the thread that built the view. Every image and progress change is
     * queued here, not applied at once.
     */
    private Handler helper = null;

    /**
     * Kept so drawStroke can change the image's margins after the image has been added.
     */
    protected android.widget.FrameLayout.LayoutParams image_lp;

    public ResRoundRectImageView(Context context) {
        super(context);
        init();
    }

    public ResRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResRoundRectImageView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Turns off the ViewGroup default of skipping its own drawing.
        setWillNotDraw(false);
        helper = new Handler();

        image = new RoundedImageView(getContext());
        image_lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Added before the progress view, so the progress view is drawn above the image.
        addView(image, image_lp);

        progress = new ProgressView(getContext());
        progress.setVisibility(View.GONE);
        addView(progress, new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void drawStroke(int color, float width) {
        paintStroke = new Paint();
        paintStroke.setColor(color);
        paintStroke.setAntiAlias(true);
        paintStroke.setStrokeWidth(width);
        paintStroke.setStyle(Paint.Style.STROKE);

        // The margins equal the stroke width so the image sits inside the ring's band. The cast
        // truncates, so width 2.7f gives 2 px margins.
        image_lp.topMargin = image_lp.bottomMargin = (int) width;
        image_lp.leftMargin = image_lp.rightMargin = (int) width;

        // Margin changes on existing LayoutParams take effect only after a new layout.
        image.requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        image.setCornerRadius(corner);
    }

    public void clear() {
        helper.post(new Runnable() {
            public void run() {
                // Posted like the setters, so it runs after any image change posted earlier.
                image.setImageResource(android.R.color.transparent);
            }
        });
    }

    public void disableStroke() {
        // Neither invalidates nor resets the margins, so the ring stays until the next redraw and
        // the image keeps its inset.
        paintStroke = null;
    }

    public void setScaleType(ScaleType scale_type) {
        image.setScaleType(scale_type);
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    public void setImageResource(final int res_id) {
        helper.post(new Runnable() {
            public void run() {
                image.setImageResource(res_id);
            }
        });
    }

    public void setImageUri(final Uri uri) {
        helper.post(new Runnable() {
            public void run() {
                image.setImageURI(uri);
            }
        });
    }

    public void setImageBitmap(final Bitmap mBitmap) {
        // The scale type changes at once, but the bitmap is applied only when the posted runnable
        // runs.
        image.setScaleType(ScaleType.CENTER_CROP);
        helper.post(new Runnable() {
            public void run() {
                image.setImageBitmap(mBitmap);
            }
        });
    }

    /**
     * dirpath is ignored; only the entity's URL is used.
     */
    public void setImageResource(ResourceEntity entities, String dirpath) {
        setImageResource(entities);
    }

    public void setImageResource(ResourceEntity entities) {
        // Both show and hide are posted, so the hide queued from the callback or the else branch
        // runs after this show.
        showProgress();
        image.setScaleType(ScaleType.CENTER_CROP);
        // A null entity or a null URL skips loading, and the progress view is hidden again
        // straight away.
        if (entities != null && entities.getUrl() != null)
        Picasso.with(getContext()).load(entities.getUrl()).into(image, new Callback() {
            @Override
            public void onSuccess() {
                hideProgress();
            }

            @Override
            public void onError() {
                hideProgress();
            }
        });
        else
            hideProgress();

    }

    public void setImageSquare(SquareImageEntity entities) {
        if (entities != null) {
            // The square image wins over the full one. If both are null nothing is loaded and the
            // progress view is not touched.
            if (entities.getSquare() != null)
                setImageResource(entities.getSquare());
            else if (entities.getFull() != null) {
                setImageResource(entities.getFull());
            }
        }
    }

    private void showProgress() {
        helper.post(new Runnable() {
            public void run() {
                progress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgress() {
        helper.post(new Runnable() {
            public void run() {
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Example: a 100x80 view with stroke 4 gives center (50,40) and radius 40 - 2 = 38, so the
        // stroke's outer edge touches the shorter side. It is drawn before the children, so the
        // image covers it where they overlap.
        if (paintStroke != null)
            canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                    Math.min(getWidth(), getHeight()) / 2
                            - paintStroke.getStrokeWidth() / 2, paintStroke);
        super.dispatchDraw(canvas);
    }
}
