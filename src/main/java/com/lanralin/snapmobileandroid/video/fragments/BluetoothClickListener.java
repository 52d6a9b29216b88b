/*
 * Forwards taps on the bluetooth row of the audio output sheet to the fragment, which dismisses
 * the sheet and selects route 0.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

class BluetoothClickListener implements View.OnClickListener {

    final FragmentJoinMeetingPreview fragment;

    public BluetoothClickListener(FragmentJoinMeetingPreview fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.clickedBluetooth(v);
    }
}
