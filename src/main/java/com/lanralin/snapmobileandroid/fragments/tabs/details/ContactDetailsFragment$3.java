/*
 * Handles meeting-creation results that arrive as a pair of an ApiState and a payload. It switches
 * on the state's ordinal and posts a DetailsUiRunnable to the UI thread, with true only for
 * ordinal 0 and false otherwise. Ordinal 1 parses the payload as a MeetingModel and starts that
 * meeting. Ordinals 2 and 3 start the room held in the stored meeting-room details by passing
 * null, and log the payload. A null pair does nothing.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.iotumVideo.manager.ApiState;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingModel;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import kotlin.Pair;

import app.util2.LogHelper;

class ContactDetailsFragment$3 implements Observer {
    public final ContactDetailsFragment fragment;

    public ContactDetailsFragment$3(ContactDetailsFragment contactDetailsFragment) {
        this.fragment = contactDetailsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        Pair pair = (Pair) obj;
        if (pair != null) {
            Object result = pair.getSecond();
            // Ordinal 0 only posts the runnable and starts nothing. Any ordinal above 3 matches no
            // branch and does nothing.
            int ordinal = ((ApiState) pair.getFirst()).ordinal();
            if (ordinal == 0) {
                this.fragment.requireActivity().runOnUiThread(new DetailsUiRunnable(this.fragment, true, 2));
            } else if (ordinal != 1) {
                if (ordinal == 2) {
                    this.fragment.requireActivity().runOnUiThread(new DetailsUiRunnable(this.fragment, false, 2));
                    ContactDetailsFragment.startMeetingRoom(this.fragment, null);
                    StringBuilder sb = new StringBuilder();
                    sb.append("processFailureResponse: \nrequestType : ");
                    sb.append("Create Meeting");
                    sb.append(" \nerror : ");
                    // For ordinal 2 the payload must be a String, because it is cast before it is
                    // appended to the log text.
                    LogHelper.appendAndLog(sb, (String) result, "ContactDetailsFragment");
                } else if (ordinal == 3) {
                    this.fragment.requireActivity().runOnUiThread(new DetailsUiRunnable(this.fragment, false, 2));
                    ContactDetailsFragment.startMeetingRoom(this.fragment, null);
                    Log.debug("ContactDetailsFragment", "processNetworkResponse: \nrequestType :  Create Meeting :\nresponse : " + new Gson().toJson(result));
                }
            } else {
                this.fragment.requireActivity().runOnUiThread(new DetailsUiRunnable(this.fragment, false, 2));
                // The ordinal 1 payload must be a JSON string of a MeetingModel. A payload of
                // another type fails the String cast.
                ContactDetailsFragment.startMeetingRoom(this.fragment, (MeetingModel) new Gson().fromJson((String) result, new ContactDetailsFragment$3$1().getType()));
            }
        }
    }
}
