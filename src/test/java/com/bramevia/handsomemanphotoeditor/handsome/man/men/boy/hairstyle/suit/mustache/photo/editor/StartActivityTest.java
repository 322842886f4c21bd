package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.NativeAdHolder;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void homeScreenFillsTheNativeAdSlots() {
        StartActivity.adSlots = null;
        StartActivity.nativeAds.clear();
        StartActivity.popupAdLoaded = false;

        Robolectric.buildActivity(StartActivity.class).setup();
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
}
