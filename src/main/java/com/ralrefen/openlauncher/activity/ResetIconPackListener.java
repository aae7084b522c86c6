/*
 * Handles the confirm button of the theme-reset dialog that ThemeDetailActivity shows. It shows
 * the activity's loading view, resets the icon pack on a TaskRunner thread, then returns to the UI
 * thread to restart the overlay service and relabel the action button.
 */
package com.ralrefen.openlauncher.activity;

import android.content.DialogInterface;
import android.view.View;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.service.OverlayService;
import com.ralrefen.openlauncher.theme.IconPackManager;
import com.ralrefen.openlauncher.theme.ThemeSettings;

import app.util.TaskRunner;

import app.core.AppPreferences;

class ResetIconPackListener implements DialogInterface.OnClickListener {
    final ThemeDetailActivity activity;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.binding.loadingView.setVisibility(View.VISIBLE);
        TaskRunner.execute(ResetIconPackListener.this::resetIconPack);
    }

    private void resetIconPack() {
        AppPreferences.getInstance().setThemeReset(true);
        // Setting the home package to this app's own package means it no longer matches the theme
        // package, so ThemeDetailActivity then labels the button as apply.
        AppPreferences.getInstance().setHomePackageName(activity.getPackageName());
        // The current icon pack is released before init builds a new one, so init does not start
        // from the old pack.
        IconPackManager.release(true);
        ThemeSettings.get().usingBack(false);
        IconPackManager.init(true, false, false);
        try {
            // Keeps the loading view up for one extra second after the re-init. An interruption
            // only ends the wait early.
            Thread.sleep(1000);
        } catch (Exception exception) {
        }
        activity.runOnUiThread(ResetIconPackListener.this::onResetDone);
    }

    private void onResetDone() {
        // The overlay service is restarted with two separate actions so it redraws with the reset
        // icons.
        OverlayService.startServiceExt(activity, "ACTION_DRAW_TOUCH");
        OverlayService.startServiceExt(activity, "ACTION_DRAW_CENTER");
        activity.binding.actionButton.setText(R.string.theme_detail_apply);
        activity.binding.loadingView.setVisibility(View.GONE);
    }

    ResetIconPackListener(ThemeDetailActivity themeDetailActivity) {
        activity = themeDetailActivity;
    }
}
