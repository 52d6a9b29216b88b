package com.lanralin.snapmobileandroid.video.persistence;

import android.app.Application;

import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;

import java.util.HashMap;

import Logger2.LogHelper;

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

        // Start volley
        VolleyUtility.sendRequest(helper.context, User.user.getApiHostName(), params, helper, helper, helper, 6, null);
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
        params.put("id", meeting.id);
        params.put("format", "json");

        // Start volley
        VolleyUtility.sendRequest(helper.context, User.user.getApiHostName(), params, helper, helper, helper, 4, null);
    }

}
