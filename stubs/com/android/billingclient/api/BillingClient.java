// Stand-in for the Play Billing client: there is no store here, so every purchase flow answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    /** Told the outcome of each purchase flow: a response code and the bought skus (null when none). */
    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<String> skus);
    }

    private final PurchasesUpdatedListener listener;

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** launchBillingFlow: always ends unbought; the listener hears BILLING_UNAVAILABLE with no purchase. */
    public int a(Activity activity, BillingFlowParams params) {
        Log.i("BillingClient", "no store: " + params.type + " " + params.sku + " not bought");
        // Calls the listener before returning; Play Billing reports later, after the purchase
        // screen.
        listener.onPurchasesUpdated(BILLING_UNAVAILABLE, null);
        return BILLING_UNAVAILABLE;
    }

    /** For tests only (app code never calls it): reports that the user bought the sku. */
    public void reportPurchaseForTest(String sku) {
        listener.onPurchasesUpdated(OK, Collections.singletonList(sku));
    }
}
