/*
 * Glide listener for the contact's Gravatar: when loading fails it puts back the gray circle and
 * the contact's initials on top.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Contact;

class ContactImageRequestListener implements RequestListener<Drawable> {

    private final CallHistoryDetailsFragment fragment;

    private final View view;

    private final Contact contact;

    public ContactImageRequestListener(CallHistoryDetailsFragment fragment, View view, Contact contact) {
        this.fragment = fragment;
        this.view = view;
        this.contact = contact;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide set the loaded image on the target as usual.
        return false;
    }

    @Override
    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
        // The view and contact are the ones passed to setContactImage, which cleared the initials
        // before loading, so they are restored here.
        fragment.circleImage.setImageResource(R.color.grayInfoColor);

        ((TextView) view.findViewById(R.id.call_history_details_image_initials)).setText(contact.getInitials(fragment.getContext()));

        //  Force the bringToFront to make sure the initials show
        ((TextView) view.findViewById(R.id.call_history_details_image_initials)).bringToFront();
        // Returning false also leaves Glide's own failure handling in place.
        return false;
    }
}
