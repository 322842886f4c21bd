/*
 * Keeps app-wide editor state in static fields that any screen can read or replace: shared
 * bitmaps, tables of drawable and colour resource ids, mutable lists of recent and favourite ids,
 * the screen size and a save folder. There is no instance state and no locking, and each value
 * lives for the whole process, so a write made by one caller is seen by the next. The one method
 * reports whether an active network connection exists.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;

import java.io.File;
import java.util.ArrayList;

public class EditorAssets {
    /**
     * These bitmaps, like maskBitmap below, start null and stay so until some caller assigns them,
     * so readers must check for null.
     */
    public static Bitmap overlayBitmap;
    public static Bitmap brushBitmap;
    public static Bitmap lastResultBitmap;
    public static Bitmap lastPreviewBitmap;
    /**
     * The colour value (not its resource id) that a sticker editor last tinted with. Starts at
     * -1, which is opaque white.
     */
    public static int selectedColor = -1;
    public static boolean saveEnabled = true;

    /**
     * Entries are resource ids, not loaded images, and their order fixes each item's index, so
     * inserting an entry shifts every later one.
     */
    public static int[] shaderIcons = {R.drawable.shader1, R.drawable.shader6, R.drawable.shader10, R.drawable.shader11, R.drawable.shader12, R.drawable.shader13,
            R.drawable.t33, R.drawable.t36};

    /**
     * This table and filterIcons both hold nine ids, and each puts a no_overlay or
     * transparent_overlay drawable at index 0.
     */
    public static int[] overlayIcons = {R.drawable.no_overlay, R.drawable.overlay_icon, R.drawable.overlay_icon_2, R.drawable.overlay_icon_3, R.drawable.overlay_icon_4, R.drawable.overlay_icon_5, R.drawable.overlay_icon_6, R.drawable.overlay_icon_7, R.drawable.overlay_icon_8};
    public static int[] filterIcons = {R.drawable.transparent_overlay, R.drawable.fil_5, R.drawable.overlay_1, R.drawable.overlay_2, R.drawable.fil_3, R.drawable.overlay_5, R.drawable.overlay_7, R.drawable.overlay_10, R.drawable.overlay_12};
    /**
     * These stay zero until assigned, so any layout maths using them must run after they are set.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Empty mutable lists created once at class load; adding or clearing affects every holder of
     * the same static reference.
     */
    public static ArrayList<Integer> favoriteIds = new ArrayList<>();
    public static ArrayList<Bitmap> bitmapCache = new ArrayList<>();
    public static ArrayList<Integer> recentStyleIds = new ArrayList<>();
    public static ArrayList<Integer> recentMustacheIds = new ArrayList<>();
    public static ArrayList<Integer> recentClassicIds = new ArrayList<>();
    public static ArrayList<Integer> recentColorIds = new ArrayList<>();
    public static ArrayList<Integer> recentCurlyIds = new ArrayList<>();
    public static ArrayList<Integer> recentSideFaceIds = new ArrayList<>();

    /**
     * Each of these category tables holds exactly four drawable ids, so valid indexes are 0 to 3.
     */
    public static int[] hairDrawables = {R.drawable.hair1, R.drawable.hair2, R.drawable.hair3, R.drawable.hair4};
    public static int[] classicDrawables = {R.drawable.classic_1, R.drawable.classic_2, R.drawable.classic_3, R.drawable.classic_4};
    public static int[] curlyDrawables = {R.drawable.curly1, R.drawable.curly2, R.drawable.curly3, R.drawable.curly4};
    public static int[] colorDrawables = {R.drawable.color1, R.drawable.color2, R.drawable.color3, R.drawable.color4};
    public static int[] sideFaceDrawables = {R.drawable.sideface1, R.drawable.sideface2, R.drawable.sideface3, R.drawable.sideface4};
    public static int[] beardDrawables = {R.drawable.beard_1, R.drawable.beard_2, R.drawable.beard_3, R.drawable.beard_4};
    public static int[] mustacheDrawables = {R.drawable.mustache1, R.drawable.mustache2, R.drawable.mustache3, R.drawable.mustache4};
    public static int[] eyebrowDrawables = {R.drawable.eyebrow_1, R.drawable.eyebrow_2, R.drawable.eyebrow_3, R.drawable.eyebrow_4};
    public static int[] eyeBallDrawables = {R.drawable.eye_boll_1, R.drawable.eye_boll_2, R.drawable.eye_boll_3, R.drawable.eye_boll_4};
    public static int[] glassDrawables = {R.drawable.glass1, R.drawable.glass2, R.drawable.glass3, R.drawable.glass4};
    public static int[] chainDrawables = {R.drawable.chain_1, R.drawable.chain_2, R.drawable.chain_3, R.drawable.chain_4};
    public static int[] earRingDrawables = {R.drawable.ear_ring_1, R.drawable.ear_ring_2, R.drawable.ear_ring_3, R.drawable.ear_ring_4};
    public static int[] capDrawables = {R.drawable.cap_1, R.drawable.cap_2, R.drawable.cap_3, R.drawable.cap_4};
    public static int[] tieDrawables = {R.drawable.tie1, R.drawable.tie2, R.drawable.tie3, R.drawable.tie4};
    public static int[] stoleDrawables = {R.drawable.stole1, R.drawable.stole2, R.drawable.stole3, R.drawable.stole4};
    public static int[] sixpackDrawables = {R.drawable.sixpack_1, R.drawable.sixpack_2, R.drawable.sixpack_3, R.drawable.sixpack_4};
    public static int[] muscleDrawables = {R.drawable.muscle1, R.drawable.muscle2, R.drawable.muscle3, R.drawable.muscle4};
    public static int[] chestDrawables = {R.drawable.chest_1, R.drawable.chest_2, R.drawable.chest_3, R.drawable.chest_4};
    public static int[] tattooDrawables = {R.drawable.tattoo1, R.drawable.tattoo2, R.drawable.tattoo3, R.drawable.tattoo4};
    /**
     * Built once when the class loads, as the public Downloads directory plus a MenPhotoEditor
     * subfolder; creating the File only names the path and does not make the folder.
     */
    public static File saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "MenPhotoEditor");

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then returns null,
     * and otherwise reports whether that network is connected. Context must be non-null and must
     * supply the connectivity service.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Twenty colour resource ids, which must be resolved through Resources to get colour values,
     * unlike selectedColor.
     */
    public static int[] materialColors = new int[]{R.color.meterial0, R.color.meterial1, R.color.meterial2, R.color.meterial3,
            R.color.meterial4, R.color.meterial5, R.color.meterial6, R.color.meterial7, R.color.meterial8, R.color.meterial9,
            R.color.meterial10, R.color.meterial11, R.color.meterial12, R.color.meterial13, R.color.meterial14,
            R.color.meterial15, R.color.meterial16, R.color.meterial17, R.color.meterial18, R.color.meterial19};

    /**
     * Twenty colours as #RRGGBB strings, the form Color.parseColor accepts.
     */
    public static String[] paletteHexColors = new String[]{"#fffefe", "#493829", "#A58869", "#8c4747", "#FFA500",
            "#62568c", "#800000", "#008000", "#808000", "#FF00FF",
            "#00FF00", "#FFFF00", "#800080", "#ADD8E6", "#0000A0",
            "#0000FF", "#00FFFF", "#FF0000", "#66cccc", "#c62dbc"};

    public static Bitmap maskBitmap;

}
