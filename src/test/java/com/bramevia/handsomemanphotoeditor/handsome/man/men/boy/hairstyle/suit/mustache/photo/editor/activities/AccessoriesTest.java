/*
 * Tests of the accessories editor built on the EditorTests helpers. The glasses button asks
 * FrameSelection (request 201) for a sticker, and the answer picks the cached white 40x20 image.
 * One test saves and checks the picture pixel by pixel; the other confirms the sticker, then edits
 * it and cancels.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode gives the saved picture real pixels to inspect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccessoriesTest {

    @Test
    public void pickedGlassesAreSavedWithoutTheStickerControls() {
        Accessories editor = EditorTests.open(Accessories.class);
        editor.findViewById(R.id.glasses).performClick();
        EditorTests.pick(editor, "Sunglasses", 201, "position");

        // the new sticker is selected: it shows its border and its red delete control
        editor.findViewById(R.id.access_save).performClick();
        Bitmap image = EditorTests.saved(editor, "accessory_pat");
        // The white sticker is expected in the middle of the blue photo.
        assertTrue(EditorTests.white(image.getPixel(image.getWidth() / 2, image.getHeight() / 2)));
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int p = image.getPixel(x, y);
                // Strong red with weak green and blue would be the delete control, which the saved
                // picture must not include.
                assertFalse("control at " + x + "," + y, Color.red(p) > 150 && Color.green(p) < 100 && Color.blue(p) < 100);
            }
        }
    }

    @Test
    public void cancelOnAPlacedStickerUndoesItsEditAndKeepsIt() {
        Accessories editor = EditorTests.open(Accessories.class);
        editor.findViewById(R.id.glasses).performClick();
        EditorTests.pick(editor, "Sunglasses", 201, "position");
        EditorTests.cancelEditOfPlacedSticker(editor, R.id.yes_access, R.id.relative_access, R.id.opacity_seekbar_acess, R.id.no_acess);
    }
}
