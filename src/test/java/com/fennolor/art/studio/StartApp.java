package com.fennolor.art.studio;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: runs the program on the Robolectric host and writes a screenshot of its first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestApp.startPackServer();
        Activity activity = TestApp.launch();
        System.out.println("Screenshot: " + TestApp.screenshot(activity, "start").getAbsolutePath());
    }
}
