/*
 * Animation listener that sets the final visibility of the activity's controls view once a show or
 * hide animation ends.
 */
package com.lanralin.snapmobileandroid.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class MeetingActivity$37 extends AnimatorListenerAdapter {
    public final MeetingActivity activity;
    public final boolean visible;

    public MeetingActivity$37(MeetingActivity meetingActivity, boolean z) {
        this.activity = meetingActivity;
        this.visible = z;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        if (this.visible) {
            this.activity.controlsView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE also removes the controls from layout, so nothing else is
            // laid out around their space.
            this.activity.controlsView.setVisibility(View.GONE);
        }
    }
}
