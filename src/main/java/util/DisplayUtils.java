package util;

import android.content.Context;

public class DisplayUtils {

    /** Density-independent pixels to pixels, rounded: 20 dp at density 2 is 40 px. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
