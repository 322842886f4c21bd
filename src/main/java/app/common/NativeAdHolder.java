/*
 * Holds one unified native ad and a loaded flag. markLoaded only ever sets the flag to true, and
 * setNativeAd leaves it alone, so the two are set separately.
 */
package app.common;

public class NativeAdHolder {

    private com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd;
    private boolean loaded;

    public com.google.android.gms.ads.formats.UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setNativeAd(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void markLoaded() {
        this.loaded = true;
    }
}
