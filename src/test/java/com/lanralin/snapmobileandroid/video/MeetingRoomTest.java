/*
 * Robolectric tests that drive the Meetings, Contacts, Call history and Chat tabs against a
 * StubServer and check which link the app opens with ACTION_VIEW. Each test calls
 * TestEnvironment.start before logging in, and those steps come before any tab is opened. Tabs are
 * reached through selectTab, which reads the static TabFragment.tabLayout, and openTab then waits
 * for the page's fragment. Conference checks compare two things: the intents the activity started,
 * which are consumed as they are read, and the rows of the server's "conferences" table, read back
 * as JSON.
 */
package com.lanralin.snapmobileandroid.video;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static com.lanralin.snapmobileandroid.video.MeetingsTest.awaitFragment;
import static com.lanralin.snapmobileandroid.video.MeetingsTest.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lanralin.snapmobileandroid.databinding.ItemContactDetailsBinding;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import org.robolectric.shadows.ShadowDialog;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.iotumVideo.fragments.MeetingRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Premium video (Carol's UI config): her meeting room on the Meetings tab. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRoomTest {
    /**
     * The expected link is built from the server's base URL and the room id "room-103", so the
     * shown text must equal that address exactly.
     */
    @Test
    public void meetingRoomTabShowsMyRoomAndStartsAMeetingInIt() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = TestEnvironment.logIn("carol@acme", "carol-pass-3");
        MeetingRoom room = openTab(main, MeetingRoom.class);
        String link = server.url() + "/video?id=room-103";
        TextView shown = room.getView().findViewById(R.id.txt_meeting_link);
        // contentEquals is used because getText returns a CharSequence, which may not be a String,
        // so equals could fail on equal text.
        assertTrue(await(() -> link.contentEquals(shown.getText())));
        clickText(room.getView(), main.getString(R.string.dial_in));
        // Both checks are needed: the latest dialog must be a bottom sheet and also be showing,
        // not merely have been created.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing()));
        String sheet = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The sheet text is the assertion message, so a failure prints it. "(?s)" lets ".*" cross
        // line breaks, so each pattern requires a label, one space, exactly six digits (access
        // code) or four digits (PIN), then a line break somewhere in the sheet.
        assertTrue(sheet, sheet.contains("Carol Chen " + main.getString(R.string.user_meeting_room))
                && sheet.contains("+12125550170") && sheet.matches("(?s).*" + main.getString(R.string.access_code) + " \\d{6}\n.*")
                && sheet.matches("(?s).*" + main.getString(R.string.moderator_pin) + " \\d{4}\n.*"));
        ShadowDialog.getLatestDialog().dismiss();

        clickText(room.getView(), main.getString(R.string.start_meeting));
        // browserOpened skips any non-VIEW screens started first, so an earlier permission request
        // does not break this equality.
        assertEquals(link, browserOpened(main).getDataString());
    }

    @Test
    public void todaysMeetingsShowUnderTheRoomAndJoinFromTheList() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = TestEnvironment.logIn("carol@acme", "carol-pass-3");
        // A meeting Carol started with Bob earlier today, as the server holds it.
        com.lanralin.snapmobileandroid.ApiManager.postApiDataWithDefaults(server.url() + "/ns-api/v2/domains/acme.example/users/103/video/conference",
                "participants=bob%40acme.example", new com.lanralin.snapmobileandroid.utilities.MutableInteger(), "test");
        // The link is read back from the first row of the server's conferences table. The row list
        // must not open a link different from the one the server stored.
        String link = JsonParser.parseString(server.table("conferences")).getAsJsonArray().get(0).getAsJsonObject().get("meeting_link").getAsString();
        MeetingRoom room = openTab(main, MeetingRoom.class);
        // The meeting list is only read after this toggle is clicked.
        room.binding.imgToggleMeetingHistory.performClick();
        RecyclerView today = room.getView().findViewById(R.id.recycler_view);
        assertTrue(await(() -> today.getChildCount() > 0 && texts(today).contains("Carol Chen's meeting")));
        // With at least one row shown, the empty-list placeholder must be hidden.
        org.junit.Assert.assertFalse(room.getView().findViewById(R.id.txt_no_meetings).isShown());
        // The row tells when the meeting started, not its id.
        long start = JsonParser.parseString(server.table("conferences")).getAsJsonArray().get(0).getAsJsonObject().get("start").getAsLong();
        // The server's start is in epoch seconds, so it is multiplied by 1000 for Date. The row
        // must show it formatted with the default locale's SHORT time style, not the meeting id.
        assertEquals(java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(new java.util.Date(start * 1000)),
                ((TextView) today.getChildAt(0).findViewById(R.id.txt_time)).getText().toString());
        today.getChildAt(0).findViewById(R.id.txt_join).performClick();
        assertEquals(link, browserOpened(main).getDataString());
    }

    @Test
    public void todaysListScrollsToItsLastMeetingOnAShortScreen() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = TestEnvironment.logIn("carol@acme", "carol-pass-3");
        // Six meetings Carol started today, on the default screen (320x470dp).
        while (JsonParser.parseString(server.table("conferences")).getAsJsonArray().size() < 6)
            com.lanralin.snapmobileandroid.ApiManager.postApiDataWithDefaults(server.url() + "/ns-api/v2/domains/acme.example/users/103/video/conference",
                    "participants=bob%40acme.example", new com.lanralin.snapmobileandroid.utilities.MutableInteger(), "test");
        MeetingRoom room = openTab(main, MeetingRoom.class);
        room.binding.imgToggleMeetingHistory.performClick();
        RecyclerView today = room.getView().findViewById(R.id.recycler_view);
        // Both conditions are needed: the adapter must hold all six rows, and at least one must be
        // laid out, before the drag is dispatched.
        assertTrue(await(() -> today.getAdapter().getItemCount() == 6 && today.getChildCount() > 0));
        // Carol swipes up across the page; the last row then shows above the bottom right button.
        View page = room.getView();
        long t = android.os.SystemClock.uptimeMillis();
        // A synthetic drag starts 10 px above the bottom, at a quarter of the page width. All
        // events share the down time t.
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, page.getWidth() / 4f, page.getHeight() - 10, 0));
        // The finger moves up in 200 px steps until y is no longer above -2000. For example, a 470
        // px page gives 13 moves (440, 240, …, -1960), which carries the gesture well past the
        // top.
        for (int y = page.getHeight() - 30; y > -2000; y -= 200) page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, page.getWidth() / 4f, y, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, page.getWidth() / 4f, -2000, 0));
        // The positions are kept in arrays so the lambda can fill them, since it cannot assign
        // locals.
        int[] row = new int[2], button = new int[2];
        assertTrue(await(() -> {
            // Position 5 is the sixth and last meeting. The method returns null while that row is
            // not laid out, so await keeps polling.
            View last = today.getLayoutManager().findViewByPosition(5);
            if (last == null) return false;
            last.getLocationOnScreen(row);
            room.binding.fabMenu.getLocationOnScreen(button);
            // The row's bottom edge (top y plus height) must sit at or above the top of the
            // floating menu button.
            return row[1] + last.getHeight() <= button[1];
        }));
    }

    @Test
    public void meetingWithAContactStartsAConferenceWithThem() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = carolsTab(R.string.title_contacts, R.id.contact_data_view, "Bob Brown");
        RecyclerView contacts = main.findViewById(R.id.contact_data_view);
        // Every laid-out row whose text contains the name is clicked, not just the first.
        for (int i = 0; i < contacts.getChildCount(); i++) if (texts(contacts.getChildAt(i)).contains("Bob Brown")) contacts.getChildAt(i).performClick();
        // The meeting button of Bob's extension row.
        assertTrue(await(() -> meetingButton(main.getWindow().getDecorView()) != null));
        meetingButton(main.getWindow().getDecorView()).performClick();
        conferenceOpened(server, main, "bob@acme.example");
    }

    @Test
    public void meetingFromACallInTheHistoryStartsAConferenceWithTheCaller() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = carolsTab(R.string.title_call_history, R.id.call_history_data_view, "Bob Brown");
        tap(main.findViewById(R.id.call_history_data_view), "Bob Brown");
        // The options layout may not exist yet, so its null check comes before its text is read.
        assertTrue(await(() -> main.findViewById(R.id.OptionsLayout) != null && texts(main.findViewById(R.id.OptionsLayout)).contains(main.getString(R.string.start_meeting))));
        tap(main.findViewById(R.id.OptionsLayout), main.getString(R.string.start_meeting));
        conferenceOpened(server, main, "bob@acme.example");
    }

    @Test
    public void meetingFromAGroupChatStartsAConferenceWithItsMembers() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = carolsTab(R.string.title_chat, R.id.chat_list, "Support team");
        tap(main.findViewById(R.id.chat_list), "Support team");
        String start = main.getString(R.string.start_meeting);
        // The chat's menu item with id 1 must exist and be titled with the start-meeting string
        // before it is triggered.
        assertTrue(await(() -> main.findViewById(R.id.chat_message_list) != null && main.toolbar.getMenu().findItem(1) != null
                && start.contentEquals(main.toolbar.getMenu().findItem(1).getTitle())));
        // performIdentifierAction runs item 1 as if the user had selected it from the menu.
        main.toolbar.getMenu().performIdentifierAction(1, 0);
        // Both group members must be among the new conference's participants.
        conferenceOpened(server, main, "alice@acme.example", "bob@acme.example");
    }

    /** Waits for a conference on the server with these participants whose link this screen opened, and opened alone (not the user's own room too). */
    private static void conferenceOpened(StubServer server, LinphoneActivity main, String... participants) throws Exception {
        // Intents are consumed as they are read, so "opened" keeps every VIEW link across polls.
        List<String> opened = new ArrayList<>();
        if (!await(() -> {
            // This loop drains all intents started so far. Only ACTION_VIEW ones are recorded, and
            // others, such as permission screens, are dropped.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) if (Intent.ACTION_VIEW.equals(i.getAction())) opened.add(i.getDataString());
            for (JsonElement c : JsonParser.parseString(server.table("conferences")).getAsJsonArray()) {
                // Participants are matched as quoted JSON strings, so a whole address must match,
                // not a substring of a longer one.
                String members = c.getAsJsonObject().get("participants").toString();
                if (opened.contains(c.getAsJsonObject().get("meeting_link").getAsString()) && Arrays.stream(participants).allMatch(p -> members.contains('"' + p + '"'))) return true;
            }
            return false;
        })) fail("opened " + opened + ", conferences " + server.table("conferences"));
        // Exactly one VIEW link must have opened. Only intents drained up to the matching poll are
        // counted.
        assertEquals("opened " + opened, 1, opened.size());
    }

    /** Carol logged in, on the tab whose list shows the text. */
    private static LinphoneActivity carolsTab(int tab, int list, String text) throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("carol@acme", "carol-pass-3");
        selectTab(main, tab);
        // The wait ends only once the list exists and shows the given text, so the caller can tap
        // rows right away.
        assertTrue(await(() -> main.findViewById(list) != null && texts(main.findViewById(list)).contains(text)));
        return main;
    }

    /** Taps what shows the text in a view tree: the nearest view that takes taps. */
    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the given string, ignoring case. If
        // nothing matches, get(0) throws.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // The click goes to the first view, counting up from the text, that has a click listener.
        // That is usually the row holding a plain label.
        view.performClick();
    }

    /** The link the activity opened in the browser (passing over other screens it started, e.g. a permission request). */
    private static Intent browserOpened(LinphoneActivity main) throws Exception {
        Intent[] open = new Intent[1];
        // Each poll consumes one started intent. Non-VIEW intents are discarded until a VIEW one
        // arrives.
        assertTrue(await(() -> (open[0] = shadowOf(main).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(open[0].getAction())));
        return open[0];
    }

    private static View meetingButton(View view) {
        // getBinding returns a binding only for a view that is a binding's root, and null for
        // other views.
        ViewDataBinding row = DataBindingUtil.getBinding(view);
        // The first shown star layout found depth-first is returned. A hidden one makes the search
        // continue into children and siblings.
        if (row instanceof ItemContactDetailsBinding && ((ItemContactDetailsBinding) row).starRelativeLayout.isShown()) return ((ItemContactDetailsBinding) row).starRelativeLayout;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = meetingButton(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the Meetings tab and waits for its page. */
    static <T extends androidx.fragment.app.Fragment> T openTab(LinphoneActivity main, Class<T> page) throws Exception {
        selectTab(main, R.string.title_meetings);
        return awaitFragment(main, page);
    }

    /** Taps the tab with this title. */
    static void selectTab(LinphoneActivity main, int title) throws Exception {
        // The tab layout is a static field on TabFragment, so this waits until it is set and
        // visible.
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.isShown()));
        TabLayout tabs = TabFragment.tabLayout;
        // Every tab whose title equals the resource string is selected. contentEquals covers
        // CharSequence titles.
        for (int i = 0; i < tabs.getTabCount(); i++) if (main.getString(title).contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        // The pager's scroll animation doesn't run here: it is ended where it was heading.
        ViewPager2 pager = TabFragment.getInstance().viewPager;
        pager.setCurrentItem(pager.getCurrentItem(), false);
    }
}
