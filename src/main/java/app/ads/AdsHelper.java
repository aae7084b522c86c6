package app.ads;

import android.app.Activity;
import android.content.Context;

import com.alnolor.base.dao.BaseConfig;

import app.popup.IronSourceAds;
import app.util.AppPrefs;

/**
 * The app's entry to its full-screen ads: which network serves them, when they load, and
 * {@link #showAd}, which shows one and then always goes on through {@link AdCallback#onFinished()}.
 */
public class AdsHelper {

    /** The least time between two full-screen ads, in milliseconds. */
    private static final long FULL_SCREEN_INTERVAL = 30_000L;

    /** The network of the interstitials and of the banners: "admob" or "max", never null. */
    public static String adNetwork = "admob";
    public static String bannerNetwork = "admob";

    private static long lastFullScreenTime;

    /** Called when a shown ad is over, or at once when none is shown, so the caller goes on. */
    public interface AdCallback {
        void onFinished();
    }

    /**
     * Chooses the networks from the config: AdMob while it is on, else AppLovin MAX while that is
     * on, else AdMob. Returns the interstitial network.
     */
    public static String getAdNetwork(Context context) {
        BaseConfig.ConfigAds config = BaseConfig.GetConfigAds();
        String network = config.getAds_admob_enable() != 1 && config.getAds_max_enable() == 1 ? "max" : "admob";
        adNetwork = network;
        bannerNetwork = network;
        return network;
    }

    public static boolean isAdmobSelected() {
        return getAdNetwork(AdsManager.getAppContext()).equals("admob");
    }

    public static boolean isApplovinSelected() {
        return getAdNetwork(AdsManager.getAppContext()).equals("max");
    }

    /** Starts the ad SDKs; each reports back when it is ready and then preloads for the screen in front. */
    public static void init() {
        Context context = AdsManager.getAppContext();
        getAdNetwork(context);
        AdmobAds.initializeAds(context);
        MaxInterstitials.initialize(context);
    }

    /** Preloads the ads of the activity in front, if there is one. */
    public static void prepare() {
        Activity activity = AdsManager.getInstance().activityTracker.getCurrentActivity();
        if (activity != null) loadAds(activity);
    }

    /** Loads an interstitial of the chosen network for this activity, and the IronSource popup when it is on. */
    public static void loadAds(Activity activity) {
        getAdNetwork(activity);
        AdmobAds.maybeLoadInterstitial(activity);
        MaxInterstitials.maybeLoad(activity);
        if (AppPrefs.getInstance().isIronSourceEnabled()) IronSourceAds.init(activity);
    }

    /** Whether this activity can still host an app-open ad. */
    public static boolean canShowAppOpen(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Whether this activity can still host an interstitial. */
    public static boolean canShowInterstitial(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Whether a full-screen ad may be shown over this activity now: none is on screen, and the
     * last one closed at least FULL_SCREEN_INTERVAL ago.
     */
    public static boolean checkCondition(Activity activity) {
        return canShowInterstitial(activity)
                && !AdsManager.getInstance().fullScreenShowing
                && System.currentTimeMillis() - lastFullScreenTime >= FULL_SCREEN_INTERVAL;
    }

    /**
     * The app came to the front over this activity: the held app-open ad is shown when a
     * full-screen ad may be, and the next one loads once it closes; with none shown, one loads now.
     * Nothing waits on it, as showAppOpen calls back only after an ad it showed.
     */
    public static void onAppForeground(Activity activity) {
        if (checkCondition(activity) && AdmobAds.isAppOpenLoaded()) {
            AdmobAds.showAppOpen(activity, () -> AdmobAds.maybeLoadAppOpen(activity));
        } else {
            AdmobAds.maybeLoadAppOpen(activity);
        }
    }

    /** A popup ad was shown over the activity. */
    public static void onAdShown(Activity activity) {
        lastFullScreenTime = System.currentTimeMillis();
    }

    public static void afterAppOpenDismissed(Activity activity) {
        lastFullScreenTime = System.currentTimeMillis();
        loadAds(activity);
    }

    public static void afterInterstitialDismissed(Activity activity) {
        lastFullScreenTime = System.currentTimeMillis();
        loadAds(activity);
    }

    /**
     * Shows an interstitial over the activity when the condition allows, then calls the callback:
     * after the ad closes, or at once when no ad is shown.
     */
    public static void showAd(Activity activity, AdCallback callback) {
        if (callback == null) return;
        if (!checkCondition(activity)) {
            activity.runOnUiThread(callback::onFinished);
            return;
        }
        if (AppPrefs.getInstance().isIronSourceEnabled() && IronSourceAds.shouldShowPopup()) {
            IronSourceAds.showPopup(activity, callback);
        } else if (isApplovinSelected()) {
            MaxInterstitials.show(activity, callback);
        } else {
            AdmobAds.showInterstitial(activity, callback);
        }
    }
}
