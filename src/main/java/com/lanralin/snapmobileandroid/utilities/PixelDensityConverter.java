/*
 * Single static helper that converts dp to pixels.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public final class PixelDensityConverter {
    private PixelDensityConverter() {
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel: 16 dp at density 2.75 gives 44.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
