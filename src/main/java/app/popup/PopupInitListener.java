/*
 * Finishes IronSource setup for PopupAdManager. When the SDK reports init complete, it marks the
 * manager ready, installs InterstitialCallback and requests the first ad on the UI thread, then
 * tells the manager's listener that the SDK is ready.
 */
package app.popup;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.sdk.InitializationListener;

import app.util.Logger;

class PopupInitListener implements InitializationListener {

    final PopupAdManager manager;
    final Activity activity;

    private void loadInterstitial(Activity activity) {
        Logger.log("load popup IS");
        // Runs the SDK's integration check before the listener is set and the first load is
        // requested.
        IntegrationHelper.validateIntegration(activity); // check init IronSource
        IronSource.setInterstitialListener(new InterstitialCallback(this));
        // Load the first ad
        IronSource.loadInterstitial();
    }

    @Override
    public void onInitializationComplete() {
        manager.sdkReady = true;
        Logger.log("onInitializationComplete IS " + Thread.currentThread().toString());

        // onSdkReady below may run before this posted block, so a listener cannot assume an ad is
        // already loading.
        activity.runOnUiThread(() -> {
            loadInterstitial(activity);
        });

        if (manager.listener != null) {
            manager.listener.onSdkReady();
        }
    }

    PopupInitListener(PopupAdManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

}
