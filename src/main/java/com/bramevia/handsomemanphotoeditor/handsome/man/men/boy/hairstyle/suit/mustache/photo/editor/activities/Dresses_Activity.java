/*
 * Lets the user dress a photo. The last preview bitmap from EditorAssets is cut out with the HMS
 * ML Kit body segmentation and shown in a touch-driven ImageView under a dress frame image.
 * FrameSelection returns dress and background pictures through onActivityResult, keyed by request
 * code, and EraserActivity hands back an edited cut-out through its static fields.
 * fitImageToLayout resizes captureLayout to the chosen dress's aspect ratio once the next layout
 * pass has run. Saving draws captureLayout into a bitmap, writes it as a PNG and returns the path
 * in the "dresses_pat" extra, sometimes after a shared interstitial ad has closed.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.view.MotionEvent;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.common.EditorAssets;
import app.common.ImageTouchListener;
import app.common.NativeAdHolder;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.Openads;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.SplashScreenActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.erasing.EraserActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;

import dialogs.LoadingHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class Dresses_Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Path returned by save, or null when the write failed. Each save path turns it into RESULT_OK
     * or RESULT_CANCELED.
     */
    private String path;
    /**
     * File name, fixed once in onCreate. Every save in one instance of this activity writes to the
     * same file.
     */
    private String name;
    /**
     * Source photo taken from EditorAssets.lastPreviewBitmap. Segmentation only runs when it is
     * non-null.
     */
    private Bitmap photo;
    /**
     * Static, so the last cut-out foreground can be read from outside this instance.
     */
    public static Bitmap foregroundbmp;
    /**
     * Shows the background picture picked under request code 500.
     */
    private ImageView backgroundImage;
    /**
     * Built in fitImageToLayout as a pure scale of scale by scale.
     */
    private Matrix matrix;
    /**
     * Ratio of the displayed width to the dress bitmap's width, set in fitImageToLayout.
     */
    private float scale;

    /**
     * Broadcasts a media scanner request for the file's URI so the new PNG gets indexed.
     */
    private void scanMediaFile(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_SECURE blocks screenshots of this window and blanks it in the recent apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_dresses);

        // Created before runSegmentation below, which shows this helper at once.
        loadingHelper = new LoadingHelper(this);

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        RelativeLayout back = (RelativeLayout) findViewById(R.id.dress_back);

        backgroundImage = (ImageView) findViewById(R.id.background);

        ImageView erase = (ImageView) findViewById(R.id.erase_clk);
        ImageView bg = (ImageView) findViewById(R.id.bg_clk);

        LinearLayout save = (LinearLayout) findViewById(R.id.image_dress_save);
        LinearLayout suits = (LinearLayout) findViewById(R.id.suits);
        LinearLayout blazer = (LinearLayout) findViewById(R.id.blazer);
        LinearLayout traditional = (LinearLayout) findViewById(R.id.traditional);
        LinearLayout formal = (LinearLayout) findViewById(R.id.formal);
        LinearLayout police = (LinearLayout) findViewById(R.id.police);


        ImageView image = (ImageView) findViewById(R.id.gal_image);
        ImageView frameImg = (ImageView) findViewById(R.id.frame_image);

        // Stored in fields because the touch, segmentation and result callbacks use these views
        // later.
        this.frameImg = frameImg;
        this.image = image;

        RelativeLayout captureLayout = (RelativeLayout) findViewById(R.id.capture_dress_rel_layout);
        this.captureLayout = captureLayout;
        RelativeLayout flipButton = (RelativeLayout) findViewById(R.id.image_flip);


        // Sized from the screen width. A 1080 px wide screen gives 720 px wide (1080 / 1.5) and
        // 900 px tall (1080 / 1.2).
        image.getLayoutParams().width = (int) ((float) displayMetrics.widthPixels / 1.5f);
        image.getLayoutParams().height = (int) ((float) displayMetrics.widthPixels / 1.2f);

        photo = EditorAssets.lastPreviewBitmap;
        // With no preview bitmap, no segmentation runs and image keeps what the layout gives it.
        if (photo != null) {
            runSegmentation();
        }
        image.setOnTouchListener(new ImageTouchListener());
        // Only the layout size comes from suit_1 here. frameImg's own picture is not set in this
        // method.
        Dresses_Activity.this.fitImageToLayout(BitmapFactory.decodeResource(getResources(), R.drawable.suit_1), captureLayout);

        // onFrameTouch always returns false, so the frame never consumes the touch.
        frameImg.setOnTouchListener((view, motionEvent) -> Dresses_Activity.this.onFrameTouch(view, motionEvent));
        // Millisecond timestamp name, e.g. 1234 ms gives "img_1234.png".
        this.name = "img_" + String.format("%d.png", System.currentTimeMillis());
        // All ten views share this activity as listener, and onClick tells them apart by view id.
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        suits.setOnClickListener(this);
        blazer.setOnClickListener(this);
        traditional.setOnClickListener(this);
        formal.setOnClickListener(this);
        police.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        bg.setOnClickListener(this);
        erase.setOnClickListener(this);
    }

    // Keeps the parent from intercepting touches on the frame image
    private boolean onFrameTouch(View view, MotionEvent motionEvent) {
        // Stops ancestor views from intercepting the rest of this gesture. Returning false leaves
        // the event unconsumed.
        frameImg.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Cuts the person out of photo with precise body segmentation. The loading animation is shown
     * first.
     */
    private void runSegmentation() {

        // The loading animation stays up until onSegmentationResult or onSegmentationFail
        // dismisses it.
        loadingHelper.setContent("Please Wait....","fourloading.json");
        loadingHelper.show();

        // BODY_SEG separates a human body from the background; setExact(true) asks for the precise
        // mode.
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                .setAnalyzerType(MLImageSegmentationSetting.BODY_SEG)
                .setExact(true)
                .create();
        MLImageSegmentationAnalyzer analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
        if (hasBitmap(photo)) {
            // Analysis runs asynchronously, so the image is replaced only later, in one of these
            // callbacks.
            analyzer.asyncAnalyseFrame(new MLFrame.Creator().setBitmap(photo).create()).addOnSuccessListener(segmentation -> {
                Dresses_Activity.this.onSegmentationResult(segmentation);
            }).addOnFailureListener(e -> {
                Dresses_Activity.this.onSegmentationError(e);
            });
        } else {
            Toast.makeText(getApplicationContext(), R.string.please_select_picture, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null result counts as a failure. Otherwise the foreground goes into the static field and
     * the image view, and the loading animation is dismissed.
     */
    private void onSegmentationResult(MLImageSegmentation segmentation) {
        if (segmentation != null) {
            Bitmap bitmap = segmentation.getForeground();
            foregroundbmp = bitmap;
            image.setImageBitmap(bitmap);
            loadingHelper.dismiss();

        } else {
            onSegmentationFail();
        }
    }

    /**
     * Every analysis exception takes the same failure path.
     */
    private void onSegmentationError(Exception e) {
        onSegmentationFail();
    }

    /**
     * Closes the loading animation and shows a short toast. The image view keeps whatever it had.
     */
    private void onSegmentationFail() {
        loadingHelper.dismiss();
        Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
    }

    /**
     * The view that captureView draws when saving, so the saved picture is exactly what this
     * layout shows.
     */
    private RelativeLayout captureLayout;
    /**
     * Last bitmap captured for saving.
     */
    private Bitmap capturedBitmap;
    private ImageView image, frameImg;
    /**
     * Shared by runSegmentation and the segmentation callbacks.
     */
    private LoadingHelper loadingHelper;



    /**
     * Inflates ad_unified, fills it through populateAdView and replaces whatever frameLayout held.
     * Any exception is only logged.
     */
    public void showNativeAd(FrameLayout frameLayout, UnifiedNativeAd nativeAd) {
        try {
            View adLayout = getLayoutInflater().inflate(R.layout.ad_unified, null);
            UnifiedNativeAdView ad = adLayout.findViewById(R.id.ad);
            populateAdView(nativeAd, ad);
            frameLayout.removeAllViews();
            frameLayout.addView(adLayout);
            frameLayout.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exit confirmation dialog. It holds a native ad only when a randomly chosen slot has finished
     * loading.
     */
    public void showExitDialog() {
        Dialog dialog = new Dialog(this, R.style.DownloadpackDialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout adLayout = dialog.findViewById(R.id.add_layout);
        TextView adAttribution = dialog.findViewById(R.id.adattrid);
        // Set here because populateAdView hides this view once the ad is filled.
        adLoad = dialog.findViewById(R.id.adload);
        FrameLayout adPlaceholder = dialog.findViewById(R.id.fl_adplaceholder);

        // With no slots, the ad area is hidden. With a slot that hasn't loaded, the area stays
        // with adload visible.
        if (StartActivity.adSlots != null && StartActivity.adSlots.size() > 0) {
            // nextInt(size) picks an index from 0 to size - 1. With 3 slots that is 0, 1 or 2.
            NativeAdHolder holder = StartActivity.adSlots.get(new Random().nextInt(StartActivity.adSlots.size()));
            if (holder.isLoaded()) {
                adLoad.setVisibility(View.GONE);
                showNativeAd(adPlaceholder, holder.getNativeAd());
            }

        } else {
            adLayout.setVisibility(View.GONE);
        }
        // no_exit leaves without saving, and yes_exit saves and returns the path before leaving.
        dialog.findViewById(R.id.no_exit).setOnClickListener(view -> Dresses_Activity.this.dismissAndExit(dialog, view));
        dialog.findViewById(R.id.yes_exit).setOnClickListener(view -> Dresses_Activity.this.saveAndExit(dialog, view));
        dialog.show();
    }

    /**
     * No result is set, so the caller gets the default RESULT_CANCELED.
     */
    private void dismissAndExit(Dialog dialog, View view) {
        dialog.dismiss();
        finish();
    }

    /**
     * The dialog is dismissed first, then the layout is captured and saved. An exception is logged
     * and the activity stays open.
     */
    private void saveAndExit(Dialog dialog, View view) {
        try {
            dialog.dismiss();

            capturedBitmap = captureView(captureLayout);

            path = save(capturedBitmap);
            Intent intent = new Intent();
            intent.putExtra("dresses_pat", path);
            // A failed write makes path null, which reports RESULT_CANCELED with the null extra.
            setResult(path != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers each asset view with the UnifiedNativeAdView, fills it from the ad and hides
     * assets the ad lacks. Exceptions are only logged.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        try {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            // Image children added to the media view keep their aspect ratio through
            // adjustViewBounds.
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
            // Missing text assets become INVISIBLE, which keeps their space. A missing icon
            // becomes GONE, which frees its space.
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
            // Called after every asset view is registered, so the ad is bound to the finished
            // view.
            adView.setNativeAd(nativeAd);
            // Hides the loading text set up by showExitDialog.
            this.adLoad.setVisibility(View.GONE);
            VideoController controller = nativeAd.getVideoController();
            // Video callbacks are attached only when the ad has video. onVideoEnd only defers to
            // the default.
            if (controller.hasVideoContent()) {
                controller.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private TextView adLoad;

    /**
     * Only RESULT_OK results are handled. Any other result code leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request 400 is a dress from FrameSelection. "type" holds "position", meaning an
            // index into EditorAssets.bitmapCache, or else a file path to decode.
            if (requestCode == 400) {
                if (data != null) {

                    // The constant-first equals tolerates a missing "from". "type" is expected
                    // whenever "from" is "first".
                    if ("first".equals(data.getStringExtra("from"))) {
                        String type = data.getStringExtra("type");
                        if (type.equals("position")) {
                            // pos defaults to 0 when absent.
                            int position = data.getIntExtra("pos", 0);
                            Bitmap bmpCrop = EditorAssets.bitmapCache.get(position);
                            // The layout is resized to the new dress's proportions before the
                            // dress is shown in frameImg.
                            fitImageToLayout(bmpCrop, captureLayout);
                            frameImg.setImageBitmap(bmpCrop);

                        } else {
                            Bitmap picked = BitmapFactory.decodeFile(type);
                            fitImageToLayout(picked, captureLayout);
                            frameImg.setImageBitmap(picked);

                        }
                    }
                }
            } else if (requestCode == 500) {
                if (data != null) {

                    if ("first".equals(data.getStringExtra("from"))) {
                        String type = data.getStringExtra("type");
                        if (type.equals("position")) {
                            int position = data.getIntExtra("pos", 0);
                            Bitmap bmpCrop = EditorAssets.bitmapCache.get(position);

                            backgroundImage.setImageBitmap(bmpCrop);

                        } else {
                            Bitmap picked = BitmapFactory.decodeFile(type);

                            backgroundImage.setImageBitmap(picked);

                        }
                    }
                }
            } else if (requestCode == 401) {
                if (data != null) {

                    if ("first".equals(data.getStringExtra("from"))) {
                        int position = data.getIntExtra("pos", 0);
                        Bitmap bmpCrop = EditorAssets.bitmapCache.get(position);
                        fitImageToLayout(bmpCrop, captureLayout);
                        frameImg.setImageBitmap(bmpCrop);

                    }
                }
            } else if (requestCode == 402) {
                if (data != null) {

                    if ("first".equals(data.getStringExtra("from"))) {
                        int position = data.getIntExtra("pos", 0);
                        Bitmap bmpCrop = EditorAssets.bitmapCache.get(position);
                        fitImageToLayout(bmpCrop, captureLayout);
                        frameImg.setImageBitmap(bmpCrop);

                    }
                }
            } else if (requestCode == 403) {
                if (data != null) {

                    if ("first".equals(data.getStringExtra("from"))) {
                        int position = data.getIntExtra("pos", 0);
                        Bitmap bmpCrop = EditorAssets.bitmapCache.get(position);
                        fitImageToLayout(bmpCrop, captureLayout);
                        frameImg.setImageBitmap(bmpCrop);

                    }
                }
            } else if (requestCode == 404) {
                if (data != null) {

                    if ("first".equals(data.getStringExtra("from"))) {
                        int position = data.getIntExtra("pos", 0);
                        Bitmap bmpCrop = EditorAssets.bitmapCache.get(position);
                        fitImageToLayout(bmpCrop, captureLayout);
                        frameImg.setImageBitmap(bmpCrop);

                    }
                }
            } else if (requestCode == 222) {
                if (EraserActivity.finalBitmap != null) {
                    if (EraserActivity.saved) {
                        image.setImageBitmap(EraserActivity.finalBitmap);
                    }
                }
            }
        }
    }

    /**
     * Mirrors horizontally with preScale(-1, 1). In a 100 px wide bitmap, a pixel at x = 0 lands
     * at x = 99. Returns null when memory runs out.
     */
    private Bitmap flip(Bitmap image) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap flipBitmap = null;
        try {
            flipBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return flipBitmap;
    }

    private boolean hasBitmap(Bitmap bitmap) {
        return bitmap != null;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Dispatches by view id: back, save, the dress categories, background, eraser and flip.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dress_back) {
            onBackPressed();
        } else if (id == R.id.image_dress_save) {
            // With an interstitial present, the save is moved into onAdClosed first. The block
            // below then decides whether the ad is shown.
            if (SplashScreenActivity.interstitialAd != null) {
                // Save and close once the interstitial is dismissed, then reload it
                SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Openads.isShowing = false;

                        // After the ad closes, the activity captures, saves and finishes. It then
                        // counts the showing, restarts the shared timer and loads the next ad.
                        capturedBitmap = captureView(captureLayout);

                        path = save(capturedBitmap);
                        Intent intent = new Intent();
                        intent.putExtra("dresses_pat", path);
                        setResult(path != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                        finish();

                        SplashScreenActivity.adShowCount++;
                        SplashScreenActivity.countDownTimer.start();
                        SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);

                    }
                });
            } else {
                // Without an interstitial, the activity saves at once and returns, skipping the
                // showing rule below.
                capturedBitmap = captureView(captureLayout);

                path = save(capturedBitmap);
                Intent intent = new Intent();
                intent.putExtra("dresses_pat", path);
                setResult(path != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                finish();
                return;
            }

            // The ad is shown only before the timer ends if none has been shown, or after it ends
            // if one has. For example, timerFinished false with adShowCount 1 saves directly.
            if ((SplashScreenActivity.timerFinished == false && SplashScreenActivity.adShowCount == 0) || (SplashScreenActivity.timerFinished == true && SplashScreenActivity.adShowCount > 0)) {
                if (SplashScreenActivity.interstitialAd != null) {
                    if (SplashScreenActivity.interstitialAd.isLoaded()) {
                        // Marks an ad as on screen. onAdClosed clears the mark.
                        Openads.isShowing = true;
                        SplashScreenActivity.interstitialAd.show();
                    } else {

                        // An ad that hasn't loaded doesn't hold up the save. The listener set
                        // above stays attached.
                        capturedBitmap = captureView(captureLayout);

                        path = save(capturedBitmap);
                        Intent intent = new Intent();
                        intent.putExtra("dresses_pat", path);
                        setResult(path != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                        finish();
                    }
                }
            } else {
                capturedBitmap = captureView(captureLayout);

                path = save(capturedBitmap);
                Intent intent = new Intent();
                intent.putExtra("dresses_pat", path);
                setResult(path != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                finish();
            }

        } else if (id == R.id.suits) {
            // Every dress category uses request 400 and differs only in the "type" extra
            // FrameSelection receives.
            Intent intent = new Intent(this, FrameSelection.class);
            intent.putExtra("type", "Suits");
            startActivityForResult(intent, 400);
        } else if (id == R.id.formal) {
            Intent intent = new Intent(this, FrameSelection.class);
            intent.putExtra("type", "Formal");
            startActivityForResult(intent, 400);
        } else if (id == R.id.traditional) {
            Intent intent = new Intent(this, FrameSelection.class);
            intent.putExtra("type", "Sherwani");
            startActivityForResult(intent, 400);
        } else if (id == R.id.blazer) {
            Intent intent = new Intent(this, FrameSelection.class);
            intent.putExtra("type", "Blazer");
            startActivityForResult(intent, 400);
        } else if (id == R.id.police) {
            Intent intent = new Intent(this, FrameSelection.class);
            intent.putExtra("type", "Police");
            startActivityForResult(intent, 400);
        } else if (id == R.id.bg_clk) {
            // Backgrounds use type "potrate" and request 500, so onActivityResult routes them to
            // backgroundImage.
            Intent intent = new Intent(this, FrameSelection.class);
            intent.putExtra("type", "potrate");
            startActivityForResult(intent, 500);
        } else if (id == R.id.erase_clk) {
            // The eraser is told it came from "dress". Its result comes back under request 222
            // through EraserActivity's static fields.
            Intent intent = new Intent(this, EraserActivity.class);

            intent.putExtra("from", "dress");
            startActivityForResult(intent, 222);
        } else if (id == R.id.image_flip) {
            // Only a photo shown as a BitmapDrawable is flipped. After a failed cut-out there is
            // none.
            if (image.getDrawable() instanceof BitmapDrawable)
                image.setImageBitmap(flip(((BitmapDrawable) image.getDrawable()).getBitmap()));
        }
    }

    /**
     * The layout size is read only on the first pass. Later calls run after the layout was shrunk
     * to a dress's size, and they still fit each dress into the original area.
     */
    private boolean firstLayout = true;
    private int layoutWidth;
    private int layoutHeight;
    private int imgWidth;
    private int imgHeight;
    private int displayWidth;
    private int displayHeight;

    /**
     * Sizes the capture layout to fit the bitmap's aspect ratio inside the layout, and centres it.
     * The work waits for the next global layout pass, because the layout has no size before then.
     * A null bmp throws inside the try, after the listener is removed, and is only logged.
     */
    public void fitImageToLayout(Bitmap bmp, RelativeLayout layout) {

        // The listener waits for the next layout pass, because the layout has no measured size
        // before then.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                try {

                    if (firstLayout) {
                        layoutWidth = layout.getWidth();
                        layoutHeight = layout.getHeight();
                    }

                    firstLayout = false;

                    // Removed at once so each call resizes the layout a single time.
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    imgWidth = bmp.getWidth();
                    imgHeight = bmp.getHeight();

                    // Integer division truncates. With a 1000x1200 layout, an 800x400 image is
                    // shown at 1000x500.
                    if (imgWidth > imgHeight) {
                        displayWidth = layoutWidth;
                        displayHeight = layoutWidth * imgHeight / imgWidth;
                    } else if (imgWidth < imgHeight) {
                        displayWidth = layoutHeight * imgWidth / imgHeight;
                        displayHeight = layoutHeight;
                        // Width is capped at the layout's width. A 600x800 image in 500x1200 first
                        // gets width 900, then 500 wide by 666 high.
                        if (displayWidth > layoutWidth) {
                            displayWidth = layoutWidth;
                            displayHeight = layoutWidth * imgHeight / imgWidth;
                        }
                    } else {
                        displayWidth = layoutWidth;
                        displayHeight = layoutWidth;
                    }

                    // Fresh params replace the old ones, so only the centring rule and the new
                    // size remain.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(displayWidth, displayHeight);

                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                    layout.setLayoutParams(lp);

                    // 1000 / 800 gives 1.25 for the landscape example above.
                    scale = (float) displayWidth / imgWidth;

                    matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    float[] values = new float[9];
                    matrix.getValues(values);
                    // setScale leaves the translation at zero, so this translate keeps the matrix
                    // a pure scale.
                    matrix.postTranslate(-values[Matrix.MTRANS_X], -values[Matrix.MTRANS_Y]);

                    layout.invalidate();

                    // The displayed size is published in EditorAssets for use outside this
                    // activity.
                    EditorAssets.screenWidth = displayWidth;
                    EditorAssets.screenHeight = displayHeight;

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Draws v at its current size into an ARGB_8888 bitmap. A null view or running out of memory
     * gives null.
     */
    public Bitmap captureView(View v) {
        Bitmap bitmap = null;
        if (v != null) {
            try {
                bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                v.draw(canvas);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        // Asks the runtime for garbage collection after the large allocation.
        System.gc();
        return bitmap;
    }

    /**
     * Writes into a hidden ".Dresses" folder under saveDirectory and returns that path, or null
     * when the write failed.
     */
    public String save(Bitmap bmp) {

        // mkdirs creates missing folders and leaves an existing folder alone. The leading dot
        // makes the folder hidden.
        File filedir = new File(EditorAssets.saveDirectory + File.separator + ".Dresses");
        filedir.mkdirs();
        // The name is fixed in onCreate, so a later save in the same instance overwrites this
        // file.
        File file = new File(filedir, name);
        try (FileOutputStream str = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect. A false return and a null
            // bmp both end in the catch and give null.
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 90, str)) {
                throw new IOException("The image could not be written");
            }
            str.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Only a successful write reaches the media scan.
        scanMediaFile(file);
        // The returned string points at the same folder and name as file.
        return EditorAssets.saveDirectory + "/.Dresses/" + name;

    }

}
