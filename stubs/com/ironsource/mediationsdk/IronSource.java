// Stand-in for the ironSource SDK's IronSource (com.ironsource.mediationsdk), which can't be linked here: init and loads always succeed and a show is reported at once; nothing is contacted or displayed.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

/**
 * The SDK's static entry points, with one interstitial per process. Interstitial events go to both
 * listeners, whichever are set.
 */
public final class IronSource {

    /** Code of the IronSourceError reported when no interstitial is ready. */
    private static final int ERROR_NO_AD_READY = 1;

    private static volatile boolean interstitialReady;
    private static volatile InterstitialListener interstitialListener;
    private static volatile LevelPlayInterstitialListener levelPlayInterstitialListener;

    private IronSource() {
    }

    /**
     * Reports completion to the listener later on the main looper, never inside this call.
     */
    public static void init(Activity activity, String appKey, InitializationListener listener) {
        post(() -> {
            if (listener != null) listener.onInitializationComplete();
        });
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        levelPlayInterstitialListener = listener;
    }

    /**
     * Makes the interstitial ready and reports it later on the main looper, never inside this call.
     */
    public static void loadInterstitial() {
        post(() -> {
            interstitialReady = true;
            InterstitialListener l = interstitialListener;
            if (l != null) l.onInterstitialAdReady();
            LevelPlayInterstitialListener lp = levelPlayInterstitialListener;
            if (lp != null) lp.onAdReady(new AdInfo());
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * When ready, reports opened, show succeeded and closed at once, in that order, and is no
     * longer ready. Otherwise reports a show failure.
     */
    public static void showInterstitial() {
        InterstitialListener l = interstitialListener;
        LevelPlayInterstitialListener lp = levelPlayInterstitialListener;
        if (!interstitialReady) {
            IronSourceError error = new IronSourceError(ERROR_NO_AD_READY, "No interstitial is ready to show.");
            if (l != null) l.onInterstitialAdShowFailed(error);
            if (lp != null) lp.onAdShowFailed(error, new AdInfo());
            return;
        }
        // Cleared first, so a load started from a callback is not undone.
        interstitialReady = false;
        AdInfo adInfo = new AdInfo();
        if (l != null) l.onInterstitialAdOpened();
        if (lp != null) lp.onAdOpened(adInfo);
        if (l != null) l.onInterstitialAdShowSucceeded();
        if (lp != null) lp.onAdShowSucceeded(adInfo);
        if (l != null) l.onInterstitialAdClosed();
        if (lp != null) lp.onAdClosed(adInfo);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
