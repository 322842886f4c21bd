/*
 * Hub screen of the editor: it shows the current working image, opens one editing screen per tool,
 * and takes back each screen's saved output as the new preview. onCreate sizes the tool cards,
 * puts the crop from ImageActivity into EditorAssets.lastPreviewBitmap and calls fitImageToLayout,
 * which waits for a layout pass and resizes the preview container to the image's aspect ratio. A
 * tap on a tool bounces its icon and starts that editor for a result. onActivityResult decodes the
 * returned file path, replaces the shared preview bitmap and fits again. Save writes the preview
 * to a JPEG, sometimes after an interstitial ad, and opens PhotoShare with its path; Back opens an
 * exit dialog that may show a cached native ad.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.Accessories;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.BgEraserSelection;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.Dresses_Activity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.Effects_Activity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.Effects_More;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.ImageActivity;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.ManStyles;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.PhotoShare;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.PotrateFrame;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.Six_Packs;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.Tattoos;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.common.EditorAssets;
import app.common.NativeAdHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class CategoriesActivity extends AppCompatActivity implements OnClickListener {
    /**
     * Set by fitImageToLayout to the preview container's fitted pixel size; static, so other
     * classes can read it after a fit has run.
     */
    public static int fittedHeight;
    public static int fittedWidth;
    /**
     * One bounce animation per tool icon, all loaded from the same resource; separate instances
     * keep each tool's end listener, which starts that tool's editor, from being replaced by
     * another tool's.
     */
    private Animation bounceAccessAnim;
    private Animation bounceBlurAnim;
    private Animation bounceDressAnim;
    private Animation bounceEffectsAnim;
    private Animation bounceEraserAnim;
    private Animation bounceFrameAnim;
    private Animation bounceManAnim;
    private Animation bounceSixPackAnim;
    private Animation bounceTattooAnim;
    private ImageView manIcon;
    private ImageView accessIcon;
    private ImageView bicepsIcon;
    private ImageView dressIcon;
    private ImageView autoEraseIcon;
    private ImageView effectsIcon;
    private ImageView blurIcon;
    private ImageView tattoosIcon;
    /**
     * Available container size, captured on the first layout pass and reused by every later fit.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Size of the bitmap being fitted, read again on every fit.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Ratio fittedWidth / bitmapWidth from the latest fit; scaleMatrix holds the same factor on
     * both axes.
     */
    private float scale;
    private Matrix scaleMatrix;
    private ImageView portraitFrameIcon;
    /**
     * Cleared by the first global layout callback; only while it is true does the callback measure
     * the container.
     */
    public boolean firstLayout = true;
    /**
     * Assigned in showExitDialog from the dialog's layout; populateNativeAdView hides it, so it
     * must be assigned before an ad is bound.
     */
    private TextView adLoadingText;
    private ImageView mainImage;
    /**
     * Container of the preview; fitImageToLayout replaces its layout params with the fitted size,
     * centered in the parent.
     */
    private RelativeLayout captureContainer;

    /**
     * Makes sure the save root and its Creations and Down subfolders exist; folders already
     * present are left alone and the mkdirs results are ignored. onCreate calls this before any
     * save can happen.
     */
    private void createAppDirectories() {
        if (!EditorAssets.saveDirectory.exists()) {
            EditorAssets.saveDirectory.mkdirs();
        }
        // Creations is the folder saveSketchBitmap writes into.
        File creation = new File(EditorAssets.saveDirectory + File.separator + "Creations");
        File down = new File(EditorAssets.saveDirectory + File.separator + "Down");
        if (!creation.exists()) {
            creation.mkdirs();
        }
        if (!down.exists()) {
            down.mkdirs();
        }
    }

    /**
     * Fallback decoder for a returned image. It reads only the header bounds, then picks a
     * power-of-two sample size that keeps both decoded sides at about 500 px or more. Example: for
     * 4000×3000, scale becomes 2 (halves to 1000×750), then 4, and the next test (500×375) fails,
     * so the result is about 1000×750. Returns null on an IOException.
     */
    private Bitmap decodeSampledBitmap(String path) {
        try {
            Options o = new Options();
            int scale = 1;
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; it
            // consumes the stream, so a second stream is opened for the real decode.
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(path)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            // Scale doubles only while both sides would still be at least 500 after one more
            // halving, so a side already under 1000 px keeps scale at 1.
            while ((o.outWidth / scale) / 2 >= 500 && (o.outHeight / scale) / 2 >= 500) {
                scale *= 2;
            }
            Options o2 = new Options();
            o2.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(path)) {
                return BitmapFactory.decodeStream(in, null, o2);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Completion callback for the media scan in saveSketchBitmap; its body is empty, so the scan
     * result is not used.
     */
    private static void onMediaScanned(String path, Uri uri) {
    }

    /**
     * Handler for the exit dialog's "no" button: closes the dialog and stays on this screen.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Handler for the exit dialog's "yes" button: closes the dialog before finishing the activity,
     * so the dialog is not left attached to a finishing window.
     */
    private void exitApp(Dialog dialog, View v) {
        dialog.dismiss();
        finish();
    }

    /**
     * Binds a loaded native ad to the inflated ad layout. It registers each asset view, fills the
     * assets the ad has, hides the ones it lacks, and then attaches the ad. Any exception is
     * logged, and the view may stay partly filled.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        try {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            // Images that the media view adds later get adjustViewBounds, so they keep their own
            // aspect ratio instead of stretching.
            mediaView.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
                public void onChildViewRemoved(View view, View view2) {
                }

                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ((ImageView) child).setAdjustViewBounds(true);
                    }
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
            // A missing text asset is made INVISIBLE, which keeps its space in the layout; only a
            // missing icon uses GONE and collapses.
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
            // setNativeAd runs after every asset view is registered and filled, so the SDK gets
            // the complete view.
            adView.setNativeAd(nativeAd);
            // Hides the dialog's loading text; this depends on showExitDialog having assigned
            // adLoadingText first.
            adLoadingText.setVisibility(View.GONE);
            // Video ads get a lifecycle callback whose end handler only passes to the default.
            VideoController vc = nativeAd.getVideoController();
            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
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
     * Writes the bitmap as a JPEG at quality 100 into the Creations folder, creating the folder if
     * it is missing, and returns the absolute path. Write errors are only logged, so the path is
     * returned even when nothing was written.
     */
    private String saveSketchBitmap(Bitmap bp) {
        File filesDirectory = new File(EditorAssets.saveDirectory + File.separator + "Creations");
        if (!filesDirectory.isDirectory()) {
            filesDirectory.mkdirs();
        }
        // The name is "Sketch" followed by the millisecond clock, so two saves clash only within
        // the same millisecond.
        String fileName = "Sketch" + System.currentTimeMillis() + ".jpg";
        File imgFile = new File(filesDirectory, fileName);
        // On such a clash the older file is deleted before the new one is written.
        if (imgFile.exists()) {
            imgFile.delete();
        }
        try (FileOutputStream out = new FileOutputStream(imgFile)) {
            bp.compress(CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Asks the media scanner to index the new file so media queries from other apps can find
        // it.
        MediaScannerConnection.scanFile(this, new String[]{imgFile.toString()}, null, (path, uri) -> {
            CategoriesActivity.onMediaScanned(path, uri);
        });
        return imgFile.getAbsolutePath();
    }

    /**
     * Inflates the ad layout, binds the ad to its inner ad view and replaces whatever the
     * placeholder held. If inflation throws, the placeholder keeps its old children and the error
     * is logged.
     */
    public void showNativeAd(FrameLayout frameLayout, UnifiedNativeAd nativeAd) {
        try {
            View adView = getLayoutInflater()
                    .inflate(R.layout.ad_unified, null);
            populateNativeAdView(nativeAd,
                    adView.findViewById(R.id.ad));
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            frameLayout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a cancelable exit dialog with no title and a transparent background. When
     * StartActivity.adSlots has entries, one is picked at random: if it is loaded, its ad is shown
     * at once; otherwise the loading text stays visible and the placeholder stays empty. With a
     * null or empty slot list the whole ad area is hidden.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.DownloadpackDialog);
        // The window API requires requestFeature before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog_cat);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout add_layout = dialog.findViewById(R.id.add_layout);
        adLoadingText = dialog.findViewById(R.id.adload);
        FrameLayout fl_adplaceholder = dialog.findViewById(R.id.fl_adplaceholder);
        if (StartActivity.adSlots != null && StartActivity.adSlots.size() > 0) {
            // A fresh Random picks an index in 0..size-1, so with three slots any of the three can
            // appear on a given open.
            NativeAdHolder adHolder = StartActivity.adSlots.get(new Random().nextInt(StartActivity.adSlots.size()));
            if (adHolder.isLoaded()) {
                adLoadingText.setVisibility(View.GONE);
                showNativeAd(fl_adplaceholder, adHolder.getNativeAd());
            }
        } else {
            add_layout.setVisibility(View.GONE);
        }
        dialog.findViewById(R.id.no_exit).setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.findViewById(R.id.yes_exit).setOnClickListener(v -> exitApp(dialog, v));
        dialog.show();
    }

    /**
     * Fits the preview container to the image's aspect ratio once the container has been laid out.
     * A one-shot global layout listener computes fittedWidth and fittedHeight from the stored
     * container size, centers the container at that size, and publishes the size to
     * EditorAssets.screenWidth and screenHeight. Each call in this class passes the bitmap just
     * set on mainImage.
     */
    public void fitImageToLayout(final Bitmap image, final RelativeLayout layout) {
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                try {
                    // The container's size is taken only from the first layout pass
                    if (CategoriesActivity.this.firstLayout) {
                       // Later fits reuse these values because after the first fit the container
                       // itself has been shrunk to the fitted size, so measuring it again would
                       // return that size and not the space available.
                       viewWidth = layout.getWidth();
                       viewHeight = layout.getHeight();
                    }
                    firstLayout = false;
                    bitmapWidth = image.getWidth();
                    bitmapHeight = image.getHeight();
                    // The listener removes itself after this pass, so each call fits only once. A
                    // null image throws on the lines above instead; the exception is logged and
                    // the listener stays registered, so it runs again on the next layout pass.
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Landscape image: the width fills the container. Example: a 1080×1200
                    // container and a 1200×800 bitmap give 1080×720 (1080·800/1200); integer
                    // division truncates.
                    if (bitmapWidth > bitmapHeight) {
                        fittedWidth = viewWidth;
                        fittedHeight = (viewWidth * bitmapHeight) / bitmapWidth;
                    } else if (bitmapWidth < bitmapHeight) {
                        // Portrait image: the height fills the container first. Example: an
                        // 800×1200 bitmap in 1080×1200 gives 800×1200.
                        fittedWidth = (viewHeight * bitmapWidth) / bitmapHeight;
                        fittedHeight = viewHeight;
                        // If the width would then overflow, it is capped and the height is derived
                        // from it instead. Example: 1000×1050 in 1080×1200 first gives width 1142;
                        // it is capped to 1080, and the height becomes 1080·1050/1000 = 1134.
                        if (fittedWidth > viewWidth) {
                            fittedWidth = viewWidth;
                            fittedHeight = (viewWidth * bitmapHeight) / bitmapWidth;
                        }
                    } else {
                        // Square image: both sides take the container width, whatever its height.
                        CategoriesActivity.fittedWidth = viewWidth;
                        CategoriesActivity.fittedHeight = viewWidth;
                    }
                    // The new params set the container to exactly the fitted size, centered in its
                    // parent.
                    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(fittedWidth, fittedHeight);
                    layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.setLayoutParams(layoutParam);
                    // Scale from bitmap pixels to on-screen pixels, e.g. 1080/1200 = 0.9 in the
                    // landscape example.
                    scale = ((float) fittedWidth) / ((float) bitmapWidth);
                    scaleMatrix = new Matrix();
                    scaleMatrix.setScale(scale, scale);
                    float[] values = new float[9];
                    scaleMatrix.getValues(values);
                    // Right after setScale the translation entries are zero, so the matrix remains
                    // a pure scale about the origin.
                    scaleMatrix.postTranslate(-values[Matrix.MTRANS_X], -values[Matrix.MTRANS_Y]);
                    layout.invalidate();
                    // Publishes the fitted size through EditorAssets for code outside this class.
                    EditorAssets.screenWidth = fittedWidth;
                    EditorAssets.screenHeight = fittedHeight;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every branch reads the returned path and decodes it with decodeFile. It falls back to
     * decodeSampledBitmap only if that throws an Exception. It then stores the result as
     * EditorAssets.lastPreviewBitmap, shows it and calls fitImageToLayout again. firstLayout is
     * already false by then, so the fit uses the container size from the first pass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap;
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled editors leave the current preview as it is. Each editor
        // returns its output file path under its own extra key.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                // Result of ManStyles, started with request 10.
                String path = data.getExtras().getString("man_styles");
                try {
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Exception e) {
                    bitmap = decodeSampledBitmap(path);
                }
                EditorAssets.lastPreviewBitmap = bitmap;
                mainImage.setImageBitmap(bitmap);
                fitImageToLayout(EditorAssets.lastPreviewBitmap, captureContainer);
            } else if (requestCode == 20) {
                // Result of Accessories, started with request 20.
                String path = data.getExtras().getString("accessory_pat");
                try {
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Exception e) {
                    bitmap = decodeSampledBitmap(path);
                }
                EditorAssets.lastPreviewBitmap = bitmap;
                mainImage.setImageBitmap(bitmap);
                fitImageToLayout(EditorAssets.lastPreviewBitmap, captureContainer);
            } else if (requestCode == 33) {
                // Six_Packs and Tattoos both start with request 33, so both return through this
                // sixpacks_pat branch.
                String path = data.getExtras().getString("sixpacks_pat");
                try {
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Exception e) {
                    bitmap = decodeSampledBitmap(path);
                }
                EditorAssets.lastPreviewBitmap = bitmap;
                mainImage.setImageBitmap(bitmap);
                fitImageToLayout(EditorAssets.lastPreviewBitmap, captureContainer);
            } else if (requestCode == 30) {
                // Result of BgEraserSelection, started with request 30.
                String path = data.getExtras().getString("eraser_pat");
                try {
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Exception e) {
                    bitmap = decodeSampledBitmap(path);
                }
                EditorAssets.lastPreviewBitmap = bitmap;
                mainImage.setImageBitmap(bitmap);
                fitImageToLayout(EditorAssets.lastPreviewBitmap, captureContainer);
            } else if (requestCode == 40) {
                String path = data.getExtras().getString("frames_pat");
                try {
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Exception e) {
                    bitmap = decodeSampledBitmap(path);
                }
                EditorAssets.lastPreviewBitmap = bitmap;
                mainImage.setImageBitmap(bitmap);
                fitImageToLayout(EditorAssets.lastPreviewBitmap, captureContainer);
            } else if (requestCode == 50) {
                String path = data.getExtras().getString("blur_pat");
                try {
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Exception e) {
                    bitmap = decodeSampledBitmap(path);
                }
                // In this branch and the three below, the stored preview is a mutable ARGB_8888
                // copy of the decoded image, and mainImage shows that copy instead of the decoded
                // bitmap.
                EditorAssets.lastPreviewBitmap = Bitmap.createBitmap(bitmap).copy(Config.ARGB_8888, true);
                mainImage.setImageBitmap(EditorAssets.lastPreviewBitmap);
                fitImageToLayout(EditorAssets.lastPreviewBitmap, captureContainer);
            } else if (requestCode == 60) {
                // Effects_More and Effects_Activity both start with request 60, so both return
                // through this effect_pat branch.
                String path = data.getExtras().getString("effect_pat");
                try {
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Exception e) {
                    bitmap = decodeSampledBitmap(path);
                }
                EditorAssets.lastPreviewBitmap = Bitmap.createBitmap(bitmap).copy(Config.ARGB_8888, true);
                mainImage.setImageBitmap(EditorAssets.lastPreviewBitmap);
                fitImageToLayout(EditorAssets.lastPreviewBitmap, captureContainer);
            } else if (requestCode == 44) {
                // Result of Dresses_Activity, started with request 44.
                String path = data.getExtras().getString("dresses_pat");
                try {
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Exception e) {
                    bitmap = decodeSampledBitmap(path);
                }
                EditorAssets.lastPreviewBitmap = Bitmap.createBitmap(bitmap).copy(Config.ARGB_8888, true);
                mainImage.setImageBitmap(EditorAssets.lastPreviewBitmap);
                fitImageToLayout(EditorAssets.lastPreviewBitmap, captureContainer);
            } else if (requestCode == 55) {
                // Result of PotrateFrame, started with request 55.
                String path = data.getExtras().getString("potrate_pat");
                try {
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Exception e) {
                    bitmap = decodeSampledBitmap(path);
                }
                EditorAssets.lastPreviewBitmap = Bitmap.createBitmap(bitmap).copy(Config.ARGB_8888, true);
                mainImage.setImageBitmap(EditorAssets.lastPreviewBitmap);
                fitImageToLayout(EditorAssets.lastPreviewBitmap, captureContainer);
            }
        }
    }

    /**
     * Both the system back action and the header back button end here, so leaving always goes
     * through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Routes taps by view id. A tool tap starts its icon's bounce and launches the matching editor
     * with startActivityForResult only when the bounce ends, so the animation plays out before the
     * screen changes. The end listener is set again on each tap and replaces the one set before on
     * that animation.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photo_sketch_back) {
            onBackPressed();
        } else if (id ==  R.id.ll_man) {
            manIcon.startAnimation(bounceManAnim);
            bounceManAnim.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    Intent intent = new Intent(CategoriesActivity.this, ManStyles.class);
                    startActivityForResult(intent, 10);
                }
            });
        } else if (id == R.id.ll_accessories) {
            accessIcon.startAnimation(bounceAccessAnim);
            bounceAccessAnim.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    Intent intent = new Intent(CategoriesActivity.this, Accessories.class);
                    startActivityForResult(intent, 20);
                }
            });
        } else if (id == R.id.six_packs) {
            bicepsIcon.startAnimation(bounceSixPackAnim);
            bounceSixPackAnim.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    Intent intent = new Intent(CategoriesActivity.this, Six_Packs.class);
                    startActivityForResult(intent, 33);
                }
            });
        } else if (id == R.id.ll_auto_bg_eraser) {
            autoEraseIcon.startAnimation(bounceEraserAnim);
            bounceEraserAnim.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    Intent intent = new Intent(CategoriesActivity.this, BgEraserSelection.class);
                    startActivityForResult(intent, 30);
                }
            });
        } else if (id == R.id.ll_tattoos) {
            tattoosIcon.startAnimation(bounceTattooAnim);
            bounceTattooAnim.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    Intent intent = new Intent(CategoriesActivity.this, Tattoos.class);
                    // Tattoos uses request 33, the same as Six_Packs, so onActivityResult reads
                    // its path under the sixpacks_pat key.
                    startActivityForResult(intent, 33);
                }
            });
        } else if (id == R.id.ll_blur) {
            blurIcon.startAnimation(bounceBlurAnim);
            bounceBlurAnim.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    Intent intent = new Intent(CategoriesActivity.this, Effects_More.class);
                    // Effects_More uses request 60, the same as Effects_Activity, and returns
                    // through the effect_pat branch.
                    startActivityForResult(intent, 60);
                }
            });
        } else if (id == R.id.effcts_act_btn) {
            effectsIcon.startAnimation(bounceEffectsAnim);
            bounceEffectsAnim.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    Intent intent = new Intent(CategoriesActivity.this, Effects_Activity.class);
                    startActivityForResult(intent, 60);
                }
            });
        } else if (id == R.id.ll_dresses) {
            dressIcon.startAnimation(bounceDressAnim);
            bounceDressAnim.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    Intent intent = new Intent(CategoriesActivity.this, Dresses_Activity.class);
                    startActivityForResult(intent, 44);
                }
            });
        } else if (id == R.id.main_edit_save) {
            // Save flow. With no interstitial, the preview is saved and PhotoShare opens at once.
            // Otherwise a close listener is installed that does the same save and share after the
            // ad. It also counts the show, restarts the splash countdown and requests the next ad.
            InterstitialAd interstitialAd = SplashScreenActivity.interstitialAd;
            if (interstitialAd != null) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // The ad is off screen once this runs, so the showing flag set before
                        // show() is cleared here.
                        Openads.isShowing = false;
                        EditorAssets.maskBitmap = EditorAssets.lastPreviewBitmap;
                        Intent intent = new Intent(CategoriesActivity.this, PhotoShare.class);
                        intent.putExtra("pathSave", CategoriesActivity.this.saveSketchBitmap(EditorAssets.maskBitmap));
                        CategoriesActivity.this.startActivity(intent);
                        // The higher adShowCount feeds the gating test below on the next save; a
                        // new ad is loaded into the same InterstitialAd object.
                        SplashScreenActivity.adShowCount++;
                        SplashScreenActivity.countDownTimer.start();
                        SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                    }
                });
            } else {
                // EditorAssets.maskBitmap is pointed at the preview, and the saved file's path
                // goes to PhotoShare as the pathSave extra.
                EditorAssets.maskBitmap = EditorAssets.lastPreviewBitmap;
                Intent intent = new Intent(this, PhotoShare.class);
                intent.putExtra("pathSave", this.saveSketchBitmap(EditorAssets.maskBitmap));
                startActivity(intent);
                return;
            }

            // Decides whether to skip the ad. The ad is tried when the timer has not finished and
            // no ad has been shown yet, or when the timer has finished and at least one has been
            // shown. Examples: timerFinished=false, adShowCount=0 tries the ad; false, 1 skips it;
            // true, 0 skips it; true, 2 tries it.
            if (!(!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0) && (!SplashScreenActivity.timerFinished || SplashScreenActivity.adShowCount <= 0)) {
                EditorAssets.maskBitmap = EditorAssets.lastPreviewBitmap;
                Intent intent = new Intent(this, PhotoShare.class);
                intent.putExtra("pathSave", this.saveSketchBitmap(EditorAssets.maskBitmap));
                startActivity(intent);
            } else {
                if (SplashScreenActivity.interstitialAd != null) {
                    if (SplashScreenActivity.interstitialAd.isLoaded()) {
                        // Openads.isShowing stays true while the interstitial is on screen;
                        // onAdClosed clears it and then does the save.
                        Openads.isShowing = true;
                        SplashScreenActivity.interstitialAd.show();
                    } else {
                        // An interstitial that is not loaded yet does not hold up saving: the
                        // preview is saved and shared directly, and the close listener set above
                        // does not fire.
                        EditorAssets.maskBitmap = EditorAssets.lastPreviewBitmap;
                        Intent intent = new Intent(this, PhotoShare.class);
                        intent.putExtra("pathSave", this.saveSketchBitmap(EditorAssets.maskBitmap));
                        startActivity(intent);
                    }
                }
            }
        } else if (id == R.id.ll_frame_potrate) {
            portraitFrameIcon.startAnimation(bounceFrameAnim);
            bounceFrameAnim.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    Intent intent = new Intent(CategoriesActivity.this, PotrateFrame.class);
                    startActivityForResult(intent, 55);
                }
            });
        }
    }

    /**
     * Sets up a full-screen window with no title and FLAG_SECURE, which blocks screenshots and
     * display on non-secure outputs. It then binds the views, sizes the cards and shows the
     * cropped image.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which the window API requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_categories);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Folders are created before any save path can run.
        createAppDirectories();
        mainImage = findViewById(R.id.main_image);
        LinearLayout six_packs = findViewById(R.id.six_packs);
        RelativeLayout back_btn = findViewById(R.id.photo_sketch_back);
        LinearLayout ll_man = findViewById(R.id.ll_man);
        LinearLayout ll_accessories = findViewById(R.id.ll_accessories);
        LinearLayout ll_autoEraser = findViewById(R.id.ll_auto_bg_eraser);
        LinearLayout ll_tattoos = findViewById(R.id.ll_tattoos);
        LinearLayout ll_blur = findViewById(R.id.ll_blur);
        LinearLayout ll_effects = findViewById(R.id.effcts_act_btn);
        LinearLayout main_edit_save = findViewById(R.id.main_edit_save);
        captureContainer = findViewById(R.id.capture_main_img);
        CardView card1 = findViewById(R.id.card1);
        CardView card2 = findViewById(R.id.card2);
        CardView card3 = findViewById(R.id.card3);
        CardView card4 = findViewById(R.id.card4);
        CardView card5 = findViewById(R.id.card5);
        CardView card6 = findViewById(R.id.card6);
        CardView card7 = findViewById(R.id.card7);
        CardView card8 = findViewById(R.id.card8);
        CardView card9 = findViewById(R.id.card9);
        LinearLayout ll_dresses = findViewById(R.id.ll_dresses);
        LinearLayout ll_frame_potrate = findViewById(R.id.ll_frame_potrate);
        LinearLayout clickLayout = findViewById(R.id.btn_clk);

        manIcon = findViewById(R.id.man_icon);
        accessIcon = findViewById(R.id.access_icon);
        bicepsIcon = findViewById(R.id.bisceps_icon);
        dressIcon = findViewById(R.id.dress_icon);
        autoEraseIcon = findViewById(R.id.auto_erase_icon);
        effectsIcon = findViewById(R.id.effects_icon);
        blurIcon = findViewById(R.id.blur_icon);
        portraitFrameIcon = findViewById(R.id.vframes_icon);
        tattoosIcon = findViewById(R.id.sframes_icon);

        // The tool strip's height is the screen width divided by 1.2, e.g. 1080 px wide gives 900
        // px.
        clickLayout.getLayoutParams().height = (int) (displayMetrics.widthPixels / 1.2f);
        // Separate loads of the bounce resource give each icon its own Animation instance and its
        // own listener.
        bounceManAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        bounceAccessAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        bounceSixPackAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        bounceDressAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        bounceEraserAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        bounceEffectsAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        bounceBlurAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        bounceFrameAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        bounceTattooAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);

        // Each of the nine cards is the screen width divided by 3.5, truncated: 1080 px gives 308
        // px.
        card1.getLayoutParams().width = (int) (displayMetrics.widthPixels / 3.5f);
        card2.getLayoutParams().width = (int) (displayMetrics.widthPixels / 3.5f);
        card3.getLayoutParams().width = (int) (displayMetrics.widthPixels / 3.5f);
        card4.getLayoutParams().width = (int) (displayMetrics.widthPixels / 3.5f);
        card5.getLayoutParams().width = (int) (displayMetrics.widthPixels / 3.5f);
        card6.getLayoutParams().width = (int) (displayMetrics.widthPixels / 3.5f);
        card7.getLayoutParams().width = (int) (displayMetrics.widthPixels / 3.5f);
        card8.getLayoutParams().width = (int) (displayMetrics.widthPixels / 3.5f);
        card9.getLayoutParams().width = (int) (displayMetrics.widthPixels / 3.5f);

        // The starting image is the crop left in ImageActivity.croppedImage; it becomes the shared
        // preview bitmap that Save writes out.
        EditorAssets.lastPreviewBitmap = ImageActivity.croppedImage;
        mainImage.setImageBitmap(EditorAssets.lastPreviewBitmap);
        // Registered before the first layout pass, so that pass supplies the container's available
        // size.
        fitImageToLayout(EditorAssets.lastPreviewBitmap, captureContainer);
        // Every tool row, Save and Back go to this activity's onClick id switch; the cards
        // themselves get no listener.
        back_btn.setOnClickListener(this);
        ll_man.setOnClickListener(this);
        ll_accessories.setOnClickListener(this);
        ll_autoEraser.setOnClickListener(this);
        ll_tattoos.setOnClickListener(this);
        ll_blur.setOnClickListener(this);
        ll_effects.setOnClickListener(this);
        main_edit_save.setOnClickListener(this);
        ll_dresses.setOnClickListener(this);
        six_packs.setOnClickListener(this);
        ll_frame_potrate.setOnClickListener(this);
    }
}
