/*
 * Callback passing the clicked attendee, its position and an anchor view.
 */
package com.lanralin.snapmobileandroid.video;

import android.view.View;

import com.lanralin.snapmobileandroid.video.models.Attendee;

public interface OnMeetingParticipantTypeClicked {
    void onParticipantTypeClicked(Attendee attendee, int position, View anchorView);
}
