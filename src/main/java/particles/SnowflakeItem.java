package particles;

import android.graphics.Bitmap;

/** A snowflake: falls slowly and sways. */
public class SnowflakeItem extends Particle {
    public SnowflakeItem(Bitmap bitmap, int height, int width) {
        super(bitmap, width, height, 1.0f, 3.0f, 1.0f);
    }
}
