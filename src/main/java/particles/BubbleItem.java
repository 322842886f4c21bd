package particles;

import android.graphics.Bitmap;

/** A water bubble: the engine moves it up (move(false)), wobbling a little. */
public class BubbleItem extends Particle {
    public BubbleItem(Bitmap bitmap, int height, int width) {
        super(bitmap, width, height, 1.0f, 4.0f, 0.5f);
    }
}
