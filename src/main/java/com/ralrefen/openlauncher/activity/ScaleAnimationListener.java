/*
 * Second step of the more-apps button pulse. When the grow to 1.6× ends, it shrinks the button to
 * 0.4× and hands the final step to ScaleBackAnimationListener.
 */
package com.ralrefen.openlauncher.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ScaleAnimationListener extends AnimatorListenerAdapter {
    final ThemeActivity activity;

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        activity.binding.moreAppsButton.animate().scaleX(0.4f).scaleY(0.4f).setListener(new ScaleBackAnimationListener(this)).start();
    }

    ScaleAnimationListener(ThemeActivity themeActivity) {
        activity = themeActivity;
    }
}
