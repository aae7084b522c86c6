// Stand-in for the AdMob SDK's InitializationStatus (com.google.android.gms.ads.initialization), which can't be linked here: an empty status handed to the init listener.
package com.google.android.gms.ads.initialization;

/**
 * What MobileAds.initialize reports on completion. The app only receives it, so it carries nothing.
 */
public class InitializationStatus {
}
