// Stand-in for Google Mobile Ads, which cannot be had here. No ad network is reached:
// no ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view; every load fails, and a listener set beforehand hears so. */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Nothing is held to let go of. */
    public void destroy() {
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError(3, "No ad network here: no ad for " + adUnitId));
        }
    }
}
