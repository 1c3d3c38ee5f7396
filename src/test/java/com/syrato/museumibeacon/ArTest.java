/*
 * Opens the AR experience from two places and asserts that the foreground activity becomes
 * UnityPlayerActivity. One path is the explore page's scan card, the other is an experience's
 * details page. Before each test, the JVM's os.arch property is swapped for an ARM name, and the
 * camera feature and permissions are granted. After each test, the machine's own os.arch is put
 * back.
 */
package com.syrato.museumibeacon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.ralvitix.augmentedreality.UnityPlayerActivity;
import com.syrato.museumibeacon.fragments.ArDetailsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The explore page's scan card and the AR experiences, on the device that AR needs (an
// ARM device with a camera, arAvailable()), with the camera and storage already allowed.
@RunWith(RobolectricTestRunner.class)
public class ArTest {
    /**
     * This is read when the test instance is built, before the setup changes it, so restore() can
     * put the real value back.
     */
    private final String arch = System.getProperty("os.arch");

    @Before
    public void anArmDeviceWithACamera() {
        // The property is global to the JVM, so the @After step must undo it or later test classes
        // would see ARM.
        System.setProperty("os.arch", "armv7l");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // With both permissions already granted, no permission dialog blocks the launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void restore() {
        System.setProperty("os.arch", arch);
    }

    @Test
    public void theScanCardLaunchesAr() {
        AppDriver app = AppDriver.start().home();
        app.tap("menu");
        app.tap("EXPLORE");
        // The tap is expected to start another activity, which AppDriver follows onto its stack.
        app.tap("Scan & Search");
        assertTrue(app.activity() instanceof UnityPlayerActivity);
    }

    @Test
    public void theArExperiencesListOpensOneWhoseStartLaunchesAr() {
        AppDriver app = AppDriver.start().home();
        app.tap("menu_augmented_reality");
        // The list must show more than the one experience that is opened next.
        assertTrue(app.texts().toString(), app.texts().contains("Bronze Heron"));
        app.tap("Portrait of a Clockmaker");
        assertTrue(app.page() instanceof ArDetailsFragment);
        // The button is found by its id name, not by its text.
        app.tap("startButton");
        assertTrue(app.activity() instanceof UnityPlayerActivity);
    }
}
