/*
 * Stand-in for SimpleCropView (com.isseiaoki.simplecropview), which is not served here: a small
 * working crop view with only the members that this app calls. The image is fitted and centred in
 * the view; a crop frame over it (at first the whole image) is resized by dragging a corner and
 * moved by dragging inside it. Rotation turns the pixels and the frame with them; the cropped
 * bitmap is the frame's pixels of the current image.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the crop frame in bitmap pixels: touches pick a corner or the inside and move it by screen
 * distance divided by the fit scale, drawing maps the frame through the fit matrix to shade what
 * lies outside it, and cropping cuts those pixels straight from the held bitmap.
 */
public class CropImageView extends ImageView {

    /** Free mode: the frame takes any aspect ratio. */
    public enum CropMode {
        FREE
    }

    public enum RotateDegrees {
        ROTATE_90D(90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final int NONE = -1, MOVE = 4;
    private static final float HANDLE_DP = 24f, MIN_FRAME_DP = 32f;

    private Bitmap bitmap;
    /** The crop frame in the bitmap's pixels. */
    private final RectF frame = new RectF();
    private final Matrix fit = new Matrix();
    private float scale = 1f;
    private int target = NONE;
    private float lastX, lastY;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    /**
     * The mode argument is ignored in this stub, so every mode acts as FREE and only the frame is
     * reset; in SimpleCropView the mode sets the frame's aspect ratio.
     */
    public void setCropMode(CropMode mode) {
        resetFrame();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        resetFrame();
        super.setImageBitmap(bm);
        updateFit();
    }

    /** Loads the image at uri off the main thread, shows it and then tells callback. */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                final Bitmap bm = BitmapFactory.decodeStream(in);
                if (bm == null) {
                    throw new IOException("Cannot decode " + uri);
                }
                main.post(() -> {
                    setImageBitmap(bm);
                    callback.onSuccess();
                });
            } catch (final Exception e) {
                main.post(() -> callback.onError(e));
            }
        }).start();
    }

    /** Turns the pixels clockwise; the frame turns with them. */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix rotate = new Matrix();
        rotate.setRotate(degrees.getValue());
        Matrix frameMap = new Matrix(rotate);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        rotate.mapRect(bounds);
        frameMap.postTranslate(-bounds.left, -bounds.top);
        frameMap.mapRect(frame);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
        super.setImageBitmap(bitmap);
        updateFit();
    }

    /** The pixels inside the frame, or null with no image. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(frame.right) - left));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(frame.bottom) - top));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private void resetFrame() {
        if (bitmap != null) {
            frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    /** Fits the image into the view, centred, leaving a margin for the corner handles. */
    private void updateFit() {
        float margin = HANDLE_DP / 2 * getResources().getDisplayMetrics().density;
        if (bitmap == null || getWidth() <= 2 * margin || getHeight() <= 2 * margin) {
            return;
        }
        scale = Math.min((getWidth() - 2 * margin) / bitmap.getWidth(), (getHeight() - 2 * margin) / bitmap.getHeight());
        fit.setScale(scale, scale);
        fit.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        setImageMatrix(fit);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF shown = new RectF();
        fit.mapRect(image);
        fit.mapRect(shown, frame);
        canvas.drawRect(image.left, image.top, image.right, shown.top, shadePaint);
        canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, shadePaint);
        canvas.drawRect(shown, framePaint);
        float handle = HANDLE_DP / 4 * getResources().getDisplayMetrics().density;
        for (int corner = 0; corner < 4; corner++) {
            float x = corner % 2 == 0 ? shown.left : shown.right;
            float y = corner < 2 ? shown.top : shown.bottom;
            canvas.drawRect(x - handle, y - handle, x + handle, y + handle, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                target = pick(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return target != NONE;
            case MotionEvent.ACTION_MOVE:
                if (target != NONE) {
                    drag((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            default:
                target = NONE;
                return true;
        }
    }

    /** The corner (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right) under x, y, else MOVE inside the frame. */
    private int pick(float x, float y) {
        RectF shown = new RectF();
        fit.mapRect(shown, frame);
        float reach = HANDLE_DP * getResources().getDisplayMetrics().density;
        for (int corner = 0; corner < 4; corner++) {
            float cx = corner % 2 == 0 ? shown.left : shown.right;
            float cy = corner < 2 ? shown.top : shown.bottom;
            if (Math.abs(x - cx) <= reach && Math.abs(y - cy) <= reach) {
                return corner;
            }
        }
        return shown.contains(x, y) ? MOVE : NONE;
    }

    private void drag(float dx, float dy) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float min = Math.min(MIN_FRAME_DP * getResources().getDisplayMetrics().density / scale, Math.min(w, h));
        if (target == MOVE) {
            frame.offset(clamp(dx, -frame.left, w - frame.right), clamp(dy, -frame.top, h - frame.bottom));
            return;
        }
        if (target % 2 == 0) {
            frame.left = clamp(frame.left + dx, 0, frame.right - min);
        } else {
            frame.right = clamp(frame.right + dx, frame.left + min, w);
        }
        if (target < 2) {
            frame.top = clamp(frame.top + dy, 0, frame.bottom - min);
        } else {
            frame.bottom = clamp(frame.bottom + dy, frame.top + min, h);
        }
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
