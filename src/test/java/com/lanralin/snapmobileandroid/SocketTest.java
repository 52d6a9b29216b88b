/*
 * Checks that a message the server pushes over the socket reaches the chat list without a manual
 * refresh. The agent logs in and opens the chat tab, and the list must first show an existing
 * conversation. The test then waits until the server reports the channel subscription. A second
 * user posts a message through ChatTest.asUser, with password and MFA code, and the list must come
 * to show its text.
 */
package com.lanralin.snapmobileandroid;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatTest;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The portal socket: what the server pushes reaches the main screen without a manual refresh. */
@RunWith(RobolectricTestRunner.class)
public class SocketTest {
    @Test
    public void anotherUsersMessageShowsInTheChatListWithoutARefresh() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.getTabCount() > 0));
        TabLayout tabs = TabFragment.tabLayout;
        // Finds the chat tab by its title, not by a fixed index, and clicks the tab's view as a
        // finger would.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (main.getString(R.string.title_chat).equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).view.performClick();
        }
        assertTrue(await(() -> main.findViewById(R.id.chat_list) != null && texts(main.findViewById(R.id.chat_list)).contains("Bob Brown")));
        View list = main.findViewById(R.id.chat_list);
        // The main screen subscribes alice's channels once its socket connects.
        assertTrue(await(() -> server.subscribed("chat", "101")));

        // Bob, on his own device, logs in (password, then his MFA code) and writes to alice.
        String text = "Are you free at three?";
        // The server answers with a JSON status. "sent" confirms it accepted the message before
        // the list is checked.
        assertEquals("sent", new JSONObject(ChatTest.asUser("bob@acme", "bob-pass-2", "246810",
                "object=message&action=create&user=102&session_id=s-alice-bob&type=chat&message=" + URLEncoder.encode(text, "UTF-8"))).getString("status"));

        // Only the socket push can bring the text into the list here, since nothing in the test
        // refreshes it.
        assertTrue(await(() -> texts(list).contains(text)));
    }
}
