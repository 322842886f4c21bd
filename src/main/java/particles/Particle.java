package particles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * A sprite drifting through the wallpaper surface. The engine spawns it, moves it one frame at a
 * time, draws it, and pulls it to the finger once a touch lands near it.
 */
abstract class Particle {
    private static final Random RANDOM = new Random();

    private final Bitmap bitmap;
    private final int width;
    private final int height;
    private final float minSpeed;
    private final float maxSpeed;
    private final float sway;
    private float x;
    private float y;
    private float speed;
    private float phase;
    private boolean touched;

    Particle(Bitmap bitmap, int width, int height, float minSpeed, float maxSpeed, float sway) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.sway = sway;
        reset();
    }

    /** Respawns at a random place inside the surface with a new speed, no longer touched. */
    public void reset() {
        x = RANDOM.nextFloat() * Math.max(0, width - bitmap.getWidth());
        y = RANDOM.nextFloat() * Math.max(0, height - bitmap.getHeight());
        speed = minSpeed + RANDOM.nextFloat() * (maxSpeed - minSpeed);
        phase = RANDOM.nextFloat() * 6.28f;
        touched = false;
    }

    /** Advances one frame, down or up, swaying sideways; past the far edge it comes back in at the near one. */
    public void move(boolean down) {
        y += down ? speed : -speed;
        phase += 0.05f;
        x += (float) Math.sin(phase) * sway;
        if (y > height || y < -bitmap.getHeight()) {
            x = RANDOM.nextFloat() * Math.max(0, width - bitmap.getWidth());
            y = down ? -bitmap.getHeight() : height;
        }
    }

    /** Moves a fifth of the way that puts its centre on the touch point; once there it lets go. */
    public void followTouch(float touchX, float touchY) {
        float dx = touchX - bitmap.getWidth() / 2.0f - x;
        float dy = touchY - bitmap.getHeight() / 2.0f - y;
        x += dx / 5.0f;
        y += dy / 5.0f;
        if (Math.abs(dx) < 2.0f && Math.abs(dy) < 2.0f) {
            touched = false;
        }
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    /** Left edge. */
    public float getX() {
        return x;
    }

    /** Top edge. */
    public float getY() {
        return y;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isTouched() {
        return touched;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }
}
