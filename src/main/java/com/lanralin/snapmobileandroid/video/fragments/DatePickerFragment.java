/*
 * Shows a date picker dialog that opens on today's date and blocks earlier days. It reports the
 * chosen date to dateSetListener, which the caller must assign before the dialog is created.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    public SetupMeetingFragment dateSetListener;

    /**
     * Date selection dialog
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        // The minimum is the current instant, so past days are disabled while today stays
        // selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        return datePickerDialog;

    }

}
