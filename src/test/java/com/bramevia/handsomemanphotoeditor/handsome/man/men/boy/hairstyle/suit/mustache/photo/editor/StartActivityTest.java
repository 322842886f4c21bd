/*
 * Builds StartActivity, the home screen, in Robolectric and checks the static ad state it fills
 * and the storage permission request it makes. The ad test clears StartActivity.adSlots, nativeAds
 * and popupAdLoaded first so only this run's loads are seen, and idles the main looper so the load
 * callbacks run. The permission test builds the activity once without and once with both storage
 * permissions granted.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.NativeAdHolder;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void homeScreenFillsTheNativeAdSlots() {
        StartActivity.adSlots = null;
        StartActivity.nativeAds.clear();
        StartActivity.popupAdLoaded = false;

        Robolectric.buildActivity(StartActivity.class).setup();
        // Ad load results arrive through posted callbacks, so the looper is idled before reading
        // the statics.
        shadowOf(Looper.getMainLooper()).idle();

        // screens read get(1) of the slots
        assertTrue(StartActivity.adSlots.size() >= 2);
        for (NativeAdHolder slot : StartActivity.adSlots) {
            assertTrue(slot.isLoaded());
            assertNotNull(slot.getNativeAd());
        }
        assertTrue(StartActivity.nativeAds.size() >= 2);
        assertTrue(StartActivity.popupAdLoaded);
        assertNotNull(StartActivity.popupNativeAd);
    }

    @Test
    public void homeScreenAsksForStorageOnlyWhileItIsNotGranted() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        StartActivity denied = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Requested together in this order, read before write; the array comparison depends on
        // that order.
        assertArrayEquals(storage, shadowOf(denied).getLastRequestedPermission().requestedPermissions);

        // Granted on the application, so the second activity built afterwards sees both as already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        StartActivity granted = Robolectric.buildActivity(StartActivity.class).setup().get();
        // A null last request means the granted home screen asked for nothing.
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
