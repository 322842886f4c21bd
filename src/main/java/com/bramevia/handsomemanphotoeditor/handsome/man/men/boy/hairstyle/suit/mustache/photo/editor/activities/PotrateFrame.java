/*
 * Lets the user position the edited picture under a chosen frame overlay and save the result as
 * one image. onCreate shows a built-in default frame over EditorAssets.lastPreviewBitmap and uses
 * fitFrame to size the capture layout once layout has run. The four category buttons open
 * FrameSelection with request code 220, and onActivityResult swaps in the frame that screen
 * returns. Saving happens from the save button or from the exit dialog's confirm button:
 * captureView draws the capture layout into a bitmap, saveBitmap writes it, and the activity
 * finishes with the path. On the save button an interstitial may be shown first, in which case the
 * save runs when the ad closes, while the exit dialog shows a native ad through loadNativeAd and
 * bindNativeAd.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.EditorAssets;
import app.common.ImageTouchListener;
import app.common.NativeAdHolder;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.Openads;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.SplashScreenActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Places a selectable frame (forntim) over the edited image (backim). Returns the saved
 * composition's path as "potrate_pat" with result code -1 (RESULT_OK), or 0 (RESULT_CANCELED)
 * when the save fails.
 */
public class PotrateFrame extends AppCompatActivity implements View.OnClickListener {
    /**
     * Latest composition drawn by captureView; each save path overwrites it just before handing it
     * to saveBitmap.
     */
    private Bitmap captuerbitmap;
    private String fileName;
    /**
     * layoutWidth/layoutHeight hold the capture layout's first measured size, image* the frame
     * bitmap's size, and fitted* the centred size fitFrame derives from both.
     */
    private int layoutHeight, layoutWidth, fittedWidth, fittedHeight, imageWidth, imageHeight;
    private String save_path;
    /**
     * Lets fitFrame record the layout size only on its first pass, so any later call fits against
     * that original area rather than the already resized layout.
     */
    private boolean firstlayout = true;
    private RelativeLayout frameviewcapture;
    private ImageView backim, forntim;
    /**
     * Uniform scale from frame pixels to fitted layout pixels, rebuilt by fitFrame on each fit.
     */
    private Matrix frame_matrix;
    private float imagescale;
    /**
     * Loading label inside the exit dialog; showExitDialog must assign it before bindNativeAd
     * runs, because binding hides it once the ad is in place.
     */
    private TextView adload;

    /**
     * Mirrors src left to right: preScale(-1, 1) negates x, and createBitmap re-bases the result
     * so it starts at the origin again. When memory runs out it returns null, and the caller then
     * sets that null bitmap.
     */
    private Bitmap flipImage(Bitmap src) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup matrix properties
        matrix.preScale(-1.0f, 1.0f);
        // create new bitmap object and draw flipped bitmap image
        Bitmap flipped = null;
        try {
            flipped = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return flipped;
    }

    /**
     * The exit dialog's "no" choice leaves without saving and without calling setResult, so the
     * caller gets the default canceled result.
     */
    private void cancelExit(final Dialog dialog, View view) {
        dialog.dismiss();
        finish();
    }

