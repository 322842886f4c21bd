/*
 * Stand-in for Huawei ML Kit image segmentation (HMS ML SDK), which is not served here. Only the
 * members that this app calls. The analyser finds no outline: the foreground it returns is the
 * whole input picture, and it reports on the main thread.
 */
package com.huawei.hms.mlsdk.imgseg;

/** Which segmentation to run; the stand-in runs the same one for every setting. */
public final class MLImageSegmentationSetting {
    public static final int BODY_SEG = 0;

    private final int analyzerType;
    private final boolean exact;

    private MLImageSegmentationSetting(int analyzerType, boolean exact) {
        this.analyzerType = analyzerType;
        this.exact = exact;
    }

    public static final class Factory {
        private int analyzerType = BODY_SEG;
        private boolean exact;

        public Factory setAnalyzerType(int analyzerType) {
            this.analyzerType = analyzerType;
            return this;
        }

        public Factory setExact(boolean exact) {
            this.exact = exact;
            return this;
        }

        public MLImageSegmentationSetting create() {
            return new MLImageSegmentationSetting(analyzerType, exact);
        }
    }
}
