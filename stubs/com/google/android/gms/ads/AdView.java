// Stand-in for the AdMob SDK's AdView (com.google.android.gms.ads), which can't be linked here: a placeholder banner; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner view showing a grey box labelled "Ad". A load always succeeds, reported later on the
 * main looper to the listener set by then.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(Color.DKGRAY);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    /**
     * Also makes the view at least as tall as the size's height.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        if (adSize == null) return;
        setMinimumHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                adSize.heightDp, getResources().getDisplayMetrics())));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Reports onAdLoaded later on the main looper, unless the view is destroyed by then.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && adListener != null) adListener.onAdLoaded();
        });
    }

    /** Nothing refreshes, so there is nothing to pause. */
    public void pause() {
    }

    public void resume() {
    }

    /**
     * Drops the listener; a load still pending is then not reported.
     */
    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
