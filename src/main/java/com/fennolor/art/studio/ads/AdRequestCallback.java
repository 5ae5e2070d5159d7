package com.fennolor.art.studio.ads;

/** Listener type of an interstitial request (NativeAdManager.loadInterstitialAd). */
public interface AdRequestCallback {
}
