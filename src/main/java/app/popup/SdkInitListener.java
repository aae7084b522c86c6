/*
 * Handles IronSource init completion for IronSourceAds by installing a LevelPlay interstitial
 * listener and requesting the first ad. A successful show is reported to AdsHelper with the stored
 * activity. A close or a failed show calls onFinished on IronSourceAds.popupCallback and requests
 * the next ad, so the caller resumes either way.
 */
package app.popup;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import app.ads.AdsHelper;

class SdkInitListener implements InitializationListener {

    /**
     * Kept from IronSourceAds.init so that AdsHelper.onAdShown has an activity when an ad appears
     * later.
     */
    final Activity activity;

    @Override
    public void onInitializationComplete() {
        IronSourceAds.log("is onInitializationComplete");

        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                IronSourceAds.log("IS onAdReady");
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                IronSourceAds.log("IS onAdLoadFailed " + ironSourceError.getErrorCode() + " " + ironSourceError.getErrorMessage());
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                IronSourceAds.log("IS onAdOpened");
            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
                IronSourceAds.log("IS onAdShowSucceeded");
                AdsHelper.onAdShown(activity);
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                IronSourceAds.log("IS onAdShowFailed");
                // Reads the callback set by the latest showPopup; it is null if showPopup has
                // never stored one.
                AdsHelper.AdCallback callback = IronSourceAds.popupCallback;
                if (callback != null) {
                    callback.onFinished();
                }
                // Reloads so that shouldShowPopup can find a ready ad on its next check.
                IronSource.loadInterstitial();

            }

            @Override
            public void onAdClicked(AdInfo adInfo) {

            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                IronSourceAds.log("IS onAdClosed");
                AdsHelper.AdCallback callback = IronSourceAds.popupCallback;
                if (callback != null) {
                    callback.onFinished();
                }
                IronSource.loadInterstitial();

            }
        });
        // Requests the first ad; the listener is registered before this call, so no load event is
        // missed.
        IronSource.loadInterstitial();

    }

    SdkInitListener(Activity activity) {
        this.activity = activity;
    }

}
