/*
 * Every method ignores its Context and writes a single info line under the tag "Analytics".
 * Boolean varargs are printed through Arrays.toString, so logShareEvent(ctx, true, false) logs
 * "share [true, false]".
 */
package com.fennolor.art.studio.helper.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/** Usage events; no analytics service is configured, so they are written to the log. */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void logEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(Context context, String category, String label) {
        Log.i(TAG, category + ": " + label);
    }

    public static void logShareEvent(Context context, boolean... flags) {
        Log.i(TAG, "share " + Arrays.toString(flags));
    }

    public static void updateUserProperties(Context context, boolean... properties) {
        Log.i(TAG, "user properties " + Arrays.toString(properties));
    }
}
