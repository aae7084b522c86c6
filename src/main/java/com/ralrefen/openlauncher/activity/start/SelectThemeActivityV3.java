/*
 * Lets the user pick a launcher theme from a paged list in which the neighbouring pages stay
 * partly visible, and hands the choice to ThemeItemClickListenerV3. onCreate builds one page per
 * installed icon pack (outside settings mode), then the two built-in themes, then wires up the
 * pager, the confirm button and the preview checkbox. The listener and the V3 ad callbacks read
 * binding, pagerAdapter and settingsMode directly. They end through applyTheme, which resets
 * ProcessManager and restarts the launcher.
 */
package com.ralrefen.openlauncher.activity.start;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.SelectThemeItem;
import com.ralrefen.openlauncher.theme.ItemIconPack;
import com.alnolor.base.dao.BaseTypeface;

import app.ads.AdsManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import app.util.DimenUtils;
import app.util.Logger;

import app.adapter.SelectThemePagerAdapter;

import com.ralrefen.openlauncher.databinding.ActivitySelectThemeV3Binding;

import app.core.AppLauncher;
import app.core.AppPreferences;
import app.core.ProcessManager;

public class SelectThemeActivityV3 extends AppCompatActivity {
    ActivitySelectThemeV3Binding binding;
    SelectThemePagerAdapter pagerAdapter;
    /**
     * True when the intent carried isSettings=true. In that case the button reads apply, icon
     * packs are skipped, and the finish callback only flags the change rather than restarting.
     */
    boolean settingsMode = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The custom exit animation applies only when the screen was opened from settings.
        if (settingsMode) {
            overridePendingTransition(R.anim.nothing, R.anim.home_exit_in);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySelectThemeV3Binding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());
        binding.checkBox.setTypeface(BaseTypeface.getRegular());

        // getExtras() is null for an intent without extras; the resulting exception is swallowed
        // and settingsMode stays false.
        try {
            settingsMode = getIntent().getExtras().getBoolean("isSettings", false);
        } catch (Exception ignored) {
        }
        if (settingsMode) {
            binding.tvBtn.setText(getString(R.string.apply));
            binding.ivSettings.setVisibility(View.VISIBLE);
            binding.ivClose.setOnClickListener(this::onCloseClick);
        }

        pagerAdapter = new SelectThemePagerAdapter(getSupportFragmentManager());

        if (!settingsMode) {
            // Pack pages come first, so page 0 is the first pack when any exist; otherwise it is
            // the green built-in item.
            ArrayList<ItemIconPack> packList = new ArrayList<>();
            Intent homeIntent = new Intent("com.launcher.ios11.iphonex.THEME");
            AppLauncher.queryIconPacks(this, packList, homeIntent);
            for (ItemIconPack iconPack : packList) {
                // Roboto regular is kept if the pack's font can't be loaded.
                Typeface regular = BaseTypeface.STYLE.Roboto.getRegular();
                Resources res = null;
                try {
                    // If the pack's resources are unavailable, res stays null and the item is
                    // added with no preview and the fallback font.
                    res = AdsManager.getAppContext().getPackageManager().getResourcesForApplication(iconPack.getPackageName());
                } catch (Exception ignored) {

                }
                Drawable drawable = null;
                if (res != null) {
                    try {
                        int resId = res.getIdentifier("font_regular", "raw", iconPack.getPackageName());
                        // Copies the pack's raw font_regular into files/fonts so it can be loaded
                        // from a file path. Errors are logged and leave Roboto in place.
                        new File(AdsManager.getAppContext().getFilesDir().getPath() + "/fonts/").mkdirs();
                        String newFilePath = AdsManager.getAppContext().getFilesDir().getPath() + "/fonts/" + "regular" + iconPack.getPackageName() + ".tff";
                        InputStream inputStream = res.openRawResource(resId);
                        DimenUtils.copyToFile(inputStream, newFilePath);
                        regular = Typeface.createFromFile(new File(newFilePath));
                    } catch (Exception e) {
                        Logger.log("create typeface theme: " + e.getMessage());
                    }

                    try {
                        // img_1 from the pack becomes the single preview image; the three other
                        // image slots are null.
                        int resId = res.getIdentifier("img_1", "drawable", iconPack.getPackageName());
                        drawable = ResourcesCompat.getDrawable(res,
                                resId,
                                null);
                    } catch (Exception e) {
                        Logger.log("select theme preview: " + e.getMessage());
                    }
                }

                // The package name doubles as the item id, which the confirm listener stores as
                // the home package.
                pagerAdapter.getItems().add(new SelectThemeItem(
                        iconPack.getPackageName(),
                        iconPack.getName(),
                        drawable,
                        null, null, null, regular
                ));
            }
        }

        // Fixed ids "0" and "1" mark the built-in themes. Id "1" maps to theme style 1 and any
        // other id to style 0.
        pagerAdapter.getItems().add(new SelectThemeItem("0",
                getString(R.string.box_green),
                ResourcesCompat.getDrawable(getResources(), R.drawable.guide_open_drawer, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.guide_dock_up, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.guide_dock_down, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.guide_tap_to_selecte, null),
                BaseTypeface.STYLE.Roboto.getRegular()));

        pagerAdapter.getItems().add(new SelectThemeItem("1",
                getString(R.string.box_blue),
                ResourcesCompat.getDrawable(getResources(), R.drawable.ios_guide_open_drawer, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.ios_guide_dock_drag_app_to_add, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.ios_guide_dock_remove_app, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.ios_guide_shift_to, null),
                BaseTypeface.STYLE.Roboto.getRegular()));

        binding.vPager.setAdapter(pagerAdapter);
        // With clipping off, the 150 px left and 180 px right padding leave room for the
        // neighbouring pages to show at the edges, with a 30 px gap between pages. These values
        // are raw pixels.
        binding.vPager.setClipToPadding(false);
        binding.vPager.setPadding(150, 0, 180, 0);
        binding.vPager.setPageMargin(30);
        // One page on each side of the current one stays alive.
        binding.vPager.setOffscreenPageLimit(1);
        binding.vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the adapter's focused page in step with the pager.
                pagerAdapter.selectFragment(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The initial page is not reported through onPageSelected, so page 0 is selected by hand
        // after this setup has run.
        binding.vPager.post(this::scrollToFirstPage);

        binding.tvBtn.setOnClickListener(new ThemeItemClickListenerV3(this));

        // Starts from the stored preference. Changes here only refresh the current page's preview;
        // the confirm listener saves the value.
        binding.checkBox.setChecked(AppPreferences.getInstance().isFullscreenPreview());
        binding.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pagerAdapter.updateSelection(binding.vPager.getCurrentItem(), isChecked);
            }
        });
    }

    private void scrollToFirstPage() {
        pagerAdapter.selectFragment(0);
    }

    /**
     * The close button exists only in settings mode and routes through onBackPressed for the
     * matching exit animation.
     */
    private void onCloseClick(View view) {
        onBackPressed();
    }

    /**
     * Used by the V3 ad callbacks: resets ProcessManager, then restarts the launcher via
     * AppLauncher.
     */
    final void applyTheme() {
        ProcessManager.getInstance().reset();
        AppLauncher.restart(this);
    }
}
