/*
 * Handles a pick in the icon-pack chooser dialog. A pick that differs from the stored pack updates
 * the row label and shows the loading view, then hands the work to a background task. That task
 * stores the new pack, rebuilds IconPackManager from the pack's saved config or from defaults, and
 * waits one second. It then returns to the UI thread, asks OverlayService to redraw its touch and
 * center overlays, and hides the loading view.
 */
package com.ralrefen.openlauncher.activity.settings;

import android.content.DialogInterface;
import android.view.View;

import com.ralrefen.openlauncher.service.OverlayService;
import com.ralrefen.openlauncher.theme.IconPackManager;
import com.ralrefen.openlauncher.theme.ItemIconPack;
import com.ralrefen.openlauncher.theme.ThemeSettings;

import java.util.ArrayList;

import app.core.AppPreferences;

import app.util.TaskRunner;

class IconPackClickListener implements DialogInterface.OnClickListener {
    final SettingsOthers settings;
    /**
     * The same list, in the same order, that filled the dialog's adapter, so the dialog's which
     * index selects the matching pack here.
     */
    final ArrayList<ItemIconPack> packs;

    /**
     * Runs on the UI thread, posted at the end of applyIconPack, and undoes the loading view shown
     * in onClick.
     */
    private void onIconPackApplied() {
        OverlayService.startServiceExt(this.settings, "ACTION_DRAW_TOUCH");
        OverlayService.startServiceExt(this.settings, "ACTION_DRAW_CENTER");
        this.settings.binding.loadingView.setVisibility(View.GONE);
    }

    private void applyIconPack(ArrayList<ItemIconPack> packs, int position) {
        AppPreferences.getInstance().setSettingsChanged(true);
        AppPreferences.getInstance().setHomePackageName(packs.get(position).getPackageName());
        // The current pack is released before the new one is initialised, so both are never set up
        // at once.
        IconPackManager.release(true);
        // A non-null result holds four flags: elements 0 to 2 go to init, and element 3 chooses
        // whether the theme uses the icon back.
        boolean[] configApply = IconPackManager.getConfigApply(packs.get(position).getPackageName());
        if (configApply != null) {
            ThemeSettings.get().usingBack(configApply[3]);
            IconPackManager.init(configApply[0], configApply[1], configApply[2]);
        } else {
            // No stored config for this pack: use the defaults
            ThemeSettings.get().usingBack(true);
            IconPackManager.init();
        }
        try {
            // A fixed one-second pause on the worker thread before the UI step; an interrupt just
            // ends it early and is ignored.
            Thread.sleep(1000);
        } catch (Exception unused) {
        }
        // applyIconPack runs inside TaskRunner.execute, so the view changes are posted back to the
        // UI thread.
        this.settings.runOnUiThread(() -> onIconPackApplied());
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Apply only when a different pack is chosen
        if (!AppPreferences.getInstance().getHomePackageName().equals(this.packs.get(which).getPackageName())) {
            this.settings.binding.iconPackName.setText(this.packs.get(which).getName());
            this.settings.binding.loadingView.setVisibility(View.VISIBLE);
            // which is captured here, and the slow pack switch runs off the click callback.
            TaskRunner.execute(() -> applyIconPack(packs, which));
        }
    }

    IconPackClickListener(SettingsOthers settings, ArrayList<ItemIconPack> packs) {
        this.settings = settings;
        this.packs = packs;
    }
}
