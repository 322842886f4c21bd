/*
 * Places overlay images chosen in a picker screen on top of the shared preview bitmap, lets the
 * user flip, tint and fade each one, and saves the composed layout as a PNG whose path is returned
 * to the caller. onCreate sizes the preview, wires every button to onClick and routes picker
 * results through onActivityResult into addSticker. The flip, color, opacity, yes and no controls
 * all act on the single currentSticker field, and the originalBitmap, originalOpacity and
 * newSticker snapshot lets "no" undo an edit. Saving always runs captureView, then
 * saveBitmapToFile, then setResult and finish, either at once or after an interstitial ad closes.
 * Static fields in EditorAssets, StartActivity and SplashScreenActivity carry the input bitmap,
 * picker lists, colors and ad state between screens.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.Openads;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.SplashScreenActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.common.EditorAssets;
import app.common.NativeAdHolder;

import adapters.ColorAdapter;

import com.google.android.gms.ads.AdListener;

import sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Activity that is both the screen and the click handler; every button registered in onCreate is
 * dispatched by view id in onClick.
 */
public class Six_Packs extends AppCompatActivity implements View.OnClickListener {
    /**
     * Layout whose drawing becomes the saved image; fitImageToContainer resizes and centers it to
     * the preview bitmap's aspect ratio.
     */
    private RelativeLayout captureLayout;
    private LinearLayout saveLayout;
    /**
     * Stays true until the first global layout callback has recorded the container's measured
     * size.
     */
    private boolean firstLayout = true;
    private int containerWidth, containerHeight;
    /**
     * Filled by fitImageToContainer: the bitmap's pixel size and the container size computed to
     * fit it.
     */
    private int bitmapWidth, bitmapHeight, scaledWidth, scaledHeight;
    /**
     * Ratio of laid-out width to bitmap width, for example 1080 / 800 = 1.35.
     */
    private float scale;
    private Matrix scaleMatrix;
    private Bitmap resultBitmap;
    private String imageName;
    private String savedPath;
    private RelativeLayout stickerContainer;
    /**
     * Each category click appends four drawable ids to its list and then publishes that list as
     * EditorAssets.favoriteIds before opening the picker.
     */
    private final ArrayList<Integer> sixPackIds = new ArrayList<>();
    private final ArrayList<Integer> chestIds = new ArrayList<>();
    private final ArrayList<Integer> muscleIds = new ArrayList<>();
    private ColorAdapter colorAdapter;
    private LinearLayout resetLayout;
    /**
     * The sticker that flip, color, opacity and "no" operate on. It is null until the first
     * sticker is added or clicked.
     */
    private StickerView currentSticker;
    /**
     * Incremented before each new sticker takes it as its view id, so the first sticker added gets
     * id 1.
     */
    private int lastStickerId;
    private ImageButton yesButton;
    /**
     * Bitmap and opacity captured when a sticker is first selected or added, and written back by
     * the "no" button.
     */
    private Bitmap originalBitmap;
    private float originalOpacity;
    /**
     * True while the selected sticker was just added. "No" then removes it instead of only
     * restoring it.
     */
    private boolean newSticker;
    private ImageButton noButton;
    private ImageButton flipIcon;
    private ImageButton colorIcon;
    private ImageButton opacityIcon;
    private TextView flipText;
    private TextView colorText;
    private TextView opacityText;
    private LinearLayout flipLayout;
    private LinearLayout colorLayout;
    private LinearLayout opacityLayout;
    private LinearLayout editOptionsLayout;
    private LinearLayout opacitySeekLayout;
    private SeekBar opacitySeekBar;
    private RelativeLayout stickerOptionsLayout;
    private RecyclerView colorRecycler;
    /**
     * Palette position last picked in the color list.
     */
    private int selectedColorIndex;
    /**
     * A separate Animation object for each button, so setting one button's end listener does not
     * replace another's.
     */
    private Animation flipAnimation, opacityAnimation, colorAnimation, noAnimation, yesAnimation;
    /**
     * Set only by showExitDialog; populateNativeAd hides it, so an ad can only be populated after
     * the exit dialog has created this view.
     */
    private TextView adLoadingText;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call stays ahead of the
        // layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_SECURE keeps the window contents out of screenshots and out of non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_six__packs);
        // The name is fixed once per activity instance from the current time in milliseconds, e.g.
        // "img_123456789.png". Every save from this screen therefore writes to the same file.
        imageName = "img_" + String.format("%d.png", System.currentTimeMillis());
        RelativeLayout back = findViewById(R.id.sixpacks_back);
        saveLayout = findViewById(R.id.six_packs_save);
        LinearLayout sixPackClick = findViewById(R.id.six_pack_click);
        LinearLayout muscles = findViewById(R.id.muscles);
        LinearLayout chest = findViewById(R.id.chest);
        stickerContainer = findViewById(R.id.relative_sixpack);
        ImageView capturedView = findViewById(R.id.tattoo_style_image);
        captureLayout = findViewById(R.id.capture_tattoo_rel_layout);
        resetLayout = findViewById(R.id.reset_sixpacks);
        colorRecycler = findViewById(R.id.pick_color_sixpacks);
        editOptionsLayout = findViewById(R.id.bottom_relative2_sixpacks);
        yesButton = findViewById(R.id.yes_sixpacks);
        noButton = findViewById(R.id.no_sixpacks);
        flipLayout = findViewById(R.id.flip_sixpacks);
        colorLayout = findViewById(R.id.color_sixpacks);
        opacityLayout = findViewById(R.id.opacity_sixpacks);
        opacitySeekLayout = findViewById(R.id.seekbar_opacity_radius1_sixpacks);
        opacitySeekBar = findViewById(R.id.opacity_seekbar_sixpacks);
        flipIcon = findViewById(R.id.flip_icon_sixpacks);
        colorIcon = findViewById(R.id.color_icon_sixpacks);
        opacityIcon = findViewById(R.id.opacity_icon_sixpacks);
        flipText = findViewById(R.id.flip_text_sixpacks);
        colorText = findViewById(R.id.color_text_sixpacks);
        opacityText = findViewById(R.id.opacity_text_sixpacks);
        stickerOptionsLayout = findViewById(R.id.sel_stk_opt_sixpacks);

