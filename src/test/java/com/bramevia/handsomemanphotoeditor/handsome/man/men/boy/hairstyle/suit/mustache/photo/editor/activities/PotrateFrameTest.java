/*
 * Robolectric tests, with native graphics, for the PotrateFrame editor. A picked frame is laid
 * over the photo. A save returns the written path, or ends with RESULT_CANCELED when the file
 * cannot be written. One finger moves the photo under the frame, and two fingers scale and turn
 * it. "No" in the exit dialog closes the screen without a result. Editors are opened through
 * EditorTests, and frames arrive as pack files built by EditorTests.packFile.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import static app.common.TestTouch.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.common.TestStorage;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PotrateFrameTest {

    @Test
    public void aDownloadedFrameGoesOverThePhotoAndTheSaveReturnsItsPath() throws Exception {
        PotrateFrame editor = EditorTests.open(PotrateFrame.class);
        editor.findViewById(R.id.motivation).performClick();
        // frame categories come back as a pack file
        EditorTests.pick(editor, "Motivation", 220, EditorTests.packFile(editor, 30, 60));
        // The frame view has to hold the pack's bitmap at its own 30x60 size, so the downloaded
        // frame is shown without being resized.
        Bitmap frame = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.frame_potrate_image)).getDrawable()).getBitmap();
        assertEquals(30, frame.getWidth());
        assertEquals(60, frame.getHeight());

        editor.findViewById(R.id.potrate_save).performClick();
        EditorTests.saved(editor, "potrate_pat");
    }

    @Test
    public void aSaveThatCannotBeWrittenIsNotReturnedAsSaved() throws Exception {
        PotrateFrame editor = EditorTests.open(PotrateFrame.class);
        // a plain file where the save folder goes
        File frames = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".Frames");
        frames.getParentFile().mkdirs();
        // createNewFile must succeed, so that the save folder's path really is a regular file and
        // creating a folder there fails.
        assertTrue(frames.createNewFile());

        editor.findViewById(R.id.potrate_save).performClick();
        assertTrue(editor.isFinishing());
        // A failed write finishes the screen with RESULT_CANCELED instead of returning a path as
        // saved.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

        // The blocking file is removed before the second case, so that the failure there comes
        // only from the full disk that TestStorage.fullDisk sets up.
        assertTrue(frames.delete());
        PotrateFrame full = EditorTests.open(PotrateFrame.class);
        TestStorage.fullDisk(frames, full, "fileName");
        full.findViewById(R.id.potrate_save).performClick();
        assertTrue(full.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(full).getResultCode());
    }


    @Test
    public void thePhotoUnderTheFrameMovesWithOneFingerAndScalesAndTurnsWithTwo() {
        PotrateFrame editor = EditorTests.open(PotrateFrame.class);
        View capture = editor.findViewById(R.id.capture_portate_rel_layout);
        ImageView photo = editor.findViewById(R.id.bg_potrate_image);
        // All the touches start at the centre of the capture layout.
        float x = capture.getWidth() / 2f, y = capture.getHeight() / 2f;

        touch(capture, MotionEvent.ACTION_DOWN, x, y);
        touch(capture, MotionEvent.ACTION_MOVE, x + 30, y + 10);
        touch(capture, MotionEvent.ACTION_UP, x + 30, y + 10);
        // A drag of 30,10 must move the photo by the same 30,10, within half a pixel.
        assertEquals(30, photo.getTranslationX(), 0.5f);
        assertEquals(10, photo.getTranslationY(), 0.5f);

        // Pointer index 1 shifted into the action's index bits marks the pointer-down and
        // pointer-up events as the second finger's.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(capture, MotionEvent.ACTION_DOWN, x, y);
        touch(capture, MotionEvent.ACTION_POINTER_DOWN | second, x, y, x + 40, y);
        // the span turns by 90 degrees and doubles
        touch(capture, MotionEvent.ACTION_MOVE, x + 20, y - 20, x + 20, y + 60);
        touch(capture, MotionEvent.ACTION_POINTER_UP | second, x + 20, y - 20, x + 20, y + 60);
        touch(capture, MotionEvent.ACTION_UP, x + 20, y - 20);
        // The vector between the fingers goes from (40,0) to (0,80). Its length doubles from 40 to
        // 80, which gives scale 2, and its angle goes from 0 to 90 degrees.
        assertEquals(2f, photo.getScaleX(), 0.01f);
        assertEquals(90f, photo.getRotation(), 0.5f);
    }

    @Test
    public void noInTheExitDialogClosesWithoutAResult() {
        PotrateFrame editor = EditorTests.open(PotrateFrame.class);
        editor.onBackPressed();
        // onBackPressed opens the exit dialog, and idling the looper lets the dialog show before
        // its button is found.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_exit).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // There is no result intent at all, so the caller receives neither data nor a path.
        assertNull(shadowOf(editor).getResultIntent());
    }
}
