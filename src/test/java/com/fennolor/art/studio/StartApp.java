package com.fennolor.art.studio;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: runs the program on the Robolectric host and writes a screenshot of its first screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        TestApp.startPackServer();
        Activity activity = TestApp.launch();
        TestApp.idleUntil(() -> false, 2000); // thumbnails arrive from the pack server
        System.out.println("Screenshot: " + TestApp.screenshot(activity, "start").getAbsolutePath());
    }
}
