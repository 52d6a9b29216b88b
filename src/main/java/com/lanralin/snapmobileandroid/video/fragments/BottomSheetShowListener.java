/*
 * Runs when the preview's bottom sheet dialog appears, sets the sheet's height to the full display
 * height and then expands it. The result is a sheet that fills the screen height instead of
 * opening at its collapsed peek height.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.R;

class BottomSheetShowListener implements DialogInterface.OnShowListener {

    private final FragmentJoinMeetingPreview fragment;

    public BottomSheetShowListener(FragmentJoinMeetingPreview fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        BottomSheetDialog d = (BottomSheetDialog) dialog;

        // design_bottom_sheet is the Material library's container id inside BottomSheetDialog;
        // when it can't be found nothing is resized.
        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            int windowHeight;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) fragment.requireContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The height is read from the default display of the hosting activity; the cast
            // requires the fragment's context to be an Activity.
            windowHeight = displayMetrics.heightPixels;

            if (layoutParams != null) {
                layoutParams.height = windowHeight;
            }

            bottomSheet.setLayoutParams(layoutParams);
            // Expanding after the height change shows the sheet at that full height.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
