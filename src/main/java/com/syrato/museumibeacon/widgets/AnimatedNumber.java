/*
 * Draws a three-digit counter as pairs of tiles that animate from one value to the next. setNumber
 * splits the value into ones, tens and hundreds targets while the current digits keep showing, and
 * gives each position a staggered start time. onDraw paints the positions right to left through
 * drawAnimNum, which picks a phase from the clock; when a position's transition is over its target
 * is copied into the shown digit. The view keeps invalidating itself until no position is moving,
 * and -1 marks a blank position.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.syrato.museumibeacon.R;

public class AnimatedNumber extends View {
	private Drawable topLightDrawable, topDarkDrawable, bottomLightDrawable, bottomDarkDrawable;
	private int digitWidth;
	private int totalHeight;
	private int topHeight;
	private int bottomHeight;
	private int height;
	private int width;
	private int padding;
	/**
	 * Absolute clock times in milliseconds at which each position's 600 ms transition begins.
	 */
	private long animStart1;
	private long animStart2;
	private long animStart3;
	private int num = -1;
	/**
	 * Shown digits for ones, tens and hundreds; nnum1 to nnum3 are the matching targets.
	 */
	private int num1 = -1;
	private int num2 = -1;
	private int num3 = -1;
	private int nnum1 = -1;
	private int nnum2 = -1;
	private int nnum3 = -1;
	private Paint paint;
	private Rect bounds = new Rect();
	private static final int duration = 600;
	private static final int num_duration = 150;
	/**
	 * Frame countdown: reset to 3 while any digit moves, so onDraw keeps requesting two more
	 * frames after motion stops.
	 */
	int anim = 3;

	public AnimatedNumber(Context context) {
		super(context);
		init();
	}

    public AnimatedNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

	public void setNumber(int num) {
		if (this.num == num)
			return;
		int offset = 0;
		// Going from the initial -1 to 0, as init does, delays the first appearance by another 500
		// ms.
		if (this.num < 0 && num == 0)
			offset = 500;
		this.num = num;
		num1 = nnum1;
		num2 = nnum2;
		num3 = nnum3;
		if (num < 0) {
			nnum1 = nnum2 = nnum3 = -1;
		} else {
			// 47 gives targets 7, 4 and 0, and the hundreds becomes -1 so it stays blank; 5 blanks
			// the tens as well; 105 keeps its zero tens because the hundreds is nonzero; values
			// above 999 show only their last three digits.
			nnum1 = num % 10;
			nnum2 = (num / 10) % 10;
			nnum3 = (num / 100) % 10;
			if (nnum3 <= 0) {
				nnum3 = -1;
				if (nnum2 <= 0)
					nnum2 = -1;
			}
		}
		// With a 150 ms step the ones start 50 ms from now plus any offset, the tens 150 ms later
		// and the hundreds 150 ms after that.
		animStart1 = System.currentTimeMillis() + num_duration / 3 + offset;
		animStart2 = animStart1 + num_duration;
		animStart3 = animStart2 + num_duration;
		postInvalidate();
	}

	private void init() {
		topLightDrawable = getResources().getDrawable(R.drawable.top_bg_number);
		topDarkDrawable = getResources().getDrawable(R.drawable.top_bg_number_darker);
		bottomLightDrawable = getResources().getDrawable(R.drawable.bottom_bg_number);
		bottomDarkDrawable = getResources().getDrawable(R.drawable.bottom_bg_number_darker);
		// Gap of 2 dp between tiles.
		padding = (int) (getResources().getDisplayMetrics().density*2);
		digitWidth = topLightDrawable.getIntrinsicWidth();
		topHeight = topLightDrawable.getIntrinsicHeight();
		bottomHeight = bottomLightDrawable.getIntrinsicHeight();
		totalHeight = topHeight + bottomHeight;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// Digit text fills 92% of the stacked tile height.
		paint.setTextSize(totalHeight*0.92f);
		paint.setTypeface(TypefaceHelper.getTypeface(getContext(), TypefaceHelper.TypefaceName.tf_bold));
		paint.setTextAlign(Paint.Align.CENTER);
		setNumber(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Natural size is three tiles and two gaps; an exact width larger than that keeps the
		// digits against the right edge, because onDraw starts from width.
		width = digitWidth*3 + padding*2;
		height = totalHeight;
		if (widthMode == MeasureSpec.EXACTLY)
			width = widthSize;
		else if (widthMode == MeasureSpec.AT_MOST)
			width = Math.min(width, widthSize);
		if (heightMode == MeasureSpec.EXACTLY)
			height = heightSize;
		else if (heightMode == MeasureSpec.AT_MOST)
			height = Math.min(height, heightSize);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ones tile sits flush right, and each further position moves one tile plus one gap to
		// the left.
		int x = width - digitWidth;
		if (drawAnimNum(canvas, x, num1, nnum1, animStart1))
			anim = 3;
		else
			num1 = nnum1;
		x -= digitWidth + padding;
		if (drawAnimNum(canvas, x, num2, nnum2, animStart2))
			anim = 3;
		else
			num2 = nnum2;
		x -= digitWidth + padding;
		if (drawAnimNum(canvas, x, num3, nnum3, animStart3))
			anim = 3;
		else
			num3 = nnum3;
		anim--;
		if (anim > 0)
			postInvalidate();
	}

	private boolean drawAnimNum(Canvas canvas, int x, int num, int nnum, long start) {
		final boolean res;
		long time = System.currentTimeMillis();
		// Before its start time the old digit stays; after the window the new digit is drawn only
		// if an old one existed, so a position turning from blank shows on a later frame once
		// onDraw has copied its target, which the extra frames from anim provide.
		if (start > time) {
			if (num >= 0)
				drawAnimNum(canvas, x, num);
			res = true;
		} else if (start + duration < time) {
			if (num >= 0)
				drawAnimNum(canvas, x, nnum);
			res = false;
		} else if (num >= 0 && nnum >= 0) {
			drawAnimNum(canvas, x, -1);
			int y = (int) (height * (time - start) / duration);
			if (y < topHeight) {
				topDarkDrawable.setBounds(x, y, digitWidth+x, topHeight);
				topDarkDrawable.draw(canvas);
			}
			if (y >= height-bottomHeight) {
				bottomDarkDrawable.setBounds(x, y, digitWidth+x, height);
				bottomDarkDrawable.draw(canvas);
			}
			res = true;
		} else if (num < 0 && nnum < 0) {
			res = false;
		} else {
			// A digit appearing or vanishing fades its tiles: 150 ms in gives alpha 63, reversed
			// to 192 when the old digit is the one leaving.
			int alpha = (int) (255 * (time - start) / duration);
			if (num >= 0)
				alpha = 255 - alpha;
			topLightDrawable.setAlpha(alpha);
			bottomLightDrawable.setAlpha(alpha);
			topLightDrawable.setBounds(x, 0, digitWidth + x, topHeight);
			bottomLightDrawable.setBounds(x, height - bottomHeight, digitWidth + x, height);
			topLightDrawable.draw(canvas);
			bottomLightDrawable.draw(canvas);
			// The drawables are shared by every position, so their alpha is reset before the next
			// tile draws.
			topLightDrawable.setAlpha(255);
			bottomLightDrawable.setAlpha(255);
			res = true;
		}
		return res;
	}

	/**
	 * Draws both tiles at full alpha and, for num of 0 or more, its first character centred; -1
	 * leaves the tiles blank.
	 */
	private void drawAnimNum(Canvas canvas, int x, int num) {
		topLightDrawable.setBounds(x, 0, digitWidth+x, topHeight);
		bottomLightDrawable.setBounds(x, height-bottomHeight, digitWidth+x, height);
		topLightDrawable.draw(canvas);
		bottomLightDrawable.draw(canvas);
		if (num >= 0) {
			String ns = String.valueOf(num);
			if (ns.length() > 0) {
				ns = ns.substring(0, 1);
				paint.getTextBounds(ns, 0, 1, bounds);
				// The baseline is the vertical middle plus half the glyph bounds height, which
				// centres the digit.
				canvas.drawText(ns, x + digitWidth/2, height/2 + bounds.height()/2, paint);
			}
		}
	}
}
