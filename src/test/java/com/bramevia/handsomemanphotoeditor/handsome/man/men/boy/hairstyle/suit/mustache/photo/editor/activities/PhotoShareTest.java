/*
 * Robolectric tests for PhotoShare, the screen that receives a saved photo's path in the
 * "pathSave" extra. Before each test a fresh JPEG is written and StartActivity's static ad slots
 * are cleared; open() then builds the activity and drains the main looper. The tests cover several
 * parts of the screen: the share chooser and its content Uri, the read-only grant to share
 * targets, the viewer and home buttons, the star-rating flow, where the native ad comes from, and
 * the promoted-apps grid that a JSON list file feeds.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.creations.ImageViewer;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.ratingbar.RotationRatingBar;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.NativeAdHolder;
import app.common.TestStorage;

@RunWith(RobolectricTestRunner.class)
public class PhotoShareTest {
    /**
     * This is the application id; the tests build the expected provider authority and store link
     * from it.
     */
    private static final String PKG = "com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor";
    /**
     * This is the photo that saveAJpeg writes for each test. The screen gets its path, and the
     * tests compare what the screen hands out against it.
     */
    private File saved;

    @Before
    public void saveAJpeg() throws Exception {
        // adSlots is static, so slots left by another test would change which ad the screen shows;
        // setting it to null makes every test start without slots.
        StartActivity.adSlots = null;
        saved = TestStorage.jpeg(TestStorage.creationsFolder(), "Sketch1.jpg", 1000);
    }

    private PhotoShare open() {
        Intent intent = new Intent().putExtra("pathSave", saved.getAbsolutePath());
        PhotoShare activity = Robolectric.buildActivity(PhotoShare.class, intent).setup().get();
        // Draining the main looper runs the work the screen posted while starting, before any view
        // is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void shareSendsTheFileAsContentUriAndTheButtonsNavigate() throws Exception {
        PhotoShare activity = open();

        activity.findViewById(R.id.more).performClick();
        // getNextStartedActivity returns the started intents in order, so each button check takes
        // the next one. The share comes wrapped in a chooser, and the ACTION_SEND sits in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo goes out as a content Uri under the app's own provider, not as a file path, so
        // the receiving app reads it through that provider.
        assertEquals("content", uri.getScheme());
        assertEquals(PKG + ".provider", uri.getAuthority());
        // the provider resolves the Uri back to the saved file
        try (Cursor file = activity.getContentResolver().query(uri, null, null, null, null)) {
            file.moveToFirst();
            assertEquals("Sketch1.jpg", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(saved.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        activity.findViewById(R.id.image_card).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), viewer.getStringExtra("filepath"));
        assertEquals("photoshare", viewer.getStringExtra("from"));

        activity.findViewById(R.id.home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // Home restarts StartActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen, so
        // the start screen is reused instead of having another copy stacked on top.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    /** Records the access that a share hands to each target app. */
    public static class GrantRecordingPhotoShare extends PhotoShare {
        /**
         * Holds the mode flags of each grantUriPermission call, in call order. The override only
         * records the flags and does not pass the grant on.
         */
        final List<Integer> granted = new ArrayList<>();

        @Override
        public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            granted.add(modeFlags);
        }
    }

    @Test
    public void shareTargetsMayReadTheSavedPhotoButNotWriteIt() {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.chat";
        target.activityInfo.name = "com.example.chat.Send";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), target);
        Intent intent = new Intent().putExtra("pathSave", saved.getAbsolutePath());
        GrantRecordingPhotoShare activity = Robolectric.buildActivity(GrantRecordingPhotoShare.class, intent).setup().get();

        activity.findViewById(R.id.more).performClick();
        // The list must hold a single grant with only the read flag; a write flag or a second
        // grant would change it.
        assertEquals(Arrays.asList(Intent.FLAG_GRANT_READ_URI_PERMISSION), activity.granted);
    }

    @Test
    public void lowRatingMailsFeedbackAndTopRatingOpensTheStoreOnce() {
        PhotoShare activity = open();
        RotationRatingBar stars = activity.findViewById(R.id.rotationratingbar_main);

        // A rating of 2 goes through the feedback dialog rather than the store.
        stars.setRating(2);
        activity.findViewById(R.id.yes).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userreview)).setText("More beards");
        dialog.findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The mail intent is also wrapped in a chooser. Its text is the typed review followed by a
        // fixed thank-you suffix.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals("More beards , Thank you for your feedback...", mail.getStringExtra(Intent.EXTRA_TEXT));

        // At 4 stars the store listing opens, and the "opened" value in the default shared
        // preferences is still 0 afterwards.
        stars.setRating(4);
        activity.findViewById(R.id.yes).performClick();
        assertEquals("market://details?id=" + PKG, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("opened", 0));

        stars.setRating(5);
        activity.findViewById(R.id.yes).performClick();
        assertEquals("market://details?id=" + PKG, shadowOf(activity).getNextStartedActivity().getDataString());
        // After a 5-star rating, a newly opened screen hides the rate text, so the prompt is not
        // offered again.
        assertEquals(View.GONE, open().findViewById(R.id.rate_text).getVisibility());
    }

    @Test
    public void nativeAdComesFromTheSecondSlotAndOneSlotIsNotEnough() {
        UnifiedNativeAd slotAd = new UnifiedNativeAd();
        NativeAdHolder first = new NativeAdHolder();
        NativeAdHolder second = new NativeAdHolder();
        second.setNativeAd(slotAd);
        second.markLoaded();
        // The screen takes its ad from index 1 of the slot list. The ad placed in the second
        // holder must be the one shown, while the first holder stays empty.
        StartActivity.adSlots = new ArrayList<>(Arrays.asList(first, second));
        FrameLayout placeholder = open().findViewById(R.id.fl_adplaceholder);
        UnifiedNativeAdView adView = placeholder.findViewById(R.id.ad);
        assertSame(slotAd, adView.getNativeAd());

        // a single slot has no get(1): the screen asks for its own ad
        StartActivity.adSlots = new ArrayList<>(Arrays.asList(second));
        adView = open().<FrameLayout>findViewById(R.id.fl_adplaceholder).findViewById(R.id.ad);
        assertNotNull(adView.getNativeAd());
        // With one slot, get(1) would be out of range, so the screen loads an ad of its own, which
        // is a different instance from the slot's ad.
        assertTrue(adView.getNativeAd() != slotAd);
    }

    @Test
    public void promotedAppsShowOnlyWhenTheirListFileExists() throws Exception {
        // Without the list file, the promoted-apps block stays hidden.
        assertEquals(View.GONE, open().findViewById(R.id.native_ad_ll).getVisibility());

        // This screen is opened only to read the adsFilePath where the list is expected.
        PhotoShare probe = open();
        File list = new File(probe.adsFilePath);
        list.getParentFile().mkdirs();
        // The saved JPEG serves as every app's icon, so loading an icon reads a local file.
        String icon = saved.getAbsolutePath();
        // "app_numbers" of "3,1" selects apps by their app_number in that order. The grid
        // therefore shows two cells, with "Three" first, and app 2 is left out.
        Files.write(list.toPath(), ("{\"all_ads\":["
                + "{\"app_number\":\"1\",\"app_name\":\"One\",\"app_icon_link\":\"" + icon + "\",\"app_play_store_link\":\"market://details?id=one\"},"
                + "{\"app_number\":\"2\",\"app_name\":\"Two\",\"app_icon_link\":\"" + icon + "\",\"app_play_store_link\":\"market://details?id=two\"},"
                + "{\"app_number\":\"3\",\"app_name\":\"Three\",\"app_icon_link\":\"" + icon + "\",\"app_play_store_link\":\"market://details?id=three\"}],"
                + "\"share_ads\":{\"app_numbers\":\"3,1\"}}").getBytes());

        PhotoShare activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.native_ad_ll).getVisibility());
        RecyclerView grid = activity.findViewById(R.id.ads_recyclerview);
        assertEquals(2, grid.getAdapter().getItemCount());
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Three", ((TextView) cell.findViewById(R.id.ad_text)).getText().toString());
        cell.findViewById(R.id.ad_image).performClick();
        assertEquals("market://details?id=three", shadowOf(activity).getNextStartedActivity().getDataString());
        // The list file is deleted so that later tests find no list and the block stays hidden.
        list.delete();
    }
}
