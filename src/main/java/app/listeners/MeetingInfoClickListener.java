/*
 * One click listener type serving MeetingActivity, with index choosing the action: 0 behaves like
 * the back button, and any other value opens a meeting info dialog.
 */
package app.listeners;

import android.view.View;

import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.fragments.MeetingInfoDialogFragment;

public final class MeetingInfoClickListener implements View.OnClickListener {
    public final int index;
    public final MeetingActivity activity;

    public MeetingInfoClickListener(MeetingActivity activity, int i) {
        this.index = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View viewIn) {
        switch (index) {
            case 0:
                this.activity.onBackPressed();
                break;
            // A new dialog is built for the activity's current meeting on every click and stored
            // in meetingInfoDialog before showing, replacing any earlier reference.
            default:
                (this.activity.meetingInfoDialog = new MeetingInfoDialogFragment(this.activity.meeting))
                        .show(this.activity.getSupportFragmentManager(), "MeetingInfoDialogFragment");
                break;
        }
    }
}
