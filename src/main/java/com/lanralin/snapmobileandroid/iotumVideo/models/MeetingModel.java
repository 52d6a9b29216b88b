package com.lanralin.snapmobileandroid.iotumVideo.models;

import com.google.gson.annotations.SerializedName;

/**
 * A meeting of the premium-video service, read with Gson from its JSON.
 */
public class MeetingModel {
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("title")
    private String title;
    @SerializedName("meeting_id")
    private String meetingId;
    /** When the meeting starts, in seconds since the epoch. */
    @SerializedName("start")
    private long start;

    public String getRoomId() { return roomId; }
    public String getTitle() { return title; }
    public String getMeetingId() { return meetingId; }
    public long getStart() { return start; }
}
