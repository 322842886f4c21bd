/*
 * Runs FrameSelection against an HTTP server on the loopback address that serves a JSON list of
 * categories and a PNG for every thumbnail and frame. setUp writes a small JSON file whose
 * menjsonlink names that server's /list and points the firebase.database.json system property at
 * it, so the list the screen fetches comes from here. The tests cover the offline grid of built-in
 * drawables, downloading a pack's thumbnails and frames and getting a frame path back, a failed
 * list fetch, a saved list whose thumbnails are missing followed by a retry, and the Spike
 * screen's second category. A request for heldPath waits on the release latch, which lets a test
 * hold one download while it checks what the screen shows.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.common.EditorAssets;
import app.common.NativeAdHolder;

/**
 * JUnit makes a new instance for each test, so the server, latch and served map never carry over
 * from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameSelectionTest {
    /**
     * Maps a request path to its response body. A path with no entry gets a 404 with no body.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    /**
     * A one-shot latch: counting it down frees every request waiting on heldPath, and once down it
     * stays open.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Only a request whose path equals this value waits on release. A test sets it to one download
     * path, such as "/t/c3.png".
     */
    private String heldPath = "";
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Static ad slots are cleared and saving is enabled, so no earlier test's state carries
        // over.
        StartActivity.adSlots = null;
        EditorAssets.saveEnabled = true;
        // Port 0 lets the system pick a free port on the loopback address. The real port is read
        // back to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread, so a request blocked on release does
        // not stall the others. With no executor set, the server would handle requests on its one
        // dispatcher thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals(heldPath)) {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
            byte[] body = served.get(path);
            // A length of -1 means no body follows, which suits the 404. Otherwise the exact byte
            // count is sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        File db = File.createTempFile("database", ".json");
        Files.write(db.toPath(), ("{\"menjsonlink\":\"" + base + "/list\"}").getBytes());
        System.setProperty("firebase.database.json", db.getPath());
    }

    @After
    public void tearDown() {
        // Counting down first wakes any handler still held, so stop(0) leaves no handler thread
        // blocked.
        release.countDown();
        server.stop(0);
        // Clearing the property keeps this test's temporary database path from reaching other
        // tests.
        System.clearProperty("firebase.database.json");
    }

    /** Serves the list (category -> ids) and a PNG thumbnail and frame for every id. */
    private String serveList(String... categories) throws Exception {
        // Every thumbnail and frame is served the same bytes, taken from a PNG in the app's
        // drawables, so each download is a real PNG file.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/hair1.png"));
        StringBuilder json = new StringBuilder("{");
        for (String category : categories) {
            // Each argument is "Category:id:id...". For example, "Suits:s1:s2" becomes
            // "Suits":[{"id":"s1","frameurl":".../f/s1.png","thumbnail":".../t/s1.png"},{...s2...}],
            // and both PNG paths of each id are registered.
            String[] parts = category.split(":");
            // The builder holds only "{" before the first category, so a comma is added before
            // each later one.
            json.append(json.length() > 1 ? "," : "").append('"').append(parts[0]).append("\":[");
            for (int i = 1; i < parts.length; i++) {
                String id = parts[i];
                json.append(i > 1 ? "," : "").append("{\"id\":\"").append(id).append("\",\"frameurl\":\"")
                        .append(base).append("/f/").append(id).append(".png\",\"thumbnail\":\"")
                        .append(base).append("/t/").append(id).append(".png\"}");
                served.put("/f/" + id + ".png", png);
                served.put("/t/" + id + ".png", png);
            }
            json.append(']');
        }
        // The same text is served at /list and returned, so a test can compare it with what the
        // screen saves, or write it to disk itself.
        served.put("/list", json.append('}').toString().getBytes());
        return json.toString();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online sets a connected Wi-Fi network as the active one; offline sets no active network
        // at all.
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static FrameSelection open(String type) {
        // The "type" extra carries the category name, such as "Suits" or "Beard".
        return Robolectric.buildActivity(FrameSelection.class, new Intent().putExtra("type", type)).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Downloads finish on other threads, so the loop alternates idling the main looper with 10
        // ms sleeps, for up to 3000 rounds or about 30 seconds. It then asserts the condition one
        // last time.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int count(Activity activity, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(recyclerId)).getAdapter();
        // -1 means the recycler has no adapter yet, which keeps that case apart from an empty list
        // of 0.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static void tap(Activity activity, int recyclerId, int position) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        // Idling first lets the recycler bind its rows. The click goes to the row's hair_image
        // child, not to the row itself.
        shadowOf(Looper.getMainLooper()).idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.hair_image).performClick();
    }

    private static Dialog loadingDialog() {
        // The loading dialog is recognised by its lottie_view child. null is returned when no
        // shown dialog has one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.lottie_view) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void offlineGridReturnsThePickedPosition() {
        // Offline, the grid lists the four favorite drawables, and picking one returns its index
        // rather than a file.
        setOnline(false);
        EditorAssets.favoriteIds = new ArrayList<>(Arrays.asList(R.drawable.mustache1, R.drawable.mustache2,
                R.drawable.mustache3, R.drawable.mustache4));
        FrameSelection activity = open("Mustache");

        assertEquals(4, count(activity, R.id.offline_recycler));
        tap(activity, R.id.offline_recycler, 2);

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the tapped index 2, marked with type "position". The -1 default would
        // expose a missing extra.
        assertEquals(2, data.getIntExtra("pos", -1));
        assertEquals("position", data.getStringExtra("type"));
        assertEquals("first", data.getStringExtra("from"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlinePackIsListedDownloadedAndItsFrameReturned() throws Exception {
        setOnline(true);
        // Three ad slots, each holding a loaded native ad, are set before the screen opens.
        NativeAdHolder[] slots = new NativeAdHolder[3];
        for (int i = 0; i < 3; i++) {
            slots[i] = new NativeAdHolder();
            slots[i].setNativeAd(new UnifiedNativeAd());
            slots[i].markLoaded();
        }
        StartActivity.adSlots = Arrays.asList(slots);
        String list = serveList("Suits:s1:s2");
        FrameSelection activity = open("Suits");

        // Waits until the list's two ids are shown as rows.
        waitFor(() -> count(activity, R.id.online_recycler) == 2);
        File editorDir = new File(activity.getFilesDir(), "MenPhotoEditor");
        // The saved MenEditor.txt must equal the list as org.json writes it, not the raw served
        // bytes.
        assertEquals(new org.json.JSONObject(list).toString(), new String(Files.readAllBytes(new File(editorDir, "MenEditor.txt").toPath())));
        // Each thumbnail is stored under Thumbnails/.<category>, here two files for s1 and s2.
        assertEquals(2, new File(editorDir, "Thumbnails/.Suits").list().length);

        // no frames yet: the download dialog offers the pack, with the preloaded ad of slot 1. Its
        // button pulses for ever (each half starts the other), so it is clicked before any idling.
        tap(activity, R.id.online_recycler, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, ((RecyclerView) dialog.findViewById(R.id.dialog_recycler)).getAdapter().getItemCount());
        ViewGroup ad = dialog.findViewById(R.id.fl_adplaceholder);
        assertSame(slots[1].getNativeAd(), ((UnifiedNativeAdView) ad.getChildAt(0)).getNativeAd());

        dialog.findViewById(R.id.positive_button).performClick();
        // Waits for the third view to show, then expects both frames in Frames/.Suits.
        waitFor(() -> dialog.findViewById(R.id.third).getVisibility() == View.VISIBLE);
        assertEquals(2, new File(editorDir, "Frames/.Suits").list().length);
        dialog.findViewById(R.id.negative_button).performClick();

        // With the frames on disk, tapping row 1 returns at once, and the "type" extra now carries
        // the frame file's path instead of "position".
        tap(activity, R.id.online_recycler, 1);
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("first", data.getStringExtra("from"));
        File frame = new File(data.getStringExtra("type"));
        assertEquals(new File(editorDir, "Frames/.Suits"), frame.getParentFile());
        assertTrue(frame.length() > 0);
    }

    @Test
    public void failedListDownloadClosesTheScreen() throws Exception {
        setOnline(true);
        // The served map is still empty, so /list answers 404.
        FrameSelection activity = open("Police");

        // The failed fetch must close the screen as cancelled and show a toast.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("Try After Some Time", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineSavedListShowsTheFallbackThenRetryDownloads() throws Exception {
        setOnline(false);
        EditorAssets.favoriteIds = new ArrayList<>(Arrays.asList(R.drawable.beard_1, R.drawable.beard_2,
                R.drawable.beard_3, R.drawable.beard_4));
        String list = serveList("Beard:b1:b2");
        // The list is written where the screen keeps its saved copy, but its thumbnails are never
        // downloaded.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MenPhotoEditor/MenEditor.txt");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), list.getBytes());
        FrameSelection activity = open("Beard");
        shadowOf(Looper.getMainLooper()).idle();

        // the saved list names two thumbnails that are not on disk: the built-in four and the retry card
        assertEquals(4, count(activity, R.id.offline_recycler));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connect_layout).getVisibility());

        setOnline(true);
        // Retry, now online, must fetch the pack, fill the online grid with two rows and hide the
        // connect layout.
        activity.findViewById(R.id.retry).performClick();
        waitFor(() -> count(activity, R.id.online_recycler) == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.connect_layout).getVisibility());
    }

    @Test
    public void spikeTabsLoadAnotherCategoryAndWaitForItsWholeBatch() throws Exception {
        setOnline(true);
        EditorAssets.favoriteIds = new ArrayList<>(Arrays.asList(R.drawable.hair1, R.drawable.hair2,
                R.drawable.hair3, R.drawable.hair4));
        // Spike has one id and Classic three. Classic's thumbnail c3 is held, so that batch cannot
        // finish until release.
        serveList("Spike:p1", "Classic:c1:c2:c3");
        heldPath = "/t/c3.png";
        ActivityController<FrameSelection> controller = Robolectric.buildActivity(FrameSelection.class,
                new Intent().putExtra("type", "Spike")).setup();
        FrameSelection activity = controller.get();
        // The Spike type shows the hair style options and hides the tool layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hair_options).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tool_lyt).getVisibility());
        waitFor(() -> count(activity, R.id.online_recycler) == 1);
        // The screen's private executor field is read by reflection so the test can later check
        // that its threads ended.
        ThreadPoolExecutor spikePool = ReflectionHelpers.getField(activity, "executor");

        activity.findViewById(R.id.classic_style).performClick();
        File thumbs = new File(activity.getFilesDir(), "MenPhotoEditor/Thumbnails/.Classic");
        // c1 and c2 get saved while c3 stays held on the server.
        waitFor(() -> new File(thumbs, "c1.png").exists() && new File(thumbs, "c2.png").exists());
        // About 300 ms more of idling gives an early dismissal time to happen before the dialog is
        // checked.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // two of three done: the count of the Spike batch must not finish this one early
        assertTrue(loadingDialog().isShowing());

        // Releasing c3 lets the last download finish, after which the loading dialog must close
        // and all three rows must show.
        release.countDown();
        waitFor(() -> !loadingDialog().isShowing());
        assertEquals(3, count(activity, R.id.online_recycler));

        // the download threads of both tabs end with the screen
        controller.pause().stop().destroy();
        // awaitTermination returns true only if the pool was shut down and its tasks ended within
        // 5 seconds.
        assertTrue(spikePool.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void backReturnsCanceledWithOneAdSlot() {
        setOnline(false);
        NativeAdHolder slot = new NativeAdHolder();
        slot.setNativeAd(new UnifiedNativeAd());
        slot.markLoaded();
        // Only one ad slot is set, fewer than the online test's three, and the screen must still
        // open and go back.
        StartActivity.adSlots = new ArrayList<>(Arrays.asList(slot));
        EditorAssets.favoriteIds = new ArrayList<>(Arrays.asList(R.drawable.cap_1, R.drawable.cap_2,
                R.drawable.cap_3, R.drawable.cap_4));
        FrameSelection activity = open("Caps");

        activity.findViewById(R.id.online_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // No result intent may be set, only RESULT_CANCELED.
        assertFalse(shadowOf(activity).getResultIntent() != null);
    }
}
