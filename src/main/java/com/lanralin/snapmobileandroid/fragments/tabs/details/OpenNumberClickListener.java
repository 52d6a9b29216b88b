/*
 * Call row action: places a call to the raw call history number through the activity, not to the
 * formatted text or contact name shown on the row.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

import org.linphone.LinphoneActivity;

class OpenNumberClickListener implements View.OnClickListener {

    private final CallHistoryDetailsFragment fragment;

    public OpenNumberClickListener(CallHistoryDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ((LinphoneActivity) fragment.requireActivity()).callNumber(fragment.callHistory.number);
    }
}
