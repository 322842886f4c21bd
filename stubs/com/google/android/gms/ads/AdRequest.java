/*
 * Stand-in for Google Mobile Ads (play-services-ads 19.x), which is not served here: an ad service
 * is not rebuilt. Only the members that this app calls; every load succeeds at once and reports on
 * the main thread, and no ad carries content.
 */
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    private final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    public boolean isTestDevice(String id) {
        return testDevices.contains(id);
    }

    public static class Builder {
        private final Set<String> testDevices = new HashSet<>();

        public Builder addTestDevice(String id) {
            testDevices.add(id);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashSet<>(testDevices));
        }
    }
}
