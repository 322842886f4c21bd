/*
 * One matrix holds the sticker's placement and is shared by every path that touches it.
 * onSizeChanged sets it once, one-finger drags and the detector's pinch callback post changes onto
 * it, and onDraw and both hit tests read it. Each touch event goes to the detector first and then
 * to onTouchEvent's own switch. Flip and opacity are applied only while drawing, so setMainBitmap
 * keeps them.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import gesture.ScaleRotateDetector;

/**
 * One sticker on an editor canvas. The view fills its parent and draws its bitmap through a matrix:
 * one finger moves it, two fingers scale and rotate it around their midpoint. A tap goes to
 * performClick, so the editor's click listener selects it. While selected it shows a border and a
 * delete control at its first corner; the delete control removes the sticker and tells the
 * operation listener. Touches that start off the sticker are left to the views below.
 */
public class StickerView extends View {

    /**
     * Called after the delete control has removed the sticker from its parent.
     */
    public interface OperationListener {
        void onOperation();
    }

    /**
     * rootBitmap is never reassigned; only mainBitmap is replaced through setMainBitmap.
     */
    private final Bitmap rootBitmap;
    private Bitmap mainBitmap;
    /**
     * Maps bitmap coordinates to view coordinates.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Makes sure the centring in onSizeChanged happens only once, so later size changes keep the
     * user's moves.
     */
    private boolean placed;
    /**
     * isInTouch is only stored and reported back. controlsVisible alone decides whether the border
     * and delete control are drawn and can be hit.
     */
    private boolean isInTouch;
    private boolean controlsVisible;
    private boolean flip;
    private float opacity = 1f;
    private OperationListener operationListener;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Twelve density units, for example 36 px at density 3.
     */
    private final float controlRadius;
    private final int touchSlop;
    private final ScaleRotateDetector detector;
    /**
     * -1 means no finger is being tracked for dragging.
     */
    private int activePointerId = -1;
    private float lastX, lastY, downX, downY, lastFocusX, lastFocusY;
    /**
     * moved blocks the click once the finger passes the slop or a second finger lands. onDelete
     * marks a gesture that began on the delete control; such a gesture never drags.
     */
    private boolean moved, onDelete;

    public StickerView(Context context, Bitmap bitmap) {
        super(context);
        rootBitmap = bitmap;
        mainBitmap = bitmap;
        float density = getResources().getDisplayMetrics().density;
        controlRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        controlPaint.setStrokeWidth(2 * density);
        detector = new ScaleRotateDetector(new ScaleRotateDetector.ScaleRotateListener() {
            @Override
            public boolean onScaleBegin(View view, ScaleRotateDetector d) {
                lastFocusX = d.getFocusX();
                lastFocusY = d.getFocusY();
                return true;
            }

            @Override
            public boolean onScale(View view, ScaleRotateDetector d) {
                PointF prev = d.getPreviousSpanVector();
                PointF curr = d.getCurrentSpanVector();
                // The raw atan2 difference can exceed 180 degrees, but rotating by d or by d - 360
                // gives the same matrix, so it needs no wrapping.
                float angle = (float) Math.toDegrees(Math.atan2(curr.y, curr.x) - Math.atan2(prev.y, prev.x));
                float scale = d.getScaleFactor();
                // The sticker first follows the midpoint's movement, then scales and rotates about
                // the new midpoint, so the point under the fingers stays under them. Returning
                // true makes this event the detector's reference, so each call applies only the
                // change since the last one; a span going from 100 to 110 px scales by 1.1, and
                // the next event is measured against 110.
                matrix.postTranslate(d.getFocusX() - lastFocusX, d.getFocusY() - lastFocusY);
                matrix.postScale(scale, scale, d.getFocusX(), d.getFocusY());
                matrix.postRotate(angle, d.getFocusX(), d.getFocusY());
                lastFocusX = d.getFocusX();
                lastFocusY = d.getFocusY();
                invalidate();
                return true;
            }
        });
    }

