package com.fennolor.art.studio.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Loads the native, banner and interstitial ads of a screen. No ad network is reachable here, so
 * no request ever fills: each reports failure on the main looper, and there is nothing to pause,
 * resume or release.
 */
public class NativeAdManager {
    /**
     * Bound to the main looper so that callbacks and view changes run on the UI thread, whichever
     * thread starts the load.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Loads a native ad into the view with that id. */
    public void loadAd(Activity activity, int containerId, AdCallback callback) {
        noFill(activity.findViewById(containerId), callback);
    }

    /** Loads an ad of {@code adType} into the container. */
    public void loadAdIntoView(Activity activity, ViewGroup container, int adType, AdCallback callback) {
        noFill(container, callback);
    }

    /** Loads an ad of {@code adType} into the container, which is hidden when nothing fills it. */
    public void loadNativeAd(Activity activity, LinearLayout container, int adType) {
        noFill(container, null);
    }

    private void noFill(final View container, final AdCallback callback) {
        // Posted rather than run inline, so a callback never fires inside the caller's load call.
        main.post(new Runnable() {
            @Override
            public void run() {
                // With a callback, the callback alone decides what happens to the container.
                // Without one, the container is hidden.
                if (callback != null) {
                    callback.onAdFailed();
                } else {
                    // Only loadNativeAd reaches this branch, and the container it passes is the
                    // one hidden.
                    container.setVisibility(View.GONE);
                }
            }
        });
    }

    /** Preloads the next interstitial. */
    public void loadInterstitialAd(Activity activity, AdRequestCallback callback) {
    }

    public void loadInterstitial(Activity activity) {
        loadInterstitialAd(activity, null);
    }

    /** Shows the preloaded interstitial; with none loaded the callback hears at once that it closed. */
    public void showInterstitial(Activity activity, InterstitialCallback callback) {
        // Runs synchronously, before this method returns; callback must not be null.
        callback.onAdClosed();
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Drops the loaded ads; requests already started still report to their callbacks. */
    public void destroy() {
    }

    public void release() {
        // release does exactly what destroy does.
        destroy();
    }
}
