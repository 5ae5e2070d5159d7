package com.fennolor.art.studio.ads;

/**
 * showInterstitial calls this at once, on the caller's thread.
 */
public interface InterstitialCallback {
    /** The interstitial is gone (or none was shown); the screen may go on. */
    void onAdClosed();
}
