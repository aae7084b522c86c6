/*
 * Manages the launcher's popup ads across three sources: a custom popup activity, IronSource
 * interstitials and AppLovin MAX interstitials. loadPopup stores the listener and, if needed,
 * resolves the test-device flag on TaskRunner; initSdks then picks IronSource when it is enabled
 * and MAX otherwise, and the init callbacks set sdkReady and load the first ad.
 * tryShowSettingPopup and tryShowThemesPopup apply time gates and then call showPopupAd, which
 * keeps the caller's object in pendingObject until a close callback runs notifyPopupClosed.
 * loadPopup and all three show methods return early when the config's ads_new_enable equals 1.
 */
package app.popup;

import android.app.Activity;
import android.content.Intent;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ralrefen.openlauncher.R;
import com.alnolor.base.ads.PopupCustom;
import com.alnolor.base.dao.BaseConfig;
import com.ironsource.mediationsdk.IronSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.ads.AdsManager;
import app.util.AppPrefs;
import app.util.DimenUtils;
import app.util.Logger;
import app.util.TaskRunner;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopupAdManager {
    /**
     * Created lazily by getInstance on first use.
     */
    private static PopupAdManager instance;
    /**
     * Holds the object passed with the last shown popup; it is handed to onPopupClosed and cleared
     * afterwards.
     */
    private Object pendingObject = null;
    private MaxInterstitialAd maxAd;
    /**
     * Set by either SDK's init callback, here or in PopupInitListener; once it is true, loadPopup
     * only reports onSdkReady again.
     */
    boolean sdkReady = false;
    /**
     * Package-visible so InterstitialCallback and PopupInitListener can notify it; loadPopup and
     * setListener replace it.
     */
    PopupListener listener;

    public static PopupAdManager getInstance() {
        if (instance == null) {
            instance = new PopupAdManager();
        }
        return instance;
    }

    /**
     * Returns true when IronSource init was started, so initSdks skips MAX; returning false lets
     * MAX load instead.
     */
    private boolean initIronSource(Activity activity) {
        if (BaseConfig.GetConfigAds().getAds_new_enable() == 1) return false;
        if (!AppPrefs.getInstance().isIronSourceEnabled()) {
            Logger.log("bỏ qua load popup IS. checkIS");
            return false;
        }
        Logger.log("init sdk IS");
        IronSource.init(activity, "YOUR_IRONSOURCE_POPUP_APP_KEY", new PopupInitListener(this, activity));
        return true;
    }

    private void loadMaxAd(Activity activity) {
        if (BaseConfig.GetConfigAds().getAds_new_enable() == 1) return;
        // Destroys any earlier ad instance so only one MAX interstitial with this listener stays
        // active.
        if (maxAd != null) {
            try {
                maxAd.destroy();
            } catch (Exception ignored) {

            }
            maxAd = null;
        }
        String ADS_ID = "YOUR_MAX_AD_UNIT_ID";
        maxAd = new MaxInterstitialAd(ADS_ID, activity);
        maxAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                Logger.log("onAdLoaded MAX popup");
                if (listener != null) {
                    listener.onPopupLoaded();
                }
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                if (AdsManager.getInstance() != null) {
                    AdsManager.getInstance().onPopupShown();
                }
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                Logger.log("onAdHidden MAX popup");
                // Loads the next ad before reporting the close, so a new ad can be ready for the
                // next show.
                if (maxAd != null) {
                    maxAd.loadAd();
                }
                notifyPopupClosed();
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                Logger.logError("onAdLoadFailed MAX popup " + adUnitId + "   " + error.getMessage());
                if (listener != null) {
                    listener.onPopupFailed();
                }
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                // A failed display is handled like a close: the ad reloads, then the pending
                // object is released to the listener.
                if (maxAd != null) {
                    maxAd.loadAd();
                }
                notifyPopupClosed();
            }
        });
        // Load the first ad
        maxAd.loadAd();
    }

    private void initSdks(Activity activity) {
        if (BaseConfig.GetConfigAds().getAds_new_enable() == 1) return;
        Logger.log("init popup");
        // IronSource and MAX are alternatives; MAX is set up only when initIronSource declines.
        if (initIronSource(activity)) {
            return;
        }
        Logger.log("init sdk MAX");
        // init max ads
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        // Registers every adsID from the asset list as a MAX test device; a missing or malformed
        // file is only logged, and init continues.
        try {
            String json = DimenUtils.readAssetFile(activity, "deviceTest.txt");

            JSONArray jsonArray = new JSONArray(json);
            List<String> testDevices = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject testObj = jsonArray.getJSONObject(i);
                String id = testObj.getString("adsID");

                testDevices.add(id);
            }
            AppLovinSdk.getInstance(activity).getSettings().setTestDeviceAdvertisingIds(testDevices);
        } catch (Exception e) {
            Logger.logException("test MAX", e);
        }


        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                sdkReady = true;
                Logger.log("onSdkInitialized MAX " + Thread.currentThread().toString());

                // load popup MAX
                activity.runOnUiThread(() -> {
                    loadMaxAd(activity);
                });

                if (listener != null) {
                    listener.onSdkReady();
                }
            }
        });
    }

    /**
     * Runs on TaskRunner from loadPopup: it records whether the device's advertising ID appears in
     * the asset list, then resumes init on the UI thread.
     */
    private void detectTestDevice(Activity activity) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            String adsID = adInfo.getId();
            String json = DimenUtils.readAssetFile(activity, "deviceTest.txt");

            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject testObj = jsonArray.getJSONObject(i);
                if (adsID.equals(testObj.getString("adsID"))) {
                    AppPrefs.getInstance().setTestDeviceStatus(true);
                    Logger.log("test device --- " + AppPrefs.getInstance().getTestDeviceStatus());
                    break;
                }
            }
            // No entry matched while the status is still 0, so the device is recorded as not a
            // test device.
            if (AppPrefs.getInstance().getTestDeviceStatus() == 0) {
                // not a test device
                AppPrefs.getInstance().setTestDeviceStatus(false);
                Logger.log("test device --- " + AppPrefs.getInstance().getTestDeviceStatus());
            }
        } catch (Exception e) {
            Logger.logException("detect test device", e);
        }

        // Init resumes even when the lookup threw, so the SDKs still set up with whatever status
        // is stored.
        if (activity != null) {
            activity.runOnUiThread(() -> PopupAdManager.this.retryInit(activity));
        }
    }

    private boolean showPopupAd(Activity activity, Object o) {
        if (BaseConfig.GetConfigAds().getAds_new_enable() == 1) return false;
        // rand ranges from 0 to 99, so a configured percentage of 30 sends values 0 to 29, about
        // 30 calls out of 100, to the custom popup when more_apps is non-empty.
        int rand = new Random().nextInt(100);
        int percent_custom_popup = AdsManager.getInstance().getBaseConfig().getThumnail_config().getRandom_show_popup_hdv();
        if (rand < percent_custom_popup && AdsManager.getInstance().getBaseConfig().getMore_apps().size() > 0) {
            try {
                this.pendingObject = o;
                Logger.logDebug("show popup custom" + " object: " + o.toString());
                // The custom popup is started for a result; if starting it throws, the method
                // returns false without trying either ad network.
                activity.startActivityForResult(new Intent(activity, PopupCustom.class), 1221);
                AppPrefs.getInstance().putLong(R.string.pref_last_popup_time, System.currentTimeMillis());
                return true;
            } catch (Exception e) {
                Logger.logException("start popup custom", e);
            }
            return false;
        }
        // Tries the sources in order: IronSource if an ad is ready, otherwise a load request and
        // then MAX. Each success stores the object and stamps pref_last_popup_time for the offset
        // gate.
        try {
            if (IronSource.isInterstitialReady()) {
                Logger.log("show popup ironSource");
                pendingObject = o;
                IronSource.showInterstitial();
                AppPrefs.getInstance().putLong(R.string.pref_last_popup_time, System.currentTimeMillis());
                return true;
            } else {
                IronSource.loadInterstitial();
            }
        } catch (Exception e) {
        }
        if (maxAd != null) {
            if (maxAd.isReady()) {
                Logger.log("show popup MAX");
                pendingObject = o;
                maxAd.showAd();
                AppPrefs.getInstance().putLong(R.string.pref_last_popup_time, System.currentTimeMillis());
                return true;
            } else {
                maxAd.loadAd();
            }
        }
        // Nothing was ready; loads have been requested, so a later call may succeed.
        return false;
    }

    public void loadPopup(Activity activity, PopupListener listener) {
        if (BaseConfig.GetConfigAds().getAds_new_enable() == 1) return;
        this.listener = listener;
        // ads_new_enable was already checked above; this step adds the purchase check after the
        // listener is stored.
        if (AppPrefs.getInstance().isPurchased() || BaseConfig.GetConfigAds().getAds_new_enable() == 1) {
            Logger.logDebug("da purchase khong init sdk ads");
            return;
        }
        // Calling again after an SDK has finished init only re-signals readiness, without
        // initializing again.
        if (sdkReady) {
            Logger.log("sdk đã init. bỏ qua");
            if (listener != null) {
                listener.onSdkReady();
            }
            return;
        }
        // Status 0 means the flag is not yet resolved, so the advertising ID lookup runs first;
        // any other value goes straight to SDK init.
        if (AppPrefs.getInstance().getTestDeviceStatus() == 0) {
            Logger.log("detect test device");
            TaskRunner.execute(() -> PopupAdManager.this.detectTestDevice(activity));
        } else {
            Logger.log("test device --- " + AppPrefs.getInstance().getTestDeviceStatus());
            initSdks(activity);
        }
    }


    private void retryInit(Activity activity) {
        initSdks(activity);
    }

    /**
     * Called from both SDK close paths; the listener gets null when no object is pending.
     */
    public void notifyPopupClosed() {
        if (listener != null) {
            listener.onPopupClosed(pendingObject);
        }
        pendingObject = null;
    }

    public boolean tryShowSettingPopup(Activity activity, Object o) {
        try {
            if (AppPrefs.getInstance().isPurchased() || BaseConfig.GetConfigAds().getAds_new_enable() == 1) {
                Logger.logDebug("da purchase khong hien thi popup");
                return false;
            }
            long now = System.currentTimeMillis();
            long open_app_time = AppPrefs.getInstance().getLaunchTime();
            long time_app_open = now - open_app_time;
            // Config values are in seconds and are multiplied to milliseconds: a start value of 60
            // blocks popups until 60000 ms after the stored launch time.
            long time_start = AdsManager.getInstance().getBaseConfig().getConfig_ads().getTime_start_show_popup_setting_launcher() * 1000;
            if (time_app_open < time_start) {
                {
                    Logger.logDebug("Chua du thoi gian start");
                    return false;
                }
            }
            // With no stored time, the default of 0 makes now - last_popup very large, so the
            // first popup passes the offset check.
            long last_popup = AppPrefs.getInstance().getLong(R.string.pref_last_popup_time, 0L);

            // Same conversion: an offset of 120 requires 120000 ms since the last recorded popup.
            long offset = AdsManager.getInstance().getBaseConfig().getConfig_ads().getOffset_time_show_popup_setting_launcher() * 1000;
            if ((now - last_popup) < offset) {
                {
                        Logger.logDebug("Chua du thoi gian show before");
                        return false;
                }
            }
            // Any exception in the gates or while showing, such as missing config, is logged and
            // the method returns false.
            return showPopupAd(activity, o);
        } catch (Exception e) {
            Logger.logException("popup", e);
            return false;
        }
    }

    /**
     * Shows whichever network has an ad ready, IronSource first, with no timing gates, no pending
     * object and no timestamp update.
     */
    public boolean showSplashPopup() {
        if (AppPrefs.getInstance().isPurchased() || BaseConfig.GetConfigAds().getAds_new_enable() == 1) {
            Logger.log("da purchase khong hien thi popup");
            return false;
        }
        try {
            if (IronSource.isInterstitialReady()) {
                Logger.log("show popup ironSource splash");
                IronSource.showInterstitial();
                return true;
            }
        } catch (Exception e) {
        }
        // Errors in the IronSource branch are swallowed, so MAX still gets a chance.
        if(maxAd != null && maxAd.isReady()) {
            Logger.log("show popup MAX splash");
            maxAd.showAd();
            return true;
        }
        return false;

    }

    /**
     * Works like tryShowSettingPopup but reads the themes start and offset values; both methods
     * share pref_last_popup_time, so a popup from either one restarts the other's offset wait.
     */
    public boolean tryShowThemesPopup(Activity activity, Object o) {
        try {
            if (AppPrefs.getInstance().isPurchased() || BaseConfig.GetConfigAds().getAds_new_enable() == 1) {
                Logger.logDebug("da purchase khong hien thi popup");
                return false;
            }
            long now = System.currentTimeMillis();
            long open_app_time = AppPrefs.getInstance().getLaunchTime();
            long time_app_open = now - open_app_time;
            long time_start = AdsManager.getInstance().getBaseConfig().getConfig_ads().getTime_start_show_popup_themes_launcher() * 1000;
            if (time_app_open < time_start) {
                {
                        Logger.logDebug("Chua du thoi gian start");
                        return false;
                }
            }
            long last_popup = AppPrefs.getInstance().getLong(R.string.pref_last_popup_time, 0L);

            long offset = AdsManager.getInstance().getBaseConfig().getConfig_ads().getOffset_time_show_popup_themes_launcher() * 1000;
            if ((now - last_popup) < offset) {
                {
                        Logger.logDebug("Chua du thoi gian show before");
                        return false;
                }
            }

            return showPopupAd(activity, o);
        } catch (Exception e) {
            Logger.logException("popup", e);
            return false;
        }
    }


    /**
     * Replaces the listener without starting any init.
     */
    public void setListener(PopupListener listener) {
        this.listener = listener;
    }
}
