/*
 * Draws four circular buttons at the corners of the padded area, each joined by a line to the
 * view's center, with an icon drawn over each. setButtons records which ones are active and starts
 * a timed reveal. During the reveal every button is drawn as an outline, and active ones are
 * filled inside a circular clip that grows from the center. After the reveal each button is drawn
 * in its final state. All geometry is computed in onLayout, so drawing relies on a layout pass
 * having happened first.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.syrato.museumibeacon.R;

public class TourButtons extends FrameLayout {

	private int height, width;
	/**
	 * sc_size is the radius of a filled circle; sl_size is a slightly smaller radius used for
	 * outlines.
	 */
	private int sc_size, sl_size;

	/**
	 * Horizontal and vertical offsets from a corner circle's center to where its connecting line
	 * starts.
	 */
	private int sinx, cosx;

	private int cxl, cxr, cyt, cyb, cx, cy;
	private int lxl, lxr, lyt, lyb;

	private Drawable i_photo, i_video, i_description, i_played;
	private Path clipPath = new Path();

	private Paint fill_t, fill_f, line_t, line_f;

	private boolean photo, video, description, played;

	/**
	 * Timestamps in ms of the reveal window; 0 in both means no reveal is running.
	 */
	private long startAnimation = 0, endAnimation = 0;

	public TourButtons(Context context) {
		super(context);
		init();
	}

	public TourButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TourButtons(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	

	public void setButtons(boolean played, boolean photo, boolean video, boolean description){		
		this.description = description;
		this.played = played;
		this.photo = photo;
		this.video = video;
		// The reveal window is 1000 ms from now.
		startAnimation = System.currentTimeMillis();
		endAnimation = startAnimation+1000;
		// postInvalidate can be called from a non-UI thread, unlike invalidate.
		postInvalidate();
	}


	private void init() {
		
		setWillNotDraw(false); 

		fill_t = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill_t.setColor(getResources().getColor(R.color.tour_select_color));
		line_t = new Paint(fill_t);

		fill_f = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill_f.setColor(getResources().getColor(R.color.tour_normal_color));
		line_f = new Paint(fill_f);

		fill_t.setStyle(Paint.Style.FILL);
		fill_f.setStyle(Paint.Style.FILL);
		line_t.setStyle(Paint.Style.STROKE);
		line_f.setStyle(Paint.Style.STROKE);
		
		video = false; photo = false; description=false; played=false;

		i_played = getResources().getDrawable(R.drawable.pausetour);
		i_video = getResources().getDrawable(R.drawable.vidtour);
		i_photo = getResources().getDrawable(R.drawable.galltour);
		i_description = getResources().getDrawable(R.drawable.docstour);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);

		width = right - left;
		height = bottom - top;

		// Example: height 500 gives sc_size 100 and sl_size 100 - 6 = 94, then sinx 34, cosx 93
		// and a stroke width of 12.
		sc_size = height / 5;
		sl_size = sc_size - sc_size / 16;

		sinx = (int) (sc_size * 0.342);
		cosx = (int) (sc_size * 0.9379);

		cx = width / 2;
		cy = height / 2;
		
		// Circle centers sit one radius in from each padded edge, so full circles fit inside the
		// padding.
		cxl = sc_size + getPaddingLeft();
		cxr = width - getPaddingRight() - sc_size;
		cyt = sc_size + getPaddingTop();
		cyb = height - getPaddingBottom() - sc_size;

		// Example: with cxl 100 and cosx 93, left lines start at x 193 and run to the center.
		lxl = cxl + cosx;
		lxr = cxr - cosx;
		lyt = cyt + sinx;
		lyb = cyb - sinx;

		line_t.setStrokeWidth(sc_size / 8);
		line_f.setStrokeWidth(sc_size / 8);

		calcPosition(i_played, cxr, cyb);
		calcPosition(i_photo, cxr, cyt);
		calcPosition(i_video, cxl, cyb);
		calcPosition(i_description, cxl, cyt);
	}
	
	/**
	 * Scales the drawable to fit a box of side sc_size centered on (x, y), keeping its aspect
	 * ratio. Example: with sc_size 100 and a 200x100 icon, w = 50 and h = 50*100/200 = 25, giving
	 * bounds (x-50, y-25, x+50, y+25).
	 */
	private void calcPosition(Drawable d, int x, int y){
		int w = sc_size / 2, h = sc_size / 2;
		if (d.getIntrinsicWidth() > d.getIntrinsicHeight())
			h = (h * d.getIntrinsicHeight())/d.getIntrinsicWidth();
		else
			w = (w * d.getIntrinsicWidth())/d.getIntrinsicHeight();		
		d.setBounds(x - w, y - h, x + w, y + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		
		// Reveal branch, taken only while the window set by setButtons is still open.
		if(endAnimation > System.currentTimeMillis()){
			// Progress is elapsed/2000, capped at 0.5, and the clip radius is width*anim. Example:
			// at 500 ms anim is 0.25, so the radius is a quarter of the width. Hitting the cap
			// clears the timestamps, so the next frame uses the static branch.
			float anim = (float)(System.currentTimeMillis()-startAnimation)/2000;
			if(anim < 0) anim = 0;
			else
				if(anim > 0.5f){
					anim = 0.5f;
					startAnimation = 0; endAnimation = 0;
				}
		Log.i("onDraw","anim="+anim);
		// All four outlines come first, and active fills are painted over them inside the clip.
		canvas.drawCircle(cxl, cyt, sl_size, line_f);
		canvas.drawLine(lxl, lyt, cx, cy, line_f);
		
		canvas.drawCircle(cxr, cyt, sl_size, line_f);
		canvas.drawLine(lxr, lyt, cx, cy, line_f);
		
		canvas.drawCircle(cxl, cyb, sl_size, line_f);
		canvas.drawLine(lxl, lyb, cx, cy, line_f);
		
		canvas.drawCircle(cxr, cyb, sl_size, line_f);
		canvas.drawLine(lxr, lyb, cx, cy, line_f);
		
		// save/restore limit the clip to the fills, so the icons drawn afterwards are not clipped.
		canvas.save();
		clipPath.reset();
		clipPath.addCircle(cx, cy, width * anim, Path.Direction.CCW);		
		canvas.clipPath(clipPath);
		
		if (description) {
			canvas.drawCircle(cxl, cyt, sc_size, fill_t);
			canvas.drawLine(lxl, lyt, cx, cy, line_t);
		}
		if (photo) {
			canvas.drawCircle(cxr, cyt, sc_size, fill_t);
			canvas.drawLine(lxr, lyt, cx, cy, line_t);
		}
		if (video) {
			canvas.drawCircle(cxl, cyb, sc_size, fill_t);
			canvas.drawLine(lxl, lyb, cx, cy, line_t);
		}
		if (played) {
			canvas.drawCircle(cxr, cyb, sc_size, fill_t);
			canvas.drawLine(lxr, lyb, cx, cy, line_t);
		}
		
		canvas.restore();
		}else{
		
			// Static branch: each button gets a fill or an outline according to its flag.
			if(description){
				canvas.drawCircle(cxl, cyt, sc_size, fill_t);
				canvas.drawLine(lxl, lyt, cx, cy, line_t);
			}else{
				canvas.drawCircle(cxl, cyt, sl_size, line_f);
				canvas.drawLine(lxl, lyt, cx, cy, line_f);
			}
			if(photo){
				canvas.drawCircle(cxr, cyt, sc_size, fill_t);
				canvas.drawLine(lxr, lyt, cx, cy, line_t);
			}else{
				canvas.drawCircle(cxr, cyt, sl_size, line_f);
				canvas.drawLine(lxr, lyt, cx, cy, line_f);				
			}
			if(video){
				canvas.drawCircle(cxl, cyb, sc_size, fill_t);
				canvas.drawLine(lxl, lyb, cx, cy, line_t);
			}else{
				canvas.drawCircle(cxl, cyb, sl_size, line_f);
				canvas.drawLine(lxl, lyb, cx, cy, line_f);				
			}
			if(played){
				canvas.drawCircle(cxr, cyb, sc_size, fill_t);
				canvas.drawLine(lxr, lyb, cx, cy, line_t);
			}else{
				canvas.drawCircle(cxr, cyb, sl_size, line_f);
				canvas.drawLine(lxr, lyb, cx, cy, line_f);				
			}
		}
		
		// Icons are drawn last in both branches, so they sit on top of the circles.
		i_played.draw(canvas);
		i_photo.draw(canvas);
		i_video.draw(canvas);
		i_description.draw(canvas);
		
		// Schedules another frame every 50 ms until the reveal clears endAnimation to 0.
		if(endAnimation > 0)
			postInvalidateDelayed(50);
	}
}
