/*
 * Runs after the ad for a non-icon-pack choice. In settings mode it only marks the theme as
 * changed; otherwise it shows progress and restarts the launcher. In both cases the picker is
 * finished.
 */
package com.ralrefen.openlauncher.activity.start;

import android.view.View;

import app.ads.AdsHelper;
import app.core.AppPreferences;

class ThemeApplyFinishCallback implements AdsHelper.AdCallback {
    final ThemeItemClickListenerV2 listener;

    ThemeApplyFinishCallback(ThemeItemClickListenerV2 listener) {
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
