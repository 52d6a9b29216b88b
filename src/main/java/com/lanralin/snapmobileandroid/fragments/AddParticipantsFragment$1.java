/*
 * Closes the add-participants dialog when the cancel button set up in the fragment's view is
 * clicked; it keeps no state of its own.
 */
package com.lanralin.snapmobileandroid.fragments;

import android.view.View;

class AddParticipantsFragment$1 implements View.OnClickListener{

    public final AddParticipantsFragment addParticipantsFragment_;

    public AddParticipantsFragment$1(AddParticipantsFragment addParticipantsFragment) {
        this.addParticipantsFragment_ = addParticipantsFragment;
    }



    @Override
    public void onClick(View v) {
        this.addParticipantsFragment_.dismiss();
    }
}
