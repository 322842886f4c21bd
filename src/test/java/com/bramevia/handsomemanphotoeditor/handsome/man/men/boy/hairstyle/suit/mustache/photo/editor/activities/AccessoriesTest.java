package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import sticker.StickerView;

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
        assertTrue(EditorTests.white(image.getPixel(image.getWidth() / 2, image.getHeight() / 2)));
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int p = image.getPixel(x, y);
                assertFalse("control at " + x + "," + y, Color.red(p) > 150 && Color.green(p) < 100 && Color.blue(p) < 100);
            }
        }
    }

    @Test
    public void cancelOnAPlacedStickerUndoesItsEditAndKeepsIt() {
        Accessories editor = EditorTests.open(Accessories.class);
        editor.findViewById(R.id.glasses).performClick();
        EditorTests.pick(editor, "Sunglasses", 201, "position");
        editor.findViewById(R.id.yes_access).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RelativeLayout stickers = editor.findViewById(R.id.relative_access);
        StickerView sticker = (StickerView) stickers.getChildAt(0);
        sticker.performClick();
        ((SeekBar) editor.findViewById(R.id.opacity_seekbar_acess)).setProgress(51);
        editor.findViewById(R.id.no_acess).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, stickers.getChildCount());
        assertEquals(1f, sticker.getOpacity(), 0.001f);
    }
}
