package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.erasing;

import android.view.MotionEvent;
import android.view.View;

import gesture.AngleTracker;

/**
 * Two-finger pinch detector. It reads the first two pointers in the coordinates of the events it
 * is given. getScale() compares the current span with the span at the gesture start, or at the
 * last onScale that returned true. A finger going down or up starts a new gesture.
 */
public class ScaleGestureHelper {
    private final ScaleGestureListener listener;
    private final AngleTracker spanVector = new AngleTracker();
    private boolean inProgress;
    private float focusX;
    private float focusY;
    private float startSpan;
    private float span;

    public ScaleGestureHelper(ScaleGestureListener listener) {
        this.listener = listener;
    }

    /** view is handed to the listener. Returns whether a gesture is in progress. */
    public boolean handleTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL || event.getPointerCount() < 2) {
            inProgress = false;
            return false;
        }
        spanVector.set(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        span = spanVector.length();
        focusX = (event.getX(0) + event.getX(1)) / 2;
        focusY = (event.getY(0) + event.getY(1)) / 2;
        if (action == MotionEvent.ACTION_POINTER_DOWN || !inProgress) {
            startSpan = span;
            inProgress = listener.onScaleBegin(view, this);
        } else if (action == MotionEvent.ACTION_MOVE && listener.onScale(view, this)) {
            startSpan = span;
        }
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public float getScale() {
        return startSpan > 0 ? span / startSpan : 1f;
    }

    /** The current span vector, from the first finger to the second. */
    public AngleTracker getSpanVector() {
        return spanVector;
    }

    public abstract static class ScaleGestureListener {
        public abstract boolean onScaleBegin(View view, ScaleGestureHelper helper);

        public abstract boolean onScale(View view, ScaleGestureHelper helper);
    }
}
