package com.syrato.museumibeacon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Runs the app as its host would: mvn -q test -Dtest=RunApp -Dtaps=menu,l_menu_tours
 * Starts the stand-in server and the app from its splash, then taps each comma-separated name
 * (a view id, a shown text, or "back") or types into a field (id=text); after the start and each
 * step it prints the texts on the screen and writes target/runapp/NN-name.png.
 * Beacons: -Destimote.beacons=uuid:major:minor:rssi
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RunApp {

    @Test
    public void run() throws Exception {
        AppDriver app = AppDriver.start();
        show(app, 0, "start");
        String[] taps = System.getProperty("taps", "").split(",");
        for (int i = 0; i < taps.length; i++) {
            String[] field = taps[i].split("=", 2);
            if (field.length == 2) {
                app.type(field[0].trim(), field[1]);
                show(app, i + 1, field[0].trim());
            } else if (taps[i].trim().length() > 0) {
                app.tap(taps[i].trim());
                show(app, i + 1, taps[i].trim());
            }
        }
    }

    private static void show(AppDriver app, int step, String name) throws Exception {
        File file = new File("target/runapp", String.format("%02d-%s.png", step, name.replaceAll("[^A-Za-z0-9_]", "_")));
        app.screenshot(file);
        System.out.println("== " + name + " (" + app.activity().getClass().getSimpleName() + ", " + file + ")");
        System.out.println(app.texts());
        if (!app.startedElsewhere.isEmpty()) {
            System.out.println("started elsewhere: " + app.startedElsewhere);
        }
    }
}
