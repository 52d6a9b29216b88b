/*
 * Runs when the meeting socket connects and subscribes it to every channel the meeting needs. All
 * subscription objects are built first; each then goes out as its own "subscribe" event in list
 * order. Every object carries type, domain, filter and the activity's bearer token, and hosts get
 * one extra channel.
 */
package com.lanralin.snapmobileandroid.video;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;

import org.json.JSONObject;

class MeetingActivity$5$1 implements Runnable {
    public final MeetingActivity$5 parent;

    public MeetingActivity$5$1(MeetingActivity$5 meetingActivity$5) {
        this.parent = meetingActivity$5;
    }

    @Override
    public void run() {
        // The outer activity is reached through the enclosing listener, whose session, meetingId,
        // bearerToken and socket supply every value below.
        MeetingActivity meetingActivity = this.parent.this$0;
        Log.debug("MeetingActivityDebug", "Socket onConnect");
        try {
            // The list is filled completely before anything is sent, so a JSONException from any
            // put aborts the run with no subscription emitted.
            ArrayList<JSONObject> arrayList = new ArrayList<>();
            boolean z = MeetingActivity.isHost();
            String str = MeetingActivity.conferenceAddress;
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("type", "uc-mesg");
            jSONObject.put("domain", meetingActivity.session.domain);
            jSONObject.put("filter", meetingActivity.session.user);
            jSONObject.put("bearer", meetingActivity.bearerToken);
            arrayList.add(jSONObject);
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("type", "energy");
            jSONObject2.put("domain", meetingActivity.session.domain);
            // Unlike the first uc-mesg entry, which filters on the session user, this one filters
            // on the conference address.
            jSONObject2.put("filter", MeetingActivity.conferenceAddress);
            jSONObject2.put("bearer", meetingActivity.bearerToken);
            arrayList.add(jSONObject2);
            JSONObject jSONObject3 = new JSONObject();
            jSONObject3.put("type", "ucinbox");
            jSONObject3.put("domain", meetingActivity.session.domain);
            // Only this entry also carries the user's extension as userId.
            jSONObject3.put("userId", User.getExtension());
            jSONObject3.put("filter", meetingActivity.meetingId);
            jSONObject3.put("bearer", meetingActivity.bearerToken);
            arrayList.add(jSONObject3);
            JSONObject jSONObject4 = new JSONObject();
            jSONObject4.put("type", "video");
            jSONObject4.put("domain", meetingActivity.session.domain);
            jSONObject4.put("filter", meetingActivity.meetingId);
            jSONObject4.put("bearer", meetingActivity.bearerToken);
            arrayList.add(jSONObject4);
            JSONObject jSONObject5 = new JSONObject();
            jSONObject5.put("type", "meeting_event");
            jSONObject5.put("domain", meetingActivity.session.domain);
            jSONObject5.put("filter", meetingActivity.meetingId);
            jSONObject5.put("bearer", meetingActivity.bearerToken);
            arrayList.add(jSONObject5);
            JSONObject jSONObject6 = new JSONObject();
            jSONObject6.put("type", "uc-mesg");
            jSONObject6.put("domain", meetingActivity.session.domain);
            // In org.json, putting a null value removes the key, so this entry has no filter or
            // attendeeId key and is keyed by userPrivate.
            jSONObject6.put("filter", null);
            jSONObject6.put("bearer", meetingActivity.bearerToken);
            jSONObject6.put("userPrivate", User.getExtension());
            jSONObject6.put("attendeeId", null);
            arrayList.add(jSONObject6);
            JSONObject jSONObject7 = new JSONObject();
            jSONObject7.put("type", "uc-mesg");
            jSONObject7.put("domain", meetingActivity.session.domain);
            // For extension 1001 the filter becomes "video-1001".
            jSONObject7.put("filter", "video-" + User.getExtension());
            jSONObject7.put("bearer", meetingActivity.bearerToken);
            arrayList.add(jSONObject7);
            JSONObject jSONObject8 = new JSONObject();
            jSONObject8.put("type", "meeting");
            jSONObject8.put("domain", meetingActivity.session.domain);
            jSONObject8.put("filter", meetingActivity.meetingId);
            jSONObject8.put("bearer", meetingActivity.bearerToken);
            arrayList.add(jSONObject8);
            // Hosts additionally listen on the host channel keyed by the hashed user
            if (z) {
                JSONObject jSONObject9 = new JSONObject();
                jSONObject9.put("type", "uc-mesg");
                jSONObject9.put("domain", meetingActivity.session.domain);
                // The filter is "hosts" followed by the result of ApiManager.md5Hash on the
                // session user, and only this entry also carries meeting_id.
                jSONObject9.put("filter", "hosts".concat(ApiManager.md5Hash(meetingActivity.session.user)));
                jSONObject9.put("meeting_id", meetingActivity.meetingId);
                jSONObject9.put("attendeeId", null);
                jSONObject9.put("bearer", meetingActivity.bearerToken);
                arrayList.add(jSONObject9);
            }
            for (JSONObject jSONObject10 : arrayList) {
                // Each object is wrapped in its own one-element array, so the server gets one
                // subscription per event, not the whole list at once.
                Object[] objArr = {jSONObject10};
                meetingActivity.socket.emit("subscribe", objArr);
            }
            Log.debug("MeetingActivityDebug", "Socket subscriptions complete");
        } catch (Exception e) {
            // An emit that throws midway leaves the earlier subscriptions in place and skips the
            // rest, with only a stack trace recorded.
            e.printStackTrace();
        }
    }
}
