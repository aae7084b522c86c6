// Stand-in for the AdMob SDK's MobileAds (com.google.android.gms.ads), which can't be linked here: initialization only reports that it is done; nothing is contacted.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Entry point of the ad SDK.
 */
public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Reports completion to the listener later on the main looper, never inside this call.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInitializationComplete(new InitializationStatus());
        });
    }
}
