/*
 * Adds one hidden, parent-sized FrameLayout with a centred ProgressBar; init must run once before
 * show or hide, which only toggle it.
 */
package com.fennolor.art.studio.social.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A spinner over the whole parent that also keeps taps from reaching what is under it. */
public class LoadingOverlay {
    private View overlay;

    public void init(Activity activity, ViewGroup parent, int backgroundColor) {
        FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(backgroundColor);
        // Being clickable, the overlay consumes taps while visible instead of passing them to the
        // views beneath.
        layout.setClickable(true);
        layout.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        layout.setVisibility(View.GONE);
        parent.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay = layout;
    }

    public void show() {
        overlay.setVisibility(View.VISIBLE);
        // Raises it above siblings added to the parent after init.
        overlay.bringToFront();
    }

    public void hide() {
        overlay.setVisibility(View.GONE);
    }
}
