/*
 * Cancel button of the replace-number dialog: closes the fragment's current dialog and leaves the
 * contact unchanged.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

class DialogCancelClickListener implements View.OnClickListener {

    private final CallHistoryDetailsFragment fragment;

    public DialogCancelClickListener(CallHistoryDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.replaceNumberDialog.dismiss();
    }
}
