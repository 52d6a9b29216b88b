/*
 * Subclasses supply correctValue, and getValues reads the view's current matrix into one shared
 * buffer.
 */
package com.lanralin.snapmobileandroid.utilities.pinchtozoom;

import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Keeps the values of an ImageView's image matrix within limits while the image is zoomed or
 * moved.
 */
public abstract class ImageMatrixCorrector {
    public final ImageView imageView;
    public Matrix matrix;
    private final float[] values = new float[9];

    public ImageMatrixCorrector(ImageView imageView) {
        this.imageView = imageView;
        this.matrix = imageView.getImageMatrix();
    }

    /** The value clamped to the limits of the matrix entry key (e.g. Matrix.MSCALE_X). */
    public abstract float correctValue(int key, float value);

    /** The current values of the view's image matrix (a buffer reused on every call). */
    public float[] getValues() {
        // Re-read on every call, so matrix follows the view's current image matrix rather than the
        // one seen at construction.
        matrix = imageView.getImageMatrix();
        matrix.getValues(values);
        // A caller that keeps the array sees it overwritten by the next getValues call.
        return values;
    }
}
