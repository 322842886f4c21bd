/*
 * Drives the two effects screens, Effects_Activity and Effects_More, under Robolectric with native
 * graphics. Each test starts from a plain 60x40 photo placed in EditorAssets.lastPreviewBitmap.
 * Every check draws the picture view and compares its centre pixel, so colour effects, overlays,
 * seek bars, reset and cancelled panels are judged by what is actually drawn. Saving is followed
 * through to the PNG named in the "effect_pat" result extra, with one interstitial show counted
 * when an ad is loaded and the timer is still running. Failed writes must finish the screen
 * without RESULT_OK.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.Openads;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.SplashScreenActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import app.common.EditorAssets;
import app.common.TestStorage;

/** Both effects screens, opened as CategoriesActivity opens them: the photo in lastPreviewBitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class EffectsScreensTest {
    /**
     * Every test photo is filled with this single colour, so an untouched picture has this value
     * at its centre, and any change shows up as a different pixel.
     */
    private static final int PHOTO = Color.rgb(200, 50, 50);

    @Before
    public void photo() {
        // The field is static, so it is set anew before each test instead of relying on what an
        // earlier test left there.
        EditorAssets.lastPreviewBitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        EditorAssets.lastPreviewBitmap.eraseColor(PHOTO);
        // The background part of paused AsyncTasks runs inline on the calling thread, while
        // results posted back to the main looper still need idling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The ad statics are reset so each test starts with no interstitial, a finished timer,
        // zero shows and no slots. One test sets them again to take the ad path.
        SplashScreenActivity.interstitialAd = null;
        SplashScreenActivity.timerFinished = true;
        SplashScreenActivity.adShowCount = 0;
        StartActivity.adSlots = null;
    }

    /**
     * Advances the paused main looper's clock by the given time and runs each task that falls due,
     * which lets delayed and posted work happen.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Draws the view into an ARGB bitmap of its laid-out size and reads the middle pixel. The view
     * must already have a size, since createBitmap throws for a zero width or height.
     */
    private static int centre(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
    }

    private static void tap(Activity activity, int recycler, int position) {
        // The 100 ms idle lets the strip lay out and bind its rows. For an unbound position
        // findViewHolderForAdapterPosition returns null and the click would throw.
        idle(100);
        RecyclerView strip = activity.findViewById(recycler);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static int savedCentre(Activity activity) throws Exception {
        // The screen must have finished with RESULT_OK. The path it returns must lie under the
        // public Downloads folder, and the file is decoded again so the check sees the written
        // pixels, not the drawn ones.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("effect_pat");
        assertTrue(path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()));
        byte[] png = Files.readAllBytes(new File(path).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        return saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
    }

    private static void assertColour(int expected, int actual) {
        // Each channel may differ by up to 2. For example, expected (101, 26, 26) accepts (102,
        // 25, 27). The failure message is the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) <= 2
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 2
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 2);
    }

    @Test
    public void tappedEffectIsShownAndSavedAsTheResult() throws Exception {
        Effects_Activity activity = Robolectric.buildActivity(Effects_Activity.class).setup().get();
        View picture = activity.findViewById(R.id.main_effects_ll);
        // Before any tap the picture shows the photo exactly.
        assertEquals(PHOTO, centre(picture));

        tap(activity, R.id.effect_color_recycler, 1);
        int shown = centre(picture);
        assertNotEquals(PHOTO, shown);
        // The photo's red and blue are 200 and 50. Equal red and blue therefore proves the effect
        // at position 1 changed the colour, without fixing its exact values.
        assertEquals(Color.red(shown), Color.blue(shown));

        activity.findViewById(R.id.effects_save).performClick();
        // One second of idling lets the save finish and post its result before the activity is
        // checked.
        idle(1000);
        // The saved PNG must match the drawn centre exactly, so the effect is written as it is
        // shown.
        assertEquals(shown, savedCentre(activity));
    }

    @Test
    public void seekBarsAdjustThePhotoAndResetMakesThemNeutral() {
        Effects_Activity activity = Robolectric.buildActivity(Effects_Activity.class).setup().get();
        View picture = activity.findViewById(R.id.main_effects_ll);
        SeekBar hue = activity.findViewById(R.id.seekbar_saturat);
        SeekBar brightness = activity.findViewById(R.id.bright_seekbar);
        SeekBar contrast = activity.findViewById(R.id.contrast_seekbar);

        // Contrast at 50 roughly halves each channel of (200, 50, 50), giving about (101, 26, 26)
        // within the tolerance of 2.
        contrast.setProgress(50);
        assertColour(Color.rgb(101, 26, 26), centre(picture));
        hue.setProgress(90);
        // This float overload with delta 4 fails when red is within 4 of 101. So hue at 90 must
        // move red more than 4 away from the contrast-only value.
        assertNotEquals(101, Color.red(centre(picture)), 4);
        hue.setProgress(0);
        // With hue and brightness both at 0 the picture must be pure black.
        brightness.setProgress(0);
        assertEquals(Color.BLACK, centre(picture));

        // Reset must bring brightness and contrast back to 100 and the picture back to within 2 of
        // the photo. Hue's progress is not checked.
        activity.findViewById(R.id.reset_effects).performClick();
        assertEquals(100, brightness.getProgress());
        assertEquals(100, contrast.getProgress());
        assertColour(PHOTO, centre(picture));
    }

    @Test
    public void appliedOverlayIsSavedAfterTheInterstitialCloses() throws Exception {
        Effects_More activity = Robolectric.buildActivity(Effects_More.class).setup().get();
        View picture = activity.findViewById(R.id.main_effects_ll);
        // On this screen the filters panel is opened through image_filters. The 500 ms idle lets
        // it become visible before its strip is tapped.
        activity.findViewById(R.id.image_filters).performClick();
        idle(500);
        View panel = activity.findViewById(R.id.filters_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());

        assertEquals(PHOTO, centre(picture));
        tap(activity, R.id.filters_bgs_recycler, 2);
        int shown = centre(picture);
        assertNotEquals(PHOTO, shown);
        // Apply hides the panel and keeps the overlay that was showing, so the centre pixel stays
        // at the same value.
        activity.findViewById(R.id.filters_apply).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(shown, centre(picture));

        // A loaded interstitial, a running one-second timer with empty callbacks and timerFinished
        // false make up the state in which a save counts one ad show.
        SplashScreenActivity.interstitialAd = new InterstitialAd(activity);
        SplashScreenActivity.adRequest = new AdRequest.Builder().build();
        SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
        SplashScreenActivity.countDownTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long left) {
            }

            public void onFinish() {
            }
        };
        SplashScreenActivity.timerFinished = false;
        idle(10);
        activity.findViewById(R.id.effects_save).performClick();
        idle(1000);
        // The save must count exactly one show, leave Openads.isShowing false, and still return
        // the overlaid picture as saved.
        assertEquals(1, SplashScreenActivity.adShowCount);
        assertFalse(Openads.isShowing);
        assertEquals(shown, savedCentre(activity));
    }

    @Test
    public void effectsPanelDontApplyReturnsToTheAppliedEffect() {
        Effects_More activity = Robolectric.buildActivity(Effects_More.class).setup().get();
        View picture = activity.findViewById(R.id.main_effects_ll);
        View effectsButton = activity.findViewById(R.id.effects_btn);
        // The expected colour of effect 3 is 255 minus each photo channel, so (200, 50, 50)
        // becomes (55, 205, 205).
        int negative = Color.rgb(55, 205, 205);

        effectsButton.performClick();
        idle(1000);
        tap(activity, R.id.effect_color_recycler, 3);
        // Don't-apply after tapping an effect brings the picture back to the photo.
        activity.findViewById(R.id.effects_dont_apply).performClick();
        assertEquals(PHOTO, centre(picture));

        effectsButton.performClick();
        idle(1000);
        tap(activity, R.id.effect_color_recycler, 3);
        activity.findViewById(R.id.effects_apply).performClick();
        assertEquals(negative, centre(picture));

        effectsButton.performClick();
        idle(1000);
        tap(activity, R.id.effect_color_recycler, 1);
        // Back while the effects panel is open hides the panel and drops the effect tapped at
        // position 1, leaving the negative that was applied.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.effect_layout).getVisibility());
        assertEquals(negative, centre(picture));
    }

    @Test
    public void cancelledPanelsGoBackToWhatWasApplied() {
        Effects_Activity effects = Robolectric.buildActivity(Effects_Activity.class).setup().get();
        // On Effects_Activity the filters strip is tapped without opening anything first, and
        // don't-apply must still leave the photo.
        tap(effects, R.id.filters_bgs_recycler, 2);
        effects.findViewById(R.id.filters_dont_apply).performClick();
        assertEquals(PHOTO, centre(effects.findViewById(R.id.main_effects_ll)));

        Effects_More activity = Robolectric.buildActivity(Effects_More.class).setup().get();
        View picture = activity.findViewById(R.id.main_effects_ll);
        View effectsButton = activity.findViewById(R.id.effects_btn);
        View filtersButton = activity.findViewById(R.id.image_filters);
        filtersButton.performClick();
        idle(500);
        tap(activity, R.id.filters_bgs_recycler, 2);
        activity.findViewById(R.id.filters_dont_apply).performClick();
        assertEquals(PHOTO, centre(picture));

        effectsButton.performClick();
        idle(1000);
        tap(activity, R.id.effect_color_recycler, 3);
        activity.findViewById(R.id.effects_apply).performClick();
        filtersButton.performClick();
        idle(500);
        tap(activity, R.id.filters_bgs_recycler, 2);
        activity.findViewById(R.id.filters_apply).performClick();
        // This is the picture with effect 3 and overlay 2 both applied. The later cancelled panels
        // must return to exactly this centre.
        int both = centre(picture);

        effectsButton.performClick();
        idle(1000);
        tap(activity, R.id.effect_color_recycler, 1);
        // Cancelling a newly tapped effect keeps both applied layers.
        activity.findViewById(R.id.effects_dont_apply).performClick();
        assertEquals(both, centre(picture));

        effectsButton.performClick();
        idle(1000);
        tap(activity, R.id.effect_color_recycler, 3);
        activity.findViewById(R.id.effects_apply).performClick();
        filtersButton.performClick();
        idle(500);
        // After effect 3 is applied again, tapping overlay 4 and then cancelling must leave the
        // picture as it was with overlay 2.
        tap(activity, R.id.filters_bgs_recycler, 4);
        activity.findViewById(R.id.filters_dont_apply).performClick();
        assertEquals(both, centre(picture));
    }

    @Test
    public void contrastWithNoPictureKeepsTheScreenOpen() {
        // With no photo in the static field, each screen takes a contrast change and a reset and
        // must stay open.
        EditorAssets.lastPreviewBitmap = null;
        for (Class<? extends Activity> screen : Arrays.asList(Effects_Activity.class, Effects_More.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ((SeekBar) activity.findViewById(R.id.contrast_seekbar)).setProgress(50);
            activity.findViewById(R.id.reset_effects).performClick();
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void failedWriteIsNotReturnedAsSaved() throws Exception {
        // A plain file is created at the path of the ".Effects" folder in Downloads, so no
        // directory can exist there while the file does.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".Effects");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        // Pass 0 runs with the folder path blocked. Pass 1, after the file is deleted, applies
        // TestStorage.fullDisk to each screen first.
        for (int fullDisk = 0; fullDisk < 2; fullDisk++) {
            for (Class<? extends Activity> screen : Arrays.asList(Effects_Activity.class, Effects_More.class)) {
                Activity activity = Robolectric.buildActivity(screen).setup().get();
                if (fullDisk == 1) {
                    TestStorage.fullDisk(folder, activity, "fileName");
                }
                activity.findViewById(R.id.effects_save).performClick();
                idle(1000);
                assertTrue(activity.isFinishing());
                // Either failure must finish the screen without RESULT_OK, so a failed save is
                // never reported as done.
                assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            }
            // then the folder can be made, but the disk is full
            folder.delete();
        }
    }

    @Test
    public void exitDialogYesSavesAndReturnsThePath() throws Exception {
        Effects_More activity = Robolectric.buildActivity(Effects_More.class).setup().get();
        // The back button opens the exit dialog, whose add_layout must be hidden.
        activity.findViewById(R.id.effects_back).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(View.GONE, exit.findViewById(R.id.add_layout).getVisibility());

        // Yes on the exit dialog saves and finishes the screen with the path. The saved file still
        // holds the photo's colour, since nothing was applied.
        exit.findViewById(R.id.yes_exit).performClick();
        assertColour(PHOTO, savedCentre(activity));
    }
}
