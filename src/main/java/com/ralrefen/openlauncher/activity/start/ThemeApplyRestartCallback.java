/*
 * Runs after the ad for an icon-pack choice: restarts the launcher through applyTheme, then closes
 * the picker.
 */
package com.ralrefen.openlauncher.activity.start;

import app.ads.AdsHelper;

class ThemeApplyRestartCallback implements AdsHelper.AdCallback {
    final ThemeItemClickListenerV2 listener;

    ThemeApplyRestartCallback(ThemeItemClickListenerV2 listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished() {
        listener.activity.applyTheme();
        listener.activity.finish();
    }
}
