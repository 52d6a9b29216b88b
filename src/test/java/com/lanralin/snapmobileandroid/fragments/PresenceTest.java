/*
 * Robolectric tests of presence shown by the app for alice (101), checked against a running test
 * server. One test opens the contacts tab and reads which presence drawable each colleague row
 * uses. Another watches Bob's chat row and open conversation change colour as Bob's own session
 * updates his presence. A third picks a status from the agent-status dialog and checks the
 * server's user, agentlog and queue tables. Helpers find rows by their text and read an avatar's
 * colour, returning null or 0 until the UI catches up so await keeps polling.
 */
package com.lanralin.snapmobileandroid.fragments;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static com.lanralin.snapmobileandroid.fragments.ServerState.rows;
import static com.lanralin.snapmobileandroid.fragments.ServerState.s;
import static com.lanralin.snapmobileandroid.fragments.ServerState.user;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.contactCenter.fragments.ContactCenterFragment;
import com.lanralin.snapmobileandroid.databinding.ItemChatandsmsBinding;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatTest;
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;

/** Colleagues' presence and alice's (101) own agent status. */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {
    /** Whether a shown image of the view tree was made from the drawable. */
    private static boolean shows(View view, int drawable) {
        // The Robolectric shadow records which resource id the drawable was inflated from. isShown
        // requires the view and all its ancestors to be visible, so hidden icons never match.
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable) return true;
        // Depth-first search over the subtree that stops at the first image that matches.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), drawable)) return true;
        return false;
    }

    /**
     * Only children currently attached to the RecyclerView are searched, so a row scrolled out of
     * view yields null. Any text anywhere in the row's subtree can match the name.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        return null;
    }

    @Test
    public void colleaguesShowTheirPresence() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        assertTrue(await(() -> TabFragment.tabLayout != null));
        // The tab is chosen through the adapter's page-to-tab mapping, not by a fixed tab index.
        TabFragment.tabLayout.getTabAt(TabFragment.getInstance().adapter.getPageTabPosition(1)).select();
        // instance is static, so the check that it belongs to this activity and is resumed keeps a
        // fragment from an earlier activity from being used.
        assertTrue(await(() -> ContactFragment.instance != null && ContactFragment.instance.getActivity() == main && ContactFragment.instance.isResumed()));
        RecyclerView list = ContactFragment.instance.getView().findViewById(R.id.contact_data_view);
        // The message argument prints the list's texts if the rows never appear.
        assertTrue(texts(list), await(() -> row(list, "Bob Brown") != null && row(list, "Carol Chen") != null));
        // Bob is in a call (inuse), Carol is offline.
        assertTrue(shows(row(list, "Bob Brown"), R.drawable.ic_presence_circle_red));
        assertTrue(shows(row(list, "Carol Chen"), R.drawable.gray_presence_circle));
    }

    @Test
    public void presenceChangesReachChatRowsAndTheOpenConversation() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.getTabCount() > 0));
        // The Chat tab is found by its title, and tapping its view selects it as a user would.
        for (int i = 0; i < TabFragment.tabLayout.getTabCount(); i++)
            if (main.getString(R.string.title_chat).equals(String.valueOf(TabFragment.tabLayout.getTabAt(i).getText()))) TabFragment.tabLayout.getTabAt(i).view.performClick();
        assertTrue(await(() -> main.findViewById(R.id.chat_list) != null && main.findViewById(R.id.chat_list).isShown() && row(main.findViewById(R.id.chat_list), "Bob Brown") != null));
        RecyclerView list = main.findViewById(R.id.chat_list);
        // Bob starts in a call, so his avatar is red. color() gives 0 while the binding's image is
        // not yet a ColorDrawable, which keeps await polling.
        assertTrue(await(() -> color(DataBindingUtil.<ItemChatandsmsBinding>getBinding(row(list, "Bob Brown")).imgAvatar) == RED));
        // Bob, on his phone, becomes available: his chat row shows it.
        ChatTest.asUser("bob@acme", "bob-pass-2", "246810", "object=subscriber&action=update&presence=open");
        assertTrue(await(() -> color(DataBindingUtil.<ItemChatandsmsBinding>getBinding(row(list, "Bob Brown")).imgAvatar) == GREEN));
        // In his open conversation, his messages show him busy again as he takes a call.
        row(list, "Bob Brown").performClick();
        assertTrue(await(() -> main.findViewById(R.id.chat_message_list) != null && row(main.findViewById(R.id.chat_message_list), "See you there") != null));
        RecyclerView messages = main.findViewById(R.id.chat_message_list);
        // Each message row carries a border_circle image that is coloured by the sender's
        // presence.
        assertTrue(await(() -> color(row(messages, "See you there").findViewById(R.id.border_circle)) == GREEN));
        ChatTest.asUser("bob@acme", "bob-pass-2", "246810", "object=subscriber&action=update&presence=inuse");
        assertTrue(await(() -> color(row(messages, "See you there").findViewById(R.id.border_circle)) == RED));
        // Logging out and closing ends this test's session.
        TestEnvironment.logOutAndClose(main);
    }

    /**
     * These are opaque ARGB values, the form ColorDrawable.getColor returns. For example,
     * 0xFF00AA00 is alpha FF, red 00, green AA and blue 00.
     */
    private static final int GREEN = 0xFF00AA00, RED = 0xFFAA0000;

    /**
     * A null view or a non-colour drawable gives 0, which equals neither GREEN nor RED. A non-null
     * view must be an ImageView, or the cast throws.
     */
    private static int color(View view) {
        return view != null && ((ImageView) view).getDrawable() instanceof ColorDrawable ? ((ColorDrawable) ((ImageView) view).getDrawable()).getColor() : 0;
    }

    @Test
    public void pickingAStatusSetsMyAgentStatus() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        assertTrue(await(() -> ContactCenterFragment.instance != null && ContactCenterFragment.instance.getActivity() == main && ContactCenterFragment.instance.isResumed()
                && main.findViewById(R.id.user_agent_status_chip).isShown()));
        // This counts alice's agentlog rows before the tap, so the later wait can demand exactly
        // one new entry.
        int logs = rows("agentlog", l -> s(l, "user").equals("101")).size();
        main.findViewById(R.id.user_agent_status_chip).performClick();
        ContactCenterFragment cc = ContactCenterFragment.instance;
        assertTrue(await(() -> cc.statusDialog.isShowing()));
        cc.statusDialog.findViewById(R.id.lunch_status).performClick();
        String lunch = main.getString(R.string.lunch);
        assertTrue(await(() -> {
            try {
                // All three must hold. Alice's message is the lunch label, one agentlog row was
                // added, and every queue mentioning device 101 lists it as manual and unavailable.
                // A queue without device 101 passes through the first clause of the match.
                return s(user("101"), "message").equals(lunch) && rows("agentlog", l -> s(l, "user").equals("101")).size() == logs + 1
                        && rows("queues", q -> true).stream().allMatch(q -> !q.toString().contains("\"device\":\"101\"")
                        || q.toString().contains("{\"device\":\"101\",\"entry_option\":\"manual\",\"status\":\"unavailable\""));
            } catch (Exception e) {
                // rows() can throw while reflecting into the server, and returning false retries
                // instead of failing the wait.
                return false;
            }
        }));
        TextView chip = main.findViewById(R.id.user_agent_status_chip).findViewById(R.id.status_text);
        assertTrue(chip.getText().toString(), await(() -> chip.getText().toString().equals(lunch)));
        // Picking a status also dismisses the dialog.
        assertTrue(!cc.statusDialog.isShowing());
    }
}
