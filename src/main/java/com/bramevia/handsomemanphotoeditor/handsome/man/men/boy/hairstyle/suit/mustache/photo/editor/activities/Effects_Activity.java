/*
 * Lets the user restyle the picture held in EditorAssets.lastPreviewBitmap and hands back a saved
 * copy. onCreate fits the image area to the picture and wires up several controls: hue,
 * brightness, contrast and overlay-opacity seekbars, an effect thumbnail list filled by
 * FilterThumbTask, and an overlay list. Hue and brightness set a color filter on the image view.
 * Contrast and effects replace its bitmap. Overlays go to a separate preview view, tracked by
 * selectedFilter and savedFilter. Saving draws mainLayout into a bitmap, writes it as PNG under
 * Downloads/.Effects and returns the path in the "effect_pat" extra, sometimes only after an
 * interstitial ad closes.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.Openads;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.SplashScreenActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import adapters.AdapterType;
import adapters.EffectAdapter;
import adapters.FilterAdapter;

import app.common.EditorAssets;
import app.common.HueFilter;
import app.common.NativeAdHolder;

import dialogs.LoadingHelper;

import effects.EffectFilters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * One instance is the click listener for its own buttons, the effect adapter and the overlay
 * adapter.
 */
public class Effects_Activity extends AppCompatActivity implements View.OnClickListener, EffectAdapter.OnEffectClickListener, FilterAdapter.OnFilterClickListener {
    /**
     * adLayout and adLoadingText are set again each time showExitDialog runs. populateAdView hides
     * adLoadingText, so it must be assigned before any ad is shown.
     */
    RelativeLayout adLayout;
    TextView adLoadingText;
    private SeekBar saturationSeekBar;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    private LinearLayout satLayout;
    private ImageView effectImage;
    private RelativeLayout mainLayout;
    /**
     * Index of the overlay last tapped in the list. It becomes savedFilter only when the apply
     * button is pressed.
     */
    private int selectedFilter;
    /**
     * originalBitmap is the picture that every effect is applied to, rather than whatever the view
     * shows now. savedBitmap holds the last capture of mainLayout.
     */
    private Bitmap originalBitmap, savedBitmap;
    /**
     * Overlay index that revertFilter goes back to. It is 0 until applySelectedFilter first runs.
     */
    private int savedFilter;
    /**
     * Size of mainLayout as first laid out, before fitImageToLayout resizes it.
     */
    private int viewHeight, viewWidth;
    private int imageHeight, imageWidth;
    /**
     * Fitted size given to mainLayout by fitImageToLayout.
     */
    private int displayHeight, displayWidth;
    /**
     * Ratio from bitmap pixels to fitted pixels, set together with imageMatrix in
     * fitImageToLayout.
     */
    private float fitScale;
    private Matrix imageMatrix;
    /**
     * resultPath is the path returned by the last save, or null if writing failed. fileName is
     * chosen once in onCreate.
     */
    private String resultPath;
    private String fileName;
    private Animation bounceAnimation;
    /**
     * The same list object handed to effectAdapter in onCreate. FilterThumbTask refills it on the
     * UI thread.
     */
    private ArrayList<Bitmap> thumbnails;
    private EffectAdapter effectAdapter;
    private LinearLayout effectLayout;
    private LinearLayout filtersLayout;
    private ImageView filterPreview;
    private Bitmap filterBitmap;
    private FilterAdapter filterAdapter;
    private LinearLayout effectsSaveLayout;
    /**
     * Shown while the save animation runs and dismissed after saveAndFinish.
     */
    private LoadingHelper loadingDialog;
    /**
     * Ad slot picked at random from StartActivity.adSlots for the exit dialog.
     */
    NativeAdHolder nativeAd;
    /**
     * True until the first global layout pass, so the original layout size is read only once.
     */
    private boolean firstLayout = true;