    /**
     * The first size places the sticker in the middle, at half the smaller side of the canvas.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && mainBitmap != null && w > 0 && h > 0) {
            // Fits the bitmap in half of each side. For a 1080x1920 view and a 400x200 bitmap, the
            // scale is min(1.35, 4.8) = 1.35, the bitmap becomes 540x270, and it is moved to (270,
            // 825).
            float scale = Math.min(w / 2f / mainBitmap.getWidth(), h / 2f / mainBitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - mainBitmap.getWidth() * scale) / 2f, (h - mainBitmap.getHeight() * scale) / 2f);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mainBitmap == null) {
            return;
        }
        int w = mainBitmap.getWidth(), h = mainBitmap.getHeight();
        canvas.save();
        canvas.concat(matrix);
        // Mirrors about the bitmap's centre after the matrix is applied, so the sticker flips in
        // place without moving.
        if (flip) {
            canvas.scale(-1, 1, w / 2f, h / 2f);
        }
        // An opacity of 0.5 gives alpha 127.
        bitmapPaint.setAlpha((int) (opacity * 255));
        canvas.drawBitmap(mainBitmap, 0, 0, bitmapPaint);
        canvas.restore();
        if (controlsVisible) {
            // The corners are mapped without the flip, since mirroring about the centre covers the
            // same rectangle.
            float[] corners = {0, 0, w, 0, w, h, 0, h};
            matrix.mapPoints(corners);
            Path border = new Path();
            border.moveTo(corners[0], corners[1]);
            border.lineTo(corners[2], corners[3]);
            border.lineTo(corners[4], corners[5]);
            border.lineTo(corners[6], corners[7]);
            border.close();
            canvas.drawPath(border, borderPaint);
            controlPaint.setColor(Color.RED);
            canvas.drawCircle(corners[0], corners[1], controlRadius, controlPaint);
            controlPaint.setColor(Color.WHITE);
            float x = controlRadius / 2;
            canvas.drawLine(corners[0] - x, corners[1] - x, corners[0] + x, corners[1] + x, controlPaint);
            canvas.drawLine(corners[0] - x, corners[1] + x, corners[0] + x, corners[1] - x, controlPaint);
        }
    }

    /**
     * Maps the touch back into bitmap coordinates and tests it against the bitmap's rectangle,
     * which works at any rotation. If the matrix cannot be inverted, for example at zero scale,
     * the touch counts as a miss.
     */
    private boolean isOnSticker(float x, float y) {
        Matrix inverse = new Matrix();
        if (mainBitmap == null || !matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= mainBitmap.getWidth() && p[1] <= mainBitmap.getHeight();
    }

    private boolean isOnDeleteControl(float x, float y) {
        float[] corner = {0, 0};
        matrix.mapPoints(corner);
        // While the controls are hidden, the delete control cannot be hit.
        return controlsVisible && Math.hypot(x - corner[0], y - corner[1]) <= controlRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During MOVE, isInProgress already reflects this event.
        detector.onTouchEvent(this, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDelete = isOnDeleteControl(event.getX(), event.getY());
                if (!onDelete && !isOnSticker(event.getX(), event.getY())) {
                    // Returning false on DOWN means this view gets no further events from the
                    // gesture.
                    return false;
                }
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                activePointerId = event.getPointerId(0);
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger makes the gesture a pinch, so lifting will not count as a tap.
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                // The index is negative when the tracked finger is not in this event.
                if (index < 0 || onDelete) {
                    break;
                }
                float x = event.getX(index), y = event.getY(index);
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                // During a pinch the detector already moves the sticker with the midpoint, so
                // dragging here too would double the motion. lastX and lastY are still updated, so
                // a drag can resume after the pinch without a jump.
                if (!detector.isInProgress()) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    invalidate();
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Tracking moves to a finger that stays down, so the sticker does not jump.
                int up = event.getActionIndex();
                if (event.getPointerId(up) == activePointerId) {
                    // The detector only reads pointers 0 and 1, so tracking moves to whichever of
                    // those two stayed down.
                    int other = up == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(other);
                    lastX = event.getX(other);
                    lastY = event.getY(other);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (onDelete) {
                    // The sticker is deleted only if the finger also lifts on the control; sliding
                    // off cancels the delete.
                    if (isOnDeleteControl(event.getX(), event.getY())) {
                        // post runs delete after this event has been handled, not while the view
                        // is still dispatching it.
                        post(this::delete);
                    }
                } else if (!moved) {
                    performClick();
                }
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
        }
        return true;
    }

    /**
     * Removes the view only when its parent is a ViewGroup, but tells the listener in either case.
     */
    private void delete() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (operationListener != null) {
            operationListener.onOperation();
        }
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public boolean getIsInTouch() {
        return isInTouch;
    }

    /**
     * Selecting shows the border and the delete control; hideControls takes them away.
     */
    public void setisIntouch(boolean inTouch) {
        // Passing false leaves the controls on screen; only hideControls removes them.
        isInTouch = inTouch;
        if (inTouch) {
            controlsVisible = true;
        }
        invalidate();
    }

    public void hideControls() {
        controlsVisible = false;
        invalidate();
    }

    /**
     * The bitmap on show; the root bitmap stays the untinted original.
     */
    public Bitmap getMainBitmap() {
        // It may be null after setMainBitmap(null); onDraw and the hit tests then draw nothing and
        // report misses.
        return mainBitmap;
    }

    public void setMainBitmap(Bitmap bitmap) {
        mainBitmap = bitmap;
        invalidate();
    }

    public Bitmap getRootBitmap() {
        return rootBitmap;
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * Expects a value from 0 to 1, since onDraw multiplies it by 255 to get the alpha.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
        invalidate();
    }

    public boolean getFlip() {
        return flip;
    }

    /**
     * The mirror is drawn, not baked into the bitmap, so it survives setMainBitmap.
     */
    public void setFlip(boolean flip) {
        this.flip = flip;
        invalidate();
    }

    public void flip() {
        setFlip(!flip);
    }
}
