/*
 * Drives the meeting screen's chat panel against the stub server. Each test first puts server
 * state in place through ApiManager. It then opens chat the way the meeting page asks for it, by
 * posting a SHOW_CHAT action on the bridge, and works the real views. Checks read what the
 * server's messages table holds and what the views show. TestEnvironment.start runs before the
 * MeetingActivityTest join helpers, and every wait goes through await, whose boolean result the
 * tests assert.
 */
package com.lanralin.snapmobileandroid.video;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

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
        // The history message below goes to session meeting1230040002, the same session the send
        // check expects later, so the history check needs this join to enter that meeting.
        MeetingActivity meeting = MeetingActivityTest.joinQueueReview(false);
        // An earlier message in the meeting's room, as the server holds it.
        ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), "object=message&action=create&domain=acme.example&user=101"
                + "&session_id=meeting1230040002&destination=&message=Agenda%20is%20in%20the%20invite&format=json", new MutableInteger(), "test");
        // Chat opens only after the history message is on the server, so the panel's first load
        // can already include it.
        MeetingActivityTest.bridge(meeting).postMessage("{\"action\":\"SHOW_CHAT\"}");
        assertTrue(await(() -> texts(meeting.findViewById(R.id.frame_layout)).contains("Agenda is in the invite")));

        ((EditText) meeting.findViewById(R.id.edittext_chatbox)).setText("Running five minutes late");
        meeting.findViewById(R.id.button_chatbox_send).performClick();
        // Polls until the typed text turns up in the messages table. The row is looked up again
        // below because the lambda can only answer true or false.
        assertTrue(await(() -> message(server, "Running five minutes late") != null));
        JSONObject sent = message(server, "Running five minutes late");
        // Sender and session must equal the user id and session used for the history message, and
        // the type must be chat. Passing sent.toString() as the assert message shows the whole
        // stored row when it fails.
        assertTrue(sent.toString(), sent.getString("sender").equals("101") && sent.getString("type").equals("chat") && sent.getString("session_id").equals("meeting1230040002"));
    }

    @Test
    public void hostsChatShowsItsHistoryOnFirstOpen() throws Exception {
        TestEnvironment.start();
        // Alice hosts her own meeting; an earlier message in its hosts chat, as the server holds it.
        MeetingActivity meeting = MeetingActivityTest.join("Weekly sync", false);
        // The hosts chat session is "hosts" followed by the md5 hash of the meeting id, here
        // meeting1230040001, the meeting joined by name above.
        ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), "object=message&action=create&domain=acme.example&user=101&session_id=hosts"
                + ApiManager.md5Hash("meeting1230040001") + "&destination=&message=Hosts%20only%20notes&format=json", new MutableInteger(), "test");
        MeetingActivityTest.bridge(meeting).postMessage("{\"action\":\"SHOW_CHAT\"}");
        // The chip has to exist and be on screen before it is tapped, because the chat panel
        // builds its chips after SHOW_CHAT.
        assertTrue(await(() -> meeting.findViewById(R.id.hosts_chip) != null && meeting.findViewById(R.id.hosts_chip).isShown()));
        meeting.findViewById(R.id.hosts_chip).performClick();
        // The history must appear on the first open of the hosts chat, with no second tap or
        // refresh.
        assertTrue(await(() -> texts(meeting.findViewById(R.id.frame_layout)).contains("Hosts only notes")));
    }

    @Test
    public void privateChatWithAnAttendeeSendsToTheirPrivateSession() throws Exception {
        StubServer server = TestEnvironment.start();
        MeetingActivity meeting = MeetingActivityTest.joinQueueReview(false);
        MeetingActivityTest.bridge(meeting).postMessage("{\"action\":\"SHOW_CHAT\"}");
        // Alice presents in Carol's meeting, so she has no Hosts chat.
        assertTrue(await(() -> meeting.findViewById(R.id.hosts_chip) != null && meeting.findViewById(R.id.hosts_chip).getVisibility() == View.GONE));
        meeting.findViewById(R.id.private_chip).performClick();
        RecyclerView attendees = meeting.findViewById(R.id.new_private_chat_attendee_rv);
        assertTrue(await(() -> texts(attendees).contains("Carol Chen")));
        // The signed-in user must not be offered as a private chat partner. The first row is then
        // tapped, which relies on that row being the other attendee.
        assertFalse(texts(attendees).contains("Alice Adams"));
        attendees.getChildAt(0).performClick();

        ((EditText) meeting.findViewById(R.id.edittext_chatbox)).setText("Can you share the slides?");
        meeting.findViewById(R.id.button_chatbox_send).performClick();
        assertTrue(await(() -> message(server, "Can you share the slides?") != null));
        JSONObject sent = message(server, "Can you share the slides?");
        // A private session id is the meeting id followed by _private and more text, so only the
        // prefix is checked.
        assertTrue(sent.toString(), sent.getString("session_id").startsWith("meeting1230040002_private") && sent.getString("sender").equals("101"));

        // Back to the private conversations: Carol's, with the message.
        Toolbar toolbar = meeting.findViewById(R.id.toolbar);
        // The toolbar's navigation button is one of its ImageButton children, so clicking every
        // ImageButton child taps it without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        RecyclerView conversations = meeting.findViewById(R.id.private_chat_participant_rv);
        // The conversation row must carry both the partner's name and the last message prefixed
        // "you: ", so the sent message shows there too.
        assertTrue(await(() -> texts(conversations).contains("Carol Chen") && texts(conversations).contains("you: Can you share the slides?")));
    }

    /** The message with this text the server holds, or null. */
    private static JSONObject message(StubServer server, String text) {
        try {
            // server.table gives the table as JSON text. Each row's text field is compared
            // exactly, and optString returns an empty string for rows without one rather than
            // throwing.
            JSONArray messages = new JSONArray(server.table("messages"));
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (text.equals(m.optString("text"))) return m;
            }
            return null;
        } catch (Exception e) {
            // Parse errors are rethrown unchecked, so the helper needs no throws clause and can be
            // called inside the await lambdas.
            throw new RuntimeException(e);
        }
    }
}
