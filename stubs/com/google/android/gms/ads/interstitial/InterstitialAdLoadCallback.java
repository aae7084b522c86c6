// Stand-in for the AdMob SDK's InterstitialAdLoadCallback (com.google.android.gms.ads.interstitial), which can't be linked here.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Told how {@link InterstitialAd#load} ended. Both methods do nothing unless overridden.
 */
public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
