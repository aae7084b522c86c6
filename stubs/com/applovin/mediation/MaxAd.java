// Stand-in for the AppLovin MAX SDK's MaxAd (com.applovin.mediation), which can't be linked here: only the type handed to listeners.
package com.applovin.mediation;

/**
 * A MAX ad as its listener sees it. The app only receives it, so it carries nothing.
 */
public class MaxAd {
}
