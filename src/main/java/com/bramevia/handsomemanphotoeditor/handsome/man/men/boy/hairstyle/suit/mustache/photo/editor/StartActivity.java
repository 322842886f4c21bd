package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.NativeAdHolder;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.creations.Creations;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.ImageActivity;

/**
 * The home screen. It stays in the back stack while the editor flow runs, and it preloads the
 * native ads that the other screens show.
 */
public class StartActivity extends AppCompatActivity {

    /**
     * Native ad slots read by the editors' dialogs. Callers read get(1), so there are always at
     * least two slots once filled; a slot counts only once isLoaded() is true.
     */
    public static List<NativeAdHolder> adSlots;
    /**
     * Every native ad loaded for the slots, for the grids that insert ad rows. Never null.
     */
    public static List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    public static UnifiedNativeAd popupNativeAd;
    public static boolean popupAdLoaded;
    private static final int AD_SLOT_COUNT = 3;
    private static final int PICK_GALLERY = 101;
    private static final int TAKE_PHOTO = 102;
    private static final int STORAGE_PERMISSIONS = 103;
    /** Where the camera app writes the photo being taken. */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btn_gallery).setOnClickListener(v -> pickFromGallery());
        findViewById(R.id.btn_camera).setOnClickListener(v -> takePhoto());
        // Loaded once per process: the home screen is opened again from PhotoShare and the
        // wallpaper, and the slots already hold their ads then.
        if (adSlots == null) {
            loadNativeAds();
        }
        findViewById(R.id.my_creations).setOnClickListener(
                view -> startActivity(new Intent(this, Creations.class)));
        // Every flow passes through here, and the editors save into public Downloads with the File API.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS);
        }
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_GALLERY);
    }

    /** The camera app writes the photo into a cache file, shared through the app's FileProvider. */
    private void takePhoto() {
        cameraFile = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    /** A picked or taken photo goes to the crop screen: a gallery Uri string, or the camera file's path. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent crop = new Intent(this, ImageActivity.class);
        if (requestCode == PICK_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop.putExtra("datafrom", "gallery");
            crop.putExtra("img_path", data.getData().toString());
            startActivity(crop);
        } else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && cameraFile != null) {
            crop.putExtra("datafrom", "camera");
            crop.putExtra("img_path", cameraFile.getAbsolutePath());
            startActivity(crop);
        }
    }

    private void loadNativeAds() {
        adSlots = new ArrayList<>();
        for (int i = 0; i < AD_SLOT_COUNT; i++) {
            final NativeAdHolder holder = new NativeAdHolder();
            adSlots.add(holder);
            loadNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                    holder.setNativeAd(ad);
                    holder.markLoaded();
                    nativeAds.add(ad);
                }
            });
        }
        loadNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                popupNativeAd = ad;
                popupAdLoaded = true;
            }
        });
    }

    private void loadNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        AdLoader adLoader = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_content_unit_id))
                .forUnifiedNativeAd(listener)
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
