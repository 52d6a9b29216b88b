/*
 * JavaScript bridge for the meeting page: it gives the page the JWT supplied at construction, logs
 * errors the page reports, and turns JSON messages from postMessage into MeetingActivity calls.
 */
package com.lanralin.snapmobileandroid.video;

import android.webkit.JavascriptInterface;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.json.JSONObject;

import app.util2.LogHelper;

/**
 * Bridge whose methods are called from the meeting page's JavaScript.
 */
public class WebViewInterface {
    public final String jwtToken;
    public final MeetingActivity meetingActivity;

    public WebViewInterface(MeetingActivity meetingActivity, String jwtToken) {
        this.jwtToken = jwtToken;
        this.meetingActivity = meetingActivity;
    }

    @JavascriptInterface
    public String getJwtToken() {
        return this.jwtToken;
    }

    @JavascriptInterface
    public void onError(String errorMessage) {
        Log.d("WebViewInterface", errorMessage);
    }

    @JavascriptInterface
    public void postMessage(String sValue) {
        LogHelper.logMessage("postMessage: value: ", sValue, "WebViewInterface");

        try {
            JSONObject obj = new JSONObject(sValue);
            String sgressKey = "";
            // Without an "action" key the key stays "", matching no case, so the message is
            // ignored.
            if (obj.has("action")) {
                sgressKey = obj.getString("action");
            }

            String finalSgressKey = sgressKey;
            switch (finalSgressKey) {
                case "SHOW_CHAT":
                    // Bridge methods run off the UI thread, so view changes are posted to it;
                    // SHOW_PEOPLE passes true and SHOW_CHAT passes false.
                    meetingActivity.runOnUiThread(() -> meetingActivity.showPeopleOrChat(false));
                    break;
                case "SHOW_PEOPLE":
                    meetingActivity.runOnUiThread(() -> meetingActivity.showPeopleOrChat(true));
                    break;
                case "MEETING_END":
                    // Unlike the two show cases, endMeeting runs directly on the bridge thread.
                    meetingActivity.endMeeting();
                    break;
            }
        } catch (Exception exception) {
            // Malformed JSON lands here and is only printed, so the page gets no error back.
            exception.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface
    public String toString() {
        return "WebViewInterface";
    }
}
