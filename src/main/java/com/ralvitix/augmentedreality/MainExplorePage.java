/*
 * An activity that only inflates activity_main_explore_page as its content view.
 */
package com.ralvitix.augmentedreality;

import android.app.Activity;
import android.os.Bundle;

public class MainExplorePage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_explore_page);
    }
}
