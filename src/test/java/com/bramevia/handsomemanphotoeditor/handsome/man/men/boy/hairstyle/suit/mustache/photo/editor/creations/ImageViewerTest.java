/*
 * Drives the single-picture viewer from two entry points. From the gallery it gets an index into
 * the static Creations.imagePaths list and can delete. From a share it gets a file path and hides
 * delete. Each test builds the activity with an intent and drains the main looper. It then checks
 * files, the static list, preferences and the activities the viewer starts.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.creations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.Wallpaper_Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.common.TestStorage;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /**
     * Builds the viewer through resume with the given extras, then runs what it posted to the main
     * thread.
     */
    private static ImageViewer open(Intent intent) {
        ImageViewer activity = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void galleryDeleteAsksThenRemovesTheFileAndReturnsToCreations() throws Exception {
        File folder = TestStorage.creationsFolder();
        File kept = TestStorage.jpeg(folder, "Sketch2.jpg", 2_000_000);
        File deleted = TestStorage.jpeg(folder, "Sketch1.jpg", 1_000_000);
        // Arrays.asList is fixed-size, so it is copied into an ArrayList that can shrink; index 1
        // is the file to delete.
        Creations.imagePaths = new ArrayList<>(Arrays.asList(kept.getAbsolutePath(), deleted.getAbsolutePath()));
        ImageViewer activity = open(new Intent().putExtra("position", 1).putExtra("from", "gallery"));

        // Delete asks first with the delete_photo_question text. Only the positive button removes
        // the file, drops its path from the static list and returns to Creations with CLEAR_TOP.
        activity.findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_photo_question),
                ((TextView) dialog.findViewById(R.id.dialouge_text)).getText().toString());
        dialog.findViewById(R.id.positive_button).performClick();

        assertFalse(deleted.exists());
        assertEquals(Arrays.asList(kept.getAbsolutePath()), Creations.imagePaths);
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(Creations.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setWallpaperWritesThePreferenceAndAsksForTheLiveWallpaper() throws Exception {
        File image = TestStorage.jpeg(TestStorage.creationsFolder(), "Sketch1.jpg", 1_000_000);
        ImageViewer activity = open(new Intent().putExtra("filepath", image.getAbsolutePath()).putExtra("from", "photoshare"));
        assertEquals(View.GONE, activity.findViewById(R.id.delete).getVisibility());

        activity.findViewById(R.id.setwall).performClick();
        // The wallpaper request is not there right after the click. The loop sleeps 20 ms and
        // drains the main looper up to 100 times, about two seconds, until a started-for-result
        // intent appears.
        ShadowActivity.IntentForResult request = null;
        for (int i = 0; i < 100 && request == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(request);
        // The chosen image path is stored under wallimage, and the request names Wallpaper_Service
        // as the live wallpaper to change to.
        assertEquals(image.getPath(), PreferenceManager.getDefaultSharedPreferences(activity).getString("wallimage", null));
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", request.intent.getAction());
        assertEquals(new ComponentName(activity, Wallpaper_Service.class),
                request.intent.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
    }
}
