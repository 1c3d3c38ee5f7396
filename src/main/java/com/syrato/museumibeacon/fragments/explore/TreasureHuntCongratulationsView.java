/*
 * Draws a background and a continuous fall of rotating particle images. On each frame onDraw
 * spawns one particle per 50 ms of elapsed time at the head of a singly linked list, recomputes
 * every particle's position from its age, unlinks those that have left the padded bounds, and
 * schedules the next frame about 15 ms later. The bounds come from onLayout, and each particle's
 * horizontal start and drift are drawn from the width known when it spawns.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.syrato.museumibeacon.R;

public class TreasureHuntCongratulationsView extends View {
    private Rect temp = new Rect();
    /**
     * Seconds a particle needs for its normalized age v to reach 1.
     */
    private static final int onScreen = 7; // in second
    /**
     * Milliseconds between spawned particles.
     */
    private static final long steps = 50;
    private static final long speed = 1000 * onScreen;
    /**
     * Extra downward pixels at v = 1, added in proportion to v squared so the fall speeds up.
     */
    private static final float velocity = 600.6F;
    /**
     * Head of the live particle list, newest first.
     */
    ParticleAnimation items;
    private long lastInitTime;
    private int left, right, top, size, bottom, width, height;
    private ParticleAnimation[] visible = new ParticleAnimation[100];
    int position = 0;
    private Drawable bg4 = getResources().getDrawable(R.drawable.bgtt);
    private Rect[] rect_p = new Rect[4];
    private Drawable[] particle = new Drawable[4];
    /**
     * Largest intrinsic side among the four images, used to pad the bounds so particles enter and
     * leave off-screen.
     */
    private int maxph;

    public TreasureHuntCongratulationsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        particle[0] = getResources().getDrawable(R.drawable.particle1);
        particle[1] = getResources().getDrawable(R.drawable.particle2);
        particle[2] = getResources().getDrawable(R.drawable.particle3);
        particle[3] = getResources().getDrawable(R.drawable.particle4);
        maxph = 0;
        for (int i = 0; i < 4; ++i) {
            // Bounds are centred on the origin so that, after translate and rotate in draw, each
            // image spins about its own centre.
            particle[i].setBounds(
                    -particle[i].getIntrinsicWidth() / 2,
                    -particle[i].getIntrinsicHeight() / 2,
                    particle[i].getIntrinsicWidth() / 2,
                    particle[i].getIntrinsicHeight() / 2
            );
            maxph = Math.max(maxph, Math.max(particle[i].getIntrinsicWidth(), particle[i].getIntrinsicHeight()));
        }
        for (int i = 0; i < 100; ++i)
            visible[i] = new ParticleAnimation();
    }

    public TreasureHuntCongratulationsView(Context context) {
        this(context, null, 0);
    }

    public TreasureHuntCongratulationsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() > 0) {
            width = getWidth();
            height = getHeight();
            // For height 1000 and maxph 40: top -80, bottom 1040, size 1120, the full fall
            // distance at v = 1.
            this.top = -maxph * 2;
            this.bottom = height + maxph;
            this.left = -maxph;
            this.right = width + maxph;
            size = this.bottom - this.top;
            bg4.setBounds(0,0,width,height);
        }
    }

    private void updateParcel() {
        long t = System.currentTimeMillis();
        // The first frame back-dates spawning by 7 s, so 140 particles of ages 0 to 7 s fill the
        // screen at once instead of starting empty.
        if (lastInitTime == 0)
            lastInitTime = t - speed;
        // Catches up on missed spawns: if 120 ms passed since lastInitTime, particles are spawned
        // at offsets 0, 50 and 100 ms.
        while (lastInitTime < t) {
            items = new ParticleAnimation(items, lastInitTime);
            lastInitTime += steps;
        }
        update(items, t);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bg4.draw(canvas);
        updateParcel();
        ParticleAnimation act = items;
        while (act != null) {
            act.draw(canvas);
            act = act.next;
        }
        postInvalidateDelayed(15);
    }

    /**
     * Updates every node and unlinks those whose update returns false; the head is updated but
     * never unlinked.
     */
    void update(ParticleAnimation item, long t) {
        ParticleAnimation act = item;
        if (act != null) {
            act.update(t);
            while (act.next != null) {
                if (act.next.update(t)) {
                    act = act.next;
                } else {
                    act.next = act.next.next;
                }
            }
        }
    }

    class ParticleAnimation {
        long time;
        int start_x, dx, id;
        float pos_x, pos_y, pos_r;
        int rotate_start, rotate;
        ParticleAnimation next;
        boolean visible = false;

        ParticleAnimation init(long t) {
            time = t;
            id = (int) (Math.random() * 4);
            start_x = (int) (Math.random() * width);
            dx = (int) ((Math.random() - 0.5) * width * 2);
            rotate = (int) (400 + Math.random() * 800);
            rotate_start = (int) (Math.random() * 200);
            visible = true;
            return this;
        }

        ParticleAnimation() {
        }

        ParticleAnimation(ParticleAnimation n, long t) {
            next = n;
            init(t);
        }

        boolean isVisible() {
            return visible;
        }

        boolean update(long t) {
            // Age as a fraction of 7000 ms. At v = 0.5 with top -80 and size 1120, y = -80 + 560 +
            // 150.15, stored as 630; x drifts by dx (between -width and width) times v, and
            // rotation adds 400 to 1200 degrees over 7 s to a 0 to 200 start.
            float v = (float) (t - time) / speed;
            pos_x = (int) (start_x + dx * v);
            pos_y = (int) (top + size * v + velocity * v * v);
            pos_r = (int) (rotate_start + (rotate) * v);
            // There is no top check, because y only grows with age; a particle drops out below
            // bottom or past either side padding.
            visible = pos_y < bottom && pos_x > left && pos_x < right;
            return visible;
        }

        void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(pos_x, pos_y);
            canvas.rotate(pos_r);
            TreasureHuntCongratulationsView.this.particle[id].draw(canvas);
            canvas.restore();
        }
    }
}
