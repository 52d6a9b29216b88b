/*
 * Callback passing the attendee and an anchor view for a participant's more action.
 */
package com.lanralin.snapmobileandroid.video;

import android.view.View;

import com.lanralin.snapmobileandroid.video.models.Attendee;

public interface OnVideoMeetingParticipantMoreClicked {
    void onMoreClicked(Attendee attendee, View anchorView);
}
