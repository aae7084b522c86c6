/*
 * Runs the first-run setup screen. onCreate either leaves at once for PermissionActivity, or binds
 * the views, fills their texts and wires up the wallpaper pager, privacy link, policy checkbox and
 * start button. The view fields are package-private because StartClickListener and the ad
 * callbacks read and change them as the user proceeds. Several paths hide the title, progress bar
 * and logo: the popup callbacks, a background thread that polls the ad config, and onStop. The
 * start button's gray or green look follows the policy checkbox.
 */
package com.ralrefen.openlauncher.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alnolor.base.dao.BaseConfig;
import com.alnolor.base.dao.BaseTypeface;
import com.alnolor.base.view.TextViewExt;
import com.ralrefen.openlauncher.R;

import app.popup.PopupAdManager;
import app.popup.PopupListener;

import app.util.DimenUtils;
import app.util.Logger;

import app.adapter.WallpaperPagerAdapter;

import app.core.AppPreferences;

/**
 * Splash screen with the wallpaper picker, the policy checkbox and the start button. It is shown
 * only while the first-run flag is set; otherwise it hands over to PermissionActivity at once.
 */
public class SplashActivity extends AppCompatActivity{

    /**
     * These fields are assigned only after the first-run check in onCreate. On the early-exit path
     * they are still null when onStop runs.
     */
    ImageView logoImage;
    TextViewExt titleText;
    ProgressBar progressBar;
    TextViewExt startButton;
    ViewPager pager;
    ProgressBar startProgress;
    AppCompatCheckBox defaultLauncherCheckBox;
    TextViewExt descriptionText;
    TextViewExt privacyLink;
    AppCompatCheckBox policyCheckBox;

    /**
     * Created only after the first-run check. onStop clears anything queued on it and skips it
     * while it is null.
     */
    private Handler handler;


    /**
     * Clears the first-run flag before opening PermissionActivity, so onCreate takes the early exit
     * until the flag is set again. Exceptions are logged and swallowed, so callers still reach finish().
     */
    final void startPermissionActivity(){
        try {
            AppPreferences.getInstance().clearFirstRun();

                Intent intent = new Intent(this,PermissionActivity.class);
                startActivity(intent);

        }catch (Exception e){
            Logger.logException("startPermission",e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // finish() plus return keeps the rest of onCreate from running. On this path no layout,
        // listener, popup load or polling thread is set up.
        if(!AppPreferences.getInstance().isFirstRun()){
            startPermissionActivity();
            finish();
            return;
        }

        handler = new Handler();

        setContentView(R.layout.activity_splash);

        logoImage = findViewById(R.id.logo_image);
        titleText = findViewById(R.id.header_text);
        progressBar = findViewById(R.id.progress_bar);
        startButton = findViewById(R.id.start_text);
        pager = findViewById(R.id.pager);
        startProgress = findViewById(R.id.start_progress_bar);
        defaultLauncherCheckBox = findViewById(R.id.cb);
        privacyLink = findViewById(R.id.tv_privacy);
        descriptionText = findViewById(R.id.description_text);
        policyCheckBox = findViewById(R.id.cb_policy);

        String description = getString(R.string.setting_description);
        // Replaces the xxxxxx token in the description resource with the storage-permission name.
        // The same token is used to put the app name into the default-launcher question below.
        descriptionText.setText(description.replace("xxxxxx",getString(R.string.permission_read_storage)));
        if (policyCheckBox != null) {
            policyCheckBox.setText(getString(R.string.i_agree_with) + " " + getString(R.string.privacy_policy));
        }
        titleText.setText(getString(R.string.app_name) + " " + getString(R.string.version));

        defaultLauncherCheckBox.setTypeface(BaseTypeface.getRegular());
        defaultLauncherCheckBox.setText(getString(R.string.default_launcher_question).replace("xxxxxx",getString(R.string.app_name)));
        // The box starts checked only when the stored home package name equals this app's package
        // name. A null from getHomePackageName() would throw here.
        defaultLauncherCheckBox.setChecked(AppPreferences.getInstance().getHomePackageName().equals(getPackageName()));

        WallpaperPagerAdapter pagerAdapter = new WallpaperPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);
        // With clipToPadding off, the 78 dp side padding leaves room for the neighbouring
        // wallpapers to show beside the centred page, 31 dp apart. Keeping one page loaded on each
        // side has those neighbours ready.
        pager.setClipToPadding(false);
        pager.setPadding(DimenUtils.dpToPx(this,78),0, DimenUtils.dpToPx(this,78),0);
        pager.setPageMargin(DimenUtils.dpToPx(this,31));
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position)
            {
                // Passes the newly selected position to the adapter. The pager's current item is
                // also what StartClickListener uses to pick the wallpaper resource.
                pagerAdapter.updateFragmentStates(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        SpannableString content = new SpannableString(getString(R.string.privacy_policy));
        // The span styles the text as a link. Taps are handled by the click listener below, which
        // opens the same address through DimenUtils.openUrl.
        content.setSpan(new URLSpan("https://policy.example/privacy"), 0, content.length(), 0);
        privacyLink.setText(content);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                DimenUtils.openUrl(SplashActivity.this, "https://policy.example/privacy");
            }
        });

