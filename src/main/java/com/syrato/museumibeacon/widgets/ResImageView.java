/*
 * Stacks an ImageView and a ProgressView spinner, both filling this FrameLayout, with the spinner
 * drawn on top. The image setters post their change to a Handler, so it lands on the looper that
 * built the view. The entity setter loads the entity's URL through Picasso and first cancels any
 * request still pending on the image. It keeps the spinner up until Picasso reports success or
 * error.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrato.museumibeacon.entities.ResourceEntity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ResImageView extends FrameLayout {
    protected ImageView image;
    protected View progress;
    /**
     * Created in init() and bound to the constructing thread's looper; posted tasks run in the
     * order they were posted.
     */
    private Handler helper = null;

    public ResImageView(Context context) {
        super(context);
        init();
    }
    public ResImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ResImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        helper = new Handler();

        image = new ImageView(getContext());
            FrameLayout.LayoutParams i_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            addView(image, i_lp);

        // Added after the image, so it draws above it.
        progress = new ProgressView(getContext());
            progress.setVisibility(GONE);
            FrameLayout.LayoutParams p_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            addView(progress, p_lp);
    }

	public void clear(){
        helper.post(new Runnable(){
        @Override public void run(){
            image.setImageResource(android.R.color.transparent);
        }});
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
        // The scale type changes at once; the bitmap itself is applied only when the posted task
        // runs.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        helper.post(new Runnable(){
        @Override public void run(){
            image.setImageBitmap(mBitmap);
        }});
    }

    /**
     * dirpath is not used; this forwards to the one-argument overload.
     */
    public void setImageResource(ResourceEntity entities, String dirpath){
        setImageResource(entities);
    }
    /**
     * The Picasso instance behind the request still in flight, or null; it lets the next call
     * cancel that request on this image.
     */
    private Picasso loadre = null;
    public void setImageResource(ResourceEntity entities){
        if (loadre != null) loadre.cancelRequest(image);
        // Spinner shown before the load. With a null entity or URL no request is made, and the
        // spinner is hidden again.
        progress.setVisibility(VISIBLE);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Both callbacks hide the spinner and clear loadre, so a failed load does not leave the
        // spinner showing.
        if (entities != null && entities.getUrl() != null) {
            (loadre = Picasso.with(getContext()))
                .load(entities.getUrl()).into(image, new Callback() {
                    @Override public void onSuccess() {
                        hideProgress(); loadre = null;
                    }
                    @Override public void onError() {
                        hideProgress(); loadre = null;
                    }
                });
        } else {
            hideProgress();
        }
    }

    private void showProgress(){
        helper.post(new Runnable(){
        @Override public void run(){
            progress.setVisibility(View.VISIBLE);
        }});
    }

    /**
     * Sets the spinner's visibility directly rather than through ProgressView.show()/hide(), so
     * its counter is untouched; ProgressView.onDraw stops requesting frames once it is GONE.
     */
    private void hideProgress(){
        helper.post(new Runnable(){
        @Override public void run(){
            progress.setVisibility(View.GONE);
        }});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
