/*
 * Drives the snap-back slide. On each frame it moves the centre button to the current animated x,
 * read from the animator passed in at construction, then resizes the extra layout to follow it.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.animation.ValueAnimator;

class CallSwipeButton$4 implements ValueAnimator.AnimatorUpdateListener {
    public final CallSwipeButton swipeButton;
    public final ValueAnimator animator;

    public CallSwipeButton$4(CallSwipeButton callSwipeButton, ValueAnimator valueAnimator) {
        this.swipeButton = callSwipeButton;
        this.animator = valueAnimator;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (Float) this.animator.getAnimatedValue();
        this.swipeButton.button.setX(value);
        CallSwipeButton.showExtraLayout(this.swipeButton);
    }
}
