/*
 * Runs the tattoo editor from start to finish under Robolectric. Choosing from the picker must put
 * a StickerView into the editing layout. Backing out must open an exit dialog that shows a native
 * ad from the preloaded slot list. Pressing yes must save the picture, and the test checks that
 * its centre pixel is white.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.StartActivity;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.common.NativeAdHolder;
import sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TattoosTest {

    @Test
    public void thePickerOpensAtOnceAndYesInTheExitDialogSavesTheTattoo() {
        Tattoos editor = EditorTests.open(Tattoos.class);
        EditorTests.pick(editor, "Tattoos", 301, "position");
        assertTrue(((RelativeLayout) editor.findViewById(R.id.relative_sixpack)).getChildAt(0) instanceof StickerView);

        // This slot already holds an ad and is marked loaded before the back presses, so the exit
        // dialog finds an ad ready. The asserts below expect exactly one ad view in the
        // placeholder and the loading view gone.
        NativeAdHolder slot = new NativeAdHolder();
        slot.setNativeAd(new UnifiedNativeAd());
        slot.markLoaded();
        StartActivity.adSlots = Collections.singletonList(slot);
        editor.onBackPressed(); // closes the tool strip
        editor.onBackPressed();
        // Runs work posted to the main thread so the dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(1, ((FrameLayout) exit.findViewById(R.id.fl_adplaceholder)).getChildCount());
        assertEquals(View.GONE, exit.findViewById(R.id.adload).getVisibility());

        // Yes on the exit dialog must save, and the saved picture's centre must be white.
        exit.findViewById(R.id.yes_exit).performClick();
        Bitmap image = EditorTests.saved(editor, "sixpacks_pat");
        assertTrue(EditorTests.white(image.getPixel(image.getWidth() / 2, image.getHeight() / 2)));
    }
}
