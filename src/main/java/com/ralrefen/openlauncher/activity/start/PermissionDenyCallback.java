/*
 * Ad callback used when the default-launcher box is unchecked. Once the ad finishes, it opens
 * PermissionActivity through the splash screen and then finishes the splash.
 */
package com.ralrefen.openlauncher.activity.start;

import app.ads.AdsHelper;

class PermissionDenyCallback implements AdsHelper.AdCallback{

    @Override
    public void onFinished()
    {
        activity.startPermissionActivity();
        activity.finish();
    }

    final StartClickListener listener;
    final SplashActivity activity;

    PermissionDenyCallback(StartClickListener listener){
        this.listener = listener;
        this.activity = listener.activity;
    }
}
