/*
 * Moves a view with one finger, and scales, rotates and moves it with two, by changing the view's
 * own translation, scale, rotation and pivot. onTouch first gives each event to a
 * ScaleRotateDetector, whose ScaleListener callbacks build a TransformState for applyTransform;
 * the GestureDetector sees the event only while that detector is idle. The one-finger drag in the
 * switch is skipped during a two-finger gesture. canRotate, canTranslate and canScale, all true by
 * default, each switch off one kind of change.
 */
package app.common;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import gesture.AngleTracker;
import gesture.ScaleRotateDetector;

public class ImageTouchListener implements View.OnTouchListener, GestureDetector.OnGestureListener {
    boolean canRotate = true;
    boolean canTranslate = true;
    boolean canScale = true;
    /**
     * Pointer that drives the one-finger drag, or INVALID_POINTER_ID when none is down; lastX and
     * lastY hold its anchor in view coordinates.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float lastX;
    private float lastY;
    private final ScaleRotateDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private static View currentView;
    private ImageView hintView;

    /**
     * One step's change: the scale factor and rotation to add, the translation, the pivot and the
     * scale limits.
     */
    private class TransformState {
        float scale;
        float rotation;
        float translateX;
        float translateY;
        float pivotX;
        float pivotY;
        float minScale;
        float maxScale;
    }

    public ImageTouchListener() {
        scaleDetector = new ScaleRotateDetector(new ScaleListener());
        gestureDetector = new GestureDetector(this);
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    /**
     * The pivot moves first without shifting the view, then the translation applies. Scale
     * multiplies and clamps, so scaleX 8 with factor 1.5 gives 12 and is held at maxScale 10, and
     * rotation adds and wraps into -180..180.
     */
    private static void applyTransform(View view, TransformState state) {
        currentView = view;
        setPivotKeepPosition(view, state.pivotX, state.pivotY);
        translateView(view, state.translateX, state.translateY);
        float scale = view.getScaleX() * state.scale;
        scale = Math.max(state.minScale, Math.min(state.maxScale, scale));
        view.setScaleX(scale);
        view.setScaleY(scale);
        float rotation = view.getRotation() + state.rotation;
        view.setRotation(normalizeAngle(rotation));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        currentView = view;
        scaleDetector.onTouchEvent(view, event);
        boolean handled = scaleDetector.isInProgress();
        if (!handled) {
            handled = gestureDetector.onTouchEvent(event);
        }
        // Consumes the event once the detectors have seen it, with no one-finger drag.
        if (!canTranslate) {
            return true;
        }
        int action = event.getAction();
        int pointerIndex;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A hint view, if set, is dimmed to 150 of 255 while a finger is down and restored
                // at ACTION_UP.
                if (hintView != null) {
                    hintView.setAlpha(150);
                }
                lastX = event.getX();
                lastY = event.getY();
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // If the driving pointer lifted, the other of the first two pointers takes over
                // and becomes the new anchor, so the view does not jump.
                pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    break;
                }
                // lastX and lastY stay put because event coordinates are relative to the view,
                // which moved with the finger, so the offset from the anchor is only the movement
                // not yet applied.
                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);

                if (!scaleDetector.isInProgress()) {
                    translateView(view, x - lastX, y - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (hintView != null) {
                    hintView.setAlpha(255);
                }
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        return handled || scaleDetector.onTouchEvent(view, event);
    }

    private static void translateView(View view, float deltaX, float deltaY) {
        // The delta is in local coordinates; mapVectors runs it through the view's matrix without
        // translation to get the shift in the parent, so at scale 2 a 10 px move becomes 20 px.
        float[] mappedPoint = new float[]{deltaX, deltaY};
        Matrix matrix = view.getMatrix();
        matrix.mapVectors(mappedPoint);
        float newX = view.getTranslationX() + mappedPoint[0];
        float newY = view.getTranslationY() + mappedPoint[1];
        view.setTranslationX(newX);
        view.setTranslationY(newY);
    }

    /**
     * Maps the local origin through the view matrix before and after changing the pivot and
     * subtracts the difference from the translation. The view stays put on screen while later
     * scaling and rotation turn about the new pivot.
     */
    private static void setPivotKeepPosition(View view, float pivotX, float pivotY) {
        if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
            return;
        }
        float[] position = {0, 0};
        view.getMatrix().mapPoints(position);
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        float[] newPosition = {0, 0};
        view.getMatrix().mapPoints(newPosition);
        float deltaX = newPosition[0] - position[0];
        float deltaY = newPosition[1] - position[1];
        view.setTranslationX(view.getTranslationX() - deltaX);
        view.setTranslationY(view.getTranslationY() - deltaY);
    }

    /**
     * Wraps once by 360, so 190 becomes -170 and -200 becomes 160.
     */
    private static float normalizeAngle(float angle) {
        if (angle > 180) {
            angle -= 360;
        } else if (angle < -180) {
            angle += 360;
        }
        return angle;
    }


    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * onScaleBegin records the focus and seeds the angle tracker. lastFocusX and lastFocusY are
     * not updated in onScale, so translation and pivot both measure from the focus where the
     * gesture began, and scale stays within 0.1 to 10.
     */
    private class ScaleListener extends ScaleRotateDetector.ScaleRotateListener {


        private float lastFocusX;
        private float lastFocusY;
        private AngleTracker angleTracker = new AngleTracker();

        @Override
        public boolean onScale(View v, ScaleRotateDetector detector) {
            currentView = v;
            TransformState state = new TransformState();
            state.scale = canScale ? detector.getScaleFactor() : 1f;
            state.rotation = canRotate ? AngleTracker.getAngle(angleTracker, detector.getCurrentSpanVector()) : 0f;
            state.translateX = canTranslate ? detector.getFocusX() - lastFocusX : 0f;
            state.translateY = canTranslate ? detector.getFocusY() - lastFocusY : 0f;
            state.pivotX = lastFocusX;
            state.pivotY = lastFocusY;
            state.minScale = 0.1f;
            state.maxScale = 10;
            applyTransform(v, state);
            return false;
        }

        @Override
        public boolean onScaleBegin(View v, ScaleRotateDetector detector) {
            currentView = v;
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            angleTracker.set(detector.getCurrentSpanVector());
            return true;
        }
    }
}
