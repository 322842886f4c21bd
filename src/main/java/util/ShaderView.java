package util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The eraser's magnifier: a round lens of radius 75 dp in the top left or top right corner of this
 * view, which is laid out across the screen's width from its top left corner.
 */
public class ShaderView extends View {
    private final int lensRadius;
    private Paint maskPaint;
    private Paint brush;
    private int radius;
    private boolean leftSide = true;
    private boolean squareShape;

    public ShaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lensRadius = DisplayUtils.dpToPx(context, 75);
    }

    /**
     * maskPaint's shader already maps the touched point of the picture to the lens centre. The
     * brush outline (radius in pixels, square or round) is drawn at that centre with brush.
     * restoreMode does not change the picture.
     */
    public void updateMagnifier(Paint maskPaint, Paint brush, int radius, boolean restoreMode, boolean leftSide, boolean squareShape) {
        this.maskPaint = maskPaint;
        this.brush = new Paint(brush);
        this.radius = radius;
        this.leftSide = leftSide;
        this.squareShape = squareShape;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskPaint == null) return;
        float cx = leftSide ? lensRadius : getWidth() - lensRadius;
        float cy = lensRadius;
        canvas.drawCircle(cx, cy, lensRadius, maskPaint);
        if (squareShape) {
            canvas.drawRect(cx - radius, cy - radius, cx + radius, cy + radius, brush);
        } else {
            canvas.drawCircle(cx, cy, radius, brush);
        }
    }
}
