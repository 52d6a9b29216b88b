/*
 * Forwards taps on the earpiece row of the audio output sheet to the fragment, which closes the
 * sheet and selects route 2 unless the device is a large screen without an earpiece.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

class HeadsetClickListener implements View.OnClickListener {

    final FragmentJoinMeetingPreview fragment;

    public HeadsetClickListener(FragmentJoinMeetingPreview fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.clickedHeadset(v);
    }
}
