/*
 * Applies the theme on the carousel's current page when apply is tapped. It first stores theme
 * style 1 for id "1", 0 otherwise, and the fullscreen-preview checkbox. An item whose getIdInt()
 * is -1 becomes the home package a second later, its icon-pack config is applied, and
 * LaunchMainCallback runs after an ad. Any other item sets this app as the home package and
 * continues through ThemeApplyCallback.
 */
package com.ralrefen.openlauncher.activity.start;

import android.os.Handler;
import android.view.View;

import com.ralrefen.openlauncher.model.SelectThemeItem;
import com.ralrefen.openlauncher.theme.IconPackManager;
import com.ralrefen.openlauncher.theme.ThemeSettings;

import app.ads.AdsHelper;
import app.core.AppPreferences;

class ThemeItemClickListener implements View.OnClickListener {
    final SelectThemeActivity activity;

    ThemeItemClickListener(SelectThemeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SelectThemeItem item = activity.pagerAdapter.getItems().get(activity.binding.viewPager.getCurrentItem());
        if (item.getId().equals("1")) {
            AppPreferences.getInstance().setThemeStyle(1);
        } else {
            AppPreferences.getInstance().setThemeStyle(0);
        }
        AppPreferences.getInstance().setFullscreenPreview(activity.binding.checkBox.isChecked());
        if (item.getIdInt() == -1) {
            activity.binding.loading.setVisibility(View.VISIBLE);
            // one apply per pick: another tap during the delay does nothing
            view.setEnabled(false);
            // Created on the main thread, so applyTheme runs there one second later while the
            // loading view stays visible.
            new Handler().postDelayed(() -> applyTheme(item), 1000);
        } else {
            AppPreferences.getInstance().setHomePackageName(activity.getPackageName());
            IconPackManager.release(true);
            AdsHelper.showAd(activity, new ThemeApplyCallback(this));
        }
    }

    private void applyTheme(SelectThemeItem item) {
        AppPreferences.getInstance().setHomePackageName(item.getId());
        IconPackManager.release(true);
        // config[0] to config[2] go to IconPackManager.init and config[3] to usingBack; with no
        // config, the no-argument init runs and usingBack is true.
        boolean[] config = IconPackManager.getConfigApply(item.getId());
        if (config != null) {
            ThemeSettings.get().usingBack(config[3]);
            IconPackManager.init(config[0], config[1], config[2]);
        } else {
            ThemeSettings.get().usingBack(true);
            IconPackManager.init();
        }
        AdsHelper.showAd(activity, new LaunchMainCallback(this));
    }
}
