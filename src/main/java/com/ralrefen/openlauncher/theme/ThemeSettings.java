package com.ralrefen.openlauncher.theme;

import app.core.AppPreferences;

/** Settings of how the chosen theme draws: whether app icons sit on the pack's icon back. */
public class ThemeSettings {

    private static ThemeSettings instance;

    public static synchronized ThemeSettings get() {
        if (instance == null) instance = new ThemeSettings();
        return instance;
    }

    public void usingBack(boolean usingBack) {
        AppPreferences.getInstance().setUsingIconBack(usingBack);
    }

    public boolean isUsingBack() {
        return AppPreferences.getInstance().isUsingIconBack();
    }
}
