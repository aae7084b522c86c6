package com.ralrefen.openlauncher.theme;

import app.ads.AdsManager;
import app.core.AppPreferences;

/**
 * The icon pack (theme) the launcher draws with. The chosen pack is the package stored as
 * AppPreferences.getHomePackageName(); the launcher's own package means no pack, and then the
 * launcher's own theme applies.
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
}
