/*
 * Watches the filter field. Each change re-filters the contact list and copies the text into the
 * new-number row. That row is shown only for all-digit text in SMS mode when the user has SMS
 * numbers, and hidden for any other text.
 */
package com.lanralin.snapmobileandroid.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanralin.snapmobileandroid.models.SMSNumber;

class AddParticipantsFragment$3 implements TextWatcher {

    public final AddParticipantsFragment addParticipantsFragment_;

    public AddParticipantsFragment$3(AddParticipantsFragment addParticipantsFragment) {
        this.addParticipantsFragment_ = addParticipantsFragment;
    }

    @Override
    public void beforeTextChanged(java.lang.CharSequence charSequence, int start, int before, int count) {

        }

    @Override
    public void onTextChanged(java.lang.CharSequence charSequence, int start, int before, int count) {

        this.addParticipantsFragment_.adapter.getFilter().filter(charSequence);

        // Mirror the typed text in the new number row
        this.addParticipantsFragment_.filterNumberLabel.setText(charSequence);

        // For example, '555' shows the row in SMS mode, while '555-' or an empty field hides it.
        // Outside SMS mode, digit-only input leaves the row as it was.
        if (charSequence.length() != 0 && charSequence.toString().matches("[0-9]+")) {
            if (SMSNumber.smsNumbers != null && !SMSNumber.smsNumbers.isEmpty() && this.addParticipantsFragment_.smsMode) {
                this.addParticipantsFragment_.newNumberLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        this.addParticipantsFragment_.newNumberLayout.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable editable) {

        }

}
