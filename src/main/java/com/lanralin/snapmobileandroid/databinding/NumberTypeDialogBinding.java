/*
 * View binding for the number type sheet: inflate parses the layout without a parent, looks up the
 * three required rows by ID and fails at once if any is missing, so every field is non-null once
 * an instance exists. getRoot returns the inflated root for use as the sheet's content.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanralin.snapmobileandroid.R;

/**
 * View binding of number_type_dialog: the three number-type rows of the bottom sheet.
 */
public final class NumberTypeDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout workNumber;
    @NonNull
    public final LinearLayout homeNumber;
    @NonNull
    public final LinearLayout mobileNumber;

    private NumberTypeDialogBinding(LinearLayout rootView, LinearLayout workNumber, LinearLayout homeNumber,
            LinearLayout mobileNumber) {
        this.rootView = rootView;
        this.workNumber = workNumber;
        this.homeNumber = homeNumber;
        this.mobileNumber = mobileNumber;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NumberTypeDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and attachToRoot false, so the caller attaches the root wherever the sheet
        // needs it.
        View root = inflater.inflate(R.layout.number_type_dialog, null, false);
        int[] ids = {R.id.work_number, R.id.home_number, R.id.mobile_number};
        LinearLayout[] rows = new LinearLayout[ids.length];
        // Looked up in constructor parameter order: index 0 work, 1 home, 2 mobile.
        for (int i = 0; i < ids.length; i++) {
            rows[i] = ViewBindings.findChildViewById(root, ids[i]);
            if (rows[i] == null) {
                // A missing row throws here with its resource name instead of leaving a null field
                // in the binding.
                throw new NullPointerException("Missing required view with ID: "
                        .concat(root.getResources().getResourceName(ids[i])));
            }
        }
        // The cast needs the layout's root to be a LinearLayout; any other root type throws
        // ClassCastException here.
        return new NumberTypeDialogBinding((LinearLayout) root, rows[0], rows[1], rows[2]);
    }
}
