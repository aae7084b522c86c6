/*
 * Lists the promoted apps and tools from the application's base config as rows of GiftItemView.
 * Each of the two sections is shown only when its list has entries. The last row of each list
 * hides its divider so no line follows the final item.
 */
package com.ralrefen.openlauncher.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.ralrefen.openlauncher.Application;
import com.alnolor.base.dao.BaseConfig;

import base.BaseActivity;

import com.ralrefen.openlauncher.databinding.ThemeGiftBinding;

import y.GiftItemView;

public class ThemeGiftActivity extends BaseActivity {

    private ThemeGiftBinding binding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar color is set before the content is inflated.
        getWindow().setStatusBarColor(Color.parseColor("#28a8ea"));
        binding = ThemeGiftBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.backButton.setOnClickListener(this::onCloseClick);

        // An empty more_apps list hides the whole apps section, heading included.
        if (Application.getInstance().getBaseConfig().getMore_apps().size() > 0) {
            binding.moreAppsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < Application.getInstance().getBaseConfig().getMore_apps().size(); i++) {
                BaseConfig.more_apps app = Application.getInstance().getBaseConfig().getMore_apps().get(i);
                GiftItemView view = new GiftItemView(this);
                view.setItem(app);
                binding.moreAppsList.addView(view);
                if (i == Application.getInstance().getBaseConfig().getMore_apps().size() - 1) {
                    // Only the last row's divider is hidden. For a list of 3, rows 0 and 1 keep
                    // their dividers and row 2 drops it.
                    view.binding.divider.setVisibility(View.GONE);
                }
            }
        } else {
            binding.moreAppsLayout.setVisibility(View.GONE);
        }
        if (Application.getInstance().getBaseConfig().getMore_tool().size() > 0) {
            binding.moreToolsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < Application.getInstance().getBaseConfig().getMore_tool().size(); i++) {
                // more_tool entries share the BaseConfig.more_apps type, so the same
                // GiftItemView.setItem serves both sections.
                BaseConfig.more_apps app = Application.getInstance().getBaseConfig().getMore_tool().get(i);
                GiftItemView view = new GiftItemView(this);
                view.setItem(app);
                binding.moreToolsList.addView(view);
                if (i == Application.getInstance().getBaseConfig().getMore_tool().size() - 1) {
                    view.binding.divider.setVisibility(View.GONE);
                }
            }
        } else {
            // An empty more_tool list hides the tools section in the same way.
            binding.moreToolsLayout.setVisibility(View.GONE);
        }
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }
}
