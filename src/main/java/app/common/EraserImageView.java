/*
 * Shows an image that the user drags with one finger and scales and rotates with two, by
 * rebuilding a Matrix and passing it to setImageMatrix. A down counts only on a non-transparent
 * pixel of the drawing cache; it then brings the view to the front of BgEraserSelection.imageAdd,
 * and two such downs under 500 ms apart show BgEraserSelection.confirmDialog. The mode field
 * carries the gesture: 1 after ACTION_DOWN, 2 after ACTION_POINTER_DOWN, and NONE after
 * ACTION_POINTER_UP. Every move starts again from savedMatrix, so steps do not compound, and
 * onDraw marks the touch points in green.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.BgEraserSelection;

@SuppressLint("AppCompatCustomView")
public class EraserImageView extends ImageView {
    /**
     * Static, so shared by every instance; currentView is whichever instance last received a
     * touch.
     */
    public static boolean doubleTapped;
    public static ImageView currentView;
    private Bitmap bitmap;

    private float x1;
    private float y1;
    private float x2;
    private float y2;
    private float touchX;
    private float touchY;
    private Paint strokePaint;
    private Paint pointPaint;
    private Paint linePaint;
    private boolean matrixInitialized;
    /**
     * These choose which markers onDraw paints; the touch handler sets at most one of them and
     * clears both when a pointer lifts or the touch ends.
     */
    boolean drawSingle;
    boolean drawPair;

    public EraserImageView(Context context) {
        super(context);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3.0f);
        strokePaint.setColor(Color.GREEN);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(4.0f);
        pointPaint.setColor(Color.GREEN);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4.0f);
        linePaint.setColor(Color.GREEN);
    }

    private void logEvent(MotionEvent event) {
        String[] actions = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        String action = actions[event.getAction() & MotionEvent.ACTION_MASK];
        for (int i = 0; i < event.getPointerCount(); i++) {
            event.getPointerId(i);
            event.getX(i);
            event.getY(i);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawPair) {
            canvas.drawCircle(this.x1, this.y1, 30.0f, pointPaint);
            canvas.drawCircle(this.x2, this.y2, 30.0f, linePaint);
            canvas.drawLine(this.x1, this.y1, this.x2, this.y2, strokePaint);
        }
        if (drawSingle) {
            canvas.drawCircle(this.touchX, this.touchY, 26.0f, pointPaint);
        }
        invalidate();
    }

    long firstTapTime = 0;
    long secondTapTime = 0;
    int tapCount = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        currentView = this;
        logEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!matrixInitialized) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    );
                    setScaleType(ScaleType.MATRIX);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    setLayoutParams(params);
                    // Copies the displayed image matrix so the drag begins from what is on screen,
                    // not from identity.
                    final Matrix imageMatrix = currentView.getImageMatrix();

                    matrix.set(imageMatrix);
                }

                try {
                    // A pixel of 0 is fully transparent, and returning false lets the touch reach
                    // views underneath. A point outside the cache makes getPixel throw; that is
                    // caught and printed, and the touch carries on.
                    this.buildDrawingCache();
                    int pixel = this.getDrawingCache().getPixel((int) event.getX(), (int) event.getY());

                    // Ignore touches on transparent pixels
                    if (pixel == 0) {
                        return false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.invalidate();


                // Double-tap trace: the first down stores firstTapTime, and the second stores
                // secondTapTime and wraps tapCount to 0. If the two are under 500 ms apart, the
                // times reset, doubleTapped is set and the dialog shows. On a first down
                // secondTapTime is 0 or from an older pair, so the gap stays large.
                if (tapCount == 0) {
                    firstTapTime = System.currentTimeMillis();
                }

                if (tapCount == 1)
                    secondTapTime = System.currentTimeMillis();

                tapCount++;

                if (tapCount > 1)
                    tapCount = 0;
                if (Math.abs(secondTapTime - firstTapTime) < 500) {
                    secondTapTime = 0;
                    firstTapTime = 0;
                    tapCount = 0;
                    doubleTapped = true;

                    BgEraserSelection.confirmDialog.show();
                }

                // Removing and re-adding makes this view the last child of imageAdd, drawn above
                // its siblings; it is first detached from any other parent, since addView needs a
                // view with no parent.
                BgEraserSelection.imageAdd.removeView(currentView);
                if (currentView.getParent() != null) {
                    ((ViewGroup) currentView.getParent()).removeView(currentView);
                }
                BgEraserSelection.imageAdd.addView(currentView);
                // Anchors the drag, and a null startPoints keeps rotation off until a second
                // pointer lands.
                savedMatrix.set(matrix);
                downPoint.set(event.getX(), event.getY());
                mode = 1;
                startPoints = null;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                drawSingle = false;
                drawPair = false;
                invalidate();
                // With mode NONE, moves after lifting one of two fingers change nothing until the
                // next ACTION_DOWN.
                mode = NONE;
                startPoints = null;
                break;

            case MotionEvent.ACTION_MOVE:

                invalidate();

                if (mode == 1) {

                    drawSingle = true;
                    drawPair = false;
                    touchX = event.getX();
                    touchY = event.getY();

                    matrix.set(savedMatrix);
                    // A down at (100, 200) and a move to (130, 180) shift the saved matrix by (30,
                    // -20).
                    matrix.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);

                } else if (mode == 2) {

                    if (event.getPointerCount() != 2) {
                        break;
                    }

                    x1 = event.getX(0);
                    x2 = event.getX(1);
                    y1 = event.getY(0);
                    y2 = event.getY(1);
                    drawPair = true;
                    drawSingle = false;
                    invalidate();
                    float mDist = spacing(event);

                    matrix.set(savedMatrix);
                    // Scale is the current spacing over startSpacing, about the midpoint taken at
                    // pointer down, so 100 px growing to 150 px gives 1.5; a spacing of 10 px or
                    // less skips scaling.
                    if (mDist > 10f) {
                        float scale = mDist / startSpacing;// setting the scaling
                        matrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                    }

                    if (startPoints != null) {

                        currentAngle = angle(event);
                        float angle = (currentAngle - startAngle);

                        // Rotation is the change in the pointers' angle since pointer down, turned
                        // about the view centre, which integer division rounds down.
                        matrix.postRotate(angle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                drawSingle = false;
                drawPair = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                Point point = new Point();
                point.x = (int) event.getX();
                point.y = (int) event.getY();

                invalidate();
                invalidate();

                // Records the baseline that later moves compare against: spacing, matrix, midpoint
                // and angle of the first two pointers.
                startSpacing = spacing(event);
                savedMatrix.set(matrix);
                midpoint(midPoint, event);
                mode = 2;
                startPoints = new float[4];
                startPoints[0] = event.getX(0);
                startPoints[1] = event.getX(1);
                startPoints[2] = event.getY(0);
                startPoints[3] = event.getY(1);
                startAngle = angle(event);
                break;
        }
        setImageMatrix(matrix);
        invalidate();

        return true;

    }

    int mode = NONE;
    float startAngle = 0f;
    float currentAngle = 0f;
    PointF downPoint = new PointF();
    PointF midPoint = new PointF();
    float startSpacing = 1f;
    float[] startPoints = null;
    private static final int NONE = 0;
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    private void midpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, between -180 and 180 from atan2;
     * pointers at (100, 0) and (0, 0) give 0, and pointer 0 at (0, 100) gives 90.
     */
    private float angle(MotionEvent event) {
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);// converting radians to degrees
    }

    @SuppressLint("FloatMath")
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void setPosition(int position) {

    }

    /**
     * Takes a mutable ARGB_8888 copy, so later edits leave the caller's bitmap alone, and the
     * bitmap must be non-null. The matrix is reset, then the image is centred horizontally on
     * BgEraserSelection.screenWidth. Vertically it subtracts the height over 2.3, so a 1920 screen
     * and a 460 px bitmap put the top at 760 rather than the centred 730.
     */
    public void setBitmap(Bitmap bitmap) {
        this.matrix.reset(); // same thing as identity, just clears out the matrix.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        int bw = this.bitmap.getWidth();
        int bh = this.bitmap.getHeight();
        int res_x =  BgEraserSelection.screenWidth / 2 - (bw / 2);
        float res_y =  (float) (BgEraserSelection.screenHeight / 2 - (double) bh / 2.3);
        matrix.postTranslate(res_x, res_y);
        setScaleType(ScaleType.MATRIX);
        setImageBitmap(this.bitmap);
        setImageMatrix(matrix);
        this.invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }
}
