package particles;

import android.graphics.Bitmap;

/**
 * A heart: drifts down and sways. The engine also passes its loveType, which nothing in the app
 * sets (always 0), so there is one kind of heart and the value is not used.
 */
public class LoveHeartItem extends Particle {
    public LoveHeartItem(Bitmap bitmap, int height, int width, int loveType) {
        super(bitmap, width, height, 1.0f, 3.0f, 1.5f);
    }
}
