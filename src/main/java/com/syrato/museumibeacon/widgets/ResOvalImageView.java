/*
 * Shows an image clipped round by a RoundedImageView, with a ProgressView spinner centered on top
 * during loads. The corner radius is reset to the shorter side on every layout. drawStroke()
 * stores a ring paint and insets the image by the stroke width, and dispatchDraw() paints the ring
 * in that margin band before drawing the children. Image setters post to a Handler built on the
 * constructing thread. Entity loads go through Picasso, with the spinner shown until Picasso's
 * callback.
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
import android.widget.ImageView;

import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.entities.SquareImageEntity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ResOvalImageView extends FrameLayout {
    protected RoundedImageView image;
    private Paint paintStroke = null;

    protected View progress;
    /**
     * Kept so that drawStroke() can change the image's margins later.
     */
    protected LayoutParams image_lp;
    private Handler helper = null;

    public ResOvalImageView(Context context) {
        super(context);
        init();
    }
    public ResOvalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResOvalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        setWillNotDraw(false);

        helper = new Handler();

        image = new RoundedImageView(getContext());
            image_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
            addView(image, image_lp);


        progress = new ProgressView(getContext());
            progress.setVisibility(GONE);
            // Unlike the image, the spinner wraps its content and is centered.
            LayoutParams p_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addView(progress, p_lp);
    }

    public void drawStroke(int color, float width) {
        paintStroke = new Paint();
            paintStroke.setColor(color);
            paintStroke.setAntiAlias(true);
            paintStroke.setStrokeWidth(width);
            paintStroke.setStyle(Paint.Style.STROKE);

        // Margins are the stroke width cut to an int (4.5 gives 4), which keeps the image inside
        // the ring.
        image_lp.topMargin = image_lp.bottomMargin = (int)width;
        image_lp.leftMargin = image_lp.rightMargin = (int)width;
        image.requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout, so the rounding follows size changes.
        image.setCornerRadius(Math.min(getWidth(),getHeight()));
    }

    public void clear(){
        helper.post(new Runnable(){
        @Override public void run(){
            image.setImageResource(android.R.color.transparent);
        }});
    }
    public void disableStroke() {
        // Only stops the ring from drawing; the margins set by drawStroke() stay.
        paintStroke = null;
    }
    public void setScaleType(ImageView.ScaleType scale_type) {
        image.setScaleType(scale_type);
    }
    public void setImageResource(final int res_id){
        helper.post(new Runnable(){
        @Override public void run(){
            image.setImageResource(res_id);
        }});
    }
    public void setImageUri(final Uri uri){
        helper.post(new Runnable(){
        @Override public void run(){
            image.setImageURI(uri);
        }});
    }
    public void setImageBitmap(final Bitmap mBitmap){
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        helper.post(new Runnable(){
        @Override public void run(){
            image.setImageBitmap(mBitmap);
        }});
    }

    public void setImageResource(ResourceEntity entities, String dirpath){
        setImageResource(entities);
    }


    public void setImageResource(ResourceEntity entities){
        // showProgress and hideProgress post to the same handler, so with a null entity or URL the
        // show runs before the hide and the spinner ends up hidden.
        showProgress();
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (entities != null && entities.getUrl() != null) {
            Picasso.with(getContext())
                .load(entities.getUrl())
                .into(image, new Callback() {
                    @Override public void onSuccess() {
                        hideProgress();
                    }
                    @Override public void onError() {
                        hideProgress();
                    }
                });
        } else {
            hideProgress();
        }
    }

    /**
     * Prefers the square resource and falls back to the full one; does nothing if the entity is
     * null or both resources are null.
     */
    public void setImageSquare(SquareImageEntity entities) {
        if (entities != null) {
            if (entities.getSquare() != null)
                setImageResource(entities.getSquare());
            else if (entities.getFull() != null)
                setImageResource(entities.getFull());
        }
    }

    private void showProgress(){
        helper.post(new Runnable(){
        @Override public void run(){
            progress.setVisibility(View.VISIBLE);
        }});
    }

    private void hideProgress(){
        helper.post(new Runnable(){
        @Override public void run(){
            progress.setVisibility(View.GONE);
        }});
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The radius is half the shorter side, by integer division, minus half the stroke, so the
        // stroke's outer edge touches the view edge: 100 px and width 4 give radius 48, drawn from
        // 46 to 50.
        if (paintStroke != null)
            canvas.drawCircle(getWidth()/2, getHeight()/2, (Math.min(getWidth(),getHeight())/2)-paintStroke.getStrokeWidth()/2f, paintStroke);
        // Children are drawn over the ring, and the image, inset by the margins, leaves the ring
        // band uncovered.
        super.dispatchDraw(canvas);
    }
}
