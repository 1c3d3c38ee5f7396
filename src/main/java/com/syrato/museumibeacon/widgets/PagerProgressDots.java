/*
 * Draws a centred horizontal row of count white dots, with the dot at pos fully opaque and the
 * rest faint. The setters only store values and post a redraw, and onDraw works out the layout
 * from the current width and height.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PagerProgressDots extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius = 0, padding = 0;
    private int pos = 0, count = 0;
    public PagerProgressDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PagerProgressDots(Context context) {
        this(context, null, 0);
    }

    public PagerProgressDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        paint.setColor(Color.WHITE);
        // Dots are 5dp in radius with an 8dp gap between their edges.
        radius = 5*getResources().getDisplayMetrics().density;
        padding = 8 * getResources().getDisplayMetrics().density;
    }
    
    public void setPosition(int pos) {
        this.pos = pos;
        postInvalidate();
    }
    
    public void setPosAndCount(int pos, int count) {
        this.pos = pos;
        this.count = count;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float sh = getHeight()/2;
        // The first centre is offset so the row is symmetric: width 100 at density 1 with three
        // dots gives dx 18, sx 32 and centres 32, 50, 68. A pos outside 0..count-1 leaves every
        // dot faint, and count 0 draws nothing.
        float sx = (w - (count-1)*(padding+2*radius))/2;
        float dx = padding + 2*radius;
        for (int i=0;i<count;i++) {
            paint.setAlpha((i==pos)?255:100);
            canvas.drawCircle(sx + i *dx, sh, radius, paint);
        }
    }
}
