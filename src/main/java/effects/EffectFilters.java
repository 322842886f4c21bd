package effects;

import android.graphics.Bitmap;

/**
 * The colour effects of the effects screens, by index: 0 none, 1 grayscale, 2 sepia, 3 negative,
 * 4 warm, 5 cool, 6 vivid, 7 muted, 8 posterize, 9 black and white, 10 faded, 11 bright,
 * 12 high contrast, 13 channel swap. Each is computed pixel by pixel into a new bitmap; the source
 * is only read, so it may be immutable and shared, and no view is touched (worker threads call it).
 */
public class EffectFilters {

    public static final int COUNT = 14;

    public static Bitmap applyEffect(int effect, Bitmap src) {
        if (effect < 0 || effect >= COUNT) {
            throw new IllegalArgumentException("effect " + effect + " is not in 0.." + (COUNT - 1));
        }
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = applyToPixel(effect, pixels[i]);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    private static int applyToPixel(int effect, int color) {
        int a = color >>> 24;
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        float luma = 0.299f * r + 0.587f * g + 0.114f * b;
        float nr = r, ng = g, nb = b;
        switch (effect) {
            case 1: // grayscale
                nr = ng = nb = luma;
                break;
            case 2: // sepia
                nr = 0.393f * r + 0.769f * g + 0.189f * b;
                ng = 0.349f * r + 0.686f * g + 0.168f * b;
                nb = 0.272f * r + 0.534f * g + 0.131f * b;
                break;
            case 3: // negative
                nr = 255 - r;
                ng = 255 - g;
                nb = 255 - b;
                break;
            case 4: // warm: more red, less blue
                nr = r + 30;
                nb = b - 30;
                break;
            case 5: // cool: less red, more blue
                nr = r - 30;
                nb = b + 30;
                break;
            case 6: // vivid: saturation x1.8
                nr = luma + 1.8f * (r - luma);
                ng = luma + 1.8f * (g - luma);
                nb = luma + 1.8f * (b - luma);
                break;
            case 7: // muted: saturation x0.4
                nr = luma + 0.4f * (r - luma);
                ng = luma + 0.4f * (g - luma);
                nb = luma + 0.4f * (b - luma);
                break;
            case 8: // posterize: 4 levels a channel
                nr = (r / 64) * 85;
                ng = (g / 64) * 85;
                nb = (b / 64) * 85;
                break;
            case 9: // black and white at half luminance
                nr = ng = nb = luma >= 128 ? 255 : 0;
                break;
            case 10: // faded: lifted blacks, less contrast
                nr = 64 + 0.7f * r;
                ng = 64 + 0.7f * g;
                nb = 64 + 0.7f * b;
                break;
            case 11: // bright
                nr = 1.25f * r;
                ng = 1.25f * g;
                nb = 1.25f * b;
                break;
            case 12: // high contrast around mid grey
                nr = 128 + 1.6f * (r - 128);
                ng = 128 + 1.6f * (g - 128);
                nb = 128 + 1.6f * (b - 128);
                break;
            case 13: // channel swap: red, green, blue from blue, red, green
                nr = b;
                ng = r;
                nb = g;
                break;
            default: // 0: the photo as it is
                break;
        }
        return (a << 24) | (clamp(nr) << 16) | (clamp(ng) << 8) | clamp(nb);
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }
}
