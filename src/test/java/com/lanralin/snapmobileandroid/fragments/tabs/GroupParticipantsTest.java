/*
 * Adds participants to conversations through the participants dialog, using ChatTest's steps on an
 * instance of its own. Each test logs in as alice, creates a session on the server, opens it from
 * the chat tab and works through the dialogs, which it reaches as the latest dialog each time. The
 * first test checks the session record on the server and the update message in the chat. The
 * second checks only what the participants list of the new conversation shows.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.fragments.tabs.ChatTest.call;
import static com.lanralin.snapmobileandroid.fragments.tabs.ChatTest.server;
import static com.lanralin.snapmobileandroid.fragments.tabs.ChatTest.shows;
import static com.lanralin.snapmobileandroid.fragments.tabs.ChatTest.tap;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A group's added participant, through ChatTest's steps; in its own class, as its update messages disturbed the chat tests after it. */
@RunWith(RobolectricTestRunner.class)
public class GroupParticipantsTest {
    /**
     * A new ChatTest for each test instance; each test sets its main before calling its helpers.
     */
    private final ChatTest chat = new ChatTest();

    @Test
    public void participantIsAddedToAGroup() throws Exception {
        chat.main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        // A group of alice, Bob and a third extension (the domain has only three users), then Carol joins.
        server("object=message&action=create&session_id=g-add&destination=102,104&message=Draft%20ready");
        // The conversation is opened from the chat tab by the row that shows its message text.
        tap(chat.openChatTab(), "Draft ready");
        assertTrue(await(() -> call(() -> shows(chat.messages(), "Draft ready"))));
        chat.menu(R.string.participants);
        // The list must already show Bob Brown, a participant from creation, before Add is tapped.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.view_participants_add) != null
                && shows(ShadowDialog.getLatestDialog().findViewById(R.id.view_participants_list), "Bob Brown")));
        ShadowDialog.getLatestDialog().findViewById(R.id.view_participants_add).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.add_participants_done) != null));
        // The add dialog's root view is kept, and later lookups go through it instead of the
        // latest dialog, which may change once Done is tapped.
        View add = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(add.findViewById(R.id.all_users_rv), "Carol Chen");
        add.findViewById(R.id.add_participants_done).performClick();
        // The server's session record must list Carol's address; element 0 is taken as the one
        // session read.
        assertTrue(await(() -> call(() -> new JSONArray(server("object=messagesession&action=read&session_id=g-add")).getJSONObject(0).getString("participants").contains("103@acme.example"))));
        // The update message in the chat shows that the add reached the open conversation.
        assertTrue(await(() -> call(() -> shows(chat.messages(), "added Carol Chen to the group"))));
    }

    @Test
    public void numberAddedToAnSmsConversationOpensTheGroupConversation() throws Exception {
        chat.main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        // An SMS group of alice's number with two outside numbers.
        server("object=message&action=create&session_id=g-sms&from_num=2125550100&destination=2125550111,2125550122&message=Pickup%20at%20noon");
        tap(chat.openChatTab(), "Pickup at noon");
        assertTrue(await(() -> call(() -> shows(chat.messages(), "Pickup at noon"))));
        chat.menu(R.string.participants);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.view_participants_add) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.view_participants_add).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.add_participants_done) != null));
        View add = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A typed number: the first Done takes it in, the second opens the conversation with it.
        ((EditText) add.findViewById(R.id.new_chat_filter)).setText("2125550177");
        add.findViewById(R.id.add_participants_done).performClick();
        add.findViewById(R.id.add_participants_done).performClick();
        // The add dialog is detached and a message list is shown again: the conversation now open
        // is the group with the typed number.
        assertTrue(await(() -> !add.isAttachedToWindow() && chat.main.findViewById(R.id.chat_message_list) != null && chat.main.findViewById(R.id.chat_message_list).isShown()));
        chat.menu(R.string.participants);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().findViewById(R.id.view_participants_list), "555-0177")));
    }
}
