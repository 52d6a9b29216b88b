/*
 * Holds the user's room as Gson parses it from snake_case JSON, with plain getters for the ids,
 * names and link. The three dial-in values are wrapped in a Detail on each call, and a missing
 * value yields null rather than an empty Detail.
 */
package com.lanralin.snapmobileandroid.iotumVideo.models;

import com.google.gson.annotations.SerializedName;

/**
 * The user's own premium-video meeting room as the service describes it; stored as JSON in the
 * encrypted preferences and read back with Gson.
 */
public class MyMeetingRoomDetails {
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("title")
    private String title;
    @SerializedName("host_id")
    private String hostId;
    @SerializedName("host_name")
    private String hostName;
    @SerializedName("meeting_id")
    private String meetingId;
    @SerializedName("meeting_link")
    private String meetingLink;
    @SerializedName("dial_in")
    private String dialIn;
    @SerializedName("access_code")
    private String accessCode;
    @SerializedName("moderator_pin")
    private String moderatorPin;

    /** One dial-in detail of the room (number, access code or moderator PIN). */
    public static class Detail {
        private final String value;

        /**
         * Package-private, so Details are created only by this model's getters.
         */
        Detail(String value) { this.value = value; }

        public String getValue() { return value; }
    }

    public String getRoomId() { return roomId; }
    public String getTitle() { return title; }
    public String getHostId() { return hostId; }
    public String getHostName() { return hostName; }
    public String getMeetingId() { return meetingId; }
    public String getMeetingLink() { return meetingLink; }
    /** The room owner's name as shown on the room. */
    public String getDisplayName() { return hostName; }
    /**
     * Each call makes a new Detail, so callers compare values through getValue rather than by
     * object.
     */
    public Detail getDialIn() { return dialIn == null ? null : new Detail(dialIn); }
    public Detail getAccessCode() { return accessCode == null ? null : new Detail(accessCode); }
    public Detail getModeratorPin() { return moderatorPin == null ? null : new Detail(moderatorPin); }
}
