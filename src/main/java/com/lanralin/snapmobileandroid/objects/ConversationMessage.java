/*
 * A single message as the chat, SMS and meeting views read it, built either from a server record
 * by fromJson or locally by sendMediaMessage while an upload is in flight. The constructor copies
 * the sender under several names so each view finds its own. setMime derives the media flags from
 * one MIME string. equals matches a locally created message against the server's copy of it, and
 * both paths of equals need the same session, which hashCode relies on.
 */
package com.lanralin.snapmobileandroid.objects;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingChatFragment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;

/**
 * One chat, SMS or MMS message (object=message), or a group event ("chat-name-change",
 * "chat-participant-add", ...). The sender is kept under the names the views read: fromUid, from
 * and userName hold the sender's uid ("101@acme.example"), sender its extension, fromNumber and
 * phone the SMS number it came from. timestamp is "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class ConversationMessage {
    public String timestamp;
    public String type;
    public String text;
    public String fromUid;
    public String from;
    public String userName;
    public String sender;
    public String fromNumber;
    public String phone;
    /** "all", "hosts" or "private" for meeting chat. */
    public String targetType;
    public String sessionId;
    public String messageId;
    public ArrayList<String> participants;
    public String smsani;
    public String groupName;
    public String mediaUrl;
    public Uri mediaUri;
    public String mediaType;
    public String mimeType;
    public boolean isPhoto;
    public boolean isImage;
    public boolean isGif;
    public boolean isVideo;
    public boolean isSending;

    public ConversationMessage(String timestamp, String type, String text, String fromUid, String fromNumber, String targetType, String sessionId) {
        this.timestamp = timestamp;
        this.type = type;
        this.text = text;
        this.fromUid = fromUid;
        this.from = fromUid;
        this.userName = fromUid;
        this.sender = fromUid != null && fromUid.contains("@") ? fromUid.substring(0, fromUid.indexOf('@')) : fromUid;
        this.fromNumber = fromNumber;
        this.phone = fromNumber;
        this.targetType = targetType;
        this.sessionId = sessionId;
    }

    public static ConversationMessage fromJson(Context context, JSONObject json) {
        // optString gives "" for a missing key, so these fields are never null; target falls back
        // to "all".
        ConversationMessage m = new ConversationMessage(json.optString("timestamp"), json.optString("type"), json.optString("text"),
                json.optString("from_uid"), json.optString("from_num"), json.optString("target", "all"), json.optString("session_id"));
        // An explicit sender replaces the one the constructor derived from from_uid.
        if (json.has("sender")) m.sender = json.optString("sender");
        m.messageId = json.optString("id");
        // Falls back to dialed, and to "" when both keys are absent.
        m.smsani = json.optString("smsani", json.optString("dialed"));
        // Without session_name the group name is the message text.
        m.groupName = json.optString("session_name", m.text);
        if (json.has("participants")) {
            m.participants = new ArrayList<>();
            // Brackets and quotes are stripped, so both '["101@a","102@a"]' and a plain
            // "101@a,102@a" give the same two entries; blank pieces are skipped.
            for (String p : json.optString("participants").replaceAll("[\\[\\]\"]", "").split(",")) {
                if (!p.trim().isEmpty()) m.participants.add(p.trim());
            }
        }
        // media_link wins over remotepath. Without either, setMime is never called and all media
        // flags stay false.
        String link = json.optString("media_link", json.optString("remotepath"));
        if (!link.isEmpty()) {
            m.mediaUrl = link;
            m.setMime(json.optString("media_type"));
        }
        return m;
    }

    /**
     * Every non-video type counts as an image, including an empty or null one. "image/gif" sets
     * isGif and isImage together; "video/mp4" and a bare "mp4" set isVideo.
     */
    private void setMime(String mime) {
        mediaType = mime;
        mimeType = mime;
        String m = mime == null ? "" : mime.toLowerCase(Locale.ROOT);
        isGif = m.contains("gif");
        isVideo = m.startsWith("video") || m.equals("mp4");
        isImage = !isVideo;
        isPhoto = isImage;
    }

    /**
     * Uploads a picture or video on the calling (background) thread. data is base64, or a file
     * path read here. It goes to the open conversation (as MMS from fromNumber to destination when
     * a sending number is given), or to the meeting chat when no conversation is open. The
     * upload's answer marks the media sent or failed. Returns the local message, or null when nothing could be sent.
     */
    public static ConversationMessage sendMediaMessage(String fromNumber, String destination, String data, String type, String mime, Uri uri) {
        Activity activity = LinphoneActivity.instance;
        // There is no activity to upload with, or no data to send.
        if (activity == null || data == null || data.isEmpty()) return null;
        String base64 = data;
        // data is read as a path only when it names an existing regular file; anything else is
        // taken to be base64 already.
        File file = new File(data);
        if (file.isFile()) {
            try {
                // NO_WRAP keeps the base64 on one line with no breaks.
                base64 = Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
            } catch (Exception e) {
                // An unreadable file sends nothing.
                return null;
            }
        }
        VideoMeetingChatFragment meetingChat = VideoMeetingChatFragment.currentInstance;
        // The meeting chat's session is used only when no conversation screen is open; otherwise
        // the conversation's static session id is used, which may be null.
        String sessionId = ChatAndSMSDetailsFragment.instance == null && meetingChat != null
                ? meetingChat.getChatSessionId(VideoMeetingChatFragment.currentChatMode) : ChatAndSMSDetailsFragment.sessionId;
        // Locale.US keeps the digits ASCII, and UTC matches the format of the timestamp field.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        ConversationMessage message = new ConversationMessage(format.format(new Date()), type, "", User.getUid(), fromNumber, "all", sessionId);
        // A full type is mapped through MimeTypeMap ("image/png" gives "png"). A value without a
        // slash ("gif") is used as it stands. A null mime, or one with no known extension, is sent
        // as "jpg".
        String extension = mime == null ? null : mime.contains("/") ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) : mime;
        message.setMime(mime);
        message.mediaUri = uri;
        message.isSending = true;
        ApiManager.uploadMmsImage(fromNumber, destination, base64, sessionId, activity, extension == null ? "jpg" : extension, type,
                uri, VolleyUtility.userAgent(activity), null, null);
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConversationMessage)) return false;
        ConversationMessage m = (ConversationMessage) o;
        // When both sides carry a server id, the id and session decide. Otherwise a local message
        // with no id is matched by session, timestamp, text and media Uri.
        if (messageId != null && !messageId.isEmpty() && m.messageId != null && !m.messageId.isEmpty()) {
            return messageId.equals(m.messageId) && Objects.equals(sessionId, m.sessionId);
        }
        return Objects.equals(sessionId, m.sessionId) && Objects.equals(timestamp, m.timestamp)
                && Objects.equals(text, m.text) && Objects.equals(mediaUri, m.mediaUri);
    }

    @Override
    public int hashCode() {
        // Both branches of equals require equal session ids, so hashing the session alone keeps
        // equal messages in the same bucket.
        return Objects.hashCode(sessionId);
    }
}
