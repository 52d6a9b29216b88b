/*
 * Animates an image's zoom about a fixed pivot. Each frame turns the animated scale into a
 * relative factor, scales around the pivot, refreshes the corrector's limits for the new scale and
 * clamps the translation within them. The constructor takes an ImageViewerCorrector because each
 * update casts the corrector to that type.
 */
package com.lanralin.snapmobileandroid.utilities.pinchtozoom.animation;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.lanralin.snapmobileandroid.utilities.pinchtozoom.ImageMatrixCorrector;
import com.lanralin.snapmobileandroid.utilities.pinchtozoom.ImageViewerCorrector;

public class ScaleAnimatorHandler extends AbsCorrectorAnimatorHandler {

    public final float pivotX;
    public final float pivotY;

    public ScaleAnimatorHandler(ImageViewerCorrector corrector, float pivotX, float pivotY) {
        super(corrector);

        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ImageMatrixCorrector corrector = this.corrector;
        ImageView viewer = corrector.imageView;
        // With no drawable there is no image to scale, so the frame is skipped.
        if (viewer.getDrawable() == null) return;

        Matrix matrix = viewer.getImageMatrix();
        float[] values = matrixValues;
        matrix.getValues(values);

        float value = (float) animation.getAnimatedValue();
        // Dividing the clamped target by the current scale gives the relative factor postScale
        // needs; e.g. a current scale of 2 and a target of 3 give 1.5.
        float correction = corrector.correctValue(Matrix.MSCALE_X, value) / values[Matrix.MSCALE_X];
        matrix.postScale(correction, correction, pivotX, pivotY);

        ImageViewerCorrector viewerCorrector = (ImageViewerCorrector) corrector;
        viewerCorrector.updateLimits();
        float[] matrixVals = viewerCorrector.getValues();

        matrixVals[Matrix.MTRANS_X] = viewerCorrector.correctValue(Matrix.MTRANS_X, matrixVals[Matrix.MTRANS_X]);
        matrixVals[Matrix.MTRANS_Y] = viewerCorrector.correctValue(Matrix.MTRANS_Y, matrixVals[Matrix.MTRANS_Y]);
        viewerCorrector.matrix.setValues(matrixVals);

        viewer.invalidate();
    }
}
