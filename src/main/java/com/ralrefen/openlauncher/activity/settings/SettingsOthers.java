/*
 * Settings screen for assorted launcher and overlay options. onCreate inflates the binding, fills
 * every switch and label from the stored preferences with refreshSettings, and only then attaches
 * listeners. Because of that order, the first setChecked calls start no overlay redraws. A row
 * click flips its switch, and the switch's listener stores the value and usually asks
 * OverlayService or the accessibility service to redraw. The icon-pack row opens a dialog built
 * from installed theme packs, and IconPackClickListener applies the pick.
 */
package com.ralrefen.openlauncher.activity.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.service.AccessibilityServiceExt;
import com.ralrefen.openlauncher.service.OverlayService;
import com.ralrefen.openlauncher.theme.ItemIconPack;
import com.alnolor.base.view.TextViewExt;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.AppPrefs;
import app.util.DimenUtils;

import base.BaseActivity;

import com.ralrefen.openlauncher.databinding.SettingsOthersBinding;

import app.core.AppDatabase;
import app.core.AppPreferences;
import app.core.AppLauncher;
import app.core.NetworkChecker;

import app.controlcenter.NotificationView;
import app.controlcenter.LockScreenView;

public class SettingsOthers extends BaseActivity {
    /** A boolean extra: the screen opens with the icon-pack choice shown (the icon menu's row). */
    public static final String EXTRA_ICON_PACK = "icon_pack";

    /**
     * Set in onCreate before any other method runs; IconPackClickListener also reaches the loading
     * view and icon-pack label through it.
     */
    SettingsOthersBinding binding;

    /**
     * Startup only refreshes from preferences; the listeners are attached afterwards in onCreate.
     */
    private void initSettings() {
        refreshSettings();
    }

