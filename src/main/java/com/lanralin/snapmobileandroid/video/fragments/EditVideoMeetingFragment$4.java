/*
 * Handles the outcome of scheduling. On "true" it either requests the new meeting's details by id,
 * leaving the progress dialog open for the meetingInfo observer to close, or refreshes the list.
 * On "false" it closes the dialog and shows an error toast.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.video.persistence.VideoMeetingsHelper;

import java.util.HashMap;

class EditVideoMeetingFragment$4 implements Observer {
    final EditVideoMeetingFragment fragment;

    EditVideoMeetingFragment$4(EditVideoMeetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object obj) {
        String result = (String) obj;
        if (result.equals("true")) {
            if (this.fragment.startsNow) {
                // Fetch the created meeting so it can be started
                String meetingId = this.fragment.meetingId.id;
                VideoMeetingsHelper helper = this.fragment.meetingsViewModel.repository.helper;
                HashMap<String, String> params = new HashMap<>();
                params.put("object", "meeting");
                params.put("action", "read");
                params.put("domain", User.getDomain());
                params.put("user", User.getExtension());
                params.put("format", "json");
                params.put("meeting_id", meetingId);
                // The helper serves as the context owner and as all three listener arguments. The
                // request is tagged 11, unlike the create request (0) and the list read (1).
                VolleyUtility.sendRequest(helper.context, User.user.getApiHostName(), params, helper, helper, helper, 11, null);
            }
            else{
                EditVideoMeetingFragment.refreshMeetingList(this.fragment);
                if (this.fragment.progressDialog != null) {
                    this.fragment.progressDialog.dismiss();
                }
            }
        }
        else if (result.equals("false")) {
            if (this.fragment.progressDialog != null) {
                this.fragment.progressDialog.dismiss();
            }
            Toast.makeText(this.fragment.requireContext(), "An error occurred while creating the meeting", Toast.LENGTH_SHORT).show();
        }
        // Resetting to the empty string consumes the result. The guard stops that reset, which
        // comes back here as "", from posting again endlessly.
        if (!result.equals("")) this.fragment.meetingsViewModel.repository.helper.scheduleResult.postValue("");
    }
}
