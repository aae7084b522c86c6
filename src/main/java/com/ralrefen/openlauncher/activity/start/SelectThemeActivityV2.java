/*
 * Lets the user pick a launcher theme from a horizontally paged list and hands the choice to
 * ThemeItemClickListenerV2. onCreate fills SelectThemePagerAdapter with one page per installed
 * icon pack (outside settings mode), followed by two built-in themes, then wires up the pager, the
 * confirm button and the preview checkbox. The listener and the ad callbacks read binding,
 * pagerAdapter and settingsMode directly. They end through applyTheme, which resets ProcessManager
 * and restarts the launcher.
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

import com.ralrefen.openlauncher.databinding.ActivitySelectThemeV2Binding;

import app.core.AppLauncher;
import app.core.AppPreferences;
import app.core.ProcessManager;

public class SelectThemeActivityV2 extends AppCompatActivity {
    ActivitySelectThemeV2Binding binding;
    SelectThemePagerAdapter pagerAdapter;
    /**
     * True when the intent carried isSettings=true. In that case the button reads apply, icon
     * packs are not listed, and the finish callback only flags the change instead of restarting.
     */
    boolean settingsMode = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The exit animation is replaced only when the screen was opened from settings, after
        // super has started finishing.
        if (settingsMode) {
            overridePendingTransition(R.anim.nothing, R.anim.home_exit_in);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySelectThemeV2Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.checkBox.setTypeface(BaseTypeface.getRegular());

        // getExtras() returns null when the intent has no extras; the catch then leaves
        // settingsMode false.
        try {
            settingsMode = getIntent().getExtras().getBoolean("isSettings", false);
        } catch (Exception ignored) {
        }
        if (settingsMode) {
            binding.tvConfirm.setText(getString(R.string.apply));
            binding.ivSettings.setVisibility(View.VISIBLE);
            binding.ivClose.setOnClickListener(this::onCloseClick);
        }

        pagerAdapter = new SelectThemePagerAdapter(getSupportFragmentManager());

        if (!settingsMode) {
            // Each pack found for the theme action becomes a page ahead of the built-in themes.
            // With at least one pack, page 0 is the first pack; otherwise it is the green built-in
            // item.
            ArrayList<ItemIconPack> packList = new ArrayList<>();
            Intent homeIntent = new Intent("com.launcher.ios11.iphonex.THEME");
            AppLauncher.queryIconPacks(this, packList, homeIntent);
            for (ItemIconPack iconPack : packList) {
                // Roboto regular is the fallback when the pack has no readable font.
                Typeface regular = BaseTypeface.STYLE.Roboto.getRegular();
                Resources res = null;
                try {
                    // If the pack's resources can't be loaded, res stays null, and the item is
                    // still added with no preview and the fallback font.
                    res = AdsManager.getAppContext().getPackageManager().getResourcesForApplication(iconPack.getPackageName());
                } catch (Exception e) {

                }
                Drawable drawable = null;
                if (res != null) {
                    try {
                        int resId = res.getIdentifier("font_regular", "raw", iconPack.getPackageName());
                        // The pack's raw font_regular resource is copied into files/fonts so
                        // Typeface.createFromFile can read it from a path. Any failure is logged
                        // and the font stays Roboto.
                        new File(AdsManager.getAppContext().getFilesDir().getPath() + "/fonts/").mkdirs();
                        String newFilePath = AdsManager.getAppContext().getFilesDir().getPath() + "/fonts/" + "regular_" + iconPack.getPackageName() + ".tff";
                        InputStream inputStream = res.openRawResource(resId);
                        DimenUtils.copyToFile(inputStream, newFilePath);
                        regular = Typeface.createFromFile(new File(newFilePath));
                    } catch (Exception e) {
                        Logger.log("create typeface theme: " + e.getMessage());
                    }

                    try {
                        // The pack's img_1 drawable is its only preview image; the other three
                        // image slots stay null.
                        int resId = res.getIdentifier("img_1", "drawable", iconPack.getPackageName());
                        drawable = ResourcesCompat.getDrawable(res,
                                resId,
                                null);
                    } catch (Exception e) {
                        Logger.log("select theme preview: " + e.getMessage());
                    }
                }

                // The item id is the pack's package name, which the confirm listener later stores
                // as the home package.
                pagerAdapter.getItems().add(new SelectThemeItem(
                        iconPack.getPackageName(),
                        iconPack.getName(),
                        drawable,
                        null, null, null, regular
                ));
            }
        }

        // Built-in items use the fixed ids "0" and "1". The confirm listener maps id "1" to theme
        // style 1 and every other id to style 0.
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
        // Keeps one page on each side of the current one alive.
        binding.vPager.setOffscreenPageLimit(1);
        binding.vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tells the adapter which page now has focus so it can update that page.
                pagerAdapter.selectFragment(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // ViewPager does not report the initial page through onPageSelected, so page 0 is selected
        // by hand once this posted runnable runs.
        binding.vPager.post(this::scrollToFirstPage);

        binding.tvConfirm.setOnClickListener(new ThemeItemClickListenerV2(this));

        // The checkbox starts from the stored preference. Toggling it only refreshes the current
        // page's preview; the value is saved when the confirm button is pressed.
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
     * The close button is wired only in settings mode and behaves like back, so it gets the same
     * exit animation.
     */
    private void onCloseClick(View view) {
        onBackPressed();
    }

    /**
     * Called by the ad callbacks once the choice is stored: resets ProcessManager first, then
     * restarts the launcher through AppLauncher.
     */
    final void applyTheme() {
        ProcessManager.getInstance().reset();
        AppLauncher.restart(this);
    }
}