    private void setupListeners() {
        binding.iconPackRow.setOnClickListener(view -> showIconPackDialog(view));

        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        binding.percentageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsOthers.this);
                // Inflated with a null root because the dialog, not this activity's layout,
                // becomes the parent.
                View dialogView = SettingsOthers.this.getLayoutInflater().inflate(R.layout.session_colormatrix, null);
                builder.setView(dialogView);
                TextViewExt textViewExt = dialogView.findViewById(R.id.tvColorMatrix);
                IndicatorSeekBar indicatorSeekBar = dialogView.findViewById(R.id.colorMatricSlider);
                // Shows the stored value, so a stored 50 reads as the orientation string followed
                // by ": 50%".
                textViewExt.setText(SettingsOthers.this.getString(R.string.orientation) + ": " + AppPreferences.getInstance().getPercentage() + "%");
                indicatorSeekBar.setProgress(AppPreferences.getInstance().getPercentage());
                // Only onStopTrackingTouch stores the progress, marks settings changed and redraws the
                // dialog label; onStartTrackingTouch and onSeeking leave everything unchanged.
                indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                        AppPreferences.getInstance().setPercentage(indicatorSeekBar.getProgress());
                        textViewExt.setText(SettingsOthers.this.getString(
                                R.string.orientation) + ": " + AppPreferences.getInstance().getPercentage() + "%");
                        AppPreferences.getInstance().setSettingsChanged(true);
                    }

                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                    }

                    @Override
                    public void onSeeking(SeekParams seekParams) {
                    }
                });
                // The main screen's percentage text is not touched by the seek bar, so dismissing
                // the dialog runs refreshSettings to copy the new value there.
                final Dialog dialog = builder.create();
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        SettingsOthers.this.refreshSettings();
                    }
                });
            }
        });

        findViewById(R.id.cardDisplay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system display settings; any failure to start it, such as no activity
                // handling the action, is ignored.
                try {
                    Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SettingsOthers.this.startActivity(intent);
                } catch (Exception unused) {
                }
            }
        });

        binding.miscOptionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row clicks only flip the switch, so storing the value stays in the switch's own
                // listener; the rows below follow the same pattern.
                binding.miscOptionSwitch.setChecked(!binding.miscOptionSwitch.isChecked());
            }
        });

        binding.miscOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppPreferences.getInstance().setMiscOption(isChecked);
            }
        });

        binding.timeFormatRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.timeFormatSwitch.setChecked(!binding.timeFormatSwitch.isChecked());
            }
        });

        binding.timeFormatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Pushes the time and date in the new format to the overlay views
            private static void updateClock() {
                // Does nothing while the overlay service is not running; otherwise each header
                // view that exists gets the same time and date.
                if (OverlayService.overlayService != null) {
                    // The pattern is chosen by the 24-hour preference, which the listener stores
                    // just before this runs, so the new format takes effect at once.
                    String time = DimenUtils.formatTime(System.currentTimeMillis(), AppPreferences.getInstance().is24HourFormat() ? "kk:mm" : "hh:mm");
                    String date = NetworkChecker.getWeekday() + ", " + NetworkChecker.getDayOfMonth() + " " + NetworkChecker.getMonthName();
                    NotificationView notificationView = OverlayService.overlayService.notificationCenter;
                    if (notificationView != null) {
                        notificationView.adapter.setHeaderText(time, date);
                    }
                    LockScreenView lockScreenView = OverlayService.overlayService.lockScreen;
                    if (lockScreenView != null) {
                        lockScreenView.adapter.setHeaderText(time, date);
                    }
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Stored before updateClock, which reads it back.
                AppPreferences.getInstance().set24HourFormat(isChecked);
                // The listener already runs on the UI thread, where runOnUiThread runs the block
                // immediately.
                SettingsOthers.this.runOnUiThread(() -> {
                    updateClock();
                });
            }
        });

        binding.featureRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.featureSwitch.setChecked(!binding.featureSwitch.isChecked());
            }
        });

        binding.featureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppPreferences.getInstance().setBatteryPercentShown(isChecked);
                // The control center is updated only when the service and its control center both
                // exist; otherwise only the preference changes.
                if (OverlayService.overlayService != null && OverlayService.overlayService.controlCenter != null) {
                    OverlayService.overlayService.controlCenter.updateBatteryVisibility();
                }
            }
        });

        binding.extraOptionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.extraOptionSwitch.setChecked(!binding.extraOptionSwitch.isChecked());
            }
        });

        binding.extraOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppPreferences.getInstance().setExtraOption(isChecked);
            }
        });

        binding.taiThoRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.taiThoSwitch.setChecked(!binding.taiThoSwitch.isChecked());
            }
        });

        binding.taiThoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppPreferences.getInstance().setTaiThoEnabled(isChecked);
                // The service is started with the draw action every time, whether the switch was
                // turned on or off.
                OverlayService.startServiceExt(SettingsOthers.this, "ACTION_DRAW_TAI_THO");
            }
        });

        // The overlay switches store their setting, then have the service redraw that overlay; the
        // top strip belongs to the accessibility service, which redraws it when it is running.
        binding.touchRow.setOnClickListener(v -> binding.touchSwitch.toggle());
        binding.touchSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            AppPrefs.getInstance().setTouchEnabled(isChecked);
            OverlayService.startServiceExt(this, OverlayService.ACION_DRAW_TOUCH);
        });
        binding.homeBarRow.setOnClickListener(v -> binding.homeBarSwitch.toggle());
        binding.homeBarSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            AppPreferences.getInstance().setHomeBarEnabled(isChecked);
            OverlayService.startServiceExt(this, OverlayService.ACION_DRAW_HOME_BAR);
        });
        binding.homeBarModeRow.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(R.string.settings_others_home_bar_mode)
                .setSingleChoiceItems(R.array.home_bar_modes, AppPreferences.getInstance().getHomeBarMode(), (dialog, which) -> {
                    AppPreferences.getInstance().setHomeBarMode(which);
                    OverlayService.startServiceExt(this, OverlayService.ACION_DRAW_HOME_BAR);
                    dialog.dismiss();
                    refreshSettings();
                })
                .show());
        binding.topStripRow.setOnClickListener(v -> binding.topStripSwitch.toggle());
        binding.topStripSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            AppPreferences.getInstance().setCenterExtAccEnabled(isChecked);
            // Without a live accessibility-service instance, only the preference is stored.
            if (AccessibilityServiceExt.instance != null) {
                AccessibilityServiceExt.instance.drawCenterExtAcc();
            }
        });
    }

    /**
     * Builds the pack list fresh on every open, so newly installed packs appear without restarting
     * the screen.
     */
    private void showIconPackDialog(View view) {
        AlertDialog.Builder builder = AppLauncher.createDialogBuilder(this);
        builder.setTitle(R.string.icon_packs);
        ArrayList<ItemIconPack> packs = new ArrayList<>();
        // Position 0 is always the launcher's own theme, identified by this app's package name,
        // which refreshSettings also checks.
        packs.add(new ItemIconPack(getString(R.string.ohome_theme), getPackageName()));
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("com.anddoes.launcher.THEME");
        // Each query appends matches to packs in turn, so packs from the four theme intents follow
        // in query order.
        AppLauncher.queryIconPacks(this, packs, intent);
        AppLauncher.queryIconPacks(this, packs, new Intent("com.launcher.ios11.iphonex.THEME"));
        AppLauncher.queryIconPacks(this, packs, new Intent("com.dlto.atom.launcher.THEME"));
        AppLauncher.queryIconPacks(this, packs, new Intent("org.adw.launcher.THEMES"));
        // Filled in list order, so adapter position i names the same pack as packs.get(i).
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.item_iconpack);
        Iterator<ItemIconPack> it = packs.iterator();
        while (it.hasNext()) {
            arrayAdapter.add(it.next().getName());
        }
        // The listener gets this exact list, which keeps its indexes matching the adapter rows.
        builder.setAdapter(arrayAdapter, new IconPackClickListener(this, packs));
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * CompoundButton notifies its listener only when the checked state actually changes, so
     * calling this again after a dialog does not re-run a switch's side effects unless the stored
     * value differs from what is shown.
     */
    private void refreshSettings() {
        binding.percentageText.setText(AppPreferences.getInstance().getPercentage() + "%");
        binding.miscOptionSwitch.setChecked(AppPreferences.getInstance().isMiscOption());
        binding.timeFormatSwitch.setChecked(AppPreferences.getInstance().is24HourFormat());
        binding.featureSwitch.setChecked(AppPreferences.getInstance().isBatteryPercentShown());
        binding.extraOptionSwitch.setChecked(AppPreferences.getInstance().isExtraOption());
        binding.taiThoSwitch.setChecked(AppPreferences.getInstance().isTaiThoEnabled());
        binding.touchSwitch.setChecked(AppPrefs.getInstance().isTouchEnabled());
        binding.homeBarSwitch.setChecked(AppPreferences.getInstance().isHomeBarEnabled());
        // The stored mode is used directly as an array index, so it must stay within
        // home_bar_modes.
        binding.homeBarModeText.setText(getResources().getStringArray(R.array.home_bar_modes)[AppPreferences.getInstance().getHomeBarMode()]);
        binding.topStripSwitch.setChecked(AppPreferences.getInstance().isCenterExtAccEnabled());
        // A stored package equal to this app's own means the built-in theme, which has a fixed
        // label and needs no lookup.
        if (getPackageName().equals(AppPreferences.getInstance().getHomePackageName())) {
            binding.iconPackName.setText(R.string.ohome_theme);
            return;
        }
        // A pack without a launcher entry is not among the apps; the package manager names it.
        // Any failure while reading the pack's label leaves the previous text in place.
        try {
            String pack = AppPreferences.getInstance().getHomePackageName();
            App app = AppDatabase.getInstance(this).findApp(pack);
            // getApplicationInfo throws when the package is not installed; the catch below then
            // keeps the old label.
            binding.iconPackName.setText(app != null ? app.getLabel() : getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(pack, 0)));
        } catch (Exception unused) {
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        // Only dark mode recolours the cards; in light mode they keep the layout's colours.
        if (AppPreferences.getInstance().isDarkMode()) {
            ((CardView) findViewById(R.id.card1)).setCardBackgroundColor(getCardBackgroundColor());
            binding.cardMain.setCardBackgroundColor(getCardBackgroundColor());
            ((CardView) findViewById(R.id.cardDisplay)).setCardBackgroundColor(getCardBackgroundColor());
            ((CardView) findViewById(R.id.cardBat)).setCardBackgroundColor(getCardBackgroundColor());
            ((CardView) findViewById(R.id.cardPosition)).setCardBackgroundColor(getCardBackgroundColor());
            ((CardView) findViewById(R.id.cardSize)).setCardBackgroundColor(getCardBackgroundColor());
            ((CardView) findViewById(R.id.cardTouch)).setCardBackgroundColor(getCardBackgroundColor());
            ((CardView) findViewById(R.id.cardAnimation)).setCardBackgroundColor(getCardBackgroundColor());
            binding.cardOverlays.setCardBackgroundColor(getCardBackgroundColor());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        binding = SettingsOthersBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Filling the views before setupListeners keeps the first setChecked calls from starting
        // services.
        initSettings();
        setupListeners();
        // When the icon-pack extra is true, the chooser opens at once, as if the row had been
        // tapped.
        if (getIntent().getBooleanExtra(EXTRA_ICON_PACK, false)) showIconPackDialog(binding.iconPackRow);
    }
}
