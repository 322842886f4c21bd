/*
 * Robolectric tests of the dress editor, opened as the class comment says. open() resets the ad
 * statics of StartActivity and SplashScreenActivity and waits one second of looper time for
 * segmentation to finish. Most tests press a button, check the request code of the activity it
 * starts, and answer with receiveResult as FrameSelection or EraserActivity would. Save paths must
 * finish with RESULT_OK and a "dresses_pat" file as wide as the capture layout. These statics
 * outlive a single test, so each test sets the ones it relies on.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.SplashScreenActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.erasing.EraserActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import app.common.EditorAssets;
import app.common.NativeAdHolder;

/** Opened as CategoriesActivity does: request 44 on EditorAssets.lastPreviewBitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Dresses_ActivityTest {
    /**
     * Reassigned by every open; the exit test opens twice and checks only the second activity
     * after that.
     */
    private Dresses_Activity activity;

    private static Bitmap picture(int color) {
        Bitmap b = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * The ad statics are cleared before building, so no ad is shown unless a test sets one up
     * afterwards.
     */
    private void open(Bitmap photo) {
        EditorAssets.lastPreviewBitmap = photo;
        StartActivity.adSlots = null;
        SplashScreenActivity.interstitialAd = null;
        activity = Robolectric.buildActivity(Dresses_Activity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Moves the clock one second so that delayed work, such as closing the loading dialog,
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Assumes the view holds a BitmapDrawable; any other drawable fails with a ClassCastException.
     */
    private Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private Intent clickStarts(int id, int requestCode) {
        activity.findViewById(id).performClick();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    private void assertReturnsAPictureOfTheScreen() {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("dresses_pat"));
        // The saved file is the capture layout drawn to a bitmap, so its width must match the
        // layout's.
        assertEquals(activity.findViewById(R.id.capture_dress_rel_layout).getWidth(), saved.getWidth());
    }

    @Test
    public void segmentationPutsTheCutOutOnScreen() {
        open(picture(Color.GREEN));
        assertTrue(shown(R.id.gal_image).sameAs(picture(Color.GREEN)));
        // The cut-out shown is the activity's static foregroundbmp object itself, with the photo's
        // green pixels.
        assertSame(Dresses_Activity.foregroundbmp, shown(R.id.gal_image));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedSegmentationClosesTheLoadingDialog() {
        Bitmap recycled = picture(Color.GREEN);
        // A recycled photo makes segmentation fail: the test expects a "Fail" toast and the
        // loading dialog closed anyway.
        recycled.recycle();
        open(recycled);
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // with no cut-out on screen, flip leaves the screen as it is
        activity.findViewById(R.id.image_flip).performClick();
        // Flip with no cut-out on screen must neither crash nor close the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void framesAndBackgroundsComeFromFrameSelection() throws Exception {
        open(picture(Color.GREEN));
        // Position 0 of the cache is the red picture, so answering "position" with pos 0 must show
        // that exact object.
        EditorAssets.bitmapCache.clear();
        EditorAssets.bitmapCache.add(picture(Color.RED));
        Intent started = clickStarts(R.id.suits, 400);
        assertEquals(FrameSelection.class.getName(), started.getComponent().getClassName());
        assertEquals("Suits", started.getStringExtra("type"));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("from", "first").putExtra("type", "position").putExtra("pos", 0));
        idle();
        assertSame(EditorAssets.bitmapCache.get(0), shown(R.id.frame_image));

        File file = new File(activity.getFilesDir(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // When "type" holds a file path, the background is read from that file, so its blue pixel
        // shows at (0, 0).
        started = clickStarts(R.id.bg_clk, 500);
        assertEquals("potrate", started.getStringExtra("type"));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("from", "first").putExtra("type", file.getPath()));
        idle();
        assertEquals(Color.BLUE, shown(R.id.background).getPixel(0, 0));
    }

    @Test
    public void eraserResultReplacesTheCutOut() {
        open(picture(Color.GREEN));
        Intent started = clickStarts(R.id.erase_clk, 222);
        assertEquals("dress", started.getStringExtra("from"));
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, started).setup().get();
        idle();
        eraser.findViewById(R.id.eraser_save).performClick();
        shadowOf(activity).receiveResult(started, shadowOf(eraser).getResultCode(), null);
        // The eraser's static saved flag is set by pressing save, and the cut-out becomes its
        // static finalBitmap.
        assertTrue(EraserActivity.saved);
        assertSame(EraserActivity.finalBitmap, shown(R.id.gal_image));
    }

    @Test
    public void saveAfterTheInterstitialReturnsThePicturePath() {
        open(picture(Color.GREEN));
        SplashScreenActivity.interstitialAd = new InterstitialAd(activity);
        SplashScreenActivity.adRequest = new AdRequest.Builder().build();
        SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
        // The timer only needs to exist; its callbacks do nothing.
        SplashScreenActivity.countDownTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
            }
        };
        // With the timer not finished and the count at 0, save is expected to go through the
        // interstitial first and still return the picture.
        SplashScreenActivity.timerFinished = false;
        SplashScreenActivity.adShowCount = 0;
        idle();

        activity.findViewById(R.id.image_dress_save).performClick();
        idle();
        // The interstitial was shown exactly once before the result.
        assertEquals(1, SplashScreenActivity.adShowCount);
        assertReturnsAPictureOfTheScreen();
    }

    @Test
    public void saveWithoutAnInterstitialSavesOnce() {
        open(picture(Color.GREEN));
        // With the timer finished and no interstitial (open cleared it), save runs straight away.
        SplashScreenActivity.timerFinished = true;
        SplashScreenActivity.adShowCount = 0;
        activity.findViewById(R.id.image_dress_save).performClick();
        // Exactly one media-scanner broadcast means the picture was saved once, not twice.
        assertEquals(1, shadowOf(activity).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count());
        assertReturnsAPictureOfTheScreen();
    }

    @Test
    public void exitDialogShowsAnAdAndNoLeavesYesSaves() {
        open(picture(Color.GREEN));
        // One loaded native ad in adSlots; the exit dialog places it as the single child of its
        // placeholder.
        NativeAdHolder slot = new NativeAdHolder();
        slot.setNativeAd(new UnifiedNativeAd());
        slot.markLoaded();
        StartActivity.adSlots = new ArrayList<>(Collections.singletonList(slot));
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(1, ((FrameLayout) dialog.findViewById(R.id.fl_adplaceholder)).getChildCount());
        // "No" leaves without saving: RESULT_CANCELED.
        dialog.findViewById(R.id.no_exit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        open(picture(Color.GREEN));
        // The back button on screen opens the same exit dialog, and "yes" saves and returns the
        // picture.
        activity.findViewById(R.id.dress_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_exit).performClick();
        assertReturnsAPictureOfTheScreen();
    }
}
