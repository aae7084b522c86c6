package com.ralrefen.openlauncher.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ralrefen.openlauncher.databinding.ActivityApplyThemeBinding;
import com.ralrefen.openlauncher.service.OverlayService;
import com.ralrefen.openlauncher.theme.IconPackManager;
import com.ralrefen.openlauncher.theme.ThemeSettings;

import app.core.AppPreferences;
import app.util.TaskRunner;

import base.BaseActivity;

/**
 * Applies an installed theme pack, given by the extras "packageName" and "label", the way the
 * settings' icon-pack dialog does: the pack becomes the home package and is loaded with the parts
 * last applied for it, the overlays are redrawn, and the screen closes. With "settings" set, the
 * home screen is told that the theme changed.
 */
public class ApplyThemeActivity extends BaseActivity {

    private ActivityApplyThemeBinding binding;
    private String packageName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityApplyThemeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        packageName = getIntent().getStringExtra("packageName");
        if (packageName == null) {
            finish();
            return;
        }
        binding.labelText.setText(getIntent().getStringExtra("label"));
        TaskRunner.execute(this::applyIconPack);
    }

    /**
     * Runs on a worker thread, as IconPackClickListener's apply does: a pack never applied gets
     * the defaults with the icon back on.
     */
    private void applyIconPack() {
        AppPreferences.getInstance().setHomePackageName(packageName);
        IconPackManager.release(true);
        boolean[] configApply = IconPackManager.getConfigApply(packageName);
        if (configApply != null) {
            ThemeSettings.get().usingBack(configApply[3]);
            IconPackManager.init(configApply[0], configApply[1], configApply[2]);
        } else {
            ThemeSettings.get().usingBack(true);
            IconPackManager.init();
        }
        try {
            Thread.sleep(1000);
        } catch (Exception unused) {
        }
        runOnUiThread(this::onIconPackApplied);
    }

    private void onIconPackApplied() {
        OverlayService.startServiceExt(this, "ACTION_DRAW_TOUCH");
        OverlayService.startServiceExt(this, "ACTION_DRAW_CENTER");
        if (getIntent().getBooleanExtra("settings", false)) {
            AppPreferences.getInstance().setThemeChanged(true);
        }
        finish();
    }
}
