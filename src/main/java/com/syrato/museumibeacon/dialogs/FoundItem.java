/*
 * Full-screen dialog announcing a found item, showing its name and square image. When it starts,
 * the oval and the two chest halves fade out over 800 ms and are hidden once their fade ends,
 * while the chest halves slide apart vertically. The info and close buttons both simply dismiss.
 */
package com.syrato.museumibeacon.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.ItemEntity;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedAutofitTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Диалог найден объект
 */
public class FoundItem extends Dialog implements View.OnClickListener {
    private ItemEntity item;
    private View oval;
    private View chestdown;
    private View chestup;

    public FoundItem(Context context, final ItemEntity item) {
        super(context, R.style.full_screen_dialog);
        this.item = item;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_found_item);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.full_screen_dialog;

        findViewById(R.id.info).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        oval = findViewById(R.id.oval);
        chestup = findViewById(R.id.chestup);
        chestdown = findViewById(R.id.chestdown);

        ((TypefacedAutofitTextView)findViewById(R.id.item_name)).setText(item.getName());
        ResOvalImageView image_item = (ResOvalImageView)findViewById(R.id.image_item);
        image_item.setImageResource(item.getImage().getSquare());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 200 dp converted to pixels: at density 2 this is 400 px, so each chest half moves 0.35 ×
        // 400 = 140 px.
        final float size = 200 *getContext().getResources().getDisplayMetrics().density;
        // Timeline: the slides run from 800 to 1500 ms, the chest fades from 1000 to 1800 ms, and
        // the oval fade from 1200 to 2000 ms.
        start(oval, ObjectAnimator.ofFloat(oval, "alpha", 1,0), 800, 1200);
        start(chestup, ObjectAnimator.ofFloat(chestup, "alpha", 1,0), 800, 1000);
        start(chestdown, ObjectAnimator.ofFloat(chestdown, "alpha", 1,0), 800, 1000);

        // Passing null keeps the view visible after sliding; its own fade hides it later.
        start(null, ObjectAnimator.ofFloat(chestup, "translationY", 0,-size*0.35f), 700, 800);
        start(null, ObjectAnimator.ofFloat(chestdown, "translationY", 0,size*0.35f), 700, 800);
    }

    /**
     * Sets duration and start delay and starts the animator; only when v is non-null is an end
     * listener attached that hides v.
     */
    protected void start(final View v, ObjectAnimator o, int duration, int offset){
        o.setDuration(duration);
        o.setStartDelay(offset);
        o.start();
        if (v!=null){
            // по окончании анимации скрываем вид
            o.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}
                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE removes the faded view from layout as well as from sight.
                    v.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The info and close ids take the same path; any other id is ignored.
        switch (v.getId()){
            case R.id.info:
                dismiss();
                break;
            case R.id.close:
                dismiss();
                break;
        }
    }
}
