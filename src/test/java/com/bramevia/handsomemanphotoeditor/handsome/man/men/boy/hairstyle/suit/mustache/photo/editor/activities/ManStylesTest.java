/*
 * Robolectric tests for the ManStyles editor, run with native graphics so that sticker bitmaps
 * hold real pixels. Each test opens the editor through EditorTests, taps a toolbar category and
 * picks an item, which must leave a StickerView as the first child of the canvas layout. The tests
 * then save that sticker, recolour it, fade it, flip it and cancel an edit on it. A test that
 * saves sets SplashScreenActivity.adShowCount first, because the save path depends on that static
 * ad state.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import app.common.EditorAssets;
import sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManStylesTest {

    /**
     * Counts the entries in the ".Images" folder under EditorAssets.saveDirectory. File.list
     * returns null while the folder does not exist, and that counts as 0, so a first save compares
     * 0 with 1.
     */
    private static int savedImages() {
        String[] names = new File(EditorAssets.saveDirectory, ".Images").list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void aPickedHairStyleIsSavedOnceAndItsPathReturned() {
        ManStyles editor = EditorTests.open(ManStyles.class);
        editor.findViewById(R.id.hair_styles).performClick();
        EditorTests.pick(editor, "Spike", 102, "position");
        RelativeLayout canvas = editor.findViewById(R.id.relative);
        // The picked hair style has to be the canvas's first child, because the save that follows
        // renders this sticker.
        assertTrue(canvas.getChildAt(0) instanceof StickerView);

        // no interstitial and an ad already shown: this path saved twice
        SplashScreenActivity.adShowCount = 1;
        // The test compares counts taken before and after the save rather than a fixed number, so
        // images left in the folder by earlier tests do not break it.
        int before = savedImages();
        editor.findViewById(R.id.image_edit_save).performClick();
        EditorTests.saved(editor, "man_styles");
        // A second write from this path would make the count before + 2, so this checks for
        // exactly one new file.
        assertEquals(before + 1, savedImages());
    }

    @Test
    public void theToolBarRecoloursFadesAndFlipsTheSticker() {
        ManStyles editor = EditorTests.open(ManStyles.class);
        editor.findViewById(R.id.beard).performClick();
        EditorTests.pick(editor, "Beard", 102, "position");
        StickerView sticker = (StickerView) ((RelativeLayout) editor.findViewById(R.id.relative)).getChildAt(0);

        editor.findViewById(R.id.color).performClick();
        // Idling the main looper for a second lets work that the tap posted with a delay run
        // before the colour list's visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView colors = editor.findViewById(R.id.pick_color);
        assertEquals(View.VISIBLE, colors.getVisibility());
        // The list offers one entry for each colour in EditorAssets.materialColors.
        assertEquals(EditorAssets.materialColors.length, colors.getAdapter().getItemCount());
        colors.findViewHolderForAdapterPosition(3).itemView.performClick();
        // white times the colour is the colour
        assertEquals(ContextCompat.getColor(editor, R.color.meterial3), sticker.getMainBitmap().getPixel(5, 5));

        ((SeekBar) editor.findViewById(R.id.opacity_seekbar)).setProgress(51);
        // Progress 51 gives an opacity of 0.2, which matches progress / 255 (51 / 255 = 0.2).
        assertEquals(0.2f, sticker.getOpacity(), 0.001f);

        editor.findViewById(R.id.flip).performClick();
        // The flip also waits on posted work, so the looper is idled again before getFlip is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sticker.getFlip());
    }

    @Test
    public void cancelOnAPlacedStickerUndoesItsEditAndKeepsIt() {
        ManStyles editor = EditorTests.open(ManStyles.class);
        editor.findViewById(R.id.beard).performClick();
        EditorTests.pick(editor, "Beard", 102, "position");
        // The shared helper takes this screen's ids for the confirm button, canvas, opacity bar
        // and cancel button, so the same check can run on editors whose layouts use other ids.
        EditorTests.cancelEditOfPlacedSticker(editor, R.id.yes, R.id.relative, R.id.opacity_seekbar, R.id.no);
    }
}
