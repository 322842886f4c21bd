/*
 * Robolectric tests of the background-eraser screen. start() puts a red 120x160 photo in
 * EditorAssets.lastPreviewBitmap, builds the activity and waits for the loading dialog to close.
 * addSticker answers the Sticker_Selection request with a blue 60x60 PNG and returns the layer
 * added to the static imageAdd. touch sends events to that layer's middle, computed from the
 * static screen size. The activity's statics (imageAdd, confirmDialog, screenWidth, screenHeight,
 * savedJsonPath) are read directly, so the tests depend on them pointing at the most recent
 * activity.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.erasing.EraserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.common.EditorAssets;
import app.common.EraserImageView;
import app.common.TestStorage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BgEraserSelectionTest {

    static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Runs every task that is already due on the main looper, without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BgEraserSelection start() {
        // as CategoriesActivity does: the photo in lastPreviewBitmap, request 30, no extras
        EditorAssets.lastPreviewBitmap = solid(120, 160, Color.RED);
        BgEraserSelection a = Robolectric.buildActivity(BgEraserSelection.class).setup().get();
        idle();
        // the cut-out is on screen (the stand-in's foreground is the whole photo), the loading gone
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    /** The sticker button, then Sticker_Selection's result: returns the new layer. */
    private EraserImageView addSticker(BgEraserSelection a) throws Exception {
        // A file holding an empty JSON object, with its parent directories created, must exist at
        // savedJsonPath before the sticker button is clicked.
        File list = new File(BgEraserSelection.savedJsonPath);
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), "{}".getBytes());
        a.findViewById(R.id.bg_eraser_sticker).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Sticker_Selection.class.getName(), picker.getComponent().getClassName());

        // The 60x60 size is built into touch (60 / 2.3 and +30) and into the expected left edge of
        // screenWidth / 2 - 30.
        File png = new File(a.getFilesDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            solid(60, 60, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        // The new layer is expected to be appended, so it is the child at the old count.
        int before = BgEraserSelection.imageAdd.getChildCount();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("sticker", png.getPath()));
        idle();
        assertEquals(before + 1, BgEraserSelection.imageAdd.getChildCount());
        return (EraserImageView) BgEraserSelection.imageAdd.getChildAt(before);
    }

    private static void touch(EraserImageView layer, int action, float dx, float dy) {
        // the sticker's middle, where setBitmap centres it
        float x = BgEraserSelection.screenWidth / 2f + dx;
        // With screenHeight 800 this gives 400 - 26.09 + 30 = 403.91, the sticker's vertical
        // middle.
        float y = (float) (BgEraserSelection.screenHeight / 2 - 60 / 2.3) + 30 + dy;
        // Every event has event time 0, so repeated touches come one right after another in event
        // time, which the double-tap test relies on.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        layer.dispatchTouchEvent(e);
        e.recycle();
    }

    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    @Test
    public void stickerResultBecomesALayerThatOneFingerMoves() throws Exception {
        BgEraserSelection a = start();
        EraserImageView layer = addSticker(a);
        float[] before = values(layer.getImageMatrix());
        // A left edge at half the screen width minus half of 60 means the sticker is centred
        // horizontally.
        assertEquals(BgEraserSelection.screenWidth / 2 - 30, before[Matrix.MTRANS_X], 0.5f);

        touch(layer, MotionEvent.ACTION_DOWN, 0, 0);
        touch(layer, MotionEvent.ACTION_MOVE, 40, 25);
        touch(layer, MotionEvent.ACTION_UP, 40, 25);
        float[] after = values(layer.getImageMatrix());
        // One finger moved by (40, 25) must shift the layer's translation by exactly that, within
        // half a pixel.
        assertEquals(before[Matrix.MTRANS_X] + 40, after[Matrix.MTRANS_X], 0.5f);
        assertEquals(before[Matrix.MTRANS_Y] + 25, after[Matrix.MTRANS_Y], 0.5f);
    }

    @Test
    public void doubleTapThenDeleteRemovesTheLayer() throws Exception {
        BgEraserSelection a = start();
        EraserImageView layer = addSticker(a);
        // Down, up, down at the same point is the double tap that shows the delete confirmation.
        touch(layer, MotionEvent.ACTION_DOWN, 0, 0);
        touch(layer, MotionEvent.ACTION_UP, 0, 0);
        touch(layer, MotionEvent.ACTION_DOWN, 0, 0);
        assertTrue(BgEraserSelection.confirmDialog.isShowing());

        BgEraserSelection.confirmDialog.findViewById(R.id.positive_button).performClick();
        idle();
        assertFalse(BgEraserSelection.confirmDialog.isShowing());
        // -1 means the layer is no longer a child of imageAdd.
        assertEquals(-1, BgEraserSelection.imageAdd.indexOfChild(layer));
    }

    @Test
    public void eraseRefinesTheCutOutInTheEraser() {
        BgEraserSelection a = start();
        a.findViewById(R.id.bg_eraser_erase).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("bg", started.getStringExtra("from"));
        // The eraser is built from the very intent the screen started, so it receives the same
        // "from" extra and picture.
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, started).setup().get();
        idle();
        // it had a picture to edit, so it stays open
        assertFalse(eraser.isFinishing());
        eraser.findViewById(R.id.eraser_save).performClick();
        // Feeding the eraser's own result code back copies the real exchange between the two
        // screens.
        shadowOf(a).receiveResult(started, shadowOf(eraser).getResultCode(), null);
        ImageView image = a.findViewById(R.id.bg_eraser_image);
        // Same object, not just the same pixels: the screen shows EraserActivity's static
        // finalBitmap.
        assertSame(EraserActivity.finalBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void saveReturnsAPathThatDecodesAndBackCancels() {
        BgEraserSelection a = start();
        a.findViewById(R.id.bg_eraser_save).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // CategoriesActivity decodes "eraser_pat" as its new photo
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(a).getResultIntent().getStringExtra("eraser_pat"));
        // The saved picture is as wide as the imageAdd layer container.
        assertEquals(BgEraserSelection.imageAdd.getWidth(), saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // The red photo fills the middle, while the corner is fully transparent.
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)));

        // A second screen in the same test; start() resets the photo and replaces the static
        // state.
        BgEraserSelection b = start();
        b.findViewById(R.id.bg_eraser_back).performClick();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }

    @Test
    public void saveOnAFullDiskIsNotReturnedAsSaved() throws Exception {
        BgEraserSelection a = start();
        // With the .BgEraser folder under saveDirectory made to fail as a full disk, saving still
        // closes the screen, but reports RESULT_CANCELED instead of a path.
        TestStorage.fullDisk(new File(EditorAssets.saveDirectory, ".BgEraser"), a, "name");
        a.findViewById(R.id.bg_eraser_save).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void hintButtonOpensTheHintWhichCloses() {
        BgEraserSelection a = start();
        a.findViewById(R.id.bg_eraser_hint).performClick();
        Intent hint = shadowOf(a).getNextStartedActivity();
        assertEquals(Hint_Act.class.getName(), hint.getComponent().getClassName());

        Hint_Act h = Robolectric.buildActivity(Hint_Act.class, hint).setup().get();
        // A nonzero width shows the hint's erase button was sized by its layout.
        assertNotEquals(0, h.eraseButton.getLayoutParams().width);
        h.findViewById(R.id.closeacth).performClick();
        assertTrue(h.isFinishing());
    }
}