        if (policyCheckBox != null) {
            policyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // This only changes the look. StartClickListener re-reads isChecked() on each
                    // tap to decide whether to proceed.
                    if (isChecked) {
                        startButton.setTextColor(ContextCompat.getColor(SplashActivity.this, R.color.white));
                        startButton.setBackgroundResource(R.drawable.button_green);
                    } else {
                        startButton.setTextColor(ContextCompat.getColor(SplashActivity.this, R.color.gray_text));
                        startButton.setBackgroundResource(R.drawable.button_gray);
                    }
                }
            });
        }

        startButton.setOnClickListener(new StartClickListener(this));

        // Every popup outcome hides the title and progress bar. Failure and close hide the logo at
        // once, while a loaded popup is shown first and the logo is hidden one second later.
        PopupAdManager.getInstance().loadPopup(this, new PopupListener() {
            @Override
            public void onPopupFailed()
            {
                if (titleText != null) titleText.setVisibility(View.GONE);
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (logoImage != null) logoImage.setVisibility(View.GONE);
            }
            @Override
            public void onPopupClosed(Object object)
            {
                if (titleText != null) titleText.setVisibility(View.GONE);
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (logoImage != null) logoImage.setVisibility(View.GONE);

            }

            @Override
            public void onPopupLoaded()
            {
                if (titleText != null) titleText.setVisibility(View.GONE);
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                // If the logo is still visible, nothing else has hidden it yet: not the polling
                // thread, a failure, a close or onStop. So the popup is shown only while the
                // splash is still waiting.
                if (logoImage != null && logoImage.getVisibility() == View.VISIBLE){
                    PopupAdManager.getInstance().showSplashPopup();
                    // postDelayed on the view runs hideLogo on the UI thread 1000 ms later. It is
                    // not queued on handler, so onStop's removeCallbacksAndMessages does not
                    // cancel it.
                    logoImage.postDelayed(()-> hideLogo(), 1000);
                }
            }

            private void hideLogo(){
                logoImage.setVisibility(View.GONE);
            }
        });

        // Polls BaseConfig every 100 ms and leaves the loop as soon as getAds_new_enable() returns
        // 1. For example, if the flag is 1 at the third check, the views are hidden after about
        // 300 ms. An exception is printed and the loop carries on.
        new Thread(){
            @Override
            public void run()
            {
                /* chờ tối đa 10s cho cấu hình quảng cáo, sau đó ẩn title đi */
                for (int i = 0;i < 100;i++){
                    try {
                        Thread.sleep(100);
                        if (BaseConfig.GetConfigAds().getAds_new_enable() == 1) break;
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Whether the loop breaks early or runs all 100 rounds, the hiding is posted to
                // the main thread, because views may only be changed there.
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        Logger.log("hết thời gian chờ popupSplash");
                        if (titleText != null) titleText.setVisibility(View.GONE);
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        if (logoImage != null) logoImage.setVisibility(View.GONE);
                        PopupAdManager.getInstance().setListener(null);
                    }
                });
            }
        }.start();

        // Set at the end of onCreate so the start button begins gray, matching a policy box the
        // user has not touched yet.
        startButton.setTextColor(ContextCompat.getColor(this, R.color.gray_text));
        startButton.setBackgroundResource(R.drawable.button_gray);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The null checks cover the early-exit path, where onCreate returned before assigning the
        // handler and views.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (logoImage != null && logoImage.getVisibility() == View.VISIBLE) logoImage.setVisibility(View.GONE);
        if (titleText != null) titleText.setVisibility(View.GONE);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }
}
