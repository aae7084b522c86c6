// Stand-in for the AdMob SDK's AdSize (com.google.android.gms.ads), which can't be linked here: a width and a height in dp.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The size of a banner, in dp.
 */
public final class AdSize {

    /** Height of an anchored adaptive banner, in dp. */
    private static final int ANCHORED_HEIGHT_DP = 50;

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * A banner of the given width (in dp) and 50 dp high.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ANCHORED_HEIGHT_DP);
    }
}
