/*
 * Checks EffectFilters.applyEffect over its index range on small solid bitmaps. Index 0 copies the
 * photo, every index returns a new bitmap of the same width, and indices out of range throw.
 */
package effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EffectFiltersTest {

    @Test
    public void indexZeroIsThePhotoAndEveryEffectIsItsOwnNewBitmap() {
        int photo = Color.rgb(200, 100, 50);
        Bitmap src = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        src.eraseColor(photo);

        Bitmap same = EffectFilters.applyEffect(0, src);
        assertNotSame(src, same);
        assertEquals(photo, same.getPixel(3, 2));
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < EffectFilters.COUNT; i++) {
            Bitmap out = EffectFilters.applyEffect(i, src);
            assertEquals(4, out.getWidth());
            colours.add(out.getPixel(1, 1));
        }
        // Fourteen distinct colours at one pixel means each index gives this input a different
        // result. The source pixel must be left as it was.
        assertEquals(14, colours.size());
        assertEquals(photo, src.getPixel(1, 1));
    }

    @Test
    public void indicesOutsideTheFourteenEffectsAreRefused() {
        Bitmap src = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // -1 and 14 sit just outside 0..13. Each must throw IllegalArgumentException naming that
        // range, and fail() catches a call that returns normally.
        for (int index : new int[] {-1, 14}) {
            try {
                EffectFilters.applyEffect(index, src);
                fail("effect " + index);
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().contains("0..13"));
            }
        }
    }
}
