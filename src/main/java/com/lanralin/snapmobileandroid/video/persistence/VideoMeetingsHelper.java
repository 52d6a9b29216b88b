/*
 * Builds API requests for video meetings, meeting chat and private chat, sends them through
 * VolleyUtility with itself as the success, failure and network-response listener, and routes each
 * reply by its integer request code into MutableLiveData fields that screens observe. Parsed
 * meeting lists are also handed to VideoDatabase.executor as VideoMeetingDbTask jobs, and a delete
 * reply queues one for the deleted meeting. Chat paging state sits partly in instance fields and
 * partly in static ones. The reply handlers read chatOffset and privateChatOffset when the reply
 * arrives, not the offset the request was sent with.
 */
package com.lanralin.snapmobileandroid.video.persistence;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingChatFragment;
import com.lanralin.snapmobileandroid.video.models.Attendee;
import com.lanralin.snapmobileandroid.video.models.PrivateChatRequest;
import com.lanralin.snapmobileandroid.video.models.ScheduleMeetingParams;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;
import com.lanralin.snapmobileandroid.video.models.VideoMeetingID;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import app.video.db.VideoMeetingDbTask;

import app.util2.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMeetingsHelper implements VolleyUtility.OnVolleySuccess, VolleyUtility.OnVolleyFailure, VolleyUtility.OnVolleyNetworkResponse {
    private static final String TAG = "VideoMeetingsHelper";
    /**
     * Request codes passed to sendRequest and handed back to the three callbacks, which switch on
     * them; each must stay distinct, and a new request kind needs its own value and a case in
     * processVolleyResponse or its reply is ignored.
     */
    private static final int
        DOWNCOMING_MEETINGS_REQUEST_CODE = 0,
        UPCOMING_MEETINGS_REQUEST_CODE = 1,
        SCHEDULE_MEETING_REQUEST_CODE = 2,
        DELETE_MEETING_REQUEST_CODE = 3,
        MEETING_ATTENDEES_REQUEST_CODE = 4,
        PAST_MEETINGS_REQUEST_CODE = 5,
        CHAT_MESSAGES_REQUEST_CODE = 6,
        HOST_CHAT_MESSAGES_REQUEST_CODE = 7,
        PRIVATE_CHAT_CONVERSATIONS_REQUEST_CODE = 8,
        PRIVATE_CHAT_MESSAGES_REQUEST_CODE = 9,
        UPDATE_MEETING_REQUEST_CODE = 10,
        MEETING_INFO_REQUEST_CODE = 11;

    /**
     * Read in this class only by the past-meetings log line.
     */
    public int refreshCount = 0;
    // Next page of the meeting list to request.
    public int pageIndex = 0;

    /**
     * Private chat messages keyed by remote extension; each private-messages reply replaces that
     * extension's list, and the whole map object is posted to privateChatLiveData, so observers
     * receive the same instance every time.
     */
    public final HashMap privateChatMessages = new HashMap();
    /**
     * Starting row of the public chat page; the chat-messages reply derives page size and
     * hasMoreChat from it, so it must hold the offset of the request being answered.
     */
    public int chatOffset = 0;
    /**
     * Set by fetchPrivateChatMessages and read back when the reply arrives; 0 means a first page
     * of 50, anything else a page of 100.
     */
    public int privateChatOffset = 0;
    /**
     * Static, so shared by every helper instance: true when the last public chat reply filled its
     * page (50 rows at offset 0, 100 later), so another page may exist.
     */
    public static boolean hasMoreChat;
    public static boolean hasMoreHostChat;
    /**
     * Raw row count of the last public chat reply, taken before participant notifications and
     * invalid sessions are filtered out.
     */
    public static int chatMessageCount;
    public static int hostChatMessageCount;
    /**
     * Page sizes recorded from the last replies: public and private chat use 50 for the first page
     * and 100 after, host chat always 50.
     */
    public static int chatPageSize;
    public static int privateChatPageSize;
    public static int hostChatPageSize;

    /**
     * Replies are published with postValue, which may be called from any thread, except where
     * setValue is used below.
     */
    public final MutableLiveData allMeetings;
    public final MutableLiveData pastMeetings;
    public final MutableLiveData upcomingMeetings;
    public final MutableLiveData conflictingMeetings;
    public final MutableLiveData meetingId;
    /**
     * Schedule, update and delete results are the strings "true" or "false"; update starts as ""
     * and delete as "false", so an observer attached before any request sees those values at once.
     */
    public final MutableLiveData scheduleResult;
    public final MutableLiveData updateResult;
    public final MutableLiveData deleteResult;
    public final MutableLiveData attendees;
    public final MutableLiveData meetingInfo;
    public final MutableLiveData chatMessages;
    public final MutableLiveData hostChatMessages;
    public final MutableLiveData privateChatLiveData;

    public final Context context;
    public final VideoDao videoDao;

    public static VideoMeetingsHelper instance;
    
    /**
     * Keeps the application context rather than the Application; the DAO comes from
     * VideoDatabase.getDatabase(application).
     */
    public VideoMeetingsHelper(Application application) {
        context = application.getApplicationContext();
        allMeetings = new MutableLiveData();
        pastMeetings = new MutableLiveData<>();
        upcomingMeetings = new MutableLiveData<>();
        conflictingMeetings = new MutableLiveData();
        meetingId = new MutableLiveData();
        scheduleResult = new MutableLiveData<>();
        updateResult = new MutableLiveData<>("");
        deleteResult = new MutableLiveData<>("false");
        attendees = new MutableLiveData<>();
        meetingInfo = new MutableLiveData<>();
        VideoDatabase db = VideoDatabase.getDatabase(application);
        videoDao = db.videoDao();
        // Copies the DAO LiveData's current value once without observing it, so later changes
        // reach allMeetings only through processUpcomingVideoMeetings.
        allMeetings.setValue(videoDao.getVideoMeetings().getValue());
        chatMessages = new MutableLiveData<>();
        hostChatMessages = new MutableLiveData<>();
        privateChatLiveData = new MutableLiveData<>();
    }

    /**
     * Requests one page of a private conversation; the offset is stored in privateChatOffset
     * because the reply handler reads it there, and remoteExtension is passed as the request's
     * extra object, which the reply handler casts back to a String key.
     */
    public final void fetchPrivateChatMessages(int offset, String sessionId, String remoteExtension) {
        this.privateChatOffset = offset;
        HashMap params = LogHelper.mapOf("object", "message", "action", "read");
        params.put("format", "json");
        params.put("domain", User.getDomain());
        params.put("user", User.getExtension());
        params.put("session_id", sessionId);
        params.put("order", "timestamp asc");

        // First page is 50 rows, later pages 100: offset 0 gives limit 50, offset 50 gives limit
        // 100 starting at row 50.
        int limit = this.privateChatOffset == 0 ? 50 : 100;
        params.put("limit", Integer.toString(limit));
        params.put("start", Integer.toString(this.privateChatOffset));
        Log.info(TAG, "Private chat messages params: " + params);
        String host = User.user.getApiHostName();
        VolleyUtility.sendRequest(context, host, params, this, this, this, PRIVATE_CHAT_MESSAGES_REQUEST_CODE, remoteExtension);
    }

    /**
     * Sends a meeting create request built from the meeting, the id object and the form params;
     * with a null meeting or id it returns before sending, so scheduleResult gets no new value.
     * Booleans are sent as "1" or "0".
     */
    void scheduleVideoMeeting(VideoMeeting meeting, VideoMeetingID meetingId, ScheduleMeetingParams params) {
        Map<String, String> postParams= new HashMap<>();
        if (meeting == null || meetingId == null) {
            return;
        }

        postParams.put("object", "meeting");
        postParams.put("action", "create");
        postParams.put("domain", User.getDomain());
        postParams.put("user", User.getExtension());
        postParams.put("id", meetingId.id);
        postParams.put("name", meeting.getName());
        postParams.put("description", meeting.getDescription());
        postParams.put("attendees", attendeesToString(params.attendees));
        postParams.put("type", meeting.getType());
        postParams.put("registration_id", meetingId.registrationId);
        postParams.put("dial_in_numbers", meetingId.phoneNumbers);
        postParams.put("enable_chat", meeting.enableChat ? "1" : "0");
        postParams.put("enable_chat_history", meeting.enableChatHistory ? "1" : "0");
        postParams.put("hosts_can_edit", meeting.hostsCanEdit ? "1" : "0");
        postParams.put("hide_viewers_list", meeting.hideViewersList ? "1" : "0");
        postParams.put("wait_for_host", meeting.waitForHost ? "1" : "0");
        // The passcode is sent only when one is required and non-empty; otherwise both the
        // password field and the suffix of allow_public_with_id are empty.
        String passcode = meeting.passwordRequired && !meeting.password.isEmpty() ? meeting.password : "";
        // Invitation flag and passcode share one field: requireInvitation false with passcode
        // "1234" gives "11234"; requireInvitation true with no passcode gives "0".
        String allowPublic = (params.requireInvitation ? "0" : "1") + passcode;
        postParams.put("allow_public_with_id", allowPublic);
        postParams.put("record_enabled", meeting.recordEnabled ? "1" : "0");
        postParams.put("require_passcode", meeting.passwordRequired ? "1" : "0");
        postParams.put("password", passcode);
        // Missing video or audio share settings default to "everyone".
        String videoShare = meeting.videoShare == null ? "everyone" : meeting.videoShare;
        postParams.put("video_share", videoShare);
        String audioShare = meeting.audioShare == null ? "everyone" : meeting.audioShare;
        postParams.put("audio_share", audioShare);
        boolean isConference = meeting.getType().equals("conference");
        // layout=grid for conference meeting.
        // layout=conversation for general meeting.
        postParams.put("layout", isConference ? "grid" : "conversation");
        postParams.put("maxMeeting", "100");
        postParams.put("maxPresentation", "200");
        postParams.put("capacity", isConference ? "100" : "200");
        String timeZone = meeting.getTimeZone();
        postParams.put("timeZone", timeZone);
        // Duration index to minutes: 0 -> 15, 1 -> 30, 2 -> 45, and from 3 on (index - 1) * 30, so
        // 3 -> 60 and 4 -> 90; a negative index also takes the default branch, e.g. -1 -> -60.
        String durationMins = Integer.toString(switch (meeting.duration) {
            case 1 -> 30;
            case 2 -> 45;
            case 0 -> 15;
            default -> (meeting.duration - 1) * 30;
        });
        postParams.put("duration", durationMins);
        // Raw offset in milliseconds divided by 60000 gives minutes, e.g. a zone at UTC-5 gives
        // -300; the raw offset ignores daylight saving, unlike the start computation below, and an
        // unknown zone id makes TimeZone.getTimeZone fall back to GMT, giving 0.
        String timezoneOffset = Long.toString(TimeZone.getTimeZone(timeZone).getRawOffset()/60000);
        postParams.put("timezoneOffset", timezoneOffset);
        // Epoch time always in UTC.
        String startEpochTime = Long.toString(LocalDateTime.of(params.startDate, params.startTime).toEpochSecond(TimeZone.getTimeZone(timeZone).toZoneId().getRules().getOffset(LocalDateTime.of(params.startDate, params.startTime))));
        postParams.put("start", startEpochTime);
        // start_local repeats the same moment as text in the form's own date and time formats.
        String startLocalTime = params.startDate.format(params.dateFormatter) + " " + params.startTime.format(params.timeFormatter);
        postParams.put("start_local", startLocalTime);
        String rrule = params.buildRrule(timeZone);
        postParams.put("rrule", rrule);

        LogHelper.logMessage("scheduleVideoMeeting: attendees: ", postParams.get("attendees"), TAG);
        // The reply reaches processVolleyResponse under SCHEDULE_MEETING_REQUEST_CODE, and a
        // failure reaches processVolleyFailure, which sets scheduleResult to "false".
        VolleyUtility.sendRequest(context, User.user.getApiHostName(), postParams, this, this, this, SCHEDULE_MEETING_REQUEST_CODE, null);
    }

    /**
     * Same field mapping as scheduleVideoMeeting, but with action update, the meeting's own
     * meetingId as id, and no registration_id or dial_in_numbers; a failure leaves updateResult
     * unchanged because processVolleyFailure has no case for this code.
     */
    void updateVideoMeeting(VideoMeeting meeting, ScheduleMeetingParams params) {
        Map<String, String> postParams= new HashMap<>();
        if (meeting == null) {
            return;
        }

        postParams.put("object", "meeting");
        postParams.put("action", "update");
        postParams.put("domain", User.getDomain());
        postParams.put("user", User.getExtension());
        postParams.put("id", meeting.meetingId);
        postParams.put("name", meeting.getName());
        postParams.put("description", meeting.getDescription());
        postParams.put("attendees", attendeesToString(params.attendees));
        postParams.put("type", meeting.getType());
        postParams.put("enable_chat", meeting.enableChat ? "1" : "0");
        postParams.put("enable_chat_history", meeting.enableChatHistory ? "1" : "0");
        postParams.put("hosts_can_edit", meeting.hostsCanEdit ? "1" : "0");
        postParams.put("hide_viewers_list", meeting.hideViewersList ? "1" : "0");
        postParams.put("wait_for_host", meeting.waitForHost ? "1" : "0");
        String passcode = meeting.passwordRequired && !meeting.password.isEmpty() ? meeting.password : "";
        String allowPublic = (params.requireInvitation ? "0" : "1") + passcode;
        postParams.put("allow_public_with_id", allowPublic);
        postParams.put("record_enabled", meeting.recordEnabled ? "1" : "0");
        postParams.put("require_passcode", meeting.passwordRequired ? "1" : "0");
        postParams.put("password", passcode);
        String videoShare = meeting.videoShare == null ? "everyone" : meeting.videoShare;
        postParams.put("video_share", videoShare);
        String audioShare = meeting.audioShare == null ? "everyone" : meeting.audioShare;
        postParams.put("audio_share", audioShare);
        boolean isConference = meeting.getType().equals("conference");
        // layout=grid for conference meeting.
        // layout=conversation for general meeting.
        postParams.put("layout", isConference ? "grid" : "conversation");
        postParams.put("maxMeeting", "100");
        postParams.put("maxPresentation", "200");
        postParams.put("capacity", isConference ? "100" : "200");
        String timeZone = meeting.getTimeZone();
        postParams.put("timeZone", timeZone);
        String durationMins = Integer.toString(switch (meeting.duration) {
            case 1 -> 30;
            case 2 -> 45;
            case 0 -> 15;
            default -> (meeting.duration - 1) * 30;
        });
        postParams.put("duration", durationMins);
        String timezoneOffset = Long.toString(TimeZone.getTimeZone(timeZone).getRawOffset()/60000);
        postParams.put("timezoneOffset", timezoneOffset);
        // Epoch time always in UTC.
        String startEpochTime = Long.toString(LocalDateTime.of(params.startDate, params.startTime).toEpochSecond(TimeZone.getTimeZone(timeZone).toZoneId().getRules().getOffset(LocalDateTime.of(params.startDate, params.startTime))));
        postParams.put("start", startEpochTime);
        String startLocalTime = params.startDate.format(params.dateFormatter) + " " + params.startTime.format(params.timeFormatter);
        postParams.put("start_local", startLocalTime);
        String rrule = params.buildRrule(timeZone);
        postParams.put("rrule", rrule);

        LogHelper.logMessage("scheduleVideoMeeting: attendees: ", postParams.get("attendees"), TAG);
        VolleyUtility.sendRequest(context, User.user.getApiHostName(), postParams, this, this, this, UPDATE_MEETING_REQUEST_CODE, null);
    }

    /**
     * Joins each attendee's toString() output, comma-separated, inside brackets: two attendees
     * give "[a,b]", an empty list "[]", and null an empty string; the result is a JSON array only
     * if toString() yields JSON.
     */
    public static String attendeesToString(ArrayList<Attendee> attendees) {
        if (attendees != null) {
            StringBuilder attendeesJson = new StringBuilder("[");
            for (Attendee attendee : attendees) {
                String data = attendee.toString();
                attendeesJson.append(data).append(",");
            }
            // Drop the trailing comma, but keep the opening bracket of an empty list.
            if (!attendees.isEmpty()) {
                attendeesJson.deleteCharAt(attendeesJson.length() - 1);
            }
            attendeesJson.append("]");
            return attendeesJson.toString();
        }
        return "";
    }

    @Override
    public void processVolleyResponse(String response, int requestCode, Object retrievedObject) {
        if (response != null) {
            switch (requestCode) {
                case PRIVATE_CHAT_CONVERSATIONS_REQUEST_CODE:
                    PrivateChatRequest privateChatRequest = (PrivateChatRequest) retrievedObject;
                    try {
                        Log.info(TAG, "Private chat conversations: " + response);
                        // Each conversation whose session_id contains "private" starts its own
                        // private-messages request with the offset from the original
                        // PrivateChatRequest; a parse error stops the loop, but requests already
                        // started are not withdrawn.
                        JSONArray privateConversationJsonArray = new JSONArray(response);
                        for (int i = 0; i < privateConversationJsonArray.length(); i++) {
                            JSONObject conversationJsonObject = privateConversationJsonArray.getJSONObject(i);
                            String sessionId = conversationJsonObject.getString("session_id");
                            String remoteExtension = conversationJsonObject.getString("remote");
                            // Keeps only the part before "@", e.g. "1001@host" becomes "1001".
                            if (remoteExtension.contains("@")) {
                                remoteExtension = remoteExtension.substring(0, remoteExtension.indexOf("@"));
                            }
                            if (sessionId.contains("private")) {
                                boolean isLoadMore = privateChatRequest.isPrivate;
                                // Get private messages for a single conversation
                                fetchPrivateChatMessages(privateChatRequest.offset, sessionId, remoteExtension);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PRIVATE_CHAT_MESSAGES_REQUEST_CODE: {
                    Log.info(TAG, "Get private chat messages: " + response);
                    String extension = (String) retrievedObject;
                    // Reads the offset stored by the most recent fetchPrivateChatMessages call.
                    int offset = privateChatOffset;
                    JSONObject jsonObject;
                    ArrayList<ConversationMessage> privateMessages = new ArrayList<>();
                    try {
                        JSONArray messagesJsonArray = new JSONArray(response);
                        int count = messagesJsonArray.length();
                        privateChatPageSize = offset == 0 ? 50 : 100;
                        // An empty page at a non-zero offset means paging ran past the end;
                        // removeFailedMessage(null) is then called on the open chat fragment, if
                        // there is one.
                        if (VideoMeetingChatFragment.currentInstance != null && count == 0 && offset > 0) {
                            // Last page reached.
                            VideoMeetingChatFragment.currentInstance.removeFailedMessage(null);
                        }
                        for (int i = 0; i < messagesJsonArray.length(); i++) {
                            jsonObject = messagesJsonArray.getJSONObject(i);
                            // Participant add/remove notifications and entries rejected by
                            // ConversationSession.isValidSession are skipped, so fewer messages
                            // can be kept than count.
                            if (!isParticipantNotification(jsonObject)) {
                                if (ConversationSession.isValidSession(jsonObject)) {
                                    privateMessages.add(ConversationMessage.fromJson(context, jsonObject));
                                    if (offset > 0 && VideoMeetingChatFragment.currentInstance != null) {
                                        // Load more request successful.
                                        // Remove the failed message if any.
                                        VideoMeetingChatFragment.currentInstance.removeFailedMessage(ConversationMessage.fromJson(context, jsonObject));
                                    }
                                }
                            }
                        }
                        if (offset == 0 && VideoMeetingChatFragment.currentInstance != null) {
                            VideoMeetingChatFragment.currentInstance.updateMessageCount();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even after a parse error, so the extension's list is replaced with
                    // whatever was parsed before the failure, possibly nothing.
                    privateChatMessages.put(extension, privateMessages);
                    privateChatLiveData.postValue(privateChatMessages);
                    break;
                }
                case MEETING_ATTENDEES_REQUEST_CODE:
                    // getMeetingAttendees never returns null, so observers get an empty list on a
                    // malformed body.
                    attendees.postValue(getMeetingAttendees(response));
                    break;
                case DOWNCOMING_MEETINGS_REQUEST_CODE:
                    Log.info("Meetings volley response", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        VideoMeetingID videoMeetingID= VideoMeetingID.fromJson(jsonObject);
                        meetingId.postValue(videoMeetingID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PAST_MEETINGS_REQUEST_CODE:
                    processPastVideoMeetings(response);
                    break;
                case UPCOMING_MEETINGS_REQUEST_CODE:
                    processUpcomingVideoMeetings(response);
                    break;
                case SCHEDULE_MEETING_REQUEST_CODE:
                    Log.info("SMA-1728", "updateScheduleMeeting: response: " + response);
                    // Posts "true" for any non-null body; the body is only logged, not checked.
                    scheduleResult.postValue("true");
                    break;
                case UPDATE_MEETING_REQUEST_CODE:
                    Log.info(TAG, "Update meeting: " + response);
                    updateResult.postValue("true");
                    break;
                case DELETE_MEETING_REQUEST_CODE:
                    Log.info(TAG, "meetingDeleted: response: " + response);
                    // When the delete request carried the VideoMeeting, a VideoMeetingDbTask with
                    // flag 0 is queued for it before the result is posted.
                    if (retrievedObject instanceof VideoMeeting) {
                        VideoDatabase.executor.execute(new VideoMeetingDbTask(this, (VideoMeeting) retrievedObject, 0));
                    }
                    deleteResult.postValue("true");
                    break;
                case CHAT_MESSAGES_REQUEST_CODE: {
                    // Public chat paging mirrors the private path but reads chatOffset at reply
                    // time.
                    int publicOffset = chatOffset;
                    ArrayList publicMessages = new ArrayList();
                    ConversationMessage message;
                    JSONObject jsonObject;
                    int count;
                    try {
                        Log.info(TAG, "All video chat messages: " + response);
                        JSONArray messagesJsonArray = new JSONArray(response);
                        count = messagesJsonArray.length();
                        chatMessageCount = count;
                        chatPageSize = publicOffset == 0 ? 50 : 100;
                        if (VideoMeetingChatFragment.currentInstance != null && count == 0 && publicOffset > 0) {
                            // Last page reached.
                            VideoMeetingChatFragment.currentInstance.removeFailedMessage(null);
                        }
                        // A full page sets hasMoreChat: 100 rows at offset 50 gives true, 37 rows
                        // gives false; it counts raw rows, before notifications are filtered.
                        hasMoreChat = publicOffset == 0 ? chatMessageCount == 50 : chatMessageCount == 100;
                        for (int i = 0; i < messagesJsonArray.length(); i++) {
                            jsonObject = messagesJsonArray.getJSONObject(i);
                            if (!isParticipantNotification(jsonObject)) {
                                if (ConversationSession.isValidSession(jsonObject)) {
                                    message = ConversationMessage.fromJson(context, jsonObject);
                                    publicMessages.add(message);
                                    if (publicOffset > 0 && VideoMeetingChatFragment.currentInstance != null) {
                                        // Load more request successful.
                                        // Remove the failed message if any.
                                        VideoMeetingChatFragment.currentInstance.removeFailedMessage(ConversationMessage.fromJson(context, jsonObject));
                                    }
                                }
                            }
                        }
                        if (publicOffset == 0 && VideoMeetingChatFragment.currentInstance != null) {
                            VideoMeetingChatFragment.currentInstance.updateMessageCount();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posted even after a parse error, carrying the messages parsed so far.
                    chatMessages.postValue(publicMessages);
                    break;
                }
                case HOST_CHAT_MESSAGES_REQUEST_CODE:
                    Log.info(TAG, "host chat messages: " + response);
                    ArrayList<ConversationMessage> hostMessages = new ArrayList<>();
                    try {
                        JSONArray messagesJsonArray = new JSONArray(response);
                        // Host chat has no offset: page size is fixed at 50, so a reply of exactly
                        // 50 rows sets hasMoreHostChat.
                        hostChatMessageCount = messagesJsonArray.length();
                        hostChatPageSize = 50;
                        int currentCount = VideoMeetingChatFragment.roomMessageCount;
                        hasMoreHostChat = hostChatMessageCount == 50;
                        for (int i = 0; i < messagesJsonArray.length(); i++) {
                            JSONObject jsonObject = messagesJsonArray.getJSONObject(i);
                            if (!isParticipantNotification(jsonObject)) {
                                if (ConversationSession.isValidSession(jsonObject)) {
                                    ConversationMessage message = ConversationMessage.fromJson(context, jsonObject);
                                    hostMessages.add(message);
                                }
                            }
                        }
                        // Unlike the other chat paths, updateMessageCount runs on every host
                        // reply, not only at offset 0.
                        if (VideoMeetingChatFragment.currentInstance != null) {
                            VideoMeetingChatFragment.currentInstance.updateMessageCount();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hostChatMessages.postValue(hostMessages);
                    break;
                case MEETING_INFO_REQUEST_CODE:
                    Log.info(TAG, "processMeetingInformation: response: " + response);
                    try {
                        // Each room is posted in turn; postValue keeps only the latest pending
                        // value, so observers may see just the last meeting when several are
                        // posted together.
                        JSONArray roomsJsonArray = new JSONArray(response);
                        for (int i = 0; i < roomsJsonArray.length(); i++) {
                            VideoMeeting meeting = VideoMeeting.fromJson(roomsJsonArray.getJSONObject(i));
                            meetingInfo.postValue(meeting);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void processVolleyFailure(VolleyError error, int requestCode, Object retrievedObject) {
        Log.info("NetworkError", "processVolleyFailure: VideoMeetings error");
        switch (requestCode) {
            case PAST_MEETINGS_REQUEST_CODE:
                pastMeetings.postValue(pastMeetings.getValue());
                break;
            case UPCOMING_MEETINGS_REQUEST_CODE:
                upcomingMeetings.postValue(upcomingMeetings.getValue());
                break;
            case DELETE_MEETING_REQUEST_CODE:
                deleteResult.setValue("false");
                break;
            case SCHEDULE_MEETING_REQUEST_CODE:
                scheduleResult.setValue("false");
                break;
        }
        // Errors that carry no server response stop here, after the state updates above.
        if (error == null || error.networkResponse == null) {
            return;
        }
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse.headers != null) {
            LogHelper.logVolleyError(error, new StringBuilder("Volley Error VideoMeetings "), " ", networkResponse.headers, TAG);
        } else if (error.getMessage() != null) {
            Log.d(TAG, "Volley error VideoMeetings " + error.getMessage());
        }
    }

    @Override
    public void processVolleyNetworkResponse(NetworkResponse networkResponse, int requestCode, Object retrievedObject) {
        Log.info(TAG, "Volley response VideoMeetings" + networkResponse.statusCode + networkResponse.headers.toString());
    }


    /**
     * Splits the upcoming reply: joinable meetings go to conflictingMeetings, deduplicated by
     * VideoMeeting equality, the rest to upcomingMeetings, and every parsed meeting to
     * allMeetings; each is also queued as a VideoMeetingDbTask with flag 1. A parse error midway
     * skips all three updates, though meetings already queued stay queued.
     */
    private void processUpcomingVideoMeetings(String resultsList) {
        MutableLiveData upcoming = upcomingMeetings;
        MutableLiveData conflicting = conflictingMeetings;
        try {
            JSONArray jsonArray = new JSONArray(resultsList);
            Log.info(TAG, "processUpcomingVideoMeetings: Num video meetings from the response: " + jsonArray.length());
            ArrayList upcomingList = new ArrayList<>();
            ArrayList allMeetingsList = new ArrayList();
            ArrayList conflictingList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                VideoMeeting meeting = VideoMeeting.fromJson(jsonArray.getJSONObject(i));
                VideoDatabase.executor.execute(new VideoMeetingDbTask(this, meeting, 1));
                allMeetingsList.add(meeting);
                if (VideoMeeting.isJoinable(meeting)) {
                    if (!conflictingList.contains(meeting)) {
                        conflictingList.add(meeting);
                    }
                } else {
                    upcomingList.add(meeting);
                }
            }
            upcoming.postValue(upcomingList);
            conflicting.postValue(conflictingList);
            // allMeetings is set synchronously while the other two are posted, so its observers
            // can see the new list before the others do.
            allMeetings.setValue(allMeetingsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps meetings that are not joinable, dropping duplicates by VideoMeeting equality; every
     * parsed meeting, joinable or not, is still queued for the database.
     */
    private void processPastVideoMeetings(String resultsList) {
        Log.info(TAG, "processPastVideoMeetings response: " + resultsList);
        try {
            JSONArray jsonArray = new JSONArray(resultsList);
            Log.info("Num video meetings", jsonArray.length() + "");
            ArrayList pastMeetingsList = new ArrayList();
            for (int i = 0; i < jsonArray.length(); i++) {
                VideoMeeting meeting = VideoMeeting.fromJson(jsonArray.getJSONObject(i));
                VideoDatabase.executor.execute(new VideoMeetingDbTask(this, meeting, 1));
                if (!VideoMeeting.isJoinable(meeting) && !pastMeetingsList.contains(meeting)) {
                    pastMeetingsList.add(meeting);
                }
            }
            Log.info(TAG, "processUpcomingVideoMeetings: Number of meetings added to the live data: " + pastMeetingsList.size() + " Times refreshed: " + refreshCount);
            pastMeetings.postValue(pastMeetingsList);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The reply is an array whose first element holds an "attendees" field that is itself a JSON
     * array stored as a string, hence the second parse; an empty outer array or a missing field
     * yields an empty list, and a bad attendee keeps those parsed before it.
     */
    private ArrayList<Attendee> getMeetingAttendees(String resultsList) {
        ArrayList<Attendee> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(resultsList);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONArray videoAttendeeList = new JSONArray(jsonObject.getString("attendees"));
            if (videoAttendeeList.length() > 0) {
                try {
                    for (int i = 0; i < videoAttendeeList.length(); i++) {
                        list.add(Attendee.fromJson(videoAttendeeList.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return list;
    }

    /**
     * True only for the two participant add/remove notification types; a missing "type" is caught
     * and counts as a normal message.
     */
    public static boolean isParticipantNotification(JSONObject jsonObject) {
        try {
            String type = jsonObject.getString("type");
            if (type.equals("chat-participant-remove-notification") || type.equals("chat-participant-add-notification")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
