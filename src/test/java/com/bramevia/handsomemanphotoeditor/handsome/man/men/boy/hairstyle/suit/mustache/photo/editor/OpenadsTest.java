package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.CountDownTimer;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OpenadsTest {

    private static void toBackgroundAndBack(ActivityController<StartActivity> home) {
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appOpenAdShowsBeforeTheFirstAdAndOnlyAfterTheCooldownLater() {
        // Robolectric starts no manifest provider: start lifecycle-process as the system would
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.lifecycle-process");
        Openads.isShowing = false;
        SplashScreenActivity.adShowCount = 0;
        SplashScreenActivity.timerFinished = false;
        SplashScreenActivity.countDownTimer = new CountDownTimer(50000, 50) {
            @Override
            public void onTick(long l) {
                SplashScreenActivity.timerFinished = false;
            }

            @Override
            public void onFinish() {
                SplashScreenActivity.timerFinished = true;
            }
        };

        // first start: no ad cached yet, so one is loaded and none shown
        ActivityController<StartActivity> home = Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SplashScreenActivity.adShowCount);

        // back to the foreground before any ad was shown: the app-open ad shows and is dismissed
        toBackgroundAndBack(home);
        int afterFirst = SplashScreenActivity.adShowCount;
        assertTrue(afterFirst > 0);
        assertFalse(Openads.isShowing);

        // during the cooldown that the dismissal started: no ad
        toBackgroundAndBack(home);
        assertEquals(afterFirst, SplashScreenActivity.adShowCount);

        // while another screen shows its own ad: no ad
        SplashScreenActivity.timerFinished = true;
        Openads.isShowing = true;
        toBackgroundAndBack(home);
        assertEquals(afterFirst, SplashScreenActivity.adShowCount);

        // once the cooldown has run out: the ad shows again
        Openads.isShowing = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertTrue(SplashScreenActivity.timerFinished);
        toBackgroundAndBack(home);
        assertTrue(SplashScreenActivity.adShowCount > afterFirst);
    }
}
