/*
 * Loads a batch of AdMob native ads into a static list shared across screens, and shows them one
 * after another in TemplateView widgets. loadAds requests up to three ads, but only when AdMob is
 * ready, the network is admob, both config flags are 1, the list is empty and no request is
 * pending. showAd takes the next ad in rotation. clearAds destroys the ads and resets all state.
 */
package app.ads;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.alnolor.base.dao.BaseConfig;

import java.util.ArrayList;

public class NativeAds {
    private static String logTag = "Admob Ads";
    /**
     * Turns true when the first ad arrives and stays true until clearAds. showAd tests it.
     */
    private static boolean loaded = false;
    private static boolean loading = false;
    private static Activity activity = null;
    private static ArrayList<NativeAd> ads = null;
    /**
     * The index of the ad last shown. It starts at 0, and nextIndex advances it before each use.
     */
    private static int index = 0;
    private static TemplateView currentView = null;
    private static TemplateView previousView = null;

    /**
     * Destroys each ad and resets all state, including loading, so that loadAds can request
     * again; the last screen passed to loadAds is let go.
     */
    public static void clearAds(){
        if (ads != null && ads.size() > 0){
            for (int i=0; i < ads.size(); i++) {
                try {
                    ads.get(i).destroy();
                }catch (Exception e){ e.printStackTrace(); }
            }
            ads.clear();
        }
        loaded = false;
        loading = false;
        activity = null;
        ads = null;
        index = 0;
        currentView = null;
        previousView = null;
    }
    // Cycles through the loaded ads
    private static int nextIndex(){
        // Advances before returning and wraps at the list size. With three ads, successive calls
        // return 1, 2, 0, 1. With one ad, every call returns 0.
        index++;
        if (index >= ads.size())
             index = 0;
        return index;
    }
    public static void loadAds(@NonNull Activity act)
    {
        // The activity is stored before the guards, so even a rejected call replaces it.
        activity = act;
        if (!AdmobAds.isInitialized()
                || !AdsHelper.adNetwork.equals("admob")
                || BaseConfig.GetConfigAds().getAds_admob_enable() != 1
                || BaseConfig.GetConfigAds().getAds_new_enable() != 1) return;
        if (ads != null && ads.size() > 0) return;
        if (loading) return;

        AdLoader.Builder builder = new AdLoader.Builder(activity, AdmobAds.nativeUnitId);
        AdLoader adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd ad) {
                        // Runs once for each arriving ad, so the list grows one ad at a time and
                        // loading is cleared when the first ad arrives.
                        if (ads == null) ads = new ArrayList<>();
                        ads.add(ad);
                        loaded = true;
                        loading = false;
                        Log.d(logTag, "Ad NativeAd was loaded  " + ads.size());
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        // no fill or a network error: a later call may ask again
                        loading = false;
                    }
                }).build();

        // Requests up to 3 ads in one call. loading is set only after this call returns.
        adLoader.loadAds(new AdRequest.Builder().build(), 3);
        loading = true;
    }
    /**
     * The template's background must be a ColorDrawable, or the cast throws, and its colour
     * becomes the style's main background. With no ad loaded, the template is hidden instead.
     */
    public static void showAd(TemplateView templateView){
        if (loaded){
            ColorDrawable cd = (ColorDrawable)templateView.getBackground();
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(cd).build();
            previousView = currentView;
            currentView = templateView;
            currentView.setStyles(styles);
            NativeAd ad = ads.get(nextIndex());
            currentView.setNativeAd(ad);
            currentView.setVisibility(View.VISIBLE);
        } else templateView.setVisibility(View.GONE);
    }
}
