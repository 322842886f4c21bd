/*
 * Robolectric tests of the wallpaper settings screen. Rows of its preference list are clicked by
 * position, and the test checks the values stored in the default SharedPreferences, which are the
 * keys the wallpaper test reads. The last test also checks the system-facing side: the preview
 * intent sent by the Set Wallpaper row, and the way the package manager resolves the service.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Wallpaper_Settings_ActivityTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity, taken
     * through setup() to the resumed state.
     */
    private final Wallpaper_Settings_Activity activity =
            Robolectric.buildActivity(Wallpaper_Settings_Activity.class).setup().get();

    /**
     * Idling first lets the list lay out its rows, since getChildAt only returns rows that are on
     * screen; idling afterwards runs the dialogs or list changes that the click posts.
     */
    private ListView click(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getListView();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void symbolheartAddsAndRemovesTheParticleItemsWhichStoreWhatTheWallpaperReads() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        PreferenceCategory particles = (PreferenceCategory) activity.findPreference("love_key");
        // With symbolheart on, the particle category holds two items (type and count), at list
        // positions 3 and 4.
        assertEquals(2, particles.getPreferenceCount());

        // Row 1 is the symbolheart switch: turning it off both stores false and removes the
        // category's items, and a second click puts both back.
        click(1);
        assertFalse(prefs.getBoolean("symbolheart", true));
        assertEquals(0, particles.getPreferenceCount());
        click(1);
        assertEquals(2, particles.getPreferenceCount());

        // Row 3 opens a list dialog; picking entry index 3 stores the string "3", the value that
        // gives rain in the wallpaper test.
        click(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        assertEquals("3", prefs.getString("Heart_direction", null));

        click(4);
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) count.findViewById(R.id.seekbar)).setProgress(7);
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, prefs.getInt("bubblenumber", 0));
    }

    @Test
    public void setWallpaperItemOpensThePreviewOfThisWallpaper() throws Exception {
        ListView list = click(0);
        assertEquals("Set Wallpaper", ((TextView) list.getChildAt(0).findViewById(R.id.pref_title)).getText().toString());

        // These literals are the values of WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER and
        // EXTRA_LIVE_WALLPAPER_COMPONENT, which open the system preview of one given live
        // wallpaper.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", intent.getAction());
        ComponentName wallpaper = intent.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals(new ComponentName(activity, Wallpaper_Service.class), wallpaper);
        // the system finds it as a live wallpaper whose settings are this screen
        ResolveInfo service = activity.getPackageManager().resolveService(
                new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(wallpaper), PackageManager.GET_META_DATA);
        // The system only binds a wallpaper service that is protected by BIND_WALLPAPER.
        assertEquals(Manifest.permission.BIND_WALLPAPER, service.serviceInfo.permission);
        // WallpaperInfo reads the service's wallpaper meta-data; its settings activity must be
        // this screen.
        assertEquals(Wallpaper_Settings_Activity.class.getName(), new WallpaperInfo(activity, service).getSettingsActivity());
    }
}
