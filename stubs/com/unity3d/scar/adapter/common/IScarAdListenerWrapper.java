// Stand-in for the ad listener of the Unity Ads SCAR adapter (com.unity3d.scar.adapter.common), which can't be linked here.
package com.unity3d.scar.adapter.common;

/**
 * Told about an ad's events, passed on from a gms AdListener.
 */
public interface IScarAdListenerWrapper {

    void onAdLoaded();

    void onAdFailedToLoad(int errorCode, String errorMessage);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
