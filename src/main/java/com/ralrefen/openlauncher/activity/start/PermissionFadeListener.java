/*
 * Second half of PermissionActivity's cross-fade: when the fade-out ends, it fills the layout for
 * the new lastState and fades it back in over 600 ms.
 */
package com.ralrefen.openlauncher.activity.start;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class PermissionFadeListener extends AnimatorListenerAdapter {
    final PermissionActivity activity;

    PermissionFadeListener(PermissionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        activity.applyState();
        activity.contentLayout.animate().setDuration(600L).alpha(1.0f).setListener(null).start();
    }
}
