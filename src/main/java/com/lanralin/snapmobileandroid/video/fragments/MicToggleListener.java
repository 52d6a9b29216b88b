/*
 * Flips the fragment's micOn flag on each tap of the mic button and redraws the button and label;
 * JoinMeetingListener passes the flag on as is_mic_on.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

class MicToggleListener implements View.OnClickListener {

    final FragmentJoinMeetingPreview fragment;

    public MicToggleListener(FragmentJoinMeetingPreview fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.micOn = !fragment.micOn;
        fragment.updateMicUi();
    }
}
