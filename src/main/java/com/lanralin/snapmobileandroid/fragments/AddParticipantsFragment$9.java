/*
 * Handles the close icon of one contact chip. It removes the chip and the contact from the
 * selections, then rebuilds the contact list so the contact is offered again.
 */
package com.lanralin.snapmobileandroid.fragments;

import android.view.View;

import com.google.android.material.chip.Chip;
import com.lanralin.snapmobileandroid.models.Contact;

import java.util.ArrayList;

class AddParticipantsFragment$9 implements View.OnClickListener{

    public final AddParticipantsFragment addParticipantsFragment_;
    
    public final Chip chip;
    
    public final Contact contact;
    

    public AddParticipantsFragment$9(AddParticipantsFragment addParticipantsFragment, Chip chip, Contact contact) {
        this.addParticipantsFragment_ = addParticipantsFragment;
        this.chip = chip;
        this.contact = contact;
    }



    @Override
    public void onClick(View view) {
        this.addParticipantsFragment_.chipGroup.removeView(chip);
        // Starts from all server and SMS candidates and removes those still selected. For example,
        // with candidates A, B, C and selections A, B, closing B leaves the list B, C.
        ArrayList<Contact> rejoinToTheList = new ArrayList<>(this.addParticipantsFragment_.serverContactList);
        rejoinToTheList.addAll(this.addParticipantsFragment_.smsCandidates);
        if(this.addParticipantsFragment_.selectedContacts.contains(contact)){
            this.addParticipantsFragment_.selectedContacts.remove(contact);
        }
        rejoinToTheList.removeAll(this.addParticipantsFragment_.selectedContacts);
        // When nothing is left selected, the chip area is hidden. The list falls back to only the
        // pool the removed contact came from: server contacts for an extension contact, SMS
        // candidates otherwise.
        if(this.addParticipantsFragment_.selectedContacts.size() == 0){
            this.addParticipantsFragment_.selectedUsersView.setVisibility(View.GONE);
            if(AddParticipantsFragment.isExtensionContact(contact)){
                ArrayList<Contact> pc2 = new ArrayList<>(this.addParticipantsFragment_.serverContactList);
                this.addParticipantsFragment_.adapter.setData2(pc2, AddParticipantsFragment.isExtensionContact(contact), this.addParticipantsFragment_.getContext());
            }
            else{
                ArrayList<Contact> pc2 = new ArrayList<>(this.addParticipantsFragment_.smsCandidates);
                this.addParticipantsFragment_.adapter.setData2(pc2, AddParticipantsFragment.isExtensionContact(contact), this.addParticipantsFragment_.getContext());
            }
        }
        else{
            this.addParticipantsFragment_.refreshList(rejoinToTheList);
        }
    }
}
