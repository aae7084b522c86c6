package com.ralrefen.openlauncher.model;

import app.core.AppPreferences;
import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;

/** An app in the app-lock list; its status (locked) is stored as the user toggles it. */
public class AppLockItem {

    private final App app;

    public AppLockItem(App app) {
        this.app = app;
    }

    public App getApp() {
        return app;
    }

    public boolean isStatus() {
        return AppPreferences.getInstance().isAppLocked(app.getPackageName());
    }

    public void setStatus(boolean status) {
        AppPreferences.getInstance().setAppLocked(app.getPackageName(), status);
    }

    public String getMsg() {
        return Application.getInstance().getString(isStatus() ? R.string.app_lock_locked : R.string.app_lock_unlocked);
    }
}
