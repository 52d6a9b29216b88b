package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.microsoft.identity.common.java.authorities.QueryOwner;

public class RecordingAnimatedButton extends Animation {
    public CircleView circle;
    public float startAngle;
    public float endAngle;
    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        // The angle is taken from startAngle toward endAngle as the animation progresses;
        // interpolatedTime runs from 0 to 1.
        float angle = QueryOwner.interpolate(endAngle, startAngle, interpolatedTime, startAngle);
        circle.setAngle(angle);
        circle.requestLayout();
    }

    @Override
    public final void cancel() {
        // Cancelling resets the circle to a zero angle instead of leaving it at a partial sweep.
        super.cancel();
        circle.setAngle(0);
        circle.requestLayout();
    }
}
