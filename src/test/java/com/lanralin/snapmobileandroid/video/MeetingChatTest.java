package com.lanralin.snapmobileandroid.video;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The meeting's room chat, opened from the portal page. */
@RunWith(RobolectricTestRunner.class)
public class MeetingChatTest {
    @Test
    public void roomChatShowsTheHistoryAndSendsToTheRoom() throws Exception {
        StubServer server = TestEnvironment.start();
        MeetingActivity meeting = MeetingActivityTest.joinQueueReview(false);
        // An earlier message in the meeting's room, as the server holds it.
        ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), "object=message&action=create&domain=acme.example&user=101"
                + "&session_id=meeting1230040002&destination=&message=Agenda%20is%20in%20the%20invite&format=json", new MutableInteger(), "test");
        MeetingActivityTest.bridge(meeting).postMessage("{\"action\":\"SHOW_CHAT\"}");
        assertTrue(await(() -> texts(meeting.findViewById(R.id.frame_layout)).contains("Agenda is in the invite")));

        ((EditText) meeting.findViewById(R.id.edittext_chatbox)).setText("Running five minutes late");
        meeting.findViewById(R.id.button_chatbox_send).performClick();
        assertTrue(await(() -> roomMessage(server, "Running five minutes late") != null));
        JSONObject sent = roomMessage(server, "Running five minutes late");
        assertTrue(sent.toString(), sent.getString("sender").equals("101") && sent.getString("type").equals("chat"));
    }

    /** The message with this text the server holds in the meeting's room chat, or null. */
    private static JSONObject roomMessage(StubServer server, String text) {
        try {
            JSONArray messages = new JSONArray(server.table("messages"));
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (text.equals(m.optString("text")) && "meeting1230040002".equals(m.optString("session_id"))) return m;
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
