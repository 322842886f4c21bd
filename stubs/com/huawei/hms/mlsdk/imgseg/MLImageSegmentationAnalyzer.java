/*
 * Stand-in for Huawei ML Kit image segmentation (HMS ML SDK), which is not served here. Only the
 * members that this app calls. The analyser finds no outline: the foreground it returns is the
 * whole input picture, and it reports on the main thread.
 */
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

public final class MLImageSegmentationAnalyzer {
    private final MLImageSegmentationSetting setting;

    public MLImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
        this.setting = setting;
    }

    /**
     * The foreground is an ARGB_8888 copy of the frame's whole picture. A frame without a picture,
     * or with a recycled one, fails.
     */
    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        return new Task<>(() -> {
            Bitmap picture = frame.readBitmap();
            if (picture == null) {
                throw new IllegalArgumentException("The frame has no picture");
            }
            return new MLImageSegmentation(picture.copy(Bitmap.Config.ARGB_8888, true));
        });
    }
}
