/*
 * Draws a circular progress ring: a thin grey full-circle track with a thicker arc in the
 * secondary colour on top, whose sweep in degrees is angle. Both arcs start at 271 degrees, one
 * degree clockwise past the top, since canvas angles run clockwise from 3 o'clock. setAngle only
 * stores the value, so a caller must invalidate the view to see the change.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lanralin.snapmobileandroid.R;

public class CircleView extends View {

    public float angle;
    public final RectF arcBounds;
    public final Paint trackPaint;
    public final Paint progressPaint;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8);
        progressPaint.setColor(context.getColor(R.color.secondary));


        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(5);

        trackPaint.setColor(context.getColor(R.color.grey_stroke_color));



        // Set the bounding box of the arc
        float margin = 8f;


        // The ring's box is fixed at 240 dp square whatever the view's size, inset by an 8 pixel
        // margin; at density 2 it spans 8 to 472 pixels.
        arcBounds = new RectF(margin,
                margin,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, context.getResources().getDisplayMetrics()) - margin,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, context.getResources().getDisplayMetrics()) - margin);
        angle = 0;
    }



    public float getAngle() {
        return angle;
    }
    public void setAngle(float angle) {
        this.angle = angle;
    }




    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(arcBounds, 271, 360, false, trackPaint);
        canvas.drawArc(arcBounds, 271, angle, false, progressPaint);

    }
}
