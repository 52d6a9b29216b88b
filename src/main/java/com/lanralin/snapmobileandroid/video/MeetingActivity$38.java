/*
 * Runnable that calls setControlsVisible on the activity with the visibility flag fixed when the
 * runnable was created.
 */
package com.lanralin.snapmobileandroid.video;

class MeetingActivity$38 implements Runnable {
    public final MeetingActivity activity;
    public final boolean visible;

    public MeetingActivity$38(MeetingActivity meetingActivity, boolean z) {
        this.activity = meetingActivity;
        this.visible = z;
    }

    @Override
    public void run() {
        this.activity.setControlsVisible(this.visible);
    }
}
