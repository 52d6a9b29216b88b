/*
 * Hides the extra layout when the snap-back animation ends. The null check is needed because that
 * layout exists only when attrs were present and the extra-layout attribute was set.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class CallSwipeButton$5 extends AnimatorListenerAdapter {
    public final CallSwipeButton swipeButton;

    public CallSwipeButton$5(CallSwipeButton swipeButton) {
        this.swipeButton = swipeButton;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        View extraLayout = swipeButton.extraLayout;
        if (extraLayout != null) {
            extraLayout.setVisibility(View.GONE);
        }
    }
}
