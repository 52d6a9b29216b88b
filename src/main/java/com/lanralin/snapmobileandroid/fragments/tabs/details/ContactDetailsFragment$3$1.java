/*
 * Gson type token that gives the meeting observer the MeetingModel type to parse a JSON string
 * into.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.google.gson.reflect.TypeToken;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingModel;

class ContactDetailsFragment$3$1 extends TypeToken<MeetingModel> {
    public ContactDetailsFragment$3$1() {
    }
}
