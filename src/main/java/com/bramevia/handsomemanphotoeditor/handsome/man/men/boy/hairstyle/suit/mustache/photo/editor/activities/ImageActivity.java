/*
 * Lets the user crop a photo before editing. A gallery image is loaded by LoadImageTask, which
 * retries once on low memory and applies the EXIF rotation; a camera image is decoded straight
 * from its file path. A banner ad is placed only when a network is available. Done stores the crop
 * in the static croppedImage and opens CategoriesActivity, sometimes after showing the shared
 * interstitial kept in SplashScreenActivity, depending on its timer and show count. Cancel
 * finishes the activity and Rotate turns the image, each after a short button animation.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.CategoriesActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.Openads;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.SplashScreenActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.util.Utils;

import java.io.InputStream;

public class ImageActivity extends AppCompatActivity {
    /**
     * Set only on the Done path, just before CategoriesActivity starts; because it is static it
     * stays reachable after this activity finishes.
     */
    public static Bitmap croppedImage;
    /**
     * Boxed Boolean, so it starts as null rather than false; it is set to true on Done and never
     * reset in this class.
     */
    public static Boolean doneClicked;
    /**
     * Created only for gallery images; it stays null for camera images, which is why onDestroy
     * checks it.
     */
    private LoadImageTask loadTask;
    private CropImageView cropImageView;
    private LinearLayout cancelButton, rotateRightButton, doneButton;
    /**
     * URI string from the "img_path" extra for gallery images; it is parsed with Uri.parse each
     * time it is used.
     */
    private String imagePath;

    // Maps the EXIF orientation of the image to a rotation in degrees.
    public static int getExifRotation(Context context, Uri imageUri) {
        // try-with-resources closes the stream; any exception while opening or reading is logged
        // and the method returns 0.
        try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
            ExifInterface exifReader = new ExifInterface(inputStream);
            // With ORIENTATION_NORMAL as the default, a missing tag ends in 0, and so do mirrored
            // or other orientations not matched below.
            int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    private static void onAdsInitialized(InitializationStatus status) {
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Gallery loader: h shows the progress bar, b builds the bitmap and applies the EXIF rotation,
     * and g passes a non-null result to the crop view or shows a toast.
     */
    private class LoadImageTask extends h1.a_2<String, Void, Bitmap> {
        private ProgressBar progressBar;

        @Override
        protected void h() {
            super.h();

            try {
                progressBar = findViewById(R.id.progress_bar);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap b(String param) {
            Bitmap bmp = null;

            try {
                // When loadTask.e() is true the load is skipped, bmp stays null and the rotation
                // step below is skipped too.
                if (!loadTask.e()) {
                    bmp = p1.a_2.a(getApplicationContext(), Uri.parse(imagePath));
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Retry with a smaller size limit.
                p1.a_2.a = 400;

                try {
                    bmp = p1.a_2.a(getApplicationContext(), Uri.parse(imagePath));
                } catch (OutOfMemoryError err) {
                    p1.a_2.a = 800;
                    err.printStackTrace();
                }
            }

            // Reset after every attempt, whatever the outcome, so the lowered static value from
            // the retry path never carries into a later load.
            p1.a_2.a = 800;

            if (bmp != null && !loadTask.e()) {
                // The orientation is read again from the URI, because the decoded bitmap carries
                // no EXIF data.
                int rotation = getExifRotation(getApplicationContext(), Uri.parse(imagePath));

                // Only these three orientations need a new bitmap; a rotation of 0 keeps the
                // decoded one.
                if (rotation == 270 || rotation == 180 || rotation == 90) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);

                    try {
                        // Builds a new rotated bitmap; for example an 800x600 image rotated by 90
                        // becomes 600x800, and filter true smooths the resampling.
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();

                        try {
                            // Halving both sides after the rotation means the retry needs about a
                            // quarter of the pixels; if it fails as well, the unrotated bmp is
                            // returned.
                            matrix.postScale(0.5f, 0.5f);
                            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                        } catch (OutOfMemoryError err) {
                            err.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return bmp;
        }

        @Override
        protected void f(Exception exception) {
        }

        @Override
        protected void g(Bitmap bitmap) {
            try {
                // A null result leaves the progress bar visible and shows only the toast.
                if (bitmap != null) {
                    progressBar.setVisibility(View.GONE);
                    cropImageView.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(getApplicationContext(), "Image loading failed", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A network that is still connecting counts as available; with no active network this returns
     * false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void loadBannerAd() {
        // Load a banner ad.
        FrameLayout adContainerView = findViewById(R.id.add_bannerlayout);

        AdView bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.admob_banner_id));
        adContainerView.addView(bannerAdView);

        AdRequest adRequest = new AdRequest.Builder().build();

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive banner takes its width in dp; for example 1080 pixels at density 3.0 gives
        // 360 dp.
        int adWidth = (int) (widthPixels / density);

        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        // The size is set before loadAd, as the ads library requires.
        bannerAdView.setAdSize(adSize);
        bannerAdView.loadAd(adRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 10011 loads the returned data URI; 10012 loads the URI returned by
        // Utils.ensureUriPermission for the intent.
        if (requestCode == 10011 && resultCode == RESULT_OK) {
            cropImageView.startLoad(intent.getData(), loadCallback);
        } else if (requestCode == 10012 && resultCode == RESULT_OK) {
            cropImageView.startLoad(Utils.ensureUriPermission(this, intent), loadCallback);
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    /**
     * Both callbacks are empty, so results passed from startLoad have no effect here.
     */
    private final LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onSuccess() {
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // requestWindowFeature has to run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen hides the status bar while cropping.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.crop_gallery_image);

        cropImageView = findViewById(R.id.cropImageView);

        LinearLayout backCrop = findViewById(R.id.back_crop);

        MobileAds.initialize(this, status -> onAdsInitialized(status));

        FrameLayout adContainerView = findViewById(R.id.ad_view_container);

        AdView bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.banner));
        adContainerView.addView(bannerAdView);

        RelativeLayout layout = findViewById(R.id.ad_lay);
        // Without a network the whole ad area is hidden instead of requesting a banner.
        if (isNetworkAvailable()) {
            loadBannerAd();
        } else {
            layout.setVisibility(View.GONE);
        }

        // FREE lets the crop frame take any aspect ratio.
        cropImageView.setCropMode(CropImageView.CropMode.FREE);

        Bundle extras = getIntent().getExtras();

        // The intent must carry extras with a non-null "datafrom", or this line throws; "gallery"
        // goes through LoadImageTask, and any other value treats img_path as a file path.
        if (extras.getString("datafrom").equals("gallery")) {
            imagePath = extras.getString("img_path");
            // A gallery source with no img_path leaves the crop view empty and creates no task.
            if (imagePath != null) {
                loadTask = new LoadImageTask();
                loadTask.c();
            }
        } else {
            String imagePathcamera = extras.getString("img_path");
            // BitmapFactory.decodeFile returns null for an unreadable path, which leaves the crop
            // view empty.
            cropImageView.setImageBitmap(BitmapFactory.decodeFile(imagePathcamera));
        }

        cancelButton = findViewById(R.id.buttonCancle);
        // All three buttons share one listener, which dispatches on the view id.
        cancelButton.setOnClickListener(buttonClickListener);

        rotateRightButton = findViewById(R.id.buttonRotateRight);
        rotateRightButton.setOnClickListener(buttonClickListener);


        doneButton = findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(buttonClickListener);

        backCrop.setOnClickListener(view -> {
            ImageActivity.this.onBackClicked(view);
        });
    }

    /**
     * Each branch first plays button_anim and does its work in onAnimationEnd, so the action runs
     * only after the press animation finishes.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            int id = view.getId();
            if (id == R.id.buttonCancle) {
                final Animation cancelAnim = AnimationUtils.loadAnimation(ImageActivity.this, R.anim.button_anim);
                cancelButton.startAnimation(cancelAnim);
                cancelAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                return;
            } else if (id == R.id.buttonDone) {
                // Set before the animation starts, so it is already true even if the activity is
                // left before the animation ends.
                doneClicked = true;
                final Animation doneAnim = AnimationUtils.loadAnimation(ImageActivity.this, R.anim.button_anim);
                doneButton.startAnimation(doneAnim);
                doneAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // When an interstitial exists, its dismissal does the crop-and-continue
                        // step, then raises adShowCount, restarts the countdown timer and requests
                        // the next interstitial.
                        if (SplashScreenActivity.interstitialAd != null) {
                            // Continue to the categories once the interstitial is dismissed.
                            SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();

                                    Openads.isShowing = false;
                                    // The crop is taken only after the ad closes, so it reflects
                                    // the crop frame at that moment.
                                    croppedImage = cropImageView.getCroppedBitmap();
                                    Intent i = new Intent(ImageActivity.this, CategoriesActivity.class);
                                    startActivity(i);
                                    finish();

                                    SplashScreenActivity.adShowCount++;
                                    SplashScreenActivity.countDownTimer.start();
                                    SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                                }
                            });
                        } else {
                            // Without an interstitial the crop continues at once; the return skips
                            // the show check below.
                            croppedImage = cropImageView.getCroppedBitmap();
                            Intent i = new Intent(ImageActivity.this, CategoriesActivity.class);
                            startActivity(i);
                            finish();
                            return;
                        }

                        // The ad is shown when the timer has not finished and none has been shown
                        // yet, or when the timer has finished and at least one has been shown. For
                        // example, timerFinished false with adShowCount 0 shows it, while
                        // timerFinished false with adShowCount 1 goes straight to
                        // CategoriesActivity.
                        if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0) || (SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount > 0)) {
                            if (SplashScreenActivity.interstitialAd != null) {
                                if (SplashScreenActivity.interstitialAd.isLoaded()) {
                                    // isShowing stays true while the interstitial is up and is set
                                    // back to false in onAdClosed.
                                    Openads.isShowing = true;
                                    SplashScreenActivity.interstitialAd.show();
                                } else {
                                    // An interstitial that has not finished loading does not hold
                                    // the user back; the crop continues without an ad.
                                    croppedImage = cropImageView.getCroppedBitmap();
                                    Intent i = new Intent(ImageActivity.this, CategoriesActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            }
                        } else {
                            // The show conditions are not met, so the crop continues without an
                            // ad.
                            croppedImage = cropImageView.getCroppedBitmap();
                            Intent i = new Intent(ImageActivity.this, CategoriesActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                return;
            } else if (id == R.id.buttonRotateRight) {
                final Animation rotateAnim = AnimationUtils.loadAnimation(ImageActivity.this, R.anim.button_anim);
                rotateRightButton.startAnimation(rotateAnim);
                rotateAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Each tap turns the image a further 90 degrees from its current rotation.
                        cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                return;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loadTask is null when the image came from the camera, so this check avoids calling a()
        // on null.
        if (loadTask != null) {
            loadTask.a();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
