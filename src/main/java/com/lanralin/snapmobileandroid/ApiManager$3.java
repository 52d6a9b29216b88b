/*
 * Volley string request that POSTs one MMS attachment to the API host as form parameters for a
 * message-create call. The headers carry the static ApiManager access token read when Volley asks
 * for them, so a token saved after construction is still used. The parameters combine the
 * constructor values with the user's domain and extension and a UTC timestamp. The sender fields
 * depend on whether an attendee id was given.
 */
package com.lanralin.snapmobileandroid;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lanralin.snapmobileandroid.models.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

// POST request that sends an MMS attachment as a "message/create" API call
class ApiManager$3 extends StringRequest {
    public final String fileExtension;
    public final String base64Data;
    public final String sessionId;
    public final String mediaType;
    public final String attendeeId;
    public final String instanceId;
    public final String fromNumber;
    public final String destination;
    public final String userAgent;

    public ApiManager$3(String str, Response.Listener listener, Response.ErrorListener errorListener,
                        String fileExtension, String base64Data, String sessionId, String mediaType,
                        String attendeeId, String instanceId, String fromNumber, String destination,
                        String userAgent) {
        // Method 1 is Volley's POST, so the map from getParams is sent as the form-encoded body.
        super(1, str, listener, errorListener);
        this.fileExtension = fileExtension;
        this.base64Data = base64Data;
        this.sessionId = sessionId;
        this.mediaType = mediaType;
        this.attendeeId = attendeeId;
        this.instanceId = instanceId;
        this.fromNumber = fromNumber;
        this.destination = destination;
        this.userAgent = userAgent;
    }

    @Override
    public final Map getHeaders() {
        HashMap hashMap = new HashMap();
        hashMap.put("Authorization", "Bearer " + ApiManager.accessToken);
        hashMap.put("User-Agent", this.userAgent);
        hashMap.put("Accept", "*/*");
        return hashMap;
    }

    @Override
    public final Map getParams() {
        HashMap e = new HashMap();
        e.put("object", "message");
        e.put("action", "create");
        e.put("domain", User.getDomain());
        e.put("user", User.getExtension());

        // The match is exact and case-sensitive: "jpg" gives message=image, while "mp4", "PNG" or
        // "gif" give message=video.
        String fileExtension = this.fileExtension;
        boolean isImage = fileExtension.equals("png") || fileExtension.equals("jpg") ||
                fileExtension.equals("jpeg") || fileExtension.equals("tiff") || fileExtension
                .equals("tif");

        e.put("message", isImage ? "image" : "video");
        e.put("data", this.base64Data);
        e.put("mime_type", "image/jpeg");
        e.put("size", "1");
        e.put("session_id", this.sessionId);
        e.put("type", this.mediaType);
        e.put("format", "json");

        // A non-null attendee id sends fromAttendeeId and instanceId in place of from_num and
        // destination; only one of the two pairs is ever sent.
        if (this.attendeeId != null) {
            e.put("fromAttendeeId", this.attendeeId);
            e.put("instanceId", this.instanceId);
        } else {
            e.put("from_num", this.fromNumber);
            e.put("destination", this.destination);
        }

        // The formatter is pinned to UTC, and HH is the 24-hour field, so an afternoon hour is
        // sent as 14 rather than 02.
        Date time = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        e.put("timestamp", simpleDateFormat.format(time));

        return e;
    }
}
