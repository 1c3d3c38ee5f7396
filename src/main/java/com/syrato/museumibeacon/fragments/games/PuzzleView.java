/*
 * Runs a 3×3 sliding puzzle made from the central square of a bitmap that Picasso loads, with a
 * thumbnail of the whole picture, a restart icon, a title and a step counter. When the bitmap
 * arrives, calcBmpSrc cuts the source tiles and initShufflePuzzles resets the board. onDraw then
 * mixes it by moving the blank at random in batches, and touches are ignored until the mixing
 * ends. A touch picks a tile next to the blank (clacDirection), a drag moves it along that one
 * axis, and the release starts a 250 ms animation. onDraw commits the swap when the animation
 * ends, counts the step, checks for a solved board and reports to the listener.
 */
package com.syrato.museumibeacon.fragments.games;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.widgets.MultilineTextDrawer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PuzzleView extends View {

	/**
	 * Animation length in milliseconds; onDraw divides the elapsed time by it to get a progress
	 * value, so 125 ms elapsed gives 0.5.
	 */
	private static final float time_of_animation = 250;

	/**
	 * stepCount is called with 0 on every reset and after each committed move; showCongratulations
	 * is called when checkItIsCorrect finds the solved order.
	 */
	interface PuzzleViewResult {
		void showCongratulations();
		void stepCount(int stepCount);
	}

	private Bitmap bmp = null;
	private Drawable restart;
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint p_bmp = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);



	private int stepPosX, stepPosY, titlePosX, titlePosY, titleWidth;
	private float stepSize, titleSize;
	private PuzzleViewResult listener;

	// all
	private int downId = -1, destId;

	/**
	 * moveX/moveY are the current drag offset in pixels of the grabbed tile, limited to one cell
	 * toward the blank; downX/downY are where the finger went down.
	 */
	private int moveX, moveY;
	private int downX, downY;
	/**
	 * moveType is 1 left, 2 top, 3 right or 4 bottom, the direction of the blank from the grabbed
	 * cell, or -1 when no move is possible.
	 */
	private int moveType;

	// slide
	private int distX, distY;

	// shuffle
	private int shuffle_x, shuffle_y, shuffle_nx, shuffle_ny;
	/**
	 * The shuffle walks the blank: (shuffle_x, shuffle_y) is the blank, (nx, ny) the neighbour
	 * chosen next and (lx, ly) the previous blank, which the walk may not step back to;
	 * shuffle_count is the number of random moves left.
	 */
	private int shuffle_lx, shuffle_ly, shuffle_count = 0;

	private int step_count;

	/**
	 * animMove is true while a release animation runs, and animTime is its start time in ms, or 0
	 * when idle; isCorrect blocks tile touches once the board is solved.
	 */
	private boolean animMove = false;
	private boolean isCorrect = false;
	private long animTime = 0;

	/**
	 * A touch that ends closer than 7 dp to where it started is treated as a tap.
	 */
	private final float click_ditance;

	private MultilineTextDrawer title = null;
	private String titleStr = null;

	private Target loadTarget;

	/**
	 * The arrays below are sized from size when the object is created, so n must stay 3 for them
	 * to match.
	 */
	private int n = 3, size = n * n, shadow_size;

	private Paint shadow_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Rect temp = new Rect();
	private Rect srcThumbs = new Rect();
	private Rect dstThumbs = new Rect();
	/**
	 * srcRect[tile] is that tile's area in the bitmap, dstRect[cell] is that cell's area on
	 * screen, and positions[cell] holds the tile shown there, or -1 for the blank.
	 */
	private Rect[] srcRect = new Rect[size];
	private Rect[] dstRect = new Rect[size];
	private int[] positions = new int[size];

	public PuzzleView(Context context) {
		this(context, null);
	}

	public PuzzleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PuzzleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		for (int i = 0; i < size; i++) {
			srcRect[i] = new Rect();
			dstRect[i] = new Rect();
		}
		restart = getResources().getDrawable(R.drawable.restart);

		click_ditance = 7 * getResources().getDisplayMetrics().density;
		shadow_size = (int) (5 * getResources().getDisplayMetrics().density);
		// The view uses a software layer so that the shadow layer on shadow_paint is drawn by the
		// drawRect calls in onDraw.
		shadow_paint.setShadowLayer(shadow_size - 2, 1.0f, 1.0f, 0xFF303030);
		setLayerType(View.LAYER_TYPE_SOFTWARE, shadow_paint);

		p.setStyle(Paint.Style.STROKE);

		textPaint.setColor(getResources().getColor(R.color.def_text));
		textPaint.setTextAlign(Paint.Align.CENTER);
		stepSize = 20 * getResources().getDisplayMetrics().scaledDensity;
		titleSize = 22 * getResources().getDisplayMetrics().scaledDensity;

		// The target is kept in a field because Picasso holds targets only weakly, so a local
		// target could be collected before the load finishes.
		loadTarget = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
				Log.e("Picasso", "onBitmapLoaded");
				bmp = bitmap;
				// A fresh bitmap gets new source tiles and a new shuffle; the redraw starts the
				// mixing steps in onDraw.
				if (bmp != null) {
					calcBmpSrc();
					initShufflePuzzles();
					postInvalidate();
				}
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				Log.e("Picasso", "onBitmapFailed");
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				Log.e("Picasso", "onPrepareLoad");
			}
		};
	}

	public void setImage(String title, ResourceEntity res) {
		titleStr = title;
		Picasso.with(getContext())
				.load(res.getUrl())
				.into(loadTarget);
		// The title drawer can be built here only if a layout has already set titleWidth;
		// otherwise onLayout builds it from titleStr.
		if (titleWidth > 0 ) {
			this.title = new MultilineTextDrawer(textPaint, title, titlePosX,
					titlePosY, titleWidth, 3, false);
		}
	}

	public void setPuzzleViewResult(PuzzleViewResult listener) {
		this.listener = listener;
	}

	public void shufflePuzzles() {
		initShufflePuzzles();
		postInvalidate();
	}

	/**
	 * Restores the solved order with the blank in the last cell, index 8, and sets 100 pending
	 * moves; onDraw does the actual mixing, 20 moves per frame.
	 */
	private void initShufflePuzzles() {
		step_count = 0;
		if (listener != null) {
			listener.stepCount(step_count);
		}
		shuffle_y = shuffle_ny = shuffle_x = shuffle_nx = n - 1;
		shuffle_ly = shuffle_lx = n - 1;
		for (int i = 0; i < size; i++) {
			positions[i] = i;
		}
		positions[size - 1] = -1;
		shuffle_count = 100;
		isCorrect = false;
	}

	/**
	 * Chooses a horizontal or vertical neighbour of the blank with equal odds, turning inward at
	 * an edge, and retries while the choice is the previous blank. For example, if the blank moved
	 * from (2,2) to (1,2), choosing (2,2) again is rejected.
	 */
	private void stepShufflePuzzles() {
		do {
			if (Math.random() < 0.5) {
				shuffle_ny = shuffle_y;
				if (shuffle_x == 0) {
					shuffle_nx = shuffle_x + 1;
				} else if (shuffle_x + 1 >= n) {
					shuffle_nx = shuffle_x - 1;
				} else {
					shuffle_nx = shuffle_x + (Math.random() < 0.5 ? 1 : -1);
				}
			} else {
				shuffle_nx = shuffle_x;
				if (shuffle_y == 0) {
					shuffle_ny = shuffle_y + 1;
				} else if (shuffle_y + 1 >= n) {
					shuffle_ny = shuffle_y - 1;
				} else {
					shuffle_ny = shuffle_y + (Math.random() < 0.5 ? 1 : -1);
				}
			}
		} while (!(shuffle_lx != shuffle_nx || shuffle_ly != shuffle_ny));
		// Moves the chosen neighbour's tile into the blank cell and makes the neighbour the blank,
		// so the board is always reachable from the solved state.
		positions[shuffle_x + shuffle_y * n] = positions[shuffle_nx + shuffle_ny
				* n];
		positions[shuffle_nx + shuffle_ny * n] = -1;
		shuffle_lx = shuffle_x;
		shuffle_ly = shuffle_y;
		shuffle_x = shuffle_nx;
		shuffle_y = shuffle_ny;
	}

	/**
	 * Cuts the largest centred square whose side is a multiple of 6 into 3×3 tiles. For a 600×400
	 * bitmap, s2=66 and tiles are 132 px; tile 0 is (102,2,234,134) and the thumbnail source is
	 * (102,2,498,398).
	 */
	private void calcBmpSrc() {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int s2 = Math.min(w, h) / 6;
		int cw = w / 2;
		int ch = h / 2;

		int s = s2 * 2;
		for (int j = 0; j < this.n; j++) {
			int y = ch + (j - 1) * s;
			for (int i = 0; i < this.n; i++) {
				int x = cw + (i - 1) * s;
				srcRect[this.n * j + i].set(x - s2, y - s2, x + s2, y + s2);
			}
		}

		srcThumbs.set(cw - s2 * 3, ch - s2 * 3, cw + s2 * 3, ch + s2 * 3);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Sizes are computed inside a margin of shadow_size on each side so that the tile shadows
		// stay within the view.
		int w = getWidth() - shadow_size * 2, h = getHeight() - shadow_size * 2;
		final int pad = (int) (8 * getResources().getDisplayMetrics().density);

		// This value is also the side of the square thumbnail in the top-left corner.
		final int titleHeight = w / 4;
		dstThumbs.set(0, 0, titleHeight, titleHeight);
		restart.setBounds(w - pad - restart.getIntrinsicWidth(), pad, w - pad, pad + restart.getIntrinsicHeight());

		titleWidth = w - titleHeight - pad - restart.getIntrinsicWidth();

		// Half a tile is a sixth of the width or of the height left below the thumbnail and step
		// text, whichever is smaller. With w=600, h=900 and stepSize=40, this is min(600, 694)/6 =
		// 100, giving tiles of 200 px.
		int s2 = Math.min(w, (int) (h - titleHeight - stepSize * 1.4)) / 6;

		final int screen_s = s2 * 2;
		final int cw = w / 2;
		// The grid is centred horizontally and in the space below the thumbnail.
		final int ch = titleHeight + (h - titleHeight) / 2;

		for (int j = 0; j < n; j++) {
			int y = shadow_size + ch + (j - 1) * screen_s;
			for (int i = 0; i < n; i++) {
				int x = shadow_size + cw + (i - 1) * screen_s;

				dstRect[this.n *j + i].set(x - s2, y - s2, x + s2, y + s2);
			}
		}

		stepPosX = w / 2;
		stepPosY = (int) (ch - s2 * 3 - stepSize * 0.2f);

		titlePosX = titleWidth / 2 + titleHeight;
		titlePosY = titleHeight;

		textPaint.setTextSize(titleSize);
		if (titleStr != null) {
			title = new MultilineTextDrawer(textPaint, titleStr, titlePosX, titlePosY, titleWidth, 3, false);
		}
	}

	/**
	 * Looks for the blank among the grabbed cell's four neighbours and sets destId, moveType and
	 * the one-cell distance to it. For example, with downId=4 and the blank at 5, moveType is 3
	 * and distX is one tile width. With no blank beside it, downId becomes -1 and the touch is
	 * dropped.
	 */
	private void clacDirection() {
		moveType = -1;
		destId = -1;
		int x = downId % n, y = downId / n, m = n - 1;
		if (x > 0 && positions[downId - 1] < 0) {
			// left
			destId = downId - 1;
			moveType = 1;
		}
		if (y > 0 && positions[downId - n] < 0) {
			// top
			destId = downId - n;
			moveType = 2;
		}
		if (x < m && positions[downId + 1] < 0) {
			// right
			destId = downId + 1;
			moveType = 3;
		}
		if (y < m && positions[downId + n] < 0) {
			// bottom
			destId = downId + n;
			moveType = 4;
		}
		if (moveType < 0) {
			downId = -1;
		} else {
			distX = dstRect[destId].centerX() - dstRect[downId].centerX();
			distY = dstRect[destId].centerY() - dstRect[downId].centerY();

			moveX = moveY = 0;
		}
	}

	/**
	 * Only the first size-1 cells are checked; because positions holds each tile once, the last
	 * cell must then be the blank.
	 */
	private void checkItIsCorrect() {
		isCorrect = true;
		for (int i = 0; i < size - 1; i++) {
			isCorrect &= (positions[i] == i);
		}
		if (isCorrect) {
			if (listener != null) {
				listener.showCongratulations();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed but ignored while an animation or the shuffle is running.
		if (animTime > 0 || shuffle_count > 0) {
			return true;
		}

		int x = (int) event.getX(), y = (int) event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downId = -1;
				if (restart.getBounds().contains(x,y)) {
					shufflePuzzles();
					playSoundEffect(SoundEffectConstants.CLICK);
				} else if (!isCorrect) {
					for (int i = 0; i < size; i++) {
						if (dstRect[i].contains(x, y)) {
							downId = i;
							downX = x;
							downY = y;
							clacDirection();
							break;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Compares the squared movement with the squared click_ditance. At density 2 the
				// threshold is 14 px (196 squared), so a 3 px move (9) counts as a tap.
				if (Math.pow(Math.abs(downX - x), 2) + Math.pow(Math.abs(downY - y), 2) < click_ditance * click_ditance) {
					// A tap on the same tile animates the whole move from zero offset.
					if (downId >= 0 && dstRect[downId].contains(x, y)) {
						animMove = true;
						animTime = System.currentTimeMillis();
						postInvalidate();
					}
				} else if (downId >= 0 && moveType > 0) {
					// Only one axis has moved, so the sum is the dragged fraction of a cell. For
					// example, moveX=-120 against distX=-200 gives 0.6, and the tile completes the
					// move.
					float s = (float) (moveX + moveY) / (distX + distY);
					// Past halfway the slide completes. The animation covers the remaining distance
					// from the released position.
					if (s > 0.5) {
						distX -= moveX;
						distY -= moveY;
						animTime = System.currentTimeMillis();
					} else {
						// Below halfway the tile slides back by its own offset, and destId is set
						// equal to downId, so the swap in onDraw is a no-op and no step is
						// counted.
						distX = -moveX;
						distY = -moveY;
						animTime = System.currentTimeMillis();
						destId = downId;
					}
					animMove = true;
					postInvalidate();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag counts only toward the blank and stops at one cell; a drag the other way
				// leaves the offset unchanged.
				switch (moveType) {
					case 1: // left
						if (downX > x) {
							moveX = x - downX;
							if (moveX < distX) {
								moveX = distX;
							}
						}
						break;
					case 2: // top
						if (downY > y) {
							moveY = y - downY;
							if (moveY < distY) {
								moveY = distY;
							}
						}
						break;
					case 3: // right
						if (downX < x) {
							moveX = x - downX;
							if (moveX > distX) {
								moveX = distX;
							}
						}
						break;
					case 4: // bottom
						if (downY < y) {
							moveY = y - downY;
							if (moveY > distY) {
								moveY = distY;
							}
						}
						break;
				}
				postInvalidate();
				break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bmp != null) {
			canvas.drawBitmap(bmp, srcThumbs, dstThumbs, p_bmp);
			restart.draw(canvas);
			textPaint.setTextSize(stepSize);
			canvas.drawText("Step : " + step_count, stepPosX, stepPosY,
					textPaint);
			textPaint.setTextSize(titleSize);
			if (title != null) {
				title.drawText(canvas);
			}

			// When idle, animTime is 0, so pos is far above 1 and the branch below only clears
			// state.
			float pos = (float) (System.currentTimeMillis() - animTime)
					/ time_of_animation;
			if (pos > 1) {
				pos = 0;
				animTime = 0;
				// The swap is committed only after the animation has ended; clearing downId then
				// draws the tile in its new cell without an offset.
				if (animMove) {
					if (destId != downId) {
						step_count++;
						if (listener != null) {
							listener.stepCount(step_count);
						}
					}
					int next_position = positions[destId];
					positions[destId] = positions[downId];
					positions[downId] = next_position;

					animMove = false;
					downId = -1;
					checkItIsCorrect();
				}
			}

			// All shadows are drawn in a first pass so that no shadow lands on a tile drawn
			// earlier.
			for (int i = 0; i < size; i++) {
				int id = positions[i];
				if (id >= 0) {
					temp.set(dstRect[i]);
					if (downId == i) {
						temp.offset(moveX + (int) (animMove ? (distX * pos) : 0),
								moveY + (int) (animMove ? (distY * pos) : 0));
					}
					canvas.drawRect(temp, shadow_paint);
				}
			}

			// The second pass draws each tile's bitmap part with two translucent frames; the inner
			// frame is inset 1 px.
			for (int i = 0; i < size; i++) {
				int id = positions[i];
				if (id >= 0) {
					temp.set(dstRect[i]);
					if (downId == i) {
						temp.offset(moveX + (int) (animMove ? (distX * pos) : 0),
								moveY + (int) (animMove ? (distY * pos) : 0));
					}
					canvas.drawBitmap(bmp, srcRect[id], temp, p_bmp);
					p.setColor(0x90808080);
					canvas.drawRect(temp, p);
					p.setColor(0x50808080);
					temp.inset(1, 1);
					canvas.drawRect(temp, p);
				}
			}

			// The 100 shuffle moves take five frames of 20, each followed by a 1 ms redraw; during
			// an animation, redraws continue until animTime returns to 0.
			if (shuffle_count > 0) {
				for (int i = 0; i < 20 && shuffle_count > 0; i++) {
					shuffle_count--;
					stepShufflePuzzles();
				}
				postInvalidateDelayed(1);
			} else if (animTime > 0) {
				postInvalidateDelayed(3);
			}
		}
	}
}