    /**
     * Binds each asset view of the ad layout to its slot in the native ad view, then fills it from
     * the ad. The final setNativeAd call comes after all asset views are registered. Any
     * exception, such as a missing view id, is printed and stops the binding partway.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        try {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            // Images added by the media view adjust their bounds so they keep their aspect ratio
            // inside it.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ((ImageView) child).setAdjustViewBounds(true);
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
            // Each optional asset is hidden when the ad lacks it. INVISIBLE keeps its space in the
            // layout; the icon uses GONE and frees its space.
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
            // Registering the ad here is what makes the bound views report clicks and impressions
            // for it.
            adView.setNativeAd(nativeAd);
            // The dialog's loading text is hidden once an ad is bound.
            adLoadingText.setVisibility(View.GONE);
            VideoController vc = nativeAd.getVideoController();
            // Lifecycle callbacks are attached only for ads with video. The end callback adds no
            // behavior of its own.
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
     * Broadcasts a scan request for the saved file so the system media index picks it up.
     */
    private void scanMediaFile(File photo) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        final Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }


    // Above 100 a white overlay lightens the image, below 100 a black overlay darkens it
    public static PorterDuffColorFilter createBrightnessFilter(int percent) {
        PorterDuffColorFilter filter;
        if (percent >= 100) {
            // From 100 upward the overlay alpha grows by 2.55 per step. At 150 it is 50 * 255 /
            // 100 = 127, and at 100 it is 0, leaving the image unchanged. Multiplying before
            // dividing keeps small steps from truncating to 0.
            int alphaPercent = (percent - 100) * 255 / 100;
            filter = new PorterDuffColorFilter(
                    Color.argb(alphaPercent, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
        } else {
            // Below 100 a black overlay is used instead. At 40 its alpha is 60 * 255 / 100 = 153.
            int alphaPercent = (100 - percent) * 255 / 100;
            // SRC_ATOP draws the black only where the image itself has alpha, so transparent areas
            // stay clear. The white SRC_OVER overlay above covers every pixel.
            filter = new PorterDuffColorFilter(
                    Color.argb(alphaPercent, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        }

        return filter;
    }

    // Scales the RGB channels by value and offsets them by brightness
    public static Bitmap adjustContrast(Bitmap src, float value, float brightness) {

        // Rows give the red, green, blue and alpha output. For example, with value 1.5 and
        // brightness 1, a channel of 100 becomes 151, and results are clamped to 0 to 255. Alpha
        // passes through unchanged.
        ColorMatrix cm = new ColorMatrix(new float[]


                {
                        value, 0, 0, 0, brightness,
                        0, value, 0, 0, brightness,
                        0, 0, value, 0, brightness,
                        0, 0, 0, 1, 0}


        );

        // The result is drawn into a new bitmap of the source's size and config; the source is
        // only read.
        Bitmap ret = Bitmap.createBitmap(src.getWidth(), src.getHeight(),

                src.getConfig());

        Canvas canvas = new Canvas(ret);

        Paint paint = new Paint();

        paint.setColorFilter(new ColorMatrixColorFilter(cm));

        canvas.drawBitmap(src, 0, 0, paint);

        return ret;

    }

    /**
     * The no button closes the dialog and the activity without calling setResult, so the caller
     * gets the default canceled result.
     */
    private void dismissExitDialog(Dialog exitDialog, View v) {
        exitDialog.dismiss();
        finish();
    }

    /**
     * The yes button saves the picture before closing. The loading dialog is dismissed inside a
     * try because it may not be showing.
     */
    private void confirmExit(Dialog exitDialog, View v) {
        exitDialog.dismiss();
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The saved image is what mainLayout draws at its on-screen size, including view color
        // filters, not the full-resolution bitmap.
        savedBitmap = captureView(mainLayout);
        resultPath = saveBitmapToFile(savedBitmap);

        Intent intent = new Intent();
        intent.putExtra("effect_pat", resultPath);
        // A null path, from a failed capture or write, is reported as canceled, still with the
        // extra attached.
        setResult(resultPath != null ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Inflates a fresh ad layout, binds the ad to it and replaces whatever the placeholder held.
     */
    public void showNativeAd(FrameLayout frameLayout, UnifiedNativeAd nativeAd) {
        try {
            View adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
            populateAdView(nativeAd, adView.findViewById(R.id.ad));
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            frameLayout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new exit dialog on each back press, with an optional native ad.
     */
    public void showExitDialog() {
        final Dialog exitDialog = new Dialog(Effects_Activity.this, R.style.DownloadpackDialog);
        exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_dialog);
        exitDialog.setCancelable(true);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adLayout = exitDialog.findViewById(R.id.add_layout);
        TextView adAttribution = exitDialog.findViewById(R.id.adattrid);
        adLoadingText = exitDialog.findViewById(R.id.adload);
        final FrameLayout adPlaceholder = exitDialog.findViewById(R.id.fl_adplaceholder);
        // With no ad slots the whole ad area is hidden.
        if (StartActivity.adSlots != null && StartActivity.adSlots.size() > 0) {
            // A slot is picked at random. If it is not loaded yet, the placeholder stays empty and
            // the loading text stays visible.
            nativeAd = StartActivity.adSlots.get(new Random().nextInt(StartActivity.adSlots.size()));
            if (nativeAd.isLoaded()) {
                adLoadingText.setVisibility(View.GONE);
                showNativeAd(adPlaceholder, nativeAd.getNativeAd());
            }
        } else {
            adLayout.setVisibility(View.GONE);
        }
        // Both buttons finish the activity; only yes saves and sets a result.
        exitDialog.findViewById(R.id.no_exit).setOnClickListener(v -> dismissExitDialog(exitDialog, v));
        exitDialog.findViewById(R.id.yes_exit).setOnClickListener(v -> confirmExit(exitDialog, v));
        exitDialog.show();
    }


    // Once the layout is measured, resizes it to the bitmap's aspect ratio and centers it
    public void fitImageToLayout(final Bitmap bitmap, final RelativeLayout layout) {
        // Sizes are read in a global layout listener because getWidth and getHeight are 0 before
        // the layout is measured.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // After the first pass the layout has the fitted size. Reading it again would
                    // shrink later fits, so the original size is kept.
                    if (firstLayout) {
                        viewWidth = layout.getWidth();
                        viewHeight = layout.getHeight();
                    }
                    firstLayout = false;
                    // The listener removes itself so that setting new layout params below does not
                    // start another pass.
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                    // A wide picture fills the width. For a 1080x1500 view and a 2000x1000 bitmap
                    // this gives 1080x540.
                    if (imageWidth > imageHeight) {
                        displayWidth = viewWidth;
                        displayHeight = (viewWidth * imageHeight) / imageWidth;
                    } else if (imageWidth < imageHeight) {
                        // A tall picture fills the height. For 1000x2000 in 1080x1500 the width is
                        // 1500 * 1000 / 2000 = 750. If the width would exceed the view, it falls
                        // back to filling the width.
                        displayWidth = (viewHeight * imageWidth) / imageHeight;
                        displayHeight = viewHeight;
                        if (displayWidth > viewWidth) {
                            displayWidth = viewWidth;
                            displayHeight = (viewWidth * imageHeight) / imageWidth;
                        }
                    } else {
                        // A square picture uses the view width for both sides.
                        displayHeight = viewWidth;
                        displayWidth = viewWidth;
                    }
                    // The layout is centered in its parent at the fitted size.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.setLayoutParams(layoutParams);
                    // For 1080 over 2000 this gives 0.54.
                    fitScale = ((float) displayWidth) / imageWidth;
                    imageMatrix = new Matrix();
                    imageMatrix.setScale(fitScale, fitScale);
                    // Values 2 and 5 of the 3x3 matrix are the x and y translation. Subtracting
                    // them leaves the matrix as a pure scale.
                    float[] imageTranslation = new float[9];
                    imageMatrix.getValues(imageTranslation);
                    imageMatrix.postTranslate(-imageTranslation[2], -imageTranslation[5]);
                    layout.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onEffectSelected(View v, int position, int id) {
        if (originalBitmap != null) {
            // The effect is applied to originalBitmap, not to the shown bitmap, and replaces any
            // contrast result. A color filter on the view stays on top. position is the same index
            // FilterThumbTask used for that thumbnail.
            effectImage.setImageBitmap(EffectFilters.applyEffect(position, originalBitmap));
        }
        effectImage.invalidate();
    }

    @Override
    public Void onFilterSelected(int position) {
        // Tapping an overlay only previews it. savedFilter is left alone, so the don't-apply
        // button can restore the earlier overlay.
        if (filterPreview.getVisibility() == View.GONE)
            filterPreview.setVisibility(View.VISIBLE);
        // filterIcons is indexed by the adapter position, while the adapter was built from
        // overlayIcons. Both arrays must list overlays in the same order.
        filterBitmap = BitmapFactory.decodeResource(getResources(), EditorAssets.filterIcons[position]);
        filterPreview.setImageBitmap(filterBitmap);
        selectedFilter = position;
        // The interface declares a Void return, so null is the only value.
        return null;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        // Clicks whose id is not listed here are ignored.
        switch (v.getId()) {
            case R.id.effects_back:
                onBackPressed();
                return;
            case R.id.effects_save:
                // The listener is set right after starting the animation. Its start and end
                // callbacks run on later frames, so they still fire for this run.
                effectsSaveLayout.startAnimation(bounceAnimation);
                bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        loadingDialog.show();
                        loadingDialog.setContent("Please Wait....", "fourloading.json");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Saving waits for the bounce to finish. The loading dialog is dismissed
                        // afterwards, even if saveAndFinish is waiting on an ad.
                        saveAndFinish();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                return;
            case R.id.filters_dont_apply:
                // Don't apply restores the last applied overlay before the overlay panel is
                // closed.
                revertFilter();
                if (filtersLayout.getVisibility() == View.VISIBLE) {
                    filtersLayout.setVisibility(View.GONE);
                    effectsSaveLayout.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case R.id.filters_apply:
                // Apply records the shown overlay as the one to revert to, then slides the panel
                // away.
                applySelectedFilter();
                filtersLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_down));
                filtersLayout.setVisibility(View.GONE);
                effectsSaveLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.reset_effects:
                // setProgress calls each seekbar listener only when its value changes. So
                // brightness and contrast go back to their neutral 100, and hue goes back to 0.
                brightnessSeekBar.setProgress(100);
                contrastSeekBar.setProgress(100);
                saturationSeekBar.setProgress(0);
                filterPreview.setImageBitmap(null);
                // This runs after the contrast listener, which has already run synchronously on
                // this thread, so the plain picture is what remains. The overlay image is cleared,
                // but savedFilter keeps its value.
                effectImage.setImageBitmap(EditorAssets.lastPreviewBitmap);
                satLayout.setVisibility(View.GONE);
                effectLayout.setVisibility(View.GONE);
                filtersLayout.setVisibility(View.GONE);
                effectsSaveLayout.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title and fullscreen window features are set before setContentView, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_SECURE keeps this window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_effects);
        RelativeLayout effectsBackLayout = findViewById(R.id.effects_back);
        effectsSaveLayout = findViewById(R.id.effects_save);
        effectImage = findViewById(R.id.effect_img);
        saturationSeekBar = findViewById(R.id.seekbar_saturat);
        satLayout = findViewById(R.id.sat_seek_lyt);
        brightnessSeekBar = findViewById(R.id.bright_seekbar);
        contrastSeekBar = findViewById(R.id.contrast_seekbar);
        mainLayout = findViewById(R.id.main_effects_ll);
        effectLayout = findViewById(R.id.effect_layout);
        RecyclerView effectRecyclerView = findViewById(R.id.effect_color_recycler);
        filtersLayout = findViewById(R.id.filters_layout);
        ImageButton dontapply = findViewById(R.id.filters_dont_apply);
        ImageButton apply = findViewById(R.id.filters_apply);
        SeekBar alphaSeekBar = findViewById(R.id.filter_seekbar);
        RecyclerView filtersRecycler = findViewById(R.id.filters_bgs_recycler);
        filterPreview = findViewById(R.id.filters_apply_image);
        LinearLayout resetLayout = findViewById(R.id.reset_effects);
        // ImageView.setAlpha(int) takes 0 to 255, so 70 makes the overlay about 27 percent opaque.
        // The alpha seekbar later writes to the same scale.
        filterPreview.setAlpha(70);
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // The timestamp is taken once, so later saves from this instance overwrite the same file.
        fileName = "img_" + String.format("%d.png", System.currentTimeMillis());
        loadingDialog = new LoadingHelper(this);
        // All effects work from this one reference, which is also the picture reset and contrast
        // start from.
        originalBitmap = EditorAssets.lastPreviewBitmap;
        // Only registers the layout listener. Fitting happens after the first layout pass.
        fitImageToLayout(originalBitmap, mainLayout);
        effectImage.setImageBitmap(EditorAssets.lastPreviewBitmap);
        thumbnails = new ArrayList<>();
        effectRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The thumbnail list starts empty and is filled when FilterThumbTask finishes.
        effectAdapter = new EffectAdapter(this, thumbnails);
        effectRecyclerView.setAdapter(effectAdapter);
        effectAdapter.setOnEffectClickListener(this);
        filtersRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(this, EditorAssets.overlayIcons, AdapterType.FILTERS, 0);
        filtersRecycler.setAdapter(filterAdapter);
        filterAdapter.setOnFilterClickListener(this);
        saturationSeekBar.setThumbOffset(5);
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            @SuppressLint("NewApi")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The hue filter replaces any brightness filter on the view, and the brightness
                // listener does the reverse. Only the last one moved is shown.
                if (effectImage != null)
                    effectImage.setColorFilter(HueFilter.createHueFilter(progress));
                else
                    Toast.makeText(Effects_Activity.this, "please select image", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress is passed through as a percentage, so 100 is neutral.
                effectImage.setColorFilter(createBrightnessFilter(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // This always starts from EditorAssets.lastPreviewBitmap, not from what
                // effectImage currently shows. A contrast change therefore replaces any effect
                // picked from the effect list. Progress 100 maps to a factor of 1.0. With no
                // picture there is nothing to adjust.
                if (EditorAssets.lastPreviewBitmap != null)
                    runOnUiThread(() -> effectImage.setImageBitmap(adjustContrast(
                            EditorAssets.lastPreviewBitmap, (float) progress / 100.0f, 1.0f)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same 0 to 255 alpha scale as the initial value set above.
                filterPreview.setAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        effectsSaveLayout.setOnClickListener(this);
        effectImage.setOnClickListener(this);
        dontapply.setOnClickListener(this);
        apply.setOnClickListener(this);
        effectsBackLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        // Thumbnails preview each effect on a bundled sample image, not on the user's photo.
        new FilterThumbTask(BitmapFactory.decodeResource(getResources(), R.drawable.color_effect_new)).execute();
    }

    /**
     * Shows the selected filter and records it as the one revertFilter returns to.
     */
    public void applySelectedFilter() {
        // The overlay is decoded again from its resource, even if it is already shown.
        filterBitmap = BitmapFactory.decodeResource(getResources(), EditorAssets.filterIcons[selectedFilter]);
        filterPreview.setImageBitmap(filterBitmap);
        savedFilter = selectedFilter;
    }

    public Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            try {
                // The bitmap matches the view's current pixel size. An out-of-memory error leaves
                // it null, and saveBitmapToFile then fails and returns null.
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        // Asks the runtime to collect garbage after the large allocation.
        System.gc();
        return bitmap;
    }

    /**
     * Saves and finishes either at once or after an interstitial closes, using counters and a
     * timer on SplashScreenActivity.
     */
    public void saveAndFinish() {
        if (SplashScreenActivity.interstitialAd != null) {
            // The close listener does the save itself, so when the ad is shown, saving and the
            // result are deferred until it closes. After that it counts the showing, restarts the
            // countdown and loads the next ad.
            SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Openads.isShowing = false;
                    savedBitmap = captureView(mainLayout);
                    resultPath = saveBitmapToFile(savedBitmap);
                    Intent intent = new Intent();
                    intent.putExtra("effect_pat", resultPath);
                    setResult(resultPath != null ? RESULT_OK : RESULT_CANCELED, intent);
                    finish();
                    SplashScreenActivity.adShowCount++;
                    SplashScreenActivity.countDownTimer.start();
                    SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                }
            });
        } else {
            // With no interstitial object, the save happens right away.
            savedBitmap = captureView(mainLayout);
            resultPath = saveBitmapToFile(savedBitmap);
            Intent intent = new Intent();
            intent.putExtra("effect_pat", resultPath);
            setResult(resultPath != null ? RESULT_OK : RESULT_CANCELED, intent);
            finish();
            return;
        }
        // && binds tighter than ||. An ad is due before the timer ends only if none has been shown
        // yet, and after it ends only if one already has. For example, timer running with count 1
        // skips the ad.
        if (!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0 || SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount > 0) {
            if (SplashScreenActivity.interstitialAd != null) {
                if (SplashScreenActivity.interstitialAd.isLoaded()) {
                    // Returning here leaves the save to onAdClosed.
                    Openads.isShowing = true;
                    SplashScreenActivity.interstitialAd.show();
                    return;
                }
                // An ad that is due but not loaded does not block the save.
                savedBitmap = captureView(mainLayout);
                resultPath = saveBitmapToFile(savedBitmap);
                Intent intent = new Intent();
                intent.putExtra("effect_pat", resultPath);
                setResult(resultPath != null ? RESULT_OK : RESULT_CANCELED, intent);
                finish();
            }
            return;
        }
        // No ad is due, so the save happens now.
        savedBitmap = captureView(mainLayout);
        resultPath = saveBitmapToFile(savedBitmap);
        Intent intent = new Intent();
        intent.putExtra("effect_pat", resultPath);
        setResult(resultPath != null ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }

    /**
     * This restores the last applied overlay and its adapter selection. Until one is applied that
     * is entry 0, the see-through overlay, so an overlay picked but not applied is taken off.
     */
    public void revertFilter() {
        filterBitmap = BitmapFactory.decodeResource(getResources(), EditorAssets.filterIcons[savedFilter]);
        filterPreview.setImageBitmap(filterBitmap);
        // The adapter highlight is moved back to match the restored overlay.
        filterAdapter.setSelectedPosition(savedFilter);
    }

    /**
     * This builds 14 effect thumbnails (indices 0 to 13) off the UI thread into a list of its own.
     * The finished list replaces the one the adapter displays on the UI thread, so the adapter
     * never sees the list change from another thread.
     */
    public class FilterThumbTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {
        /**
         * Sample image every thumbnail is built from.
         */
        Bitmap bmp;

        FilterThumbTask(Bitmap bmp) {
            this.bmp = bmp;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<Bitmap> doInBackground(Void... voids) {
            ArrayList<Bitmap> built = new ArrayList<>();
            // Thumbnail i comes from effect i, which is the index onEffectSelected later passes to
            // applyEffect.
            for (int i = 0; i < EffectFilters.COUNT; i++) {
                built.add(EffectFilters.applyEffect(i, bmp));
            }
            return built;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> built) {
            super.onPostExecute(built);
            // The list is refilled in place rather than replaced, because the adapter holds this
            // same list object.
            Effects_Activity.this.thumbnails.clear();
            Effects_Activity.this.thumbnails.addAll(built);
            Effects_Activity.this.effectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * fileName is fixed in onCreate, so every save from one activity instance writes to the same
     * file. The path is built from the same parts as the file written, and the media scanner is
     * told about it. When the write fails the result is null.
     */
    public String saveBitmapToFile(Bitmap bitmap) {
        // Files go to a dot-named folder inside the public Downloads directory.
        String extr = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        File myDir = new File(extr + "/.Effects");
        // The result of mkdirs is not checked. If the folder is missing, opening the stream throws
        // and the method returns null.
        myDir.mkdirs();
        File photo = new File(myDir, fileName);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the quality value 90 is ignored by compress. A false return is
            // turned into an exception so it takes the same null path.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                throw new IOException("The image could not be written");
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The file is scanned only after a successful write.
        scanMediaFile(photo);
        return extr + "/.Effects/" + fileName;
    }
}
