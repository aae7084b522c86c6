/*
 * Manages one MAX interstitial in static state, mirroring the AdMob interstitial in AdmobAds.
 * initialize registers test devices, selects the max mediation provider and starts the SDK, whose
 * listener sets the ready flag. maybeLoad requests an ad only when every guard holds. show plays
 * the ad on the UI thread or falls back to an AdMob interstitial. The listener reports the end to
 * the stored callback, resets the AdsManager full-screen flag and clears the slot. A failed load
 * turns the MAX config flag off and, when the network is max, asks AdmobAds for an interstitial.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.alnolor.base.dao.BaseConfig;

import java.util.Arrays;

import app.ads.AdsManager;

public class MaxInterstitials {

    private static String logTag="Applovin Max Ads";
    private static boolean initialized = false;
    /**
     * True from load until the load succeeds or fails. Showing or hiding an ad does not change it.
     */
    private static boolean loading = false;
    private static MaxInterstitialAd maxInterstitialAd = null;
    /**
     * show sets this callback. The listener finishes it after a hide or a display failure, or show
     * finishes it on the UI thread when neither network has an ad.
     */
    private static AdsHelper.AdCallback callback = null;

    /**
     * Drops the ad and the callback, so isReady turns false and maybeLoad may request again.
     */
    public static void clearState(){
        maxInterstitialAd = null;
        callback = null;
    }

    /**
     * Test devices and the mediation provider are applied on every call, before the initialized
     * check. Only the SDK start is skipped once the listener has set initialized.
     */
    public static void initialize(Context context)
    {
        registerTestDevices(context);
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        if (initialized) return;
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                initialized = true;
            }
        });
    }

    /**
     * Each call creates a new MaxInterstitialAd and replaces any held one. The listener captures
     * this activity for the dismissal hook and the AdMob fallback. The method is public and has no
     * guards, and AdmobAds calls it directly when an AdMob load fails.
     */
    public static void load(Activity activity)
    {
        loading = true;
        maxInterstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_UNIT_ID", activity);
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.d(logTag, "Ad was loaded.");
                loading = false;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.d(logTag, error.getMessage());
                // The slot is cleared before the fallback, so AdmobAds.showInterstitial no longer
                // finds a MAX ad ready. The config write that follows sets the MAX enable flag to
                // 0, so maybeLoad stops requesting and isEnabled reports false until the flag is 1
                // again. Config errors are ignored.
                loading = false;
                clearState();
                // Fall back to an AdMob interstitial
                if (AdsHelper.getAdNetwork(activity).equals("max")){
                    AdmobAds.loadInterstitial(activity);
                }
                try {
                    BaseConfig.GetConfigAds().setAds_max_enable(0);
                }catch (Exception e){
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                try{
                    // A failed display still finishes the callback, but without the after-dismiss
                    // hook that onAdHidden runs.
                    if (callback != null) callback.onFinished();
                }catch (Exception e){ e.printStackTrace(); }
                AdsManager.getInstance().setFullScreenShowing(false);
                clearState();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.d(logTag, "Ad showed fullscreen content.");
                AdsManager.getInstance().setFullScreenShowing(true);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.d(logTag, "Ad dismissed fullscreen content.");
                try{
                    // The hook runs first, then the callback, inside one try, so the flag reset
                    // and clearState still run if either throws.
                    AdsHelper.afterInterstitialDismissed(activity);
                    if (callback != null) callback.onFinished();
                }catch (Exception e){ e.printStackTrace(); }
                AdsManager.getInstance().setFullScreenShowing(false);
                clearState();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }
        });
        maxInterstitialAd.loadAd();
    }

    /**
     * Uses the same seven guards as AdmobAds.maybeLoadInterstitial, but tests for the max network
     * and the MAX enable flag. canShowInterstitial is computed before the if.
     */
    public static void maybeLoad(@NonNull Activity activity)
    {
        boolean available = AdsHelper.canShowInterstitial(activity);
        if (initialized
                && !loading
                && maxInterstitialAd == null
                && available
                && AdsHelper.adNetwork.equals("max")
                && BaseConfig.GetConfigAds().getAds_max_enable() == 1
                && BaseConfig.GetConfigAds().getAds_new_enable() == 1)
            load(activity);
    }

    /**
     * cb is stored before any check, so a null cb returns at once. When no MAX ad is ready and the
     * network is max, a loaded AdMob interstitial takes over. Otherwise the callback is finished
     * on the UI thread.
     */
    public static void show(Activity activity, AdsHelper.AdCallback cb)
    {
        callback = cb;
        if (callback == null) return;
        if (!isReady())
        {
            if (AdsHelper.getAdNetwork(activity).equals("max") && AdmobAds.isInterstitialLoaded()){
                AdmobAds.showInterstitial(activity, callback);
                return;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        callback.onFinished();
                    }catch (Exception e){ e.printStackTrace(); }
                }
            });
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // isReady is rechecked on the UI thread because state can change before the
                    // runnable runs; an ad no longer ready finishes the callback at once. The
                    // reference is dropped afterwards so the ad is not shown twice, while the
                    // listener still uses callback.
                    if (isReady()) maxInterstitialAd.showAd();
                    else callback.onFinished();
                }catch (Exception e){ e.printStackTrace(); }
                maxInterstitialAd = null;
            }
        });
    }

    /**
     * Passes a fixed list of 25 advertising ids to the SDK settings as test devices. initialize
     * calls it on every call.
     */
    private static void registerTestDevices(Context context)
    {
        AppLovinSdk.getInstance(context).getSettings().setTestDeviceAdvertisingIds( Arrays.asList("00000000-0000-0000-0000-000000000001",
                "00000000-0000-0000-0000-000000000002",
                "00000000-0000-0000-0000-000000000003",
                "00000000-0000-0000-0000-000000000004",
                "00000000-0000-0000-0000-000000000005",
                "00000000-0000-0000-0000-000000000006",
                "00000000-0000-0000-0000-000000000007",
                "00000000-0000-0000-0000-000000000008",
                "00000000-0000-0000-0000-000000000009",
                "00000000-0000-0000-0000-000000000010",
                "00000000-0000-0000-0000-000000000011",
                "00000000-0000-0000-0000-000000000012",
                "00000000-0000-0000-0000-000000000013",
                "00000000-0000-0000-0000-000000000014",
                "00000000-0000-0000-0000-000000000015",
                "00000000-0000-0000-0000-000000000016",
                "00000000-0000-0000-0000-000000000017",
                "00000000-0000-0000-0000-000000000018",
                "00000000-0000-0000-0000-000000000019",
                "00000000-0000-0000-0000-000000000020",
                "00000000-0000-0000-0000-000000000021",
                "00000000-0000-0000-0000-000000000022",
                "00000000-0000-0000-0000-000000000023",
                "00000000-0000-0000-0000-000000000024",
                "00000000-0000-0000-0000-000000000025"));
    }

    public static boolean isInitialized(){
        return initialized;
    }
    /** The SDK is ready and the config allows MAX. */
    public static boolean isEnabled(){
        return initialized && BaseConfig.GetConfigAds().getAds_max_enable() == 1;
    }
    public static boolean isReady(){
        return maxInterstitialAd != null && maxInterstitialAd.isReady();
    }
}
