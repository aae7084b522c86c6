package app.util;

import android.content.res.Resources;

import app.ads.AdsManager;

/** Sizes of the system bars, read from the platform's own dimensions. */
public class DeviceInfo {

    private static DeviceInfo instance;

    public static DeviceInfo getInstance() {
        if (instance == null) instance = new DeviceInfo();
        return instance;
    }

    public int getNavigationBarHeight() {
        return getSystemDimension("navigation_bar_height");
    }

    public int getStatusBarHeight() {
        return getSystemDimension("status_bar_height");
    }

    private int getSystemDimension(String name) {
        Resources resources = AdsManager.getInstance().getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
