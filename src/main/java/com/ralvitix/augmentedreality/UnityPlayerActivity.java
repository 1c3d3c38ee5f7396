/*
 * A full-screen host for the Unity player: it sets a MyUnityPlayer as the content view and
 * forwards lifecycle, configuration, focus, key and motion events to it. While resumed, it listens
 * for the CLOSE_UNITY broadcast sent by MainActivity1.GoBack and finishes on receipt. The receiver
 * is registered in onResume and removed in onPause, so registrations stay paired. The back key is
 * handled here and closes the activity instead of reaching the player.
 */
package com.ralvitix.augmentedreality;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
    protected MyCloseReciver myCloseReciver;
    /**
     * Must match the action string that MainActivity1.GoBack broadcasts, or the close signal is
     * never received.
     */
    static final String CLOSE_UNITY = "com.ralvitix.sdmuseumofart.augmentedreality.CLOSE_UNITY";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is set, so it has to come ahead
        // of setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);

        // Uses MyUnityPlayer so that its empty kill override applies to this activity's player.
        mUnityPlayer = new MyUnityPlayer(this);
        setContentView(mUnityPlayer);

        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The null check together with the reset keeps unregisterReceiver from being called for a
        // receiver that was never registered or was already removed, which would throw
        // IllegalArgumentException.
        if (myCloseReciver != null)
            unregisterReceiver(myCloseReciver);
        myCloseReciver = null;
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();

        // A new receiver is made on every resume to pair with the unregister in onPause.
        myCloseReciver = new MyCloseReciver();
        registerReceiver(myCloseReciver, new IntentFilter(CLOSE_UNITY));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.e("Unity", "dispatchKeyEvent" + event.toString());

        // Back is consumed here for both its down and up events and never reaches the player.
        // ACTION_MULTIPLE events go straight to the player, and all other keys take the normal
        // dispatch path into onKeyDown and onKeyUp below.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        else if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.e("Unity", "onKeyUp" + event.toString());
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("Unity", "onKeyDown" + event.toString());
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("Unity", "onTouchEvent" + event.toString());
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        Log.e("Unity", "onGenericMotionEvent" + event.toString());
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * An inner class, so that onReceive can call the enclosing activity's finish.
     */
    class MyCloseReciver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
