/*
 * Single-method callback with no arguments, for a participant resend click.
 */
package com.lanralin.snapmobileandroid.video;

public interface OnMeetingParticipantResendClicked {
    void onResendClicked();
}
