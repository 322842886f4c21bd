/*
 * Exercises the saved-pictures gallery against three JPEGs in the creations folder. It covers
 * listing order, the empty state, opening the viewer behind an interstitial, and multi-select
 * delete and share through an action mode. The @Before writes the files and clears the static ad
 * fields on StartActivity and SplashScreenActivity, which would otherwise carry over between
 * tests. Helpers open the activity and drain the main looper, reach a grid cell by adapter
 * position and read the private actionMode field. Each test can then drive taps and inspect what
 * the activity started or broadcast.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.creations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.Openads;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.SplashScreenActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.TestStorage;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CreationsTest {
    private File oldest, middle, newest;

    @Before
    public void saveThreeCreations() throws Exception {
        File folder = TestStorage.creationsFolder();
        // Written out of order (1, 3, 2), so the expected newest-first listing cannot come from
        // write order. The third argument rises from oldest to newest.
        oldest = TestStorage.jpeg(folder, "Sketch1.jpg", 1_000_000);
        newest = TestStorage.jpeg(folder, "Sketch3.jpg", 3_000_000);
        middle = TestStorage.jpeg(folder, "Sketch2.jpg", 2_000_000);
        StartActivity.nativeAds.clear();
        StartActivity.popupAdLoaded = false;
        SplashScreenActivity.interstitialAd = null;
    }

    /**
     * Removes the active network from the shadow connectivity manager, so the activity sees no
     * connection.
     */
    private static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * setup() drives create, start and resume; idling afterwards runs whatever the activity posted
     * to the main thread before the test looks at it.
     */
    private static Creations open() {
        Creations activity = Robolectric.buildActivity(Creations.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Takes an adapter position, not a photo index: with an ad cell at position 2, position 3 is
     * the third photo.
     */
    private static View photo(Creations activity, int adapterPosition) {
        shadowOf(Looper.getMainLooper()).idle(); // lays the grid out again after a change
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        return grid.findViewHolderForAdapterPosition(adapterPosition).itemView.findViewById(R.id.imageView1);
    }

    /**
     * Reads the private field by reflection; null means no selection mode is active.
     */
    private static ActionMode actionMode(Creations activity) throws Exception {
        Field field = Creations.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(activity);
    }

    @Test
    public void listsNewestFirstAndATapOpensTheViewerOnceTheInterstitialCloses() {
        offline();
        Context app = RuntimeEnvironment.getApplication();
        SplashScreenActivity.interstitialAd = new InterstitialAd(app);
        SplashScreenActivity.adRequest = new AdRequest.Builder().build();
        SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
        // 50 s long with 50 ms ticks, and both callbacks are empty, so nothing runs as it counts.
        SplashScreenActivity.countDownTimer = new CountDownTimer(50000, 50) {
            public void onTick(long l) {
            }

            public void onFinish() {
            }
        };
        SplashScreenActivity.adShowCount = 0;
        SplashScreenActivity.timerFinished = false;
        Creations activity = open();
        assertEquals(Arrays.asList(newest.getAbsolutePath(), middle.getAbsolutePath(), oldest.getAbsolutePath()),
                Creations.imagePaths);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textempty).getVisibility());

        // The tap must not start the viewer at once. The viewer appears only after the looper is
        // drained, carrying the tapped position and the gallery origin, and the show count rises
        // from 0 to 1.
        photo(activity, 1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals("gallery", viewer.getStringExtra("from"));
        assertEquals(1, SplashScreenActivity.adShowCount);
        assertFalse(Openads.isShowing);
    }

    @Test
    public void withNoInterstitialATapOpensTheViewerOnce() {
        offline();
        // With the timer finished and no interstitial set, the tap starts the viewer directly; the
        // second read being null proves it was started only once.
        SplashScreenActivity.timerFinished = true;
        SplashScreenActivity.adShowCount = 0;
        Creations activity = open();
        photo(activity, 0).performClick();
        assertEquals(ImageViewer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFolderShowsTheEmptyState() {
        // All three files are gone before the activity reads the folder, so both empty-state views
        // must be visible.
        oldest.delete();
        middle.delete();
        newest.delete();
        Creations activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textempty).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_images).getVisibility());
    }

    @Test
    public void adGridSelectsByImageAndDeletesTheSelectedWithAMediaScan() throws Exception {
        // Two native ads give four cells: photo, photo, an ad of view type 1 at position 2, then
        // photo.
        StartActivity.nativeAds.addAll(Arrays.asList(new UnifiedNativeAd(), new UnifiedNativeAd()));
        Creations activity = open();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // photo, photo, ad, photo
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(1, grid.getAdapter().getItemViewType(2));

        // Position 3 is the oldest photo and position 0 the newest. A long press starts selection
        // and a plain tap then adds to it, as the subtitles show.
        photo(activity, 3).performLongClick();
        assertEquals("1 item selected", actionMode(activity).getSubtitle().toString());
        photo(activity, 0).performClick();
        assertEquals("2 items selected", actionMode(activity).getSubtitle().toString());

        actionMode(activity).getMenu().performIdentifierAction(R.id.delete1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialouge_text)).getText().toString().contains("2 images"));
        dialog.findViewById(R.id.positive_button).performClick();

        assertFalse(oldest.exists());
        assertFalse(newest.exists());
        assertTrue(middle.exists());
        // The expected scan order is newest then oldest, the reverse of the order they were
        // selected in.
        List<Uri> scanned = new ArrayList<>();
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())) {
                scanned.add(broadcast.getData());
            }
        }
        assertEquals(Arrays.asList(Uri.fromFile(newest), Uri.fromFile(oldest)), scanned);
        // After deleting, the activity starts a new Creations with CLEAR_TOP and finishes itself.
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Creations.class.getName(), reopened.getComponent().getClassName());
        assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheSelectedAsContentUrisAndEndsTheSelection() throws Exception {
        offline();
        // With no ads here, position 0 is Sketch3 and position 2 is Sketch1.
        Creations activity = open();
        photo(activity, 0).performLongClick();
        photo(activity, 2).performClick();

        actionMode(activity).getMenu().performIdentifierAction(R.id.share1, 0);
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does. The
        // streams are content URIs, Sketch3 then Sketch1, and sharing ends the action mode and
        // clears the selection.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        assertTrue(uris.get(0).getPath().endsWith("/Creations/Sketch3.jpg"));
        assertTrue(uris.get(1).getPath().endsWith("/Creations/Sketch1.jpg"));
        assertNull(actionMode(activity));
        assertEquals(0, ((SelectableAdapter<?>) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter()).getSelectedCount());
    }

    @Test
    public void homeScreenButtonOpensMyCreations() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.my_creations).performClick();
        assertEquals(Creations.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
