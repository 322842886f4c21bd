/*
 * Stand-in for Google Mobile Ads (play-services-ads 19.x), which is not served here: an ad service
 * is not rebuilt. Only the members that this app calls; every load succeeds at once and reports on
 * the main thread, and no ad carries content.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Posts the stand-in's callbacks to the main thread, as the real SDK reports them. */
public final class AdsMainThread {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private AdsMainThread() {
    }

    public static void post(Runnable r) {
        HANDLER.post(r);
    }
}
