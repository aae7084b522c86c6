/*
 * Ad callback used after an installed theme package is applied: once the ad flow ends, it launches
 * the main app and finishes the theme picker.
 */
package com.ralrefen.openlauncher.activity.start;

import app.ads.AdsHelper;

class LaunchMainCallback implements AdsHelper.AdCallback {
    final ThemeItemClickListener listener;

    LaunchMainCallback(ThemeItemClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onFinished() {
        listener.activity.launchMainApp();
        listener.activity.finish();
    }
}
