/*
 * Stand-in for Google Mobile Ads (play-services-ads 19.x), which is not served here: an ad service
 * is not rebuilt. Only the members that this app calls; every load succeeds at once and reports on
 * the main thread, and no ad carries content.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String id) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
