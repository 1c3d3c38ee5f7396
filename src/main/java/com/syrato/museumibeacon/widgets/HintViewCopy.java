/*
 * Draws a full-screen dimmed overlay that steps through a queue of hints, each shown as a dot on a
 * point joined by a curved white line to a rounded box holding a bulb icon and wrapped text.
 * Callers queue hints with setEntry and start with showHint; the operation field then drives a
 * frame-by-frame state machine in onDraw. The states run as background fade-in, setup that pops
 * the queue head, a timed grow animation, a static wait for a tap, and a fade-out that either
 * loads the next hint or fades the overlay away. Each displayed key is written to
 * SharedPreferences, so isShowed still reports it for a new instance.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syrato.museumibeacon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class HintViewCopy extends View {

    /**
     * One queued hint: the key recorded once it is displayed, the dot position in this view's
     * pixel coordinates read by initDraw, the text passed to calcText, and a second coordinate
     * pair kept with them.
     */
    static class HintEntity {
        private String key;
        private int x;
        private int y;
        private String text;
        private int pos_x;
        private int pos_y;

        public HintEntity(String key, int x, int y, String text, int pos_x, int pos_y) {
            this.key = key;
            this.x = x;
            this.y = y;
            this.text = text;
            this.pos_x = pos_x;
            this.pos_y = pos_y;
        }

        public String getKey() {
            return key;
        }

        public String getText() {
            return text;
        }

        public int getX() {
            return x;
        }


        public int getY() {
            return y;
        }

        public int getPosX() {
            return pos_x;
        }


        public int getPosY() {
            return pos_y;
        }

    }

    private Paint backgroundPaint;
    private Paint ovalFillPaint;
    private Paint linePaint;
    private Paint ovalStrokePaint;
    private Paint fillPaint;
    private TextPaint textPaint;
    private int backgroundAlpha;
    private RectF textRect=new RectF();
    private float textHeight;
    private float textSkip;
    private float rectx;
    private float recty;
    private float rectw;
    private float recth;
    private float textx;
    private float texty;
    private float dotX;
    private float dotY;
    private float textBaseline;
    private String closeHints;
    private long startTime=0;
    private Drawable bulbHint;
    private int drawableWidth;
    private int drawableHeight;
    private int dotRadius=0;
    private int cornerRadius=10;
    private int padding;
    /**
     * Current state of the overlay: -1 idle and hidden, 0 background fade-in, 1 load next hint, 2
     * grow animation, 3 waiting for a tap, 4 fading out before the next hint, 5 fading out before
     * closing, 6 background fade-out.
     */
    private int operation=-1;
    private int lineCount=0;
    private float textWidth;
    /**
     * Holds the wrapped lines of the current hint; only the first lineCount slots are valid, and
     * calcText doubles the array when more are needed.
     */
    private String[] textLines=new String[10];

    private static final float FADE_IN_DURATION=0.4f;
    private static final float LINE_START_TIME=0.3f;
    private static final float RECT_START_TIME=0.8f;
    private static final float TEXT_START_TIME=1.2f;
    private static final float ANIM_END_TIME=1.4f;
    private static final float FADE_OUT_DURATION=0.4f;
    private static final float HIDE_DURATION=0.4f;
    /**
     * 101 sampled points of the curve from the dot to the box, filled by initDraw and reused by
     * every drawing state.
     */
    private float[][] linePath=new float[101][2];

    private ArrayList<HintEntity> entries = new ArrayList<HintEntity>();
    /**
     * Keys shown in this or earlier sessions, seeded from the preference keys in init and extended
     * by wasShowed.
     */
    private Set<String> showedHints = new HashSet<String>();

    public HintViewCopy(Context context) {
        this(context, null, 0);
    }

    public HintViewCopy(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HintViewCopy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Clears the queue only while idle, so a hint sequence already on screen keeps its remaining
     * entries.
     */
    public void cleanEntry() {
        if(operation == -1) {
            entries.clear();
        }
    }

    public void setEntry(String key, int x, int y, String text, int pos_x, int pos_y) {
        entries.add(new HintEntity(key, x, y, text, pos_x, pos_y));
    }

    public boolean isShowed(String key) {
        return showedHints.contains(key);
    }

    /**
     * Only the key's presence matters; init reads back the key set and ignores the stored 0.
     */
    private void wasShowed(String key) {
        showedHints.add(key);
        getPrefs().edit().putInt(key, 0).apply();
    }

    /**
     * Starts from the background fade-in (state 0) when idle or during a fade-out, and does
     * nothing with an empty queue; the hint itself is popped later in onDraw once the fade-in
     * ends.
     */
    public void showHint() {
        if((operation== -1||operation>=4)&&entries.size()>0) {
            setVisibility(View.VISIBLE);
            bringToFront();
            operation=0;
            startTime=System.currentTimeMillis();
            postInvalidate();
        }
    }

    /**
     * Stops at once without a fade: clears the queue and hides the view; calling it while idle
     * does nothing.
     */
    public void hideHint() {
        if(operation!= -1) {
            operation=-1;
            entries.clear();
            setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are acted on only in state 3, after the grow animation has finished; every event
        // returns true, so touches never reach views below while this view is visible.
        if((event.getButtonState()&0xff)==0) {
            if(operation==3) {
                // A tap in the upper 85% with hints left advances to the next one; a tap in the
                // bottom strip, where the close text is drawn at 95% of the height, or any tap
                // with an empty queue closes the overlay.
                if(entries.size() > 0 && event.getY() < getHeight()*0.85f) {
                    startTime= System.currentTimeMillis();
                    operation=4;
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    postInvalidate();
                } else {
                    startTime= System.currentTimeMillis();
                    operation=5;
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    postInvalidate();
                }
            }
        }
        return true;
    }

    private SharedPreferences getPrefs() {
        return getContext().getSharedPreferences("hint_file",
                Context.MODE_PRIVATE);

    }


    private void init() {
        showedHints.clear();
        // Restores the shown set from the preferences written by wasShowed, so isShowed answers
        // correctly for a new instance.
        showedHints.addAll(getPrefs().getAll().keySet());
        bulbHint=getResources().getDrawable(R.drawable.bulbhint);
        if(bulbHint!=null) {
            // mutate gives this view its own drawable state, so the alpha changes in onDraw don't
            // affect other uses of the same resource.
            bulbHint=bulbHint.mutate();
            drawableWidth=bulbHint.getIntrinsicWidth();
            drawableHeight=bulbHint.getIntrinsicHeight();
        }
        backgroundPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xff101010);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Maximum dimming alpha out of 255, the target of the fade-in and the start of the state 6
        // fade-out.
        backgroundAlpha=110;
        ovalFillPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        ovalFillPaint.setColor(0xff404040);
        ovalFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xffffffff);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density*3);
        linePaint.setStyle(Paint.Style.STROKE);
        ovalStrokePaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        ovalStrokePaint.setColor(0xffffffff);
        ovalStrokePaint.setStrokeWidth(getResources().getDisplayMetrics().density*1.5f);
        ovalStrokePaint.setStyle(Paint.Style.STROKE);
        fillPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xffffffff);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint =new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xffffffff);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 18sp in pixels; lines sit textSkip, 10% more, apart, e.g. at scaledDensity 3 the text is
        // 54px and lines are 59.4px apart.
        textHeight=18* getResources().getDisplayMetrics().scaledDensity;
        textSkip=textHeight*1.1f;
        textPaint.setTextSize(textHeight);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(TypefaceHelper.getTypeface(getContext(), TypefaceHelper.TypefaceName.tf_regular));
        dotRadius=(int) (5* getResources().getDisplayMetrics().density);
        cornerRadius=(int) (6* getResources().getDisplayMetrics().density);
        padding=(int) (8* getResources().getDisplayMetrics().density);
        closeHints= getResources().getString(R.string.close_hints);
    }

    /**
     * Pops and lays out the next hint, then restarts the clock so the grow animation timings begin
     * at zero.
     */
    private void initAnim() {
        initDraw();
        startTime=System.currentTimeMillis();
        operation=2;
    }


    /**
     * Requires a non-empty queue. calcText must run before texty is computed because it sets
     * textBaseline, rectw and recth.
     */
    private void initDraw() {
        HintEntity e = entries.get(0);
        entries.remove(0);
        wasShowed(e.getKey());
        calcText(e.getText());
        dotX= e.getX();
        dotY= e.getY();
        // The line ends at the horizontal centre, 120dp above the dot; the box is anchored at that
        // end.
        float linex=getWidth()/2f;
        float liney=dotY-getResources().getDisplayMetrics().density*120;
        float lineDy=(dotY+liney)/2;
        //Curves
        float lineA=(dotX*9+linex)/10;
        // Control points sit 10% and 90% of the way from dot to centre horizontally, both at the
        // vertical midpoint, giving a cubic Bezier; e.g. dotX=100 and linex=500 give lineA=140 and
        // lineB=460.
        float lineB=(dotX+linex*9)/10;
        float s;
        // Samples the Bezier at s=0, 0.01, up to 1, so linePath[0] is the dot and linePath[100] is
        // the line end.
        for(int i=0;i<=100;i++) {
            s=i/100f;
            float ss=1-s;
            linePath[i][0]=ss*ss*ss*dotX+3*ss*ss*s*lineA+3*ss*s*s*lineB+s*s*s*linex;
            linePath[i][1]=ss*ss*ss*dotY+3*ss*ss*s*lineDy+3*ss*s*s*lineDy+s*s*s*liney;
        }
        rectx=linex;
        // recty is the box's bottom edge, 2dp below the line end; the box grows upward from it.
        recty=liney+getResources().getDisplayMetrics().density*2;
        // Text is centre-aligned, so its centre shifts right by half of the bulb width plus
        // padding to leave room for the bulb on the left.
        textx=rectx+(drawableWidth+padding)/2;
        // Baseline of the bottom line; onDraw draws the other lines above it at textSkip steps.
        texty=recty - padding - textBaseline;
    }

    /**
     * Wraps to 60% of screen width and sets textLines, lineCount, textWidth, textBaseline, rectw
     * and recth. textLines grows to hold every line.
     */
    private void calcText(String t) {
        // Wrapping width is 60% of the screen width, e.g. 648px on a 1080px screen; text that fits
        // keeps a single line.
        int w=(int) (getResources().getDisplayMetrics().widthPixels*0.6f);
        float tw= textPaint.measureText(t);
        int nextPos;
        int lastBreak;
        textWidth=0;
        if(tw>w) {
            lineCount=0;
            lastBreak=0;
            // Each pass takes the longest run of whole words that fits, then skips the separating
            // space; after the last word nextPos is t.length(), so lastBreak passes the end and
            // the loop stops.
            while(lastBreak<=t.length()) {
                nextPos=nextBreak(t, lastBreak, t.length(), w);
                if(nextPos==lastBreak) {
                    // A single word wider than w gets a line of its own.
                    nextPos=t.indexOf(" ", lastBreak+1);
                    if(nextPos<0) nextPos=t.length();
                    textWidth=Math.max(textWidth, textPaint.measureText(t, lastBreak, nextPos));
                }
                String nt=t.substring(lastBreak, nextPos);
                if(lineCount==textLines.length) textLines=Arrays.copyOf(textLines, lineCount*2);
                textLines[lineCount++]=nt;
                lastBreak=nextPos+1;
            }
        } else {
            textLines[0]=t;
            lineCount=1;
            textWidth=tw;
        }
        Rect r=new Rect();
        // The last line's bottom bound, its descent, lifts the baseline so descenders stay inside
        // the box.
        textPaint.getTextBounds(textLines[(lineCount-1)], 0, textLines[(lineCount-1)].length(), r);
        textBaseline=r.bottom;
        // Box width is the widest line plus the bulb and 2.5 paddings.
        rectw=textWidth+drawableWidth+padding*2.5f;
        // Total text block height, e.g. three lines of 54px text with a 59.4px skip give
        // 54+2*59.4=172.8px.
        float th=textHeight+textSkip*(lineCount-1);
        // When the bulb is taller than the text, the box takes the bulb height and the text moves
        // up by half the difference to centre it.
        if(drawableHeight>th) {
            textBaseline+=(drawableHeight-th)/2;
            recth=drawableHeight+padding*2;
        } else {
            recth=th+padding*2;
        }
    }

    /**
     * Returns the index of the space, or max, that ends the longest run of words from from whose
     * width stays below w, or from itself when the first word is already too wide; it also raises
     * textWidth to each fitting width. E.g. for "aa bb cc" where only "aa bb" fits, it returns 5.
     */
    private int nextBreak(String t, int from, int max, int w) {
        float tw;
        int pos=from;
        int next=t.indexOf(" ", pos+1);
        if(next<0) {
            next=max;
        }
        tw= textPaint.measureText(t, from, next);
        while(w>tw&&pos<max) {
            pos=next;
            next=t.indexOf(" ", pos+1);
            if(next<0) {
                next=max;
            }
            if(tw>textWidth) textWidth=tw;
            tw= textPaint.measureText(t, from, next);
        }
        return pos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float t;
        float s;
        int i;
        int k;
        int l;
        int x;
        int y;
        int dh;
        int tw;
        int mw;
        int mh;
        int th;
        int textAlpha;
        int w=getWidth();
        int h=getHeight();
        if(operation==0) {
            // Seconds since showHint; the background alpha ramps linearly to backgroundAlpha over
            // FADE_IN_DURATION, e.g. t=0.2 gives 55.
            t=(System.currentTimeMillis()-startTime)/1000f;
            if (operation==0&&t < FADE_IN_DURATION) {
                backgroundPaint.setAlpha((int) (backgroundAlpha*t/FADE_IN_DURATION) );
            } else {
                backgroundPaint.setAlpha(backgroundAlpha);
            }
            canvas.drawRect(0,0,w,h, backgroundPaint);
            if(t<= FADE_IN_DURATION) {
                postInvalidateDelayed(50);
            } else {
                // After the fade-in the first hint is loaded and state 2 begins; returning skips
                // the later state blocks for this frame.
                initAnim();
                postInvalidate();
                return;
            }
        }
        // State 1 is set after a fade-out toward the next hint; initAnim pops that hint and
        // switches to state 2 within the same frame.
        if(operation==1) {
            initAnim();
        }
        if(operation==2) {
            t=(System.currentTimeMillis()-startTime)/1000f;
            // Alphas are reset to full because states 4 and 5 leave the paints and the bulb faded.
            backgroundPaint.setAlpha(backgroundAlpha);
            linePaint.setAlpha(255);
            fillPaint.setAlpha(255);
            textPaint.setAlpha(255);
            ovalFillPaint.setAlpha(255);
            bulbHint.setAlpha(255);
            canvas.drawRect(0,0,w,h, backgroundPaint);
            if(t>= LINE_START_TIME) {
                canvas.drawCircle(dotX,dotY,dotRadius, fillPaint);
                if(t< RECT_START_TIME) {
                    // i is how many of the 100 points the line has reached, e.g. t=0.55 gives
                    // (0.25*100)/0.5=50; each segment spans two sample steps.
                    i = (int) (((t- LINE_START_TIME)*100)/(RECT_START_TIME - LINE_START_TIME));
                } else {
                    i=100;
                }
                canvas.drawLine(linePath[0][0],linePath[0][1],linePath[1][0],linePath[1][1], linePaint);
                for(k=2;k<101&&k<i;k++) {
                    canvas.drawLine(linePath[k-2][0],linePath[k-2][1],linePath[k][0],linePath[k][1], linePaint);
                }
            }
            if(t>= RECT_START_TIME) {
                if(t< TEXT_START_TIME) {
                    // s scales the box from nothing to full size between 0.8s and 1.2s, keeping
                    // its bottom centre fixed at rectx, recty.
                    s=(t- RECT_START_TIME)/(TEXT_START_TIME - RECT_START_TIME);
                } else {
                    s=1;
                }
                float dw=rectw*s;
                float dw2=dw/2;
                float dh2=recth*s;
                textRect.set(rectx - dw2, recty - dh2, rectx + dw2, recty);
                canvas.drawRoundRect(textRect ,cornerRadius,cornerRadius, ovalFillPaint);
                if(dw>4&&dh2>4) {
                    x=(int) (rectx - dw2+2);
                    y=(int) (recty - dh2+2);
                    mw=(int) (dw-4);
                    mh=(int) (dh2-4);
                    tw=drawableWidth*mh/drawableHeight;
                    th=drawableHeight*mw/drawableWidth;
                    // Once the grown box is taller than the bulb plus 4px, the bulb is drawn at
                    // natural size, inset by padding on the left and centred vertically; before
                    // that it is scaled to fit the box, capped at natural size.
                    if(dh2>drawableHeight+4) {
                        dh=(int) ((dh2-drawableHeight)/2);
                        bulbHint.setBounds(padding+x,y+dh,drawableWidth+x+padding,drawableHeight+y+dh);
                        bulbHint.draw(canvas);
                    } else {
                        if(th>mh) {
                            th=drawableHeight*tw/drawableWidth;
                        }
                        if(th>drawableHeight) {
                            th=drawableHeight;
                            tw=drawableWidth;
                        }
                        if(tw>dw-padding*2) {
                            l=0;
                        } else {
                            l=(int) ((dw-padding*2-tw)/2);
                        }
                        bulbHint.setBounds((int) (rectx- tw /2)-l,y,(int) (rectx+ tw /2)-l,y+ th);
                        bulbHint.draw(canvas);
                    }
                }
            }
            if(t>= TEXT_START_TIME) {
                if(t< ANIM_END_TIME) {
                    // Text fades in over 0.2s, e.g. t=1.3 gives alpha 127.
                    textAlpha=(int) ((t- TEXT_START_TIME)*255/(ANIM_END_TIME - TEXT_START_TIME));
                } else {
                    textAlpha=255;
                }
                textPaint.setAlpha(textAlpha);
                ovalStrokePaint.setAlpha(textAlpha);
                for(i=0;i<lineCount;i++) {
                    canvas.drawText(textLines[(lineCount-i-1)], textx, texty -(textSkip*i), textPaint);
                }
                canvas.drawText(closeHints,getWidth()/2,getHeight()*0.95f+textSkip*0.4f, textPaint);
            }
            // Frames repeat every 50ms until the animation ends; after that state 3 draws a static
            // frame and no redraw is scheduled until a touch.
            if(t<= ANIM_END_TIME) {
                postInvalidateDelayed(50);
            } else {
                operation=3;
                return;
            }
        }
        if(operation==3) {
            backgroundPaint.setAlpha(backgroundAlpha);
            ovalStrokePaint.setAlpha(255);
            linePaint.setAlpha(255);
            fillPaint.setAlpha(255);
            textPaint.setAlpha(255);
            ovalFillPaint.setAlpha(255);
            canvas.drawRect(0,0,w,h, backgroundPaint);
            canvas.drawCircle(dotX,dotY,dotRadius, fillPaint);
            canvas.drawLine(linePath[0][0],linePath[0][1],linePath[1][0],linePath[1][1], linePaint);
            for(k=2;k<101&&k<101;k++) {
                canvas.drawLine(linePath[k-2][0],linePath[k-2][1],linePath[k][0],linePath[k][1], linePaint);
            }
            textRect.set(rectx - rectw / 2f, recty - recth, rectx + rectw / 2f, recty);
            canvas.drawRoundRect(textRect ,cornerRadius,cornerRadius, ovalFillPaint);
            // Reuses the bulb bounds set by the last state 2 frame, at which point the box was
            // full size.
            bulbHint.draw(canvas);
            for(i=0;i<lineCount;i++) {
                canvas.drawText(textLines[(lineCount-i-1)], textx, texty -(textSkip*i), textPaint);
            }
            canvas.drawText(closeHints,getWidth()/2,getHeight()*0.95f+textSkip*0.4f, textPaint);
        }
        if(operation==4||operation==5) {
            // States 4 and 5 keep full dimming while the dot, line, box, bulb and text fade out
            // over 0.4s, e.g. t=0.1 gives alpha 191.
            t=(System.currentTimeMillis()-startTime)/1000f;
            backgroundPaint.setAlpha(backgroundAlpha);
            canvas.drawRect(0,0,w,h, backgroundPaint);
            if(t<FADE_OUT_DURATION) {
                i=(int) ((FADE_OUT_DURATION -t)*255/FADE_OUT_DURATION);
            } else {
                i=0;
            }
            linePaint.setAlpha(i);
            fillPaint.setAlpha(i);
            textPaint.setAlpha(i);
            ovalFillPaint.setAlpha(i);
            canvas.drawCircle(dotX,dotY,dotRadius, textPaint);
            for(k=1;k<101;k++) {
                canvas.drawLine(linePath[k-1][0],linePath[k-1][1],linePath[k][0],linePath[k][1], linePaint);
            }
            // textRect still holds the full box set by the last state 3 frame.
            canvas.drawRoundRect(textRect ,cornerRadius,cornerRadius, ovalFillPaint);
            bulbHint.setAlpha(i);
            bulbHint.draw(canvas);
            for(k=0;k<lineCount;k++) {
                canvas.drawText(textLines[(lineCount-k-1)], textx, texty -(textSkip*k), textPaint);
            }
            canvas.drawText(closeHints,getWidth()/2,getHeight()*0.95f+textSkip*0.4f, textPaint);
            if(t>FADE_OUT_DURATION) {
                // Advancing (4) goes to state 1 so the next frame loads the following hint;
                // closing (5) goes to the background fade-out.
                operation=(operation==4)?1:6;
                startTime=System.currentTimeMillis();
            }
            postInvalidateDelayed(50);
        }
        if(operation==6) {
            t=(System.currentTimeMillis()-startTime)/1000f;
            if(t< HIDE_DURATION) {
                // The background dims from backgroundAlpha back to 0, e.g. t=0.2 gives 55; once
                // HIDE_DURATION has passed the view is hidden and returns to idle.
                i = (int) (((HIDE_DURATION -t)*backgroundAlpha)/HIDE_DURATION);
            } else {
                i=0;
            }
            backgroundPaint.setAlpha(i);
            canvas.drawRect(0,0,w,h, backgroundPaint);
            postInvalidateDelayed(50);
            if(t> HIDE_DURATION) {
                setVisibility(GONE);
                operation=-1;
            }
        }
    }

}
