/*
 * Lets the user adjust the shared preview photo (EditorAssets.lastPreviewBitmap) and return the
 * result as a saved PNG path. Brightness and hue are colour filters on effectImage, contrast
 * redraws the bitmap, effects are re-rendered from baseBitmap, and filters are a translucent image
 * laid over the picture. The saturation, effects and filters panels replace the main buttons while
 * open, and apply or cancel moves state between pendingEffect and appliedEffect or between
 * filterIndex and lastFilterIndex. Saving captures mainLayout as drawn, writes it to storage and
 * finishes, possibly after an interstitial. Back closes panels one at a time, then offers an exit
 * dialog with a native ad.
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
import android.view.LayoutInflater;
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
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.common.EditorAssets;
import app.common.HueFilter;
import app.common.NativeAdHolder;

import adapters.AdapterType;
import adapters.EffectAdapter;
import adapters.FilterAdapter;

import dialogs.LoadingHelper;

import effects.EffectFilters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Serves as its own click, effect-pick and filter-pick listener, so every button and both adapters
 * report back to onClick, onEffectSelected and onFilterSelected.
 */
public class Effects_More extends AppCompatActivity implements View.OnClickListener, EffectAdapter.OnEffectClickListener,FilterAdapter.OnFilterClickListener  {
    /**
     * Root of the edited picture: fitImageToLayout resizes it to the photo's aspect ratio, and
     * every save path captures it as drawn.
     */
    private RelativeLayout mainLayout;

    private SeekBar brightnessSeekBar,contrastSeekBar;
    private SeekBar saturationSeekBar;

    private LinearLayout saturationLayout,satButton;

    private LinearLayout effectsButton,imageFiltersButton;



    /**
     * Guards the first measurement of the layout's size and stays false after the first layout
     * callback.
     */
    private  boolean firstLayout = true;
    private int viewWidth;
    private int viewHeight;
    private int bitmapWidth;

    private int bitmapHeight;
    private int scaledWidth;
    private int scaledHeight;
    private float scale;
    private Matrix imageMatrix;
    private ImageView effectImage;
    /**
     * baseBitmap is the photo as it was at open time and the source of every effect render, so
     * effects never stack on one another; savedBitmap holds the last capture written to storage.
     */
    private Bitmap baseBitmap,savedBitmap;
    /**
     * Holds the effects_save view, so a click on it starts the save; the saturation and filters
     * panels hide it while they are open.
     */
    private LinearLayout mainButtons;
    private LoadingHelper loadingView;
    /**
     * savePath is null after a failed write, and each save path turns that into RESULT_CANCELED.
     */
    private String savePath,fileName;
    /**
     * Each is a single shared Animation, and every click sets a fresh listener on it that replaces
     * the one from the previous click.
     */
    private Animation effectsBtnAnimation,saveAnimation;

