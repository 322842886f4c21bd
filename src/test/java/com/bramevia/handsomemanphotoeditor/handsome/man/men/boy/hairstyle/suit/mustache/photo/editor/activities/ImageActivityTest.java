/*
 * Follows a photo from the home screen's gallery and camera buttons through the crop screen to
 * CategoriesActivity, under Robolectric with native graphics. The picked or captured image is a
 * 60x40 four-colour bitmap, so after a crop and a right turn, sampling pixels shows which
 * quadrants survived and where they went. viaStart answers the picker's intent and drag moves the
 * crop frame in image pixels. doneAndReachCategories checks that Done starts exactly one activity
 * and that CategoriesActivity shows the same bitmap held in ImageActivity.croppedImage. The camera
 * path also sets up a loaded interstitial and expects it to be counted once.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.CategoriesActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.Openads;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.SplashScreenActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

/** Home screen photo buttons -> crop screen -> CategoriesActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {

    /** 60x40: red top-left, green top-right, blue bottom-left, yellow bottom-right. */
    private static Bitmap quadrants() {
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 60; x++) {
                // Rows 0 to 19 form the top half and columns 0 to 29 the left half, so for example
                // (45, 30) is yellow.
                b.setPixel(x, y, y < 20 ? (x < 30 ? Color.RED : Color.GREEN) : (x < 30 ? Color.BLUE : Color.YELLOW));
            }
        }
        return b;
    }

    private static void assertColor(int expected, Bitmap b, int x, int y) {
        // Each channel may be off by less than 40, to allow for JPEG compression and blending
        // after the crop is scaled and turned.
        int c = b.getPixel(x, y);
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.red(expected)) < 40
                && Math.abs(Color.green(c) - Color.green(expected)) < 40 && Math.abs(Color.blue(c) - Color.blue(expected)) < 40);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drags on the crop view from one pixel of the shown image to another. */
    private static void drag(CropImageView view, float fromX, float fromY, float toX, float toY) {
        // The points are in pixels of the shown bitmap. mapPoints rewrites them in place as view
        // coordinates, so p[0..1] is the press point and p[2..3] the release point.
        float[] p = {fromX, fromY, toX, toY};
        view.getImageMatrix().mapPoints(p);
        // Down at 0 ms, move at 10 ms and up at 20 ms form one drag, each event placed at its
        // target point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, p[2], p[3], 0));
    }

    /** The home screen's button gives an intent; its result, answered by the picker, opens ImageActivity. */
    private static Intent viaStart(int button, Intent answer, String expectedAction) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(button).performClick();
        // The button must start an activity for result with the expected action.
        Intent asked = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(expectedAction, asked.getAction());
        // The picker's answer is fed back as RESULT_OK. The home screen must then start
        // ImageActivity, whose intent is returned after the queue is cleared.
        shadowOf(start).receiveResult(asked, Activity.RESULT_OK, answer);
        Intent crop = shadowOf(start).getNextStartedActivity();
        shadowOf(start).clearNextStartedActivities();
        assertEquals(ImageActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    private static Bitmap doneAndReachCategories(ImageActivity crop) {
        crop.findViewById(R.id.buttonDone).performClick();
        idle(1000);
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one activity may be started after Done.
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertTrue(crop.isFinishing());
        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) categories.findViewById(R.id.main_image)).getDrawable()).getBitmap();
        // CategoriesActivity must show the same bitmap object held in ImageActivity.croppedImage.
        assertSame(ImageActivity.croppedImage, shown);
        return shown;
    }

    @Test
    public void galleryPhotoIsTurnedByItsExifCroppedRotatedAndReachesCategories() throws Exception {
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        try (OutputStream out = new FileOutputStream(jpeg)) {
            // The quadrant image is written as a full-quality JPEG, and EXIF orientation 6, a
            // 90-degree clockwise turn, is added to it afterwards.
            quadrants().compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content Uri is answered with the file's bytes, so opening it reads the JPEG together
        // with its EXIF.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
        // There is no interstitial object and one show is already counted, unlike the loaded-ad
        // state the camera test sets up.
        SplashScreenActivity.interstitialAd = null;
        SplashScreenActivity.timerFinished = false;
        SplashScreenActivity.adShowCount = 1;

        Intent intent = viaStart(R.id.btn_gallery, new Intent().setData(picked), Intent.ACTION_GET_CONTENT);
        assertEquals("gallery", intent.getStringExtra("datafrom"));
        assertEquals(picked.toString(), intent.getStringExtra("img_path"));
        ImageActivity crop = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // The image loads off the main thread, so the loop waits up to about 5 seconds for the
        // crop view's drawable.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        // EXIF 6 turned it upright: 40x60, blue red / yellow green. Keep the right half, then turn it.
        drag(view, 0, 0, 20, 0);
        crop.findViewById(R.id.buttonRotateRight).performClick();
        idle(1000);

        Bitmap result = doneAndReachCategories(crop);
        // Worked example: the upright image is 40x60, and its right half, 20x60, is red over
        // green. Turning right puts the top on the right, giving 60x20 with green at (10, 10) and
        // red at (50, 10).
        assertEquals(60, result.getWidth());
        assertEquals(20, result.getHeight());
        assertColor(Color.GREEN, result, 10, 10);
        assertColor(Color.RED, result, 50, 10);
    }

    @Test
    public void cameraPhotoIsCroppedRotatedAndReachesCategoriesAfterTheInterstitial() throws Exception {
        // A loaded interstitial, a running 50-second timer with 50 ms ticks, timerFinished false
        // and zero shows set up the state in which the camera path must count one show.
        SplashScreenActivity.interstitialAd = new InterstitialAd(RuntimeEnvironment.getApplication());
        SplashScreenActivity.interstitialAd.loadAd(new AdRequest.Builder().build());
        SplashScreenActivity.adRequest = new AdRequest.Builder().build();
        SplashScreenActivity.countDownTimer = new CountDownTimer(50000, 50) {
            public void onTick(long l) {
            }

            public void onFinish() {
            }
        };
        SplashScreenActivity.timerFinished = false;
        SplashScreenActivity.adShowCount = 0;
        idle(0);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_camera).performClick();
        Intent asked = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        // the camera app writes the photo to the app's FileProvider Uri (cache-path "cache")
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(start.getPackageName() + ".provider", output.getAuthority());
        assertEquals("cache", output.getPathSegments().get(0));
        // The test plays the camera app: it writes the quadrant PNG to the cache-dir file named by
        // the Uri's last segment.
        File photo = new File(start.getCacheDir(), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            quadrants().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera's result carries no data; the photo exists only in that file.
        shadowOf(start).receiveResult(asked, Activity.RESULT_OK, null);
        Intent intent = shadowOf(start).getNextStartedActivity();
        shadowOf(start).clearNextStartedActivities();
        assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse("gallery".equals(intent.getStringExtra("datafrom")));
        // The crop screen receives the file's absolute path rather than a content Uri.
        assertEquals(photo.getAbsolutePath(), intent.getStringExtra("img_path"));

        ImageActivity crop = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // Runs due main-looper work so the crop view holds the image before the drag.
        idle(0);
        // keep the left half (red over blue), then turn it: blue, red
        drag(view, 60, 40, 30, 40);
        crop.findViewById(R.id.buttonRotateRight).performClick();
        idle(1000);

        Bitmap result = doneAndReachCategories(crop);
        // Worked example: the left half, 30x40, is red over blue. Turned right it becomes 40x30,
        // with blue at (10, 15) and red at (30, 15).
        assertEquals(40, result.getWidth());
        assertEquals(30, result.getHeight());
        assertColor(Color.BLUE, result, 10, 15);
        assertColor(Color.RED, result, 30, 15);
        // The interstitial must be counted once, and Openads.isShowing must be false afterwards.
        assertEquals(1, SplashScreenActivity.adShowCount);
        assertFalse(Openads.isShowing);
    }
}
