/*
 * Puts one banner into the banner_ads container, choosing MAX or AdMob from
 * AdsHelper.bannerNetwork and creating the view on the UI thread. An AdMob banner is tagged
 * adViewBanner, so pauseBanner, resumeBanner and destroyBanner can find it again from the same
 * main view. A MAX banner carries no tag, so those methods leave it alone, except that
 * destroyBanner empties the container. With new_enable at 0 in the config, each public method
 * returns before touching any view.
 */
package app.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ralrefen.openlauncher.R;
import com.alnolor.base.adsnew.BannerAdsLayout;
import com.alnolor.base.dao.BaseConfig;

/**
 * Loads an AdMob or MAX banner into the view found by R.id.banner_ads. It also pauses, resumes and destroys
 * that banner.
 */
public class BannerAds {

    /**
     * Destroys the tagged AdMob view if there is one, then removes every child, which also
     * detaches a MAX banner. Exceptions, such as one from a main view that lacks the container,
     * are printed.
     */
    public static void destroyBanner(View mainView){
        try {
            if (BaseConfig.GetConfigAds().getAds_new_enable() == 0) return;
            ViewGroup container = mainView.findViewById(R.id.banner_ads);
            AdView adView = container.findViewWithTag("adViewBanner");
            if (adView != null && container.getChildCount() > 0) {
                adView.destroy();
            }
            container.removeAllViews();
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Converts the display width to dp, truncating it, and asks AdMob for an anchored adaptive
     * size for the current orientation at that width. Example: 1080 px at density 2.75 gives
     * 392.7, which is cast to 392 dp.
     */
    private static AdSize getAdaptiveSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static void loadBanner(final Activity activity, final View mainView)
    {
        // The returned network is discarded. The runnable reads AdsHelper.bannerNetwork instead.
        AdsHelper.getAdNetwork(activity.getApplicationContext());
        if (BaseConfig.GetConfigAds().getAds_new_enable() == 0) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String adNetwork = AdsHelper.bannerNetwork;
                // Collapse the container while the chosen SDK is not ready
                if ((adNetwork.equals("max") && !MaxInterstitials.isInitialized())
                        || (adNetwork.equals("admob") && !AdmobAds.isInitialized())) {
                    // Shrinks the container to 1 pixel through its own layout params, and
                    // requestLayout applies the new height. No banner view is added in this case.
                    ViewGroup container = activity.findViewById(R.id.banner_ads);
                    container.getLayoutParams().height = 1;
                    container.requestLayout();
                    return;
                }

                // By this point the chosen SDK is known to be ready, so the isInitialized tests
                // here repeat the guard above.
                if (adNetwork.equals("max") && MaxInterstitials.isInitialized())
                {
                    try {
                        String adUnitId = "YOUR_MAX_BANNER_UNIT_ID";
                        MaxAdView adView = new MaxAdView(adUnitId, activity);
                        // The height is 50 dp converted to pixels, plus 5, rounded. Example: at
                        // density 2.0 this gives 100 px, so the banner is 105 px tall and fills
                        // the width.
                        float height = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                50f,
                                activity.getResources().getDisplayMetrics());
                        FrameLayout.LayoutParams wrapContent = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, Math.round(height + 5f));

                        adView.setLayoutParams(wrapContent);
                        adView.setBackgroundColor(Color.WHITE);

                        // Only a successful load has an effect: it marks the BannerAdsLayout as
                        // loaded and makes it visible. A failed load is only logged, and the
                        // container keeps its current state.
                        adView.setListener(new MaxAdViewAdListener() {
                            @Override
                            public void onAdLoaded(MaxAd ad) {
                                final String tag = "Applovin Max Banner Ads";
                                Log.d(tag, "Ad was loaded.");
                                try {
                                    BannerAdsLayout bannerLayout = mainView.findViewById(R.id.banner_ads);
                                    bannerLayout.setAdsLoaded(true);
                                    bannerLayout.setVisibility(View.VISIBLE);
                                }catch (Exception e){ e.printStackTrace(); }
                            }

                            @Override
                            public void onAdLoadFailed(String adUnitId, MaxError error) {
                                final String tag = "Applovin Max Banner Ads";
                                Log.d(tag, error.getMessage());
                            }

                            @Override
                            public void onAdDisplayed(MaxAd ad) { }

                            @Override
                            public void onAdHidden(MaxAd ad) { }

                            @Override
                            public void onAdClicked(MaxAd ad) { }

                            @Override
                            public void onAdExpanded(MaxAd ad) { }

                            @Override
                            public void onAdCollapsed(MaxAd ad) { }

                            @Override
                            public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
                        });

                        // The MAX view is added to the container found through the activity, while
                        // the AdMob view below goes into the one found through mainView.
                        ViewGroup container = activity.findViewById(R.id.banner_ads);
                        container.addView(adView);
                        adView.loadAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // This branch runs when bannerNetwork is admob. The width comes from
                // getAdaptiveSize, and the unit id is whatever AdmobAds holds at this moment.
                if (adNetwork.equals("admob") && AdmobAds.isInitialized())
                {
                    final AdView adView = new AdView(activity);
                    adView.setAdSize(getAdaptiveSize(activity));
                    adView.setAdUnitId(AdmobAds.bannerUnitId);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    // The AdMob banner wraps its height, so the adaptive size decides it, unlike
                    // the fixed MAX height above.
                    FrameLayout.LayoutParams wrapContent = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                    adView.setLayoutParams(wrapContent);
                    adView.setBackgroundColor(Color.WHITE);

                    adView.loadAd(adRequest);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            Log.d("Admob Banner", "Ad was loaded");
                            try {
                                BannerAdsLayout bannerLayout = mainView.findViewById(R.id.banner_ads);
                                bannerLayout.setAdsLoaded(true);
                                bannerLayout.setVisibility(View.VISIBLE);
                            }catch (Exception e){ e.printStackTrace(); }
                        }
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            Log.d("Admob Banner", adError.getMessage());
                        }
                    });

                    try {
                        ViewGroup container = mainView.findViewById(R.id.banner_ads);
                        // pauseBanner, resumeBanner and destroyBanner search for this tag. Without
                        // it they would not find this view.
                        adView.setTag("adViewBanner");
                        container.addView(adView);
                    }catch (Exception e){ e.printStackTrace(); }
                }
            }
        });
    }

    /**
     * Pauses only the tagged AdMob banner. The child-count test turns an empty container into a
     * no-op.
     */
    public static void pauseBanner(View mainView){
        try {
            if (BaseConfig.GetConfigAds().getAds_new_enable() == 0) return;
            ViewGroup container = mainView.findViewById(R.id.banner_ads);
            AdView adView = container.findViewWithTag("adViewBanner");
            if (adView != null && container.getChildCount() > 0) {
                adView.pause();
            }
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Works like pauseBanner but resumes. An empty container or a MAX banner is left as it is.
     */
    public static void resumeBanner(View mainView){
        try {
            if (BaseConfig.GetConfigAds().getAds_new_enable() == 0) return;
            ViewGroup container = mainView.findViewById(R.id.banner_ads);
            AdView adView = container.findViewWithTag("adViewBanner");
            if (adView != null && container.getChildCount() > 0) {
                adView.resume();
            }
        }catch (Exception e){ e.printStackTrace(); }
    }
}
