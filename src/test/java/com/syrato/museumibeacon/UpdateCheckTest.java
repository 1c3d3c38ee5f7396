package com.syrato.museumibeacon;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The update prompt of the home page: a server version newer part by part, read from the app
// settings that an earlier start stored.
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void aNewerServerVersionPromptsAnUpdate() {
        RuntimeEnvironment.getApplication().getSharedPreferences("App_Prefs", Context.MODE_PRIVATE)
                .edit().putString("android_version", "2.1.10").commit();
        AppDriver app = AppDriver.launch(AppDriver.DEVICE_ID, MainActivity.class);
        String prompt = app.activity().getString(R.string.there_is_a_new_version);
        assertTrue(app.texts().toString(), app.texts().contains(prompt));
    }
}
