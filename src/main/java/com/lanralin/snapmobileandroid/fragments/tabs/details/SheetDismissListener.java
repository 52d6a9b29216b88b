/*
 * Closes the fragment's bottomSheetDialog on click, so the fragment must have created that dialog
 * before any click arrives.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

class SheetDismissListener implements View.OnClickListener {
    private final VoicemailDetailsFragment fragment;

    public SheetDismissListener(VoicemailDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.bottomSheetDialog.dismiss();
    }
}