    /**
     * Runs the same capture, save and finish steps as the save button, but never shows an
     * interstitial. If any exception occurs, the dialog is already dismissed and the activity
     * stays open.
     */
    private void confirmExit(final Dialog dialog, View view) {
        try {
            dialog.dismiss();
            captuerbitmap = captureView(frameviewcapture);
            save_path = saveBitmap(captuerbitmap);
            Intent intent = new Intent();
            intent.putExtra("potrate_pat", save_path);
            setResult(save_path != null ? RESULT_OK : RESULT_CANCELED, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers each asset view with the ad view and fills the assets the ad supplies. Body, call
     * to action, price, store and rating become INVISIBLE when missing; only the icon becomes
     * GONE. Exceptions are logged and binding stops at that point.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        try {
            MediaView mediaView = unifiedNativeAdView.findViewById(R.id.ad_media);
            unifiedNativeAdView.setMediaView(mediaView);
            // The media view's children are added later; adjustViewBounds lets an image child size
            // itself to keep its aspect ratio.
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
            unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
            unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
            unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
            unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
            unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
            unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
            unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
            ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
            if (nativeAd.getBody() == null) {
                // INVISIBLE: an absent asset keeps its space so the layout does not shift.
                unifiedNativeAdView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                unifiedNativeAdView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());
            }
            if (nativeAd.getCallToAction() == null) {
                unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getIcon() == null) {
                // GONE: a missing icon gives up its space.
                unifiedNativeAdView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getPrice() == null) {
                unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) unifiedNativeAdView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) unifiedNativeAdView.getStoreView()).setText(nativeAd.getStore());
            }
            if (nativeAd.getStarRating() == null) {
                unifiedNativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            // The ad is attached only after every asset view has been registered above.
            unifiedNativeAdView.setNativeAd(nativeAd);
            // Once the ad is bound, the loading label is no longer needed.
            adload.setVisibility(View.GONE);
            VideoController videoController = nativeAd.getVideoController();
            // The video callback is attached only when the ad has video, and it just runs the
            // default onVideoEnd.
            if (videoController.hasVideoContent()) {
                videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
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
     * Broadcasts a scan request for the written file, so the media scanner indexes it and it shows
     * up in media listings.
     */
    private void scanFile(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
    }

    /**
     * inSampleSize divides each dimension, so 2 gives a quarter of the pixels. An OutOfMemoryError
     * retries with 2^sampleSize (1 -> 2, 2 -> 4, 4 -> 16) and returns the retry's bitmap. Any
     * other caught error returns null.
     */
    private Bitmap decodeResourceSafe(int resourceId, int sampleSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeResource(getResources(), resourceId, options);
        } catch (OutOfMemoryError e) {
            return decodeResourceSafe(resourceId, (int) Math.pow(2.0d, sampleSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inflates a fresh ad layout, binds the ad into its R.id.ad view, and replaces everything the
     * placeholder held. Opening the dialog again therefore never stacks ad views.
     */
    public void loadNativeAd(FrameLayout flPlaceholder, UnifiedNativeAd mNativeAd) {
        try {
            View adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
            bindNativeAd(mNativeAd, adView.findViewById(R.id.ad));
            flPlaceholder.removeAllViews();
            flPlaceholder.addView(adView);
            flPlaceholder.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the view at its current size into a new bitmap, returning null for a null view or
     * when memory runs out. The view must already be laid out: at width or height 0, createBitmap
     * throws IllegalArgumentException, which this method does not catch.
     */
    public Bitmap captureView(View view) {
        Bitmap returnedBitmap = null;
        if (view != null) {
            try {
                // ARGB_8888 keeps an alpha channel, so areas the view does not paint stay
                // transparent in the saved PNG.
                returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(returnedBitmap));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        System.gc();
        return returnedBitmap;
    }

    /**
     * Writes into Downloads/.Frames under fileName, which is fixed in onCreate, so every save from
     * one activity instance targets the same file. The quality argument has no effect on PNG.
     * On a write error, or a null bitmap, it returns null and scans nothing.
     */
    public String saveBitmap(Bitmap bmp) {
        // mkdirs does nothing if the folder exists; if the folder cannot be made, opening the
        // stream fails and the catch returns null.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/.Frames");
        mediaStorageDir.mkdirs();
        File imageFile = new File(mediaStorageDir, fileName);
        // try-with-resources closes the stream on every path, including after the IOException
        // thrown below.
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            // compress signals failure by returning false rather than throwing, so that case is
            // turned into an exception to reach the shared null return.
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                throw new IOException("The image could not be written");
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        scanFile(imageFile);
        // Built from the same directory and fileName as imageFile, so the returned path names the
        // file just written.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/.Frames/" + fileName;
    }

    /**
     * Acts only on an OK reply to request 220 whose "from" extra equals "first". A "type" of
     * "position" takes a cached bitmap by index from EditorAssets.bitmapCache; any other type is
     * decoded as a file path. The new frame is not refitted, so the capture layout keeps the size
     * computed from the default frame.
     */
    @Override
    protected void onActivityResult(int requestCode, int result_code, Intent data) {
        super.onActivityResult(requestCode, result_code, data);
        if (result_code == RESULT_OK && requestCode == 220 && data != null && "first".equals(data.getStringExtra("from"))) {
            String id_name = data.getStringExtra("type");
            if (id_name.equals("position")) {
                // "pos" defaults to 0 when the extra is absent, which selects the first cached
                // bitmap.
                forntim.setImageBitmap(EditorAssets.bitmapCache.get(data.getIntExtra("pos", 0)));
            } else {
                forntim.setImageBitmap(BitmapFactory.decodeFile(id_name));
            }
        }
    }

    /**
     * Back never closes directly; it always goes through the exit dialog, whose "yes" button also
     * saves.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        Bitmap temp;
        int id = v.getId();
        if (id == R.id.potrate_back) {
            onBackPressed();
        } else if (id == R.id.image_potrate_flip) {
            // Each press flips the picture currently shown, so two presses restore the original
            // orientation.
            temp = ((BitmapDrawable) backim.getDrawable()).getBitmap();
            backim.setImageBitmap(flipImage(temp));
        } else if (id == R.id.potrate_save) {
            // When an interstitial object exists, the listener is installed before deciding
            // whether to show the ad, so a shown ad triggers the save from onAdClosed.
            if (SplashScreenActivity.interstitialAd != null) {
                SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // The ad is gone, so the shared flag is cleared before saving.
                        Openads.isShowing = false;
                        captuerbitmap = captureView(frameviewcapture);
                        save_path = saveBitmap(captuerbitmap);
                        Intent intent = new Intent();
                        intent.putExtra("potrate_pat", save_path);
                        setResult(save_path != null ? RESULT_OK : RESULT_CANCELED, intent);
                        finish();
                        // After the save, the shown count is raised, the shared countdown
                        // restarts, and the next interstitial is requested for later saves.
                        SplashScreenActivity.adShowCount++;
                        SplashScreenActivity.countDownTimer.start();
                        SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                    }
                });
            } else {
                // No interstitial object: save and finish now, and return so the ad checks below
                // do not run.
                captuerbitmap = captureView(frameviewcapture);
                save_path = saveBitmap(captuerbitmap);
                Intent intent = new Intent();
                intent.putExtra("potrate_pat", save_path);
                setResult(save_path != null ? RESULT_OK : RESULT_CANCELED, intent);
                finish();
                return;
            }
            // An ad may show before the timer ends only if none has shown yet, or after it ends
            // only if one already has. For example, timerFinished false with adShowCount 1 makes
            // both sides false, so the else branch saves at once; timerFinished true with count 0
            // does the same.
            if (!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0
                    || SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount > 0) {
                if (SplashScreenActivity.interstitialAd != null) {
                    // A loaded ad is shown and the save waits for onAdClosed; an ad that is not
                    // yet loaded is skipped and the save happens now.
                    if (SplashScreenActivity.interstitialAd.isLoaded()) {
                        // Marks an ad as on screen; onAdClosed sets the flag back to false.
                        Openads.isShowing = true;
                        SplashScreenActivity.interstitialAd.show();
                    } else {
                        captuerbitmap = captureView(frameviewcapture);
                        save_path = saveBitmap(captuerbitmap);
                        Intent intent = new Intent();
                        intent.putExtra("potrate_pat", save_path);
                        setResult(save_path != null ? RESULT_OK : RESULT_CANCELED, intent);
                        finish();
                    }
                }
            } else {
                captuerbitmap = captureView(frameviewcapture);
                save_path = saveBitmap(captuerbitmap);
                Intent intent = new Intent();
                intent.putExtra("potrate_pat", save_path);
                setResult(save_path != null ? RESULT_OK : RESULT_CANCELED, intent);
                finish();
            }
        } else if (id == R.id.attitude) {
            // Each category opens FrameSelection with its own "type" under request code 220, which
            // onActivityResult handles.
            Intent i = new Intent(this, FrameSelection.class);
            i.putExtra("type", "Attitude");
            startActivityForResult(i, 220);
        } else if (id == R.id.fashion) {
            Intent i = new Intent(this, FrameSelection.class);
            i.putExtra("type", "Fashion");
            startActivityForResult(i, 220);
        } else if (id == R.id.love_potrate) {
            Intent i = new Intent(this, FrameSelection.class);
            i.putExtra("type", "Lovepotrate");
            startActivityForResult(i, 220);
        } else if (id == R.id.motivation) {
            Intent i = new Intent(this, FrameSelection.class);
            i.putExtra("type", "Motivation");
            startActivityForResult(i, 220);
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility", "DefaultLocale"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  // hide status bar
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.potrate_frame);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        backim = findViewById(R.id.bg_potrate_image);
        forntim = findViewById(R.id.frame_potrate_image);
        frameviewcapture = findViewById(R.id.capture_portate_rel_layout);
        RelativeLayout potrate_back = findViewById(R.id.potrate_back);
        RelativeLayout man_flip = findViewById(R.id.image_potrate_flip);
        LinearLayout potrate_save = findViewById(R.id.potrate_save);
        LinearLayout attitude = findViewById(R.id.attitude);
        LinearLayout fashion = findViewById(R.id.fashion);
        LinearLayout lovepotrate = findViewById(R.id.love_potrate);
        LinearLayout motivation = findViewById(R.id.motivation);
        Bitmap defaultFrame = null;
        try {
            // An exception here falls back to decodeResourceSafe starting at full size (sample 1).
            defaultFrame = BitmapFactory.decodeResource(getResources(), R.drawable.attitude1);
        } catch (Exception e) {
            defaultFrame = decodeResourceSafe(R.drawable.attitude1, 1);
        }
        forntim.setImageBitmap(defaultFrame);
        backim.setImageBitmap(EditorAssets.lastPreviewBitmap);
        // Only the picture gets a touch listener here; the frame view gets none.
        backim.setOnTouchListener(new ImageTouchListener());
        // Fixed once per activity as img_<millis>.png, so repeated saves overwrite one file.
        fileName = "img_" + String.format("%d.png", System.currentTimeMillis());
        // Sizes the capture layout to the default frame's aspect ratio once the first layout pass
        // has happened.
        fitFrame(defaultFrame, frameviewcapture);
        potrate_back.setOnClickListener(this);
        man_flip.setOnClickListener(this);
        potrate_save.setOnClickListener(this);
        attitude.setOnClickListener(this);
        fashion.setOnClickListener(this);
        lovepotrate.setOnClickListener(this);
        motivation.setOnClickListener(this);
    }

    /**
     * Builds a new dialog on each call. If StartActivity.adSlots has entries, one is picked at
     * random and bound only when already loaded; otherwise the loading label stays visible. With
     * no slots at all, the whole ad area is hidden.
     */
    public void showExitDialog() {
        Dialog dialog = new Dialog(this, R.style.DownloadpackDialog);
        // requestFeature must run before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout add_ll = dialog.findViewById(R.id.add_layout);
        adload = dialog.findViewById(R.id.adload);
        FrameLayout flPlaceholder = dialog.findViewById(R.id.fl_adplaceholder);
        if (StartActivity.adSlots != null && StartActivity.adSlots.size() > 0) {
            // nextInt(size) returns an index from 0 to size - 1; size is above 0 on this branch,
            // so the call cannot throw.
            NativeAdHolder provider = StartActivity.adSlots.get(new Random().nextInt(StartActivity.adSlots.size()));
            if (provider.isLoaded()) {
                adload.setVisibility(View.GONE);
                loadNativeAd(flPlaceholder, provider.getNativeAd());
            }
        } else {
            add_ll.setVisibility(View.GONE);
        }
        // "No" leaves without saving; "yes" saves the composition and returns its path.
        dialog.findViewById(R.id.no_exit).setOnClickListener(v -> {
            cancelExit(dialog, v);
        });
        dialog.findViewById(R.id.yes_exit).setOnClickListener(v -> {
            confirmExit(dialog,v);
        });
        dialog.show();
    }

    /**
     * Waits for a global layout pass, because the layout has no size before then. It then resizes
     * the layout to the largest box with the frame's aspect ratio that fits the measured area,
     * centres it, and publishes the size. The listener removes itself, so each call fits once.
     */
    public void fitFrame(final Bitmap frame, final RelativeLayout layout) {
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (firstlayout) {
                        layoutWidth = layout.getWidth();
                        layoutHeight = layout.getHeight();
                    }
                    firstlayout = false;
                    imageWidth = frame.getWidth();
                    imageHeight = frame.getHeight();
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // A landscape frame fills the width. Integer division truncates: a 1000x333
                    // frame in a 1080x1500 layout gives 1080x359, since 333*1080/1000 = 359.64.
                    if (imageWidth > imageHeight) {
                        fittedWidth = layoutWidth;
                        fittedHeight = (imageHeight * layoutWidth) / imageWidth;
                    } else if (imageWidth < imageHeight) {
                        fittedWidth = (imageWidth * layoutHeight) / imageHeight;
                        fittedHeight = layoutHeight;
                        if (fittedWidth > layoutWidth) {
                            fittedWidth = layoutWidth;
                            fittedHeight = (imageHeight * layoutWidth) / imageWidth;
                        }
                    } else {
                        // A square frame uses the layout width for both sides, e.g. 1080x1080 in a
                        // 1080x1500 layout.
                        fittedWidth = layoutWidth;
                        fittedHeight = layoutWidth;
                    }
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(fittedWidth, fittedHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.setLayoutParams(layoutParams);
                    // Scale from frame pixels to fitted pixels, e.g. 1080 / 1000 = 1.08 for the
                    // landscape case above.
                    imagescale = ((float) fittedWidth) / imageWidth;
                    frame_matrix = new Matrix();
                    frame_matrix.setScale(imagescale, imagescale);
                    float[] matrixValues = new float[9];
                    frame_matrix.getValues(matrixValues);
                    frame_matrix.postTranslate(-matrixValues[2], -matrixValues[5]);
                    layout.invalidate();
                    // Publishes the fitted size through EditorAssets for other code to read.
                    EditorAssets.screenWidth = fittedWidth;
                    EditorAssets.screenHeight = fittedHeight;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }
}
