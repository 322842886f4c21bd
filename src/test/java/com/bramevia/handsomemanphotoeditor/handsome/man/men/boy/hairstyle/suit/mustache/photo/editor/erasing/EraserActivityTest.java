/*
 * Tests the background eraser on a 100 by 100 picture passed in through
 * Dresses_Activity.foregroundbmp. open() fixes the view, its bitmap size and a zero finger offset.
 * Tests then drive seek bars, buttons and synthetic touches and read pixels back from the view's
 * final bitmap. Covered: brush offset, size and square shape, restore, colour-area erase, lasso
 * cuts, magnifier, pinch zoom, and the save or back result. Several views and the result are read
 * through static fields on EraserActivity and EraserImageView.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.erasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities.Dresses_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.common.TestTouch;

/** The eraser on a picture that is red on its left half and blue on its right half. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {
    private EraserActivity activity;
    private EraserImageView view;
    /**
     * Size of the view's working bitmap; tests take coordinates from it rather than assuming 100.
     */
    private int w;
    private int h;

    private void open() {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 50; x++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
        Dresses_Activity.foregroundbmp = picture;
        // Reset because the hint state is static and would otherwise carry over from a test that
        // closed it.
        EraserActivity.eraseHintDismissed = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class).putExtra("from", "dress");
        activity = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        idle();
        view = (EraserImageView) ((ViewGroup) activity.findViewById(R.id.eraser_container)).getChildAt(0);
        w = view.getFinalBitmap().getWidth();
        h = view.getFinalBitmap().getHeight();
        // Zero offset, so a touch acts right under the finger unless a test sets one.
        seek(R.id.offset_seekbar, 0);
    }

    private static void idle() {
        // Advances the main looper clock by a second, so delayed work posted within that time runs
        // too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void seek(int id, int progress) {
        ((SeekBar) activity.findViewById(id)).setProgress(progress);
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * One finger through the points, down at the first and up at the last. The view is drawn after
     * each, as the screen would be (brush strokes reach the picture when drawn).
     */
    private void touch(float... xy) {
        long t = SystemClock.uptimeMillis();
        Canvas frame = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < xy.length; i += 2) {
            // With three points (six floats), i is 0, 2 and 4: down, move, then up at 4 = length -
            // 2. Two points give just down and up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
            view.draw(frame);
        }
        idle();
    }

    private int pixel(float x, float y) {
        return view.getFinalBitmap().getPixel((int) x, (int) y);
    }

    @Test
    public void brushErasesAboveTheFingerAndUndoRedoReplayIt() {
        open();
        // Offset 30 puts the brush 30 px above the finger. The stroke runs along h/2 + 30, so
        // pixels at h/2 go transparent on both colours while the finger's own row stays red.
        seek(R.id.offset_seekbar, 30);
        seek(R.id.size_seekbar, 10);
        View undo = activity.findViewById(R.id.eraser_undo);
        View redo = activity.findViewById(R.id.eraser_redo);
        assertFalse(undo.isEnabled());

        touch(5, h / 2f + 30, w / 4f, h / 2f + 30, w - 5, h / 2f + 30);
        assertEquals(0, Color.alpha(pixel(w / 4f, h / 2f)));
        assertEquals(0, Color.alpha(pixel(w * 3 / 4f, h / 2f)));
        assertEquals(Color.RED, pixel(w / 4f, h / 2f + 30));
        // 15 px above the erased row is beyond a size-10 brush, so blue survives there.
        assertEquals(Color.BLUE, pixel(w * 3 / 4f, h / 2f - 15));
        assertTrue(undo.isEnabled());
        assertEquals(View.VISIBLE, EraserActivity.headerText.getVisibility());

        // Undo brings the stroke back, disables undo and enables redo; redo erases again and
        // disables itself.
        click(R.id.eraser_undo);
        assertEquals(Color.RED, pixel(w / 4f, h / 2f));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        click(R.id.eraser_redo);
        assertEquals(0, Color.alpha(pixel(w / 4f, h / 2f)));
        assertFalse(redo.isEnabled());
    }

    @Test
    public void closedHintStaysClosedAndSquareBrushAndRestoreBrush() {
        open();
        click(R.id.erase_hint);
        seek(R.id.size_seekbar, 40);
        click(R.id.brush_shape);
        assertTrue(view.isSquareShape());
        touch(w / 4f, h / 2f, w / 4f + 1, h / 2f);
        // a 40 px square takes this corner, 21 px from the centre, which a round brush leaves
        assertEquals(0, Color.alpha(pixel(w / 4f - 15, h / 2f - 15)));

        // Restore mode paints the original back at the centre and the corner alike. The hint
        // closed at the start stays gone after all the touches.
        click(R.id.mode_restore);
        touch(w / 4f, h / 2f, w / 4f + 1, h / 2f);
        assertEquals(Color.RED, pixel(w / 4f, h / 2f));
        assertEquals(Color.RED, pixel(w / 4f - 15, h / 2f - 15));
        assertEquals(View.GONE, EraserActivity.eraseHint.getVisibility());
    }

    @Test
    public void colourTapErasesTheWholeSameColourAreaOnly() {
        // Runs AsyncTask work inline on the calling thread, so the colour fill is finished when
        // touch() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open();
        click(R.id.mode_auto);
        touch(w / 4f, h / 2f, w / 4f, h / 2f);
        // Corners and bottom of the red left half, up to 3 px from the seam, all go transparent.
        // Blue just right of the seam and in the far corner stays.
        for (float[] p : new float[][]{{0, 0}, {w / 4f, h / 2f}, {w / 2f - 3, h - 1}, {0, h - 1}}) {
            assertEquals(0, Color.alpha(pixel(p[0], p[1])));
        }
        assertEquals(Color.BLUE, pixel(w / 2f + 3, 0));
        assertEquals(Color.BLUE, pixel(w - 1, h - 1));

        click(R.id.eraser_undo);
        assertEquals(Color.RED, pixel(0, h - 1));
        click(R.id.eraser_redo);
        assertEquals(0, Color.alpha(pixel(0, h - 1)));
    }

    @Test
    public void colourFillOnAWorkerReportsItsHistoryOnTheMainThread() {
        // Runs each task on a real worker thread but waits for it, so the fill happens off the
        // main thread yet is done before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(work -> {
            Thread worker = new Thread(work);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        open();
        List<Thread> callers = new ArrayList<>();
        // Records the thread of each history callback; every one must be the main looper thread.
        view.setUndoRedoListener(new EraserImageView.UndoRedoListener() {
            @Override
            public void onUndoChanged(boolean enabled, int historyIndex) {
                callers.add(Thread.currentThread());
            }

            @Override
            public void onRedoChanged(boolean enabled, int redoIndex) {
                callers.add(Thread.currentThread());
            }
        });
        click(R.id.mode_auto);
        touch(w / 4f, h / 2f, w / 4f, h / 2f);
        assertEquals(0, Color.alpha(pixel(w / 4f, h / 2f)));
        assertFalse(callers.isEmpty());
        for (Thread caller : callers) {
            assertSame(Looper.getMainLooper().getThread(), caller);
        }
    }

    @Test
    public void lassoCutsInsideThenKeepsOnlyInside() {
        open();
        click(R.id.mode_lasso);
        click(R.id.inside_cut_layout);
        assertEquals(activity.getString(R.string.warn_draw_path), ShadowToast.getTextOfLatestToast());

        float a = w / 8f;
        float b = w / 2f;
        // A closed square from (w/8, w/8) to (w/2, w/2) and back to the start. (w/4, w/4) is
        // inside; (w/4, h-5) and (w-5, w/4) are outside.
        touch(a, a, b, a, b, b, a, b, a, a);
        assertEquals(View.VISIBLE, EraserActivity.lassoCutLayout.getVisibility());
        click(R.id.inside_cut_layout);
        assertEquals(0, Color.alpha(pixel(w / 4f, w / 4f)));
        assertEquals(Color.RED, pixel(w / 4f, h - 5));

        // The outside cut brings the inside back to red, so it replaces the inside cut rather than
        // adding to it. It also clears both colours outside.
        click(R.id.outside_cut_layout);
        assertEquals(Color.RED, pixel(w / 4f, w / 4f));
        assertEquals(0, Color.alpha(pixel(w / 4f, h - 5)));
        assertEquals(0, Color.alpha(pixel(w - 5, w / 4f)));
    }

    @Test
    public void fingerDownFadesTheHintAndShowsTheTouchedSpotInTheMagnifier() {
        open();
        View magnifier = activity.findViewById(R.id.magnifier);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 3 / 4f, h / 2f, 0));
        // The hint starts its fade on the down event itself, before the looper runs.
        assertSame(EraserImageView.fadeOutAnim, EraserActivity.eraseHint.getAnimation());
        idle();
        assertEquals(View.VISIBLE, magnifier.getVisibility());
        Bitmap lens = Bitmap.createBitmap(magnifier.getWidth(), magnifier.getHeight(), Bitmap.Config.ARGB_8888);
        magnifier.draw(new Canvas(lens));
        // (r, r) lies half the lens height in from its top and left edges, where the touched blue
        // spot is expected.
        int r = magnifier.getHeight() / 2;
        // near the right edge, the lens sits in the top left corner
        assertEquals(Color.BLUE, lens.getPixel(r, r));

        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, w * 3 / 4f, h / 2f, 0));
        idle();
        assertEquals(View.INVISIBLE, magnifier.getVisibility());
    }

    @Test
    public void pinchZoomsTheContainer() {
        open();
        View container = activity.findViewById(R.id.eraser_container);
        float c = w / 2f;
        // The second finger goes down 40 px from the first, then both spread to 80 px apart. The
        // ratio 80 / 40 = 2, so the container's scale must reach 2.
        TestTouch.touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - 20, c, c + 20, c);
        TestTouch.touch(view, MotionEvent.ACTION_MOVE, c - 40, c, c + 40, c);
        idle();
        assertEquals(2f, container.getScaleX(), 0.01f);
    }

    @Test
    public void saveHandsTheEditedPictureBackAndBackDoesNot() {
        open();
        touch(w / 4f, h / 2f, w / 4f + 1, h / 2f);
        click(R.id.eraser_save);
        // Saving returns RESULT_OK and publishes the edited bitmap through the static finalBitmap,
        // with the erased spot transparent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(EraserActivity.saved);
        assertEquals(0, Color.alpha(EraserActivity.finalBitmap.getPixel(w / 4, h / 2)));

        // A fresh activity replaces the fields; backing out must finish with RESULT_CANCELED and
        // leave saved false.
        open();
        click(R.id.eraser_back);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(EraserActivity.saved);
    }
}
