/*
 * Supplies the MyMeetingRoomDetails Type that getMyMeetingRoomDetails passes to Gson when parsing
 * stored JSON.
 */
package com.lanralin.snapmobileandroid.utilities;

import com.google.gson.reflect.TypeToken;
import com.lanralin.snapmobileandroid.iotumVideo.models.MyMeetingRoomDetails;

class GsonUtility$8 extends TypeToken<MyMeetingRoomDetails> {
    public GsonUtility$8() {
    }
}
