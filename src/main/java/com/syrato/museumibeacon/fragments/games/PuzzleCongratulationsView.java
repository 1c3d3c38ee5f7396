/*
 * Draws a background drawable and a stream of falling, spinning particles, redrawn about every 15
 * ms. A new particle is spawned every 50 ms into a singly linked list headed by items. Each frame
 * moves every particle according to its age and unlinks those that have left the area bounded by
 * top, bottom, left and right. Those bounds and the spawn width come from onLayout, so the
 * particles depend on the view having a size.
 */
package com.syrato.museumibeacon.fragments.games;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.syrato.museumibeacon.R;

public class PuzzleCongratulationsView extends View
{
    private static final long steps = 50;
    private static final int onScreen = 7;
    /**
     * Lifetime scale in ms: 50 × 7 × 20 = 7000; a particle's progress v is its age divided by
     * this.
     */
    private static final long speed = steps * onScreen * 20;
    private static final float velocity = 600.6f;
    private Rect temp = new Rect();

    private int top;
    private int bottom;
    private int size;
    private int width;
    private int height;
    private int left;
    private int right;

    /**
     * Largest width or height among the four particle drawables; it widens the area so particles
     * start and end off screen.
     */
    private int maxph;

    private long lastInitTime;

    private Drawable bg4;

    private ParticleAnimation[] visible = new ParticleAnimation[100];
    ParticleAnimation items;
    int position = 0;

    private Rect[] rect_p = new Rect[4];
    private Drawable[] particle = new Drawable[4];

    public PuzzleCongratulationsView(Context context)
    {
        this(context, null);
    }

    public PuzzleCongratulationsView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PuzzleCongratulationsView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        bg4 = getResources().getDrawable(R.drawable.bg4);
        particle[0] = getResources().getDrawable(R.drawable.particle1);
        particle[1] = getResources().getDrawable(R.drawable.particle2);
        particle[2] = getResources().getDrawable(R.drawable.particle3);
        particle[3] = getResources().getDrawable(R.drawable.particle4);
        int i;
        maxph = 0;
        for (i=0; i<particle.length; i++)
        {
            // Bounds centred on the origin let draw translate to the particle's position and
            // rotate it about its middle.
            particle[i].setBounds(- particle[i].getIntrinsicWidth()/2, - particle[i].getIntrinsicHeight()/2, particle[i].getIntrinsicWidth()/2, particle[i].getIntrinsicHeight()/2);
            maxph = Math.max(maxph, Math.max(particle[i].getIntrinsicWidth(), particle[i].getIntrinsicHeight()));
        }
        for (i=0; i<visible.length; i++)
        {
            visible[i] = new ParticleAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // size uses the method's top and bottom parameters, which shadow the fields, so it equals
        // the view height; the fields extend the area by 2 × maxph above and by maxph below and to
        // each side.
        if (getWidth() > 0)
        {
            width = getWidth();
            height = getHeight();
            this.top = - maxph * 2;
            this.bottom = height + maxph;
            this.left = - maxph;
            this.right = width + maxph;
            size = bottom - top;
            bg4.setBounds(0,0, width, height);
        }
    }

    private void updateParcel()
    {
        long t = System.currentTimeMillis();
        // On the first frame the start time is set 7000 ms back, so the loop below spawns 140
        // particles at staggered ages and the screen starts out already filled.
        if (lastInitTime == 0)
        {
            lastInitTime = t - speed;
        }
        while (lastInitTime < t)
        {
            // New particles are prepended, so items always points to the newest one.
            items = new ParticleAnimation(items, lastInitTime);
            lastInitTime += steps;
        }
        update(items, t);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        bg4.draw(canvas);
        updateParcel();
        ParticleAnimation act = items;
        while (act != null)
        {
            act.draw(canvas);
            act = act.next;
        }
        // Schedules the next frame, which keeps the animation going for as long as onDraw keeps
        // being called.
        postInvalidateDelayed(15);
    }

    /**
     * The head is updated but kept whatever update returns; each later node is unlinked when
     * update returns false. act moves on only past survivors, so runs of consecutive dead nodes
     * are all removed.
     */
    void update(ParticleAnimation item, long t)
    {
        ParticleAnimation act = item;
        if (act != null)
        {
            act.update(t);
            while (act.next != null)
            {
                if (act.next.update(t))
                {
                    act = act.next;
                }
                else
                {
                    act.next = act.next.next;
                }
            }
        }
    }

    class ParticleAnimation
    {
        ParticleAnimation next;
        long time;
        int id;
        int rotate;
        int rotate_start;
        int start_x;
        int dx;
        float pos_x;
        float pos_y;
        float pos_r;
        boolean visible = false;

        ParticleAnimation()
        {

        }

        ParticleAnimation(ParticleAnimation next, long time)
        {
            this.next = next;
            init(time);
        }

        ParticleAnimation init(long time)
        {
            this.time = time;
            // id picks one of the four drawables; start_x lies in 0 to width and dx in minus width
            // to width. The spin, in degrees, starts below 200 and adds 400 to 1200 as v goes from
            // 0 to 1.
            this.id = (int)(Math.random() * 4);
            this.start_x = (int)(Math.random() * width);
            this.dx = (int)((Math.random() - .5) * width * 2);
            this.rotate = (int)(400 + Math.random() * 800);
            this.rotate_start = (int)(Math.random() * 200);
            this.visible = true;
            return this;
        }

        boolean isVisible()
        {
            return visible;
        }

        boolean update(long t)
        {
            // Sideways motion and rotation are linear in v, while the fall adds a quadratic term.
            // With height 1000 and maxph 50, top is -100, size 1000 and bottom 1050. At v = 0.5,
            // or 3500 ms, pos_y is -100 + 500 + 150 = 550, and it passes bottom near v = 0.78,
            // about 5.5 s.
            float v = (t - time) * 1.f / speed;
            pos_x = (int)(start_x + dx * v);
            pos_y = (int)(top + size * v + velocity * v * v);
            pos_r = (int)(rotate_start + rotate * v);
            visible = (pos_y < bottom) && (pos_x > left) && (pos_x < right);
            return visible;
        }

        void draw(Canvas canvas)
        {
            canvas.save();
            canvas.translate(pos_x, pos_y);
            canvas.rotate(pos_r);
            particle[id].draw(canvas);
            canvas.restore();
        }

    }
}
