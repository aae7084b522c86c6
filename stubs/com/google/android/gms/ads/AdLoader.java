// Stand-in for the AdMob SDK's AdLoader (com.google.android.gms.ads), which can't be linked here: it hands out empty native ads; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads native ads. Each requested ad is reported later on the main looper, never inside
 * {@link #loadAds}.
 */
public class AdLoader {

    private final NativeAd.OnNativeAdLoadedListener listener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * Reports {@code maxNumberOfAds} ads, one post each.
     */
    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (int i = 0; i < maxNumberOfAds; i++) {
            handler.post(() -> {
                if (listener != null) listener.onNativeAdLoaded(new NativeAd());
            });
        }
    }

    public static class Builder {

        private NativeAd.OnNativeAdLoadedListener listener;

        /** The unit id is not used: every ad is a stand-in. */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Told of failed requests; a stand-in request never fails, so it is never called. */
        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
