/*
 * Runs after the ad for a non-icon-pack choice in the V3 picker. From settings it only marks the
 * theme as changed; otherwise it shows progress and restarts. The picker is finished either way.
 */
package com.ralrefen.openlauncher.activity.start;

import android.view.View;

import app.ads.AdsHelper;
import app.core.AppPreferences;

class ThemeApplyFinishCallbackV3 implements AdsHelper.AdCallback {
    final ThemeItemClickListenerV3 listener;

    ThemeApplyFinishCallbackV3(ThemeItemClickListenerV3 listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished() {
        if (listener.activity.settingsMode) {
            AppPreferences.getInstance().setThemeChanged(true);
        } else {
            listener.activity.binding.progressBar.setVisibility(View.VISIBLE);
            listener.activity.applyTheme();
        }
        listener.activity.finish();
    }
}
