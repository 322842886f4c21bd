/*
 * Checks a StickerView's touch handling on a 300 by 300 frame with one 40 by 20 red picture: a tap
 * selects it, a one-finger drag moves it, and two fingers scale and turn it. It also checks that
 * the delete control of a selected sticker removes the view and reports one operation. Each check
 * reads pixels from a fresh drawing of the sticker.
 */
package sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.common.TestTouch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private FrameLayout canvas;
    private StickerView sticker;
    /**
     * Counted by the listeners set in setUp; JUnit makes a new instance for each test, so both
     * start at zero.
     */
    private int clicks, operations;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        canvas = new FrameLayout(activity);
        activity.setContentView(canvas, new FrameLayout.LayoutParams(300, 300));
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        sticker = new StickerView(activity, red);
        canvas.addView(sticker);
        sticker.setOnClickListener(v -> clicks++);
        sticker.setOperationListener(() -> operations++);
        // Runs the tasks queued on the main looper, such as layout, so the sticker has its size
        // before any touch or draw.
        shadowOf(Looper.getMainLooper()).idle();
        // placed in the middle at half the canvas: 150 x 75, x 75..225, y 112..188
    }

    /**
     * Draws only the sticker view into a new transparent bitmap, so a pixel is red only where the
     * picture lies.
     */
    private boolean red(int x, int y) {
        Bitmap shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(shot));
        return shot.getPixel(x, y) == Color.RED;
    }

    /**
     * Takes one x, y pair per pointer; the tests assert the result as whether the canvas took the
     * touch.
     */
    private boolean touch(int action, float... xy) {
        return TestTouch.touch(canvas, action, xy);
    }

    @Test
    public void oneFingerMovesTheStickerAndATapSelectsIt() {
        assertTrue(touch(MotionEvent.ACTION_DOWN, 150, 150));
        touch(MotionEvent.ACTION_UP, 150, 150);
        assertEquals(1, clicks);

        assertTrue(red(80, 150));
        touch(MotionEvent.ACTION_DOWN, 150, 150);
        touch(MotionEvent.ACTION_MOVE, 180, 150);
        touch(MotionEvent.ACTION_MOVE, 210, 150);
        touch(MotionEvent.ACTION_UP, 210, 150);
        assertEquals("a drag is no tap", 1, clicks);
        assertFalse(red(80, 150));
        // Moved 60 right, the body spans x 135..285, so 80 is off it and 280 is on it.
        assertTrue(red(280, 150));

        // a touch off the sticker is left to the canvas
        assertFalse(touch(MotionEvent.ACTION_DOWN, 20, 20));
    }

    @Test
    public void twoFingersScaleAndRotateAroundTheirMidpoint() {
        touch(MotionEvent.ACTION_DOWN, 120, 150);
        // Pointer index 1 goes into the action bits, and the second finger lands at (180, 150), 60
        // from the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 150, 180, 150);
        // the span turns by 90 degrees and doubles
        touch(MotionEvent.ACTION_MOVE, 150, 90, 150, 210);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 90, 150, 210);
        touch(MotionEvent.ACTION_UP, 150, 90);
        assertEquals(0, clicks);
        // now 150 wide and 300 tall around (150, 150)
        assertTrue(red(150, 20));
        assertTrue(red(150, 280));
        // The left edge is now at x 75, so x 40 lies outside.
        assertFalse(red(40, 150));
    }

    @Test
    public void theDeleteControlOfASelectedStickerRemovesIt() {
        touch(MotionEvent.ACTION_DOWN, 76, 113);
        touch(MotionEvent.ACTION_UP, 76, 113);
        // Runs any removal posted by the tap before the children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no control while not selected", 1, canvas.getChildCount());

        sticker.setisIntouch(true);
        // (70, 108) lies 5 and 4 px outside the body's top-left corner (75, 112), so only a
        // control drawn there can take it.
        touch(MotionEvent.ACTION_DOWN, 70, 108);
        touch(MotionEvent.ACTION_UP, 70, 108);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, canvas.getChildCount());
        assertEquals(1, operations);
    }
}
