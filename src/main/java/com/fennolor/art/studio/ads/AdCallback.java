package com.fennolor.art.studio.ads;

/** Told whether an ad request filled its slot. */
public interface AdCallback {
    /**
     * Called when no ad came back. NativeAdManager calls it on the main looper.
     */
    void onAdFailed();

    void onAdLoaded();
}
