/*
 * Animation that sweeps a CircleView's angle linearly from startAngle to endAngle, passing each
 * frame's value to setAngle and requesting a layout; cancelling resets the angle to 0.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class RecordingAnimatedButton extends Animation {
    public CircleView circle;
    public float startAngle;
    public float endAngle;

    public RecordingAnimatedButton(CircleView circle, float startAngle, float endAngle) {
        this.circle = circle;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        // With a start of 0 and an end of 360, an interpolatedTime of 0.25 gives 90.
        float angle = startAngle + (endAngle - startAngle) * interpolatedTime;
        circle.setAngle(angle);
        circle.requestLayout();
    }

    @Override
    public final void cancel() {
        super.cancel();
        circle.setAngle(0);
        circle.requestLayout();
    }
}
