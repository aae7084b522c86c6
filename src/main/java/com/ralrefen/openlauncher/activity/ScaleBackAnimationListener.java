/*
 * Last step of the more-apps pulse: once the shrink to 0.4× ends, it returns the button to full
 * size.
 */
package com.ralrefen.openlauncher.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ScaleBackAnimationListener extends AnimatorListenerAdapter {
    final ScaleAnimationListener scaleListener;

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The listener is cleared so that the end of this step starts no further step.
        scaleListener.activity.binding.moreAppsButton.animate().scaleX(1.0f).scaleY(1.0f).setListener(null).start();
    }

    ScaleBackAnimationListener(ScaleAnimationListener scaleAnimationListener) {
        scaleListener = scaleAnimationListener;
    }
}
