// Stand-in for a listener of the Unity Ads SCAR adapter (com.unity3d.scar.adapter.common), which can't be linked here; its obfuscated name g_2 is kept as the app uses it.
package com.unity3d.scar.adapter.common;

/**
 * Told about an ad's events, passed on from a gms AdListener.
 */
public interface g_2 {

    void onAdLoaded();

    void onAdFailedToLoad(int errorCode, String errorMessage);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
