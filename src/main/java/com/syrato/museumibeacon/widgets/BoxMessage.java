/*
 * Builds a colored message box in code: an optional title with a close icon, a message text and up
 * to two buttons, stacked as vertical rows. Every close path (the close icon, either button, a tap
 * on the box, the auto-close timer or hide()) posts a message to one Handler, which removes the
 * box from its parent and then calls the matching listener method. When shown through
 * showByInsideAnimation, showing and closing run as 600 ms vertical slides over the box's height,
 * and a flag lets only the first close act; otherwise the box is removed at once. Each show method
 * also schedules the auto-close.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrato.museumibeacon.R;

public class BoxMessage extends LinearLayout {
    /**
     * Selects the background color and padding: the dialog type uses gray with even padding, while
     * warning and error use wider left and right padding.
     */
    public enum Type {
        MESSAGE_DIALOG,
        MESSAGE_WARNING,
        MESSAGE_ERROR
    }

    /**
     * Slide distance in pixels for both animations, fixed at 250 dp; at density 2.0 that is 500
     * px.
     */
    private int height;
    /**
     * Set only by showByInsideAnimation; the handler reads it to choose between animated hiding
     * and immediate removal.
     */
    private boolean inside_animation;
    /**
     * True from the start of a slide-out until startShowingAnimation clears it; while true,
     * further close requests are ignored.
     */
    private boolean hiding_animation;
    /**
     * Auto-close delay; each show method posts MSG_CANCEL after seconds * 1000 ms, e.g. 5 gives
     * 5000 ms, and 0 posts it at once.
     */
    private int seconds;
    private BarDialogMessageListener listener;

    /**
     * Builds the whole view tree immediately, but nothing is attached to a parent until a show
     * method or the caller adds it. A null or empty title omits only the title text, and the close
     * icon row is still added. A null or empty button label omits that button, and with both
     * omitted the button column is not created.
     */
    public BoxMessage(Context context, Type type, String title, String message, int seconds, String yesButton, String noButton, BarDialogMessageListener listener) {
        super(context);

        this.listener = listener;
        this.seconds = seconds;

        // Sizes below are dp converted to pixels by truncating casts, e.g. 5 dp at density 1.5
        // gives 7 px.
        float density = getResources().getDisplayMetrics().density;
        this.height = (int) (250 * getResources().getDisplayMetrics().density);

        int sm_radius = (int) (2 * density);
        int radius = (int) (5 * density);
        int mg_radius = (int) (15 * density);
        int button_mwidth = (int) (50 * density);
        int button_height = (int) (40 * density);

        setOrientation(VERTICAL);

        // A null type throws NullPointerException at this enum switch.
        switch (type) {
            case MESSAGE_DIALOG:
                setBackgroundColor(0xFFBBBBBB);
                setPadding(radius, radius, radius, radius);
                break;
            case MESSAGE_WARNING:
                setBackgroundColor(0xFFD9C84F);
                setPadding(mg_radius, radius, mg_radius, radius);
                break;
            case MESSAGE_ERROR:
                setBackgroundColor(0xFFDD3B41);
                setPadding(mg_radius, radius, mg_radius, radius);
                break;
        }

        setGravity(Gravity.TOP);

        // The frame overlays the centered title and the right-aligned close icon in one row, so
        // the title is centered across the full width and not beside the icon.
        FrameLayout frame = new FrameLayout(getContext());

        if (title != null && title.length() > 0) {
            TypefacedTextView txtTitle = new TypefacedTextView(context);
            txtTitle.setText(title);
            txtTitle.setGravity(Gravity.CENTER);
            txtTitle.setPadding(radius, radius, radius, radius);
            txtTitle.setSingleLine(true);
            txtTitle.setTextColor(0xFF444444);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            txtTitle.setTypefaceName(TypefaceHelper.TypefaceName.tf_bold);

            frame.addView(txtTitle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        ImageView img = new ImageView(getContext());
        img.setBackgroundColor(Color.TRANSPARENT);
        img.setPadding(radius, radius, radius, radius);
        img.setImageResource(R.drawable.x_in_circle);
        FrameLayout.LayoutParams fl_param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        frame.addView(img, fl_param);

        // The icon reports MSG_CANCEL, the same reason the timer uses, so the listener gets
        // canceled() for both.
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageHandler.sendEmptyMessage(MSG_CANCEL);
            }
        });

        addView(frame, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout hl = new LinearLayout(getContext());
        hl.setOrientation(HORIZONTAL);
        hl.setGravity(Gravity.CENTER);

        TypefacedTextView txtview = new TypefacedTextView(context);

        txtview.setGravity(Gravity.CENTER);
        txtview.setTextColor(0xFF444444);
        txtview.setText(message);
        txtview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        txtview.setTypefaceName(TypefaceHelper.TypefaceName.tf_thin);

        // Width 2 with weight 1 lets the message take the row space left over after the button
        // column, which wraps its content.
        hl.addView(txtview, new LinearLayout.LayoutParams(2, LayoutParams.WRAP_CONTENT, 1));

        boolean isYesButtonEnabled = yesButton != null && yesButton.length() > 0;
        boolean isNoButtonEnabled = noButton != null && noButton.length() > 0;

        if (isYesButtonEnabled || isNoButtonEnabled) {
            LinearLayout vl = new LinearLayout(getContext());
            vl.setOrientation(VERTICAL);
            vl.setGravity(Gravity.CENTER);
            vl.setPadding(sm_radius, sm_radius, sm_radius, sm_radius);

            if (isYesButtonEnabled) {
                // The eight values are x and y radii for each of the four corners, so every corner
                // is rounded by the same 5 dp.
                ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
                drawable.getPaint().setColor(0xFFAAAAAA);

                TypefacedButton btnView = new TypefacedButton(getContext());

                btnView.setBackground(drawable);

                btnView.setGravity(Gravity.CENTER);
                btnView.setPadding(sm_radius, sm_radius, sm_radius, sm_radius);
                btnView.setTextColor(0xFF444444);
                btnView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                btnView.setTypefaceName(TypefaceHelper.TypefaceName.tf_bold);
                btnView.setText(yesButton);
                btnView.setMinimumWidth(button_mwidth);

                LinearLayout.LayoutParams lin_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, button_height);
                lin_params.setMargins(0, radius, 0, radius);
                vl.addView(btnView, lin_params);

                btnView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageHandler.sendEmptyMessage(MSG_YES);
                    }
                });
            }

            if (isNoButtonEnabled) {
                ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
                // Same shape as the yes button, but alpha 0x80 makes the fill half transparent,
                // and the text below uses the regular face instead of bold.
                drawable.getPaint().setColor(0x80AAAAAA);

                TypefacedButton btnView = new TypefacedButton(getContext());

                btnView.setBackground(drawable);

                btnView.setGravity(Gravity.CENTER);
                btnView.setPadding(sm_radius, sm_radius, sm_radius, sm_radius);
                btnView.setTextColor(0xFF444444);
                btnView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                btnView.setTypefaceName(TypefaceHelper.TypefaceName.tf_regular);
                btnView.setText(noButton);
                btnView.setMinimumWidth(button_mwidth);

                LinearLayout.LayoutParams lin_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, button_height);
                lin_params.setMargins(0, radius, 0, radius);
                vl.addView(btnView, lin_params);

                btnView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageHandler.sendEmptyMessage(MSG_NO);
                    }
                });

            }

            hl.addView(vl, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        addView(hl, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // A tap on the box anywhere a child does not consume it reports MSG_OUTSIDE, which ends in
        // listener.dismiss().
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageHandler.sendEmptyMessage(MSG_OUTSIDE);
            }
        });

    }

    /**
     * Shortcut for the gray dialog style.
     */
    public BoxMessage(Context context, String title, String message, int seconds, String button_yes, String button_no, BarDialogMessageListener listener) {
        this(context, Type.MESSAGE_DIALOG, title, message, seconds, button_yes, button_no, listener);
    }

    /**
     * Only schedules the auto-close. The caller must already have added the box to a parent,
     * because closing removes it through getParent() and does nothing, including no listener call,
     * when there is no parent.
     */
    public void show() {
        messageHandler.sendEmptyMessageDelayed(MSG_CANCEL, (seconds * 1000));
    }

    /**
     * Inserts the box at index 0, so it becomes the first child of the given LinearLayout. Unless
     * showByInsideAnimation was called earlier on this instance, inside_animation is false, so
     * closing removes the box without animation.
     */
    public void showByOutsideAnimation(LinearLayout frame) {
        frame.addView(this, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageHandler.sendEmptyMessageDelayed(MSG_CANCEL, (seconds * 1000));
    }

    /**
     * The flag is set before MSG_SHOW is posted because the handler reads it when the message
     * runs. The box stays GONE inside the frame until MSG_SHOW starts the slide-in.
     */
    public void showByInsideAnimation(FrameLayout frame) {
        inside_animation = true;
        setVisibility(View.GONE);
        frame.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        messageHandler.sendEmptyMessage(MSG_SHOW);
        messageHandler.sendEmptyMessageDelayed(MSG_CANCEL, (seconds * 1000));
    }

    /**
     * Closes with the cancel reason, so the listener sees canceled(), as with the timer. The
     * pending timer message is not removed, but when it arrives the box has either no parent or a
     * slide-out already marked, so no second callback fires.
     */
    public void hide() {
        messageHandler.sendEmptyMessage(MSG_CANCEL);
    }

    ////////////////////////////////////////////////////////////////////////////
    //                                                                        //
    //      C L A S E S    E N U M E R A T O R    P A R A    E V E N T S      //
    //                                                                        //
    ////////////////////////////////////////////////////////////////////////////

    public interface BarDialogMessageListener {
        /**
         * Each callback runs only after the box has been removed from its parent: pushYes and
         * pushNo for the buttons, dismiss for a tap on the box, and canceled for the close icon,
         * the timer or hide().
         */
        void pushYes();

        void pushNo();

        void dismiss();

        void canceled();
    }

    /**
     * Empty implementation of every callback, so callers can subclass it and override only the
     * ones they need.
     */
    public static class BarDialogMessageEvent implements BarDialogMessageListener {

        @Override
        public void pushYes() {

        }

        @Override
        public void pushNo() {

        }

        @Override
        public void dismiss() {

        }

        @Override
        public void canceled() {

        }

    }

    //////////////////////////////////////////////////////////////////////////////
    //                                                                          //
    //        M E S S A G E    H A N D L E R    E S T A T E S                   //
    //                                                                          //
    //////////////////////////////////////////////////////////////////////////////

    private static final int MSG_SHOW = 1;
    /**
     * The codes name the close reason; that reason is carried to the end of hiding, where it picks
     * the listener callback.
     */
    private static final int MSG_CANCEL = 2;
    private static final int MSG_OUTSIDE = 3;
    private static final int MSG_YES = 5;
    private static final int MSG_NO = 6;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the box, normally the UI thread. All view changes and listener calls made from
     * handleMessage run there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The flag is read when each message is handled, not when it is sent.
            if (inside_animation) {
                switch (msg.what) {
                    case MSG_SHOW:
                        startShowingAnimation();
                        break;
                    case MSG_CANCEL:
                    case MSG_OUTSIDE:
                    case MSG_YES:
                    case MSG_NO:
                        startHidingAnimation(msg.what);
                        break;
                }
            } else {
                switch (msg.what) {
                    case MSG_SHOW:
                        setVisibility(View.VISIBLE);
                        break;
                    case MSG_CANCEL:
                    case MSG_OUTSIDE:
                    case MSG_YES:
                    case MSG_NO:
                        startHidingWithoutAnimation(msg.what);
                        break;
                }
            }

        }
    };


    /**
     * Slides from -height, above its final place, down to 0 while becoming visible; clearing
     * hiding_animation lets the next close request act.
     */
    private void startShowingAnimation() {
        hiding_animation = false;
        startAnimation(setTranslateAnimation(-height, 0, null));
        setVisibility(View.VISIBLE);
    }

    private void startHidingAnimation(final int what) {
        // The first close wins; later ones must not replace the running slide-out.
        if (hiding_animation) {
            return;
        }
        hiding_animation = true;
        // Slides up by height pixels; the close reason captured here decides the callback when the
        // slide ends.
        startAnimation(setTranslateAnimation(0, -height, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Removal and the callback happen only after the 600 ms slide; if the box was
                // detached in the meantime, no callback fires.
                if (getParent() != null && getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(BoxMessage.this);

                    switch (what) {
                        case MSG_CANCEL:
                            if (listener != null) {
                                listener.canceled();
                            }
                            break;
                        case MSG_OUTSIDE:
                            if (listener != null) {
                                listener.dismiss();
                            }
                            break;
                        case MSG_YES:
                            if (listener != null) {
                                listener.pushYes();
                            }
                            break;
                        case MSG_NO:
                            if (listener != null) {
                                listener.pushNo();
                            }
                            break;
                    }

                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }));
    }

    /**
     * Same removal and dispatch as the animated path, but immediate; a later close finds no parent
     * and is ignored.
     */
    private void startHidingWithoutAnimation(int what) {
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(BoxMessage.this);

            switch (what) {
                case MSG_CANCEL:
                    if (listener != null) {
                        listener.canceled();
                    }
                    break;
                case MSG_OUTSIDE:
                    if (listener != null) {
                        listener.dismiss();
                    }
                    break;
                case MSG_YES:
                    if (listener != null) {
                        listener.pushYes();
                    }
                    break;
                case MSG_NO:
                    if (listener != null) {
                        listener.pushNo();
                    }
                    break;
            }
        }
    }


    //     ANIMAZIONI IN INGRESSO O USCITA DALLO SCHERMO
    protected Animation setTranslateAnimation(int valFrom, int valTo, Animation.AnimationListener animListen) {
        // TranslateAnimation takes fromX, toX, fromY, toY in absolute pixels, so only the vertical
        // position moves, and the view animation shifts drawing without changing the layout
        // position.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0, 0, valFrom, valTo);

        // 600 ms per slide, so in animated mode a close callback arrives about 0.6 s after the
        // request.
        translateAnimation.setDuration(600);

        if (animListen != null) {
            translateAnimation.setAnimationListener(animListen);
        }

        return translateAnimation;
    }

}
