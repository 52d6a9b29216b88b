/*
 * Gives the view the same fixed 60 by 60 pixel oval outline; it is set when the centre button
 * starts unswiped.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

class CallSwipeButton$2 extends ViewOutlineProvider {
    @Override
    public void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, 60, 60);
    }

    public CallSwipeButton$2() {
    }
}
