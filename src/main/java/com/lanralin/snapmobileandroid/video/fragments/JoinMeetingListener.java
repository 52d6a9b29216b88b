/*
 * Starts the meeting activity when the join button is tapped, passing the meeting id, the video,
 * speaker, mic and audio route choices, the whole meeting object and the guest name as intent
 * extras.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.content.Intent;
import android.view.View;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

class JoinMeetingListener implements View.OnClickListener {

    final FragmentJoinMeetingPreview fragment;

    public JoinMeetingListener(FragmentJoinMeetingPreview fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        goToMeeting();
    }

    private void goToMeeting() {
        // A fragment that is not attached has no activity, so the tap is logged and ignored.
        if (fragment.getActivity() == null) {
            Log.debug("FragmentJoinMeetingPreview", "goToMeeting: Activity is null");
            return;
        }

        // Any exception while building or starting the intent is printed and swallowed, and the
        // preview stays open.
        try {
            Log.debug("FragmentJoinMeetingPreview", "goToMeeting: Activity is not null, loading video meeting: " + fragment.videoMeeting.meetingId);
            Intent intent = new Intent(fragment.requireActivity(), MeetingActivity.class);

            intent.putExtra("id", fragment.videoMeeting.meetingId);
            intent.putExtra("is_video_on", fragment.videoOn);
            intent.putExtra("is_speaker_on", fragment.speakerOn);
            intent.putExtra("audio_route", fragment.audioRoute);
            intent.putExtra("is_mic_on", fragment.micOn);
            // The meeting is put as a Serializable under the same key onCreate reads it from.
            intent.putExtra("video_meeting", fragment.videoMeeting);
            intent.putExtra("guest_name", fragment.guestName);


            fragment.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
