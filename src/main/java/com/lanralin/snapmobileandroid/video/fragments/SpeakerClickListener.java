/*
 * Forwards taps on the speaker row of the audio output sheet to the fragment, which closes the
 * sheet and selects route 1.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

class SpeakerClickListener implements View.OnClickListener {

    final FragmentJoinMeetingPreview fragment;

    public SpeakerClickListener(FragmentJoinMeetingPreview fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.clickedSpeaker(v);
    }
}
