/*
 * Glide target that receives the loaded avatar for one contact and hands it to the fragment, which
 * builds that contact's chip from it. Nothing needs doing when the load is cleared.
 */
package com.lanralin.snapmobileandroid.fragments;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanralin.snapmobileandroid.models.Contact;

class AddParticipantsFragment$6 extends CustomTarget<Drawable> {

    public final AddParticipantsFragment addParticipantsFragment_;
    
    public final Contact contact;
    

    public AddParticipantsFragment$6(AddParticipantsFragment addParticipantsFragment, Contact contact) {
        this.addParticipantsFragment_ = addParticipantsFragment;
        this.contact = contact;
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

                                }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        // addChip returns early if the fragment has no context, so a load that finishes after the
        // dialog is detached adds no chip.
        AddParticipantsFragment.addChip(this.addParticipantsFragment_, resource, contact);
                                }

}
