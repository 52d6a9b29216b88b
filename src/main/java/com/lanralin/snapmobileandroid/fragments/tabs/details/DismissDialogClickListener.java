/*
 * Closes the given bottom sheet when its close button is tapped; the dialog's own dismiss listener
 * still runs.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class DismissDialogClickListener implements View.OnClickListener {

    private final BottomSheetDialog dialog;

    public DismissDialogClickListener(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
