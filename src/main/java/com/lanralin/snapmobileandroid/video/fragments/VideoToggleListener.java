/*
 * Flips videoOn on each tap of the video button and swaps what the preview area shows: the camera
 * texture when on, and the avatar or initials over their background when off, then redraws the
 * button.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.GlideUtility;

class VideoToggleListener implements View.OnClickListener {

    final FragmentJoinMeetingPreview fragment;

    public VideoToggleListener(FragmentJoinMeetingPreview fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.videoOn = !fragment.videoOn;

        // Only visibility changes here; the camera is neither opened nor closed by this toggle.
        if (fragment.videoOn) {
            fragment.gravatarImage.setVisibility(View.GONE);
            fragment.contactInitials.setVisibility(View.GONE);
            fragment.videoPreview.setVisibility(View.VISIBLE);
            fragment.initialsGravatarBg.setVisibility(View.GONE);

        } else {
            // Same avatar test as onCreateView; without a usable avatar URL the gray placeholder
            // and initials are shown instead.
            if (User.user.getGravitarURL() != null
                && !User.user.getGravitarURL().equals("")
                && GlideUtility.isContextValid(fragment.getContext())) {

                fragment.gravatarImage.setVisibility(View.VISIBLE);
                fragment.contactInitials.setVisibility(View.GONE);
            } else {
                fragment.contactInitials.setVisibility(View.VISIBLE);
                fragment.gravatarImage.setVisibility(View.VISIBLE);
                fragment.gravatarImage.setImageResource(R.color.grayInfoColor);
            }
            fragment.initialsGravatarBg.setVisibility(View.VISIBLE);
            fragment.videoPreview.setVisibility(View.GONE);
        }
        fragment.updateVideoUi();
    }
}
