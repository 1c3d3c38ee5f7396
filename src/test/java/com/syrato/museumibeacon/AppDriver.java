package com.syrato.museumibeacon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Scanner;

import server.MuseumServer;

/**
 * The host's part for tests and RunApp: starts the stand-in server, gives the device an id,
 * launches the app from its splash, lets the main looper and the app's network calls run, taps
 * views by id name or by their text, and reads the texts on the screen.
 */
public class AppDriver {
    public static final String DEVICE_ID = "test-device-1";

    private final Deque<Activity> activities = new ArrayDeque<>();

    /** Starts the server and the app from the splash; returns once the home page has settled. */
    public static AppDriver start() {
        return start(DEVICE_ID);
    }

    /** The same on a device with the given id, so that the server's state for it starts empty. */
    public static AppDriver start(String deviceId) {
        return launch(deviceId, SplashActivity.class);
    }

    /** Starts the server and the given activity of the app, as the system would start it. */
    public static AppDriver launch(String deviceId, Class<? extends Activity> first) {
        MuseumServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the host plays every sound that the app hands to MediaPlayer as a minute long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppDriver driver = new AppDriver();
        driver.activities.push(Robolectric.buildActivity(first).setup().get());
        driver.settle();
        return driver;
    }

    /** Closes the notices that the first start shows over the home page. */
    public AppDriver home() {
        for (String notice : new String[] {"close", "next"}) {
            if (find(notice) != null) {
                tap(notice);
            }
        }
        return this;
    }

    public Activity activity() {
        return activities.peek();
    }

    /** Taps back (a first back may only close a bar or a hint) until the page is of the given type. */
    public void backTo(Class<?> type) {
        for (int i = 0; i < 10 && !type.isInstance(page()); i++) {
            tap("back");
        }
        if (!type.isInstance(page())) {
            throw new AssertionError("Back did not reach " + type.getSimpleName() + " but " + page());
        }
    }

    /** Runs the app until the text shows; the beacon stand-in's sightings age in real time. */
    public void waitFor(String text) {
        for (int i = 0; i < 20 && find(text) == null; i++) {
            settle();
        }
    }

    /** Opens a side-menu entry by its id as the menu does, also one that this build's menu leaves out. */
    public void menuEntry(int id) {
        View entry = new View(activity());
        entry.setId(id);
        ((MainActivity) activity()).onMenuItemClick(entry, 0);
        settle();
    }

    /** What the stand-in server answers to GET PATH (below /api/), read as another client would. */
    public static JSONObject server(String path) throws Exception {
        try (Scanner in = new Scanner(new URL(System.getProperty("museum.ws") + path).openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** The first view of that type in the tree under root (root included), or null. */
    public static <T> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = findView(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The page that the current activity shows in its content frame. */
    public Fragment page() {
        return activity().getFragmentManager().findFragmentById(R.id.content);
    }

    /** Runs the main looper, with time passing, while the app's background calls finish. */
    public void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            followActivities();
        }
    }

    private void followActivities() {
        Activity top = activities.peek();
        Intent next = shadowOf(top).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(top.getPackageName())) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                activities.push(Robolectric.buildActivity(type, next).setup().get());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        } else if (next != null) {
            startedElsewhere.add(next);
        }
        while (activities.size() > 1 && activities.peek().isFinishing()) {
            activities.pop();
        }
    }

    /** Intents that the app sent to other apps (web pages, share, calendar, store). */
    public final List<Intent> startedElsewhere = new ArrayList<>();

    /** The windows of the current activity, bottom first: its own, then its dialogs. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        roots.add(activity().getWindow().getDecorView());
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown() && root != roots.get(0) && activityOf(root.getContext()) == activity()) {
                roots.add(root);
            }
        }
        return roots;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Taps "back", a view by its id name (topmost window first), or a view showing that text. */
    public void tap(String what) {
        if (what.equals("back")) {
            List<View> windows = windows();
            View top = windows.get(windows.size() - 1);
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            View view = find(what);
            if (view == null) {
                throw new AssertionError("Nothing to tap for '" + what + "' on " + texts());
            }
            click(view);
        }
        settle();
    }

    /** The view for an id name, or else the shown TextView whose text is what, topmost first. */
    public View find(String what) {
        int id = activity().getResources().getIdentifier(what, "id", activity().getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = id != 0 ? windows.get(i).findViewById(id) : null;
            if (found == null) {
                found = findText(windows.get(i), what);
            }
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(View view) {
        View row = view;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
            row = (View) parent;
        }
        for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
            if (target.hasOnClickListeners() || target.isClickable()) {
                target.performClick();
                return;
            }
        }
        throw new AssertionError("Nothing clickable at " + view);
    }

    /** The texts shown on the current screen, its dialogs last. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View window : windows()) {
            collect(window, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the current screen, dialogs on top, into a PNG file. */
    public void screenshot(File file) throws Exception {
        List<View> windows = windows();
        View base = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            int save = canvas.save();
            canvas.translate((base.getWidth() - window.getWidth()) / 2f, (base.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restoreToCount(save);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the services that the app (or a test as their host) started, as the system would. */
    public void runServices() {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildService(Class.forName(next.getComponent().getClassName())
                        .asSubclass(android.app.Service.class), next).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        settle();
    }

    /** Types text into the EditText found by id name (or the first one inside that view), then settles. */
    public void type(String what, String text) {
        View view = find(what);
        while (view instanceof ViewGroup && !(view instanceof android.widget.EditText)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        if (!(view instanceof android.widget.EditText)) {
            throw new AssertionError("No text field for '" + what + "' on " + texts());
        }
        ((android.widget.EditText) view).setText(text);
        settle();
    }

    /** Follows the current activity to its new instance after it recreated itself (recreate()). */
    public void followRecreated() {
        for (Activity resumed : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
            if (resumed != activity() && resumed.getClass() == activity().getClass()) {
                activities.pop();
                activities.push(resumed);
            }
        }
    }
}
