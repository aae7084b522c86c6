/*
 * Lets the user pick a theme in a paging carousel and apply it. Outside settings mode the pager
 * first lists installed theme packages found by an intent query. Each comes with a font copied
 * from its resources and a preview image, followed by two built-in themes with ids "0" and "1". In
 * settings mode only the built-ins appear. Page changes tell the adapter which fragment is
 * selected. The apply button hands off to ThemeItemClickListener, whose ad callbacks use
 * launchMainApp and finish this activity.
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
import app.adapter.SelectThemePagerAdapter;
import app.core.AppLauncher;
import app.core.AppPreferences;
import app.core.ProcessManager;
import com.ralrefen.openlauncher.databinding.SelectThemeBinding;
import app.util.DimenUtils;
import app.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class SelectThemeActivity extends AppCompatActivity {

    /**
     * Package-private, like binding and isSettingsMode, so ThemeItemClickListener and the ad
     * callbacks can read them.
     */
    SelectThemePagerAdapter pagerAdapter;
    SelectThemeBinding binding;
    /**
     * Set from the "isSettings" extra; it switches the header, the apply text, the exit transition
     * and which themes are listed.
     */
    boolean isSettingsMode = false;

    /**
     * Called by the ad callbacks once a theme is applied outside settings mode.
     */
    void launchMainApp() {
        ProcessManager.getInstance().reload();
        AppLauncher.launchHome(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isSettingsMode) {
            // Replaces the exit animation only when opened from settings; the first-run flow keeps
            // the default.
            overridePendingTransition(R.anim.nothing, R.anim.home_exit_in);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SelectThemeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.checkBox.setTypeface(BaseTypeface.getRegular());

        try {
            // getExtras() returns null for a launch without extras; the exception is swallowed and
            // the mode stays false.
            isSettingsMode = getIntent().getExtras().getBoolean("isSettings", false);
        } catch (Exception e) {

        }

        if (isSettingsMode) {
            binding.apply.setText(getString(R.string.apply));
            binding.settingsHeader.setVisibility(View.VISIBLE);
            binding.startHeader.setVisibility(View.GONE);
            binding.back.setOnClickListener(this::onBackButtonClick);
        } else {
            binding.settingsHeader.setVisibility(View.GONE);
            binding.startHeader.setVisibility(View.VISIBLE);
        }

        pagerAdapter = new SelectThemePagerAdapter(getSupportFragmentManager());

        if (!isSettingsMode) {

            // adding all exist theme (icon pack)
            ArrayList<ItemIconPack> allIconPack = new ArrayList<>();
            // Fills allIconPack with the packages that answer this intent action.
            AppLauncher.queryIconPacks(this, allIconPack, new Intent("com.launcher.ios11.iphonex.THEME"));
            for (ItemIconPack item : allIconPack) {
                // Fallbacks kept if any step below fails: Roboto regular and no preview.
                Typeface tf = BaseTypeface.STYLE.Roboto.getRegular();
                Drawable preview = null;

                Resources res = null;
                try {
                    // Stays null when the package's resources cannot be loaded, and then the font
                    // and preview steps are skipped.
                    res = AdsManager.getAppContext().getPackageManager().getResourcesForApplication(item.getPackageName());
                } catch (Exception e) {
                }

                if (res != null) {

                    try {
                        // The package's raw "font_regular" resource is copied to
                        // files/fonts/regular_<package>.tff (the folder is created first), and the
                        // Typeface is built from that file. A missing resource gives id 0, so
                        // openRawResource throws; that is logged and Roboto stays.
                        int font_regular_id = res.getIdentifier("font_regular", "raw", item.getPackageName());
                        new File(AdsManager.getAppContext().getFilesDir().getPath() + "/fonts/").mkdirs();
                        String tff_path = AdsManager.getAppContext().getFilesDir().getPath() + "/fonts/regular_" + item.getPackageName() + ".tff";
                        DimenUtils.copyToFile(res.openRawResource(font_regular_id), tff_path);
                        tf = Typeface.createFromFile(new File(tff_path));
                    } catch (Exception e) {
                        Logger.log("create typeface theme: " + e.getMessage());
                    }

                    try {
                        // The preview is the package's "img_1" drawable; a failure is logged and
                        // leaves preview null.
                        int preview_id = res.getIdentifier("img_1", "drawable", item.getPackageName());
                        preview = ResourcesCompat.getDrawable(res, preview_id, null);
                    } catch (Exception e) {
                        Logger.log("select theme preview: " + e.getMessage());
                    }

                }

                // External entries use the package name as their id and carry only the preview,
                // without the three extra images the built-ins have.
                pagerAdapter.getItems().add(new SelectThemeItem(item.getPackageName(), item.getName(), preview, null, null, null, tf));
            }

        }

        // adding built-in themes
        pagerAdapter.getItems().add(new SelectThemeItem("0", getString(R.string.box_green),
                ResourcesCompat.getDrawable(getResources(), R.drawable.guide_open_drawer, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.guide_dock_up, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.guide_dock_down, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.guide_tap_to_selecte, null),
                BaseTypeface.STYLE.Roboto.getRegular()));

        // Id "1" is the one ThemeItemClickListener maps to theme style 1; every other id,
        // including "0", gives style 0.
        pagerAdapter.getItems().add(new SelectThemeItem("1", getString(R.string.box_blue),
                ResourcesCompat.getDrawable(getResources(), R.drawable.ios_guide_open_drawer, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.ios_guide_dock_drag_app_to_add, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.ios_guide_dock_remove_app, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.ios_guide_shift_to, null),
                BaseTypeface.STYLE.Roboto.getRegular()));

        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.setClipToPadding(false);
        // With clipping off, the side padding lets neighbouring pages show at the edges: raw
        // pixels, 150 left and 180 right, with 30 between pages.
        binding.viewPager.setPadding(150, 0, 180, 0);
        binding.viewPager.setPageMargin(30);
        // Keeps one page on each side of the current one alive.
        binding.viewPager.setOffscreenPageLimit(1);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pagerAdapter.selectFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Posted so page 0 is marked selected once the pager has laid out, since onPageSelected
        // does not fire for the initial page.
        binding.viewPager.post(() -> scrollToFirstPage());

        // The listener reads the current page and the checkbox at click time.
        binding.apply.setOnClickListener(new ThemeItemClickListener(this));

        // Shows the stored fullscreen-preview setting; changes here only update the current page,
        // and the setting is saved when a theme is applied.
        binding.checkBox.setChecked(AppPreferences.getInstance().isFullscreenPreview());
        binding.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                pagerAdapter.updateSelection(binding.viewPager.getCurrentItem(), isChecked);
            }
        });

    }

    private void onBackButtonClick(View v) {
        onBackPressed();
    }

    /**
     * Marks page 0 as selected in the adapter; the pager's position does not change.
     */
    private void scrollToFirstPage() {
        pagerAdapter.selectFragment(0);
    }

}
