// Stand-in for the AppLovin MAX SDK's MaxAdViewAdListener (com.applovin.mediation), which can't be linked here.
package com.applovin.mediation;

/**
 * Told about a MAX banner's events: those of any MAX ad, plus expanding and collapsing.
 */
public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
