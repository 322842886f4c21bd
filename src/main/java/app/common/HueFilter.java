/*
 * Builds a ColorFilter that rotates hue by an angle in degrees, by post-concatenating a 5x5
 * hue-rotation colour matrix weighted by fixed red, green and blue luminance factors.
 */
package app.common;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class HueFilter {

    private static final float LUM_RED = 0.213f;
    private static final float LUM_GREEN = 0.715f;
    private static final float LUM_BLUE = 0.072f;

    public static ColorFilter createHueFilter(float degrees) {
        ColorMatrix colorMatrix = new ColorMatrix();
        applyHueRotation(colorMatrix, degrees);
        return new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Degrees are clamped to -180..180 and turned into radians, so 270 acts as 180 (pi), and a
     * zero angle returns with src untouched. The new matrix is post-concatenated, so it applies
     * after whatever src already does, while alpha and the offset column pass through.
     */
    public static void applyHueRotation(ColorMatrix src, float degrees) {
        degrees = clamp(degrees, 180.0F) / 180.0F * (float) Math.PI;
        if (degrees == 0) {
            return;
        }
        float cosVal = (float) Math.cos(degrees);
        float sinVal = (float) Math.sin(degrees);
        float[] mat = new float[] {
                LUM_RED + cosVal * (1 - LUM_RED) + sinVal * (-LUM_RED), LUM_GREEN + cosVal * (-LUM_GREEN) + sinVal * (-LUM_GREEN), LUM_BLUE + cosVal * (-LUM_BLUE) + sinVal * (1 - LUM_BLUE), 0f, 0f,
                LUM_RED + cosVal * (-LUM_RED) + sinVal * 0.143f, LUM_GREEN + cosVal * (1 - LUM_GREEN) + sinVal * 0.140f, LUM_BLUE + cosVal * (-LUM_BLUE) + sinVal * -0.283f, 0f, 0f,
                LUM_RED + cosVal * (-LUM_RED) + sinVal * (-(1 - LUM_RED)), LUM_GREEN + cosVal * (-LUM_GREEN) + sinVal * LUM_GREEN, LUM_BLUE + cosVal * (1 - LUM_BLUE) + sinVal * LUM_BLUE, 0f, 0f,
                0f, 0f, 0f, 1f, 0f,
                0f, 0f, 0f, 0f, 1f
        };
        src.postConcat(new ColorMatrix(mat));
    }

    /**
     * Returns hue limited to the range -value to value.
     */
    protected static float clamp(float hue, float value) {
        return Math.min(value, Math.max(-value, hue));
    }
}
