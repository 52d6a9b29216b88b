/*
 * Listens to the load of a contact's avatar URL. On success it lets Glide deliver the image to the
 * paired target. On failure it starts a second load of the default avatar, whose target builds the
 * chip, so the contact still gets a chip when its image cannot be fetched.
 */
package com.lanralin.snapmobileandroid.fragments;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.utilities.GlideUtility;

class AddParticipantsFragment$7 implements RequestListener<Drawable> {

    public final AddParticipantsFragment addParticipantsFragment_;
    
    public final Contact contact;
    

    public AddParticipantsFragment$7(AddParticipantsFragment addParticipantsFragment, Contact contact) {
        this.addParticipantsFragment_ = addParticipantsFragment;
        this.contact = contact;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Let Glide deliver the resource to the target
        return false;
                                }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                    // The fallback starts only while the fragment is attached and
                                    // has an activity, because the request needs the fragment's
                                    // context.
                                    if (this.addParticipantsFragment_.getActivity() != null && this.addParticipantsFragment_.isAdded()) {
                                GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(this.addParticipantsFragment_.getContext());
                                request.resourceId = R.drawable.gravitar_default;
                                request.asBitmap = true;
                                request.drawableTarget = new AddParticipantsFragment$8(this.addParticipantsFragment_, contact);

                                GlideUtility.load(request);
                            }
        // Returning false lets Glide go on with its normal failure handling on the original
        // target.
        return false;
                                }

}
