// Stand-in for Google Mobile Ads, which cannot be had here. No ad network is reached:
// no ad is ever loaded or shown.
package com.google.android.gms.ads;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    /** Kept only; no request is ever sent. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
