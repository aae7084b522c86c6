package app.ads2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.scar.adapter.common.IScarAdListenerWrapper;

import app.callback.AdCallback;

/**
 * Passes ad events on to the adapter's listener. Only a successful load also reaches the optional
 * AdCallback.
 */
public class InterstitialAdWrapper {

    private IScarAdListenerWrapper listener;

    public InterstitialAdWrapper(InterstitialAd interstitialAd, IScarAdListenerWrapper listener) {
        this.interstitialAd = interstitialAd;
        this.listener = listener;
    }

    private AdCallback callback;
    private InterstitialAd interstitialAd;
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // The listener is used without a null check, so the constructor must receive one.
            // The AdCallback may be unset.
            listener.onAdLoaded();
            if(callback != null)
                callback.onAdLoaded();
        }

        @Override
        public void onAdClicked() {
            listener.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            listener.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            listener.onAdFailedToLoad(loadAdError.getCode(), loadAdError.toString());
        }

        @Override
        public void onAdOpened() {
            listener.onAdOpened();
        }
    };

    /**
     * Callers attach this to the ad themselves; the constructor does not.
     */
    public AdListener getAdListener() {
        return adListener;
    }

    public void setListener(AdCallback adCallback){
        this.callback = adCallback;
    }
}
