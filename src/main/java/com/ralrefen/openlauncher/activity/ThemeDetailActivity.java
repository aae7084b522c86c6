/*
 * Shows one theme fetched by the "id" passed in the intent. It offers install, apply or reset,
 * depending on whether the theme's package is installed and whether it is the home package stored
 * in AppPreferences. loadDetail runs on a TaskRunner thread and writes theme. bindTheme runs on
 * the UI thread and reads it. onResume, bindTheme and onApplyClick all repeat the same three-way
 * check, so the label and the action always agree.
 */
package com.ralrefen.openlauncher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.theme.ThemeCategory;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import app.ads.AdsManager;

import app.ads.NativeAds;

import app.util.DimenUtils;
import app.util.Logger;
import app.util.TaskRunner;

import base.BaseActivity;

import app.adapter.PicassoImageAdapter;

import com.ralrefen.openlauncher.databinding.ThemeDetailBinding;

import com.bumptech.glide.request.RequestOptions;

import app.core.AppLauncher;
import app.core.AppPreferences;
import app.core.SpacingDecoration;

import okhttp3.Request;
import okhttp3.Response;

public class ThemeDetailActivity extends BaseActivity {
    /**
     * Package-visible because ResetIconPackListener and NeutralDialogListener use it to drive the
     * loading view and action button.
     */
    ThemeDetailBinding binding;
    /**
     * Null until a detail load succeeds. While null, onResume and onApplyClick do nothing.
     */
    private ThemeCategory.ThemeDetail theme;
    private int themeId = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ThemeDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The native ad is shown before the id check, so it is requested even when the screen
        // closes right away.
        NativeAds.showAd(binding.getRoot().findViewById(R.id.native_small));
        try {
            Bundle bundle = getIntent().getExtras();
            // getInt gives 0 when the key is absent. Only a missing extras bundle, which throws
            // here, leaves themeId at -1.
            themeId = bundle.getInt("id");
        } catch (Exception exception) {

        }
        if (themeId == -1) {
            // Returning right after finish stops the listeners and the detail load from being set
            // up.
            finish();
            return;
        }

        binding.backButton.setOnClickListener(this::onBackButtonClick);
        binding.actionButton.setOnClickListener(this::onApplyClick);
        showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label is refreshed on resume because the user may come back after installing the
        // theme or applying it elsewhere.
        if (theme != null) {
            if (DimenUtils.isAppInstalled(this, theme.getPackageName())) {
                if (AppPreferences.getInstance().getHomePackageName().equals(theme.getPackageName())) {
                    binding.actionButton.setText(R.string.theme_detail_reset);
                } else {
                    binding.actionButton.setText(R.string.theme_detail_apply);
                }
            } else {
                binding.actionButton.setText(R.string.theme_detail_install);
            }
        }
    }

    private void onApplyClick(View view) {
        if (theme != null) {
            if (DimenUtils.isAppInstalled(this, theme.getPackageName())) {
                if (AppPreferences.getInstance().getHomePackageName().equals(theme.getPackageName())) {
                    // The reset dialog's neutral button just closes it. The negative button
                    // confirms and runs ResetIconPackListener.
                    AlertDialog.Builder builder = AppLauncher.createDialogBuilder(this);
                    builder.setTitle(getString(R.string.theme_reset_title));
                    builder.setMessage(getString(R.string.theme_reset_message));
                    builder.setNeutralButton(getString(R.string.theme_reset_close), new NeutralDialogListener(ThemeDetailActivity.this));
                    builder.setNegativeButton(R.string.theme_reset_confirm, new ResetIconPackListener(ThemeDetailActivity.this));
                    builder.create().show();
                } else {
                    // An installed theme that is not the home package is handed to
                    // ApplyThemeActivity with its package, its name as label, and the settings
                    // flag.
                    Intent intent = new Intent(this, ApplyThemeActivity.class);
                    intent.putExtra("packageName", theme.getPackageName());
                    intent.putExtra("label", theme.getName());
                    intent.putExtra("settings", true);
                    startActivity(intent);
                }
            } else {
                // Not installed: the label shows install and the theme's store page is opened.
                binding.actionButton.setText(R.string.theme_detail_install);
                DimenUtils.openPlayStore(this, theme.getPackageName());
            }
        }
    }

    private void showLoading() {
        binding.loadingView.setVisibility(View.VISIBLE);
        TaskRunner.execute(ThemeDetailActivity.this::loadDetail);
    }

    private void loadDetail() {
        try {
            // themeId becomes the id query value; for example, 7 gives "?id=7".
            String detailUrl = "https://sdk.example/android/apps/detail_launcher_themes.php?id=" + themeId;
            Logger.log("url theme detail: " + detailUrl);
            Request request = new Request.Builder().url(detailUrl).build();
            // closed whatever the answer, so no connection stays open
            try (Response response = AdsManager.getInstance().getHttpClient().newCall(request).execute()) {
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    // The whole body is one ThemeDetail. Any failure leaves theme null.
                    theme = new Gson().fromJson(res, ThemeCategory.ThemeDetail.class);
                }
            }
        } catch (Exception ignored) {
        }
        // Always posted, so the spinner is hidden even when loading failed.
        runOnUiThread(ThemeDetailActivity.this::bindTheme);
    }

    private void bindTheme() {
        // The load can finish after the screen has closed, and Glide rejects a destroyed activity.
        if (isDestroyed()) return;
        try {
            binding.loadingView.setVisibility(View.GONE);
            // With a null theme only the spinner is hidden. The page stays empty and the button
            // keeps its layout text.
            if (theme != null) {
                Glide.with(this).load(theme.getBanner()).apply(new RequestOptions().placeholder(R.drawable.theme_banner_placeholder)).into(binding.bannerImage);
                Glide.with(this).load(theme.getIcon()).into(binding.iconImage);
                binding.nameText.setText(theme.getName());
                binding.descText.setText(theme.getDesc());
                if (DimenUtils.isAppInstalled(this, theme.getPackageName())) {
                    if (AppPreferences.getInstance().getHomePackageName().equals(theme.getPackageName())) {
                        binding.actionButton.setText(R.string.theme_detail_reset);
                    } else {
                        binding.actionButton.setText(R.string.theme_detail_apply);
                    }
                } else {
                    binding.actionButton.setText(R.string.theme_detail_install);
                }
                PicassoImageAdapter adapter = new PicassoImageAdapter(this);
                // Thumbnails appear in a horizontal list. The spacing decoration is added here,
                // and bindTheme runs once per load.
                adapter.urls.addAll(theme.getList_thumb());
                binding.thumbRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                binding.thumbRecycler.addItemDecoration(new SpacingDecoration(this));
                binding.thumbRecycler.setAdapter(adapter);
            }
        } catch (Exception ex) {
            // Any binding error is only logged, so the screen stays open with whatever was already
            // bound.
            Logger.error("load detail theme", ex);
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }
}
