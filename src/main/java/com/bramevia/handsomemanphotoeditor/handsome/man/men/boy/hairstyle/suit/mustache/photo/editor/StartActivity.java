package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import app.common.NativeAdHolder;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.creations.Creations;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Loaded once per process: the home screen is opened again from PhotoShare and the
        // wallpaper, and the slots already hold their ads then.
        if (adSlots == null) {
            loadNativeAds();
        }
        findViewById(R.id.my_creations).setOnClickListener(
                view -> startActivity(new Intent(this, Creations.class)));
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
