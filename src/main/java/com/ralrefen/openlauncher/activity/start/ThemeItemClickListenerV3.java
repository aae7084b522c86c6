/*
 * Handles the V3 picker's confirm button. It saves the theme style and fullscreen preview setting,
 * then either applies the chosen icon pack after one second or makes this app its own home
 * package. Either path shows an ad whose V3 callback finishes or restarts through the activity.
 */
package com.ralrefen.openlauncher.activity.start;

import android.os.Handler;
import android.view.View;

import com.ralrefen.openlauncher.model.SelectThemeItem;
import com.ralrefen.openlauncher.theme.IconPackManager;
import com.ralrefen.openlauncher.theme.ThemeSettings;

import app.ads.AdsHelper;
import app.core.AppPreferences;

class ThemeItemClickListenerV3 implements View.OnClickListener {
    final SelectThemeActivityV3 activity;

    ThemeItemClickListenerV3(SelectThemeActivityV3 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The item is looked up by the pager's current index, which relies on the adapter list
        // matching the page order.
        SelectThemeItem item = activity.pagerAdapter.getItems().get(activity.binding.vPager.getCurrentItem());
        if (item.getId().equals("1")) {
            AppPreferences.getInstance().setThemeStyle(1);
        } else {
            AppPreferences.getInstance().setThemeStyle(0);
        }

        AppPreferences.getInstance().setFullscreenPreview(activity.binding.checkBox.isChecked());
        // getIdInt of -1 selects the icon-pack route. Other items point the home package at this
        // app and release the current pack.
        if (item.getIdInt() == -1) {
            activity.binding.progressBar.setVisibility(View.VISIBLE);
            // one apply per pick: another tap during the delay does nothing
            v.setEnabled(false);
            // The plain Handler posts to this thread's looper, so the pack is applied on the UI
            // thread 1000 ms later, after the progress bar is shown.
            new Handler().postDelayed(() -> {
                applyItemTheme(item);
            }, 1000);
        } else {
            AppPreferences.getInstance().setHomePackageName(activity.getPackageName());
            IconPackManager.release(true);
            AdsHelper.showAd(activity, new ThemeApplyFinishCallbackV3(this));
        }
    }

    private void applyItemTheme(SelectThemeItem item) {
        AppPreferences.getInstance().setHomePackageName(item.getId());
        IconPackManager.release(true);
        // Flags 0 to 2 configure IconPackManager.init and flag 3 sets usingBack. A null config
        // falls back to usingBack on and the no-argument init.
        boolean[] config = IconPackManager.getConfigApply(item.getId());
        if (config != null) {
            ThemeSettings.get().usingBack(config[3]);
            IconPackManager.init(config[0], config[1], config[2]);
        } else {
            ThemeSettings.get().usingBack(true);
            IconPackManager.init();
        }

        AdsHelper.showAd(activity, new ThemeApplyRestartCallbackV3(this));
    }
}
