/*
 * A custom Android view that cuts one bitmap into six jigsaw-shaped pieces, laid out in two
 * columns and three rows, and shows each piece either as a colored hint cover or as the real image
 * piece. Both layout and setImage lead to resizePuzzle, which fits the image into the view,
 * computes the six destination rects and builds the masked image pieces and the colored covers. A
 * per-piece state array drives onDraw. One shared animation_start timestamp times a single
 * animation across all pieces, and while it is set onDraw reposts itself until the end, when it
 * commits the final states and notifies the listener. Touches map to a grid cell and are reported
 * when the finger lifts in the cell where it went down.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syrato.museumibeacon.R;

public class TreasureHuntPuzzleView extends View
{
    /**
     * Per-piece states, ordered so that the comparisons against state_anim_to_big_image in
     * isFounded and showPuzzle treat a piece that is being revealed the same as one already
     * revealed.
     */
    public static final int state_big_color = 0;
    public static final int state_anim_to_small_color = 10;
    public static final int state_small_color = 20;
    public static final int state_anim_to_big_image = 90;
    public static final int state_big_image = 100;

    private Bitmap image;
    private PuzzleViewListener listener;

    private TextPaint hintText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Paint bpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint circleFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint white = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint red = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Every six-element array uses the same index order: 0/1 top left/right, 2/3 middle, 4/5
     * bottom, matching the mask resources loaded in the constructor.
     */
    private Bitmap[] mask = new Bitmap[6];
    private Bitmap[] p_img = new Bitmap[6];
    private Bitmap[] p_color = new Bitmap[6];
    private RectF dst_image = new RectF();
    private RectF[] dst = new RectF[6];
    private PointF[] center = new PointF[6];
    // relative [x,y] position of the hint circle inside each piece
    private float[][] centerPosition = new float[][]
            {
                    { 0.21f, 0.30f },
                    { 0.72f, 0.25f },
                    { 0.29f, 0.47f },
                    { 0.75f, 0.50f },
                    { 0.23f, 0.70f },
                    { 0.77f, 0.75f }
            };
    /**
     * All pieces start at state_big_color, a full-size colored cover.
     */
    private int[] state = new int[] { 0,0,0,0,0,0 };
    private float smallRadius;
    private float bigRadius;
    private float textW;
    private float textDY;
    private boolean completed = false;
    /**
     * False until resizePuzzle has built all bitmaps; onDraw draws nothing while it is false.
     */
    private boolean can_draw = false;
    /**
     * Cell index taken on the last ACTION_DOWN inside the image and compared on ACTION_UP; a down
     * outside the image leaves the old value.
     */
    private int touch_position = -1;
    private int puzzleColor;
    /**
     * Wall-clock millis when the current animation starts; 0 means idle. It may lie in the future,
     * which keeps the progress at 0 until then.
     */
    private long animation_start = 0;
    private int puzzle_count = 0;
    private String hint_text;

    public TreasureHuntPuzzleView(Context context) {
        this(context, null);
    }

    public TreasureHuntPuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TreasureHuntPuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        red.setColor(0xffff0000);
        circleFrame.setColor(0xFF5B994C);
        puzzleColor = getResources().getColor(R.color.treasure_hunt_puzzle_color);
        white.setColor(0xffffffff);
        hintText.setColor(0xff000000);
        hintText.setTextSize(20*getResources().getDisplayMetrics().scaledDensity);
        hintText.setTextAlign(Paint.Align.CENTER);

        mask[0] = BitmapFactory.decodeResource(getResources(), R.drawable.top_left);
        mask[1] = BitmapFactory.decodeResource(getResources(), R.drawable.top_right);
        mask[2] = BitmapFactory.decodeResource(getResources(), R.drawable.middle_left);
        mask[3] = BitmapFactory.decodeResource(getResources(), R.drawable.middle_right);
        mask[4] = BitmapFactory.decodeResource(getResources(), R.drawable.bottom_left);
        mask[5] = BitmapFactory.decodeResource(getResources(), R.drawable.bottom_right);

        for (int i=0; i<6; i++) {
            dst[i] = new RectF();
            center[i] = new PointF();
        }
        // The circle radii follow the measured hint width so that the word fits: the white disc is
        // 55% of the text width, since the centered text reaches 50% to each side, and the frame
        // ring is 10% larger. textDY moves the baseline down by 40% of the text size to roughly
        // center the glyphs.
        hint_text = getResources().getString(R.string.hint).toUpperCase();
        textW = hintText.measureText(hint_text);
        textDY = hintText.getTextSize()*0.4f;
        smallRadius = textW*0.55f;
        bigRadius = smallRadius*1.1f;
    }

    public void release() {

        // Drawing is switched off before recycling so that onDraw never draws a recycled bitmap;
        // the caller's image is only dropped, not recycled.
        can_draw = false;
        for (int i=0; i<6; i++)
        {
            if (mask[i] != null && !mask[i].isRecycled()) mask[i].recycle();
            mask[i] = null;
            if (p_img[i] != null && !p_img[i].isRecycled()) p_img[i].recycle();
            p_img[i] = null;
            if (p_color[i] != null && !p_color[i].isRecycled()) p_color[i].recycle();
            p_color[i] = null;
        }
        image = null;
    }

    public void setImage(Bitmap img)
    {
        image = img;
        // Pieces are built right away only once the view has a size; otherwise onLayout builds
        // them.
        if (getWidth()>0 && getHeight()>0 && image!=null) resizePuzzle();
    }

    public void setPuzzleTouchListener(PuzzleViewListener listener)
    {
        this.listener = listener;
    }

    public boolean isAnimationInProgress()
    {
        return animation_start > 0;
    }

    /**
     * Shrinks every piece, found ones included, toward its small cover. The start is set 600 ms
     * ahead, so the pieces stay full size for 600 ms and then shrink over 700 ms; onDraw then
     * settles them at state_small_color.
     */
    public void animToSmall()
    {
        for (int i=0; i<state.length; i++) state[i] = state_anim_to_small_color;
        animation_start = System.currentTimeMillis() + 600;
        postInvalidate();
    }

    /**
     * setAsHide and setAsFounded change the state directly, with no animation and no redraw
     * requested.
     */
    public void setAsHide(int id)
    {
        state[id] = state_small_color;
    }

    public void setAsFounded(int id)
    {
        state[id] = state_big_image;
    }

    public boolean isFounded(int id)
    {
        return state[id] >= state_anim_to_big_image;
    }

    public void showPuzzle(int id)
    {
        // The reveal starts only for a small piece and only when no animation is running or
        // pending, so a tap during the delay set by animToSmall or during another reveal does
        // nothing. The found count is still recomputed and reported on every call.
        if (state[id]==state_small_color && animation_start <= 0) {
            state[id] = state_anim_to_big_image;
            animation_start = System.currentTimeMillis();
            postInvalidate();
        }
        puzzle_count = 0;
        for (int i=0; i<state.length; i++) if (state[i] >= state_anim_to_big_image) puzzle_count++;
        if (listener!=null) listener.puzzleCounted(puzzle_count);
    }

    public boolean isCorrect() {
        return completed;
    }


    private void resizePuzzle()
    {
        // Order matters: calcDestSize needs dst_image from configureBoundsForImage, and
        // calcColorPuzzle needs the dst sizes from calcDestSize; calcImagePuzzle works in image
        // pixels and does not depend on the view.
        can_draw = false;

        if (image!=null) {
            configureBoundsForImage();
            calcDestSize();
            calcImagePuzzle();
            calcColorPuzzle();
            can_draw = true;
            postInvalidate();
        }
    }

    // fits the image into the view keeping its aspect ratio, centered
    private void configureBoundsForImage()
    {
        int dwidth = image.getWidth();
        int dheight = image.getHeight();
        int vwidth = getWidth();
        int vheight = getHeight();

        // A zero-size image leaves dst_image unchanged and avoids dividing by zero below.
        if (dheight < 1 || dwidth < 1) return;

        // A cross-multiplied ratio test: it is true when the image is relatively taller than the
        // view, so the image fills the height and is padded left and right. For example, a 200x321
        // image in a 1080x1000 view gives a drawn width of 200*1000/321 = 623 and dx = 228.
        if (dwidth * vheight < vwidth * dheight) {
            int dx = (vwidth - dwidth * vheight / dheight) / 2;
            dst_image.set(dx, 0, vwidth - dx, vheight);

        } else {
            int dy = (vheight - dheight * vwidth / dwidth) / 2;
            dst_image.set(0, dy+0,vwidth, vheight - dy);
        }
    }

    private void calcDestSize()
    {


        // вычисляет размеры, и смещение изображения таким образом,
        // чтобы изображение маски было размещено в его центре.
        // для маски: frameWidth = 175px, frameHeight = 175px, imageWidth=200px, imageHeight = 321px;

        float px = (float)(dst_image.width()/200.000);
        float py = (float)(dst_image.height()/321.000);
        // Mask units: the columns overlap, the left one spanning 0..175 and the right one 25..200
        // of the 200 units, so neighbouring pieces share 150 units and their tabs can interlock.
        float w_frame = 175f*px;
        float h_frame = 175f*py;

        float cw = dst_image.centerX();
        float x1 = cw - 100f*px;
        float x4 = cw + 100f*px;
        float x2 = x4 - w_frame;
        float x3 = x1 + w_frame;


        float y1 = dst_image.top;
        // Adding py moves the middle row down one unit, so with 321 units it spans 74..249,
        // between the top row at 0..175 and the bottom row at 146..321.
        float y2 = dst_image.centerY() - h_frame/2 + py;
        float y3 = dst_image.bottom - h_frame;

        dst[0].set(x1, y1, x3, y1 + h_frame);
        dst[1].set(x2, y1, x4, y1 + h_frame);
        dst[2].set(x1, y2, x3, y2 + h_frame);
        dst[3].set(x2, y2, x4, y2 + h_frame);
        dst[4].set(x1, y3, x3, y3 + h_frame);
        dst[5].set(x2, y3, x4, y3 + h_frame);

        // Hint centers sit at the same relative spot used when the covers are drawn, so scaling
        // around them keeps the hint circle fixed.
        for (int i=0; i<6; i++) center[i].set(
                dst[i].left + dst[i].width()  * centerPosition[i][0],
                dst[i].top  + dst[i].height() * centerPosition[i][1]
                );
    }

    private void calcImagePuzzle()
    {


        // вычисляет размеры, и смещение изображения таким образом,
        // чтобы изображение маски было размещено в его центре.
        // для маски: frameWidth = 175px, frameHeight = 175px, imageWidth=200px, imageHeight = 321px;

        float px = (float)(image.getWidth()/200.000);
        float py = (float)(image.getHeight()/321.000);
        // Same geometry as calcDestSize but in source-image pixels with integer rounding, so each
        // source rect matches its destination rect.
        int w_frame = (int)(175f*px);
        int h_frame = (int)(175f*py);


        int cw = image.getWidth()/2;
        int x1 = cw - (int)(100f*px);
        int x4 = cw + (int)(100f*px);
        int x2 = x4 - w_frame;
        int x3 = x1 + w_frame;


        int y1 = 0;
        int y2 = image.getHeight()/2 - h_frame/2 + (int)py;
        int y3 = image.getHeight() - h_frame;

        // Old image pieces are recycled before they are rebuilt, which happens on every relayout.
        for (int i=0; i<6; i++) if (p_img[i]!=null && !p_img[i].isRecycled()) p_img[i].recycle();
        p_img[0] = getMaskedBitmap(image, new Rect(x1, y1, x3, y1 + h_frame),w_frame, h_frame, mask[0]);
        p_img[1] = getMaskedBitmap(image, new Rect(x2, y1, x4, y1 + h_frame),w_frame, h_frame, mask[1]);
        p_img[2] = getMaskedBitmap(image, new Rect(x1, y2, x3, y2 + h_frame),w_frame, h_frame, mask[2]);
        p_img[3] = getMaskedBitmap(image, new Rect(x2, y2, x4, y2 + h_frame),w_frame, h_frame, mask[3]);
        p_img[4] = getMaskedBitmap(image, new Rect(x1, y3, x3, y3 + h_frame),w_frame, h_frame, mask[4]);
        p_img[5] = getMaskedBitmap(image, new Rect(x2, y3, x4, y3 + h_frame),w_frame, h_frame, mask[5]);
    }

    /**
     * Scales the src region to width x height, then DST_IN keeps the destination pixels only where
     * the mask is opaque, scaling their alpha by the mask alpha, so the piece gets transparent
     * surroundings. ARGB_4444 uses half the memory of ARGB_8888, at lower color depth.
     */
    public static Bitmap getMaskedBitmap(Bitmap bitmap, Rect src, int width, int height, Bitmap mask) {
        Rect rect_mask = new Rect(0, 0, width, height);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas.drawBitmap(bitmap, src, rect_mask, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, null, rect_mask, paint);
        paint.setXfermode(null);

        return output;
    }

    /**
     * Each cover is the flat puzzle color cut to the piece shape at the view-space size of dst[i].
     * The hint circle and text are drawn after masking, so the mask does not cut them.
     */
    private void calcColorPuzzle()
    {
        for (int i=0; i<6; i++) {
            if (p_color[i]!=null && !p_color[i].isRecycled()) p_color[i].recycle();

            Rect src_mask = new Rect(0, 0, mask[i].getWidth(), mask[i].getHeight());
            // Truncating to int can make the cover one pixel smaller than dst[i]; drawing it into
            // dst[i] stretches it back.
            int width = (int) dst[i].width();
            int height = (int) dst[i].height();
            Rect dst_mask = new Rect(0, 0, width, height);

            p_color[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(p_color[i]);

            canvas.drawColor(puzzleColor);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            canvas.drawBitmap(mask[i], src_mask, dst_mask, paint);
            paint.setXfermode(null);

            float hx = centerPosition[i][0] * width;
            float hy = centerPosition[i][1] * height;

            canvas.drawCircle(hx, hy, bigRadius, circleFrame);
            canvas.drawCircle(hx, hy, smallRadius, white);
            canvas.drawText(hint_text, hx, textDY + hy, hintText);
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // All bitmaps are rebuilt on every layout pass, whether or not the size changed.
        resizePuzzle();
    }

    private int getPuzzleTouch(float x, float y) {
        int pos;

        // Cells come from halves and thirds of the fitted image rect, not from the overlapping
        // piece rects; for example, a touch in the right half and bottom third gives 1 + 4 = 5.
        if (x<dst_image.centerX()) pos = 0; else pos = 1;
        float dh = dst_image.height()/3f;
        if (y<dst_image.top + dh) {}
        else if (y<dst_image.top + dh*2f) pos += 2;
        else pos += 4;

        return pos;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A tap counts only if it ends in the same cell where it began and both points lie inside
        // the image. Returning true keeps the view receiving the rest of the gesture.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                if (dst_image.contains(event.getX(), event.getY())) {
                    touch_position = getPuzzleTouch(event.getX(), event.getY());
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!dst_image.contains(event.getX(), event.getY())) {}
                else
                if (touch_position == getPuzzleTouch(event.getX(), event.getY()) && listener!=null) {
                    listener.puzzleTouched(touch_position);
                }
                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (!can_draw) return;

        float anim = 0.0f;
        // Progress runs from 0 to 1 over 700 ms; values below zero, before a delayed start, are
        // clamped to 0. rev is the reverse progress used for shrinking.
        if (animation_start > 0) anim = ((float)(System.currentTimeMillis() - animation_start)) / 700.0f;
        if (anim < 0.0f) anim = 0.0f;
        float rev = 1.0f;
        if (anim > 0.0f) rev = 1.0f - anim;

        // Past the end, each animating piece is committed to its final state and puzzleShowed
        // fires for each revealed one. completed is true only if all six pieces are full images.
        // Resetting anim and rev makes this frame draw the settled states.
        if (anim>1.0f) {
            completed = true;
            for (int i=0; i<6; i++) {
                switch(state[i]) {
                    case state_anim_to_small_color:
                        state[i] = state_small_color;
                        break;

                    case state_anim_to_big_image:
                        state[i] = state_big_image;
                        if (listener!=null) listener.puzzleShowed(i);
                        break;
                }
                completed = completed && state[i]==state_big_image;
            }
            animation_start = 0;
            anim = 0.0f;
            rev = 1.0f;
        }

        // Once complete, the whole image is drawn instead of the pieces, so their overlaps no
        // longer show.
        if (completed) canvas.drawBitmap(image, null, dst_image, bpaint);
        else
        {
            for (int i=0; i<6; i++)
            {
                bpaint.setAlpha(255);

                switch(state[i])
                {
                    case state_big_color:
                        canvas.drawBitmap( p_color[i], null, dst[i], bpaint );
                        break;

                    case state_anim_to_small_color:
                        // Scales from 1.0 down to 0.6 around the hint center.
                        float scale = 0.6f + 0.4f * rev;
                        canvas.save();
                        canvas.scale(scale, scale, center[i].x, center[i].y);
                        canvas.drawBitmap( p_color[i], null, dst[i], bpaint );
                        canvas.restore();
                        break;

                    case state_small_color:
                        canvas.save();
                        canvas.scale(0.6f, 0.6f, center[i].x, center[i].y);
                        canvas.drawBitmap( p_color[i], null, dst[i], bpaint );
                        canvas.restore();
                        break;

                    case state_anim_to_big_image:
                        // Grows from 0.6 to 1.0 while cross-fading. During the first 40% of the
                        // time the cover fades out as the image fades in; at anim 0.2 both are
                        // drawn at alpha 127.
                        float scale2 = 0.6f + 0.4f * anim;
                        canvas.save();
                        canvas.scale(scale2, scale2, center[i].x, center[i].y);
                        if (anim<0.4) {
                            bpaint.setAlpha((int)(255.0 * ((0.4-anim)/0.4)));
                            canvas.drawBitmap( p_color[i], null, dst[i], bpaint );
                            bpaint.setAlpha((int)(255.0 * (anim/0.4)));
                        } else bpaint.setAlpha(255);

                        canvas.drawBitmap(p_img[i], null, dst[i], bpaint);
                        canvas.restore();
                        bpaint.setAlpha(255);
                        break;

                    case state_big_image:
                        canvas.drawBitmap( p_img[i], null, dst[i], bpaint );
                        break;
                }
            }
        }

        // Keeps redrawing about every 10 ms until the end of the animation clears animation_start.
        if (animation_start > 0) postInvalidateDelayed(10);

    }


    /**
     * puzzleTouched receives the tapped cell index, puzzleShowed the index of a piece whose reveal
     * has finished, and puzzleCounted the number of found pieces.
     */
    public interface PuzzleViewListener
    {
        public void puzzleTouched(int id);
        public void puzzleShowed(int id);
        public void puzzleCounted(int count);
    }
}
