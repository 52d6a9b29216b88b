/*
 * Closes the edit-meeting sheet when the toolbar's navigation (close) icon is tapped.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

class EditVideoMeetingFragment$8 implements View.OnClickListener {
    final EditVideoMeetingFragment fragment;

    EditVideoMeetingFragment$8(EditVideoMeetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.dismiss();
    }
}
