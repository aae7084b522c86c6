/*
 * Theme store screen. It downloads the category list on a background thread, shows it in a tabbed
 * pager, and opens ThemeDetailActivity with the chosen position as "id". On create, it either
 * reveals the content at once when offline, or covers it with a loading-ad layout while a polling
 * thread waits up to about 5 s for an interstitial. goToMainActivity hides that overlay and starts
 * banner, interstitial and native ad loading. loadThemes fills the categories list off the UI
 * thread, and showThemes copies it into the pager adapter on it.
 */
package com.ralrefen.openlauncher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.theme.ThemeCategory;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.alnolor.base.adsnew.BannerAdsLayout;

import app.ads.AdsManager;

import app.popup.PopupAdManager;
import app.popup.PopupListener;

import app.ads.AdmobAds;
import app.ads.AdsHelper;
import app.ads.MaxInterstitials;
import app.ads.NativeAds;

import app.util.Logger;
import app.util.TaskRunner;

import base.BaseActivity;

import app.adapter.CategoryListener;
import app.adapter.ThemeCategoryPagerAdapter;

import com.ralrefen.openlauncher.databinding.ThemeBinding;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.AppLauncher;
import app.core.NetworkChecker;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;

public class ThemeActivity extends BaseActivity {
    /**
     * Package-visible because ScaleAnimationListener and ScaleBackAnimationListener reach
     * moreAppsButton through it.
     */
    ThemeBinding binding;
    private ThemeCategoryPagerAdapter pagerAdapter;
    /**
     * Filled by loadThemes, which only appends to it. showThemes copies the whole list into the
     * adapter.
     */
    private ArrayList<ThemeCategory> categories = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1221 count as the popup closing; any other result is
        // passed over.
        if (requestCode == 1221) {
            PopupAdManager.getInstance().notifyPopupClosed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdmobAds.initializeAds(this);
        MaxInterstitials.initialize(this);
        binding = ThemeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ((BannerAdsLayout) binding.getRoot().findViewById(R.id.banner_ads)).setAutoLoad(false);
        // Without a connection no interstitial can load, so the wait is skipped and the content is
        // revealed now.
        if (!NetworkChecker.isConnected(this.getApplicationContext())) {
            goToMainActivity();
        } else {
            startAdWait();
        }
        // Created after the ad-wait has started but before onPostCreate, where showLoading
        // eventually fills it.
        pagerAdapter = new ThemeCategoryPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setListener(new CategoryListener() {
            @Override
            public void onCategoryPageSelected(final int position) {
                AppLauncher.hideKeyboard(ThemeActivity.this, binding.searchEdit);
                // A true result means the popup took over. Its close result then comes back
                // through the loadPopup listener set at the end of onCreate. If false, an ad is
                // shown and the detail screen opens when it finishes.
                if (!PopupAdManager.getInstance().tryShowThemesPopup(ThemeActivity.this, position)) {
                    AdsHelper.showAd(ThemeActivity.this, new AdsHelper.AdCallback() {
                        @Override
                        public void onFinished() {
                            Intent intent = new Intent(ThemeActivity.this, ThemeDetailActivity.class);
                            // The page position doubles as the theme id that ThemeDetailActivity
                            // reads.
                            intent.putExtra("id", position);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onCategoryReset() {
                AppLauncher.hideKeyboard(ThemeActivity.this, binding.searchEdit);
            }
        });
        binding.viewPager.setAdapter(pagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        // Keeps the tab indicator following the pager as pages are swiped.
        binding.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout));
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        getWindow().setStatusBarColor(Color.parseColor("#28a8ea"));
        binding.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button has three roles: entering search mode, leaving it when the field is
                // empty, and clearing the field otherwise.
                if (binding.titleView.getVisibility() == View.VISIBLE) {
                    binding.searchEdit.setVisibility(View.VISIBLE);
                    binding.titleView.setVisibility(View.GONE);
                    binding.moreAppsButton.setVisibility(View.GONE);
                    AppLauncher.showKeyboard(ThemeActivity.this, binding.searchEdit);
                    binding.searchButton.setImageResource(R.drawable.ic_theme_search_close);
                    // The banner is hidden while searching and shown again only when search mode
                    // is left.
                    binding.getRoot().findViewById(R.id.banner_ads).setVisibility(View.GONE);
                } else if (TextUtils.isEmpty(binding.searchEdit.getText())) {
                    binding.titleView.setVisibility(View.VISIBLE);
                    binding.searchEdit.setVisibility(View.GONE);
                    // Leaving search restores the more-apps badge without a pulse; it hides the
                    // button again if the config count is zero.
                    updateMoreAppsBadge(false);
                    binding.searchButton.setImageResource(R.drawable.ic_theme_search);
                    AppLauncher.hideKeyboard(ThemeActivity.this, binding.searchEdit);
                    binding.getRoot().findViewById(R.id.banner_ads).setVisibility(View.VISIBLE);
                } else {
                    // Clearing the text triggers the watcher, which passes an empty keyword to the
                    // adapter. A second tap then leaves search mode.
                    binding.searchEdit.setText("");
                }
            }
        });
        binding.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = binding.searchEdit.getText().toString();
                // Runs on every edit, including the clear from the search button, so the pages are
                // always filtered by the field's current text.
                pagerAdapter.setKeyword(keyword);
            }
        });
        binding.retryView.setOnClickListener(this::onRetryClick);
        PopupAdManager.getInstance().loadPopup(this, new PopupListener() {
            @Override
            public void onPopupClosed(Object result) {
                // Only an Integer result opens a theme. It is used as the id just like a page
                // position.
                if (result instanceof Integer) {
                    Intent intent = new Intent(ThemeActivity.this, ThemeDetailActivity.class);
                    intent.putExtra("id", ((Integer) result).intValue());
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Native ads are cleared before the activity is torn down.
        NativeAds.clearAds();
        super.onDestroy();
        // The popup listener is dropped so the manager no longer calls back into this destroyed
        // activity.
        PopupAdManager.getInstance().setListener(null);
    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading starts here, after onCreate has created pagerAdapter, which showThemes later
        // fills.
        showLoading();
    }

    private void showLoading() {
        binding.loadingView.setVisibility(View.VISIBLE);
        // Hides the retry view so a retry tap cannot queue a second load while one is running.
        binding.retryView.setVisibility(View.GONE);
        // The network call must stay off the UI thread. Its result returns through runOnUiThread
        // at the end of loadThemes.
        TaskRunner.execute(ThemeActivity.this::loadThemes);
    }

    private void onRetryClick(View view) {
        showLoading();
    }

    private void loadThemes() {
        try {
            Logger.log("url theme: " + "https://sdk.example/android/apps/launcher_themes.php");
            Request request = new Request.Builder().url("https://sdk.example/android/apps/launcher_themes.php").build();
            // closed whatever the answer, so no connection stays open
            try (Response response = AdsManager.getInstance().getHttpClient().newCall(request).execute()) {
                if (response.isSuccessful()) {
                    // The body is a JSON array. Each element holds "category" as a string that
                    // itself contains JSON, so it is read with getString and then parsed by Gson
                    // into a ThemeCategory.
                    String json = response.body().string();
                    JSONArray array = new JSONArray(json);
                    // A network or parse error ends the loop in the catch below, but categories
                    // already added stay in the list.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ThemeCategory category = new Gson().fromJson(object.getString("category"), ThemeCategory.class);
                        categories.add(category);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Posted in every case, failure included, so the spinner is always hidden.
        runOnUiThread(ThemeActivity.this::showThemes);
    }

    private void showThemes() {
        binding.loadingView.setVisibility(View.GONE);
        // An empty list covers both a failed request and an empty answer. It shows the retry view
        // and a toast, and only a non-empty result notifies the load listener.
        if (categories.size() == 0) {
            binding.retryView.setVisibility(View.VISIBLE);
            Toast.makeText(this, getResources().getString(R.string.theme_store_load_failed), Toast.LENGTH_SHORT).show();
        } else {
            binding.retryView.setVisibility(View.GONE);
            if (getLoadListener() != null) {
                getLoadListener().onLoaded();
            }
        }
        // The adapter list is replaced in both branches, so an empty result leaves the pager with
        // no pages.
        pagerAdapter.categories.clear();
        pagerAdapter.categories.addAll(categories);
        pagerAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Ads load here only once the overlay is gone. While it is still visible, goToMainActivity
        // starts these loads itself.
        if (binding.getRoot().findViewById(R.id.loadingAdLayout).getVisibility() == View.GONE) {
            AdsHelper.loadAds(this);
            NativeAds.loadAds(this);
        }
    }

    private void onMoreAppsClick(View view) {
        startActivity(new Intent(ThemeActivity.this, ThemeGiftActivity.class));
    }


    private void updateMoreAppsBadge(boolean scale) {
        AdsManager.getInstance().getBaseConfig().initMoreApps(this);
        // The badge count is more_apps plus more_tool; for example, 2 apps and 3 tools show "5". A
        // count of zero hides the button.
        int size = AdsManager.getInstance().getBaseConfig().getMore_apps().size() + AdsManager.getInstance().getBaseConfig().getMore_tool().size();
        if (size > 0) {
            binding.moreAppsCount.setText(size + "");
            binding.moreAppsButton.setVisibility(View.VISIBLE);
            // The scale is reset to 1.0 so every pulse starts from full size.
            binding.moreAppsButton.setScaleX(1.0f);
            binding.moreAppsButton.setScaleY(1.0f);
            if (scale) {
                // After 100 ms the button grows to 1.6×, then ScaleAnimationListener shrinks it to
                // 0.4× and ScaleBackAnimationListener restores 1.0×.
                binding.moreAppsButton.postDelayed(ThemeActivity.this::pulseMoreAppsButton, 100);
            }
            binding.moreAppsButton.setOnClickListener(this::onMoreAppsClick);
        } else {
            binding.moreAppsButton.setVisibility(View.GONE);
        }
    }

    private void pulseMoreAppsButton() {
        binding.moreAppsButton.animate().scaleX(1.6f).scaleY(1.6f).setListener(new ScaleAnimationListener(this)).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsManager.getInstance().getBaseConfig().initMoreApps(this);
        // The count is read again on every resume, so more-apps entries that change while away
        // show up. A positive count refreshes the badge with a pulse.
        int size = AdsManager.getInstance().getBaseConfig().getMore_apps().size() + AdsManager.getInstance().getBaseConfig().getMore_tool().size();
        if (size > 0) {
            updateMoreAppsBadge(true);
        } else {
            binding.moreAppsButton.setVisibility(View.GONE);
        }
    }

    private void startAdWait() {
        // The overlay stays visible until goToMainActivity hides it. The 100 polls at 50 ms each
        // give a wait of about 5 s at most.
        binding.getRoot().findViewById(R.id.loadingAdLayout).setVisibility(View.VISIBLE);
        AdsHelper.prepare();
        waitForAdThenOpen(100);
    }

    /**
     * Called from the polling thread or from an ad's onFinished callback. The view and ad calls are
     * posted to the UI thread, while AdmobAds.finishLoading runs on the calling thread.
     */
    private void goToMainActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding the overlay first also tells later onStart calls that ads may now be
                // loaded there.
                binding.getRoot().findViewById(R.id.loadingAdLayout).setVisibility(View.GONE);
                ((BannerAdsLayout) binding.getRoot().findViewById(R.id.banner_ads)).setAutoLoad(true);
                ((BannerAdsLayout) binding.getRoot().findViewById(R.id.banner_ads)).loadAd(ThemeActivity.this);
                AdsHelper.loadAds(ThemeActivity.this);
                NativeAds.loadAds(ThemeActivity.this);
            }
        });
        // Does not wait for the posted UI work above to run.
        AdmobAds.finishLoading();
    }

    // Polls every 50 ms, at most maxLoop times, for an ad to show before revealing the content.
    private void waitForAdThenOpen(final int maxLoop) {
        final int delay = 50;
        // A plain thread, so the sleeps never block the UI. Each branch that shows an ad breaks
        // out of the loop, and that ad's onFinished then opens the content.
        Thread thread = new Thread() {
            @Override
            public void run() {
                int i;
                for (i = 0; i < maxLoop; i++) {
                    try {
                        Thread.sleep(delay);
                    } catch (Exception exception) {
                    }
                    // The Admob branch wins when both networks are enabled and selected. Within
                    // it, a loaded Admob interstitial is preferred, then a ready Max interstitial.
                    // If neither is ready, the iteration ends without a break and polling goes on.
                    if (AdmobAds.isEnabled() && AdsHelper.isAdmobSelected()) {
                        if (AdsHelper.checkCondition(ThemeActivity.this)) {
                            if (AdmobAds.isInterstitialLoaded()) {
                                AdsHelper.showAd(ThemeActivity.this, new AdsHelper.AdCallback() {
                                    @Override
                                    public void onFinished() {
                                        goToMainActivity();
                                    }
                                });
                                break;
                            } else if (MaxInterstitials.isReady()) {
                                MaxInterstitials.show(ThemeActivity.this, new AdsHelper.AdCallback() {
                                    @Override
                                    public void onFinished() {
                                        goToMainActivity();
                                    }
                                });
                                break;
                            }
                        } else {
                            // When the condition fails, the content is revealed at once with no
                            // ad.
                            Log.e("Admob Applovin Ads", "Admob nextMainActivity    NOT  ConditionOpenAppAds");
                            try {
                                goToMainActivity();
                                break;
                            } catch (Exception exception) {
                            }
                        }
                    } else if (MaxInterstitials.isEnabled() && AdsHelper.isApplovinSelected()) {
                        // Reached only when the Admob branch was not taken, and only the Max
                        // interstitial is checked here.
                        if (AdsHelper.checkCondition(ThemeActivity.this)) {
                            if (MaxInterstitials.isReady()) {
                                AdsHelper.showAd(ThemeActivity.this, new AdsHelper.AdCallback() {
                                    @Override
                                    public void onFinished() {
                                        goToMainActivity();
                                    }
                                });
                                break;
                            }
                        } else {
                            Log.e("Admob Applovin Ads", "Applovin nextMainActivity    NOT  ConditionOpenAppAds");
                            try {
                                goToMainActivity();
                                break;
                            } catch (Exception exception) {
                            }
                        }
                    }
                }
                // Without a break, i ends equal to maxLoop. For example, with neither network
                // enabled and selected, all 100 polls run (about 5 s) before the content is
                // revealed.
                if (i >= maxLoop) {
                    Log.e("Admob Applovin Ads", "nextMainActivity    i >= 100");
                    try {
                        goToMainActivity();
                    } catch (Exception exception) {
                    }
                }
            }
        };
        thread.start();
    }


}
