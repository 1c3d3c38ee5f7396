package com.unity3d.player;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Unity's UnityPlayer (an engine that is not rebuilt): a plain view with no engine
 * and no scene; it shows a placeholder where the AR view would be and consumes no input.
 */
public class UnityPlayer extends FrameLayout {
    private final TextView placeholder;
    private boolean paused;

    public UnityPlayer(ContextWrapper context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        placeholder = new TextView(context);
        placeholder.setText("AR view");
        placeholder.setTextColor(Color.WHITE);
        addView(placeholder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setFocusable(true);
    }

    /** Ends the engine, then calls kill(). */
    public void quit() {
        removeAllViews();
        kill();
    }

    /** Ends the process the engine ran in; a subclass may keep it alive. */
    protected void kill() {
        Process.killProcess(Process.myPid());
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(KeyEvent event) {
        return false;
    }

    public boolean injectEvent(MotionEvent event) {
        return false;
    }
}
