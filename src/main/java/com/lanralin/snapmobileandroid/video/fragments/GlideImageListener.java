package com.lanralin.snapmobileandroid.video.fragments;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.RequestListener;
import com.lanralin.snapmobileandroid.R;

/**
 * Shows initials over the grey placeholder when the gravatar fails to load, and hides them when it
 * loads.
 */
class GlideImageListener implements RequestListener<Drawable> {

    final FragmentJoinMeetingPreview fragment;

    public GlideImageListener(FragmentJoinMeetingPreview fragment) {
        this.fragment = fragment;
    }

    @Override
    public void b() {
        fragment.gravatarImage.setImageResource(R.color.grayInfoColor);
        fragment.contactInitials.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(Drawable resource) {
        fragment.contactInitials.setVisibility(View.GONE);
    }
}
