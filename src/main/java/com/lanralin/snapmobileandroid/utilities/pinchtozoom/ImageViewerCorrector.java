/*
 * updateLimits turns the drawable, the view size and the current scale into bounds, which
 * correctValue then applies per matrix entry. The limits go stale after a scale or size change
 * until updateLimits runs again.
 */
package com.lanralin.snapmobileandroid.utilities.pinchtozoom;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Limits for an image viewer: the scale stays between the fit-to-view scale and maxScale, and the
 * image is centred on an axis where it is smaller than the view, otherwise kept covering it.
 */
public class ImageViewerCorrector extends ImageMatrixCorrector {
    private final float maxScale;
    private float minScale = 1f;
    private float minTransX, maxTransX, minTransY, maxTransY;

    public ImageViewerCorrector(ImageView imageView, float maxScale) {
        super(imageView);
        this.maxScale = maxScale;
        // This runs in the constructor; before layout the view's width and height are 0, which
        // gives a minScale of 0 until updateLimits is called again.
        updateLimits();
    }

    /** Recomputes the limits from the drawable, the view size and the current scale. */
    public void updateLimits() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) return;
        float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        float vw = imageView.getWidth(), vh = imageView.getHeight();
        // A 1000x500 drawable in a 500x500 view gives min(0.5, 1) = 0.5. At that scale the width
        // is 500, not less than the view, so x is bound to 0..0. The height of 250 is smaller, so
        // y is fixed at (500-250)/2 = 125, centred.
        minScale = Math.min(vw / dw, vh / dh);
        // Only MSCALE_X is read, so the scale is taken to be the same on both axes.
        float scale = getValues()[Matrix.MSCALE_X];
        float sw = dw * scale, sh = dh * scale;
        minTransX = sw < vw ? (vw - sw) / 2 : vw - sw;
        maxTransX = sw < vw ? minTransX : 0;
        minTransY = sh < vh ? (vh - sh) / 2 : vh - sh;
        maxTransY = sh < vh ? minTransY : 0;
    }

    @Override
    public float correctValue(int key, float value) {
        switch (key) {
            case Matrix.MSCALE_X:
            case Matrix.MSCALE_Y:
                return Math.max(minScale, Math.min(maxScale, value));
            case Matrix.MTRANS_X:
                return Math.max(minTransX, Math.min(maxTransX, value));
            case Matrix.MTRANS_Y:
                return Math.max(minTransY, Math.min(maxTransY, value));
            default:
                return value;
        }
    }
}
