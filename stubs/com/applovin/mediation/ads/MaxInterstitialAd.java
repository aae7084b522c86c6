// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd (com.applovin.mediation.ads), which can't be linked here: a load always succeeds and a show is reported at once; nothing is fetched or displayed.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * A MAX interstitial. Ready after a load, until it is shown or destroyed.
 */
public class MaxInterstitialAd {

    private MaxAdListener listener;
    private volatile boolean ready;
    private boolean destroyed;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * Becomes ready and reports onAdLoaded later on the main looper, never inside this call,
     * unless destroyed by then.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            ready = true;
            if (listener != null) listener.onAdLoaded(new MaxAd());
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * When ready, reports onAdDisplayed then onAdHidden at once, in that order, and is no longer
     * ready. Otherwise reports onAdDisplayFailed.
     */
    public void showAd() {
        MaxAdListener l = listener;
        MaxAd ad = new MaxAd();
        if (!ready) {
            if (l != null) l.onAdDisplayFailed(ad, new MaxError("No ad is ready to show."));
            return;
        }
        // Cleared first, so a load started from a callback is not undone.
        ready = false;
        if (l != null) {
            l.onAdDisplayed(ad);
            l.onAdHidden(ad);
        }
    }

    /**
     * No longer ready; a load still pending is then not reported.
     */
    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
