/*
 * Handles the done button. It hides the keyboard, then branches on the filter field. Typed text is
 * checked and turned into a selected contact and a participant entry. An empty field with no
 * selections just closes the dialog. Otherwise the selections are committed: outside SMS mode by a
 * background server update, in SMS mode by reopening the chat room with a freshly computed session
 * hash. Both closing paths set the shared view model flag to true and then to false.
 */
package com.lanralin.snapmobileandroid.fragments;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;

import org.linphone.LinphoneActivity;

class AddParticipantsFragment$2 implements View.OnClickListener{

    public final AddParticipantsFragment addParticipantsFragment_;

    public AddParticipantsFragment$2(AddParticipantsFragment addParticipantsFragment) {
        this.addParticipantsFragment_ = addParticipantsFragment;
    }



    @Override
    public void onClick(View view) {
        // This is the fragment's own list, not a copy, so the emptiness checks below see the
        // current selections.
        final ArrayList<Contact> selections = this.addParticipantsFragment_.selectedContacts;
        // Hiding the keyboard is best effort. If the activity or view is missing, the exception is
        // only printed and the click goes on.
        try {
            InputMethodManager inputManager = (InputMethodManager) this.addParticipantsFragment_.getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.addParticipantsFragment_.getView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!this.addParticipantsFragment_.filterInput.getText().toString().trim().equals("")) {
            String phoneNumber = this.addParticipantsFragment_.filterInput.getText().toString().trim();
            // A number contained in one of the user's own SMS numbers is refused. canSubmit then
            // needs at least 10 characters in SMS mode, or a non-empty list otherwise; for
            // example, '5551234567' passes in SMS mode.
            if (!AddParticipantsFragment.containsSmsNumber(phoneNumber) && this.addParticipantsFragment_.canSubmit(phoneNumber)) {
                Contact smsEntry = ContactUtility.findContact(phoneNumber);
                this.addParticipantsFragment_.selectedUsersView.setVisibility(View.VISIBLE);
                if(smsEntry != null){
                    this.addParticipantsFragment_.addContact(smsEntry);
                }
                else{
                    // With no matching contact, a bare PhoneContact is built from the formatted
                    // number, passed as its first and fourth arguments.
                    PhoneContact phoneEntry = new PhoneContact(FormatPhoneNumber.format(phoneNumber),null,null ,FormatPhoneNumber.format(phoneNumber), null,null,null,null,null,null,null,null,null,null);
                    this.addParticipantsFragment_.addContact(phoneEntry);
                }
                // participants holds formatted numbers, so the duplicate check uses the same
                // formatting.
                if(!this.addParticipantsFragment_.participants.contains(FormatPhoneNumber.format(phoneNumber))){
                    this.addParticipantsFragment_.participants.add(FormatPhoneNumber.format(phoneNumber));
                }
                this.addParticipantsFragment_.filterInput.setText("");
            } else {
                // We have to clear because the text watcher may fire off a refresh
                this.addParticipantsFragment_.filterInput.setText("");
                try {
                    Snackbar.make(this.addParticipantsFragment_.getView(), this.addParticipantsFragment_.getString(R.string.invalid_number), Snackbar.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (selections.isEmpty()) {
            this.addParticipantsFragment_.dismiss();
            // Setting true and then false lets observers react while leaving the flag false for
            // the next change.
            this.addParticipantsFragment_.viewModel.participantsUpdated.setValue(true);
            this.addParticipantsFragment_.viewModel.participantsUpdated.setValue(false);
        } else {
            if (selections.isEmpty()) {
                return;
            }
            if(!this.addParticipantsFragment_.smsMode) {
                // The server update runs on its own thread because it does network work. The
                // dialog closes without waiting for it.
                new AddParticipantsFragment$4(this.addParticipantsFragment_).start();
            }
            else{
                Log.d("AddParticipantsFragment", "Participants: " + this.addParticipantsFragment_.participants + ", md5: " + this.addParticipantsFragment_.computeSessionHash());
                // The activity is kept and the dialog dismissed first: the back press closes the
                // conversation and this dialog with it, which then has no activity or manager.
                LinphoneActivity activity = (LinphoneActivity) this.addParticipantsFragment_.getActivity();
                this.addParticipantsFragment_.dismiss();
                activity.onBackPressed();
                // The first participant is passed separately, along with the full list and a hash
                // of the current selections.
                activity.openChatRoom(this.addParticipantsFragment_.participants.get(0), this.addParticipantsFragment_.participants, this.addParticipantsFragment_.computeSessionHash(), true);
            }
            this.addParticipantsFragment_.dismiss();
            this.addParticipantsFragment_.viewModel.participantsUpdated.setValue(true);
            this.addParticipantsFragment_.viewModel.participantsUpdated.setValue(false);
        }
    }
}
