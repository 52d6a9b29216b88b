/*
 * Callback receiving the attendee to remove and its position.
 */
package com.lanralin.snapmobileandroid.video;

import com.lanralin.snapmobileandroid.video.models.Attendee;

public interface OnMeetingParticipantRemoved {
    void onParticipantRemoved(Attendee attendee, int position);
}
