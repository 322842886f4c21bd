/*
 * Runs a screen for placing accessory stickers over a photo of a man and saving the result as a
 * PNG. onCreate sizes the capture area to EditorAssets.lastPreviewBitmap and wires every button to
 * onClick. A category button opens FrameSelection with request code 201, and onActivityResult
 * turns the chosen image into a StickerView via addStickerFromBitmap. The selected sticker, its
 * pre-edit snapshot and the newSticker flag are shared by the select, flip, tint, opacity, accept
 * and cancel handlers. Saving draws the capture layout into a bitmap, writes it with saveImage and
 * returns the file path as the "accessory_pat" extra, sometimes after an interstitial ad closes.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.EditorAssets;
import app.common.NativeAdHolder;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.Openads;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.SplashScreenActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import adapters.ColorAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class Accessories extends AppCompatActivity implements View.OnClickListener {

    /**
     * Ad views inside the exit dialog; they are looked up each time showExitDialog builds a new
     * dialog.
     */
    RelativeLayout adLayout;
    TextView adLoadText;
    NativeAdHolder adItem;
    private RelativeLayout captureLayout;
    private RelativeLayout stickerContainer;
    /**
     * Sticker the flip, tint, opacity and cancel actions apply to; set on selection and on add,
     * and never cleared.
     */
    private StickerView selectedSticker;
    /**
     * Bitmap and opacity taken when a sticker becomes selected; the cancel button puts these back
     * on the sticker.
     */
    private Bitmap savedBitmap;
    private float savedOpacity;
    /**
     * True while the selected sticker was just added, so cancel removes it instead of only
     * restoring its snapshot.
     */
    private boolean newSticker;
    private LinearLayout saveLayout, resetLayout, bottomOptionsLayout, opacitySeekLayout;
    ImageButton yesButton, noButton, flipIcon, colorIcon, opacityIcon;
    TextView flipText, colorText, opacityText;
    LinearLayout flipLayout, colorLayout, opacityLayout;
    SeekBar opacitySeekBar;
    RecyclerView colorRecycler;
    RelativeLayout selectOptionLayout;
    /**
     * Size of the capture layout at its first global layout, before fitImageToLayout resizes it;
     * later passes reuse these values.
     */
    private int baseWidth;
    private int baseHeight;
    private Matrix matrix;
    private int bitmapWidth;
    private int bitmapHeight;
    private float scale;
    /**
     * Lets fitImageToLayout read the base size only once, since later passes would see the already
     * resized layout.
     */
    private boolean firstLaunch = true;
    private int scaledWidth;
    private int scaledHeight;

    private ColorAdapter adapter;
    /**
     * Last color position picked from the adapter.
     */
    private int selectedIndex;
    /**
     * Fixed in onCreate from the current time, so one instance always writes the same file name.
     */
    private String fileName;
    private String savedPath;
    /**
     * Starts at 0 and is pre-incremented, so the first sticker gets view id 1, the next 2, and so
     * on.
     */
    private int stickerIdCounter;
    private Bitmap captureBitmap;
    /**
     * Drawable ids handed to FrameSelection through EditorAssets.favoriteIds when a category
     * button is pressed.
     */
    private final ArrayList<Integer> glassesIds = new ArrayList<>();
    private final ArrayList<Integer> chainIds = new ArrayList<>();
    private final ArrayList<Integer> earringIds = new ArrayList<>();
    private final ArrayList<Integer> capIds = new ArrayList<>();
    private final ArrayList<Integer> tieIds = new ArrayList<>();
    private final ArrayList<Integer> stoleIds = new ArrayList<>();
    /**
     * Each action button plays its animation first, and the matching listener does the work in
     * onAnimationEnd.
     */
    private Animation flipAnim, opacityAnim, colorAnim, noAnim, yesAnim;

    /**
     * Called back by a sticker through its operation listener: clears every selection and swaps
     * the editing bar and pickers back out for save and reset.
     */
    private void showMainMenu() {
        deselectAllStickers();
        if (colorRecycler.getVisibility() == View.VISIBLE)
            colorRecycler.setVisibility(View.GONE);

        if (opacitySeekLayout.getVisibility() == View.VISIBLE)
            opacitySeekLayout.setVisibility(View.GONE);

        if (bottomOptionsLayout.getVisibility() == View.VISIBLE)
            bottomOptionsLayout.setVisibility(View.GONE);

        if (saveLayout.getVisibility() == View.GONE)
            saveLayout.setVisibility(View.VISIBLE);

        if (resetLayout.getVisibility() == View.GONE)
            resetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A snapshot is taken only when the sticker was not already in touch, so repeated taps on the
     * selected sticker keep the state from before its edits. newSticker becomes false here, so
     * cancel only restores and never removes an existing sticker. The seek bar is synced by
     * scaling opacity into 0..255, for example 0.5 gives (int) 127.5 = 127.
     */
    private void onStickerSelected(StickerView sticker, View v) {
        if (!sticker.getIsInTouch()) {
            deselectAllStickers();
            sticker.setisIntouch(true);
            savedBitmap = sticker.getMainBitmap();
            savedOpacity = sticker.getOpacity();
            newSticker = false;
        }
        selectedSticker = sticker;
        float opacity = selectedSticker.getOpacity();
        int progress = (int) (opacity * 255);
        opacitySeekBar.setProgress(progress);
        if (bottomOptionsLayout.getVisibility() == View.GONE)
            bottomOptionsLayout.setVisibility(View.VISIBLE);

        if (saveLayout.getVisibility() == View.VISIBLE)
            saveLayout.setVisibility(View.GONE);

        if (resetLayout.getVisibility() == View.VISIBLE)
            resetLayout.setVisibility(View.GONE);
    }

    /**
     * The tint is applied first, and then the adapter is refreshed, which presumably redraws the
     * highlighted swatch.
     */
    private void onColorPicked(View v, int position) {
        selectedIndex = position;
        applyColorTint(position);
        adapter.refresh();
    }
    /**
     * Touching the empty area clears every selection and restores save and reset. Returning false
     * leaves the touch event unconsumed.
     */
    private boolean onContainerTouch(View v, MotionEvent event) {
        deselectAllStickers();
        if (bottomOptionsLayout.getVisibility() == View.VISIBLE)
            bottomOptionsLayout.setVisibility(View.GONE);

        if (saveLayout.getVisibility() == View.GONE)
            saveLayout.setVisibility(View.VISIBLE);

        if (resetLayout.getVisibility() == View.GONE)
            resetLayout.setVisibility(View.VISIBLE);

        return false;
    }
    /**
     * Leaves without calling setResult, so the caller gets the Activity default result of
     * RESULT_CANCELED with no path.
     */
    private void closeExitDialog(Dialog dialog, View v) {
        dialog.dismiss();
        finish();
    }
    /**
     * Same capture, save and result steps as the save button, but without an interstitial.
     */
    private void saveAndExit(Dialog dialog, View v) {
        try {
            dialog.dismiss();
            captureBitmap = captureView(captureLayout);
            savedPath = saveImage(captureBitmap);
            Intent intent = new Intent();
            intent.putExtra("accessory_pat", savedPath);
            // A failed save gives a null path, which is reported as RESULT_CANCELED with the null
            // extra still attached.
            setResult(savedPath != null ? RESULT_OK : RESULT_CANCELED, intent);
            finish();
        }catch(Exception e){ e.printStackTrace(); }

    }
    /**
     * Binds each asset view of the unified native ad layout, fills it from the ad and hides any
     * asset the ad lacks. Missing body, call to action, price, store and rating use INVISIBLE,
     * which keeps their space, while a missing icon uses GONE. Any failure is only logged.
     */
    private void fillNativeAdView(UnifiedNativeAd ad, UnifiedNativeAdView view) {
        try {
            MediaView mediaView = view.findViewById(R.id.ad_media);
            view.setMediaView(mediaView);

            // Images that the media view adds get adjusted bounds so their aspect ratio can drive
            // the view size.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        imageView.setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
            view.setHeadlineView(view.findViewById(R.id.ad_headline));
            view.setBodyView(view.findViewById(R.id.ad_body));
            view.setCallToActionView(view.findViewById(R.id.ad_call_to_action));
            view.setIconView(view.findViewById(R.id.ad_app_icon));
            view.setPriceView(view.findViewById(R.id.ad_price));
            view.setStarRatingView(view.findViewById(R.id.ad_stars));
            view.setStoreView(view.findViewById(R.id.ad_store));

            ((TextView) view.getHeadlineView()).setText(ad.getHeadline());

            if (ad.getBody() == null) {
                view.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                view.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) view.getBodyView()).setText(ad.getBody() + "");
            }

            if (ad.getCallToAction() == null) {
                view.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                view.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) view.getCallToActionView()).setText(ad.getCallToAction() + "");
            }

            if (ad.getIcon() == null) {
                view.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) view.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
                view.getIconView().setVisibility(View.VISIBLE);
            }

            if (ad.getPrice() == null) {
                view.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                view.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) view.getPriceView()).setText(ad.getPrice() + "");
            }

            if (ad.getStore() == null) {
                view.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                view.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) view.getStoreView()).setText(ad.getStore() + "");
            }

            if (ad.getStarRating() == null) {
                view.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) view.getStarRatingView()).setRating(ad.getStarRating().floatValue());
                view.getStarRatingView().setVisibility(View.VISIBLE);
            }
            // Registering the ad comes after all asset views are bound and filled.
            view.setNativeAd(ad);
            // The loading label is hidden once an ad is bound.
            adLoadText.setVisibility(View.GONE);
            VideoController vc = ad.getVideoController();
            // The video callback only defers to the default behavior and only runs when the ad has
            // video content.
            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Broadcasts the saved file to the media scanner so galleries can list it.
     */
    private void scanMediaFile(File photo) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(photo));
        this.sendBroadcast(mediaScanIntent);
    }
    /**
     * Selection handles are hidden first so they do not appear in the snapshot. An
     * OutOfMemoryError leaves the result null, and a null view also returns null. Either way
     * saveImage then hits the null bitmap inside its try block and returns null, so the caller
     * reports RESULT_CANCELED.
     */
    public Bitmap captureView(View view) {
        deselectAllStickers();
        Bitmap bitmap = null;
        if (view != null) {
            try {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        // Requests a collection after the large allocation; the runtime may ignore the request.
        System.gc();
        return bitmap;
    }
    /**
     * Only StickerView children are touched; any other child of the container is skipped.
     */
    public void deselectAllStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            if (stickerContainer.getChildAt(i) instanceof StickerView) {
                StickerView sticker = (StickerView) stickerContainer.getChildAt(i);
                sticker.hideControls();
                sticker.setisIntouch(false);
            }
        }
    }
    /**
     * Writes into a dot-prefixed folder under EditorAssets.saveDirectory, using the fileName fixed
     * in onCreate. Repeated saves from one activity instance therefore target the same file. A
     * failed write is logged and returns null.
     */
    public String saveImage(Bitmap bitmap) {
        // mkdirs result is not checked; if the folder is missing, the FileOutputStream fails and
        // the method returns null.
        File myDir = new File(EditorAssets.saveDirectory + File.separator + ".Images");
        myDir.mkdirs();
        File file = new File(myDir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the 90 quality value has no effect on the output. A false return
            // becomes an IOException so it is handled by the same null-returning path.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                throw new IOException("The image could not be written");
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Runs only after a successful write, because every failure returns earlier.
        scanMediaFile(file);
        // Built with "/" rather than File.separator, and it matches myDir/fileName on Android.
        return EditorAssets.saveDirectory + "/.Images/" + fileName;
    }
    /**
     * The tint always starts from the sticker's root bitmap, so picking colors one after another
     * does not stack them. The copy is drawn over with a MULTIPLY color filter, so each channel is
     * scaled by the chosen color: white pixels take the color, and black stays black. The chosen
     * color also goes into EditorAssets.selectedColor, which other screens can read. A null root
     * bitmap leaves the sticker as it is.
     */
    public void applyColorTint(int position) {
        Bitmap original = selectedSticker.getRootBitmap();
        if (original != null) {
            EditorAssets.selectedColor = ContextCompat.getColor(getApplicationContext(), EditorAssets.materialColors[position]);
            Bitmap bm = original.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            Canvas canvas = new Canvas(bm);
            paint.setColorFilter(new PorterDuffColorFilter(EditorAssets.selectedColor, PorterDuff.Mode.MULTIPLY));
            canvas.drawBitmap(original, 0, 0, paint);
            selectedSticker.setMainBitmap(bm);
            // Replacing the main bitmap is followed by setting flip again on a flipped sticker, so
            // its mirrored state is reapplied to the new bitmap.
            if (selectedSticker.getFlip()) {
                selectedSticker.setFlip(true);
            }
        }
    }
    /**
     * Inflates a new ad layout each time and replaces whatever the holder held before.
     */
    public void showNativeAd(FrameLayout adHolder, UnifiedNativeAd ad) {
        try {
            View adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
            fillNativeAdView(ad, adView.findViewById(R.id.ad));
            adHolder.removeAllViews();
            adHolder.addView(adView);
            adHolder.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the exit confirmation with an optional native ad. The ad is picked at random from
     * StartActivity.adSlots, and it is shown only if that slot has finished loading; otherwise the
     * loading label stays. With no slots, the whole ad area is hidden. "No" leaves without saving,
     * and "Yes" saves first.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.DownloadpackDialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        adLayout = dialog.findViewById(R.id.add_layout);
        TextView adAttrText = dialog.findViewById(R.id.adattrid);
        adLoadText = dialog.findViewById(R.id.adload);
        FrameLayout adHolder = dialog.findViewById(R.id.fl_adplaceholder);

        if (StartActivity.adSlots != null && StartActivity.adSlots.size() > 0) {
            // Random index in 0..size-1; for example, with three slots any of 0, 1 or 2 may be
            // drawn.
            int randomIndex = new Random().nextInt(StartActivity.adSlots.size());
            adItem = StartActivity.adSlots.get(randomIndex);
            if (adItem.isLoaded()) {
                adLoadText.setVisibility(View.GONE);
                showNativeAd(adHolder, adItem.getNativeAd());
            }
        } else {
            adLayout.setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.no_exit).setOnClickListener(v -> closeExitDialog(dialog, v));
        dialog.findViewById(R.id.yes_exit).setOnClickListener(v -> saveAndExit(dialog, v));

        dialog.show();
    }
    // Resizes the layout to the bitmap's aspect ratio once its size is known.
    public void fitImageToLayout(Bitmap bitmap, RelativeLayout layout) {
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (firstLaunch) {
                        baseWidth = layout.getWidth();
                        baseHeight = layout.getHeight();
                    }
                    firstLaunch = false;
                    bitmapWidth = bitmap.getWidth();
                    bitmapHeight = bitmap.getHeight();
                    // The listener removes itself on its first call, so each fitImageToLayout call
                    // resizes the layout once.
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (bitmapWidth > bitmapHeight) {
                        scaledWidth = baseWidth;
                        scaledHeight = scaledWidth * bitmapHeight / bitmapWidth;
                    } else if (bitmapWidth < bitmapHeight) {
                        scaledWidth = (baseHeight * bitmapWidth) / bitmapHeight;
                        scaledHeight = baseHeight;
                        if (scaledWidth > baseWidth) {
                            scaledWidth = baseWidth;
                            scaledHeight = scaledWidth * bitmapHeight / bitmapWidth;
                        }
                    } else {
                        scaledHeight = scaledWidth = baseWidth;
                    }
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.setLayoutParams(layoutParams);
                    // Display-to-bitmap ratio; with the 800-wide example, 1080/800 = 1.35.
                    scale = (float) scaledWidth / bitmapWidth;
                    matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    float[] values = new float[9];
                    matrix.getValues(values);
                    // After setScale the translation entries are zero, so this translate leaves
                    // the matrix as a pure scale.
                    matrix.postTranslate(-values[Matrix.MTRANS_X], -values[Matrix.MTRANS_Y]);
                    layout.invalidate();
                    // The fitted size is published as the screen size in EditorAssets for other
                    // code that reads it.
                    EditorAssets.screenWidth = scaledWidth;
                    EditorAssets.screenHeight = scaledHeight;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of request code 201 that FrameSelection tags with "from" = "first" are
        // used.
        if (resultCode == RESULT_OK && requestCode == 201 && data != null && "first".equals(data.getStringExtra("from"))) {
            String type = data.getStringExtra("type");
            // "position" means the image is already cached in EditorAssets.bitmapCache at index
            // "pos" (default 0); any other value is taken as a file path and decoded. Failures,
            // such as a bad index, are logged and no sticker is added.
            if (type.equals("position")) {
                int position = data.getIntExtra("pos", 0);
                try {
                    addStickerFromBitmap(EditorAssets.bitmapCache.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    addStickerFromBitmap(BitmapFactory.decodeFile(type));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_SECURE stops screenshots and blocks this window from showing in non-secure
        // displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_accessories);

        // Gives names such as "img_" plus the millisecond time plus ".png", fixed for this
        // instance.
        fileName = "img_" + (String.format("%d.png", System.currentTimeMillis()));

        RelativeLayout backLayout = findViewById(R.id.access_back);
        saveLayout = findViewById(R.id.access_save);
        captureLayout = findViewById(R.id.capture_accessory_lyt);
        LinearLayout glasses = findViewById(R.id.glasses);
        LinearLayout chain = findViewById(R.id.chain);
        LinearLayout earring = findViewById(R.id.earrings);
        LinearLayout cap = findViewById(R.id.cap);
        LinearLayout tie = findViewById(R.id.tie);
        LinearLayout stoles = findViewById(R.id.stoles);
        stickerContainer = findViewById(R.id.relative_access);
        colorRecycler = findViewById(R.id.pick_color_acess);
        bottomOptionsLayout = findViewById(R.id.bottom_relative2_acess);
        yesButton = findViewById(R.id.yes_access);
        noButton = findViewById(R.id.no_acess);
        flipLayout = findViewById(R.id.flip_acess);
        colorLayout = findViewById(R.id.color_acess);
        opacityLayout = findViewById(R.id.opacity_acess);
        opacitySeekLayout = findViewById(R.id.seekbar_opacity_radius1_acess);
        opacitySeekBar = findViewById(R.id.opacity_seekbar_acess);
        flipIcon = findViewById(R.id.flip_icon_acess);
        colorIcon = findViewById(R.id.color_icon_acess);
        opacityIcon = findViewById(R.id.opacity_icon_acess);
        flipText = findViewById(R.id.flip_text_acess);
        colorText = findViewById(R.id.color_text_acess);
        opacityText = findViewById(R.id.opacity_text_acess);
        selectOptionLayout = findViewById(R.id.sel_stk_opt_acess);
        resetLayout = findViewById(R.id.reset_acess);
        ImageView man = findViewById(R.id.accessories_man);

        // Without a preview bitmap the capture layout is never fitted; only a toast is shown.
        if (EditorAssets.lastPreviewBitmap != null) {
            man.setImageBitmap(EditorAssets.lastPreviewBitmap);
            fitImageToLayout(EditorAssets.lastPreviewBitmap, captureLayout);
        } else {
            Toast.makeText(this, "Please add Image", Toast.LENGTH_SHORT).show();
        }
        flipAnim = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        opacityAnim = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        colorAnim = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        noAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        yesAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        colorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ColorAdapter(this);
        colorRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener((v, position) -> onColorPicked(v, position));
        // Maps progress 0..255 to alpha 0..1, for example 127 gives about 0.498. Before any
        // sticker is selected, selectedSticker is null, and the exception is caught and logged.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float alpha = ((float) progress / 255);
                try {
                    selectedSticker.setOpacity(alpha);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The container's touch listener clears the selection; sticker taps go through each
        // sticker's own click listener.
        stickerContainer.setOnTouchListener((v, event) -> onContainerTouch(v,event));


        backLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        captureLayout.setOnClickListener(this);
        glasses.setOnClickListener(this);
        chain.setOnClickListener(this);
        earring.setOnClickListener(this);
        cap.setOnClickListener(this);
        tie.setOnClickListener(this);
        stoles.setOnClickListener(this);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        flipLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
        opacityLayout.setOnClickListener(this);
        bottomOptionsLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
    }
    /**
     * The new sticker becomes the selected one, and the editing bar replaces save and reset. Its
     * bitmap and opacity are snapshot here for the cancel button, which removes it while it is
     * new. It is marked as in touch so that its first tap does not take a new snapshot.
     */
    public void addStickerFromBitmap(Bitmap icon) {
        try {
            deselectAllStickers();
            final StickerView sticker = new StickerView(getApplicationContext(), icon);
            stickerContainer.addView(sticker);
            stickerContainer.bringToFront();
            // Set after addView; the id comes from stickerIdCounter.
            sticker.setId(++stickerIdCounter);
            stickerContainer.invalidate();
            stickerContainer.requestLayout();
            stickerContainer.postInvalidate();
            selectedSticker = sticker;
            if (saveLayout.getVisibility() == View.VISIBLE)
                saveLayout.setVisibility(View.GONE);

            if (bottomOptionsLayout.getVisibility() == View.GONE)
                bottomOptionsLayout.setVisibility(View.VISIBLE);

            if (resetLayout.getVisibility() == View.VISIBLE)
                resetLayout.setVisibility(View.GONE);

            // The sticker calls showMainMenu back through this listener.
            sticker.setOperationListener(this::showMainMenu);


            savedBitmap = sticker.getMainBitmap();
            savedOpacity = sticker.getOpacity();
            newSticker = true;


            sticker.setisIntouch(true);

            // Later taps on this sticker go through onStickerSelected.
            sticker.setOnClickListener(v -> onStickerSelected(sticker,v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Back undoes one layer at a time. It first closes the color picker, then the opacity slider,
     * and each of these also restores the option row. It then shows the option row if it is
     * hidden, then leaves sticker editing and restores save and reset. Only on the main screen
     * does it open the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (colorRecycler.getVisibility() == View.VISIBLE){
            colorRecycler.setVisibility(View.GONE);
            // Resets the color tab to its unselected colors and icon.
            colorLayout.setBackgroundColor(getResources().getColor(R.color.white));
            colorIcon.setImageResource(R.drawable.color_com);
            colorText.setTextColor(getResources().getColor(R.color.app_theme_color));
            if(selectOptionLayout.getVisibility() == View.GONE)
            selectOptionLayout.setVisibility(View.VISIBLE);
        }
        else if (opacitySeekLayout.getVisibility() == View.VISIBLE){
            opacitySeekLayout.setVisibility(View.GONE);
            opacityLayout.setBackgroundColor(getResources().getColor(R.color.white));
            opacityIcon.setImageResource(R.drawable.opacity_com);
            opacityText.setTextColor(getResources().getColor(R.color.app_theme_color));
            if(selectOptionLayout.getVisibility() == View.GONE)
                selectOptionLayout.setVisibility(View.VISIBLE);

        }
        else if(selectOptionLayout.getVisibility() == View.GONE){
            selectOptionLayout.setVisibility(View.VISIBLE);
        }
        else if (bottomOptionsLayout.getVisibility() == View.VISIBLE) {
            deselectAllStickers();
            bottomOptionsLayout.setVisibility(View.GONE);
            if (saveLayout.getVisibility() == View.GONE)
                saveLayout.setVisibility(View.VISIBLE);

            if (resetLayout.getVisibility() == View.GONE)
                resetLayout.setVisibility(View.VISIBLE);
        }
        else{
            showExitDialog();
        }

    }
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // The on-screen back button follows the same layered path as the system back key.
        if (id == R.id.access_back) {
            onBackPressed();
        } else if (id == R.id.bottom_relative2_acess) {
            // Taps on the options bar itself are consumed without action.
        } else if (id == R.id.reset_acess) {
             // Removes every child of the container, stickers and any others. The selection and
             // snapshot fields are not reset.
             stickerContainer.removeAllViews();
        } else if (id == R.id.access_save)
        {
            // The interstitial is shown only when the shared countdown has not finished and no ad
            // has been shown yet, or when it has finished and at least one has been shown. In all
            // other cases, and when the ad is missing or not loaded, the image is saved and the
            // activity finishes at once.
            InterstitialAd interstitialAd = SplashScreenActivity.interstitialAd;
            if (interstitialAd != null) {
                // When a shown ad closes, saving and finishing happen here. Then the show count is
                // raised, the countdown restarted and the next ad requested.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Openads.isShowing is true only while the interstitial is on screen, and
                        // it is set back to false here.
                        Openads.isShowing = false;
                        captureBitmap = captureView(captureLayout);
                        savedPath = saveImage(captureBitmap);
                        Intent intent = new Intent();
                        intent.putExtra("accessory_pat", savedPath);
                        setResult(savedPath != null ? RESULT_OK : RESULT_CANCELED, intent);
                        finish();
                        SplashScreenActivity.adShowCount++;
                        SplashScreenActivity.countDownTimer.start();
                        SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                    }
                });
            } else {
                captureBitmap = captureView(captureLayout);
                savedPath = saveImage(captureBitmap);
                Intent intent = new Intent();
                intent.putExtra("accessory_pat", savedPath);
                setResult(savedPath != null ? RESULT_OK : RESULT_CANCELED, intent);
                finish();
                // The return keeps the activity from running the ad check below once it is already
                // finishing.
                return;
            }
            // && binds tighter than ||, so this reads as (not finished and count 0) or (finished
            // and count above 0).
            if (!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0 ||
                    SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount > 0) {
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        // After show, the save happens only in onAdClosed.
                        Openads.isShowing = true;
                        SplashScreenActivity.interstitialAd.show();
                    } else {
                        captureBitmap = captureView(captureLayout);
                        savedPath = saveImage(captureBitmap);
                        Intent intent = new Intent();
                        intent.putExtra("accessory_pat", savedPath);
                        setResult(savedPath != null ? RESULT_OK : RESULT_CANCELED, intent);
                        finish();
                    }
                }
            }
            else {
                captureBitmap = captureView(captureLayout);
                savedPath = saveImage(captureBitmap);
                Intent intent = new Intent();
                intent.putExtra("accessory_pat", savedPath);
                setResult(savedPath != null ? RESULT_OK : RESULT_CANCELED, intent);
                finish();
            }
        } else if (id == R.id.glasses) {
            // The four drawable ids are appended to the field list, which is then shared through
            // EditorAssets.favoriteIds. FrameSelection is started with a category "type", and its
            // result comes back to onActivityResult under code 201. The other category branches
            // follow the same steps.
            glassesIds.add(EditorAssets.glassDrawables[0]);
            glassesIds.add(EditorAssets.glassDrawables[1]);
            glassesIds.add(EditorAssets.glassDrawables[2]);
            glassesIds.add(EditorAssets.glassDrawables[3]);
            EditorAssets.favoriteIds = glassesIds;
            Intent intent = new Intent(this, FrameSelection.class);
            intent.putExtra("type", "Sunglasses");
            startActivityForResult(intent, 201);
        } else if (id == R.id.chain) {
            chainIds.add(EditorAssets.chainDrawables[0]);
            chainIds.add(EditorAssets.chainDrawables[1]);
            chainIds.add(EditorAssets.chainDrawables[2]);
            chainIds.add(EditorAssets.chainDrawables[3]);
            EditorAssets.favoriteIds = chainIds;
            Intent intent = new Intent(this, FrameSelection.class);
            intent.putExtra("type", "Chains");
            startActivityForResult(intent, 201);
        } else if (id == R.id.earrings) {
            earringIds.add(EditorAssets.earRingDrawables[0]);
            earringIds.add(EditorAssets.earRingDrawables[1]);
            earringIds.add(EditorAssets.earRingDrawables[2]);
            earringIds.add(EditorAssets.earRingDrawables[3]);
            EditorAssets.favoriteIds = earringIds;
            Intent intent = new Intent(this, FrameSelection.class);
            intent.putExtra("type", "Earrings");
            startActivityForResult(intent, 201);
        } else if (id == R.id.cap) {
            capIds.add(EditorAssets.capDrawables[0]);
            capIds.add(EditorAssets.capDrawables[1]);
            capIds.add(EditorAssets.capDrawables[2]);
            capIds.add(EditorAssets.capDrawables[3]);
            EditorAssets.favoriteIds = capIds;
            Intent intent = new Intent(this, FrameSelection.class);
            intent.putExtra("type", "Caps");
            startActivityForResult(intent, 201);
        } else if (id == R.id.tie) {
            tieIds.add(EditorAssets.tieDrawables[0]);
            tieIds.add(EditorAssets.tieDrawables[1]);
            tieIds.add(EditorAssets.tieDrawables[2]);
            tieIds.add(EditorAssets.tieDrawables[3]);
            EditorAssets.favoriteIds = tieIds;
            Intent intent = new Intent(this, FrameSelection.class);
            intent.putExtra("type", "Tie");
            startActivityForResult(intent, 201);
        } else if (id == R.id.stoles) {
            stoleIds.add(EditorAssets.stoleDrawables[0]);
            stoleIds.add(EditorAssets.stoleDrawables[1]);
            stoleIds.add(EditorAssets.stoleDrawables[2]);
            stoleIds.add(EditorAssets.stoleDrawables[3]);
            EditorAssets.favoriteIds = stoleIds;
            Intent intent = new Intent(this, FrameSelection.class);
            intent.putExtra("type", "Stoles");
            startActivityForResult(intent, 201);
        } else if (id == R.id.no_acess) {
            // The listener is set right after starting the animation; it is still in place before
            // the animation ends, so the cancel work runs at its end.
            noButton.startAnimation(noAnim);
            noAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Cancel gives the sticker back its snapshot bitmap and opacity; a sticker just
                    // added is removed from the container.
                    if (selectedSticker != null) {
                        selectedSticker.setMainBitmap(savedBitmap);
                        selectedSticker.setOpacity(savedOpacity);
                    }
                    if (newSticker)
                        stickerContainer.removeView(selectedSticker);
                    // All selections are cleared before the editing bar is hidden and save and
                    // reset come back.
                    deselectAllStickers();
                    if (colorRecycler.getVisibility() == View.VISIBLE)
                        colorRecycler.setVisibility(View.GONE);

                    if (opacitySeekLayout.getVisibility() == View.VISIBLE)
                        opacitySeekLayout.setVisibility(View.GONE);

                    if (saveLayout.getVisibility() == View.GONE)
                        saveLayout.setVisibility(View.VISIBLE);

                    if (resetLayout.getVisibility() == View.GONE)
                        resetLayout.setVisibility(View.VISIBLE);

                    if (bottomOptionsLayout.getVisibility() == View.VISIBLE)
                        bottomOptionsLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else if (id == R.id.yes_access) {
            // Accept keeps every edit already applied to the sticker and only clears selection and
            // editing UI.
            yesButton.startAnimation(yesAnim);
            yesAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Unlike cancel, this neither restores the snapshot nor removes a new sticker.
                    deselectAllStickers();
                    if (colorRecycler.getVisibility() == View.VISIBLE)
                        colorRecycler.setVisibility(View.GONE);

                    if (opacitySeekLayout.getVisibility() == View.VISIBLE)
                        opacitySeekLayout.setVisibility(View.GONE);

                    if (bottomOptionsLayout.getVisibility() == View.VISIBLE)
                        bottomOptionsLayout.setVisibility(View.GONE);

                    if (saveLayout.getVisibility() == View.GONE)
                        saveLayout.setVisibility(View.VISIBLE);

                    if (resetLayout.getVisibility() == View.GONE)
                        resetLayout.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else if (id == R.id.flip_acess) {
            flipLayout.startAnimation(flipAnim);
            flipAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Flip applies only with a selected sticker. The pickers close, the option row
                    // returns, and all three tabs go back to unselected colors.
                    if (selectedSticker != null) {
                        selectedSticker.flip();
                        if (bottomOptionsLayout.getVisibility() == View.GONE)
                            bottomOptionsLayout.setVisibility(View.VISIBLE);
                        if (resetLayout.getVisibility() == View.VISIBLE)
                            resetLayout.setVisibility(View.GONE);

                    }
                    if (colorRecycler.getVisibility() == View.VISIBLE)
                        colorRecycler.setVisibility(View.GONE);
                    if (opacitySeekLayout.getVisibility() == View.VISIBLE)
                        opacitySeekLayout.setVisibility(View.GONE);

                    if (selectOptionLayout.getVisibility() == View.GONE)
                        selectOptionLayout.setVisibility(View.VISIBLE);
                    flipLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    flipIcon.setImageResource(R.drawable.flip_com);
                    flipText.setTextColor(getResources().getColor(R.color.app_theme_color));
                    colorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    colorIcon.setImageResource(R.drawable.color_com);
                    colorText.setTextColor(getResources().getColor(R.color.app_theme_color));
                    opacityLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    opacityIcon.setImageResource(R.drawable.opacity_com);
                    opacityText.setTextColor(getResources().getColor(R.color.app_theme_color));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else if (id == R.id.color_acess) {
            colorLayout.startAnimation(colorAnim);
            colorAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Toggles the color picker, closes the opacity slider and hides the option
                    // row, so only the picker is shown. The color tab gets the theme highlight and
                    // the other tabs are reset.
                    if (colorRecycler.getVisibility() == View.GONE)
                        colorRecycler.setVisibility(View.VISIBLE);
                    else
                        colorRecycler.setVisibility(View.GONE);
                    if (opacitySeekLayout.getVisibility() == View.VISIBLE)
                        opacitySeekLayout.setVisibility(View.GONE);
                    if (selectOptionLayout.getVisibility() == View.VISIBLE)
                        selectOptionLayout.setVisibility(View.GONE);
                    flipLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    flipIcon.setImageResource(R.drawable.flip_com);
                    flipText.setTextColor(getResources().getColor(R.color.app_theme_color));
                    colorLayout.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
                    colorIcon.setImageResource(R.drawable.color_white_com);
                    colorText.setTextColor(getResources().getColor(R.color.white));
                    opacityLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    opacityIcon.setImageResource(R.drawable.opacity_com);
                    opacityText.setTextColor(getResources().getColor(R.color.app_theme_color));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else if (id == R.id.opacity_acess) {
            opacityLayout.startAnimation(opacityAnim);
            opacityAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Opening the slider syncs it to the selected sticker's opacity (0.5 gives
                    // 127). Setting the progress fires the listener, which writes nearly the same
                    // opacity back. A second tap closes the slider.
                    if (opacitySeekLayout.getVisibility() == View.GONE) {
                        opacitySeekLayout.setVisibility(View.VISIBLE);
                        if (selectedSticker != null) {
                            float opacity = selectedSticker.getOpacity();
                            int progress = (int) (opacity * 255);
                            opacitySeekBar.setProgress(progress);
                        }
                    } else
                        opacitySeekLayout.setVisibility(View.GONE);


                    // The color picker and option row are hidden so only the slider shows, and the
                    // opacity tab alone gets the highlight.
                    if (colorRecycler.getVisibility() == View.VISIBLE)
                        colorRecycler.setVisibility(View.GONE);
                    if (selectOptionLayout.getVisibility() == View.VISIBLE)
                        selectOptionLayout.setVisibility(View.GONE);
                    flipLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    flipIcon.setImageResource(R.drawable.flip_com);
                    flipText.setTextColor(getResources().getColor(R.color.app_theme_color));
                    colorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    colorIcon.setImageResource(R.drawable.color_com);
                    colorText.setTextColor(getResources().getColor(R.color.app_theme_color));
                    opacityLayout.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
                    opacityIcon.setImageResource(R.drawable.white_opacity_com);
                    opacityText.setTextColor(getResources().getColor(R.color.white));
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }
}
