/*
 * Ad callback for items that keep this app as home: in settings mode it only records that the
 * theme changed. In the first-run flow it shows the loading view and launches the main app. Both
 * paths then finish the picker.
 */
package com.ralrefen.openlauncher.activity.start;

import android.view.View;

import app.ads.AdsHelper;
import app.core.AppPreferences;

class ThemeApplyCallback implements AdsHelper.AdCallback {
    final ThemeItemClickListener listener;

    ThemeApplyCallback(ThemeItemClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onFinished() {
        if (listener.activity.isSettingsMode) {
            AppPreferences.getInstance().setThemeChanged(true);
        } else {
            listener.activity.binding.loading.setVisibility(View.VISIBLE);
            listener.activity.launchMainApp();
        }
        listener.activity.finish();
    }
}
