/*
 * Checks the guest email field of GuestLoginFragment on each text change, marking its input layout
 * as required while the trimmed text is empty and turning the error off once real characters
 * appear.
 */
package com.lanralin.snapmobileandroid.video;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.core.content.ContextCompat;

import com.lanralin.snapmobileandroid.R;

class GuestEmailTextWatcher implements TextWatcher {
    public final GuestLoginFragment fragment;

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public GuestEmailTextWatcher(GuestLoginFragment fragment) {
        this.fragment = fragment;
    }

    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Reads the fragment's field instead of charSequence; whitespace-only input such as "   "
        // trims to "" and counts as empty.
        if (!this.fragment.emailEditText.getText().toString().trim().equals("")) {
            this.fragment.emailInputLayout.setErrorEnabled(false);
            return;
        }
        this.fragment.emailInputLayout.setError(this.fragment.getString(R.string.required));
        // The non-empty branch only disables the error and does not reset this hint color.
        this.fragment.emailInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(this.fragment.getContext(), R.color.design_error)));
    }
}
