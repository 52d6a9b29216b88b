/*
 * Handles the outcome of updating a meeting. It first closes the progress dialog, then refreshes
 * the list on "true" or shows an error toast on "false", and finally consumes the value.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.widget.Toast;

import androidx.lifecycle.Observer;

class EditVideoMeetingFragment$5 implements Observer {
    final EditVideoMeetingFragment fragment;

    EditVideoMeetingFragment$5(EditVideoMeetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object obj) {
        String result = (String) obj;
        if (this.fragment.progressDialog != null) {
            this.fragment.progressDialog.dismiss();
        }
        if (result.equals("true")) {
            EditVideoMeetingFragment.refreshMeetingList(this.fragment);
        }
        else if (result.equals("false")) {
            Toast.makeText(this.fragment.requireContext(), "An error occurred while updating the meeting", Toast.LENGTH_SHORT).show();
        }
        // Skipping the empty string keeps the reset, which re-enters this method, from looping.
        if (!result.equals("")) this.fragment.meetingsViewModel.repository.helper.updateResult.postValue("");
    }
}
