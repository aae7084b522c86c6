// Stand-in for the AdMob SDK's legacy InterstitialAd (com.google.android.gms.ads), which can't be linked here: only the type, as the app merely holds one.
package com.google.android.gms.ads;

/**
 * The older interstitial type, distinct from {@code interstitial.InterstitialAd}. The app only
 * passes it around, so it has no members.
 */
public class InterstitialAd {
}
