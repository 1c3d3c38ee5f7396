/*
 * Shows a zoomable image with a second image and a layer of tappable markers stacked over it, all
 * kept aligned. Three children fill the frame: the zoomable image at the bottom, an overlay image,
 * and an ItemView that draws numbered circles, item icons and two single markers. Each time the
 * zoomable image's matrix changes, the listener copies it to the overlay and to ItemView. When its
 * drawable changes, ItemView takes its coordinate scale from the drawable's width. Touches on the
 * zoomable image also reach ItemView, which reports the nearest tapped circle, and after every
 * image load the last requested zoom is reapplied, or the zoom is reset if none was requested.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImageMapView extends FrameLayout implements Callback {

	private ResourceZoomImageView zoomImage;
	private ImageView mapImage;
	private ItemView itemView;
	
	/**
	 * A value of -1 or less means no zoom was requested, so onSuccess resets the zoom instead of
	 * restoring one.
	 */
	private float zoomScale = -1;
	private int zoomX;
	private int zoomY;
	
	/**
	 * The handler is bound to the looper of the thread that builds the view, so the posted work
	 * runs there.
	 */
	private Handler handler = new Handler();
	
	public ImageMapView(Context context) {
		this(context, null);
	}

	public ImageMapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The order of addView sets the drawing order: each later child draws on top, so markers
		// sit above both images.
		zoomImage = new ResourceZoomImageView(getContext());
		addView(zoomImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mapImage = new ImageView(getContext());
		addView(mapImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// MATRIX scale type is needed for the overlay to honour the matrix copied to it in
		// onImageMatrixChange.
		mapImage.setScaleType(ImageView.ScaleType.MATRIX);
		itemView = new ItemView(getContext());
		addView(itemView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		
		zoomImage.setMaxZoom(4f);
		
		// ItemView.onTouch always returns false, so the zoomable image still handles its own pan
		// and zoom after a tap is checked.
		zoomImage.setOnTouchListener(itemView);
		zoomImage.setOnImageMatrixChangeListener(new ResourceZoomImageView.OnImageChangeListener() {
			
			@Override
			public void onImageMatrixChange(Matrix m) {
				mapImage.setImageMatrix(m);
				itemView.setMatrix(m);
			}

			@Override
			public void onDrawableChange(Drawable d) {
				itemView.baseDrawable(d);
			}
		});
	}

	public void setOnPointTapped(OnPointTapped listener)
	{
		itemView.setOnPointTapped(listener);
	}
	
	/**
	 * Both loaders pass this view as the Picasso callback, so a finished load of either image runs
	 * onSuccess.
	 */
	public void setImageResource(ResourceEntity entities) {
		if (entities!=null && entities.getUrl()!=null) {
			Picasso.with(getContext()).load(entities.getUrl()).into(zoomImage,this);
		}
	}

	public void setImageMap(ResourceEntity entities) {
		if (entities!=null && entities.getUrl()!=null) {
			Picasso.with(getContext()).load(entities.getUrl()).into(mapImage,this);
		}
	}

	@Override
	public void onSuccess() {
		// Posting moves the redraw and zoom out of the load callback to a later pass of the
		// handler's loop.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				zoomImage.invalidate();
				mapImage.invalidate();
				itemView.invalidate();
				if (zoomScale<=0)
				{
					zoomImage.resetZoom();
				}else
				{
					zoomImage.setZoom(zoomScale, zoomX, zoomY);
				}
			}
		});
	}

	@Override
	public void onError() {

	}
	
	/**
	 * zoomScale is kept, so the next successful load restores the same zoom.
	 */
	public void clear()
	{
		itemView.clear();
		zoomImage.setImageResource(R.drawable.transparent);
		mapImage.setImageResource(R.drawable.transparent);
	}

	/**
	 * Removes the numbered circles and item icons but keeps the human and position markers.
	 */
	public void clearPoints()
	{
		itemView.clearPoints();
	}
	
	public void clearZoom()
	{
		zoomImage.resetZoom();
		// Reset to -1 so later loads reset the zoom instead of restoring the old one.
		zoomScale = -1;
	}

	/**
	 * Only stores the values; the marker appears on ItemView's next redraw.
	 */
	public void setHuman(int i, int j)
	{
		itemView.setHuman(i, j);
	}
	
	public void setPosition(int i, int j)
	{
		itemView.setPosition(i, j);
	}

	public void addItemPosition(int i, int j)
	{
		itemView.addItemPosition(i, j);
	}
	
	public void addPoint(int pos, int x, int y, String t) 
	{
		itemView.addPoint(pos, x, y, t);
	}

	public void addPoint(int pos, int x, int y, boolean selected, String t) 
	{
		itemView.addPoint(pos, x, y, selected, t);
	}

	/**
	 * The values are stored so onSuccess can reapply this zoom once a new image has loaded.
	 */
	public void zoomToPosition(int x, int y, float scale) 
	{	
		zoomScale = scale;
		zoomX = x;
		zoomY = y;
		zoomImage.setZoom(scale, x, y);
	}
	
	//saves the zoom image matrix used to map point coordinates to view coordinates
	public void onSaveInstanceState(Bundle outState) {
		// Nine values hold the full 3x3 matrix, row by row.
		float[]f = new float[9];
		zoomImage.getImageMatrix().getValues(f);
		outState.putFloatArray("map_on_image_matrix", f);
		itemView.onSaveInstanceState(outState);
	}

	public void onRestoreInstanceState(Bundle inState) {
		// ItemView's scale is restored only together with the matrix, inside this branch.
		if (inState.containsKey("map_on_image_matrix"))
		{
			float[] f = inState.getFloatArray("map_on_image_matrix");
			Matrix m = new Matrix();
			m.setValues(f);
			zoomImage.setImageMatrix(m);
			itemView.onRestoreInstanceState(inState);
		}
	}
	
	/**
	 * Draws markers given in a reference space whose width is 600 units: each is scaled to image
	 * pixels and then mapped through the zoom matrix into view pixels.
	 */
	static class ItemView extends View implements OnTouchListener
	{
		/**
		 * Image pixels per reference unit; a 1200 px wide image gives 2, so a point at x = 300
		 * lands at image x = 600.
		 */
		private float scale = 1;
		private List<TextPoint> points = new ArrayList<TextPoint>();
		private List<Point> item_pos = new ArrayList<Point>();
		private Rect bounds = new Rect();
		private RectF rect = new RectF();
		private Drawable d_beacon, d_human, d_position, d_item;
		private int bw, bh, human_w, human_h, position_w, position_h, item_w, item_h;
		private Paint paint_num, paint_num_selected, paint_num_showed;
		private int padding;
		/**
		 * -1 hides the marker: onDraw draws it only when its x is 0 or more.
		 */
		private int human_x = -1, human_y = -1, position_x = -1, position_y = -1;
		private float img_w, img_h;
		private boolean showBeacons = false;
		/**
		 * Tap radius of 15 dp, e.g. 30 px at density 2.
		 */
		private float tapsize;
		private PointF start = new PointF();
		private OnPointTapped pointTapped;
		
		
		public ItemView(Context context) {
			super(context);
			d_beacon = getResources().getDrawable(R.drawable.beacon);
			d_human = getResources().getDrawable(R.drawable.human);
			d_position = getResources().getDrawable(R.drawable.dgarrow);
			d_item = getResources().getDrawable(R.drawable.team_x);
			tapsize = 15*getResources().getDisplayMetrics().density;
			
			// Half sizes, used as offsets from the beacon's centre.
			bw = d_beacon.getIntrinsicWidth()/2;
			bh = d_beacon.getIntrinsicHeight()/2;
			
			human_w = d_human.getIntrinsicWidth();
			human_h = d_human.getIntrinsicHeight();

			position_w = d_position.getIntrinsicWidth();
			position_h = d_position.getIntrinsicHeight();

			item_w = d_item.getIntrinsicWidth();
			item_h = d_item.getIntrinsicHeight();

			paint_num = new TextPaint();
			paint_num.setTextSize(getResources().getDisplayMetrics().scaledDensity*14);
			paint_num.setTextSize(getResources().getDimensionPixelSize(R.dimen.numbers_on_map));
			paint_num.setTextAlign(Paint.Align.CENTER);		
			paint_num_selected = new Paint();
			paint_num_selected.setColor(getResources().getColor(R.color.on_map_circle_selected_color));
			paint_num_selected.setAlpha(240);
			paint_num_showed = new Paint();
			paint_num_showed.setColor(getResources().getColor(R.color.on_map_circle_showed_color));
			paint_num_showed.setAlpha(180);
			
			padding = getResources().getDimensionPixelSize(R.dimen.numbers_on_map_padding);
			
		}
		
		public void onSaveInstanceState(Bundle outState) {
			outState.putFloat("point_scale", scale);
		}

		public void onRestoreInstanceState(Bundle inState) {
			if (inState.containsKey("point_scale"))
			{
				scale = inState.getFloat("point_scale");
			}
		}

		public void setOnPointTapped(OnPointTapped listener)
		{
			pointTapped = listener;
		}
		
		private Matrix mMatrix = new Matrix();
		float[]matrix_values = new float[9];
		
		/**
		 * An identity matrix is treated as null, and Matrix.set(null) resets mMatrix to identity;
		 * a matrix equal to the current one returns early and skips the redraw.
		 */
		public void setMatrix(Matrix m) {
			if (m != null)
			{
				if (m.isIdentity())
				{
					m = null;
				}
			}
			if ((m == null && mMatrix.isIdentity()) || (m != null && mMatrix.equals(m)))
				return;
			mMatrix.set(m);
			invalidate();
		}
		
		/**
		 * A drawable with no intrinsic width falls back to scale 1.
		 */
		public void baseDrawable(Drawable d) {
			img_w = d.getIntrinsicWidth();
			img_h = d.getIntrinsicHeight();
			Log.i("MapView",  "w i h "+img_w + " " + img_h);
			if (img_w>0)
			{
				scale = img_w/600;
			}else
			{
				scale = 1;
			}
		}
		
		public void clear()
		{
			item_pos.clear();
			points.clear();
			// Unlike clearPoints, this also hides the human and position markers.
			human_x = position_x = human_y = position_y = -1;
		}


		public void clearPoints()
		{
			points.clear();
			item_pos.clear();
		}

		public void setHuman(int i, int j)
		{
			human_x = i;
			human_y = j;
		}

		public void setPosition(int x, int y)
		{
			position_x = x;
			position_y = y;
		}
		
		public void addItemPosition(int x, int y)
		{
			item_pos.add(new Point(x, y));
		}
		
		/**
		 * Points added without a selected flag are drawn as selected.
		 */
		public void addPoint(int pos, int x, int y, String t) 
		{
			points.add(new TextPoint(pos, x, y, t , true));
			postInvalidate();
		}

		public void addPoint(int pos, int x, int y, boolean selected, String t) 
		{
			points.add(new TextPoint(pos, x, y, t, selected));
			postInvalidate();
		}
		

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Values are read once per draw and shared by the helpers below.
			mMatrix.getValues(matrix_values);
			for (TextPoint p : points)
			{
				if (showBeacons)
				{
					drawBeaconNum(canvas, p);
				}else
				{
					drawNum(canvas, p);
				}
			}
			for (Point p : item_pos)
			{
				setBoundsAndDraw(d_item, canvas, p.x, p.y, item_w, item_h, false);
			}
			// Drawn after points and items, so these markers appear on top.
			if (human_x>=0)
			{
				setBoundsAndDraw(d_human, canvas, human_x, human_y, human_w, human_h, true);
			}	
			if (position_x>=0)
			{
				setBoundsAndDraw(d_position, canvas, position_x, position_y, position_w, position_h, true);
			}
		}

		/**
		 * Example: matrix scale 2 and x translation 10, scale 1, _x = 50 gives x = 110. With
		 * bottom set, the drawable's bottom centre sits on the point, as for a pin; otherwise its
		 * centre does.
		 */
		private void setBoundsAndDraw(Drawable d, Canvas canvas, int _x, int _y, int _w, int _h, boolean bottom)
		{
			int x = (int)(matrix_values[0]*_x*scale + matrix_values[1]*_y*scale + matrix_values[2]);
			int y = (int)(matrix_values[3]*_x*scale + matrix_values[4]*_y*scale + matrix_values[5]);
			if (bottom)
			{
				bounds.set(x - _w/2, y - _h, x + _w/2, y);
			}else
			{
				bounds.set(x - _w/2, y - _h/2, x + _w/2, y + _h/2);
			}
			d.setBounds(bounds);
			d.draw(canvas);
		}
		
		private void drawNum(Canvas canvas, TextPoint p) {
			// sx and sy are kept on the point so onTouch can hit-test against where it was last
			// drawn.
			p.sx = (int)(matrix_values[0]*p.x*scale + matrix_values[1]*p.y*scale + matrix_values[2]);
			p.sy = (int)(matrix_values[3]*p.x*scale + matrix_values[4]*p.y*scale + matrix_values[5]);
			paint_num.getTextBounds(p.text, 0, p.text.length(), bounds);
			int w = bounds.width();
			int h = bounds.height();
			// The circle radius is half the larger text dimension plus padding, e.g. text 20x14
			// with padding 6 gives 16, a 32 px circle.
			int size = Math.max(w, h)/2 + padding;
			rect.set(p.sx - size , p.sy - size, p.sx + size, p.sy + size);
			int tx = p.sx;
			// The baseline goes h/2 below the centre so the text sits roughly centred in the
			// circle.
			int ty = p.sy + h/2;
			
			canvas.drawOval(rect, p.selected ? paint_num_selected : paint_num_showed);
			canvas.drawText(p.text, tx, ty, paint_num);
		}

		private void drawBeaconNum(Canvas canvas, TextPoint p) {
			p.sx = (int)(matrix_values[0]*p.x*scale + matrix_values[1]*p.y*scale + matrix_values[2]);
			p.sy = (int)(matrix_values[3]*p.x*scale + matrix_values[4]*p.y*scale + matrix_values[5]);
			paint_num.getTextBounds(p.text, 0, p.text.length(), bounds);
			int w = bounds.width();
			int h = bounds.height();
			int size = Math.max(w, h)/2 + padding;
			int tx, ty;
			if (showBeacons)
			{
				// The beacon icon is centred on the point and its number goes in a circle beside
				// it.
				d_beacon.setBounds(p.sx - bw, p.sy - bh, p.sx + bw, p.sy + bh);
				d_beacon.draw(canvas);
				tx = p.sx + size + bw;
				ty = p.sy + h/2;
				// tx + size is the right edge of the label circle; if that would pass the view's
				// width, the label moves to the beacon's left side.
				if (tx + size < getWidth())
				{
					rect.set(p.sx + bw, p.sy - size, p.sx + size*2 + bw, p.sy + size);
				}else
				{
					
					tx = p.sx - size - bw;
					rect.set(p.sx - size*2 - bw , p.sy - size, p.sx - bw, p.sy + size);
				}
			}else
			{
				tx = p.sx;
				ty = p.sy + h/2;
				rect.set(p.sx - size , p.sy - size, p.sx + size, p.sy + size);
			}
			canvas.drawOval(rect, p.selected ? paint_num_selected : paint_num_showed);
			canvas.drawText(p.text, tx, ty, paint_num);
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			Log.i("onTouchEvent", event.toString());
			// ACTION_MASK strips the pointer index, so only the first finger down and the last
			// finger up match these cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:{
					start.set(event.getX(), event.getY());
					break;
				}
				case MotionEvent.ACTION_UP:{
					int xDiff = (int) Math.abs(event.getX() - start.x);
			        int yDiff = (int) Math.abs(event.getY() - start.y);
			        // A tap is a down and up less than 20 px apart on each axis; larger moves are
			        // treated as drags.
			        if (xDiff<20 && yDiff<20)
			        {
			        	if (pointTapped!=null)
			        	{
			        		float[]tap = new float[]{event.getX(), event.getY()};
			        		// mind starts at the tap radius, so only points strictly closer
			        		// qualify, and with equal distances the earlier point is kept.
			        		double mind = tapsize, d;
			        		int minp = -1;
			        		// find the nearest point within the tap radius
			        		for (int i=0;i<points.size();i++)
			        		{
			        			TextPoint p = points.get(i);
			        			double dx = tap[0] - p.sx;
			        			double dy = tap[1] - p.sy;
			        			d = Math.sqrt(dx*dx + dy*dy);
			        			if (mind > d)
			        			{
			        				minp = i;
			        				mind = d;
			        			}
			        		}
			        		if (minp>=0)
			        		{
			        			playSoundEffect(SoundEffectConstants.CLICK);
			        			pointTapped.pointTapped(points.get(minp).pos);
			        			Log.i("tap", ""+(points.get(minp).pos+"  "+mind));
			        		}
			        	}
			        }
					break;
				}
			}
			return false;
		}
		
		/**
		 * pos is the id passed back to OnPointTapped; sx and sy are the screen position from the
		 * last draw.
		 */
		private class TextPoint extends Point
		{
			private int pos;
			private int sx;
			private int sy;
			
			private String text;
			private boolean selected;

			/**
			 * This constructor leaves selected false.
			 */
			TextPoint(int pos, int x, int y, String t)
			{
				super(x, y);
				this.pos = pos;
				text = t;
			}
			TextPoint(int pos, int x, int y, String t, boolean selected)
			{
				super(x, y);
				this.pos = pos;
				text = t;
				this.selected = selected;
			}
		}

		private class Point
		{
			int x, y;
			Point(int x, int y)
			{
				this.x = x;
				this.y = y;
			}
		}
		
	}
	
	
	/**
	 * Receives the pos given to addPoint for the tapped circle.
	 */
	public interface OnPointTapped
	{
		public void pointTapped(int pos);
	}

}
