/*
 * Lets the user lay tattoo bitmaps over a preview image, tint, fade and flip each one, and then
 * render the whole composition to a PNG whose path is returned to the calling screen. onCreate
 * shows EditorAssets.lastPreviewBitmap, sizes the capture layout to that image once layout has
 * run, and at once launches FrameSelection with request code 301; onActivityResult turns each
 * picked bitmap into a new StickerView. currentSticker is the target of every colour, opacity and
 * flip action, and deselectAllStickers hides all handles before any capture so they are not drawn
 * into the saved image. Back presses and the bottom buttons open and close the colour list and
 * opacity bar, and saving may wait for an interstitial ad to close before the result is set.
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

public class Tattoos extends AppCompatActivity implements View.OnClickListener {
    /**
     * Latest rendering of captureLayout, replaced on every save; it is null when
     * createBitmapFromView ran out of memory.
     */
    private Bitmap resultBitmap;
    /**
     * savedPath is null after a failed write, and every result intent carries it under
     * "sixpacks_pat"; fileName is fixed once in onCreate.
     */
    private String savedPath, fileName;

    /**
     * The view that is drawn into the saved bitmap; fitCanvasToImage gives it the aspect ratio of
     * the preview image.
     */
    private RelativeLayout captureLayout;

    private LinearLayout opacityButton, colorButton, flipButton, bottomOptionsLayout, opacityBarLayout, saveLayout, resetButtonLayout;
    private SeekBar opacitySeekBar;
    private RecyclerView colorPickerList;
    private ColorAdapter colorAdapter;
    /**
     * Target of the colour, opacity and flip actions; null until a sticker is added or clicked,
     * and the reset button does not clear it.
     */
    private StickerView currentSticker;
    /**
     * Last colour position picked in the adapter; onColorSelected writes it.
     */
    private int colorIndex;
    private ImageButton flipIcon, colorIcon, opacityIcon;
    private TextView flipText, colorText, opacityText;
    private Animation flipAnimation, opacityAnimation, colorAnimation;
    private RelativeLayout stickerContainer;
    private TextView adLoadingText;
    /**
     * Pre-incremented in addSticker, so the first sticker gets view id 1, the second id 2, and so
     * on.
     */
    private int stickerId;
    /**
     * viewWidth and viewHeight hold the canvas size from the first layout pass only, before
     * fitCanvasToImage shrinks the layout.
     */
    private int viewWidth;
    private int viewHeight;
    private int imageWidth;
    private int imageHeight;
    /**
     * Uniform image-to-canvas scale matrix built in fitCanvasToImage.
     */
    private Matrix scaleMatrix;
    /**
     * Ratio of canvas width to image width, for example 1080 / 2160 = 0.5.
     */
    private float scale;
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Makes sure the canvas size is read only once, from the layout before it is resized.
     */
    private boolean isFirstLayout = true;
    /**
     * Filled in onCreate with the first four tattoo drawable ids and shared as
     * EditorAssets.favoriteIds.
     */
    private final ArrayList<Integer> tattooIds = new ArrayList<>();

    /**
     * Each sticker calls this through its operation listener, so the reset button is shown again
     * and all panels and selections close.
     */
    private void resetBottomStrip() {       //resets the bottom strip and deselects all stickers
        deselectAllStickers();
        if (colorPickerList.getVisibility() == View.VISIBLE) {
            colorPickerList.setVisibility(View.GONE);
        }
        if (opacityBarLayout.getVisibility() == View.VISIBLE) {
            opacityBarLayout.setVisibility(View.GONE);
        }
        if (bottomOptionsLayout.getVisibility() == View.VISIBLE) {
            bottomOptionsLayout.setVisibility(View.GONE);
        }
        if (resetButtonLayout.getVisibility() == View.GONE) {
            resetButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a sticker that is not already selected clears the others, so clicking the selected one
     * keeps it selected. The seek bar is then moved to its opacity: 0.5 becomes progress 127,
     * because the cast truncates 127.5.
     */
    private void onStickerClicked(StickerView stickerView, View view) {
        if (!stickerView.getIsInTouch()) {
            deselectAllStickers();
            stickerView.setisIntouch(true);
        }
        this.currentSticker = stickerView;
        float opacity = stickerView.getOpacity();
        opacitySeekBar.setProgress((int) (opacity * 255.0f));  //opacity scaled to the seek bar range
        if (bottomOptionsLayout.getVisibility() == View.GONE) {
            bottomOptionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter refresh redraws the list so it shows the new position as selected.
     */
    private void onColorSelected(View view, int position) {
        this.colorIndex = position;
        applyColorFilter(position);
        this.colorAdapter.refresh();
    }

    /**
     * A touch on empty canvas clears the selection and brings back the save and reset controls. It
     * returns false so the event is not consumed and the container's own touch handling still
     * runs.
     */
    private boolean onCanvasTouch(View view, MotionEvent motionEvent) {
        deselectAllStickers();
        if (bottomOptionsLayout.getVisibility() == View.VISIBLE) {
            bottomOptionsLayout.setVisibility(View.GONE);
        }
        if (saveLayout.getVisibility() == View.GONE) {
            saveLayout.setVisibility(View.VISIBLE);
        }
        if (resetButtonLayout.getVisibility() == View.GONE) {
            resetButtonLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * Handles the "no" button: the activity finishes without calling setResult, so the caller
     * receives Android's default RESULT_CANCELED.
     */
    private void onExitCancelled(Dialog dialog, View view) {
        dialog.dismiss();
        finish();
    }

    /**
     * Handles the "yes" button: it saves the composition and returns its path. RESULT_OK is sent
     * only when the file was written. If an exception is thrown, it is printed and the activity
     * stays open.
     */
    private void onExitConfirmed(Dialog dialog, View view) {
        try {
            dialog.dismiss();
            this.resultBitmap = createBitmapFromView(captureLayout);
            this.savedPath = saveBitmapToFile(this.resultBitmap);
            Intent intent = new Intent();
            intent.putExtra("sixpacks_pat", this.savedPath);
            setResult(this.savedPath != null ? RESULT_OK : RESULT_CANCELED, intent);
            finish();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Registers each asset view with the ad view, fills it from the ad, and hides any asset the ad
     * lacks. Missing text assets use INVISIBLE so the layout keeps their space, while a missing
     * icon uses GONE and frees its space. The loading label is hidden only after the ad is
     * attached.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        try {
            MediaView mediaView = unifiedNativeAdView.findViewById(R.id.ad_media);
            unifiedNativeAdView.setMediaView(mediaView);
            // Images that the media view adds as children get adjustViewBounds, so they keep their
            // aspect ratio inside the view.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                public void onChildViewRemoved(View parent, View child) {
                }

                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ((ImageView) child).setAdjustViewBounds(true);
                    }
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

            // Body, call to action, price, store and rating each follow the same rule: a null
            // value hides the view, and otherwise the view is filled and shown.
            if (nativeAd.getBody() == null) {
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

            unifiedNativeAdView.setNativeAd(nativeAd);
            adLoadingText.setVisibility(View.GONE);
            VideoController videoController = nativeAd.getVideoController();

            // The video callback only defers to the default onVideoEnd; it is registered only when
            // the ad has video content.
            if (videoController.hasVideoContent()) {
                videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Broadcasts the new file to the media scanner so gallery apps can index it. It is called only
     * after a successful write.
     */
    private void scanMediaFile(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fromFile = Uri.fromFile(file);
        intent.setData(fromFile);
        sendBroadcast(intent);
    }

    private void setCurrentSticker(StickerView stickerView) {
        this.currentSticker = stickerView;
    }

    /**
     * Each new sticker becomes the only selected one and the current target, and the options strip
     * is shown for it. Any failure is printed and no sticker is added.
     */
    public void addSticker(Bitmap bitmap) {
        try {
            deselectAllStickers();
            StickerView stickerView = new StickerView(getApplicationContext(), bitmap);
            stickerContainer.addView(stickerView);
            // Raises the sticker layer above its sibling views, such as the preview image, so
            // stickers draw on top and receive touches.
            stickerContainer.bringToFront();             //bring sticker container to front

            stickerView.setId(++stickerId);
            setCurrentSticker(stickerView);
            stickerContainer.invalidate();
            stickerContainer.requestLayout();
            stickerContainer.postInvalidate();

            this.currentSticker = stickerView;
            if (bottomOptionsLayout.getVisibility() == View.GONE) {
                bottomOptionsLayout.setVisibility(View.VISIBLE);
            }
            // The sticker's operation callback goes to resetBottomStrip, and a click makes it
            // current through onStickerClicked.
            stickerView.setOperationListener(this::resetBottomStrip);
            stickerView.setisIntouch(true);
            stickerView.setOnClickListener(v -> onStickerClicked(stickerView, v));

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Selection handles are cleared first so they are not drawn into the image. The bitmap matches
     * the view's current pixel size at 4 bytes per pixel in ARGB_8888; a 1080x1350 view needs
     * about 5.8 MB. The result is null when the view is null or memory runs out.
     */
    public Bitmap createBitmapFromView(View view) {
        deselectAllStickers();
        Bitmap out = null;
        if (view != null) {
            try {
                out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(out));
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
            }
        }
        System.gc();
        return out;
    }

    public void deselectAllStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View childAt = stickerContainer.getChildAt(i);
            if (childAt instanceof StickerView) {
                StickerView stickerView = (StickerView) stickerContainer.getChildAt(i);
                stickerView.hideControls();
                stickerView.setisIntouch(false);
            }
        }
    }

    /**
     * The same fileName is reused for the life of the activity, so every save from this screen
     * overwrites one file. A failed write returns null.
     */
    public String saveBitmapToFile(Bitmap bitmap) {
        // The folder ".Images" under EditorAssets.saveDirectory is created when missing; mkdirs
        // does nothing if it already exists.
        File dir = new File(EditorAssets.saveDirectory + File.separator + ".Images");
        dir.mkdirs();
        File file = new File(dir, this.fileName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 90 has no effect. A false return from compress
            // becomes an exception, so the method returns null. A null bitmap also ends up in the
            // catch block.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)) {
                throw new IOException("The image could not be written");
            }
            fileOutputStream.flush();
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        scanMediaFile(file);
        // The returned path is built the same way as the file above, since Android's separator is
        // "/".
        return EditorAssets.saveDirectory + "/.Images/" + this.fileName;
    }

    /**
     * Always tints from the sticker's root bitmap, never from the bitmap already shown, so colours
     * do not build up over repeated picks. MULTIPLY scales each channel by the colour divided by
     * 255: a white pixel becomes the chosen colour exactly, and a mid-grey 128 channel with a
     * colour channel of 150 gives about 75. It requires a current sticker and a position within
     * materialColors.
     */
    public void applyColorFilter(int position) {
        Bitmap rootBitmap = this.currentSticker.getRootBitmap();
        if (rootBitmap != null) {
            // position selects from materialColors. The resolved colour value, not the index,
            // is stored in selectedColor.
            EditorAssets.selectedColor = ContextCompat.getColor(getApplicationContext(), EditorAssets.materialColors[position]);
            // The drawing target is a mutable copy because the root bitmap must stay untinted for
            // later picks.
            Bitmap copy = rootBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            Canvas canvas = new Canvas(copy);
            paint.setColorFilter(new PorterDuffColorFilter(EditorAssets.selectedColor, PorterDuff.Mode.MULTIPLY));
            canvas.drawBitmap(rootBitmap, 0.0f, 0.0f, paint);
            this.currentSticker.setMainBitmap(copy);
            // Calls setFlip again when the sticker is flipped, so the flipped state is applied to
            // the new tinted bitmap as well.
            if (this.currentSticker.getFlip()) {
                this.currentSticker.setFlip(true);
            }
        }
    }

    /**
     * The ad layout is inflated without a parent, and the placeholder's children are removed first
     * so only this ad is shown in it.
     */
    public void showNativeAd(FrameLayout frameLayout, UnifiedNativeAd nativeAd) {
        try {
            @SuppressLint("InflateParams") View inflate = getLayoutInflater().inflate(R.layout.ad_unified, null);
            populateNativeAdView(nativeAd, inflate.findViewById(R.id.ad));
            frameLayout.removeAllViews();
            frameLayout.addView(inflate);
            frameLayout.invalidate();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The dialog picks a random slot from StartActivity.adSlots. The ad is shown only when that
     * slot is loaded; otherwise the loading label stays visible. When there are no slots, the
     * whole ad area is hidden. Because the dialog is cancelable, back or an outside tap closes
     * only the dialog and leaves the activity open.
     */
    public void showExitDialog() {
        Dialog dialog = new Dialog(this, R.style.DownloadpackDialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout relativeLayout = dialog.findViewById(R.id.add_layout);

        this.adLoadingText = dialog.findViewById(R.id.adload);
        FrameLayout frameLayout = dialog.findViewById(R.id.fl_adplaceholder);
        if (StartActivity.adSlots != null && StartActivity.adSlots.size() > 0) {
            NativeAdHolder nativeAdHolder = StartActivity.adSlots.get(new Random().nextInt(StartActivity.adSlots.size()));
            if (nativeAdHolder.isLoaded()) {
                this.adLoadingText.setVisibility(View.GONE);
                showNativeAd(frameLayout, nativeAdHolder.getNativeAd());
            }
        } else {
            relativeLayout.setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.no_exit).setOnClickListener(view -> onExitCancelled(dialog, view));
        dialog.findViewById(R.id.yes_exit).setOnClickListener(view -> onExitConfirmed(dialog, view));
        dialog.show();
    }

    public void fitCanvasToImage(Bitmap bitmap, RelativeLayout relativeLayout) {
        // Registers a one-shot layout listener, which removes itself, so the canvas is sized after
        // the layout has real dimensions rather than during onCreate.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                try {

                    if (Tattoos.this.isFirstLayout) {
                        Tattoos.this.viewWidth = relativeLayout.getWidth();
                        Tattoos.this.viewHeight = relativeLayout.getHeight();
                    }
                    Tattoos.this.isFirstLayout = false;

                    Tattoos.this.imageWidth = bitmap.getWidth();
                    Tattoos.this.imageHeight = bitmap.getHeight();

                    // Removing the listener here stops the setLayoutParams call below from
                    // starting another pass of this callback.
                    relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // A landscape image fills the width. For example, a 1080x1600 view and a
                    // 2000x1000 image give 1080 x (1080*1000/2000) = 1080x540.
                    if (Tattoos.this.imageWidth > Tattoos.this.imageHeight) {
                        Tattoos.this.scaledWidth = Tattoos.this.viewWidth;
                        Tattoos.this.scaledHeight = (Tattoos.this.viewWidth * Tattoos.this.imageHeight) / Tattoos.this.imageWidth;
                    } else if (Tattoos.this.imageWidth < Tattoos.this.imageHeight) {
                        Tattoos.this.scaledWidth = (Tattoos.this.viewHeight * Tattoos.this.imageWidth) / Tattoos.this.imageHeight;
                        Tattoos.this.scaledHeight = Tattoos.this.viewHeight;
                        if (Tattoos.this.scaledWidth > Tattoos.this.viewWidth) {
                            Tattoos.this.scaledWidth = Tattoos.this.viewWidth;
                            Tattoos.this.scaledHeight = (Tattoos.this.viewWidth * Tattoos.this.imageHeight) / Tattoos.this.imageWidth;
                        }
                    } else {
                        // A square image takes the view width for both sides, for example
                        // 1080x1080.
                        Tattoos.this.scaledHeight = Tattoos.this.viewWidth;
                        Tattoos.this.scaledWidth = Tattoos.this.viewWidth;
                    }

                    // The new size is centred in the parent, so any space left over is split
                    // evenly on both sides.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Tattoos.this.scaledWidth, Tattoos.this.scaledHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    relativeLayout.setLayoutParams(layoutParams);

                    // The scale comes from the width ratio only; because of truncation, the height
                    // ratio can differ by less than one pixel.
                    Tattoos.this.scale = ((float) Tattoos.this.scaledWidth) / ((float) Tattoos.this.imageWidth);
                    scaleMatrix = new Matrix();
                    scaleMatrix.setScale(Tattoos.this.scale, Tattoos.this.scale);
                    float[] values = new float[9];
                    // Entries 2 and 5 of the values array are the matrix's X and Y translation
                    // (Matrix.MTRANS_X and MTRANS_Y).
                    scaleMatrix.getValues(values);
                    scaleMatrix.postTranslate(-values[2], -values[5]);
                    relativeLayout.invalidate();
                    // The fitted canvas size is shared through EditorAssets for other code to
                    // read.
                    EditorAssets.screenWidth = Tattoos.this.scaledWidth;
                    EditorAssets.screenHeight = Tattoos.this.scaledHeight;

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 301) {
                // For request 301, the "type" extra either equals "position", in which case "pos"
                // indexes EditorAssets.bitmapCache, or it is a file path that is decoded into the
                // sticker bitmap.
                if (data != null && "first".equals(data.getStringExtra("from"))) {
                    String type = data.getStringExtra("type");
                    if (type.equals("position")) {
                        // A missing "pos" gives 0, the first cached bitmap. An index out of range
                        // is caught and printed, and no sticker is added.
                        int position = data.getIntExtra("pos", 0);
                        try {
                            addSticker(EditorAssets.bitmapCache.get(position));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        try {
                            addSticker(BitmapFactory.decodeFile(type));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            } else if (requestCode == 302) {
                if (data != null && "first".equals(data.getStringExtra("from"))) {
                    int position = data.getIntExtra("pos", 0);
                    try {
                        addSticker(EditorAssets.bitmapCache.get(position));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            } else if (requestCode == 303) {
                if (data != null && "first".equals(data.getStringExtra("from"))) {
                    int position = data.getIntExtra("pos", 0);
                    try {
                        addSticker(EditorAssets.bitmapCache.get(position));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            } else if (requestCode == 304 && data != null && "first".equals(data.getStringExtra("from"))) {
                int position = data.getIntExtra("pos", 0);
                try {
                    addSticker(EditorAssets.bitmapCache.get(position));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (colorPickerList.getVisibility() == View.VISIBLE) {
            colorPickerList.setVisibility(View.GONE);
            colorButton.setBackgroundColor(getResources().getColor(R.color.white));
            colorIcon.setImageResource(R.drawable.color_com);
            colorText.setTextColor(getResources().getColor(R.color.app_theme_color));
        } else if (opacityBarLayout.getVisibility() == View.VISIBLE) {
            opacityBarLayout.setVisibility(View.GONE);
            opacityButton.setBackgroundColor(getResources().getColor(R.color.white));
            opacityIcon.setImageResource(R.drawable.opacity_com);
            opacityText.setTextColor(getResources().getColor(R.color.app_theme_color));
        } else if (bottomOptionsLayout.getVisibility() == View.VISIBLE) {
            deselectAllStickers();
            bottomOptionsLayout.setVisibility(View.GONE);
            if (saveLayout.getVisibility() == View.GONE) {
                saveLayout.setVisibility(View.VISIBLE);
            }
            if (resetButtonLayout.getVisibility() == View.GONE) {
                resetButtonLayout.setVisibility(View.VISIBLE);
            }
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.sixpacks_back) {
            if (id != R.id.reset_sixpacks) {
                if (id != R.id.six_packs_save) {
                    if (id != R.id.flip_sixpacks) {
                        if (id != R.id.color_sixpacks) {
                            if (id == R.id.opacity_sixpacks) {
                                // The listener is attached right after startAnimation and is
                                // replaced on every click; it still runs because the end callback
                                // comes on a later frame. Each panel button waits for its press
                                // animation to end before it acts.
                                opacityButton.startAnimation(opacityAnimation);
                                opacityAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    public void onAnimationEnd(Animation animation) {
                                        // Opening the opacity bar moves it to the current
                                        // sticker's opacity. The colour list is closed, so at most
                                        // one panel is open at a time.
                                        if (opacityBarLayout.getVisibility() == View.GONE) {
                                            opacityBarLayout.setVisibility(View.VISIBLE);
                                            if (currentSticker != null) {
                                                float opacity = currentSticker.getOpacity();
                                                opacitySeekBar.setProgress((int) (opacity * 255.0f));
                                            }
                                        } else {
                                            opacityBarLayout.setVisibility(View.GONE);
                                        }
                                        if (colorPickerList.getVisibility() == View.VISIBLE) {
                                            colorPickerList.setVisibility(View.GONE);
                                        }
                                        flipButton.setBackgroundColor(getResources().getColor(R.color.white));
                                        flipIcon.setImageResource(R.drawable.flip_com);
                                        flipText.setTextColor(getResources().getColor(R.color.app_theme_color));
                                        colorButton.setBackgroundColor(getResources().getColor(R.color.white));
                                        colorIcon.setImageResource(R.drawable.color_com);
                                        colorText.setTextColor(getResources().getColor(R.color.app_theme_color));
                                        // The active button is shown inverted, with a
                                        // theme-coloured background and a white icon and text,
                                        // while the other two are reset.
                                        opacityButton.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
                                        opacityIcon.setImageResource(R.drawable.white_opacity_com);
                                        opacityText.setTextColor(getResources().getColor(R.color.white));
                                    }

                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    public void onAnimationStart(Animation animation) {
                                    }
                                });
                                return;
                            }
                            return;
                        }
                        colorButton.startAnimation(colorAnimation);
                        colorAnimation.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationEnd(Animation animation) {
                                // The colour list toggles, and the opacity bar is closed so the
                                // two panels never show together.
                                if (colorPickerList.getVisibility() == View.GONE) {
                                    colorPickerList.setVisibility(View.VISIBLE);
                                } else {
                                    colorPickerList.setVisibility(View.GONE);
                                }

                                if (opacityBarLayout.getVisibility() == View.VISIBLE) {
                                    opacityBarLayout.setVisibility(View.GONE);
                                }
                                flipButton.setBackgroundColor(getResources().getColor(R.color.white));
                                flipIcon.setImageResource(R.drawable.flip_com);
                                flipText.setTextColor(getResources().getColor(R.color.app_theme_color));
                                colorButton.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
                                colorIcon.setImageResource(R.drawable.color_white_com);

                                colorText.setTextColor(getResources().getColor(R.color.white));
                                opacityButton.setBackgroundColor(getResources().getColor(R.color.white));
                                opacityIcon.setImageResource(R.drawable.opacity_com);
                                opacityText.setTextColor(getResources().getColor(R.color.app_theme_color));
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationStart(Animation animation) {
                            }
                        });
                        return;
                    }
                    flipButton.startAnimation(flipAnimation);
                    flipAnimation.setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationEnd(Animation animation) {
                            // Flipping acts only when a sticker is current. Both panels close, and
                            // all three buttons return to the unselected style because flip has no
                            // panel of its own.
                            if (currentSticker != null) {
                                currentSticker.flip();
                                if (bottomOptionsLayout.getVisibility() == View.GONE) {
                                    bottomOptionsLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            if (colorPickerList.getVisibility() == View.VISIBLE) {
                                colorPickerList.setVisibility(View.GONE);
                            }
                            if (opacityBarLayout.getVisibility() == View.VISIBLE) {
                                opacityBarLayout.setVisibility(View.GONE);
                            }

                            flipButton.setBackgroundColor(getResources().getColor(R.color.white));
                            flipIcon.setImageResource(R.drawable.flip_com);
                            flipText.setTextColor(getResources().getColor(R.color.app_theme_color));
                            colorButton.setBackgroundColor(getResources().getColor(R.color.white));
                            colorIcon.setImageResource(R.drawable.color_com);
                            colorText.setTextColor(getResources().getColor(R.color.app_theme_color));
                            opacityButton.setBackgroundColor(getResources().getColor(R.color.white));
                            opacityIcon.setImageResource(R.drawable.opacity_com);
                            opacityText.setTextColor(getResources().getColor(R.color.app_theme_color));
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    return;
                }

                // Save: when an interstitial exists, its close listener is set first so the save
                // and result run after the ad is dismissed. onAdClosed also counts the showing,
                // restarts the shared countdown timer and loads the next ad.
                if (SplashScreenActivity.interstitialAd != null) {
                    SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Openads.isShowing = false;
                            resultBitmap = createBitmapFromView(captureLayout);
                            savedPath = saveBitmapToFile(resultBitmap);
                            BitmapFactory.decodeFile(savedPath);
                            Intent intent = new Intent();
                            intent.putExtra("sixpacks_pat", savedPath);
                            setResult(savedPath != null ? RESULT_OK : RESULT_CANCELED, intent);
                            finish();
                            SplashScreenActivity.adShowCount++;
                            SplashScreenActivity.countDownTimer.start();
                            SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                        }
                    });
                } else {
                    resultBitmap = createBitmapFromView(captureLayout);
                    savedPath = saveBitmapToFile(resultBitmap);
                    BitmapFactory.decodeFile(savedPath);
                    Intent intent = new Intent();
                    intent.putExtra("sixpacks_pat", savedPath);
                    setResult(savedPath != null ? RESULT_OK : RESULT_CANCELED, intent);
                    finish();
                    return;
                }

                // decides whether the interstitial is shown before the result is returned
                if (!SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount == 0
                        || SplashScreenActivity.timerFinished && SplashScreenActivity.adShowCount > 0) {
                    if (SplashScreenActivity.interstitialAd != null) {
                        // If the ad is not loaded yet, the save runs at once instead of waiting
                        // for it.
                        if (SplashScreenActivity.interstitialAd.isLoaded()) {
                            Openads.isShowing = true;
                            SplashScreenActivity.interstitialAd.show();
                        } else {
                            resultBitmap = createBitmapFromView(captureLayout);
                            savedPath = saveBitmapToFile(resultBitmap);
                            BitmapFactory.decodeFile(savedPath);
                            Intent intent = new Intent();
                            intent.putExtra("sixpacks_pat", savedPath);
                            setResult(savedPath != null ? RESULT_OK : RESULT_CANCELED, intent);
                            finish();
                        }
                    }
                } else {
                    resultBitmap = createBitmapFromView(captureLayout);
                    savedPath = saveBitmapToFile(resultBitmap);
                    BitmapFactory.decodeFile(savedPath);
                    Intent intent = new Intent();
                    intent.putExtra("sixpacks_pat", savedPath);
                    setResult(savedPath != null ? RESULT_OK : RESULT_CANCELED, intent);
                    finish();
                }

            } else {
                // Reset removes every child of the sticker layer, and with them all stickers. The
                // preview image is not in this container, so it stays.
                stickerContainer.removeAllViews();
            }
        } else {
            onBackPressed();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_tattoo);
        // The name is taken once from the current time in milliseconds, for example
        // img_1700000000000.png, so every save from this activity overwrites the same file.
        this.fileName = "img_" + String.format("%d.png", System.currentTimeMillis());
        RelativeLayout relativeLayout = findViewById(R.id.sixpacks_back);
        saveLayout = findViewById(R.id.six_packs_save);
        stickerContainer = findViewById(R.id.relative_sixpack);
        ImageView styleImg = findViewById(R.id.tattoo_style_image);
        captureLayout = findViewById(R.id.capture_tattoo_rel_layout);
        resetButtonLayout = findViewById(R.id.reset_sixpacks);
        colorPickerList = findViewById(R.id.pick_color_sixpacks);
        bottomOptionsLayout = findViewById(R.id.bottom_relative2_sixpacks);
        flipButton = findViewById(R.id.flip_sixpacks);
        colorButton = findViewById(R.id.color_sixpacks);
        opacityButton = findViewById(R.id.opacity_sixpacks);
        opacityBarLayout = findViewById(R.id.seekbar_opacity_radius1_sixpacks);
        opacitySeekBar = findViewById(R.id.opacity_seekbar_sixpacks);
        flipIcon = findViewById(R.id.flip_icon_sixpacks);
        colorIcon = findViewById(R.id.color_icon_sixpacks);
        opacityIcon = findViewById(R.id.opacity_icon_sixpacks);
        flipText = findViewById(R.id.flip_text_sixpacks);
        colorText = findViewById(R.id.color_text_sixpacks);
        opacityText = findViewById(R.id.opacity_text_sixpacks);

        styleImg.setImageBitmap(EditorAssets.lastPreviewBitmap);
        // The canvas is sized to the same image that the preview shows, so the saved composition
        // keeps that image's aspect ratio.
        fitCanvasToImage(EditorAssets.lastPreviewBitmap, captureLayout);  //sizes the canvas to the main edit image

        // Each button gets its own instance of the same animation, so the three listeners set in
        // onClick do not replace each other.
        flipAnimation = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        opacityAnimation = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        colorAnimation = AnimationUtils.loadAnimation(this, R.anim.button_anim);

        colorPickerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.colorAdapter = new ColorAdapter(this);
        colorPickerList.setAdapter(this.colorAdapter);
        this.colorAdapter.setOnItemClickListener((view, position) -> onColorSelected(view, position));
        this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            // Progress maps back to opacity as progress / 255, for example 200 gives about 0.784.
            // The callback also runs when the code calls setProgress, so syncing 0.5 writes back
            // 127/255, about 0.498.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentSticker.setOpacity(progress / 255.0f);
            }
        });
        // Touches on the sticker layer go to onCanvasTouch; since it returns false, the layer's
        // normal touch handling still runs.
        stickerContainer.setOnTouchListener((view, motionEvent) -> onCanvasTouch(view, motionEvent));
        relativeLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        this.bottomOptionsLayout.setOnClickListener(this);
        resetButtonLayout.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        opacityButton.setOnClickListener(this);
        // This step requires EditorAssets.tattooDrawables to have at least four entries.
        this.tattooIds.add(EditorAssets.tattooDrawables[0]);
        this.tattooIds.add(EditorAssets.tattooDrawables[1]);
        this.tattooIds.add(EditorAssets.tattooDrawables[2]);
        this.tattooIds.add(EditorAssets.tattooDrawables[3]);
        EditorAssets.favoriteIds = this.tattooIds;
        // The picker is started with type "Tattoos" and request code 301, and its reply is handled
        // in onActivityResult.
        Intent intent = new Intent(this, FrameSelection.class);
        intent.putExtra("type", "Tattoos");
        startActivityForResult(intent, 301);
    }

}
