/*
 * When the enlarge animation that StartClickListener starts on the policy checkbox ends, this
 * scales the box back to normal size. Passing null to setListener keeps the return animation from
 * calling this listener again.
 */
package com.ralrefen.openlauncher.activity.start;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CheckboxScaleBackListener extends AnimatorListenerAdapter
{
    @Override
    public void onAnimationEnd(Animator animator)
    {
        super.onAnimationEnd(animator);
        activity.policyCheckBox.animate().scaleX(1).scaleY(1).setListener(null).start();
    }

    final StartClickListener listener;
    final SplashActivity activity;

    CheckboxScaleBackListener(StartClickListener listener)
    {
        this.listener = listener;
        this.activity = listener.activity;
    }

}
