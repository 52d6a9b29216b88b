/*
 * Runs on its own thread to push the dialog's participant list to the server as an update of the
 * existing message session. It reads the session id and the participants from the fragment, builds
 * a query string and posts it through the API manager. Without a session id nothing is sent, and
 * failures are only printed.
 */
package com.lanralin.snapmobileandroid.fragments;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;

class AddParticipantsFragment$4 extends Thread {

    public final AddParticipantsFragment addParticipantsFragment_;

    public AddParticipantsFragment$4(AddParticipantsFragment addParticipantsFragment) {
        this.addParticipantsFragment_ = addParticipantsFragment;
    }


    @Override
    public void run(){
        String sessionToUpdate = this.addParticipantsFragment_.sessionId;

        // A null or empty session id means there is no session to update, so the thread ends
        // without a request.
        if (sessionToUpdate != null && !sessionToUpdate.equals("")) {
            String apiCall = "object=messagesession&action=update&domain=" + User.getDomain()
                    + "&user=" + User.getExtension()
                    + "&session_id=" + sessionToUpdate
                    + "&send_update_message=yes" + "&participants=";

            String participants = "";
            ArrayList<Contact> selections = this.addParticipantsFragment_.selectedContacts;
            ArrayList<String> eachNumber = new ArrayList<>();
            for (int i = 0; i < selections.size(); i++) {
                String incomingNumber = selections.get(i).getFirstAvailableNumber();
                //Check if the number is an extension and append domain accordingly
                if(incomingNumber.length() == 4){
                    incomingNumber = incomingNumber + "@" + User.getDomain();
                }
                Log.d("Add participants each number", incomingNumber);
                eachNumber.add(incomingNumber);
            }
            // Joins participants with commas and qualifies four-character entries with '@' and the
            // domain. For example, ['1001','5551234567'] with domain d gives '1001@d,5551234567'.
            // A comma follows each index up to size minus 2, so the last entry has none.
            for (int i = 0; i < this.addParticipantsFragment_.participants.size(); i++) {
                participants += this.addParticipantsFragment_.participants.get(i);
                if(this.addParticipantsFragment_.participants.get(i).length() == 4){
                    //We know this is an extension
                    participants += "@" + User.getDomain();
                }
                if (i <= this.addParticipantsFragment_.participants.size() - 2) {
                    participants = participants + ",";
                }
            }
            // The user's own qualified extension is always appended last, so the sent list
            // includes the sender.
            participants += "," + User.getExtension() + "@" + User.getDomain();
            apiCall += participants;
            Log.d("Add participants result", participants);
            final String url_str = apiCall;
            try {
                // The call returns the response as a string, so this thread waits on the network;
                // a null response is simply not logged.
                String response = ApiManager.postApiDataWithDefaults(
                        User.user.getApiHostName(),
                        url_str,
                        new MutableInteger(),
                        VolleyUtility.getRequestQueue(this.addParticipantsFragment_.getContext()));
                if(response != null){
                    Log.d("Remove participant response", response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
