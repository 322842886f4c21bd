package gesture;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger pinch detector that reports scale, focus and the span vector between the first two
 * pointers, so a listener can scale, move and rotate a view. Coordinates are those of the events it
 * is fed. The measures are taken against the last state the listener accepted: onScale returning
 * false keeps the previous state, true makes the current event the new reference.
 */
public class ScaleRotateDetector {

    /**
     * Callbacks for a pinch. onScaleEnd has an empty default, so listeners override only what they
     * use.
     */
    public static class ScaleRotateListener {
        public boolean onScale(View view, ScaleRotateDetector detector) {
            return false;
        }

        public boolean onScaleBegin(View view, ScaleRotateDetector detector) {
            return true;
        }

        public void onScaleEnd(View view, ScaleRotateDetector detector) {
        }
    }

    private final ScaleRotateListener listener;
    private boolean inProgress;
    private final PointF prevSpan = new PointF();
    private final PointF currSpan = new PointF();
    private float focusX, focusY;

    public ScaleRotateDetector(ScaleRotateListener listener) {
        this.listener = listener;
    }

    /**
     * DOWN and UP only reset the detector and MOVE is ignored while no pinch runs, so feeding an
     * event twice does no harm. Always returns true, so the view keeps getting the gesture.
     */
    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!inProgress && event.getPointerCount() >= 2) {
                    measure(event);
                    prevSpan.set(currSpan);
                    inProgress = listener.onScaleBegin(view, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    measure(event);
                    if (listener.onScale(view, this)) {
                        prevSpan.set(currSpan);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    listener.onScaleEnd(view, this);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                inProgress = false;
                break;
        }
        return true;
    }

    private void measure(MotionEvent event) {
        float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
        currSpan.set(x1 - x0, y1 - y0);
        focusX = (x0 + x1) / 2f;
        focusY = (y0 + y1) / 2f;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Ratio of the current finger distance to the reference one; 1 when the reference is zero.
     */
    public float getScaleFactor() {
        float prev = prevSpan.length();
        return prev > 0 ? currSpan.length() / prev : 1f;
    }

    /**
     * Vector from the first pointer to the second in the latest measured event.
     */
    public PointF getCurrentSpanVector() {
        return currSpan;
    }

    /**
     * Span vector of the reference state that getScaleFactor measures against.
     */
    public PointF getPreviousSpanVector() {
        return prevSpan;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }
}
