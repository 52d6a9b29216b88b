package com.lanralin.snapmobileandroid.video.persistence;

import android.app.Application;

import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.video.models.ScheduleMeetingParams;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;
import com.lanralin.snapmobileandroid.video.models.VideoMeetingID;

import java.util.HashMap;

import app.util2.LogHelper;

public class VideoMeetingRepository {

    /*
     *   Singleton Reference
     */

    // Reference to singleton instance
    public static VideoMeetingRepository instance;

    /*
     *   Public Instance Variables
     */

    // Helper that receives the request callbacks
    public final VideoMeetingsHelper helper;

    /*
     *   Constructor
     */

    // Constructor
    public VideoMeetingRepository(Application application) {

        // Check for and create instance
        if (VideoMeetingsHelper.instance == null) {
            // Shares one helper across all repositories; this check is not synchronized.
            VideoMeetingsHelper.instance = new VideoMeetingsHelper(application);
        }

        // Set local reference
        this.helper = VideoMeetingsHelper.instance;
    }

    // Retrieve meeting chat messages
    public final void loadMessages(int offset, String sessionID) {

        // Assign offset value
        helper.chatOffset = offset;

        // Build params
        HashMap<String, String> params = LogHelper.hashMapOf("object", "message", "action", "read");

        // Add constant params
        params.put("format", "json");
        params.put("domain", User.getDomain());
        params.put("user", User.getExtension());

        // Add parameters
        params.put("session_id", sessionID);
        params.put("order", "timestamp asc");
        // The first page (offset 0) fetches 50 messages and later pages 100, e.g. offset 50 asks
        // for 100 from start 50.
        params.put("limit", Integer.toString(helper.chatOffset == 0 ? 50 : 100));
        params.put("start", Integer.toString(helper.chatOffset));

        // Start volley; a hosts session's messages go to the hosts chat (code 7)
        VolleyUtility.sendRequest(helper.context, User.user.getApiHostName(), params, helper, helper, helper, sessionID.startsWith("hosts") ? 7 : 6, null);
    }

    // Retrieve the first page of a chat session's messages
    public final void fetchMessages(String sessionId) {
        loadMessages(0, sessionId);
    }

    public final void scheduleVideoMeeting(VideoMeeting meeting, VideoMeetingID meetingId, ScheduleMeetingParams params) {
        helper.scheduleVideoMeeting(meeting, meetingId, params);
    }

    public final void updateVideoMeeting(VideoMeeting meeting, ScheduleMeetingParams params) {
        helper.updateVideoMeeting(meeting, params);
    }

    // Retrieve the first page of upcoming and running meetings (code 1)
    public final void loadMeetings() {
        HashMap<String, String> params = LogHelper.hashMapOf("object", "meeting", "action", "read");
        params.put("domain", User.getDomain());
        params.put("user", User.getExtension());
        params.put("format", "json");
        params.put("limit", "20");
        params.put("include_attendees", "yes");
        params.put("offset", "0");
        helper.pageIndex = 1;
        VolleyUtility.sendRequest(helper.context, User.user.getApiHostName(), params, helper, helper, helper, 1, null);
    }

    // Delete a meeting (code 3); the cached row goes once the server confirms
    public final void deleteVideoMeeting(VideoMeeting meeting) {
        HashMap<String, String> params = LogHelper.hashMapOf("object", "meeting", "action", "delete");
        params.put("domain", User.getDomain());
        params.put("user", User.getExtension());
        params.put("id", meeting.meetingId);
        VolleyUtility.sendRequest(helper.context, User.user.getApiHostName(), params, helper, helper, helper, 3, meeting);
    }

    // Delete a private chat conversation; the answer is only logged
    public final void deleteConversation(String sessionId) {
        HashMap<String, String> params = LogHelper.hashMapOf("object", "messagesession", "action", "delete");
        params.put("domain", User.getDomain());
        params.put("user", User.getExtension());
        params.put("session_id", sessionId);
        VolleyUtility.sendRequest(helper.context, User.user.getApiHostName(), params, helper, helper, helper, -1, null);
    }

    // Retrieve meeting details
    public final void loadMeeting(VideoMeeting meeting) {
        // A null meeting sends no request.
        if (meeting == null) {
            return;
        }

        // Build params
        HashMap<String, String> params = LogHelper.hashMapOf("object", "meeting", "action", "read");
        params.put("domain", User.getDomain());
        params.put("user", User.getExtension());
        params.put("id", meeting.meetingId);
        params.put("format", "json");

        // Start volley
        VolleyUtility.sendRequest(helper.context, User.user.getApiHostName(), params, helper, helper, helper, 4, null);
    }

}