    /**
     * 33 after an effect is applied. Confirming a filter leaves it as it is.
     */
    private int mode;
    private Bitmap filterBitmap;
    private ImageView filtersPreview,saturationIcon;
    private LinearLayout effectLayout,filtersLayout;
    private EffectAdapter effectsAdapter;
    private TextView saturationText,adLoadingText;
    private ArrayList<Bitmap> effectBitmaps;
    private FilterAdapter filtersAdapter;
    /**
     * appliedEffect is the effect confirmed with effects_apply; pendingEffect is the last one
     * picked in the list, which is only previewed.
     */
    private int appliedEffect;
    private int pendingEffect;
    /**
     * filterIndex is the overlay picked last and lastFilterIndex the one confirmed last, which is
     * where a cancel returns to. Both index EditorAssets.filterIcons and start at 0.
     */
    private int lastFilterIndex,filterIndex;

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, so the result includes any
     * colour filter or alpha on views drawn inside it. Returns null for a null view or when memory
     * runs out, and callers pass that null on to saveBitmapToFile.
     */
    public Bitmap captureView(View viewToCapture) {
        Bitmap bitmap = null;
        if (viewToCapture != null) {
            try {
                bitmap = Bitmap.createBitmap(viewToCapture.getWidth(), viewToCapture.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                viewToCapture.draw(canvas);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        System.gc();
        return bitmap;
    }







    /**
     * Scales each colour channel by contrast and then adds brightness, leaving alpha as it is. For
     * example, contrast 1.5 and brightness 1 turn a red of 100 into 151, and results above 255 are
     * clamped. The source is not modified: a new bitmap of the same size and config is returned.
     */
    public static Bitmap adjustContrast(Bitmap sourceBitmap, float contrast, float brightness) {
        ColorMatrix colorMatrix = new ColorMatrix(new float[] {
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0
        });

        Bitmap outputBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return outputBitmap;
    }





    /**
     * Reset button; onClick returns the three sliders to neutral and the picture to
     * EditorAssets.lastPreviewBitmap.
     */
    private LinearLayout reset;



    /**
     * Captures mainLayout as drawn, writes it to storage and returns the path as the "effect_pat"
     * extra with RESULT_OK (RESULT_CANCELED when the write failed), then finishes. When an
     * interstitial exists, a close callback is registered first so the same steps run
     * after the ad.
     */
    public void saveResultAndFinish() {
        // The close listener is set before the counters below decide whether the ad is shown at
        // all, and every path that does not show it saves at once.
        if (SplashScreenActivity.interstitialAd != null) {
            SplashScreenActivity.interstitialAd.setAdListener(
                    new AdListener() {
                        // The save and finish run only once the interstitial is closed, so the
                        // result path is produced after the ad. Callers read the path from the
                        // "effect_pat" extra.
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Openads.isShowing = false;
                            savedBitmap = captureView(mainLayout);
                            savePath = saveBitmapToFile(savedBitmap);
                            Intent intent = new Intent();
                            intent.putExtra("effect_pat", savePath);
                            setResult(savePath != null ? RESULT_OK : RESULT_CANCELED, intent);
                            finish();
                            // Once the ad closes, the show count goes up, the shared timer
                            // restarts and the next interstitial is requested, so the following
                            // save meets the timer and count check again.
                            SplashScreenActivity.adShowCount++;
                            SplashScreenActivity.countDownTimer.start();
                            SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);

                        }
                    });
        } else {
            savedBitmap = captureView(mainLayout);
            savePath = saveBitmapToFile(savedBitmap);
            Intent intent = new Intent();
            intent.putExtra("effect_pat", savePath);
            setResult(savePath != null ? RESULT_OK : RESULT_CANCELED, intent);
            finish();
            return;
        }
        // && binds tighter than ||, so the ad is offered either before the timer has finished with
        // no ad shown yet, or after it has finished with at least one shown. For example, an
        // unfinished timer with adShowCount 1 makes the test false, and the picture is saved at
        // once.
        if (!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0 || SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount > 0) {
            InterstitialAd interstitialAd = SplashScreenActivity.interstitialAd;

        
            if(interstitialAd !=null){
                // A loaded ad defers the save to onAdClosed; an ad still loading is skipped and
                // the save happens now.
                if (interstitialAd.isLoaded()) {
                    Openads.isShowing = true;
                    SplashScreenActivity.interstitialAd.show();
                } else {
                    savedBitmap = captureView(mainLayout);
                    savePath = saveBitmapToFile(savedBitmap);
                    Intent intent = new Intent();
                    intent.putExtra("effect_pat", savePath);
                    setResult(savePath != null ? RESULT_OK : RESULT_CANCELED, intent);
                    finish();
                }
                return;
            }
            
        } else {
            savedBitmap = captureView(mainLayout);
            savePath = saveBitmapToFile(savedBitmap);
            Intent intent = new Intent();
            intent.putExtra("effect_pat", savePath);
            setResult(savePath != null ? RESULT_OK : RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Puts the preview back to the last filter confirmed with filters_apply. Until one is
     * confirmed that is entry 0, the see-through overlay, so an unconfirmed pick is taken off.
     */
    public void revertFilter() {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), EditorAssets.filterIcons[lastFilterIndex]);
        filterBitmap = icon;
        filtersPreview.setImageBitmap(icon);
        // Moves the adapter's highlight back too, so the list matches the restored overlay.
        filtersAdapter.setSelectedPosition(lastFilterIndex);



    }
    /**
     * Confirms the picked overlay: it redraws filterIndex and stores it as lastFilterIndex, so a
     * later cancel or back returns to this one instead of entry 0.
     */
    public void previewFilter() {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), EditorAssets.filterIcons[filterIndex]);
        filterBitmap = icon;
        filtersPreview.setImageBitmap(icon);
        lastFilterIndex = filterIndex;
    }
    /**
     * Writes into a dot-prefixed ".Effects" folder under the public Downloads directory and
     * returns the path, or null when the write failed.
     */
    public String saveBitmapToFile(Bitmap bitmap) {
        File file = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS);

