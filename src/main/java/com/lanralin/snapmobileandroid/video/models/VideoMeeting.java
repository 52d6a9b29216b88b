/*
 * Holds one video meeting as parsed from a server JSON object and as stored in the
 * video_meeting_table Room table, whose insert and delete statements in VideoDao_Impl read these
 * public fields directly. fromJson maps each snake_case key to a field, turns 1/0 integers into
 * booleans and seconds into milliseconds, and falls back to an empty meeting when the input is
 * null or any key has an unreadable type. isJoinable and getEndTime both prefer startInstanceTime
 * over startTime when it is non-zero. Equality and hashing use meetingId together with both start
 * times, so two meetings with the same id but different start times compare unequal.
 */
package com.lanralin.snapmobileandroid.video.models;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONObject;

public class VideoMeeting implements Serializable {
    public ArrayList list;
    public String domain;
    public String timeZone;
    public String layout;
    public boolean hideViewersList;
    public String status;
    public int capacity;
    /**
     * True only when the raw allow_public_with_id string begins with "1".
     */
    public boolean allowPublicWithId;
    public String chatSessionId;
    public String instanceId;
    public boolean enableChat;
    public String icsUuid;
    /**
     * Starts as "" so even a meeting built by the no-arg constructor has a non-null id;
     * VideoDao_Impl binds it as the id column and deletes by it.
     */
    public String meetingId = "";
    public String instanceIdStart;
    /**
     * Milliseconds since the epoch, from the JSON "start" seconds times 1000; 0 when the key is
     * absent.
     */
    public long startTime;
    public String description;
    public String videoShare;
    public String updateTimestamp;
    public String name;
    public String user;
    /**
     * Milliseconds like startTime; when non-zero it replaces startTime as the start used by
     * isJoinable and getEndTime.
     */
    public long startInstanceTime;
    public String rrule;
    public boolean passwordRequired;
    public String lockAllowed;
    public boolean isRoom;
    public String presenter;
    public String presentationTransferredBy;
    public String audioShare;
    public boolean lock;
    public boolean enableChatHistory;
    public String registrationId;
    public String startLocal;
    public String dialInNumbers;
    public String type;
    public String hostname;
    public boolean recordEnabled;
    public boolean icsSequence;
    public String password;
    public boolean waitForHost;
    /**
     * Length in minutes; getEndTime multiplies it by 60000 to get milliseconds.
     */
    public int duration;
    public boolean enableQa;
    public boolean hostsCanEdit;
    /**
     * Set to -1 by fromJson when the JSON has no attendee_count, unlike the other ints there,
     * which default to 0.
     */
    public int attendeeCount;

    /**
     * Copies every argument into the field of the same name and leaves list null. The parameter
     * order differs from the field order (mostly longs and ints, then booleans, then strings, with
     * lockAllowed and attendeeCount outside that pattern), so callers must pass arguments
     * positionally in exactly this order.
     */
    public VideoMeeting(
            long startTime,
            long startInstanceTime,
            int capacity,
            int duration,
            boolean hideViewersList,
            boolean allowPublicWithId,
            boolean enableChat,
            boolean passwordRequired,
            String lockAllowed,
            boolean isRoom,
            boolean lock,
            boolean enableChatHistory,
            boolean recordEnabled,
            boolean icsSequence,
            boolean waitForHost,
            boolean enableQa,
            boolean hostsCanEdit,
            String domain,
            String timeZone,
            String layout,
            String status,
            String chatSessionId,
            String instanceId,
            String icsUuid,
            String meetingId,
            String instanceIdStart,
            String description,
            String videoShare,
            String updateTimestamp,
            String name,
            String user,
            String rrule,
            String presenter,
            String presentationTransferredBy,
            String audioShare,
            String registrationId,
            String startLocal,
            String dialInNumbers,
            String type,
            String hostname,
            String password,
            int attendeeCount
    ) {
        this.domain = domain;
        this.timeZone = timeZone;
        this.layout = layout;
        this.hideViewersList = hideViewersList;
        this.status = status;
        this.capacity = capacity;
        this.allowPublicWithId = allowPublicWithId;
        this.chatSessionId = chatSessionId;
        this.instanceId = instanceId;
        this.enableChat = enableChat;
        this.icsUuid = icsUuid;
        this.meetingId = meetingId;
        this.instanceIdStart = instanceIdStart;
        this.startTime = startTime;
        this.description = description;
        this.videoShare = videoShare;
        this.updateTimestamp = updateTimestamp;
        this.name = name;
        this.user = user;
        this.startInstanceTime = startInstanceTime;
        this.rrule = rrule;
        this.passwordRequired = passwordRequired;
        this.lockAllowed = lockAllowed;
        this.isRoom = isRoom;
        this.presenter = presenter;
        this.presentationTransferredBy = presentationTransferredBy;
        this.audioShare = audioShare;
        this.lock = lock;
        this.enableChatHistory = enableChatHistory;
        this.registrationId = registrationId;
        this.startLocal = startLocal;
        this.dialInNumbers = dialInNumbers;
        this.type = type;
        this.hostname = hostname;
        this.recordEnabled = recordEnabled;
        this.icsSequence = icsSequence;
        this.password = password;
        this.waitForHost = waitForHost;
        this.duration = duration;
        this.enableQa = enableQa;
        this.hostsCanEdit = hostsCanEdit;
        this.attendeeCount = attendeeCount;
    }

