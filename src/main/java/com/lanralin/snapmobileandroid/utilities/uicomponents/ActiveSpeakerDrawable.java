/*
 * Paints a filled disc with a radial gradient that is solid blue over most of the radius and fades
 * to transparent at the rim. onBoundsChange recomputes the radius and rebuilds the shader, so the
 * disc has zero radius until bounds are set. Alpha and colour filters are ignored.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class ActiveSpeakerDrawable extends Drawable {

    /**
     * No positions are given, so the ten stops are spaced evenly at i/9. Blue therefore holds to
     * about 78% of the radius and is fully transparent from about 89%.
     */
    public static final int[] colors = new int[]{
            Color.rgb(26, 115, 232),
            Color.rgb(26, 115, 232),
            Color.rgb(26, 115, 232),
            Color.rgb(26, 115, 232),
            Color.rgb(26, 115, 232),
            Color.rgb(26, 115, 232),
            Color.rgb(26, 115, 232),
            Color.rgb(26, 115, 232),
            Color.TRANSPARENT,
            Color.TRANSPARENT
    };
    public final Paint paint = new Paint();
    public float radius;

    public ActiveSpeakerDrawable() {
        this.radius = 0;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(radius, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Not supported
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Not supported
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // The radius is half the shorter side, measured from the canvas origin: bounds of 100 by
        // 80 give radius 40 and a disc centred at (40, 40).
        radius = Math.min(bounds.width(), bounds.height()) / 2f;
        Shader reflexionShader = new RadialGradient(radius, radius, radius, colors, null,
                Shader.TileMode.CLAMP);
        paint.setShader(reflexionShader);
    }

}
