package particles;

import android.graphics.Bitmap;

/** A rain drop: falls fast and straight. Unlike the other items it takes width before height. */
public class RainDropItem extends Particle {
    public RainDropItem(Bitmap bitmap, int width, int height) {
        super(bitmap, width, height, 8.0f, 14.0f, 0.0f);
    }
}
