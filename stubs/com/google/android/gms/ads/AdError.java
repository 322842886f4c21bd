/*
 * Stand-in for Google Mobile Ads (play-services-ads 19.x), which is not served here: an ad service
 * is not rebuilt. Only the members that this app calls; every load succeeds at once and reports on
 * the main thread, and no ad carries content.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
