// Stand-in for Google Mobile Ads, which cannot be had here. No ad network is reached:
// no ad is ever loaded or shown.
package com.google.ads.mediation.admob;

/** Only named, as the key for network extras in an AdRequest. */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
