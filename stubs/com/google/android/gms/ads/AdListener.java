// Stand-in for the AdMob SDK's AdListener (com.google.android.gms.ads), which can't be linked here.
package com.google.android.gms.ads;

/**
 * Told about a banner's events. Every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
