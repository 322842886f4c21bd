package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.SplashScreenActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import app.common.EditorAssets;
import sticker.StickerView;

/** What CategoriesActivity and FrameSelection do around an editor, done directly. */
final class EditorTests {

    static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** A downloaded pack frame, as FrameSelection keeps it in filesDir. */
    static String packFile(Activity editor, int w, int h) throws IOException {
        File pack = new File(editor.getFilesDir(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(pack)) {
            solid(w, h, Color.WHITE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return pack.getPath();
    }

    /** The photo in lastPreviewBitmap, one white sticker in FrameSelection's offline cache, no ads. */
    static <T extends Activity> T open(Class<T> editor) {
        EditorAssets.lastPreviewBitmap = solid(200, 300, Color.BLUE);
        EditorAssets.bitmapCache = new ArrayList<>();
        EditorAssets.bitmapCache.add(solid(40, 20, Color.WHITE));
        SplashScreenActivity.interstitialAd = null;
        SplashScreenActivity.timerFinished = false;
        SplashScreenActivity.adShowCount = 0;
        StartActivity.adSlots = null;
        T activity = Robolectric.buildActivity(editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Checks the request, then answers it as FrameSelection does for a grid item or a pack file. */
    static void pick(Activity editor, String category, int requestCode, String type) {
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(FrameSelection.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(category, request.intent.getStringExtra("type"));
        assertEquals(requestCode, request.requestCode);
        Intent data = new Intent().putExtra("from", "first").putExtra("type", type).putExtra("pos", 0);
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The white sticker (JPEG may shift it a little) over the blue photo. */
    static boolean white(int pixel) {
        return Color.red(pixel) > 220 && Color.green(pixel) > 220 && Color.blue(pixel) > 220;
    }

    /**
     * Confirms the sticker just picked, selects it again, dims it and cancels: the edit is undone
     * and the sticker stays on the canvas.
     */
    static void cancelEditOfPlacedSticker(Activity editor, int yes, int canvas, int opacity, int no) {
        editor.findViewById(yes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RelativeLayout stickers = editor.findViewById(canvas);
        StickerView sticker = (StickerView) stickers.getChildAt(0);
        sticker.performClick();
        ((SeekBar) editor.findViewById(opacity)).setProgress(51);
        editor.findViewById(no).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, stickers.getChildCount());
        assertEquals(1f, sticker.getOpacity(), 0.001f);
    }

    /** The editor finished with RESULT_OK and a path under key to a file that decodes. */
    static Bitmap saved(Activity editor, String key) {
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Bitmap image = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra(key));
        assertNotNull(image);
        return image;
    }
}
