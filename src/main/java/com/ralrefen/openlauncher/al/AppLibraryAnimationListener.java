/*
 * Clears AppLibrary's isAnimating flag when the folder-open animation ends, so later openFolder
 * and closeFolder calls are no longer ignored.
 */
package com.ralrefen.openlauncher.al;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AppLibraryAnimationListener extends AnimatorListenerAdapter {
    final AppLibrary appLibrary;

    AppLibraryAnimationListener(AppLibrary appLibrary) {
        this.appLibrary = appLibrary;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.appLibrary.isAnimating = false;
    }
}