    /**
     * Never returns null: a null object yields an empty meeting, and any exception while reading a
     * key is caught and also yields an empty meeting, whose strings are null apart from meetingId
     * "". One bad key spoils the whole parse, not just its field: for example "capacity":"many"
     * makes getInt throw and every value read so far is discarded.
     */
    public static VideoMeeting fromJson(JSONObject jobject) {
        if (jobject == null) return new VideoMeeting();
        VideoMeeting meeting;
        try {
            // Keep the meeting password out of the log
            JSONObject logged = new JSONObject(jobject.toString());
            logged.remove("password");
            Log.debug("VideoMeeting", "Raw json: " + logged);
            String domain = jobject.has("domain") ? jobject.getString("domain") : "";
            String timeZone = jobject.has("timeZone") ? jobject.getString("timeZone") : "";
            String layout = jobject.has("layout") ? jobject.getString("layout") : "";
            // Each boolean is true only when its key is present and its integer value is exactly
            // 1, so 0 or 2 both give false.
            boolean hideViewersList = jobject.has("hide_viewers_list") && jobject.getInt("hide_viewers_list") == 1;
            String status = jobject.has("status") ? jobject.getString("status") : "";
            int capacity = jobject.has("capacity") ? jobject.getInt("capacity") : 0;
            // Stored as the flag followed by any passcode, e.g. "14321" for public with passcode 4321.
            boolean allowPublicWithId = jobject.has("allow_public_with_id") && jobject.getString("allow_public_with_id").startsWith("1");
            String chatSessionId = jobject.has("chat_sessionid") ? jobject.getString("chat_sessionid") : "";
            String instanceId = jobject.has("instance_id") ? jobject.getString("instance_id") : "";
            boolean enableChat = jobject.has("enable_chat") && jobject.getInt("enable_chat") == 1;
            String icsUuid = jobject.has("ics_uuid") ? jobject.getString("ics_uuid") : "";
            String meetingId = jobject.has("id") ? jobject.getString("id") : "";
            String instanceIdStart = jobject.has("instance_id_start") ? jobject.getString("instance_id_start") : "";
            // Times arrive in seconds and are kept in milliseconds
            long startTime = jobject.has("start") ? jobject.getLong("start") * 1000 : 0;
            String description = jobject.has("description") ? jobject.getString("description") : "";
            String videoShare = jobject.has("video_share") ? jobject.getString("video_share") : "";
            String updateTimestamp = jobject.has("update_ts") ? jobject.getString("update_ts") : "";
            String name = jobject.has("name") ? jobject.getString("name") : "";
            String user = jobject.has("user") ? jobject.getString("user") : "";
            // start_instance is scaled the same way, so 1200 seconds becomes 1200000 ms; an absent
            // key stays 0, which isJoinable and getEndTime read as no instance start and fall back
            // to startTime.
            long startInstanceTime = jobject.has("start_instance") ? jobject.getLong("start_instance") * 1000 : 0;
            String rrule = jobject.has("rrule") ? jobject.getString("rrule") : "";
            boolean passwordRequired = jobject.has("password_required") && jobject.getInt("password_required") == 1;
            String lockAllowed = jobject.has("lock_allowed") ? jobject.getString("lock_allowed") : "";
            boolean isRoom = jobject.has("is_room") && jobject.getInt("is_room") == 1;
            String presenter = jobject.has("presenter") ? jobject.getString("presenter") : "";
            String presentationTransferredBy = jobject.has("presentation_transferred_by") ? jobject.getString("presentation_transferred_by") : "";
            String audioShare = jobject.has("audio_share") ? jobject.getString("audio_share") : "";
            boolean lock = jobject.has("lock") && jobject.getInt("lock") == 1;
            boolean enableChatHistory = jobject.has("enable_chat_history") && jobject.getInt("enable_chat_history") == 1;
            String registrationId = jobject.has("registration_id") ? jobject.getString("registration_id") : "";
            String startLocal = jobject.has("start_local") ? jobject.getString("start_local") : "";
            String dialInNumbers = jobject.has("dial_in_numbers") ? jobject.getString("dial_in_numbers") : "";
            String type = jobject.has("type") ? jobject.getString("type") : "";
            String hostname = jobject.has("hostname") ? jobject.getString("hostname") : "";
            boolean recordEnabled = jobject.has("record_enabled") && jobject.getInt("record_enabled") == 1;
            boolean icsSequence = jobject.has("ics_sequence") && jobject.getInt("ics_sequence") == 1;
            String password = jobject.has("password") ? jobject.getString("password") : "";
            boolean waitForHost = jobject.has("wait_for_host") && jobject.getInt("wait_for_host") == 1;
            int duration = jobject.has("duration") ? jobject.getInt("duration") : 0;
            boolean enableQa = jobject.has("enable_qa") && jobject.getInt("enable_qa") == 1;
            boolean hostsCanEdit = jobject.has("hosts_can_edit") && jobject.getInt("hosts_can_edit") == 1;
            int attendeeCount = jobject.has("attendee_count") ? jobject.getInt("attendee_count") : -1;
            // Arguments must follow the constructor's parameter order, not the field order;
            // swapping two values of the same type, such as two booleans or two strings, still
            // compiles but stores each in the wrong field.
            meeting = new VideoMeeting(startTime, startInstanceTime, capacity, duration, hideViewersList, allowPublicWithId, enableChat, passwordRequired, lockAllowed, isRoom, lock, enableChatHistory, recordEnabled, icsSequence, waitForHost, enableQa, hostsCanEdit, domain, timeZone, layout, status, chatSessionId, instanceId, icsUuid, meetingId, instanceIdStart, description, videoShare, updateTimestamp, name, user, rrule, presenter, presentationTransferredBy, audioShare, registrationId, startLocal, dialInNumbers, type, hostname, password, attendeeCount);
        } catch (Exception e) {
            // Catching Exception covers JSONException from a mistyped key; the stack trace is
            // printed and the values read so far are dropped.
            e.printStackTrace();
            meeting = new VideoMeeting();
        }
        return meeting;
    }

