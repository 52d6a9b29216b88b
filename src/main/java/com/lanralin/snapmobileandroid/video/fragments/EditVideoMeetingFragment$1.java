/*
 * Makes the edit-meeting bottom sheet open full-screen: once the dialog is shown, it finds the
 * sheet container, sets its height to the display height and expands it.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.R;

class EditVideoMeetingFragment$1 implements DialogInterface.OnShowListener {
    final EditVideoMeetingFragment fragment;

    EditVideoMeetingFragment$1(EditVideoMeetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(DialogInterface function) {
        // The cast holds because the owning fragment's dialog comes from
        // BottomSheetDialogFragment. design_bottom_sheet is the Material library's sheet
        // container, and a null result skips all resizing.
        FrameLayout bottomSheet = ((BottomSheetDialog) function).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // Let the sheet fill the whole screen height
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;
            if (layoutParams != null) {
                layoutParams.height = heightPixels;
            }
            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // With collapsing not skipped, dragging down passes through the collapsed state before
            // the sheet hides.
            behavior.setSkipCollapsed(false);
        }
    }
}
