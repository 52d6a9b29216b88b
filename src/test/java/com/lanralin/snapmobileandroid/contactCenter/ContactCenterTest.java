/*
 * Tests the contact center tab as a logged-in agent, reading and changing the server's agent
 * records the way a supervisor client would. Screens are found through the fragments' static
 * instance fields and must belong to this test's resumed activity. List rows are found by their
 * title text and read through their subtitle and switch. asSupervisor posts ns-api queries with a
 * bearer token fetched once and cached. The @After method puts the agent's Support and Sales
 * entries back with the same update queries, so the tests don't depend on their order.
 */
package com.lanralin.snapmobileandroid.contactCenter;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.contactCenter.fragments.ContactCenterFragment;
import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The contact center tab of a call-center agent (alice: Support, logged in; Sales, logged out;
 * seed.json), against the stub server. What the server holds is read as the supervisor (carol)
 * would, through the same ns-api.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactCenterTest {
    /**
     * Fetched on the first supervisor call and reused for every later call in the JVM; the code
     * never clears it.
     */
    private static String supervisorToken;

    @After
    public void restoreAlicesQueueEntries() throws Exception {
        // Runs after every test, whether it passed or failed, and returns both queue entries to
        // their starting state.
        asSupervisor("object=agent&action=update&device=101&queue=Support&toAsQueue=yes&entry_option=manual&entry_action=make_av");
        asSupervisor("object=agent&action=update&device=101&queue=Sales&toAsQueue=yes&entry_option=manual&entry_action=make_ma");
    }

    @Test
    public void contactCenterTabShowsPagesAndTheAgentStatusChip() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        View chip = main.findViewById(R.id.user_agent_status_chip);
        // Logged in to Support (manual entry, available): the chip shows a logged-in status. Which one
        // depends on which reply lands last: the queue list's "online" or the agent record's single call.
        List<String> loggedIn = List.of(main.getString(R.string.online), main.getString(R.string.single_call_mode));
        // contactCenter gives null until the fragment is resumed in this activity, so the wait
        // also covers the tab being built.
        assertTrue(await(() -> contactCenter(main) != null && chip.isShown()
                && loggedIn.contains(((TextView) chip.findViewById(R.id.status_text)).getText().toString())));
        assertEquals(main.getString(R.string.title_contact_center), main.toolbar.getTitle().toString());
        TabLayout pages = contactCenter(main).tabLayout;
        assertEquals(main.getString(R.string.my_queues), pages.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.my_stats), pages.getTabAt(1).getText().toString());

        pages.getTabAt(1).select();
        // Selecting the stats tab must move the inner pager to index 1.
        assertTrue(await(() -> contactCenter(main).viewPager.getCurrentItem() == 1));

        // The chip opens the status sheet, which offers going offline while online.
        chip.performClick();
        // The status sheet is a dialog. The wait checks that it is showing and that the offline
        // option has been inflated.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.go_offline_status) != null));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.go_offline_status).isShown());
        // While logged in, the sheet offers going offline but hides going online.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.go_online_status).isShown());
    }

    @Test
    public void myQueuesListsTheServersQueuesAndFollowsItsChanges() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        View root = main.getWindow().getDecorView();
        // Each subtitle is the waiting label with its count, three spaces, then the agents label
        // with a count out of a total. The count rises when the agent logs in, as 0/1 becomes 1/1
        // below.
        String support = main.getString(R.string.waiting) + " 1   " + main.getString(R.string.agents) + " 2/2";
        String sales = main.getString(R.string.waiting) + " 0   " + main.getString(R.string.agents) + " 0/1";
        // On failure, the message lists every text on screen to show what the list held instead.
        assertTrue(texts(root), await(() -> row(root, "Support") != null && row(root, "Sales") != null
                && support.equals(subtitle(row(root, "Support"))) && sales.equals(subtitle(row(root, "Sales")))));
        // The switches show each queue's starting state: logged in to Support, logged out of
        // Sales.
        assertTrue(toggle(row(root, "Support")).isChecked());
        assertFalse(toggle(row(root, "Sales")).isChecked());

        // The supervisor logs alice in to Sales; coming back to the tab shows it.
        asSupervisor("object=agent&action=update&device=101&queue=Sales&toAsQueue=yes&entry_option=immediate&entry_action=make_im");
        TabFragment.tabLayout.getTabAt(1).select();
        // Leaving the tab takes the rows off screen, so the rows checked next come from a new
        // load.
        assertTrue(await(() -> row(root, "Sales") == null));
        TabFragment.tabLayout.getTabAt(0).select();
        // After returning, Sales shows 1/1 agents and its switch is on.
        assertTrue(await(() -> subtitle(row(root, "Sales")).endsWith(" 1/1") && toggle(row(root, "Sales")).isChecked()));
    }

    @Test
    public void loggingInAndOutOfQueuesChangesTheServersAgentState() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        View root = main.getWindow().getDecorView();
        assertTrue(await(() -> row(root, "Sales") != null && toggle(row(root, "Sales")).isShown()));

        // Granular login: the switch of a queue row.
        toggle(row(root, "Sales")).performClick();
        // agent reads the server's record on every poll, so the wait lasts until the tap's request
        // has been handled.
        assertTrue(await(() -> agent("Sales").optString("status").equals("available")));
        assertEquals("immediate", agent("Sales").optString("entry_option"));

        // One queue from its details screen: the toolbar's queue login button.
        row(root, "Support").performClick();
        assertTrue(await(() -> details(main) != null && main.toolbar.getMenu().findItem(R.id.login_logout_btn) != null));
        main.toolbar.getMenu().performIdentifierAction(R.id.login_logout_btn, 0);
        // The second press reads the app's state, which changes when the server's answer arrives.
        assertTrue(await(() -> agent("Support").optString("status").equals("unavailable") && !QueueDetailsFragment.isAvailableForCalls(details(main))));
        assertEquals("manual", agent("Support").optString("entry_option"));
        // The second press logs back in, this time with immediate entry.
        main.toolbar.getMenu().performIdentifierAction(R.id.login_logout_btn, 0);
        assertTrue(await(() -> agent("Support").optString("status").equals("available")));
        assertEquals("immediate", agent("Support").optString("entry_option"));
        // Back returns from the details screen to the queue list.
        main.getOnBackPressedDispatcher().onBackPressed();

        // Sales is still logged in from the switch tap above, so tapping it now logs out.
        assertTrue(await(() -> row(root, "Sales") != null && toggle(row(root, "Sales")).isChecked()));
        toggle(row(root, "Sales")).performClick();
        assertTrue(await(() -> agent("Sales").optString("status").equals("unavailable")));
        assertEquals("manual", agent("Sales").optString("entry_option"));

        // All queues at once: "go offline" on the status sheet of the chip.
        main.findViewById(R.id.user_agent_status_chip).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.go_offline_status) != null));
        // Going offline logs the agent out of every queue at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.go_offline_status).performClick();
        assertTrue(await(() -> agent("Support").optString("status").equals("unavailable")));
        assertEquals("unavailable", agent("Sales").optString("status"));
        TextView chipText = main.findViewById(R.id.user_agent_status_chip).findViewById(R.id.status_text);
        // The chip then shows the offline label.
        assertTrue(await(() -> chipText.getText().toString().equals(main.getString(R.string.offline))));
    }

    @Test
    public void queueDetailsShowTheQueueWithItsPages() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        View root = main.getWindow().getDecorView();
        assertTrue(await(() -> row(root, "Support") != null));
        row(root, "Support").performClick();
        assertTrue(await(() -> details(main) != null));
        // The agents tab title carries the agent count in parentheses, filled in once the queue's
        // agents have loaded.
        assertTrue(await(() -> details(main).tabLayout.getTabAt(1).getText().toString()
                .equals(main.getString(R.string.agents) + " (2)")));
        TabLayout pages = details(main).tabLayout;
        // Only the start of the waiting tab's title is checked, not its count.
        assertTrue(pages.getTabAt(0).getText().toString().startsWith(main.getString(R.string.waiting)));
        assertEquals(main.getString(R.string.my_stats), pages.getTabAt(2).getText().toString());
        assertEquals("Support", main.toolbar.getTitle().toString());
        // While the details screen shows, the toolbar shows a navigation icon.
        assertTrue(main.toolbar.getNavigationIcon() != null);

        main.getOnBackPressedDispatcher().onBackPressed();
        // Back returns to the list, with the main tabs shown again.
        assertTrue(await(() -> row(root, "Support") != null && TabFragment.tabLayout.isShown()));
    }

    @Test
    public void queueAgentsListsTheAgentsAndOpensAChat() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        View root = main.getWindow().getDecorView();
        // Changes another agent's Support entry. The finally block puts it back even when an
        // assertion fails.
        asSupervisor("object=agent&action=update&device=103&queue=Support&toAsQueue=yes&entry_option=manual&entry_action=make_ma");
        try {
            assertTrue(await(() -> row(root, "Support") != null));
            row(root, "Support").performClick();
            assertTrue(await(() -> details(main) != null));
            details(main).tabLayout.getTabAt(1).select();
            String online = main.getString(R.string.online), offline = main.getString(R.string.offline);
            // Agent rows are titled with the name and extension.
            assertTrue(await(() -> row(root, "Alice Adams (101)") != null && row(root, "Carol Chen (103)") != null));
            // The logged-in agent reads online, and the agent just changed reads offline.
            assertTrue(await(() -> online.equals(subtitle(row(root, "Alice Adams (101)")))
                    && offline.equals(subtitle(row(root, "Carol Chen (103)")))));

            row(root, "Carol Chen (103)").performClick();
            // Tapping an agent opens the chat detail destination, with that agent's number as its
            // "number" argument.
            assertTrue(await(() -> main.getNavController().getCurrentDestination().getId() == R.id.chatAndSMSDetailsFragment));
            assertEquals("103", main.getNavController().getCurrentBackStackEntry().getArguments().getString("number"));
        } finally {
            asSupervisor("object=agent&action=update&device=103&queue=Support&toAsQueue=yes&entry_option=immediate&entry_action=make_im");
        }
    }

    @Test
    public void myStatsShowTodaysCallsOfTheAgentAndOfAQueue() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        View root = main.getWindow().getDecorView();
        assertTrue(await(() -> contactCenter(main) != null));
        contactCenter(main).tabLayout.getTabAt(1).select();
        // Within the last 12 hours alice answered one queue call (125 s) and one of two outbound calls (60 s).
        View stats = contactCenter(main).getView();
        // The stats fields are found by id inside the contact center fragment's view tree. The
        // wait lasts until the server's numbers have arrived.
        assertTrue(await(() -> text(stats, R.id.calls_today).equals("2")));
        assertEquals("1", text(stats, R.id.inbound_calls));
        // 125 seconds shows as minutes and seconds: 02:05.
        assertEquals("02:05", text(stats, R.id.inbound_talk_time));
        assertEquals("2", text(stats, R.id.outbound_calls));
        // 01:00 is the 60 s of the one answered outbound call, so the unanswered call doesn't
        // lower the average.
        assertEquals("01:00", text(stats, R.id.outbound_avg_talk_time));

        stats.findViewById(R.id.calls_today_info_button).performClick();
        // The info button opens a dialog with the explanation of the count.
        assertTrue(await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.calls_today_info))));
        ShadowDialog.getLatestDialog().dismiss();

        contactCenter(main).tabLayout.getTabAt(0).select();
        assertTrue(await(() -> row(root, "Support") != null));
        row(root, "Support").performClick();
        assertTrue(await(() -> details(main) != null));
        details(main).tabLayout.getTabAt(2).select();
        View queueStats = details(main).getView();
        // Of these, only the answered call came through Support.
        assertTrue(await(() -> details(main).viewPager.getCurrentItem() == 2 && text(queueStats, R.id.calls_today).equals("1")));
        assertEquals("1", text(queueStats, R.id.inbound_calls));
        assertEquals("0", text(queueStats, R.id.outbound_calls));
    }

    // ------------------------------------------------------------------ helpers

    /** The screens' last created instances, while resumed in this test's activity. */
    private static ContactCenterFragment contactCenter(LinphoneActivity main) {
        ContactCenterFragment fragment = ContactCenterFragment.instance;
        // Only a resumed fragment of this activity counts. An instance left by an earlier test's
        // activity is ignored.
        return fragment != null && fragment.getActivity() == main && fragment.isResumed() ? fragment : null;
    }

    static QueueDetailsFragment details(LinphoneActivity main) {
        QueueDetailsFragment fragment = QueueDetailsFragment.instance;
        return fragment != null && fragment.getActivity() == main && fragment.isResumed() ? fragment : null;
    }

    /** A row of a contact center list, by its title; null while not shown. */
    static View row(View view, String title) {
        // A hidden subtree gives null, so rows on pages that aren't shown are never found.
        if (view == null || !view.isShown()) return null;
        // Titles match only on exact text. The row returned is the title's grandparent, so the
        // title must sit two levels below the row's root view.
        if (view.getId() == R.id.row_title && ((TextView) view).getText().toString().equals(title)) return (View) view.getParent().getParent();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Throws if the row is null or has no row_subtitle view.
     */
    static String subtitle(View row) { return ((TextView) row.findViewById(R.id.row_subtitle)).getText().toString(); }

    private static CompoundButton toggle(View row) { return row.findViewById(R.id.row_switch); }

    private static String text(View view, int id) { return ((TextView) view.findViewById(id)).getText().toString(); }

    /** Alice's entry in a queue as the server holds it. */
    private static JSONObject agent(String queue) {
        try {
            // Only the first element of the answer array is used.
            return asSupervisor("object=agent&action=read&device=101&queue=" + queue).getJSONObject(0);
        } catch (Exception e) {
            // Checked exceptions become an AssertionError, so the helper works inside await
            // lambdas.
            throw new AssertionError(e);
        }
    }

    /** An ns-api call as the supervisor, another client of the same server. */
    private static JSONArray asSupervisor(String query) throws Exception {
        String base = TestEnvironment.start().url();
        if (supervisorToken == null) {
            // Uses a password grant for the supervisor account with the mobile client's id and
            // secret.
            supervisorToken = new JSONObject(post(base + "/ns-api/oauth2/token/", "grant_type=password&client_id=acme-mobile"
                    + "&client_secret=acme-mobile-secret&username=carol@acme&password=carol-pass-3", null)).getString("access_token");
        }
        // Every query is form-encoded, with the JSON format and the domain put in front of it.
        return new JSONArray(post(base + "/ns-api/", "format=json&domain=acme.example&" + query, supervisorToken));
    }

    private static String post(String url, String body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the request into a POST.
        connection.setDoOutput(true);
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole body as UTF-8. A status of 400 or above makes getInputStream throw an
        // IOException, which fails the test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