    // Joinable from ten minutes before the start until the end of the meeting
    public static boolean isJoinable(VideoMeeting meeting) {
        // Uses the instance start when set, otherwise startTime, matching the choice made in
        // getEndTime.
        long startTime = meeting.startInstanceTime != 0 ? meeting.startInstanceTime : meeting.startTime;
        // The lead time is 10 * 60 * 1000 = 600000 ms. A 30-minute meeting starting 5 minutes from
        // now passes both tests (start before now plus 10 minutes, now before start plus 30
        // minutes) and is joinable; one starting 15 minutes from now is not. With duration 0 the
        // end equals the start, so the window runs only from 10 minutes before the start until the
        // start. A null meeting throws NullPointerException.
        return startTime < System.currentTimeMillis() + 10 * 60 * 1000 && System.currentTimeMillis() < meeting.getEndTime();
    }

    /**
     * Returns "" instead of null, so callers, including the DAO's insert binding, always get text.
     */
    public final String getDescription() {
        return description != null ? description : "";
    }

    public final String getName() {
        return name != null ? name : "";
    }

    /**
     * A null type is reported as "conference", which is also what the DAO stores for it.
     */
    public final String getType() {
        return type != null ? type : "conference";
    }

    public final long getEndTime() {
        long startTime = startInstanceTime != 0 ? startInstanceTime : this.startTime;
        // The L suffix makes the product long: as int, duration * 60000 would overflow once
        // duration passes 35791 minutes. For example, a start of 1000000 ms and a duration of 90
        // give 1000000 + 5400000 = 6400000.
        return startTime + (duration * 60000L);
    }

    public final String getTimeZone() {
        // A null zone falls back to the device's default zone ID, so the zone stored for a meeting
        // without one depends on the device that saved it.
        return timeZone != null ? timeZone : TimeZone.getDefault().getID();
    }

    /**
     * Leaves every field at its Java default except meetingId, which stays ""; fromJson returns
     * this for null input or a failed parse.
     */
    public VideoMeeting() {
        super();
    }

    @Override
    public final boolean equals(Object o) {
        // Objects.equals treats two null ids as equal, and the long fields are boxed only to
        // compare their values. This matches hashCode, which hashes the same three fields.
        return o instanceof VideoMeeting && Objects.equals(meetingId, ((VideoMeeting) o).meetingId)
                && Long.valueOf(startTime).equals(((VideoMeeting) o).startTime)
                && Long.valueOf(startInstanceTime).equals(((VideoMeeting) o).startInstanceTime);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(meetingId, startTime, startInstanceTime);
    }
}
