package com.alnolor.base.adsnew;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.ads.BannerAds;

/**
 * The container a screen's banner ad is loaded into (BannerAds finds it by its id, banner_ads).
 * With auto-load on, it loads its banner when it is attached to its activity's window.
 */
public class BannerAdsLayout extends FrameLayout {

    private boolean autoLoad = true;
    private boolean adsLoaded;

    public BannerAdsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /** Set by BannerAds once a banner has loaded. */
    public void setAdsLoaded(boolean adsLoaded) {
        this.adsLoaded = adsLoaded;
    }

    /** Loads a banner into this container, unless one is there already. */
    public void loadAd(Activity activity) {
        if (adsLoaded || getChildCount() > 0) return;
        BannerAds.loadBanner(activity, getRootView());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!autoLoad) return;
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) loadAd((Activity) context);
    }
}