        File myDir = new File(file.getAbsolutePath() + "/" + ".Effects");
        // The mkdirs result is ignored. An existing folder is fine, and a folder that could not be
        // made shows up as an exception when the stream opens, which returns null.
        myDir.mkdirs();

        File photo = new File(myDir, fileName);
        // try-with-resources closes the stream on both success and failure.
        try (FileOutputStream fos = new FileOutputStream(photo)) {
            // PNG is lossless, so the quality value 90 has no effect. A null bitmap, which
            // captureView can return, ends in the catch below, which returns null.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                throw new IOException("The image could not be written");
            }

            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The media scanner is told only after a successful write.
        scanMediaFile(photo);
        // The same path as photo, since the string form of a File is its path.
        return file + "/" + ".Effects" + "/" + fileName;
    }

    /**
     * Broadcasts a file Uri for the new image so the media scanner can index it; nothing waits for
     * the scan.
     */
    private void scanMediaFile(File photo) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }
    /**
     * At 100 or more it draws white over each pixel with alpha (percent − 100) × 255 / 100, so 150
     * gives alpha 127; below 100 it draws black with alpha (100 − percent) × 255 / 100, so 40
     * gives 153. SRC_ATOP tints only where the pixel already has alpha, so transparent areas stay
     * clear when darkening, while SRC_OVER also whitens them. 100 gives alpha 0 and no change.
     */
    public static PorterDuffColorFilter brightnessFilter(int percent) {
        PorterDuffColorFilter porterDuffColorFilter;
        if (percent >= 100) {
            int alpha = ((percent - 100) * 255) / 100;
            porterDuffColorFilter = new PorterDuffColorFilter(Color.argb(alpha, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
        }       else {
            int alpha = ((100 - percent) * 255) / 100;
            porterDuffColorFilter = new PorterDuffColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        }
        return porterDuffColorFilter;
    }



    /**
     * Closes the dialog and the activity without setResult, so the caller gets RESULT_CANCELED and
     * no path. view is not used.
     */
    private void dismissAndExit(Dialog dialog, View view) {
        dialog.dismiss();
        finish();
    }
    /**
     * Same result as a normal save but without the interstitial: hides the loader, captures,
     * stores, returns the path with RESULT_OK (RESULT_CANCELED when the write failed) and
     * finishes.
     */
    private void saveAndExit(Dialog dialog, View view) {
        dialog.dismiss();

        // Any exception from dismissing the loader is printed and ignored, so the save still runs.
        try {
            loadingView.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        savedBitmap = captureView(mainLayout);
        savePath = saveBitmapToFile(savedBitmap);
        Intent intent = new Intent();
        intent.putExtra("effect_pat", savePath);
        setResult(savePath != null ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }


    /**
     * Registers each asset view of the ad layout, fills those the ad supplies and hides the rest:
     * INVISIBLE for text and rating so the layout keeps its space, GONE for the icon. Any
     * exception, such as a missing view or a view of a type other than the cast, is printed and
     * leaves the ad partly bound with the loading text still shown.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        try {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View view, View child) {
                    // An image ad puts an ImageView into the MediaView, and adjusting its bounds
                    // keeps the image's aspect ratio.
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        imageView.setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View view, View child) {
                }
            });

            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));

            // Bind Values

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            if (nativeAd.getBody() == null) {
                adView.getBodyView()
                        .setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView()
                        .setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView()
                        .setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView()
                        .setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon()
                        .getDrawable());
                adView.getIconView()
                        .setVisibility(View.VISIBLE);
            }
            if (nativeAd.getPrice() == null) {
                adView.getPriceView()
                        .setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView()
                        .setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                adView.getStoreView()
                        .setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView()
                        .setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView()
                        .setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating()
                        .floatValue());
                adView.getStarRatingView()
                        .setVisibility(View.VISIBLE);
            }

            // Called only once every asset view is set and filled.
            adView.setNativeAd(nativeAd);
            // hide progress
            adLoadingText.setVisibility(View.GONE);
            // validate video controller
            VideoController vc = nativeAd.getVideoController();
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
     * Builds a fresh ad layout and swaps it in for whatever parent held. With a null root at
     * inflate time the layout's own root params are dropped, and addView supplies defaults. An
     * exception before removeAllViews leaves parent as it was.
     */
    public void inflateNativeAd(FrameLayout parent, UnifiedNativeAd nativeAd) {

        try {
            LayoutInflater inflater = getLayoutInflater();
            View adLayout = inflater.inflate(R.layout.ad_unified, null);
            UnifiedNativeAdView adView = adLayout.findViewById(R.id.ad);
            populateAdView(nativeAd, adView);
            parent.removeAllViews();
            parent.addView(adLayout);
            parent.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers two ways out: no_exit leaves without saving, and yes_exit saves and returns the path.
     * Cancelling with back closes only the dialog and keeps the editor open.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.DownloadpackDialog);
        // FEATURE_NO_TITLE must be requested before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.setCancelable(true);
        // A transparent window, so only the dialog layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout layout = dialog.findViewById(R.id.add_layout);
        // Shared with populateAdView, which hides it once an ad is bound.
        adLoadingText = dialog.findViewById(R.id.adload);
        final FrameLayout adplaceholder = dialog.findViewById(R.id.fl_adplaceholder);
        if (StartActivity.adSlots != null && StartActivity.adSlots.size() > 0) {
            Random random = new Random();
            // nextInt(size) picks any index from 0 to size − 1, and the size check above keeps it
            // from being called with 0. An unloaded slot leaves the loading text up and the
            // placeholder empty.
            final NativeAdHolder holder = StartActivity.adSlots.get(random.nextInt(StartActivity.adSlots.size()));
            if (holder.isLoaded()) {
                adLoadingText.setVisibility(View.GONE);
                inflateNativeAd(adplaceholder, holder.getNativeAd());
            }
        } else {
            layout.setVisibility(View.GONE);
        }
        // The clicked view is passed along, but neither handler reads it.
        dialog.findViewById(R.id.no_exit).setOnClickListener(view -> dismissAndExit(dialog, view));
        dialog.findViewById(R.id.yes_exit).setOnClickListener(view -> saveAndExit(dialog, view));
        dialog.show();
    }

    /**
     * Waits for a layout pass so the layout's real size is known, then resizes the layout to the
     * bitmap's aspect ratio and centres it. The listener removes itself, so each call resizes
     * once.
     */
    public void fitImageToLayout(Bitmap bitmap, RelativeLayout layout) {
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {


                    // A second call would reuse the size measured before the first resize, not the
                    // shrunken layout.
                    if (firstLayout) {
                        viewWidth = layout.getWidth();
                        viewHeight = layout.getHeight();
                    }
                    firstLayout = false;

                    // Removed before the bitmap is read, so a null bitmap throws after the
                    // listener is gone; the catch prints it and the layout keeps its original
                    // size.
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    bitmapWidth = bitmap.getWidth();
                    bitmapHeight = bitmap.getHeight();

                    //resizing
                    if(bitmapWidth > bitmapHeight){ //landscape
                        scaledWidth = viewWidth;
                        scaledHeight = viewWidth*bitmapHeight/bitmapWidth;
                    } else if(bitmapWidth < bitmapHeight) { //portrait
                        // Portrait first fills the height: a 3000×4000 photo gives a width of 1500
                        // × 3000 / 4000 = 1125, wider than 1080, so the branch below gives
                        // 1080×1440 instead.
                        scaledWidth = viewHeight*bitmapWidth/bitmapHeight;
                        scaledHeight = viewHeight;
                        if(scaledWidth > viewWidth) { //too wide for the layout
                            scaledWidth = viewWidth;
                            scaledHeight = viewWidth*bitmapHeight/bitmapWidth;
                        }
                    } else { //square
                        // A square photo takes the layout width for both sides.
                        scaledWidth = scaledHeight = viewWidth;
                    }

                    // New params for the layout within its parent, sized to the fitted picture and
                    // centred.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                    layout.setLayoutParams(params);
                    //end of resizing

                    //Fit to overlay
                    scale = ((float) scaledWidth) / (float) bitmapWidth;

                    imageMatrix = new Matrix();
                    imageMatrix.setScale(scale, scale);

                    float[] v = new float[9];
                    imageMatrix.getValues(v);

                    imageMatrix.postTranslate(-v[2], -v[5]);
                    layout.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Previews the picked effect from baseBitmap and keeps it only as pendingEffect until
     * effects_apply. The result replaces whatever bitmap effectImage showed, including a
     * contrast-adjusted one. view and id are not used.
     */
    @Override
    public void onEffectSelected(View view ,int effect,int id) {
        Bitmap bmp =  baseBitmap;
        if(bmp != null) {
            effectImage.setImageBitmap(EffectFilters.applyEffect(effect, bmp));
        }
        effectImage.invalidate();
        pendingEffect = effect;
    }




    /**
     * Shows the picked overlay at once and records it only in filterIndex, leaving lastFilterIndex
     * on the confirmed one so a cancel can return to it. Returns null, the only value a Void
     * return allows.
     */
    @Override
    public Void onFilterSelected(int overlayIndex) {
        if (filtersPreview.getVisibility()==View.GONE)
        {
            // Makes the overlay visible on the first pick in case it is hidden.
            filtersPreview.setVisibility(View.VISIBLE);
        }
        Bitmap icon = BitmapFactory.decodeResource(getResources(), EditorAssets.filterIcons[overlayIndex]);
        filterBitmap = icon;
        filtersPreview.setImageBitmap(icon);
        filterIndex=overlayIndex;

        return null;
    }


    /**
     * Closes the first open panel in the order saturation, effects, filters, undoing any
     * unconfirmed effect or filter pick; with no panel open it shows the exit dialog. super is
     * never called, so back alone never ends the activity.
     */
    @Override
    public void onBackPressed() {
        if (saturationLayout.getVisibility() == View.VISIBLE) {
            saturationLayout.setVisibility(View.GONE);
            mainButtons.setVisibility(View.VISIBLE);
            satButton.setBackgroundColor(getResources().getColor(R.color.white));
            saturationIcon.setImageResource(R.drawable.saturation_com);
            saturationText.setTextColor(getResources().getColor(R.color.app_theme_color));


        }
        else if (effectLayout.getVisibility() == View.VISIBLE) {
            restoreEffectPreview();
            effectLayout.setVisibility(View.GONE);
            mainButtons.setVisibility(View.VISIBLE);

        }

        else if (filtersLayout.getVisibility() == View.VISIBLE) {
            filtersLayout.setVisibility(View.GONE);
            mainButtons.setVisibility(View.VISIBLE);
            revertFilter();

        }
        else {
            showExitDialog();


        }
    }
/**
 * Dispatches on the clicked view's id. effects_back goes through onBackPressed so that it follows
 * the same panel order.
 */
@Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.effects_back) {
            onBackPressed();
        } else if (id == R.id.reset_effects) {

            // Each setProgress runs its listener when the value changes; 100 is neutral for
            // brightness and contrast, 0 for the hue. The bitmap set by the
            // contrast listener is then replaced by lastPreviewBitmap below.
            brightnessSeekBar.setProgress(100);
            contrastSeekBar.setProgress(100);
            saturationSeekBar.setProgress(0);
            filtersPreview.setImageBitmap(null);
            // Shows the photo with no effect. mode, appliedEffect and lastFilterIndex stay as they
            // were.
            effectImage.setImageBitmap(EditorAssets.lastPreviewBitmap);

            saturationLayout.setVisibility(View.GONE);
            effectLayout.setVisibility(View.GONE);
            filtersLayout.setVisibility(View.GONE);
            mainButtons.setVisibility(View.VISIBLE);
            satButton.setBackgroundColor(getResources().getColor(R.color.white));
            saturationIcon.setImageResource(R.drawable.saturation_com);
            saturationText.setTextColor(getResources().getColor(R.color.app_theme_color));

        } else if (id == R.id.effects_save) {


            // startAnimation only schedules the animation, so the listener set right after it is
            // in place when onAnimationStart fires.
            mainButtons.startAnimation(saveAnimation);
            saveAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    loadingView.show();
                    loadingView.setContent("Please Wait....", "fourloading.json");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // saveResultAndFinish may show an interstitial and save later, yet the loader
                    // is dismissed right away in either case.
                    saveResultAndFinish();
                    loadingView.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else if (id == R.id.sat_btn) {
            // The saturation button toggles its panel and swaps its own colours and icon to mark
            // the on state.
            if (saturationLayout.getVisibility() == View.VISIBLE) {
                saturationLayout.setVisibility(View.GONE);
                mainButtons.setVisibility(View.VISIBLE);

                satButton.setBackgroundColor(getResources().getColor(R.color.white));
                saturationIcon.setImageResource(R.drawable.saturation_com);
                saturationText.setTextColor(getResources().getColor(R.color.app_theme_color));
            }
            else {
                saturationLayout.setVisibility(View.VISIBLE);
                mainButtons.setVisibility(View.GONE);

                satButton.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
                saturationIcon.setImageResource(R.drawable.white_saturation_com);
                saturationText.setTextColor(getResources().getColor(R.color.white));
            }
        }
        else if (id == R.id.effects_btn) {


            effectsButton.startAnimation(effectsBtnAnimation);
            effectsBtnAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    loadingView.show();
                    loadingView.setContent("Please Wait....", "fourloading.json");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The saturation button returns to its off look whenever this animation ends.
                    satButton.setBackgroundColor(getResources().getColor(R.color.white));
                    saturationIcon.setImageResource(R.drawable.saturation_com);
                    saturationText.setTextColor(getResources().getColor(R.color.app_theme_color));

                 // With no photo the panel does not open, and only a toast appears.
                 if (EditorAssets.lastPreviewBitmap==null) {
                     Toast.makeText(Effects_More.this, "Please Pic Image First", Toast.LENGTH_SHORT).show();
                 }
                 else {
                     // The same button toggles, so a second press while the panel is visible
                     // closes it.
                     if (effectLayout.getVisibility() == View.GONE) {
                         effectLayout.setVisibility(View.VISIBLE);
                         saturationLayout.setVisibility(View.GONE);
                         // Thumbnails are rendered from a fixed drawable rather than the photo,
                         // and rendered again each time the panel opens.
                         Bitmap effectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_effect_new);
                         GenerateEffectsTask generateEffectsTask = new GenerateEffectsTask(effectBitmap);
                         generateEffectsTask.execute();
                     } else if (effectLayout.getVisibility() == View.VISIBLE) {
                         effectLayout.setVisibility(View.GONE);
                         mainButtons.setVisibility(View.VISIBLE);
                     }
                 }
                    // Dismissed whichever branch ran, including the toast case.
                    loadingView.dismiss();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });



        }


        else if (id == R.id.effects_dont_apply) {
            restoreEffectPreview();
            // The preview is restored even when the panel was already hidden.
            if (effectLayout.getVisibility() == View.VISIBLE) {
                effectLayout.setVisibility(View.GONE);
                mainButtons.setVisibility(View.VISIBLE);
            }
        }
        else if (id == R.id.effects_apply) {
            // Re-renders pendingEffect and records it as confirmed before the panel closes.
            applyEffectPreview();

            if (effectLayout.getVisibility() == View.VISIBLE) {
                Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

                effectLayout.startAnimation(slideDown);

                effectLayout.setVisibility(View.GONE);
                mainButtons.setVisibility(View.VISIBLE);
            }
        }

        else if (id == R.id.filters_dont_apply) {
            revertFilter();
            if (filtersLayout.getVisibility() == View.VISIBLE) {
                filtersLayout.setVisibility(View.GONE);
                mainButtons.setVisibility(View.VISIBLE);
            }
        }
        else if (id == R.id.filters_apply) {
            previewFilter();

            Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

            filtersLayout.startAnimation(slideDown);

            filtersLayout.setVisibility(View.GONE);
            mainButtons.setVisibility(View.VISIBLE);
        }

        else if (id == R.id.image_filters) {
            // Loaded fresh on each click, unlike the two shared bounce animations.
            final Animation animBounce = AnimationUtils.loadAnimation(this, R.anim.button_anim);
            imageFiltersButton.startAnimation(animBounce);
            animBounce.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    loadingView.show();
                    loadingView.setContent("Please Wait....", "fourloading.json");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    satButton.setBackgroundColor(getResources().getColor(R.color.white));
                    saturationIcon.setImageResource(R.drawable.saturation_com);
                    saturationText.setTextColor(getResources().getColor(R.color.app_theme_color));

                    if (EditorAssets.lastPreviewBitmap==null) {
                        Toast.makeText(Effects_More.this, "Please Pic Image First", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (filtersLayout.getVisibility() == View.GONE) {
                            filtersPreview.setVisibility(View.VISIBLE);
                            filtersLayout.setVisibility(View.VISIBLE);
                            mainButtons.setVisibility(View.GONE);
                            saturationLayout.setVisibility(View.GONE);
                        } else if (filtersLayout.getVisibility() == View.VISIBLE) {
                            filtersLayout.setVisibility(View.GONE);
                            mainButtons.setVisibility(View.VISIBLE);
                        }
                    }
                    loadingView.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE is requested before setContentView as required. FLAG_SECURE keeps the
        // window out of screenshots and non-secure displays.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_effects_more);

        RelativeLayout back = findViewById(R.id.effects_back);

        mainButtons=findViewById(R.id.effects_save);
         effectImage =  findViewById(R.id.effect_img);

        reset=findViewById(R.id.reset_effects);
         satButton=findViewById(R.id.sat_btn);
        effectsButton=findViewById(R.id.effects_btn);


        saturationSeekBar = findViewById(R.id.seekbar_saturat);
        saturationLayout = findViewById(R.id.sat_seek_lyt);
        brightnessSeekBar = findViewById(R.id.bright_seekbar);
        contrastSeekBar = findViewById(R.id.contrast_seekbar);

        mainLayout = findViewById(R.id.main_effects_ll);

        effectLayout = findViewById(R.id.effect_layout);
        ImageButton effectsDontApply = findViewById(R.id.effects_dont_apply);
        ImageButton effectsApply = findViewById(R.id.effects_apply);

        RecyclerView colorRecyclerView = findViewById(R.id.effect_color_recycler);

        filtersLayout = findViewById(R.id.filters_layout);
        ImageButton filtersDontApply = findViewById(R.id.filters_dont_apply);
        ImageButton filtersApply = findViewById(R.id.filters_apply);
        SeekBar filterOpacitySeekbar = findViewById(R.id.filter_seekbar);
        RecyclerView filtersRecycler = findViewById(R.id.filters_bgs_recycler);
        filtersPreview = findViewById(R.id.filters_apply_image);


        imageFiltersButton = findViewById(R.id.image_filters);

        saturationIcon=findViewById(R.id.saturation_icon);
        saturationText=findViewById(R.id.sat_text);

        // ImageView.setAlpha(int) takes 0 to 255, so 70 starts the overlay at about 27% opacity;
        // the opacity slider later feeds the same call.
        filtersPreview.setAlpha(70);

        effectsBtnAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        saveAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // One name per activity instance, so repeated saves overwrite the same file.
        fileName = "img_" + String.format("%d.png", System.currentTimeMillis());



        loadingView = new LoadingHelper(this);

        // Taken once here. Later changes to EditorAssets.lastPreviewBitmap do not reach
        // baseBitmap, though reset and the contrast slider read the shared field directly.
        baseBitmap = EditorAssets.lastPreviewBitmap;
        fitImageToLayout(baseBitmap, mainLayout);
        effectImage.setImageBitmap(EditorAssets.lastPreviewBitmap);
        // Starts empty; GenerateEffectsTask fills it when the effects panel opens.
        effectBitmaps = new ArrayList<>();

        // Horizontal lists, not reversed, for both the effect thumbnails and the filter overlays.
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(Effects_More.this, LinearLayoutManager.HORIZONTAL, false));
        effectsAdapter = new EffectAdapter(Effects_More.this,effectBitmaps);
        colorRecyclerView.setAdapter(effectsAdapter);
        effectsAdapter.setOnEffectClickListener(this);

        filtersRecycler.setLayoutManager(new LinearLayoutManager(Effects_More.this, LinearLayoutManager.HORIZONTAL, false));
        filtersAdapter = new FilterAdapter (Effects_More.this, EditorAssets.overlayIcons, AdapterType.FILTERS, 0);
        filtersRecycler.setAdapter(filtersAdapter);
        filtersAdapter.setOnFilterClickListener(this);


        saturationSeekBar.setThumbOffset(5);
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (effectImage != null) {
                    // Replaces the colour filter set by the brightness slider, and that slider
                    // replaces this one, so only the one moved last shows. Contrast changes the
                    // bitmap instead, so it combines with either.
                    effectImage.setColorFilter(HueFilter.createHueFilter(progress));
                } else {
                    Toast.makeText(Effects_More.this, "please select image", Toast.LENGTH_SHORT).show();

                }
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
                // Uses the same setColorFilter slot as the hue slider.
                effectImage.setColorFilter(brightnessFilter(progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Seek bar callbacks already run on the UI thread, so the runOnUiThread block below
            // runs at once.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                 // Adjust contrast based on the seekbar progress
                runOnUiThread(() -> {

                    // Progress 100 gives 1.0 and keeps colours as they are. Progress 0 gives 0,
                    // and every channel becomes 1, almost black, because brightnessLevel is added
                    // after the scaling. The result is always built from
                    // EditorAssets.lastPreviewBitmap, so it replaces any effect bitmap effectImage
                    // was showing. With no picture there is nothing to adjust.
                    float contrastLevel = progress / 100.0f; // Convert progress to a range suitable for contrast adjustment
                    float brightnessLevel = 1.0f;
                    if (EditorAssets.lastPreviewBitmap != null)
                        effectImage.setImageBitmap(adjustContrast(EditorAssets.lastPreviewBitmap, contrastLevel, brightnessLevel));



                });

            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        filterOpacitySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same 0 to 255 image alpha as the 70 set in onCreate; 255 makes the
                // overlay fully opaque.
                filtersPreview.setAlpha(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        mainButtons.setOnClickListener(this);
        effectImage.setOnClickListener(this);

        satButton.setOnClickListener(this);
        effectsButton.setOnClickListener(this);

        effectsDontApply.setOnClickListener(this);
        effectsApply.setOnClickListener(this);

        filtersDontApply.setOnClickListener(this);
        filtersApply.setOnClickListener(this);

        imageFiltersButton.setOnClickListener(this);
        back.setOnClickListener(this);

        reset.setOnClickListener(this);

    }

    /**
     * Confirms pendingEffect: it sets mode to 33, renders the effect from baseBitmap and stores it
     * as appliedEffect, which restoreEffectPreview later returns to.
     */
    public void applyEffectPreview() {
        mode = 33;
        Bitmap bmp =  baseBitmap;
        if(bmp != null) {
            effectImage.setImageBitmap(EffectFilters.applyEffect(pendingEffect, bmp));
        }
        effectImage.invalidate();
        appliedEffect = pendingEffect;
    }
    /**
     * Undoes an unconfirmed pick by rendering from baseBitmap again, using the confirmed effect
     * once mode is 33 and effect 0 before that, and moves the adapter's selection to match. Any
     * contrast change shown on effectImage is replaced as well.
     */
    public void restoreEffectPreview() {
        if(mode == 33) {
            Bitmap bmp =  baseBitmap;
            if(bmp != null) {
                effectImage.setImageBitmap(EffectFilters.applyEffect(appliedEffect, bmp));
            }
            effectImage.invalidate();
            effectsAdapter.selectEffect(appliedEffect);
        } else {
            Bitmap bmp =  baseBitmap;
            if(bmp != null) {
                effectImage.setImageBitmap(EffectFilters.applyEffect(0, bmp));
            }
            effectImage.invalidate();
            effectsAdapter.selectEffect(0);
        }
    }




    /**
     * Renders effect thumbnails off the UI thread into a list of its own, which then replaces
     * effectBitmaps, the list effectsAdapter shows, on the UI thread. As an inner class it keeps
     * a reference to the activity until it completes.
     */
    @SuppressLint("StaticFieldLeak")
    public class GenerateEffectsTask extends AsyncTask<Void,Void,ArrayList<Bitmap>> {

        /**
         * Decoded thumbnail source; each effect is applied to it once per run.
         */
        Bitmap sourceImage;

        GenerateEffectsTask(Bitmap sourceImage) {
            this.sourceImage = sourceImage;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<Bitmap> doInBackground(Void... params) {
            // A new list is built in the background and only swapped in on the UI thread, so
            // effectBitmaps is never changed off that thread.
            ArrayList<Bitmap> built = new ArrayList<>();
            // Builds 14 thumbnails, effects 0 through 13.
            for(int i=0;i<EffectFilters.COUNT;i++) {
                    built.add(EffectFilters.applyEffect(i, sourceImage));
            }
            return built;
        }
        @Override
        protected void onPostExecute(ArrayList<Bitmap> result) {
            super.onPostExecute(result);
            // Clearing first makes a repeated run replace the thumbnails instead of adding a
            // second set, and clear with addAll keeps effectBitmaps the same object.
            effectBitmaps.clear();
            effectBitmaps.addAll(result);
            effectsAdapter.notifyDataSetChanged();
        }
    }


}
