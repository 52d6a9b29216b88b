/*
 * Moves an image during a fling. The animator supplies target translations under the names
 * translateX and translateY, and the corrector clamps each one. The matrix is then shifted by the
 * gap to the current translation, and the view is redrawn.
 */
package com.lanralin.snapmobileandroid.utilities.pinchtozoom.animation;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.lanralin.snapmobileandroid.utilities.pinchtozoom.ImageMatrixCorrector;

public class FlingAnimatorHandler extends AbsCorrectorAnimatorHandler {

    public FlingAnimatorHandler(ImageMatrixCorrector corrector) {
        super(corrector);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ImageMatrixCorrector corrector = this.corrector;
        ImageView viewer = corrector.imageView;

        Matrix matrix = viewer.getImageMatrix();
        float[] values = matrixValues;
        matrix.getValues(values);

        float translateX = (float) animation.getAnimatedValue("translateX");
        // Post-translating by the difference lands exactly on the clamped target; e.g. a current
        // value of -100 with a corrected target of -120 gives a shift of -20.
        float translationXCorrection = corrector.correctValue(Matrix.MTRANS_X, translateX) - values[Matrix.MTRANS_X];

        float tranlateY = (float) animation.getAnimatedValue("translateY");
        float translationYCorrection = corrector.correctValue(Matrix.MTRANS_Y, tranlateY) - values[Matrix.MTRANS_Y];

        matrix.postTranslate(translationXCorrection, translationYCorrection);
        viewer.invalidate();
    }
}
