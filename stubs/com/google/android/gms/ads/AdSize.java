/*
 * Stand-in for Google Mobile Ads (play-services-ads 19.x), which is not served here: an ad service
 * is not rebuilt. Only the members that this app calls; every load succeeds at once and reports on
 * the main thread, and no ad carries content.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
