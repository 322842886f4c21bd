/*
 * Stand-in for Huawei ML Kit image segmentation (HMS ML SDK), which is not served here. Only the
 * members that this app calls. The analyser finds no outline: the foreground it returns is the
 * whole input picture, and it reports on the main thread.
 */
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

/** One result: the cut-out person on a transparent background (here the whole picture). */
public final class MLImageSegmentation {
    private final Bitmap foreground;

    MLImageSegmentation(Bitmap foreground) {
        this.foreground = foreground;
    }

    public Bitmap getForeground() {
        return foreground;
    }
}
