/*
 * Observes the helper's meetingId data and stores each delivered VideoMeetingID on the fragment,
 * where the meetingInfo and scheduleResult observers read its id when starting a meeting.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.video.models.VideoMeetingID;

class EditVideoMeetingFragment$2 implements Observer {
    final EditVideoMeetingFragment fragment;

    EditVideoMeetingFragment$2(EditVideoMeetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object obj) {
        VideoMeetingID meetingId = (VideoMeetingID) obj;
        this.fragment.meetingId = meetingId;
    }
}
