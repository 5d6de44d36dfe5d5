// Stand-in for Google Mobile Ads, which cannot be had here. No ad network is reached:
// no ad is ever loaded or shown.
package com.google.android.gms.ads;

public final class AdSize {
    /** The standard 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
