/*
 * Drives CategoriesActivity, the editing screen that shows ImageActivity.croppedImage, through
 * Robolectric: replacing the photo with an editor's result, saving with and without an
 * interstitial, and leaving through the exit dialog. The tests share static state
 * (ImageActivity.croppedImage, the SplashScreenActivity ad fields, EditorAssets.saveDirectory and
 * StartActivity.adSlots), so each test sets the fields it depends on before open() builds the
 * activity. Saving is checked by counting the files in the Creations folder and matching the one
 * started PhotoShare intent against them.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Looper;
import android.widget.ImageView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.ImageActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.ManStyles;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.PhotoShare;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import app.common.EditorAssets;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {

    /**
     * croppedImage must be set before building, because onCreate shows that very object, as the
     * first test checks with assertSame.
     */
    private static CategoriesActivity open() {
        ImageActivity.croppedImage = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        return Robolectric.buildActivity(CategoriesActivity.class).setup().get();
    }

    /**
     * Assumes main_image holds a BitmapDrawable; any other drawable throws ClassCastException and
     * an empty view throws NullPointerException.
     */
    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.main_image)).getDrawable()).getBitmap();
    }

    /** Saves, then the one file in Creations is the one PhotoShare opens. */
    private static void assertSavedOnceAndShared(CategoriesActivity categories, File creations) {
        // getNextStartedActivity removes the intent it returns, so the null on the second call
        // proves the save started exactly one activity.
        Intent share = shadowOf(categories).getNextStartedActivity();
        assertEquals(PhotoShare.class.getName(), share.getComponent().getClassName());
        assertNull(shadowOf(categories).getNextStartedActivity());
        File[] saved = creations.listFiles();
        assertEquals(1, saved.length);
        // A name such as Sketch42.jpg matches; the number part must hold at least one digit and
        // nothing else.
        assertTrue(saved[0].getName().matches("Sketch\\d+\\.jpg"));
        assertEquals(saved[0].getAbsolutePath(), share.getStringExtra("pathSave"));
    }

    /**
     * listFiles returns null when the folder does not exist yet, which the loop condition allows
     * for, so the method also works before the first save.
     */
    private static File emptyCreations() {
        File creations = new File(EditorAssets.saveDirectory, "Creations");
        File[] old = creations.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        return creations;
    }

    @Test
    public void photoIsShownAndAnEditorsResultReplacesIt() throws Exception {
        CategoriesActivity categories = open();
        assertSame(ImageActivity.croppedImage, shown(categories));

        categories.findViewById(R.id.ll_man).performClick();
        // The launch of ManStyles is posted rather than immediate, so one second of looper time is
        // run before reading the request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult asked = shadowOf(categories).getNextStartedActivityForResult();
        assertEquals(ManStyles.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(10, asked.requestCode);
        // The editor's result is a path to a 50 by 70 PNG under the "man_styles" extra, and
        // receiveResult delivers it to onActivityResult with request code 10.
        File edited = new File(RuntimeEnvironment.getApplication().getCacheDir(), "styled.png");
        try (OutputStream out = new FileOutputStream(edited)) {
            Bitmap.createBitmap(50, 70, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(categories).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("man_styles", edited.getAbsolutePath()));

        // The decoded result is stored in EditorAssets.lastPreviewBitmap and that same object is
        // shown, which the size check ties to the file written above.
        assertSame(EditorAssets.lastPreviewBitmap, shown(categories));
        assertEquals(50, shown(categories).getWidth());
        assertEquals(70, shown(categories).getHeight());
    }

    @Test
    public void saveWithNoInterstitialWritesOneFileAndOpensPhotoShareOnce() {
        // With interstitialAd null the save cannot go through an ad, so it must write the file and
        // start PhotoShare directly.
        SplashScreenActivity.interstitialAd = null;
        SplashScreenActivity.timerFinished = false;
        SplashScreenActivity.adShowCount = 1;
        File creations = emptyCreations();
        CategoriesActivity categories = open();

        categories.findViewById(R.id.main_edit_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertSavedOnceAndShared(categories, creations);
    }

    @Test
    public void saveAfterTheInterstitialIsClosed() {
        SplashScreenActivity.interstitialAd = new InterstitialAd(RuntimeEnvironment.getApplication());
        SplashScreenActivity.adRequest = new AdRequest.Builder().build();
        SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
        // Both timer callbacks do nothing, so timerFinished stays at the false set below for the
        // whole test.
        SplashScreenActivity.countDownTimer = new CountDownTimer(50000, 50) {
            public void onTick(long l) {
            }

            public void onFinish() {
            }
        };
        SplashScreenActivity.timerFinished = false;
        SplashScreenActivity.adShowCount = 0;
        File creations = emptyCreations();
        CategoriesActivity categories = open();

        categories.findViewById(R.id.main_edit_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertSavedOnceAndShared(categories, creations);
        // adShowCount going from 0 to 1 and isShowing ending false show the ad path ran to its
        // closed callback, and the save still happened only once.
        assertEquals(1, SplashScreenActivity.adShowCount);
        assertFalse(Openads.isShowing);
    }

    @Test
    public void backAsksAndYesLeaves() {
        // Cleared so the exit dialog runs with no native ad slot left by an earlier test.
        StartActivity.adSlots = null;
        CategoriesActivity categories = open();

        categories.findViewById(R.id.photo_sketch_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Choosing no only dismisses the dialog; the activity must keep running.
        dialog.findViewById(R.id.no_exit).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(categories.isFinishing());

        // The system back key shows the same exit dialog as the on-screen back button, so the
        // latest dialog is fetched again before choosing yes.
        categories.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_exit).performClick();
        assertTrue(categories.isFinishing());
    }
}
