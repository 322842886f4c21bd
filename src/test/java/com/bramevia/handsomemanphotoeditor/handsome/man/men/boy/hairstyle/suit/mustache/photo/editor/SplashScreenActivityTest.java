/*
 * Runs SplashScreenActivity in Robolectric in three cases: with an interstitial loaded, with an
 * unloaded one swapped in, and rendering its outlined title. The ad cases advance the main looper
 * six seconds to reach the hand-off to StartActivity and compare SplashScreenActivity.adShowCount
 * before and after, because that static count carries over between tests; they also check that
 * Openads.isShowing ends false. The drawing case rasterises the title with native graphics and
 * counts exact white and black pixels.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void splashShowsTheLoadedInterstitialThenOpensStartActivity() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SplashScreenActivity.interstitialAd.isLoaded());
        // Read before the hand-off, since the count may already be non-zero from earlier tests.
        int shownBefore = SplashScreenActivity.adShowCount;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself as it starts StartActivity, so back does not return to it.
        assertTrue(splash.isFinishing());
        // the closed callback counted the ad, let app-open ads show again and asked for the next one
        assertEquals(shownBefore + 1, SplashScreenActivity.adShowCount);
        assertFalse(Openads.isShowing);
        assertTrue(SplashScreenActivity.interstitialAd.isLoaded());
    }

    @Test
    public void splashWithNoAdLoadedGoesStraightToStartActivity() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Replaces the ad the splash loaded with a new one that was never loaded, so the hand-off
        // sees no ad ready.
        SplashScreenActivity.interstitialAd = new InterstitialAd(splash);
        int shownBefore = SplashScreenActivity.adShowCount;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // No ad was shown, so the count is unchanged.
        assertEquals(shownBefore, SplashScreenActivity.adShowCount);
        // no ad covers StartActivity, so app-open ads may show again
        assertFalse(Openads.isShowing);
    }

    /**
     * Native graphics mode makes draw produce real pixels, which the colour counts below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void titleDrawsTheOutlineItsLayoutGivesIt() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        CoustomTextView title = splash.findViewById(R.id.pager_title_splash);
        // setup has already laid out the title, giving the bitmap a non-zero size.
        Bitmap drawn = Bitmap.createBitmap(title.getWidth(), title.getHeight(), Bitmap.Config.ARGB_8888);
        title.draw(new Canvas(drawn));

        // white text, black outline: the outline attrs reach the view only through AttrIds' pinned ids
        int white = 0;
        // Only exact matches count, so anti-aliased edge pixels add nothing; one pure pixel of
        // each colour is enough to pass.
        int black = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                int pixel = drawn.getPixel(x, y);
                white += pixel == Color.WHITE ? 1 : 0;
                black += pixel == Color.BLACK ? 1 : 0;
            }
        }
        assertTrue(white > 0);
        assertTrue(black > 0);
    }
}
