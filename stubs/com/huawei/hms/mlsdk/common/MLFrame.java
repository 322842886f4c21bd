/*
 * Stand-in for Huawei ML Kit image segmentation (HMS ML SDK), which is not served here. Only the
 * members that this app calls. The analyser finds no outline: the foreground it returns is the
 * whole input picture, and it reports on the main thread.
 */
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;

/** The picture an analyser reads. */
public final class MLFrame {
    private final Bitmap bitmap;

    private MLFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap readBitmap() {
        return bitmap;
    }

    public static final class Creator {
        private Bitmap bitmap;

        public Creator setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public MLFrame create() {
            return new MLFrame(bitmap);
        }
    }
}
