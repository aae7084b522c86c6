/*
 * Handles taps on the splash start button by reading and changing SplashActivity's package-private
 * views. If the policy box is unchecked, it is pulsed to 1.2 scale and CheckboxScaleBackListener
 * scales it back. If the default-launcher box is checked, the selected wallpaper is set on a
 * TaskRunner thread, then the ad with PermissionGrantCallback follows on the UI thread. Otherwise
 * the ad runs at once with PermissionDenyCallback.
 */
package com.ralrefen.openlauncher.activity.start;

import android.app.WallpaperManager;
import android.os.Build;
import android.view.View;

import com.ralrefen.openlauncher.Application;

import app.ads.AdsHelper;

import app.util.Logger;
import app.util.TaskRunner;

import app.core.Wallpapers;

class StartClickListener implements View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        if (!activity.policyCheckBox.isChecked()) {
            activity.policyCheckBox.animate().scaleX(1.2F).scaleY(1.2F).setListener(new CheckboxScaleBackListener(this)).start();
        }
        else {
            if (activity.defaultLauncherCheckBox.isChecked()) {
                activity.startProgress.setVisibility(View.VISIBLE);
                TaskRunner.execute(()->setDefaultWallpaper());
                // Replacing the button's listener means later taps no longer reach this one while
                // the wallpaper task runs.
                activity.startButton.setOnClickListener(new ProgressClickListener(this));
            }
            else{
                AdsHelper.showAd(activity, new PermissionDenyCallback(this));
            }
        }
    }

    private void setDefaultWallpaper()
    {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
            wallpaperManager.setWallpaperOffsetSteps(1, 1);
            wallpaperManager.suggestDesiredDimensions(Application.getInstance().getScreenWidth(), Application.getInstance().getScreenHeight());

            // The pager's current page indexes Wallpapers.images. From Android N, FLAG_SYSTEM
            // applies the image to the home wallpaper only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) wallpaperManager.setResource(Wallpapers.images[activity.pager.getCurrentItem()], WallpaperManager.FLAG_SYSTEM);
            else wallpaperManager.setResource(Wallpapers.images[activity.pager.getCurrentItem()]);
        }
        catch (Exception e) {
            Logger.logException("set background default",e);
        }
        // Reached even when setting the wallpaper throws, because the exception is only logged, so
        // a failed wallpaper still leads to the ad.
        activity.runOnUiThread(()->showPermissionDialog());
    }

    final SplashActivity activity;

    StartClickListener(SplashActivity activity)
    {
        this.activity = activity;
    }

    private void showPermissionDialog(){
        AdsHelper.showAd(activity, new PermissionGrantCallback(this));
    }
}
