/*
 * Closes the preview sheet when the toolbar's close icon is tapped, by dismissing the fragment.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

class ToolbarNavigationListener implements View.OnClickListener {

    final FragmentJoinMeetingPreview fragment;

    public ToolbarNavigationListener(FragmentJoinMeetingPreview fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
