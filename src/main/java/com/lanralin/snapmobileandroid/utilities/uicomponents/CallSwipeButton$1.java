/*
 * Gives the view a fixed 60 by 60 pixel oval outline at its top-left, whatever its size; it is set
 * when the button starts swiped.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

class CallSwipeButton$1 extends ViewOutlineProvider {
    @Override
    public void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, 60, 60);
    }

    public CallSwipeButton$1() {
    }
}
