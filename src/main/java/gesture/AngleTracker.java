package gesture;

import android.graphics.PointF;

/**
 * A two-finger span vector (from the first finger to the second). set(PointF) keeps the vector at
 * the start of a gesture; getAngle measures how far a later span has turned from it.
 */
public class AngleTracker extends PointF {

    /**
     * Signed angle in degrees from {@code from} to {@code to}, in (-180, 180]; positive turns
     * clockwise on screen, as View.setRotation does.
     */
    public static float getAngle(PointF from, PointF to) {
        double degrees = Math.toDegrees(Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x));
        if (degrees > 180) {
            degrees -= 360;
        } else if (degrees <= -180) {
            degrees += 360;
        }
        return (float) degrees;
    }
}
