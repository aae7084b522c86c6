/*
 * Handles the picker's confirm button. It stores the theme style and fullscreen preview setting,
 * then either applies the chosen icon pack after a one-second delay or makes this app its own home
 * package. Both paths show an ad whose callback finishes or restarts through the activity.
 */
package com.ralrefen.openlauncher.activity.start;

import android.os.Handler;
import android.view.View;

import com.ralrefen.openlauncher.model.SelectThemeItem;
import com.ralrefen.openlauncher.theme.IconPackManager;
import com.ralrefen.openlauncher.theme.ThemeSettings;

import app.ads.AdsHelper;
import app.core.AppPreferences;

class ThemeItemClickListenerV2 implements View.OnClickListener {
    final SelectThemeActivityV2 activity;

    ThemeItemClickListenerV2(SelectThemeActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The current pager index selects the item from the adapter's list, so the two must stay
        // in the same order.
        SelectThemeItem item = activity.pagerAdapter.getItems().get(activity.binding.vPager.getCurrentItem());
        if (item.getId().equals("1")) {
            AppPreferences.getInstance().setThemeStyle(1);
        } else {
            AppPreferences.getInstance().setThemeStyle(0);
        }

        AppPreferences.getInstance().setFullscreenPreview(activity.binding.checkBox.isChecked());
        // Items whose getIdInt is -1 take the icon-pack path. The rest set this app as the home
        // package and release any loaded pack.
        if (item.getIdInt() == -1) {
            activity.binding.progressBar.setVisibility(View.VISIBLE);
            // one apply per pick: another tap during the delay does nothing
            v.setEnabled(false);
            // A Handler created without a looper posts to this thread's looper, so applyItemTheme
            // runs on the UI thread 1000 ms after the progress bar appears.
            new Handler().postDelayed(() -> {
                applyItemTheme(item);
            }, 1000);
        } else {
            AppPreferences.getInstance().setHomePackageName(activity.getPackageName());
            IconPackManager.release(true);
            AdsHelper.showAd(activity, new ThemeApplyFinishCallback(this));
        }
    }

    private void applyItemTheme(SelectThemeItem item) {
        AppPreferences.getInstance().setHomePackageName(item.getId());
        IconPackManager.release(true);
        // With a config, the first three flags go to IconPackManager.init and the fourth to
        // usingBack. Without one, usingBack is on and the no-argument init runs.
        boolean[] config = IconPackManager.getConfigApply(item.getId());
        if (config != null) {
            ThemeSettings.get().usingBack(config[3]);
            IconPackManager.init(config[0], config[1], config[2]);
        } else {
            ThemeSettings.get().usingBack(true);
            IconPackManager.init();
        }

        AdsHelper.showAd(activity, new ThemeApplyRestartCallback(this));
    }
}
