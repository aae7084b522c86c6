// Stand-in for the AdMob SDK's NativeAd (com.google.android.gms.ads.nativead), which can't be linked here: an empty native ad; nothing is fetched.
package com.google.android.gms.ads.nativead;

/**
 * A loaded native ad, with no assets.
 */
public class NativeAd {

    /** Holds nothing, so there is nothing to release. */
    public void destroy() {
    }

    /**
     * Told of each native ad an AdLoader loads.
     */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
