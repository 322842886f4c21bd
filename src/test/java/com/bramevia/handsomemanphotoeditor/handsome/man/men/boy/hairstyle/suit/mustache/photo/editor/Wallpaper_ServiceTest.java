/*
 * Robolectric tests that run the live wallpaper engine against a fake 320x470 surface and judge
 * each frame by counting pixels of one colour. The shadowed Engine.getSurfaceHolder returns the
 * static holder, and engine() sets that holder before it creates the engine, so every frame lands
 * in Surface.frame. Tests write the wallpaper's preference keys before calling engine() to set up
 * the first frame, and write them again later to check that the next frame follows the change.
 * Main-looper idling is what draws frames. Particles are recognised by one sample pixel taken from
 * their drawables.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

/**
 * NATIVE graphics mode makes drawing on the frame bitmap produce real pixels, which find needs;
 * the shadow replaces getSurfaceHolder for every Engine these tests create.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Wallpaper_ServiceTest.ShadowEngine.class)
public class Wallpaper_ServiceTest {

    /** On a device the engine's own holder is the one the system hands to onCreate; here, the test's. */
    @Implements(WallpaperService.Engine.class)
    public static class ShadowEngine {
        /**
         * Static because the shadow class holds it for all engines; engine() assigns it before
         * onCreateEngine, and it must not be null by the time the engine draws.
         */
        static SurfaceHolder holder;

        @Implementation
        protected SurfaceHolder getSurfaceHolder() {
            return holder;
        }
    }

    /** A surface of the display's size (320x470) that keeps the last frame drawn on it. */
    static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * The 320x470 size is repeated in find and in the full-frame count (320 * 470) of the
         * first test, so all three must change together.
         */
        final Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);

        @Override
        public Canvas lockCanvas() {
            // Each lock wraps the same bitmap, so any pixel a frame leaves undrawn keeps the
            // previous frame's value.
            return new Canvas(frame);
        }
    }

    private final Surface surface = new Surface();
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Kept so the double-tap test can ask the service's shadow which activity it started.
     */
    private Wallpaper_Service service;

    /**
     * Creates the service and an engine on the test's surface and draws the first frame on a green
     * background. (The background is set directly: the "wallimage" file read, BitmapFactory.decodeFile,
     * needs java.io opened to Robolectric on JDK 17, which this build's test JVM does not do.)
     */
    private WallpaperService.Engine engine() {
        service = Robolectric.buildService(Wallpaper_Service.class).create().get();
        // Must precede onCreateEngine and onCreate so the engine's own getSurfaceHolder already
        // returns the test surface.
        ShadowEngine.holder = surface;
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(surface);
        engine.onSurfaceCreated(surface);
        // Assigned after onSurfaceCreated but before the looper runs, so the frame drawn at the
        // idle below already has the green 40x30 background.
        Wallpaper_Service.wallpaperBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Wallpaper_Service.wallpaperBitmap.eraseColor(Color.GREEN);
        // Runs the draw work the engine has posted, which produces the first frame.
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    private void nextFrame() {
        // Moves the main looper's clock on by 1 ms and runs whatever is due by then; the tests
        // take this as one new frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }

    /**
     * find compares exact ARGB values, so this only recognises a particle drawn with exactly the
     * colour found at (24, 24) of its drawable.
     */
    private static int colour(int drawable) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable)
                .getPixel(24, 24);
    }

    /** {count, mean x, mean y} of the frame's pixels of that colour. */
    private float[] find(int colour) {
        int[] pixels = new int[320 * 470];
        surface.frame.getPixels(pixels, 0, 320, 0, 0, 320, 470);
        float n = 0, x = 0, y = 0;
        for (int i = 0; i < pixels.length; i++) {
            // Exact equality: a pixel that is blended or scaled to a slightly different colour is
            // not counted.
            if (pixels[i] == colour) {
                n++;
                // Row-major index to coordinates: i = 645 gives x = 645 % 320 = 5 and y = 645 /
                // 320 = 2.
                x += i % 320;
                y += i / 320;
            }
        }
        // With no match, n is 0 and both means come out NaN, so a caller may use the means only
        // when the colour is present.
        return new float[]{n, x / n, y / n};
    }

    @Test
    public void frameShowsTheBackgroundAndTheChosenParticlesAndFollowsPreferenceChanges() {
        int heart = colour(R.drawable.loveup), rain = colour(R.drawable.rainbig);
        // Direction "1" with 25 items is expected to show hearts only; the first asserts check
        // that none of the other three particle colours appear.
        prefs.edit().putString("Heart_direction", "1").putInt("bubblenumber", 25).commit();
        engine();

        assertTrue(find(Color.GREEN)[0] > 0);
        assertTrue(find(heart)[0] > 0);
        assertEquals(0, find(rain)[0] + find(colour(R.drawable.snowflake0))[0] + find(colour(R.drawable.waterbubble_2))[0], 0);

        prefs.edit().putString("Heart_direction", "3").putInt("bubblenumber", 3).commit();
        // The commit alone updates the settings activity's static count, without any new frame.
        assertEquals(3, Wallpaper_Settings_Activity.maxItems);
        nextFrame();
        assertTrue(find(rain)[0] > 0);
        assertEquals(0, find(heart)[0], 0);

        prefs.edit().putBoolean("symbolheart", false).commit();
        nextFrame();
        // With symbolheart off, every pixel of the frame is the green background, so no particle
        // of any kind is drawn.
        assertEquals(320 * 470, find(Color.GREEN)[0], 0);
    }

    @Test
    public void touchPullsANearbyParticleToTheFinger() {
        int heart = colour(R.drawable.loveup);
        prefs.edit().putString("Heart_direction", "1").putInt("bubblenumber", 1).commit();
        WallpaperService.Engine engine = engine();
        float[] at = find(heart);
        // The finger goes 60 px to the side of the heart's mean position, toward the middle, so it
        // stays on the surface: a heart at x = 250 gives a finger at x = 190.
        float x = at[1] > 160 ? at[1] - 60 : at[1] + 60, y = at[2];

        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // 999 is larger than any Manhattan distance possible on 320x470 (at most 790), so the
        // first frame always lowers it.
        float nearest = 999;
        for (int i = 0; i < 30; i++) {
            nextFrame();
            at = find(heart);
            // Manhattan distance from the heart's mean position to the finger; the test passes if
            // some frame within 30 brings it under 3 px.
            nearest = Math.min(nearest, Math.abs(at[1] - x) + Math.abs(at[2] - y));
        }
        assertTrue(nearest < 3);
    }

    /**
     * Two down/up pairs at (100, 100), 100 ms apart, with event times counted from t.
     */
    private static void doubleTap(WallpaperService.Engine engine, long t) {
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void doubleTapOpensStartActivityOnlyWhenSwitchedOn() {
        WallpaperService.Engine engine = engine();
        // double_tap is not set yet, so a double tap must start nothing.
        doubleTap(engine, 1000);
        assertNull(shadowOf(service).getNextStartedActivity());

        prefs.edit().putBoolean("double_tap", true).commit();
        // Starts at 5000, long after the first pair's event times.
        doubleTap(engine, 5000);
        Intent intent = shadowOf(service).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("position", -1));
        // A service is not an activity context, so Android needs FLAG_ACTIVITY_NEW_TASK to start
        // an activity from it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
