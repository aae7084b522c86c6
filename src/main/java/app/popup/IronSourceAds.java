/*
 * Sets up a separate IronSource interstitial path that is gated by a remotely fetched status
 * value, a test-device check and the stored country code, and decides when to show. init hands
 * checkAndInit to TaskRunner once; checkAndInit fetches the status, resolves the test-device flag
 * from the asset list, and only then initializes the SDK with SdkInitListener, which handles the
 * ad events. shouldShowPopup reads the fetched adsStatus, and showPopup stores popupCallback so
 * SdkInitListener can call it when the ad closes or fails to show.
 */
package app.popup;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ironsource.mediationsdk.IronSource;

import app.ads.AdsHelper;
import app.util.AppPrefs;
import app.util.DimenUtils;
import app.util.Logger;
import app.util.TaskRunner;

import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ironSource Init + Popup Ads
 */
public class IronSourceAds {

    // -1: not fetched yet, 0: ads off, 2: show whenever ready
    private static int adsStatus = -1;
    /**
     * Set before the setup work runs, so a failed fetch or a skipped init is not retried by later
     * init calls.
     */
    private static boolean initialized = false;

    /**
     * Read by SdkInitListener on close or show failure; each showPopup call replaces it, and
     * nothing here clears it.
     */
    public static AdsHelper.AdCallback popupCallback;

    // debug logging, disabled
    static void log(String s) {}

    private static void checkAndInit(Activity context) {
        // load config

        if (adsStatus == -1) {
            // The status is fetched only while it is still -1; on any exception it stays -1, so
            // shouldShowPopup keeps returning false.
            try {
                Request request = new Request.Builder()
                        .url("http://ads-status.example/api/statusAds.php")
                        .build();
                OkHttpClient httpClient = new OkHttpClient.Builder().build();
                Response response = httpClient.newCall(request).execute();
                String json = response.body().string();
                JSONObject jsonObject;
                jsonObject = new JSONObject(json);
                // Reads the integer under the key "launcher3"; if the key is missing, the call
                // throws into the catch below.
                adsStatus = jsonObject.getInt("launcher3");
                log("status ads ----- " + adsStatus);
                if (adsStatus == 0) {
                    log("statusAds = 0. bỏ qua");
                    return;
                }
            } catch (Exception e) {
                log("statusAds " + e.getMessage());
                return;
            }
        }


        // if test device
        if (AppPrefs.getInstance().getTestDeviceStatus() == 0) {
            // The asset list lookup runs only while the stored status is 0; a matching advertising
            // ID stops setup here.
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                String adsID = adInfo.getId();
                log("adsID " + adsID);
                String json = DimenUtils.readAssetFile(context, "deviceTest.txt");

                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject testObj = jsonArray.getJSONObject(i);
                    if (adsID.equals(testObj.getString("adsID"))) {
                        AppPrefs.getInstance().setTestDeviceStatus(true);
                        log("deviceTest true. bỏ qua");
                        return;
                    }
                }
                // not a test device
                AppPrefs.getInstance().setTestDeviceStatus(false);
                Logger.log("test device --- " + AppPrefs.getInstance().getTestDeviceStatus());
            } catch (Exception e) {
                log("detect test device" + e.getMessage());
                return;
            }
        }

        // Setup continues only when the stored status reads exactly 1; any other value returns
        // without initializing.
        if (AppPrefs.getInstance().getTestDeviceStatus() != 1) {
            log("deviceTest true. bỏ qua");
            return;
        }

        // get country code
        String countryCode = AppPrefs.getInstance().getCountryCode();
        // Setup stops for the country code "vn"; equals is called on the stored value, so that
        // value must be non-null here.
        if (countryCode.equals("vn")) {
            log("countryIpInfo null hoặc vn. bỏ qua");
            return;
        }

        // init ironsource
        log("init sdk is");
        IronSource.init(context, "YOUR_IRONSOURCE_APP_KEY", new SdkInitListener(context));
    }

    public static void init(Activity context) {
        if (initialized) {
            log("sdk đã init");
            return;
        }
        initialized = true;

        // checkAndInit makes a synchronous OkHttp call and reads the advertising ID, both of which
        // block, so it is handed to TaskRunner instead of running inline.
        TaskRunner.execute(() -> checkAndInit(context));

    }

    public static void showPopup(Activity context, AdsHelper.AdCallback callback) {
        // Nothing is shown without a callback, because the close path reports back only through
        // popupCallback.
        if (callback == null) {
            return;
        }
        log("IS showPopup -----");
        popupCallback = callback;
        IronSource.showInterstitial();
    }

    public static boolean shouldShowPopup() {
        log("isReadyPopup " + IronSource.isInterstitialReady() + "  " + adsStatus);
        // Returns false while setup has not been requested, while the status is unfetched (-1) or
        // off (0), or when no ad is loaded.
        if (!initialized || adsStatus <= 0 || !IronSource.isInterstitialReady()) {
            log("isReadyPopup false");
            return false;
        }
        if (adsStatus == 2) {
            log("isReadyPopup true");
            return true;
        }
        // Any positive status other than 2 shows at random: nextInt(5) yields 0 to 4 and only 0
        // passes, so about one call in five shows.
        Random random = new Random();
        boolean result = random.nextInt(5) == 0;
        if (result) {
            log("isReadyPopup true");
        } else {
            log("isReadyPopup false");
        }

        return result;
    }

}
