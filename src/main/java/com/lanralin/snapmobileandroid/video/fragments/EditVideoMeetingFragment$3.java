/*
 * Reacts to a loaded meeting by storing it on the fragment. If the meeting starts now, it launches
 * MeetingActivity and returns navigation to tabFragment; otherwise it refreshes the meeting list.
 * Afterwards it clears scheduleResult and closes the progress dialog if one exists.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.content.Intent;

import androidx.lifecycle.Observer;
import androidx.navigation.fragment.NavHostFragment;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;

class EditVideoMeetingFragment$3 implements Observer {
    final EditVideoMeetingFragment fragment;

    EditVideoMeetingFragment$3(EditVideoMeetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object obj) {
        VideoMeeting meetingInfo = (VideoMeeting) obj;
        // Null is skipped because onDestroy posts null to clear this data.
        if (meetingInfo != null) {
            this.fragment.meeting = meetingInfo;
            if (this.fragment.startsNow) {
                Intent startIntent = new Intent(this.fragment.requireActivity(), MeetingActivity.class);
                // Relies on meetingId having already been delivered by the meetingId observer.
                startIntent.putExtra("id", this.fragment.meetingId.id);
                startIntent.putExtra("video_meeting", this.fragment.meeting);
                this.fragment.startActivity(startIntent);
                NavHostFragment.findNavController(this.fragment).popBackStack(R.id.tabFragment, false);
            } else {
                EditVideoMeetingFragment.refreshMeetingList(this.fragment);
            }
            // Posting the empty string leaves nothing for the scheduleResult observer to act on,
            // so the stale result is not handled twice.
            this.fragment.meetingsViewModel.repository.helper.scheduleResult.postValue("");
            if (this.fragment.progressDialog != null) {
                this.fragment.progressDialog.dismiss();
            }
        }
    }
}
