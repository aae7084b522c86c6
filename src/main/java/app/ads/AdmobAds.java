/*
 * Holds the AdMob unit ids and, as process-wide static state, one app-open ad and one
 * interstitial, each with its own loading flag and caller callback. initializeAds sets the unit
 * ids from the package name and starts the SDK. Its completion listener marks the SDK ready and
 * preloads for the screen that AdsManager tracks. The maybeLoad methods request an ad only when
 * every guard holds, and the show methods play the ad on the UI thread. The full-screen callbacks
 * notify the stored callback, reset the AdsManager full-screen flag and clear the slot. A failed
 * load hands over to MaxInterstitials when the network is admob.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.alnolor.base.dao.BaseConfig;

import app.ads.AdsManager;

public class AdmobAds {
    
    /**
     * These four ids are public and mutable. initializeAds overwrites all four for one package,
     * and other packages keep these values. Each load reads its id when it builds the request, so
     * the ids must be set before the first load.
     */
    public static String bannerUnitId = "AAA";
    public static String nativeUnitId = "AAA";
    public static String appOpenUnitId = "AAA";
    public static String interstitialUnitId = "AAA";

    private static String logTag = "Admob Ads";

    /**
     * BannerAds also reads this flag through isInitialized, so no AdMob banner is built before it
     * turns true.
     */
    private static boolean sdkInitialized = false;
    /**
     * loadAppOpen sets this before the request goes out. Either load callback or finishLoading
     * clears it, and while it is true maybeLoadAppOpen sends no second request.
     */
    private static boolean appOpenLoading = false;
    private static boolean interstitialLoading = false;

    private static AppOpenAd appOpenAd = null;
    /**
     * showAppOpen stores this callback. It is invoked once the ad is dismissed or fails to show,
     * and clearAppOpen then sets it back to null.
     */
    public static AdsHelper.AdCallback appOpenCallback = null;

    private static InterstitialAd interstitialAd=null;
    public static AdsHelper.AdCallback interstitialCallback = null;

    /**
     * Drops both the ad and the callback. It runs after a dismissal, a show failure and a load
     * failure, so the next maybeLoadAppOpen finds the slot empty and may request again.
     */
    public static void clearAppOpen(){
        appOpenAd = null;
        appOpenCallback = null;
    }
    public static void clearInterstitial(){
        interstitialAd = null;
        interstitialCallback = null;
    }

    public static void initializeAds(Context context)
    {
        // The application package name selects the unit ids. The ids are reassigned on every call,
        // even after the SDK is ready, because the sdkInitialized guard comes later.
        String pack = context
                .getApplicationContext()
                .getPackageName();
        // Of the three packages named, only the third changes the unit ids. The first two branches
        // and any other package leave the current values.
        if (pack.equals("com.launcher.ios11.iphonex")) {
        }
        else if (pack.equals("com.xos.iphonex.iphone.applelauncher")) {

        }
        else if (pack.equals("com.launcher.launcher2022"))
        {
            bannerUnitId = "YOUR_ADMOB_BANNER_UNIT_ID";
            nativeUnitId = "YOUR_ADMOB_NATIVE_UNIT_ID";
            appOpenUnitId = "YOUR_ADMOB_APP_OPEN_UNIT_ID";
            interstitialUnitId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
        }

        // This return applies only once the completion listener has set sdkInitialized. A call
        // made before then reaches MobileAds.initialize again.
        if (sdkInitialized) return;
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // maybeLoadAppOpen, maybeLoadInterstitial and NativeAds.loadAds all test this
                // flag, so no request goes out before the SDK reports ready.
                sdkInitialized = true;
                onSdkReady();
            }
        });
    }

    /**
     * Runs when the SDK reports ready and reads the activity that AdsManager tracks. On the four
     * listed screen classes it calls AdsHelper.prepare, and on the theme class it also starts
     * native loading. A null activity throws inside the try, and the exception is only printed.
     */
    private static void preloadForScreen()
    {
        try {
            Activity activity = AdsManager
                    .getInstance()
                    .activityTracker
                    .getCurrentActivity();
            String actName = activity.getClass().getName();
            // The class names must match exactly, so a subclass of a listed activity does not
            // count.
            if (actName.equals("com.ralrefen.openlauncher.activity.start.SplashActivity") ||
                actName.equals("com.ralrefen.openlauncher.activity.start.PermissionActivity") ||
                actName.equals("com.ralrefen.openlauncher.activity.settings.SettingsActivity") ||
                actName.equals("com.ralrefen.openlauncher.activity.ThemeActivity")) {
                AdsHelper.prepare();
            }
            if (actName.equals("com.ralrefen.openlauncher.activity.ThemeActivity")){
                NativeAds.loadAds(activity);
            }
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * appOpenLoading is set before the request is built, so a maybeLoadAppOpen call made while the
     * request is out sees it as pending. The activity passed in is captured here and later handed
     * to the dismissal hook and to the MAX fallback.
     */
    private static void loadAppOpen(@NonNull Activity activity)
    {
        appOpenLoading = true;
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AppOpenAd.load(activity, appOpenUnitId, adRequest,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        Log.d(logTag, "Ad OpenApp was loaded.");
                        appOpenLoading = false;
                        appOpenAd = ad;
                        // The full-screen callback is attached at load time. Whichever code later
                        // calls show therefore gets the flag updates and the cleanup below.
                        appOpenAd.setFullScreenContentCallback(
                            new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.d(logTag, "Ad OpenApp dismissed fullscreen content.");
                                    try{
                                        // The after-dismiss hook runs before the caller's
                                        // callback. An exception from either is printed, and the
                                        // flag reset and clear still run, so the slot is freed for
                                        // the next load.
                                        AdsHelper.afterAppOpenDismissed(activity);
                                        if (appOpenCallback != null) appOpenCallback.onFinished();
                                    }catch (Exception e){ e.printStackTrace(); }
                                    AdsManager.getInstance().setFullScreenShowing(false);
                                    clearAppOpen();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Log.e(logTag, "Ad OpenApp failed to show fullscreen content.");
                                    try{
                                        if (appOpenCallback != null) appOpenCallback.onFinished();
                                    }catch (Exception e){ e.printStackTrace(); }
                                    AdsManager.getInstance().setFullScreenShowing(false);
                                    clearAppOpen();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    Log.d(logTag, "Ad OpenApp showed fullscreen content.");
                                    // AdMob ads of both formats and MaxInterstitials all set this
                                    // same AdsManager flag.
                                    AdsManager.getInstance().setFullScreenShowing(true);
                                }
                            });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A load failure clears the pending flag and the slot. This also drops any
                        // callback that showAppOpen has already stored.
                        Log.d(logTag, loadAdError.getMessage());
                        appOpenLoading = false;
                        clearAppOpen();
                        // Fall back to an AppLovin interstitial
                        if (AdsHelper.getAdNetwork(activity).equals("admob")){
                            MaxInterstitials.load(activity);
                        }
                    }
                });
    }
    /**
     * This method is public and has no guards. Unlike maybeLoadInterstitial, it tests neither the
     * SDK flag, a pending request nor the config. MaxInterstitials calls it directly when a MAX
     * load fails.
     */
    public static void loadInterstitial(@NonNull Activity activity)
    {
        interstitialLoading = true;
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        InterstitialAd.load(activity, interstitialUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                Log.d(logTag, "Ad Popup was loaded.");
                interstitialLoading = false;
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(logTag, "Ad Popup dismissed fullscreen content.");
                                try {
                                    // The order matches the app-open path: first the after-dismiss
                                    // hook, then the caller's callback. Both sit in one try, so
                                    // the flag reset and clear still follow if either throws.
                                    AdsHelper.afterInterstitialDismissed(activity);
                                    if (interstitialCallback != null) interstitialCallback.onFinished();
                                }catch (Exception e){ e.printStackTrace(); }
                                AdsManager.getInstance().setFullScreenShowing(false);
                                clearInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e(logTag, "Ad Popup failed to show fullscreen content.");
                                try {
                                    if (interstitialCallback != null) interstitialCallback.onFinished();
                                }catch (Exception e){ e.printStackTrace(); }
                                AdsManager.getInstance().setFullScreenShowing(false);
                                clearInterstitial();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d(logTag, "Ad Popup showed fullscreen content.");
                                AdsManager.getInstance().setFullScreenShowing(true);
                            }
                        });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(logTag, loadAdError.getMessage());
                interstitialLoading = false;
                clearInterstitial();
                // Fall back to an AppLovin interstitial
                if (AdsHelper.getAdNetwork(activity).equals("admob")){
                    MaxInterstitials.load(activity);
                }
                try {
                    // A failed interstitial load writes 0 to the AdMob enable flag.
                    // maybeLoadAppOpen, maybeLoadInterstitial and NativeAds.loadAds then stop
                    // requesting until it is 1 again. Config errors are ignored.
                    BaseConfig.GetConfigAds().setAds_admob_enable(0);
                }catch (Exception e){
                }
            }
        });
    }
    
    /**
     * A request goes out only when every guard holds. canShowAppOpen is evaluated before the if,
     * so it runs even when a later test fails. Example: SDK ready, nothing pending, no ad held,
     * helper allows it, network admob, admob_enable 1 but new_enable 0 gives no request.
     */
    public static void maybeLoadAppOpen(@NonNull Activity activity)
    {
        boolean available = AdsHelper.canShowAppOpen(activity);
        if (sdkInitialized
                && !appOpenLoading
                && appOpenAd == null
                && available
                && AdsHelper.adNetwork.equals("admob")
                && BaseConfig.GetConfigAds().getAds_admob_enable() == 1
                && BaseConfig.GetConfigAds().getAds_new_enable() == 1)
            loadAppOpen(activity);
    }

    /**
     * Uses the same seven guards as maybeLoadAppOpen, with canShowInterstitial in place of
     * canShowAppOpen.
     */
    public static void maybeLoadInterstitial(@NonNull Activity activity)
    {
        boolean available = AdsHelper.canShowInterstitial(activity);
        if (sdkInitialized
                && !interstitialLoading
                && interstitialAd == null
                && available
                && AdsHelper.adNetwork.equals("admob")
                && BaseConfig.GetConfigAds().getAds_admob_enable() == 1
                && BaseConfig.GetConfigAds().getAds_new_enable() == 1)
            loadInterstitial(activity);
    }

    /**
     * The callback is stored before any check, so a null cb also drops an earlier callback. With
     * no ad loaded the method returns without calling cb, unlike showInterstitial.
     */
    public static void showAppOpen(@NonNull final Activity activity, AdsHelper.AdCallback cb)
    {
        appOpenCallback = cb;
        if (appOpenCallback == null) return;
        if (appOpenAd == null) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try{
                    if (appOpenAd !=null) appOpenAd.show(activity);
                }catch (Exception e){ e.printStackTrace(); }
                // Afterwards isAppOpenLoaded reports false, while appOpenCallback stays set for
                // the full-screen callback.
                appOpenAd = null;
            }
        });
    }

    /**
     * There are three outcomes. A loaded AdMob ad is shown on the UI thread. Otherwise, if the
     * network is admob and a MAX ad is ready, MaxInterstitials.show takes the same cb. Otherwise
     * cb is finished on the UI thread without an ad.
     */
    public static void showInterstitial(final Activity activity, AdsHelper.AdCallback cb)
    {
        interstitialCallback = cb;
        if (interstitialCallback == null) return;
        if (isInterstitialLoaded())
        {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (interstitialAd != null) interstitialAd.show(activity);
                    }catch (Exception e){ e.printStackTrace(); }
                    interstitialAd = null;
                }
            });
        } else {
            if (AdsHelper.getAdNetwork(activity).equals("admob") && MaxInterstitials.isReady()) {
                MaxInterstitials.show(activity, cb);
                return;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        interstitialCallback.onFinished();
                    }catch (Exception e){ e.printStackTrace(); }
                }
            });
        }
    }
    
    static void onSdkReady()
    {
        preloadForScreen();
    }

    public static boolean isInitialized(){
        return sdkInitialized;
    }
    /** The SDK is ready and the config allows AdMob. */
    public static boolean isEnabled(){
        return sdkInitialized && BaseConfig.GetConfigAds().getAds_admob_enable() == 1;
    }
    /** The screen's wait for an app-open ad is over: a pending request no longer blocks a new one. */
    public static void finishLoading(){
        appOpenLoading = false;
    }
    public static boolean isAppOpenLoaded(){
        return appOpenAd != null;
    }
    public static boolean isInterstitialLoaded(){
        return interstitialAd != null;
    }
}
