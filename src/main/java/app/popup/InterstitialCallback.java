/*
 * Forwards IronSource interstitial events for the popup manager: load results go to the manager's
 * PopupListener, and opening and closing are reported to AdsManager. Closing or a failed show
 * hands back the pending object and starts loading the next ad.
 */
package app.popup;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import app.ads.AdsManager;
import app.util.Logger;

class InterstitialCallback implements InterstitialListener {
    /**
     * Gives access to the owning manager's listener and close notification; the manager's listener
     * can be null, so each use of it is guarded.
     */
    final PopupInitListener initListener;

    @Override
    public void onInterstitialAdReady() {
        Logger.log("onInterstitialAdReady IS");
        if (initListener.manager.listener != null) {
            initListener.manager.listener.onPopupLoaded();
        }
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        Logger.logError("onInterstitialAdLoadFailed IS: " + ironSourceError.getErrorCode() + "  " + ironSourceError.getErrorMessage());
        if (initListener.manager.listener != null) {
            initListener.manager.listener.onPopupFailed();
        }
    }

    @Override
    public void onInterstitialAdOpened() {

        if (AdsManager.getInstance() != null) {
            AdsManager.getInstance().onPopupShown();
        }
    }

    @Override
    public void onInterstitialAdClosed() {
        if (AdsManager.getInstance() != null) {
            AdsManager.getInstance().onPopupShown();
        }
        // Close notification delivers the object stored when the popup was shown and then clears
        // it.
        initListener.manager.notifyPopupClosed();
        // Requests the next interstitial so a ready ad can exist for the next show check.
        IronSource.loadInterstitial();
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        // A failed show is handled like a close, so a caller waiting on onPopupClosed still
        // resumes.
        initListener.manager.notifyPopupClosed();
        IronSource.loadInterstitial();
    }

    @Override
    public void onInterstitialAdClicked() {
    }

    InterstitialCallback(PopupInitListener initListener) {
        this.initListener = initListener;
    }

}
