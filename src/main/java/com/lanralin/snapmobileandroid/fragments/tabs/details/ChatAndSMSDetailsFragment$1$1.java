/*
 * Captures MeetingModel as a full generic type so Gson can decode meeting JSON into it.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.google.gson.reflect.TypeToken;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingModel;

class ChatAndSMSDetailsFragment$1$1 extends TypeToken<MeetingModel> {
    public ChatAndSMSDetailsFragment$1$1() {
    }
}
