/*
 * Draws a dimming full-screen overlay that animates hint bubbles, each joined by a curved line to
 * an anchor dot and holding a bulb icon with wrapped text. Callers queue entries with setEntry and
 * then call showHint, which starts a state machine kept in oper that onDraw advances by elapsed
 * time. The phases run in order: background fade-in, layout of each entry and marking it as shown,
 * staged line/bubble/text animation, a static display, and fade-outs. A touch during the static
 * display starts the fade-out, while hideHint jumps straight to hidden. Titles already shown are
 * kept as keys in a private preferences file, so isShowed still answers after the process
 * restarts.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.syrato.museumibeacon.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HintView extends View {

    /**
     * Reused by every entry's drawAnimBubble on each frame instead of allocating a rect per draw.
     */
    private RectF textRect = new RectF();
    /**
     * Bulb icon whose intrinsic size, kept in drw and drh, sets both the bubble size and the icon
     * scaling.
     */
    private Drawable bulbhint;

    private Paint bg_color;
    /**
     * Dim alpha, 110 of 255, reached at the end of the fade-in and held until the final background
     * fade-out.
     */
    private int bg_color_alpha;

    private Paint oval_color;
    private Paint lines;
    private Paint oval;
    private Paint filled;
    private TextPaint text_line;
    private int circleRadius = 0;
    private int cornerRadius = 10;
    private float texth;
    private float textskip;
    private int padding;
    private int drw;
    private int drh;
    /**
     * Millis that each phase measures its elapsed time from; it is reset at every phase change.
     */
    private long start_animation = 0;
    private final static float fadeInTime = 0.4f; // secs
    /**
     * The line, bubble and text offsets count from the clock reset in initAnim, not from showHint,
     * so a full show takes fadeInTime plus animationEndTime.
     */
    private final static float lineStartTime = 0.3f; // secs
    private final static float bubbleStartTime = 0.8f; // secs
    private final static float textStartTime = 1.2f; // secs
    private final static float animationEndTime = 1.6f; // secs
    private final static float alphaFadeTime = 0.3f; // secs
    private final static float bgFadeOutTime = 0.3f; // secs

    /**
     * -1 idle and hidden, 0 background fade-in, 1 re-layout then animate, 2 staged animation, 3
     * static display, 4 fade contents then replay, 5 fade contents then close, 6 background
     * fade-out.
     */
    private int oper = -1; // fade_in -> anim -> show -> fade_out -> invisible
    private ArrayList<HintEntity> entry = new ArrayList<HintEntity>();
    /**
     * Mirrors the keys of the hint_file preferences; init loads it and wasShowed extends it.
     */
    private Set<String> showedHints = new HashSet<String>();

    public void cleanEntry() {
        // Clears only while idle, so entries being drawn are not pulled out mid-animation.
        if (oper == -1) {
            entry.clear();
        }
    }

    /**
     * x,y is the anchor dot and pos_x,pos_y is where the bubble's edge is centered; entries
     * accumulate until cleaned or hidden.
     */
    public void setEntry(String title, int x, int y, String text, int pos_x, int pos_y) {
        entry.add(new HintEntity(title, x, y, text, pos_x, pos_y));
    }

    public boolean isShowed(String title) {
        return showedHints.contains(title);
    }

    private void wasShowed(String title) {
        showedHints.add(title);
        // Only the key's presence matters, since init reads back just the key set.
        getPrefs().edit().putInt(title, 0).apply();
    }

    public void showHint() {
        // Starts only when idle or fading out, and only with entries; a call during a fade-out
        // restarts from the background fade-in.
        if ((oper == -1 || oper >= 4) && entry.size() > 0) {
            setVisibility(View.VISIBLE);
            bringToFront();
            oper = 0;
            start_animation = System.currentTimeMillis();
            postInvalidate();
        }
    }

    public boolean hideHint() {
        // Skips all fades and drops the entries, returning whether anything was active.
        if (oper != -1) {
            oper = -1;
            entry.clear();
            setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only events with no buttons set in the low eight bits count, and the action is not
        // checked, so the first event of a touch in state 3 triggers the fade.
        int button = event.getButtonState() & 255;
        if (button == 0) {
            if (oper == 3) {
                start_animation = System.currentTimeMillis();
                oper = 5; // fadeout_one
                playSoundEffect(SoundEffectConstants.CLICK);
                postInvalidate();
            }
        }
        // Consumes every touch, so views beneath get none while this view is visible.
        return true;
    }

    private SharedPreferences getPrefs() {
        return getContext().getSharedPreferences("hint_file", Context.MODE_PRIVATE);
    }

    private void init() {
        SharedPreferences prefs = getPrefs();
        // Seeding from the preference keys lets isShowed answer correctly before any hint is shown
        // in this process.
        showedHints.clear();
        showedHints.addAll(prefs.getAll().keySet());

        bulbhint = getResources().getDrawable(R.drawable.bulbhint);
        if (bulbhint != null) {
            drw = bulbhint.getIntrinsicWidth();
            drh = bulbhint.getIntrinsicHeight();
        }
        bg_color = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg_color.setColor(0xff101010);
        bg_color.setStyle(Paint.Style.FILL_AND_STROKE);
        bg_color_alpha = 110;

        oval_color = new Paint(Paint.ANTI_ALIAS_FLAG);
        oval_color.setColor(getResources().getColor(R.color.hint_color));
        oval_color.setStyle(Paint.Style.FILL_AND_STROKE);


        lines = new Paint(Paint.ANTI_ALIAS_FLAG);
        lines.setColor(0xffffffff);
        lines.setStrokeWidth(3.0f * getResources().getDisplayMetrics().density);
        lines.setStyle(Paint.Style.STROKE);

        oval = new Paint(Paint.ANTI_ALIAS_FLAG);
        oval.setColor(0xffffffff);
        oval.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
        oval.setStyle(Paint.Style.STROKE);

        filled = new Paint(Paint.ANTI_ALIAS_FLAG);
        filled.setColor(0xffffffff);
        filled.setStyle(Paint.Style.FILL_AND_STROKE);

        text_line = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        text_line.setColor(0xffffffff);
        text_line.setStyle(Paint.Style.FILL_AND_STROKE);
        // Text size follows the user's font scale, and lines are spaced 10% further apart than the
        // text size.
        texth = 18.0f * getResources().getDisplayMetrics().scaledDensity;
        textskip = texth * 1.1f;
        text_line.setTextSize(texth);
        // With centered alignment, textx marks the middle of each line rather than its left edge.
        text_line.setTextAlign(Paint.Align.CENTER);
        text_line.setTypeface(TypefaceHelper.getTypeface(getContext(), TypefaceHelper.TypefaceName.tf_regular));

        // Radii and padding are converted from dp to pixels here, replacing the field defaults.
        circleRadius = (int)(5.0f * getResources().getDisplayMetrics().density);
        cornerRadius = (int)(6.0f * getResources().getDisplayMetrics().density);
        padding = (int)(8.0f * getResources().getDisplayMetrics().density);

    }


    public HintView(Context context) {
        this(context, null);
    }

    public HintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Lays out and marks every entry, then restarts the clock so state 2's timeline begins at
     * zero.
     */
    private void initAnim() {
        for (HintEntity e : entry) {
            wasShowed(e.getKey());
            e.calc();
        }

        start_animation = System.currentTimeMillis();
        oper = 2;
        Log.i("draw initAnim", "oper= " + oper + "  time=" + ((float)(System.currentTimeMillis() - start_animation) / 1000.0f));

    }

    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        if (oper == 0) {
            // Background alpha rises linearly; at 0.2 s it is 110 * 0.2 / 0.4 = 55.
            float time = (System.currentTimeMillis() - start_animation) / 1000.0f;
            bg_color.setAlpha((oper != 0 || time >= HintView.fadeInTime) ? bg_color_alpha : (int)((float)bg_color_alpha * time / HintView.fadeInTime));
            canvas.drawRect(0, 0, w, h, bg_color);

            if (time <= HintView.fadeInTime) {
                postInvalidateDelayed(30);
                return;
            } else {
                // Once fully dimmed, the entries are laid out and state 2 begins with an almost
                // immediate redraw.
                initAnim();
                postInvalidateDelayed(5);
                return;
            }
        }

        if (oper == 1) {
            // After re-layout, state 1 falls through into state 2 on the same frame.
            initAnim();
            // continue oper=2
        }

        if (oper == 2) {
            float time = (System.currentTimeMillis() - start_animation) / 1000.0f;
            bg_color.setAlpha(bg_color_alpha);

            lines.setAlpha(0xff);
            filled.setAlpha(0xff);
            text_line.setAlpha(0xff);
            oval_color.setAlpha(200);

            canvas.drawRect(0, 0, w, h, bg_color);

            // Each stage maps its window to a 0..1 progress and clamps at 1 afterwards. Earlier
            // values are negative but unused, because drawing waits for each start time. At 0.55 s
            // the line is (0.55 - 0.3) / 0.5 = 0.5 grown.
            float linetime = time < bubbleStartTime ? (time - lineStartTime) / (bubbleStartTime - lineStartTime) : 1.0f; // last 0.5 sec
            float textime = time < textStartTime ? (time - bubbleStartTime) / (textStartTime - bubbleStartTime) : 1.0f; // last 0.4 sec
            // Text alpha ramps from 0 to 255 between 1.2 and 1.6 s; at 1.4 s it is 127.
            int textalpha = time < animationEndTime ? (int)(255.0f * (time - textStartTime) / (animationEndTime - textStartTime)) : 0xff; // last 0.4 sec

            text_line.setAlpha(textalpha);
            oval.setAlpha(textalpha);

            for (HintEntity e : entry) {
                if (time >= lineStartTime) {
                    e.drawAnimLine(canvas, linetime);
                }
                if (time >= bubbleStartTime) {
                    e.drawAnimBubble(canvas, textime);
                }
                if (time >= textStartTime) {
                    e.drawText(canvas);
                }
            }

            // The frame just drawn already used fully clamped values, so the view switches to
            // static state 3 without scheduling another redraw.
            if (!(time <= animationEndTime)) {
                oper = 3;
                return;
            }

            postInvalidateDelayed(30);
        }

        // Holds the full picture until a touch moves to state 5.
        if (oper == 3) {
            bg_color.setAlpha(bg_color_alpha);
            oval.setAlpha(0xff);
            lines.setAlpha(0xff);
            filled.setAlpha(0xff);
            text_line.setAlpha(0xff);
            oval_color.setAlpha(200);

            canvas.drawRect(0, 0, w, h, bg_color);

            for (HintEntity e : entry) {
                e.drawAll(canvas);
            }

        }

        if (oper == 4 || oper == 5) {

            float time = (System.currentTimeMillis() - start_animation) / 1000.0f;
            bg_color.setAlpha(bg_color_alpha);
            canvas.drawRect(0, 0, w, h, bg_color);

            // Contents fade from 255 to 0 over 0.3 s while the dim background stays; at 0.15 s the
            // alpha is 127.
            int alpha = time < HintView.alphaFadeTime ? (int) (255.0f * (HintView.alphaFadeTime - time) / HintView.alphaFadeTime) : 0;
            lines.setAlpha(alpha);
            filled.setAlpha(alpha);
            text_line.setAlpha(alpha);
            oval_color.setAlpha(alpha);

            for (HintEntity e : entry) {
                e.drawAll(canvas);
            }

            if (time > HintView.alphaFadeTime) {
                // State 4 replays the animation through state 1, and state 5 goes on to the
                // background fade-out.
                oper = oper == 4 ? 1 : 6;
                start_animation = System.currentTimeMillis();
            }

            postInvalidateDelayed(50);
        }

        if (oper == 6) {
            float time = (System.currentTimeMillis() - start_animation) / 1000.0f;

            // Background alpha falls from 110 to 0; at 0.15 s it is 55.
            int bgalpha = time < bgFadeOutTime ? (int) ((bgFadeOutTime - time) * (float) bg_color_alpha / bgFadeOutTime) : 0;
            bg_color.setAlpha(bgalpha);
            canvas.drawRect(0, 0, w, h, bg_color);

            postInvalidateDelayed(50);

            if (time > bgFadeOutTime) {
                // Returning to idle lets showHint and cleanEntry accept calls again.
                setVisibility(View.GONE);
                oper = -1;
            }
        }
    }

    /**
     * One hint: its anchor dot, its bubble position, and the wrapped lines and geometry computed
     * by calc.
     */
    class HintEntity {
        private String key;
        private String text;
        /**
         * Holds at most ten wrapped lines; calcText drops any text beyond that.
         */
        private String[] print = new String[10];
        private int count = 0;
        private int x;
        private int y;
        private int pos_x;
        private int pos_y;
        private float rectw;
        private float recth;
        private float textw;
        private float textb;
        private float textx;
        private float texty;
        private Path line = new Path();
        private int line_f;
        private int line_t;
        /**
         * True when the bubble sits below the anchor, so it grows downward from pos_y.
         */
        private boolean reverse = false;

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

        void calc() {
            // Вычислим текстовые параметры для бабла (размеры и позицию)
            calcText(text);
            // Shifts the centered text right by half of icon width plus padding, computed with
            // integer division, so the text sits in the space beside the icon.
            textx = pos_x + (drw + padding) / 2;
            // Places the last line's baseline so that its descent ends padding above pos_y.
            texty = (float) pos_y - (float)padding - textb;
            reverse = pos_y > y;
        }

        private void calcText(String t) {
            //max line width
            int w = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
            float tw = text_line.measureText(t);
            textw = 0;

            // Text that fits becomes one line; otherwise nextBreak cuts successive lines and
            // records the widest in textw.
            if (tw > w) {
                count = 0;
                for (int i = 0; i < t.length() && count < print.length; ) {
                    int j = nextBreak(t, i, t.length(), w);
                    String nt = t.substring(i, j);
                    print[count] = nt;
                    count++;
                    i = j;

                    // A space at the break is skipped so the next line does not start with it.
                    if (t.length() > j && t.charAt(j) == ' ') {
                        j++;
                    }
                    i = j;
                }

            } else {
                print[0] = t;
                textw = tw;
                count = 1;
            }

            Rect r = new Rect();

            // The bottom of the last line's bounds is its descent below the baseline.
            text_line.getTextBounds(print[count - 1], 0, print[count - 1].length(), r);
            textb = r.bottom;
            rectw = textw + drw + padding * 2.5f;
            // Height of the text block is one text size plus one line step per extra line; with
            // texth 36 and textskip 39.6, three lines give 36 + 2 * 39.6 = 115.2.
            float th = texth + textskip * (count - 1);


            // When the icon is taller, it sets the bubble height and the text is lifted by half
            // the difference to center against it.
            if (drh > th) {
                textb += ((float) drh - th) / 2.0f;
                recth = (float) drh + (float) padding * 2;
            } else {
                recth = (float) padding * 2 + th;
            }
        }


        //разбиваем на слова если надо
        private int nextBreak(String t, int s, int l, int w) {
            // Advances word by word while the prefix up to the next space fits in w, with i kept
            // at the last fitting boundary. For "one two three", where "one two" fits but the full
            // text does not, the result is the index of the space before "three".
            int i = s;
            int j = t.indexOf(" ", i + 1);
            if (j < 0) {
                i = j = l;
            }
            float tw = text_line.measureText(t, s, j);
            while (w > tw && i < l) {
                i = j;
                j = t.indexOf(" ", i + 1);
                if (j < 0) {
                    j = l;
                }
                tw = text_line.measureText(t, s, j);
            }
            // When even the first word is too wide, the whole word is taken and then cut by the
            // next loop.
            if (i == s) {
                i = j;
            }
            tw = text_line.measureText(t, s, i);
            // Trims characters until the line fits, keeping at least one, so an overlong word is
            // hard-broken.
            while (tw > w && s + 1 < i) {
                i--;
                tw = text_line.measureText(t, s, i);
            }
            if (tw > textw) {
                textw = tw;
            }
            return i;
        }

        void drawAnimLine(Canvas canvas, float time) {

            // The path is built once and reused; control points at the vertical midpoint give an
            // S-curve from the dot to the bubble.
            if (line.isEmpty()) {
                line.reset();
                line.moveTo(x, y);
                line.cubicTo(x, (y + pos_y) / 2, pos_x, (y + pos_y) / 2, pos_x, pos_y);
                // The visible part starts a third of the dot radius from its center, on the side
                // away from the bubble.
                line_f = y + (y > pos_y ? circleRadius / 3 : -circleRadius / 3);
                line_t = pos_y;
            }

            canvas.drawCircle(x, y, circleRadius, filled);

            canvas.save();
            // A horizontal clip band from line_f to a moving edge reveals the curve; line_f 500,
            // line_t 300 and time 0.5 give ny 400 and a band from 400 to 500.
            int ny = line_f + (int)((float)(line_t - line_f) * time);
            int nf = line_f < ny ? line_f : ny;
            int nt = line_f > ny ? line_f : ny;
            canvas.clipRect(0, nf, getWidth(), nt);
            canvas.drawPath(line, lines);
            canvas.restore();
        }


        void drawAnimBubble(Canvas canvas, float time) {

            float w = rectw * time;
            float wt = w / 2.0f;
            float h = recth * time;

            // The bubble is centered on pos_x and grows from pos_y, upward normally and downward
            // when reverse is set.
            textRect.set(pos_x - wt, reverse ? pos_y : pos_y - h, pos_x + wt, reverse ? pos_y + h : pos_y);
            canvas.drawRoundRect(textRect, cornerRadius, cornerRadius, oval_color);

            // The icon goes inside a 2 px inset once the bubble has room for it.
            if (w > 4.0f && h > 4.0f) {
                int put_x = (int)(pos_x - wt + 2.0f);
                int put_y = (int)(reverse ? pos_y + 2 : pos_y + 2 - h);
                int bw = (int)(w - 4.0f);
                int bh = (int)(h - 4.0f);

                // nw is the icon width scaled to the inner height, and nh is the icon height
                // scaled to the inner width.
                int nw = drw * bh / drh;
                int nh = drh * bw / drw;
                //Действительно большой хинт
                if (h > drh + 4) {
                    // At natural size the icon sits at the left padding, centered vertically in
                    // the bubble.
                    int wy = (int)((h - drh) / 2.0f);
                    bulbhint.setBounds(padding + put_x, put_y + wy, drw + put_x + padding, drh + put_y + wy);
                    bulbhint.draw(canvas);
                } else {
                    // While the bubble is small, the icon is scaled to fit and capped at natural
                    // size; a 48x48 icon with a 60x20 inner area gives nh 60 > 20, so nh becomes
                    // 20 and the icon is drawn 20x20.
                    if (nh > bh) {
                        nh = drh * nw / drw;
                    }
                    if (nh > drh) {
                        nw = drw;
                        nh = drh;
                    }
                    // The icon shifts left by half the free width between the paddings, or stays
                    // put when it does not fit; with w 64, padding 16 and nw 20 the shift is (32 -
                    // 20) / 2 = 6.
                    int wx = nw > (w - padding * 2) ? 0 : (int)((w - padding * 2 - (float)nw) / 2.0f);
                    bulbhint.setBounds(pos_x - nw / 2 - wx, put_y, pos_x + nw / 2 - wx, put_y + nh);
                    bulbhint.draw(canvas);
                }
            }

        }

        void drawText(Canvas canvas) {
            for (int i = 0; i < count; i++) {
                // Lines are drawn bottom-up from texty, each earlier line one textskip higher;
                // reverse moves the block down by the bubble height.
                canvas.drawText(print[count - i - 1], textx, texty - (textskip * i) + (reverse ? recth : 0.0f), text_line);
            }
        }

        void drawAll(Canvas canvas) {
            // Draws the fully grown state, with the caller's paint alphas controlling any fading.
            drawAnimLine(canvas, 1.0f);
            drawAnimBubble(canvas, 1.0f);
            drawText(canvas);
        }
    }

}
