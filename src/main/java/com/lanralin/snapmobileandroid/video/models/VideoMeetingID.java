/*
 * Reads a meeting id, a registration id and phone numbers from a JSON object into a small
 * serializable holder, using "" for each absent key and returning an object with all three fields
 * set to "" when reading fails.
 */
package com.lanralin.snapmobileandroid.video.models;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoMeetingID implements Serializable {
    public String id;
    public String registrationId;
    public String phoneNumbers;

    public static VideoMeetingID fromJson(JSONObject jobject) {
        VideoMeetingID videoMeetingID;
        String id;
        try {
            // Requires a numeric id: getLong rejects a non-numeric string, which sends the whole
            // parse to the fallback of all empty fields.
            id = jobject.has("id") ? String.valueOf(jobject.getLong("id")) : "";
            String registrationId = jobject.has("registration_id") ? jobject.getString("registration_id") : "";
            String phoneNumbers = jobject.has("phonenumbers") ? jobject.getString("phonenumbers") : "";
            VideoMeetingID videoMeetingID1 = new VideoMeetingID();
            videoMeetingID1.id = id;
            videoMeetingID1.registrationId = registrationId;
            videoMeetingID1.phoneNumbers = phoneNumbers;
            videoMeetingID = videoMeetingID1;
            return videoMeetingID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        VideoMeetingID videoMeetingID1 = new VideoMeetingID();
        videoMeetingID1.id = "";
        videoMeetingID1.registrationId = "";
        videoMeetingID1.phoneNumbers = "";
        return videoMeetingID1;
    }
}
