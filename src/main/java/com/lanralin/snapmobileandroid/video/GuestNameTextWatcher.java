/*
 * Checks the guest name field of GuestLoginFragment on each text change, marking its input layout
 * as required while the trimmed text is empty and turning the error off once real characters
 * appear.
 */
package com.lanralin.snapmobileandroid.video;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.core.content.ContextCompat;

import com.lanralin.snapmobileandroid.R;

class GuestNameTextWatcher implements TextWatcher {
    public final GuestLoginFragment fragment;

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public GuestNameTextWatcher(GuestLoginFragment fragment) {
        this.fragment = fragment;
    }

    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Uses the fragment's field, not charSequence; input of only spaces trims to "" and still
        // shows the required error.
        if (!this.fragment.nameEditText.getText().toString().trim().equals("")) {
            this.fragment.nameInputLayout.setErrorEnabled(false);
            return;
        }
        this.fragment.nameInputLayout.setError(this.fragment.getString(R.string.required));
        // The non-empty branch only disables the error and leaves this hint color unchanged.
        this.fragment.nameInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(this.fragment.getContext(), R.color.design_error)));
    }
}
