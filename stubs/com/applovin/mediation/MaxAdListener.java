// Stand-in for the AppLovin MAX SDK's MaxAdListener (com.applovin.mediation), which can't be linked here.
package com.applovin.mediation;

/**
 * Told about a MAX ad's events.
 */
public interface MaxAdListener {

    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
