// Stand-in for Play Billing's flow parameters: the product and its type.
package com.android.billingclient.api;

public class BillingFlowParams {
    final String sku;
    final String type;

    private BillingFlowParams(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    /** newBuilder */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String sku;
        private String type;

        /** setSku */
        public Builder a(String sku) {
            this.sku = sku;
            return this;
        }

        /** setType ("subs" or "inapp") */
        public Builder b(String type) {
            this.type = type;
            return this;
        }

        /** build */
        public BillingFlowParams a() {
            return new BillingFlowParams(sku, type);
        }
    }
}
