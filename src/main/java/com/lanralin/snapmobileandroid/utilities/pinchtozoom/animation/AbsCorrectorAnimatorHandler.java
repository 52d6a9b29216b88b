/*
 * Base for animator listeners that correct an image matrix on each frame, sharing the corrector
 * that supplies the view and a reusable nine-value matrix buffer.
 */
package com.lanralin.snapmobileandroid.utilities.pinchtozoom.animation;

import android.animation.ValueAnimator;

import com.lanralin.snapmobileandroid.utilities.pinchtozoom.ImageMatrixCorrector;

public abstract class AbsCorrectorAnimatorHandler implements ValueAnimator.AnimatorUpdateListener {

    public final ImageMatrixCorrector corrector;
    public final float[] matrixValues;

    public AbsCorrectorAnimatorHandler(ImageMatrixCorrector corrector) {
        this.corrector = corrector;

        matrixValues = new float[9];
    }
}
