// Stand-in for Google Play Billing, which cannot be had here. No store is reached:
// nothing is priced and nothing is ever bought through it.
package com.android.billingclient.api;

/** Holds nothing: the stand-in acknowledges any purchase. */
public final class AcknowledgePurchaseParams {

    public static final class Builder {
        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
