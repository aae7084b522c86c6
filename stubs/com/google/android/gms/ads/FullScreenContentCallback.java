// Stand-in for the AdMob SDK's FullScreenContentCallback (com.google.android.gms.ads), which can't be linked here.
package com.google.android.gms.ads;

/**
 * Told what happens to a shown full-screen ad (app-open or interstitial). Every method does nothing
 * unless overridden.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
