// Stand-in for the AdMob SDK's OnInitializationCompleteListener (com.google.android.gms.ads.initialization), which can't be linked here.
package com.google.android.gms.ads.initialization;

/**
 * Told once MobileAds.initialize is done.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
