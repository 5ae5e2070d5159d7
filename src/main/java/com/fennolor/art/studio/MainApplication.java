package com.fennolor.art.studio;

import android.app.Application;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.fennolor.art.studio.community.utils.PremiumChecker;
import com.fennolor.art.studio.data.StickerRepository;
import com.fennolor.art.studio.favorite.FavoriteData;
import com.fennolor.art.studio.service.StatusService;

import java.util.List;

public class MainApplication extends Application {
    public BillingClient billingClient;
    /** Store prices of the subscriptions; empty while the store gives none. */
    public String yearlyPrice = "";
    public String monthlyPrice = "";
    /** The preloaded interstitial; ads never fill here. */
    public Object interstitialAd;
    public String adUnitId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs once per process start, so one open is counted per launch and
        // not per activity.
        PremiumChecker.countOpen(this);
        FavoriteData.load(this);
        StickerRepository.load(this);
        // A completed purchase of either subscription removes the ads.
        billingClient = new BillingClient(new BillingClient.PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<String> skus) {
                // Any other response code, or a null or empty list, leaves the premium state as it
                // is; nothing here ever sets it back to false.
                if (responseCode == BillingClient.OK && skus != null && !skus.isEmpty()) {
                    PremiumChecker.setPremium(MainApplication.this, true);
                }
            }
        });
        // Started last, after the saved data and the billing client are set up.
        startService(new Intent(this, StatusService.class));
    }
}
