package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralrefen.openlauncher.R;

import java.util.Locale;

import app.ads.AdsManager;
import app.prefs.PrefsBase;

/**
 * The app's own stored state beside the launcher settings of AppPreferences: the chosen font and
 * favourites, the ad and purchase state and a few device sizes.
 */
public class AppPrefs extends PrefsBase {

    private static AppPrefs instance;

    private AppPrefs(Context context) {
        super(context);
    }

    public static synchronized AppPrefs getInstance() {
        if (instance == null) instance = new AppPrefs(AdsManager.getAppContext());
        return instance;
    }

    /** The enum name of the chosen BaseTypeface.STYLE. */
    public String getCurrentFont() {
        return getString(R.string.pref_current_font, "Roboto");
    }

    public void setCurrentFont(String font) {
        putString(R.string.pref_current_font, font);
    }

    public boolean isFavorite(String font) {
        return getBooleanByKey(getKey(R.string.pref_favorite_font) + font, false);
    }

    public void setFavorite(String font, boolean favorite) {
        putBooleanByKey(getKey(R.string.pref_favorite_font) + font, favorite);
    }

    /** The user's country as a lower-case ISO code: the network's, else the locale's; never null. */
    public String getCountryCode() {
        String code = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) code = telephony.getNetworkCountryIso();
        if (TextUtils.isEmpty(code)) code = Locale.getDefault().getCountry();
        return code == null ? "" : code.toLowerCase(Locale.ROOT);
    }

    /** When this run of the app started, in milliseconds. */
    public long getLaunchTime() {
        return AdsManager.getInstance().launchTime;
    }

    /** 0 while unknown, 1 for a normal device, 2 for a listed test device. */
    public int getTestDeviceStatus() {
        return getInt(R.string.pref_test_device_status, 0);
    }

    public void setTestDeviceStatus(boolean testDevice) {
        putInt(R.string.pref_test_device_status, testDevice ? 2 : 1);
    }

    public boolean isIronSourceEnabled() {
        return getBoolean(R.string.pref_ironsource_enabled, false);
    }

    /** Whether the user bought the ad-free version. Nothing in the app sets it. */
    public boolean isPurchased() {
        return getBoolean(R.string.pref_purchased, false);
    }

    /** The bottom system inset (navigation bar) in pixels. */
    public int getBottomPadding() {
        return DeviceInfo.getInstance().getNavigationBarHeight();
    }

    /** The height of the strip at the top of the screen that opens the control centre. */
    public int getCenterExtAccHeight() {
        return DeviceInfo.getInstance().getStatusBarHeight();
    }

    /** Whether the floating touch button is on. */
    public boolean isTouchEnabled() {
        return getBoolean(R.string.pref_touch_enabled, false);
    }

    public void setTouchEnabled(boolean b) {
        putBoolean(R.string.pref_touch_enabled, b);
    }
}