        // The preview comes from the static EditorAssets.lastPreviewBitmap. The container size is
        // applied later, when the first layout pass runs.
        capturedView.setImageBitmap(EditorAssets.lastPreviewBitmap);
        fitImageToContainer(EditorAssets.lastPreviewBitmap, captureLayout);

        flipAnimation = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        opacityAnimation = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        colorAnimation = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        noAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        yesAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);

        // Horizontal, non-reversed list for the color palette. Item clicks go to onColorSelected
        // with the palette index.
        colorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorAdapter(this);
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener((view, colorIndex) -> onColorSelected(view, colorIndex));

        // Moving the slider changes the selected sticker's opacity live. There is no separate
        // commit step, and "no" restores the snapshot.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is divided by 255, so 255 gives full opacity 1.0 and 128 gives about
                // 0.502.
                currentSticker.setOpacity(progress / 255.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The lambda returns false, so the touch is not consumed. Any touch on the container first
        // deselects every sticker and restores the main menu.
        stickerContainer.setOnTouchListener((v, event) -> onCanvasTouch(v, event));

        // Every control shares this activity as listener, and onClick tells them apart by view id.
        back.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        sixPackClick.setOnClickListener(this);
        muscles.setOnClickListener(this);
        chest.setOnClickListener(this);
        editOptionsLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        flipLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
        opacityLayout.setOnClickListener(this);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
    }

    /**
     * Called through each sticker's operation listener. It deselects all stickers, closes the
     * palette, slider and edit panel, and brings back save and reset.
     */
    private void showMainMenu() {
        clearStickerTouchState();
        if (colorRecycler.getVisibility() == View.VISIBLE) {
            colorRecycler.setVisibility(View.GONE);
        }
        if (opacitySeekLayout.getVisibility() == View.VISIBLE) {
            opacitySeekLayout.setVisibility(View.GONE);
        }
        if (editOptionsLayout.getVisibility() == View.VISIBLE) {
            editOptionsLayout.setVisibility(View.GONE);
        }
        if (saveLayout.getVisibility() == View.GONE) {
            saveLayout.setVisibility(View.VISIBLE);
        }
        if (resetLayout.getVisibility() == View.GONE) {
            resetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the first click on an unselected sticker takes a new undo snapshot, so repeated clicks
     * while editing keep the values from before the edit began.
     */
    private void onStickerTouched(StickerView sticker, View view) {
        if (!sticker.getIsInTouch()) {
            clearStickerTouchState();
            sticker.setisIntouch(true);
            originalBitmap = sticker.getMainBitmap();
            originalOpacity = sticker.getOpacity();
            // A clicked sticker counts as existing, so "no" will restore its snapshot rather than
            // remove it.
            newSticker = false;
        }
        currentSticker = sticker;
        float opacity = sticker.getOpacity();
        // The slider is synced to the sticker's opacity; the int cast truncates, so 0.5 becomes
        // progress 127.
        opacitySeekBar.setProgress((int) (255 * opacity));
        // Selecting a sticker swaps the bottom bar: the edit options appear while save and reset
        // are hidden.
        if (editOptionsLayout.getVisibility() == View.GONE) {
            editOptionsLayout.setVisibility(View.VISIBLE);
        }
        if (saveLayout.getVisibility() == View.VISIBLE) {
            saveLayout.setVisibility(View.GONE);
        }
        if (resetLayout.getVisibility() == View.VISIBLE) {
            resetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Records the palette index, tints the current sticker with it, then asks the adapter to
     * redraw its items.
     */
    private void onColorSelected(View view, int colorIndex) {
        selectedColorIndex = colorIndex;
        applyColorFilter(colorIndex);
        colorAdapter.refresh();
    }

    /**
     * Runs for touches that reach the sticker container. It ends any sticker selection and shows
     * the main save and reset controls again.
     */
    private boolean onCanvasTouch(View view, MotionEvent event) {
        clearStickerTouchState();
        if (editOptionsLayout.getVisibility() == View.VISIBLE) {
            editOptionsLayout.setVisibility(View.GONE);
        }
        if (saveLayout.getVisibility() == View.GONE) {
            saveLayout.setVisibility(View.VISIBLE);
        }
        if (resetLayout.getVisibility() == View.GONE) {
            resetLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * Leaves without saving. No result is set, so the caller sees the activity default,
     * RESULT_CANCELED.
     */
    private void dismissAndFinish(Dialog dialog, View view) {
        dialog.dismiss();
        finish();
    }

    /**
     * Same save sequence as the save button: capture the layout, write the PNG, return its path as
     * "sixpacks_pat" and finish. The result is RESULT_OK only when a path came back.
     */
    private void dismissSaveAndFinish(Dialog dialog, View view) {
        try {
            dialog.dismiss();
            resultBitmap = captureView(captureLayout);
            savedPath = saveBitmapToFile(resultBitmap);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("sixpacks_pat", savedPath);
            setResult(savedPath != null ? RESULT_OK : RESULT_CANCELED, resultIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each asset of the native ad to its view in the ad layout. Missing optional assets hide
     * their view: INVISIBLE keeps the space, while a missing icon uses GONE.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        try {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            // Image children that the media view adds later are told to adjust their bounds, so
            // the image keeps its aspect ratio inside the media area.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView iv = (ImageView) child;
                        iv.setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            // setNativeAd is called only after every asset view has been registered and filled, so
            // the SDK can see the bound views.
            adView.setNativeAd(nativeAd);
            // Hides the "loading" label in the exit dialog once the ad content is in place.
            adLoadingText.setVisibility(View.GONE);
            VideoController vc = nativeAd.getVideoController();
            // A video callback is only installed when the ad has video, and its end handler only
            // calls the base implementation.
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
     * Broadcasts a media-scanner request for the saved file so that gallery apps can index it.
     */
    private void scanMediaFile(File file) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(file));
        sendBroadcast(scanIntent);
    }

    private void setCurrentSticker(StickerView sticker) {
        currentSticker = sticker;
    }

    /**
     * Creates a StickerView on the application context from the picked bitmap, stacks it on top in
     * the container and makes it the selected sticker with the edit panel open.
     */
    public void addSticker(Bitmap stickerBitmap) {
        try {
            clearStickerTouchState();
            final StickerView sticker = new StickerView(getApplicationContext(), stickerBitmap);
            stickerContainer.addView(sticker);
            // Moves the whole sticker container in front of its siblings, so stickers draw above
            // the preview image.
            stickerContainer.bringToFront();
            // Ids start at 1 and grow by one per added sticker within this activity instance.
            lastStickerId++;
            sticker.setId(lastStickerId);
            setCurrentSticker(sticker);
            // Invalidate and requestLayout refresh the container from this thread, and
            // postInvalidate queues one more redraw.
            stickerContainer.invalidate();
            stickerContainer.requestLayout();
            stickerContainer.postInvalidate();
            currentSticker = sticker;
            if (saveLayout.getVisibility() == View.VISIBLE) {
                saveLayout.setVisibility(View.GONE);
            }
            if (editOptionsLayout.getVisibility() == View.GONE) {
                editOptionsLayout.setVisibility(View.VISIBLE);
            }
            if (resetLayout.getVisibility() == View.VISIBLE) {
                resetLayout.setVisibility(View.GONE);
            }
            // The sticker's operation callback returns the screen to the main menu through
            // showMainMenu.
            sticker.setOperationListener(() -> showMainMenu());
            // Snapshot for the "no" button. It is taken before any color or opacity edit is
            // applied to the new sticker, and "no" removes the sticker while it is new.
            originalBitmap = sticker.getMainBitmap();
            originalOpacity = sticker.getOpacity();
            newSticker = true;
            // Marks the new sticker as selected, so a click on it right away does not overwrite
            // the snapshot just taken.
            sticker.setisIntouch(true);
            // Later clicks on this sticker make it current again and may take a fresh snapshot
            // through onStickerTouched.
            sticker.setOnClickListener(v -> onStickerTouched(sticker, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears sticker selection first, so selection controls are not drawn into the result. It then
     * renders the view at its current size into an ARGB_8888 bitmap.
     */
    public Bitmap captureView(View view) {
        clearStickerTouchState();
        Bitmap capturedBitmap = null;
        if (view != null) {
            try {
                // An OutOfMemoryError here is caught and logged, and the method then returns null;
                // a null view also gives null.
                capturedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(capturedBitmap);
                view.draw(canvas);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        // Only a hint to the runtime to collect garbage after the large allocation; the bitmap is
        // returned either way.
        System.gc();
        return capturedBitmap;
    }

    /**
     * Walks the container's direct children; only StickerView children have their controls hidden
     * and their touch flag cleared.
     */
    public void clearStickerTouchState() {
        for (int childIndex = 0; childIndex < stickerContainer.getChildCount(); childIndex++) {
            if (stickerContainer.getChildAt(childIndex) instanceof StickerView) {
                StickerView sticker = (StickerView) stickerContainer.getChildAt(childIndex);
                sticker.hideControls();
                sticker.setisIntouch(false);
            }
        }
    }

    /**
     * The folder is EditorAssets.saveDirectory plus ".Images". The returned path is built from the
     * same folder and name; a failed write, such as a null bitmap, returns null without a scan.
     */
    public String saveBitmapToFile(Bitmap bitmap) {
        // mkdirs is not checked. If the folder cannot be created, the FileOutputStream constructor
        // throws and the catch block returns null.
        File imagesFolder = new File(EditorAssets.saveDirectory + File.separator + ".Images");
        imagesFolder.mkdirs();
        // Every save from this activity instance writes to the same imageName, replacing the
        // earlier file.
        File outputFile = new File(imagesFolder, imageName);
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            // PNG is lossless, so the quality value 90 has no effect. A false return is turned
            // into an exception so it takes the null path.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                throw new IOException("The image could not be written");
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        scanMediaFile(outputFile);
        // The returned string repeats the folder and name with "/" separators, matching the file
        // written on Android.
        return EditorAssets.saveDirectory + "/.Images/" + imageName;
    }

    /**
     * Tints from the sticker's root bitmap each time, so colors never stack. colorIndex must be a
     * valid index into EditorAssets.materialColors, and currentSticker must be non-null.
     */
    public void applyColorFilter(int colorIndex) {
        Bitmap sourceBitmap = currentSticker.getRootBitmap();
        if (sourceBitmap != null) {
            // EditorAssets.selectedColor receives the resolved color value, and the filter below
            // uses it.
            EditorAssets.selectedColor = ContextCompat.getColor(getApplicationContext(), EditorAssets.materialColors[colorIndex]);
            // Works on a mutable ARGB_8888 copy, so the root bitmap is left untouched and can be
            // tinted again later.
            Bitmap tintedBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            Canvas canvas = new Canvas(tintedBitmap);
            // MULTIPLY scales each channel by the chosen color. With pure red, a white pixel
            // becomes red, a gray of 128 becomes 128,0,0, and black stays black.
            paint.setColorFilter(new PorterDuffColorFilter(EditorAssets.selectedColor, PorterDuff.Mode.MULTIPLY));
            // The tinted source is drawn over a copy that already holds the source pixels, so
            // fully opaque pixels end up with the tinted value.
            canvas.drawBitmap(sourceBitmap, 0, 0, paint);
            currentSticker.setMainBitmap(tintedBitmap);
            // For a sticker that reports it is flipped, setFlip(true) is called again after the
            // main bitmap is replaced.
            if (currentSticker.getFlip()) {
                currentSticker.setFlip(true);
            }
        }
    }

    /**
     * Inflates the unified ad layout, fills it through populateNativeAd, and replaces whatever the
     * frame held before with it.
     */
    public void showNativeAd(FrameLayout container, UnifiedNativeAd nativeAd) {
        try {
            View adLayout = getLayoutInflater().inflate(R.layout.ad_unified, null);
            UnifiedNativeAdView adView = adLayout.findViewById(R.id.ad);
            populateNativeAd(nativeAd, adView);
            container.removeAllViews();
            container.addView(adLayout);
            container.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the exit dialog with a transparent background. "Yes" saves and finishes, "no"
     * finishes without saving. A native ad is shown only when a loaded slot is picked.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.DownloadpackDialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout adContainer = dialog.findViewById(R.id.add_layout);
        adLoadingText = dialog.findViewById(R.id.adload);
        FrameLayout adFrame = dialog.findViewById(R.id.fl_adplaceholder);
        // With no ad slots the whole ad area is hidden. If the picked slot is not loaded yet, the
        // loading label stays visible and no ad is shown.
        if (StartActivity.adSlots != null && StartActivity.adSlots.size() > 0) {
            // nextInt(size) picks a slot uniformly from 0 to size - 1, for example one of 0, 1 or
            // 2 when there are three slots.
            NativeAdHolder holder = StartActivity.adSlots.get(new Random().nextInt(StartActivity.adSlots.size()));
            if (holder.isLoaded()) {
                adLoadingText.setVisibility(View.GONE);
                showNativeAd(adFrame, holder.getNativeAd());
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }
        dialog.findViewById(R.id.no_exit).setOnClickListener(v -> dismissAndFinish(dialog, v));
        dialog.findViewById(R.id.yes_exit).setOnClickListener(v -> dismissSaveAndFinish(dialog, v));
        dialog.show();
    }

    /**
     * Defers sizing until the container has been laid out, because width and height are 0 before
     * that. The listener removes itself, so it runs only once.
     */
    public void fitImageToContainer(Bitmap sourceBitmap, RelativeLayout container) {
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The container's size is only taken from the first layout pass
                    if (firstLayout) {
                        containerWidth = container.getWidth();
                        containerHeight = container.getHeight();
                    }
                    firstLayout = false;
                    // Reads the bitmap's pixel size each time. A null bitmap throws here, and the
                    // exception is only logged.
                    bitmapWidth = sourceBitmap.getWidth();
                    bitmapHeight = sourceBitmap.getHeight();
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Scale the container to the bitmap's aspect ratio within the available space
                    if (bitmapWidth > bitmapHeight) {
                        // Landscape example: a 1080x1500 container with an 800x600 bitmap gives
                        // 1080 wide and 1080*600/800 = 810 high.
                        scaledWidth = containerWidth;
                        scaledHeight = (containerWidth * bitmapHeight) / bitmapWidth;
                    } else if (bitmapWidth < bitmapHeight) {
                        // Portrait example: a 1080x1500 container with a 600x800 bitmap first
                        // gives 1500*600/800 = 1125 wide. That exceeds 1080, so it becomes 1080
                        // wide and 1080*800/600 = 1440 high.
                        scaledWidth = (containerHeight * bitmapWidth) / bitmapHeight;
                        scaledHeight = containerHeight;
                        if (scaledWidth > containerWidth) {
                            scaledWidth = containerWidth;
                            scaledHeight = (containerWidth * bitmapHeight) / bitmapWidth;
                        }
                    } else {
                        // A square bitmap takes the container width for both sides. Integer
                        // division truncates in the other cases.
                        scaledWidth = scaledHeight = containerWidth;
                    }
                    // New params replace the container's existing ones, sizing it exactly to the
                    // fitted box and centering it in its parent.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    container.setLayoutParams(layoutParams);
                    scale = (float) scaledWidth / bitmapWidth;
                    scaleMatrix = new Matrix();
                    scaleMatrix.setScale(scale, scale);
                    float[] values = new float[9];
                    scaleMatrix.getValues(values);
                    scaleMatrix.postTranslate(-values[2], -values[5]);
                    container.invalidate();
                    // The fitted size is published through static EditorAssets fields for other
                    // code to read.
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
        // Cancelled or failed picker results are ignored, so nothing is added.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 301 is the request code every category button in onClick uses. A result only counts when
        // its "from" extra is "first".
        if (requestCode == 301) {
            if (data != null) {
                String source = data.getStringExtra("from");
                if ("first".equals(source)) {
                    String imageType = data.getStringExtra("type");
                    // "position" means the pick is an index into EditorAssets.bitmapCache, with a
                    // default of 0. Any other "type" value is treated as a file path and decoded.
                    if (imageType.equals("position")) {
                        int selectedIndex = data.getIntExtra("pos", 0);
                        try {
                            addSticker(EditorAssets.bitmapCache.get(selectedIndex));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Bitmap selectedBitmap = BitmapFactory.decodeFile(imageType);
                            addSticker(selectedBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (requestCode == 302) {
            if (data != null) {
                String source = data.getStringExtra("from");
                if ("first".equals(source)) {
                    int selectedIndex = data.getIntExtra("pos", 0);
                    try {
                        addSticker(EditorAssets.bitmapCache.get(selectedIndex));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 303) {
            if (data != null) {
                String source = data.getStringExtra("from");
                if ("first".equals(source)) {
                    int selectedIndex = data.getIntExtra("pos", 0);
                    try {
                        addSticker(EditorAssets.bitmapCache.get(selectedIndex));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 304 && data != null) {
            String source = data.getStringExtra("from");
            if ("first".equals(source)) {
                int selectedIndex = data.getIntExtra("pos", 0);
                try {
                    addSticker(EditorAssets.bitmapCache.get(selectedIndex));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: the palette, then the opacity slider, then it restores
        // the sticker options row, then it closes the edit panel and deselects, and finally it
        // opens the exit dialog.
        if (colorRecycler.getVisibility() == View.VISIBLE) {
            colorRecycler.setVisibility(View.GONE);
            // Closing the palette also returns the color button to its unselected white and
            // theme-colored look.
            colorLayout.setBackgroundColor(getResources().getColor(R.color.white));
            colorIcon.setImageResource(R.drawable.color_com);
            colorText.setTextColor(getResources().getColor(R.color.app_theme_color));
            if (stickerOptionsLayout.getVisibility() == View.GONE) {
                stickerOptionsLayout.setVisibility(View.VISIBLE);
            }
        } else if (opacitySeekLayout.getVisibility() == View.VISIBLE) {
            opacitySeekLayout.setVisibility(View.GONE);
            opacityLayout.setBackgroundColor(getResources().getColor(R.color.white));
            opacityIcon.setImageResource(R.drawable.opacity_com);
            opacityText.setTextColor(getResources().getColor(R.color.app_theme_color));
            if (stickerOptionsLayout.getVisibility() == View.GONE) {
                stickerOptionsLayout.setVisibility(View.VISIBLE);
            }
        } else if (stickerOptionsLayout.getVisibility() == View.GONE) {
            stickerOptionsLayout.setVisibility(View.VISIBLE);
        } else if (editOptionsLayout.getVisibility() == View.VISIBLE) {
            // With the edit panel open and no sub-panel showing, back ends the selection and shows
            // save and reset again.
            clearStickerTouchState();
            editOptionsLayout.setVisibility(View.GONE);
            if (saveLayout.getVisibility() == View.GONE) {
                saveLayout.setVisibility(View.VISIBLE);
            }
            if (resetLayout.getVisibility() == View.GONE) {
                resetLayout.setVisibility(View.VISIBLE);
            }
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.sixpacks_back) {
            // The on-screen back button follows the same step-by-step path as the system back key.
            onBackPressed();
        } else if (id == R.id.reset_sixpacks) {
            // Removes every child of the sticker container, so all placed stickers are discarded.
            stickerContainer.removeAllViews();
        } else if (id == R.id.bottom_relative2_sixpacks) {
            // Clicks on the edit options panel itself do nothing
        } else if (id == R.id.six_packs_save) {
            // When an interstitial exists, saving is first attached to its close event. The code
            // below then decides whether to show the ad or save immediately.
            if (SplashScreenActivity.interstitialAd != null) {
                SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // After the ad closes, the listener saves and finishes, then increments
                        // the shared show count, restarts the shared timer and loads the next ad.
                        super.onAdClosed();
                        Openads.isShowing = false;
                        resultBitmap = captureView(captureLayout);
                        savedPath = saveBitmapToFile(resultBitmap);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("sixpacks_pat", savedPath);
                        setResult(savedPath != null ? RESULT_OK : RESULT_CANCELED, resultIntent);
                        finish();
                        SplashScreenActivity.adShowCount++;
                        SplashScreenActivity.countDownTimer.start();
                        SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                    }
                });
            } else {
                // With no interstitial object, saving happens immediately and the method returns.
                resultBitmap = captureView(captureLayout);
                savedPath = saveBitmapToFile(resultBitmap);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("sixpacks_pat", savedPath);
                setResult(savedPath != null ? RESULT_OK : RESULT_CANCELED, resultIntent);
                finish();
                return;
            }
            // The ad is shown when the timer has not finished and no ad has been shown yet, or
            // when the timer has finished and at least one ad has been shown. In every other case
            // the code saves directly.
            if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0) || (SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount > 0)) {
                if (SplashScreenActivity.interstitialAd != null) {
                    if (SplashScreenActivity.interstitialAd.isLoaded()) {
                        // Openads.isShowing is set before show() and cleared in onAdClosed.
                        Openads.isShowing = true;
                        SplashScreenActivity.interstitialAd.show();
                    } else {
                        // If the ad is not loaded yet, the code saves at once instead of waiting.
                        resultBitmap = captureView(captureLayout);
                        savedPath = saveBitmapToFile(resultBitmap);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("sixpacks_pat", savedPath);
                        setResult(savedPath != null ? RESULT_OK : RESULT_CANCELED, resultIntent);
                        finish();
                    }
                }
            } else {
                resultBitmap = captureView(captureLayout);
                savedPath = saveBitmapToFile(resultBitmap);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("sixpacks_pat", savedPath);
                setResult(savedPath != null ? RESULT_OK : RESULT_CANCELED, resultIntent);
                finish();
            }
        } else if (id == R.id.six_pack_click) {
            // Publishes this category's drawable ids through EditorAssets.favoriteIds, then opens
            // the picker with the category in "type". The pick comes back to onActivityResult as
            // request 301.
            sixPackIds.add(EditorAssets.sixpackDrawables[0]);
            sixPackIds.add(EditorAssets.sixpackDrawables[1]);
            sixPackIds.add(EditorAssets.sixpackDrawables[2]);
            sixPackIds.add(EditorAssets.sixpackDrawables[3]);
            EditorAssets.favoriteIds = sixPackIds;
            Intent frameIntent = new Intent(Six_Packs.this, FrameSelection.class);
            frameIntent.putExtra("type", "Sixpacks");
            startActivityForResult(frameIntent, 301);
        } else if (id == R.id.muscles) {
            muscleIds.add(EditorAssets.muscleDrawables[0]);
            muscleIds.add(EditorAssets.muscleDrawables[1]);
            muscleIds.add(EditorAssets.muscleDrawables[2]);
            muscleIds.add(EditorAssets.muscleDrawables[3]);
            EditorAssets.favoriteIds = muscleIds;
            Intent frameIntent = new Intent(Six_Packs.this, FrameSelection.class);
            frameIntent.putExtra("type", "Muscles");
            startActivityForResult(frameIntent, 301);
        } else if (id == R.id.chest) {
            chestIds.add(EditorAssets.chestDrawables[0]);
            chestIds.add(EditorAssets.chestDrawables[1]);
            chestIds.add(EditorAssets.chestDrawables[2]);
            chestIds.add(EditorAssets.chestDrawables[3]);
            EditorAssets.favoriteIds = chestIds;
            Intent frameIntent = new Intent(Six_Packs.this, FrameSelection.class);
            frameIntent.putExtra("type", "Chest");
            startActivityForResult(frameIntent, 301);
        } else if (id == R.id.no_sixpacks) {
            noButton.startAnimation(noAnimation);
            // The end listener is set right after starting the animation, which still works
            // because onAnimationEnd fires later. Each click sets the listener again.
            noAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                // The sticker being edited gets its snapshot back; one just added is removed from
                // the canvas. All editing panels close and save and reset come back.
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (currentSticker != null) {
                        // Restores the snapshot bitmap and opacity before any removal, so a
                        // sticker that stays keeps its pre-edit look.
                        currentSticker.setMainBitmap(originalBitmap);
                        currentSticker.setOpacity(originalOpacity);
                    }
                    if (newSticker) {
                        // Relies on newSticker, which addSticker sets and onStickerTouched clears
                        // for a sticker selected fresh.
                        stickerContainer.removeView(currentSticker);
                    }
                    clearStickerTouchState();
                    if (colorRecycler.getVisibility() == View.VISIBLE) {
                        colorRecycler.setVisibility(View.GONE);
                    }
                    if (opacitySeekLayout.getVisibility() == View.VISIBLE) {
                        opacitySeekLayout.setVisibility(View.GONE);
                    }
                    if (saveLayout.getVisibility() == View.GONE) {
                        saveLayout.setVisibility(View.VISIBLE);
                    }
                    if (resetLayout.getVisibility() == View.GONE) {
                        resetLayout.setVisibility(View.VISIBLE);
                    }
                    if (editOptionsLayout.getVisibility() == View.VISIBLE) {
                        editOptionsLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else if (id == R.id.yes_sixpacks) {
            // "Yes" keeps the current edits: it only ends the selection and closes the edit
            // panels. The snapshot fields are left as they are.
            yesButton.startAnimation(yesAnimation);
            yesAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearStickerTouchState();
                    if (colorRecycler.getVisibility() == View.VISIBLE) {
                        colorRecycler.setVisibility(View.GONE);
                    }
                    if (opacitySeekLayout.getVisibility() == View.VISIBLE) {
                        opacitySeekLayout.setVisibility(View.GONE);
                    }
                    if (editOptionsLayout.getVisibility() == View.VISIBLE) {
                        editOptionsLayout.setVisibility(View.GONE);
                    }
                    if (saveLayout.getVisibility() == View.GONE) {
                        saveLayout.setVisibility(View.VISIBLE);
                    }
                    if (resetLayout.getVisibility() == View.GONE) {
                        resetLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else if (id == R.id.flip_sixpacks) {
            // After the bounce animation, the current sticker is flipped if there is one, any open
            // palette or slider is closed, and the sticker options row comes back.
            flipLayout.startAnimation(flipAnimation);
            flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (currentSticker != null) {
                        currentSticker.flip();
                        if (editOptionsLayout.getVisibility() == View.GONE) {
                            editOptionsLayout.setVisibility(View.VISIBLE);
                        }
                        if (resetLayout.getVisibility() == View.VISIBLE) {
                            resetLayout.setVisibility(View.GONE);
                        }
                    }
                    if (colorRecycler.getVisibility() == View.VISIBLE) {
                        colorRecycler.setVisibility(View.GONE);
                    }
                    if (opacitySeekLayout.getVisibility() == View.VISIBLE) {
                        opacitySeekLayout.setVisibility(View.GONE);
                    }
                    if (stickerOptionsLayout.getVisibility() == View.GONE) {
                        stickerOptionsLayout.setVisibility(View.VISIBLE);
                    }
                    // All three option buttons are reset to the unselected look, since flip is an
                    // action and stays unhighlighted.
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
            });
        } else if (id == R.id.color_sixpacks) {
            // Toggles the color palette, closes the opacity slider and hides the options row, so
            // only the palette shows in the panel.
            colorLayout.startAnimation(colorAnimation);
            colorAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (colorRecycler.getVisibility() == View.GONE) {
                        colorRecycler.setVisibility(View.VISIBLE);
                    } else {
                        colorRecycler.setVisibility(View.GONE);
                    }
                    if (opacitySeekLayout.getVisibility() == View.VISIBLE) {
                        opacitySeekLayout.setVisibility(View.GONE);
                    }
                    if (stickerOptionsLayout.getVisibility() == View.VISIBLE) {
                        stickerOptionsLayout.setVisibility(View.GONE);
                    }
                    flipLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    flipIcon.setImageResource(R.drawable.flip_com);
                    flipText.setTextColor(getResources().getColor(R.color.app_theme_color));
                    // The color button is drawn highlighted in the theme color with white icon and
                    // text, while flip and opacity go back to unselected.
                    colorLayout.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
                    colorIcon.setImageResource(R.drawable.color_white_com);
                    colorText.setTextColor(getResources().getColor(R.color.white));
                    opacityLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    opacityIcon.setImageResource(R.drawable.opacity_com);
                    opacityText.setTextColor(getResources().getColor(R.color.app_theme_color));
                }
            });
        } else if (id == R.id.opacity_sixpacks) {
            // Toggles the opacity slider, closes the palette and hides the options row. The slider
            // is synced to the sticker's opacity when it opens.
            opacityLayout.startAnimation(opacityAnimation);
            opacityAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (opacitySeekLayout.getVisibility() == View.GONE) {
                        opacitySeekLayout.setVisibility(View.VISIBLE);
                        if (currentSticker != null) {
                            float opacity = currentSticker.getOpacity();
                            // Syncing uses the same 0 to 255 scale as the slider listener, for
                            // example opacity 0.75 gives progress 191.
                            opacitySeekBar.setProgress((int) (255 * opacity));
                        }
                    } else {
                        opacitySeekLayout.setVisibility(View.GONE);
                    }
                    if (colorRecycler.getVisibility() == View.VISIBLE) {
                        colorRecycler.setVisibility(View.GONE);
                    }
                    if (stickerOptionsLayout.getVisibility() == View.VISIBLE) {
                        stickerOptionsLayout.setVisibility(View.GONE);
                    }
                    flipLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    flipIcon.setImageResource(R.drawable.flip_com);
                    flipText.setTextColor(getResources().getColor(R.color.app_theme_color));
                    colorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    colorIcon.setImageResource(R.drawable.color_com);
                    colorText.setTextColor(getResources().getColor(R.color.app_theme_color));
                    // The opacity button is drawn highlighted, while flip and color go back to
                    // unselected.
                    opacityLayout.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
                    opacityIcon.setImageResource(R.drawable.white_opacity_com);
                    opacityText.setTextColor(getResources().getColor(R.color.white));
                }
            });
        }
    }
}
