/*
 * Robolectric tests for the Six_Packs editor's two save paths. With an interstitial loaded, the
 * save waits for the ad before writing; with no interstitial and an ad already shown, it writes
 * once. Both tests set static ad fields on SplashScreenActivity before tapping save, because the
 * save path depends on them. The second test also runs the shared cancel check on this screen's
 * own ids.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Looper;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.SplashScreenActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Six_PacksTest {

    @Test
    public void withALoadedInterstitialTheDownloadedMusclesAreSavedWhenTheAdCloses() throws Exception {
        Six_Packs editor = EditorTests.open(Six_Packs.class);
        SplashScreenActivity.adRequest = new AdRequest.Builder().build();
        // The timer's callbacks do nothing. With a 50000 ms total it cannot finish during the
        // test.
        SplashScreenActivity.countDownTimer = new CountDownTimer(50000, 50) {
            public void onTick(long left) {
            }

            public void onFinish() {
            }
        };
        SplashScreenActivity.interstitialAd = new InterstitialAd(editor);
        SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
        // Idling lets the ad load complete, so the ad counts as loaded when save is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.muscles).performClick();
        EditorTests.pick(editor, "Muscles", 301, EditorTests.packFile(editor, 40, 20));
        editor.findViewById(R.id.six_packs_save).performClick();
        // With a loaded ad, the save tap must not finish the screen at once.
        assertFalse("the ad comes first", editor.isFinishing());

        // Idling here runs the work that follows the ad, after which the screen returns the saved
        // path.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap image = EditorTests.saved(editor, "sixpacks_pat");
        assertTrue(EditorTests.white(image.getPixel(image.getWidth() / 2, image.getHeight() / 2)));
        // Exactly one ad show is counted, and a new load has started for the next save.
        assertEquals(1, SplashScreenActivity.adShowCount);
        assertTrue("the next ad is loading", SplashScreenActivity.interstitialAd.isLoaded());
    }

    @Test
    public void cancelOnAPlacedStickerUndoesItsEditAndWithoutAnAdTheImageIsSavedOnce() {
        Six_Packs editor = EditorTests.open(Six_Packs.class);
        editor.findViewById(R.id.six_pack_click).performClick();
        EditorTests.pick(editor, "Sixpacks", 301, "position");
        EditorTests.cancelEditOfPlacedSticker(editor, R.id.yes_sixpacks, R.id.relative_sixpack, R.id.opacity_seekbar_sixpacks, R.id.no_sixpacks);

        // no interstitial and an ad already shown
        SplashScreenActivity.adShowCount = 1;
        editor.findViewById(R.id.six_packs_save).performClick();
        EditorTests.saved(editor, "sixpacks_pat");
        // The test counts media-scanner broadcasts as a measure of writes; a second write from
        // this path would add a second broadcast.
        long scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count();
        assertEquals("written once", 1, scans);
    }
}
