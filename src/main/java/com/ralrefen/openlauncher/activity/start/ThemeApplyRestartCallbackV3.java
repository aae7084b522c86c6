/*
 * Runs after the ad for an icon-pack choice in the V3 picker: restarts the launcher, then closes
 * the picker.
 */
package com.ralrefen.openlauncher.activity.start;

import app.ads.AdsHelper;

class ThemeApplyRestartCallbackV3 implements AdsHelper.AdCallback {
    final ThemeItemClickListenerV3 listener;

    ThemeApplyRestartCallbackV3(ThemeItemClickListenerV3 listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished() {
        listener.activity.applyTheme();
        listener.activity.finish();
    }
}
