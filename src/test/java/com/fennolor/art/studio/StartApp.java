package com.fennolor.art.studio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The start: runs the program on the Robolectric host and writes a screenshot of its first screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        TestApp.startPackServer();
        Activity activity = TestApp.launch();
        for (int i = 0; i < 12; i++) { // thumbnails arrive from the pack server in timed batches
            // The real sleep gives background threads wall-clock time, and idleFor moves the
            // looper clock by the same 50 ms so delayed posts run. Twelve rounds make about 600
            // ms.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("Screenshot: " + TestApp.screenshot(activity, "start").getAbsolutePath());
    }
}
