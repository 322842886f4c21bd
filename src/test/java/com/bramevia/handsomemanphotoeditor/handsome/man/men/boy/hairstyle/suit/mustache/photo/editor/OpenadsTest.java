package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Looper;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OpenadsTest {

    private ActivityController<StartActivity> home;

    /** The Openads that this test's MyApplication created. */
    private static Openads openads() {
        List<?> callbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        for (Object callback : callbacks) {
            if (callback instanceof Openads) {
                return (Openads) callback;
            }
        }
        throw new AssertionError("MyApplication created no Openads");
    }

    @Before
    public void startProcessLifecycle() {
        // Robolectric starts no manifest provider: start lifecycle-process as the system would
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.lifecycle-process");
        // its owner outlives each test's application: only this application's Openads observes it
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        Iterable<Map.Entry<LifecycleObserver, ?>> observers = ReflectionHelpers.getField(registry, "mObserverMap");
        Openads current = openads();
        List<LifecycleObserver> stale = new ArrayList<>();
        for (Map.Entry<LifecycleObserver, ?> observer : observers) {
            if (observer.getKey() != current) {
                stale.add(observer.getKey());
            }
        }
        for (LifecycleObserver observer : stale) {
            registry.removeObserver(observer);
        }
        Openads.isShowing = false;
        SplashScreenActivity.adShowCount = 0;
        SplashScreenActivity.timerFinished = false;
    }

    @After
    public void leaveTheForeground() {
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void toBackgroundAndBack(ActivityController<StartActivity> home) {
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appOpenAdShowsBeforeTheFirstAdAndOnlyAfterTheCooldownLater() {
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
        home = Robolectric.buildActivity(StartActivity.class).setup();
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

    @Test
    public void adDismissedAfterAWallpaperStartIsCountedAndReplaced() {
        // the wallpaper's double tap starts the home screen in a process where the splash never ran
        SplashScreenActivity.countDownTimer = null;
        home = Robolectric.buildActivity(StartActivity.class,
                new Intent().putExtra("position", 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        toBackgroundAndBack(home);
        assertEquals(1, SplashScreenActivity.adShowCount);
        assertTrue(openads().isAdAvailable());
    }
}
