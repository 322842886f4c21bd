/*
 * Runs a photo-editing screen where style overlays are placed as StickerView children of
 * canvasLayout, on top of a preview bitmap. The hair, mustache, beard, eyebrow and eye ball
 * buttons open FrameSelection under request code 102, and onActivityResult turns the picked item
 * into a new sticker. One sticker at a time is selected, and the flip, color and opacity tools act
 * on selectedView. Yes keeps the changes, while no restores the mainBitmap and savedOpacity
 * snapshot taken at selection and removes a sticker that was just added. Saving captures
 * captureLayout, writes it as a JPEG and returns its path in the "man_styles" extra, sometimes
 * only after an interstitial closes. Back presses close open panels one at a time before showing
 * an exit dialog with an optional native ad.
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

public class ManStyles extends AppCompatActivity implements View.OnClickListener {
    /**
     * viewWidth and viewHeight hold the size captureLayout had at its first global layout, before
     * setupCanvasSize shrank it; every fitted size is computed against them.
     */
    private int colorIndex, viewWidth, viewHeight;
    /**
     * Static so other classes can read the fitted canvas size; setupCanvasSize writes them and
     * publishes the same values as EditorAssets.screenWidth and screenHeight.
     */
    public static int canvasWidth, canvasHeight;
    /**
     * Last value from the opacity seek bar, mapped from 0..255 onto 0..1.
     */
    private float currentOpacity;
    private RelativeLayout canvasLayout, captureLayout;
    /**
     * These lists are handed to FrameSelection through EditorAssets.favoriteIds. Each tap on the
     * matching button appends the same four drawable ids again, so the list grows with every tap.
     */
    public ArrayList<Integer> beardList = new ArrayList<>();
    public ArrayList<Integer> eyeBrowList = new ArrayList<>();
    public ArrayList<Integer> eyeBallList = new ArrayList<>();
    private LinearLayout opacityLayout, colorLayout, flipLayout, opacitySeekLayout;
    private TextView opacityText, colorText, flipText;
    private ImageButton opacityIcon, colorIcon, flipIcon;
    private LinearLayout bottomOptionsLayout;
    private ImageButton yesButton, noButton;
    private TextView adLoadText;
    private SeekBar opacitySeekBar;
    /**
     * The sticker that flip, color, opacity, yes and no act on. It is null until the first sticker
     * is added, and deselectAll does not clear it.
     */
    private StickerView selectedView;
    private Animation opacityAnimation, colorAnimation, flipAnimation, yesAnimation, noAnimation;
    private RelativeLayout selectorLayout;
    private LinearLayout saveLayout, resetLayout;
    /**
     * Snapshot used by the no button: the sticker's bitmap and opacity when it was added or first
     * selected, plus whether it was added in this selection. The no case restores the first two
     * and removes the sticker when newSticker is true.
     */
    private Bitmap mainBitmap;
    private float savedOpacity;
    private boolean newSticker;
    private RecyclerView colorRecyclerView;
    private ColorAdapter colorAdapter;
    /**
     * Incremented before each setId, so the first sticker gets id 1, the next 2, and so on for the
     * life of the activity; reset does not rewind it.
     */
    private int viewIdCounter;
    /**
     * True until the first pass of setupCanvasSize has stored the available size.
     */
    public boolean firstLayout = true;
    private int bitmapWidth, bitmapHeight;
    /**
     * Built in setupCanvasSize from scaleFactor, the ratio of canvas width to bitmap width; a
     * 2000-wide bitmap on a 1080-wide canvas gives 0.54.
     */
    private Matrix imageMatrix;
    private float scaleFactor;
    /**
     * Runs when a sticker reports an operation through its listener. It clears all selection,
     * closes the color list, the opacity bar and the options bar, and brings back save and reset.
     * The snapshot fields are left as they are.
     */
    private void showMainOptions() {

        deselectAll();
        if (colorRecyclerView.getVisibility() == View.VISIBLE) {
            colorRecyclerView.setVisibility(View.GONE);
        }
        if (opacitySeekLayout.getVisibility() == View.VISIBLE) {
            opacitySeekLayout.setVisibility(View.GONE);
        }
        if (bottomOptionsLayout.getVisibility() == View.VISIBLE) {
            bottomOptionsLayout.setVisibility(View.GONE);
        }
        if (saveLayout.getVisibility() == View.GONE) {
            saveLayout.setVisibility(View.VISIBLE);
        }
        if (resetLayout.getVisibility() == View.GONE) {
            resetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a tap on a sticker. The snapshot is taken only when the sticker is not already
     * marked in touch. Tapping the sticker that is already selected therefore keeps the snapshot
     * from its first selection, and no can still roll back to it.
     */
    private void selectSticker(StickerView stickerView, View clickedView) {
        if (!stickerView.getIsInTouch()) {
            deselectAll();
            stickerView.setisIntouch(true);
            mainBitmap = stickerView.getMainBitmap();
            savedOpacity = stickerView.getOpacity();
            newSticker = false;
        }

        selectedView = stickerView;
        float currentOpacity = stickerView.getOpacity();
        // The cast truncates, so opacity 0.5 becomes (int)(0.5 * 255) = 127.
        int progress = (int) (currentOpacity * 255);
        opacitySeekBar.setProgress(progress);
        if (bottomOptionsLayout.getVisibility() == View.GONE) {
            bottomOptionsLayout.setVisibility(View.VISIBLE);
        }
        if (saveLayout.getVisibility() == View.VISIBLE) {
            saveLayout.setVisibility(View.GONE);
        }
        if (resetLayout.getVisibility() == View.VISIBLE) {
            resetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the tapped position, tints the selected sticker with that palette entry, then calls
     * refresh on the adapter.
     */
    private void onColorSelected(View colorView, int position) {
        colorIndex = position;
        applyColorFilter(position);
        colorAdapter.refresh();
    }

    /**
     * Any touch on the canvas background clears the selection and swaps the options bar back for
     * save and reset. Returning false leaves the event unconsumed, so the canvas's normal handling
     * still runs and its click reaches onClick, where the R.id.relative case does nothing.
     */
    private boolean onCanvasTouch(View canvasLayoutView, MotionEvent motionEvent) {
        deselectAll();
        if (bottomOptionsLayout.getVisibility() == View.VISIBLE) {
            bottomOptionsLayout.setVisibility(View.GONE);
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
     * Leaves without saving. setResult is never called on this path, so the caller gets the
     * activity's default RESULT_CANCELED.
     */
    private void exitActivity(Dialog exitDialog, View view) {
        exitDialog.dismiss();
        finish();
    }

    /**
     * "Yes" in the exit dialog saves the composed image and returns its path under "man_styles".
     * The result is RESULT_CANCELED when the write failed.
     */
    private void saveAndExit(Dialog exitDialog, View view) {
        exitDialog.dismiss();
        // captureLayoutBitmap deselects every sticker before drawing, so selection controls are
        // hidden in the saved picture.
        EditorAssets.lastResultBitmap = captureLayoutBitmap(captureLayout);
        Intent intent = new Intent();
        String path = saveBitmapToFile(EditorAssets.lastResultBitmap);
        intent.putExtra("man_styles", path);
        // A null path means saveBitmapToFile failed; the extra is still put and holds null.
        setResult(path != null ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Binds the ad's assets to the views in the ad layout. Optional assets that are null are
     * hidden; the icon uses GONE and frees its space, while the others use INVISIBLE and keep
     * theirs. Any exception is printed and leaves the placeholder as it was.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        try {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            // Each ImageView that the media view adds gets adjustViewBounds, so its bounds follow
            // the image's aspect ratio.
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

            // Registers the ad with this view only after every asset view has been assigned and
            // filled.
            adView.setNativeAd(nativeAd);
            // adLoadText is the loading label inside the exit dialog, so showExitDialog must have
            // run first to set this field.
            adLoadText.setVisibility(View.GONE);
            VideoController vc = nativeAd.getVideoController();
            // Video callbacks are set only for ads with video content; the end callback adds
            // nothing beyond the default.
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

    private void setSelectedView(StickerView stickerView) {
        this.selectedView = stickerView;
    }

    /**
     * Writes the bitmap as JPEG at quality 90 into a hidden ".Images" folder and returns the
     * absolute path. The name uses a random number from 0 to 9999, and an existing file with the
     * same name is deleted first and so replaced. On a write failure null is returned.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        File myDir = new File(EditorAssets.saveDirectory
                + File.separator + ".Images");
        myDir.mkdirs();
        Random generator = new Random();
        int n = generator.nextInt(10000);
        String fname = "Image-" + n + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        // try-with-resources closes the stream on every path. A false return from compress is
        // turned into an IOException, so the same catch prints it and returns null.
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("The image could not be written");
            }
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Adds a picked style bitmap as a new sticker, selects it and switches the bottom bar to its
     * editing options. The sticker starts marked in touch, so a later tap on it through
     * selectSticker keeps the snapshot taken here.
     */
    public void addStickerBitmap(Bitmap presetBitmap) {
        try {
            deselectAll();
            StickerView stickerView = new StickerView(ManStyles.this, presetBitmap);
            canvasLayout.addView(stickerView);
            // bringToFront raises canvasLayout above its siblings, so stickers draw over the
            // preview image.
            canvasLayout.bringToFront();
            viewIdCounter++;
            stickerView.setId(viewIdCounter);
            setSelectedView(stickerView);
            canvasLayout.invalidate();
            canvasLayout.requestLayout();
            canvasLayout.postInvalidate();
            selectedView = stickerView;
            if (saveLayout.getVisibility() == View.VISIBLE) {
                saveLayout.setVisibility(View.GONE);
            }
            if (bottomOptionsLayout.getVisibility() == View.GONE) {
                bottomOptionsLayout.setVisibility(View.VISIBLE);
            }
            if (resetLayout.getVisibility() == View.VISIBLE) {
                resetLayout.setVisibility(View.GONE);
            }
            // Any operation the sticker reports closes the editing options through
            // showMainOptions, and a later tap on it selects it again through selectSticker.
            stickerView.setOperationListener(() -> ManStyles.this.showMainOptions());
            // Snapshot taken at add time; "no" removes the sticker while it is new.
            mainBitmap = stickerView.getMainBitmap();
            savedOpacity = stickerView.getOpacity();
            newSticker = true;
            stickerView.setisIntouch(true);
            stickerView.setOnClickListener(view -> selectSticker(stickerView, view));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the highlight and touch state of every StickerView child and skips other children.
     * selectedView keeps pointing at the last selected sticker.
     */
    public void deselectAll() {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            if (canvasLayout.getChildAt(i) instanceof StickerView) {
                StickerView s = (StickerView) canvasLayout.getChildAt(i);
                s.hideControls();
                s.setisIntouch(false);
            }
        }

    }

    /**
     * Tints the selected sticker with EditorAssets.materialColors[position]. The tint is drawn
     * from getRootBitmap, not from the main bitmap it replaces, into a mutable ARGB_8888 copy.
     * When the root bitmap is null, nothing changes and selectedColor is not updated.
     */
    public void applyColorFilter(int position) {
        Bitmap src = selectedView.getRootBitmap();
        if (src != null) {
            EditorAssets.selectedColor = ContextCompat.getColor(getApplicationContext(), EditorAssets.materialColors[position]);
            Bitmap dest = src.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            Canvas canvasColor = new Canvas(dest);
            // MULTIPLY scales each channel by the color's channel over 255. A grey pixel (200,
            // 200, 200) tinted pure red (255, 0, 0) becomes (200, 0, 0); white takes the color
            // itself and black stays black.
            paint.setColorFilter(new PorterDuffColorFilter(EditorAssets.selectedColor, PorterDuff.Mode.MULTIPLY));
            canvasColor.drawBitmap(src, 0f, 0f, paint);
            selectedView.setMainBitmap(dest);
            // A sticker that reports itself flipped gets setFlip(true) again after its new main
            // bitmap is set.
            if (selectedView.getFlip()) {
                selectedView.setFlip(true);
            }

        }
    }

    /**
     * Inflates the ad layout, binds the ad into it, then replaces whatever the placeholder held.
     * Any exception is printed and the placeholder keeps its old content.
     */
    public void showNativeAd(FrameLayout adPlaceHolder, UnifiedNativeAd nativeAd) {
        try {
            View adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
            UnifiedNativeAdView nativeAdView = adView.findViewById(R.id.ad);
            populateNativeAd(nativeAd, nativeAdView);
            adPlaceHolder.removeAllViews();
            adPlaceHolder.addView(adView);
            adPlaceHolder.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the exit prompt. requestFeature comes before setContentView, since Android rejects
     * window features once content has been added.
     */
    public void showExitDialog() {
        final Dialog exitDialog = new Dialog(ManStyles.this, R.style.DownloadpackDialog);
        exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_dialog);
        exitDialog.setCancelable(true);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout nativeAdLayout = exitDialog.findViewById(R.id.add_layout);
        adLoadText = exitDialog.findViewById(R.id.adload);
        FrameLayout adPlaceHolder = exitDialog.findViewById(R.id.fl_adplaceholder);
        // One NativeAdHolder is picked at random from StartActivity.adSlots. If it has not loaded,
        // the ad area keeps its loading text; if there are no slots at all, the whole ad area is
        // hidden.
        if (StartActivity.adSlots != null && StartActivity.adSlots.size() > 0) {
            NativeAdHolder holder = StartActivity.adSlots.get(new Random().nextInt(StartActivity.adSlots.size()));
            if (holder.isLoaded()) {
                adLoadText.setVisibility(View.GONE);
                showNativeAd(adPlaceHolder, holder.getNativeAd());
            }
        } else {
            nativeAdLayout.setVisibility(View.GONE);
        }
        // No leaves without saving and yes saves first. Because the dialog is cancelable, back
        // dismisses it and the activity stays open.
        exitDialog.findViewById(R.id.no_exit).setOnClickListener(view -> exitActivity(exitDialog, view));
        exitDialog.findViewById(R.id.yes_exit).setOnClickListener(view -> saveAndExit(exitDialog, view));
        exitDialog.show();
    }

    /**
     * Draws the layout into a bitmap through its drawing cache. deselectAll runs first so
     * selection controls are left out of the picture. createBitmap is called while the cache is
     * still enabled, because turning the cache off destroys it.
     */
    public Bitmap captureLayoutBitmap(RelativeLayout layout) {
        deselectAll();
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(layout.getDrawingCache());
        layout.setDrawingCacheEnabled(false);
        return bitmap;
    }

    // Resizes the layout to fit the bitmap's aspect ratio inside the available space
    public void setupCanvasSize(Bitmap bitmap, RelativeLayout rl) {
        // The listener waits until rl has been laid out, then removes itself, so the fit is
        // computed once for each call.
        rl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // Only the first call stores the available size; later calls reuse it, since
                    // by then rl already has the size set here.
                    if (firstLayout) {
                        viewWidth = rl.getWidth();
                        viewHeight = rl.getHeight();
                    }
                    firstLayout = false;
                    bitmapWidth = bitmap.getWidth();
                    bitmapHeight = bitmap.getHeight();
                    rl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // A landscape bitmap fills the width. For example, a view of 1080 x 1500 and a
                    // bitmap of 2000 x 1000 give 1080 x (1080 * 1000 / 2000) = 1080 x 540.
                    if (bitmapWidth > bitmapHeight) {
                        canvasWidth = viewWidth;
                        canvasHeight = canvasWidth * bitmapHeight / bitmapWidth;
                    } else if (bitmapWidth < bitmapHeight) {
                        canvasWidth = bitmapWidth * viewHeight / bitmapHeight;
                        canvasHeight = viewHeight;
                        // If the height-first width is wider than the view, the width is used
                        // instead. A view of 1080 x 1200 and a bitmap of 1000 x 1050 first give
                        // 1142, then 1080 x (1080 * 1050 / 1000) = 1080 x 1134.
                        if (canvasWidth > viewWidth) {
                            canvasWidth = viewWidth;
                            canvasHeight = canvasWidth * bitmapHeight / bitmapWidth;
                        }
                    } else {
                        // A square bitmap takes the view width for both sides.
                        canvasWidth = canvasHeight = viewWidth;
                    }
                    // RelativeLayout params with CENTER_IN_PARENT keep rl centered in its parent
                    // at the fitted size.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rl.setLayoutParams(params);
                    // Canvas pixels per bitmap pixel: 1080 / 2000 = 0.54 in the landscape example.
                    scaleFactor = (float) canvasWidth / bitmapWidth;
                    imageMatrix = new Matrix();
                    imageMatrix.setScale(scaleFactor, scaleFactor);
                    float[] m = new float[9];
                    imageMatrix.getValues(m);
                    imageMatrix.postTranslate(-m[2], -m[5]);
                    rl.invalidate();
                    EditorAssets.screenWidth = canvasWidth;
                    EditorAssets.screenHeight = canvasHeight;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds a sticker only for RESULT_OK on request 102 with "from" equal to "first". A "type" of
     * "position" takes the bitmap at index "pos" (default 0) from EditorAssets.bitmapCache. Any
     * other "type" is treated as a file path and decoded. Errors are printed and nothing else
     * happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                if (data != null)
                    if ("first".equals(data.getStringExtra("from"))) {
                        String path = data.getStringExtra("type");
                        if (path.equals("position")) {
                            int position = data.getIntExtra("pos", 0);
                            try {
                                Bitmap b = EditorAssets.bitmapCache.get(position);
                                addStickerBitmap(b);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Bitmap b = BitmapFactory.decodeFile(path);
                                addStickerBitmap(b);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            }
        }
    }

    /**
     * Each back press closes one layer, in this order: color list, opacity bar, hidden selector
     * row, sticker options, then the exit dialog. For example, with a sticker selected and the
     * color list open, the first press closes the list, the second deselects and brings back save
     * and reset, and the third opens the exit dialog. Unlike no, back keeps the sticker's current
     * bitmap and opacity.
     */
    @Override
    public void onBackPressed() {
        if (colorRecyclerView.getVisibility() == View.VISIBLE) {
            colorRecyclerView.setVisibility(View.GONE);
            // Puts the color button back to its normal look, with a white background and a
            // theme-colored icon and text, and does the same for opacity below.
            colorLayout.setBackgroundColor(getResources().getColor(R.color.white));
            colorIcon.setImageResource(R.drawable.color_com);
            colorText.setTextColor(getResources().getColor(R.color.app_theme_color));
            if (selectorLayout.getVisibility() == View.GONE) {
                selectorLayout.setVisibility(View.VISIBLE);
            }
        } else if (opacitySeekLayout.getVisibility() == View.VISIBLE) {
            opacitySeekLayout.setVisibility(View.GONE);
            opacityLayout.setBackgroundColor(getResources().getColor(R.color.white));
            opacityIcon.setImageResource(R.drawable.opacity_com);
            opacityText.setTextColor(getResources().getColor(R.color.app_theme_color));
            if (selectorLayout.getVisibility() == View.GONE) {
                selectorLayout.setVisibility(View.VISIBLE);
            }
        } else if (selectorLayout.getVisibility() == View.GONE) {
            selectorLayout.setVisibility(View.VISIBLE);
        } else if (bottomOptionsLayout.getVisibility() == View.VISIBLE) {
            deselectAll();
            bottomOptionsLayout.setVisibility(View.GONE);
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
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.reset_man: {
                // Removes every child of the canvas at once; no snapshot is kept to undo it.
                canvasLayout.removeAllViews();
                break;
            }
            case R.id.relative:
            // Clicks on the canvas and the options bar arrive here and are ignored.
            case R.id.bottom_relative2: {
                break;
            }
            case R.id.photo_man_back: {
                onBackPressed();
                break;
            }
            case R.id.hair_styles: {
                // Each style button appends the first four drawable ids of its set to a list and
                // points EditorAssets.favoriteIds at that same list object. It then opens
                // FrameSelection for request 102, with a "type" extra naming the set; the pick
                // comes back through onActivityResult.
                EditorAssets.recentStyleIds.add(EditorAssets.hairDrawables[0]);
                EditorAssets.recentStyleIds.add(EditorAssets.hairDrawables[1]);
                EditorAssets.recentStyleIds.add(EditorAssets.hairDrawables[2]);
                EditorAssets.recentStyleIds.add(EditorAssets.hairDrawables[3]);
                EditorAssets.favoriteIds = EditorAssets.recentStyleIds;
                Intent intent = new Intent(ManStyles.this, FrameSelection.class);
                intent.putExtra("type", "Spike");
                startActivityForResult(intent, 102);
                break;
            }
            case R.id.mustache: {
                // Same flow for the mustache set, using EditorAssets.recentMustacheIds and the
                // type "Mustache".
                EditorAssets.recentMustacheIds.add(EditorAssets.mustacheDrawables[0]);
                EditorAssets.recentMustacheIds.add(EditorAssets.mustacheDrawables[1]);
                EditorAssets.recentMustacheIds.add(EditorAssets.mustacheDrawables[2]);
                EditorAssets.recentMustacheIds.add(EditorAssets.mustacheDrawables[3]);
                EditorAssets.favoriteIds = EditorAssets.recentMustacheIds;
                Intent intent = new Intent(ManStyles.this, FrameSelection.class);
                intent.putExtra("type", "Mustache");
                startActivityForResult(intent, 102);
                break;
            }
            case R.id.beard: {
                // Same flow, but with this activity's own beardList, so this list lives only as
                // long as the activity; type "Beard".
                beardList.add(EditorAssets.beardDrawables[0]);
                beardList.add(EditorAssets.beardDrawables[1]);
                beardList.add(EditorAssets.beardDrawables[2]);
                beardList.add(EditorAssets.beardDrawables[3]);
                EditorAssets.favoriteIds = beardList;
                Intent intent = new Intent(ManStyles.this, FrameSelection.class);
                intent.putExtra("type", "Beard");
                startActivityForResult(intent, 102);
                break;
            }
            case R.id.eye_browse: {
                // Same flow with eyeBrowList and type "EyeBrowse".
                eyeBrowList.add(EditorAssets.eyebrowDrawables[0]);
                eyeBrowList.add(EditorAssets.eyebrowDrawables[1]);
                eyeBrowList.add(EditorAssets.eyebrowDrawables[2]);
                eyeBrowList.add(EditorAssets.eyebrowDrawables[3]);
                EditorAssets.favoriteIds = eyeBrowList;
                Intent intent = new Intent(ManStyles.this, FrameSelection.class);
                intent.putExtra("type", "EyeBrowse");
                startActivityForResult(intent, 102);
                break;
            }
            case R.id.eye_ball: {
                // Same flow with eyeBallList and type "EyeBoll".
                eyeBallList.add(EditorAssets.eyeBallDrawables[0]);
                eyeBallList.add(EditorAssets.eyeBallDrawables[1]);
                eyeBallList.add(EditorAssets.eyeBallDrawables[2]);
                eyeBallList.add(EditorAssets.eyeBallDrawables[3]);
                EditorAssets.favoriteIds = eyeBallList;
                Intent intent = new Intent(ManStyles.this, FrameSelection.class);
                intent.putExtra("type", "EyeBoll");
                startActivityForResult(intent, 102);
                break;
            }

            case R.id.image_edit_save: {
                // When an interstitial exists, saving happens in onAdClosed. That callback also
                // counts the show, restarts the timer and loads the next ad.
                if (SplashScreenActivity.interstitialAd != null) {
                    SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Runs when the ad is dismissed: it clears the on-screen mark, then
                            // saves. finish() only schedules the close, so the count, the timer
                            // restart and the next load after it still run.
                            Openads.isShowing = false;
                            EditorAssets.lastResultBitmap = captureLayoutBitmap(captureLayout);
                            Intent intent = new Intent();
                            String path = saveBitmapToFile(EditorAssets.lastResultBitmap);
                            intent.putExtra("man_styles", path);
                            setResult(path != null ? RESULT_OK : RESULT_CANCELED, intent);
                            ManStyles.this.finish();
                            SplashScreenActivity.adShowCount++;
                            SplashScreenActivity.countDownTimer.start();
                            SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                        }
                    });
                } else {
                    // With no interstitial, the image is saved and the activity finishes at once;
                    // break skips the ad logic below.
                    EditorAssets.lastResultBitmap = captureLayoutBitmap(captureLayout);
                    Intent intent = new Intent();
                    String path = saveBitmapToFile(EditorAssets.lastResultBitmap);
                    intent.putExtra("man_styles", path);
                    setResult(path != null ? RESULT_OK : RESULT_CANCELED, intent);
                    ManStyles.this.finish();
                    break;
                }

                // The gate combines the timer flag and the show count. Not finished with 0 shows,
                // or finished with 2 shows, shows the ad. Not finished with 1 show, or finished
                // with 0 shows, saves directly. Either way, the listener set above stays on the
                // shared ad.
                if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0) || (SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount > 0)) {
                    if (SplashScreenActivity.interstitialAd != null) {
                        // A loaded ad defers saving to onAdClosed; an ad that has not loaded is
                        // skipped and the image is saved now.
                        if (SplashScreenActivity.interstitialAd.isLoaded()) {

                            // Marks that an interstitial is on screen; onAdClosed clears the
                            // mark.
                            Openads.isShowing = true;
                            SplashScreenActivity.interstitialAd.show();
                        } else {
                            EditorAssets.lastResultBitmap = captureLayoutBitmap(captureLayout);
                            Intent intent = new Intent();
                            String path = saveBitmapToFile(EditorAssets.lastResultBitmap);
                            intent.putExtra("man_styles", path);
                            setResult(path != null ? RESULT_OK : RESULT_CANCELED, intent);
                            finish();
                        }
                    }
                } else {
                    EditorAssets.lastResultBitmap = captureLayoutBitmap(captureLayout);
                    Intent intent = new Intent();
                    String path = saveBitmapToFile(EditorAssets.lastResultBitmap);
                    intent.putExtra("man_styles", path);
                    setResult(path != null ? RESULT_OK : RESULT_CANCELED, intent);
                    finish();
                }
                break;
            }
            case R.id.no: {
                // The listener is attached right after the bounce starts, and its onAnimationEnd
                // runs when the bounce ends, so the rollback waits for the animation.
                noButton.startAnimation(noAnimation);
                noAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Puts the bitmap and opacity from the selection snapshot back; a sticker
                        // just added is removed from the canvas.
                        if (selectedView != null) {
                            selectedView.setMainBitmap(mainBitmap);
                            selectedView.setOpacity(savedOpacity);
                        }
                        // The removed sticker is the one added in this selection, so no undoes the
                        // add itself, not just its edits.
                        if (newSticker) {
                            canvasLayout.removeView(selectedView);
                        }
                        deselectAll();
                        if (colorRecyclerView.getVisibility() == View.VISIBLE) {
                            colorRecyclerView.setVisibility(View.GONE);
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
                        if (bottomOptionsLayout.getVisibility() == View.VISIBLE) {
                            bottomOptionsLayout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                break;
            }
            case R.id.yes: {
                // Keeps the edits: after the bounce it only clears selection, closes the panels
                // and brings back save and reset. The snapshot fields keep their old values.
                yesButton.startAnimation(yesAnimation);
                yesAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        deselectAll();
                        if (colorRecyclerView.getVisibility() == View.VISIBLE) {
                            colorRecyclerView.setVisibility(View.GONE);
                        }
                        if (opacitySeekLayout.getVisibility() == View.VISIBLE) {
                            opacitySeekLayout.setVisibility(View.GONE);
                        }
                        if (bottomOptionsLayout.getVisibility() == View.VISIBLE) {
                            bottomOptionsLayout.setVisibility(View.GONE);
                        }
                        if (saveLayout.getVisibility() == View.GONE) {
                            saveLayout.setVisibility(View.VISIBLE);
                        }
                        if (resetLayout.getVisibility() == View.GONE) {
                            resetLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                break;
            }
            case R.id.flip: {
                flipLayout.startAnimation(flipAnimation);
                flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Flips only when a sticker has been selected, keeping the options bar up
                        // and reset hidden. All three tool buttons then return to their normal
                        // look and the selector row comes back.
                        if (selectedView != null) {
                            selectedView.flip();
                            if (bottomOptionsLayout.getVisibility() == View.GONE) {
                                bottomOptionsLayout.setVisibility(View.VISIBLE);
                            }
                            if (resetLayout.getVisibility() == View.VISIBLE) {
                                resetLayout.setVisibility(View.GONE);
                            }
                        }
                        if (colorRecyclerView.getVisibility() == View.VISIBLE) {
                            colorRecyclerView.setVisibility(View.GONE);
                        }

                        if (opacitySeekLayout.getVisibility() == View.VISIBLE) {
                            opacitySeekLayout.setVisibility(View.GONE);
                        }
                        if (selectorLayout.getVisibility() == View.GONE) {
                            selectorLayout.setVisibility(View.VISIBLE);
                        }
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
                break;
            }
            case R.id.color: {
                colorLayout.startAnimation(colorAnimation);
                colorAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Toggles the color list. The opacity bar and the selector row are hidden,
                        // and only the color button gets the highlighted theme-colored look.
                        if (colorRecyclerView.getVisibility() == View.GONE) {
                            colorRecyclerView.setVisibility(View.VISIBLE);
                        } else {
                            colorRecyclerView.setVisibility(View.GONE);
                        }

                        if (opacitySeekLayout.getVisibility() == View.VISIBLE) {
                            opacitySeekLayout.setVisibility(View.GONE);
                        }
                        if (selectorLayout.getVisibility() == View.VISIBLE) {
                            selectorLayout.setVisibility(View.GONE);
                        }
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
                break;
            }
            case R.id.opacity: {
                opacityLayout.startAnimation(opacityAnimation);
                opacityAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Opening the opacity bar first syncs it to the sticker, so 0.8 gives
                        // progress 204. When the value differs, setProgress fires
                        // onProgressChanged, which writes progress / 255 back; 0.5 thus becomes
                        // 127 / 255, about 0.498.
                        if (opacitySeekLayout.getVisibility() == View.GONE) {
                            opacitySeekLayout.setVisibility(View.VISIBLE);
                            if (selectedView != null) {
                                float currentOpacity = selectedView.getOpacity();
                                int progress = (int) (currentOpacity * 255);
                                opacitySeekBar.setProgress(progress);
                            }
                        } else {
                            opacitySeekLayout.setVisibility(View.GONE);
                        }
                        if (colorRecyclerView.getVisibility() == View.VISIBLE) {
                            colorRecyclerView.setVisibility(View.GONE);
                        }
                        if (selectorLayout.getVisibility() == View.VISIBLE) {
                            selectorLayout.setVisibility(View.GONE);
                        }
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
                break;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features and flags are set before setContentView. FLAG_SECURE keeps this window
        // out of screenshots and screen recordings.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_man_styles);
        RelativeLayout backLayout = findViewById(R.id.photo_man_back);
        ImageView hairStyleImage = findViewById(R.id.hair_style_man);
        LinearLayout hairStylesLayout = findViewById(R.id.hair_styles);
        canvasLayout = findViewById(R.id.relative);
        captureLayout = findViewById(R.id.capture_photo_rel_layout);
        colorRecyclerView = findViewById(R.id.pick_color);
        saveLayout = findViewById(R.id.image_edit_save);
        LinearLayout mustacheLayout = findViewById(R.id.mustache);
        LinearLayout beardLayout = findViewById(R.id.beard);
        LinearLayout eyeBrowseLayout = findViewById(R.id.eye_browse);
        LinearLayout eyeBallLayout = findViewById(R.id.eye_ball);
        bottomOptionsLayout = findViewById(R.id.bottom_relative2);
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);
        flipLayout = findViewById(R.id.flip);
        colorLayout = findViewById(R.id.color);
        opacityLayout = findViewById(R.id.opacity);
        opacitySeekLayout = findViewById(R.id.seekbar_opacity_radius1);
        opacitySeekBar = findViewById(R.id.opacity_seekbar);
        flipIcon = findViewById(R.id.flip_icon);
        colorIcon = findViewById(R.id.color_icon);
        opacityIcon = findViewById(R.id.opacity_icon);
        flipText = findViewById(R.id.flip_text);
        colorText = findViewById(R.id.color_text);
        opacityText = findViewById(R.id.opacity_text);
        selectorLayout = findViewById(R.id.sel_stk_opt);
        resetLayout = findViewById(R.id.reset_man);
        // EditorAssets.lastPreviewBitmap must be set before this activity starts: it fills the
        // preview and sizes captureLayout.
        hairStyleImage.setImageBitmap(EditorAssets.lastPreviewBitmap);
        setupCanvasSize(EditorAssets.lastPreviewBitmap, captureLayout);
        // Each button has its own Animation object because each click replaces the listener on
        // that object; with a shared object, one button's end action could replace another's.
        flipAnimation = AnimationUtils.loadAnimation(ManStyles.this,
                R.anim.button_anim);
        opacityAnimation = AnimationUtils.loadAnimation(ManStyles.this,
                R.anim.button_anim);
        colorAnimation = AnimationUtils.loadAnimation(ManStyles.this,
                R.anim.button_anim);
        noAnimation = AnimationUtils.loadAnimation(ManStyles.this,
                R.anim.bounce);
        yesAnimation = AnimationUtils.loadAnimation(ManStyles.this,
                R.anim.bounce);
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        colorAdapter = new ColorAdapter(this);
        colorRecyclerView.setAdapter(colorAdapter);
        // A tapped palette entry tints the selected sticker through onColorSelected.
        colorAdapter.setOnItemClickListener((colorView, position) -> onColorSelected(colorView, position));

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps 0..255 onto 0..1, so 255 gives 1.0 and 0 gives 0. Before any sticker
                // exists, selectedView is null, and the exception from that call is caught and
                // printed.
                currentOpacity = progress / 255f;
                try {
                    selectedView.setOpacity(currentOpacity);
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

        // Canvas touches clear the selection through onCanvasTouch; every tool, style and save
        // button below is dispatched by view id in onClick.
        canvasLayout.setOnTouchListener((canvasLayoutView, motionEvent) -> onCanvasTouch(canvasLayoutView, motionEvent));
        backLayout.setOnClickListener(this);
        hairStylesLayout.setOnClickListener(this);
        mustacheLayout.setOnClickListener(this);
        canvasLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        beardLayout.setOnClickListener(this);
        eyeBrowseLayout.setOnClickListener(this);
        eyeBallLayout.setOnClickListener(this);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        flipLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
        opacityLayout.setOnClickListener(this);
        bottomOptionsLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
    }
}
