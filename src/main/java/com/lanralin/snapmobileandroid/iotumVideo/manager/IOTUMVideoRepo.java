/*
 * Static helpers that turn a room or meeting id into a portal link and open it in a browser
 * activity. Ids are normalised by stripping whitespace, and links are derived from the user's API
 * host name. launchMeeting ties these steps together.
 */
package com.lanralin.snapmobileandroid.iotumVideo.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingAction;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

/**
 * Premium video: a room or meeting is opened as its web page on the portal
 * ({@code <portal>/video?id=<id>}), in the browser.
 */
public class IOTUMVideoRepo {
    private static IOTUMVideoRepo instance;

    /**
     * Creates one shared instance on first use. It is synchronized so that concurrent first calls
     * get the same object.
     */
    public static synchronized IOTUMVideoRepo getInstance() {
        if (instance == null) instance = new IOTUMVideoRepo();
        return instance;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** A room id as typed or shown (e.g. "123 456 789") without its spacing. */
    public static String formatRoomId(String roomId) {
        // Null gives an empty string, and \s removes tabs and newlines as well as spaces.
        return roomId == null ? "" : roomId.replaceAll("\\s", "");
    }

    public static String formatMeetingId(String meetingId) {
        return formatRoomId(meetingId);
    }

    /** The portal's web link of a room or meeting id. */
    public static String buildMeetingLink(String roomId) {
        // The /ns-api/ part of the host name is replaced by /video?id= and the id is appended
        // without spaces, so "12 34" adds 1234.
        return User.user.getApiHostName().replace("/ns-api/", "/video?id=") + formatRoomId(roomId);
    }

    /**
     * Opens a meeting to start (host) or join it. linkOrId is the meeting's web link or a room or
     * meeting id; the title and host are only logged.
     */
    public static void launchMeeting(Context context, MeetingAction action, String linkOrId, String title, String hostId, String hostName) {
        if (isNullOrEmpty(linkOrId)) return;
        // Anything starting with http, including https, is used as a full link, and everything
        // else is built into one.
        String link = linkOrId.startsWith("http") ? linkOrId : buildMeetingLink(linkOrId);
        Log.debug("IOTUMVideoRepo", action + " meeting \"" + title + "\" of " + hostName + " (" + hostId + "): " + link);
        // NEW_TASK lets a context that is not an activity start the browser.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
