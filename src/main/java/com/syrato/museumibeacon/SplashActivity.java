/*
 * Calls baseCreate, then asynchTask, then startMainActivity, in that order, right after
 * super.onCreate.
 */
package com.syrato.museumibeacon;

import android.os.Bundle;

public class SplashActivity extends BaseSplashActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseCreate();
        asynchTask();
        startMainActivity();
    }
}
