/*
 * Reacts to the avatar load in the preview: on failure it shows a gray placeholder and the user's
 * initials, and on success it hides the initials so the loaded image shows alone.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanralin.snapmobileandroid.R;

class GlideImageListener implements RequestListener<Drawable> {

    final FragmentJoinMeetingPreview fragment;

    public GlideImageListener(FragmentJoinMeetingPreview fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        fragment.gravatarImage.setImageResource(R.color.grayInfoColor);
        fragment.contactInitials.setVisibility(View.VISIBLE);
        // Returning false in both callbacks lets Glide carry on with its normal handling of the
        // target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        fragment.contactInitials.setVisibility(View.GONE);
        return false;
    }
}
