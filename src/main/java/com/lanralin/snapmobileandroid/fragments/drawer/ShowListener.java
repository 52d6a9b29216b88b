/*
 * Runs when the rule info dialog is shown. It finds the bottom sheet container, sets its height to
 * the display height in pixels and forces the expanded state, so the sheet opens at full height
 * instead of stopping at a partial height first. If the container is not found, the sheet is left
 * as it is.
 */
package com.lanralin.snapmobileandroid.fragments.drawer;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.R;

class ShowListener implements DialogInterface.OnShowListener {
    public final AnsweringRuleInfoFragment fragment;

    public ShowListener(AnsweringRuleInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

        FrameLayout bottomSheet  = d.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<View> behavior  = BottomSheetBehavior.from(bottomSheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            int windowHeight = getWindowHeight();
            if (layoutParams != null) {
                // With null layout params the height stays unchanged, but the state is still set
                // to expanded.
                layoutParams.height = windowHeight;
            }
            bottomSheet.setLayoutParams(layoutParams);
            // Expanding after the height change opens the sheet at full height right away.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Uses the system display metrics rather than the dialog window, so the result is the height
     * of the display in pixels.
     */
    private int getWindowHeight() {
        // Calculate window height for fullscreen
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int windowHeight = displayMetrics.heightPixels;
        return windowHeight;
    }
}
