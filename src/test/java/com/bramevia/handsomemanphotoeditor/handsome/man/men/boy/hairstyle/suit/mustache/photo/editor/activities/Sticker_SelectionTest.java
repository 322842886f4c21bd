/*
 * Robolectric tests for Sticker_Selection, the picker fed by the list at
 * BgEraserSelection.savedJsonPath, and for BgEraserSelection fetching that list when it is
 * missing. A local HttpServer on a free port serves the list, a 404 path and a PNG, so downloads
 * go over real HTTP. Background work is awaited by polling with short sleeps and
 * BgEraserSelectionTest.idle(). Each test sets StartActivity's static ad fields and savedJsonPath
 * before starting a screen, because the screens read them when they start.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import app.common.EditorAssets;
import app.common.NativeAdViewHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Sticker_SelectionTest {

    /**
     * One server runs per test; serve() starts it and stop() shuts it down.
     */
    private HttpServer server;

    /** Serves /list.json as the sticker list, /gone as 404, any other path as the same 40x40 PNG. */
    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is encoded once, and the same bytes answer every image request, so any
        // downloaded sticker decodes as 40x40.
        BgEraserSelectionTest.solid(40, 40, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 90, png);
        // Port 0 lets the system choose a free port, and base() reads the chosen port back so that
        // the URLs in the list point at this server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The served list builds its URLs from base() at request time, so they match the
            // running port.
            byte[] body = path.equals("/list.json") ? list(base(), 3).getBytes() : png.toByteArray();
            // "/gone" answers with 404 but still sends the PNG body, so only the status code marks
            // the failure.
            ex.sendResponseHeaders(path.equals("/gone") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
        // This clears the property set in listFileMissingIsFetchedFromTheRemoteListFirst, so the
        // db.json path does not reach other tests.
        System.clearProperty("firebase.database.json");
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The saved list, as BgEraserSelection leaves it: one category "Cool" with n stickers. */
    static String list(String base, int n) {
        // The category array names "Cool", and its stickers sit under the key "Cool Stickers". For
        // n = 2, the stickers are s0 and s1 with URLs base/s0.png and base/s1.png, and a comma
        // comes before every sticker except the first.
        StringBuilder s = new StringBuilder("{\"Stickers\":[{\"name\":\"Cool\"}],\"Cool Stickers\":[");
        for (int i = 0; i < n; i++) {
            s.append(i == 0 ? "" : ",").append("{\"id\":\"s").append(i).append("\",\"url\":\"").append(base).append("/s").append(i).append(".png\"}");
        }
        return s.append("]}").toString();
    }

    /**
     * Writes an n-sticker list into the files folder and points savedJsonPath at it. It then
     * starts the picker and idles so that the grid is filled.
     */
    private Sticker_Selection open(int n) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MenPhotoEditor/MenEditor.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), list(base(), n).getBytes());
        BgEraserSelection.savedJsonPath = file.getPath();
        Sticker_Selection a = Robolectric.buildActivity(Sticker_Selection.class).setup().get();
        BgEraserSelectionTest.idle();
        return a;
    }

    @Test
    public void stickersListedFromTheSavedListAndOneDownloaded() throws Exception {
        StartActivity.nativeAds.clear();
        // With no native ads and no popup ad, the grid holds stickers only, which is why 3
        // stickers give 3 items.
        StartActivity.popupAdLoaded = false;
        Sticker_Selection a = open(3);
        TabLayout tabs = a.findViewById(R.id.tablayout);
        assertEquals("Cool", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        RecyclerView grid = a.findViewById(R.id.recyclerview_stickers);
        assertEquals(3, grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageview).performClick();
        // The test polls up to 500 times at 10 ms, about 5 seconds, until the picker finishes
        // after the download.
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            BgEraserSelectionTest.idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String path = shadowOf(a).getResultIntent().getStringExtra("sticker");
        // The returned path ends in the category's folder and the name from the URL, which is
        // s1.png for position 1.
        assertTrue(path, path.endsWith("Cool Stickers/s1.png"));
        assertEquals(40, BitmapFactory.decodeFile(path).getWidth());
    }

    @Test
    public void adRowsComeFromTheNativeAdsElseThePopupAd() throws Exception {
        StartActivity.nativeAds.clear();
        StartActivity.nativeAds.add(new UnifiedNativeAd());
        StartActivity.popupAdLoaded = false;
        // The first case has one native ad and no popup ad; the second has no native ads but a
        // loaded popup ad. Both must produce the same ad rows.
        assertAdRow(open(22));

        StartActivity.nativeAds.clear();
        StartActivity.popupAdLoaded = true;
        StartActivity.popupNativeAd = new UnifiedNativeAd();
        assertAdRow(open(22));
    }

    @Test
    public void listFileMissingIsFetchedFromTheRemoteListFirst() throws Exception {
        EditorAssets.lastPreviewBitmap = null;
        BgEraserSelection a = Robolectric.buildActivity(BgEraserSelection.class).setup().get();
        File saved = new File(BgEraserSelection.savedJsonPath);
        File db = new File(a.getFilesDir(), "db.json");
        // This property points the database read at db.json, where the test then writes
        // "menjsonlink".
        System.setProperty("firebase.database.json", db.getPath());

        // the list URL fails: nothing opens, the list stays missing
        saved.delete();
        Files.write(db.toPath(), ("{\"menjsonlink\":\"" + base() + "/gone\"}").getBytes());
        a.findViewById(R.id.bg_eraser_sticker).performClick();
        // The test polls until a toast appears, which shows that the failed fetch has finished.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            BgEraserSelectionTest.idle();
        }
        assertEquals("Try After Some Time", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The failed fetch leaves no list file behind.
        assertFalse(saved.exists());

        // "menjsonlink" names the served list: it is saved, then the picker opens
        Files.write(db.toPath(), ("{\"menjsonlink\":\"" + base() + "/list.json\"}").getBytes());
        a.findViewById(R.id.bg_eraser_sticker).performClick();
        Intent next = null;
        // The test polls until the picker activity is started.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            BgEraserSelectionTest.idle();
            next = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(Sticker_Selection.class.getName(), next.getComponent().getClassName());
        // The saved file equals the served list after a JSONObject round trip. It is therefore
        // stored in JSONObject's serialised form, not byte for byte as served.
        assertEquals(new JSONObject(list(base(), 3)).toString(), new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void aFailedDownloadIsNotReturnedNorKeptAsTheSticker() throws Exception {
        StartActivity.nativeAds.clear();
        StartActivity.popupAdLoaded = false;
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MenPhotoEditor/MenEditor.txt");
        file.getParentFile().mkdirs();
        // The only sticker's URL is changed to "/gone", so its download gets a 404.
        Files.write(file.toPath(), list(base(), 1).replace("/s0.png", "/gone").getBytes());
        BgEraserSelection.savedJsonPath = file.getPath();
        Sticker_Selection a = Robolectric.buildActivity(Sticker_Selection.class).setup().get();
        BgEraserSelectionTest.idle();

        RecyclerView grid = a.findViewById(R.id.recyclerview_stickers);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview).performClick();
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            BgEraserSelectionTest.idle();
        }
        assertNotEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // After the 404, nothing is left at the sticker's download location.
        assertFalse(new File(a.getFilesDir(), "MenPhotoEditor/.Downloads/Stickers/Cool Stickers/s0.png").exists());
    }

    @Test
    public void leavingDuringADownloadOrWithTheListGoneBadDoesNotCrash() throws Exception {
        StartActivity.nativeAds.clear();
        StartActivity.popupAdLoaded = false;
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MenPhotoEditor/MenEditor.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), list(base(), 3).getBytes());
        BgEraserSelection.savedJsonPath = file.getPath();
        ActivityController<Sticker_Selection> c = Robolectric.buildActivity(Sticker_Selection.class).setup();
        BgEraserSelectionTest.idle();
        RecyclerView grid = c.get().findViewById(R.id.recyclerview_stickers);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageview).performClick();

        // turned while the sticker downloads; the saved list is empty by now
        Files.write(file.toPath(), new byte[0]);
        // recreate replaces the activity with a new one, which reads the now empty list while the
        // tapped download may still be running.
        c.recreate();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            BgEraserSelectionTest.idle();
        }
        // The empty list gives no tabs, and the new screen stays open.
        assertEquals(0, ((TabLayout) c.get().findViewById(R.id.tablayout)).getTabCount());
        assertFalse(c.get().isFinishing());
    }

    /** 22 stickers: the ad goes in at 0 and 22 of the growing list, the first is dropped. */
    private static void assertAdRow(Sticker_Selection a) {
        RecyclerView grid = a.findViewById(R.id.recyclerview_stickers);
        // The count traces as 22 stickers, plus an ad at 0 and another at 22, which makes 24.
        // Dropping index 0 leaves 23 items and moves the second ad to 21.
        assertEquals(23, grid.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition only finds rows that are laid out, so the grid is
        // scrolled to 21 and idled first.
        grid.scrollToPosition(21);
        BgEraserSelectionTest.idle();
        assertTrue(grid.findViewHolderForAdapterPosition(21) instanceof NativeAdViewHolder);
        // View type 0 at position 22 is an ordinary sticker row, the last sticker.
        assertEquals(0, grid.getAdapter().getItemViewType(22));
    }
}
