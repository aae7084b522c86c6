package com.ralrefen.openlauncher.theme;

import android.text.TextUtils;

import app.ads.AdsManager;
import app.core.AppPreferences;

/**
 * The icon pack (theme) the launcher draws with. The chosen pack is the package stored as
 * AppPreferences.getHomePackageName(); the launcher's own package means no pack, and then the
 * launcher's own theme applies. Which parts of a pack are applied is remembered per package.
 */
public class IconPackManager {

    private static IconPackManager instance;

    public ThemeConfig themeConfig = new ThemeConfig();

    public static synchronized IconPackManager get() {
        if (instance == null) instance = new IconPackManager();
        return instance;
    }

    /** Whether an icon pack other than the launcher's own theme is chosen. */
    public boolean customIconPack() {
        return !AppPreferences.getInstance().getHomePackageName().equals(AdsManager.getInstance().getPackageName());
    }

    /** Drops the loaded theme, so that the next get() loads the one chosen now. */
    public static synchronized void release(boolean clearTheme) {
        instance = null;
    }

    /** Loads the chosen pack with all its parts. */
    public static void init() {
        init(true, true, true);
    }

    /**
     * Loads the chosen pack, applying its icons, its control-centre look and its notification
     * look as the flags say, and remembers that choice for the pack with the icon-back setting.
     */
    public static synchronized void init(boolean icons, boolean controlCenter, boolean notification) {
        String pack = AppPreferences.getInstance().getHomePackageName();
        AppPreferences.getInstance().setThemeApplyConfig(pack, (icons ? "1" : "0") + (controlCenter ? "1" : "0")
                + (notification ? "1" : "0") + (ThemeSettings.get().isUsingBack() ? "1" : "0"));
        instance = new IconPackManager();
    }

    /**
     * The parts last applied for this pack: icons, control centre, notifications and the icon
     * back, in that order; null when the pack was never applied.
     */
    public static boolean[] getConfigApply(String packageName) {
        String config = AppPreferences.getInstance().getThemeApplyConfig(packageName);
        if (TextUtils.isEmpty(config) || config.length() < 4) return null;
        boolean[] result = new boolean[4];
        for (int i = 0; i < 4; i++) result[i] = config.charAt(i) == '1';
        return result;
    }
}
