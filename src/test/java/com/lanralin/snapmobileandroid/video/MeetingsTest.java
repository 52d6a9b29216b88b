/*
 * Works the Meetings tab of the main screen as alice@acme: listing, scheduling, starting now,
 * editing, deleting and the join preview, each checked on screen and in the stub server's meetings
 * table. The static helpers after the tests are shared with the other meeting tests. They select
 * the tab, long-press rows through the list's listener, drive the edit sheet's toolbar, and find
 * fragments by type anywhere in the fragment tree. Started screens are read from Robolectric's
 * queue of started activities, and every wait goes through TestEnvironment.await.
 */
package com.lanralin.snapmobileandroid.video;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.video.fragments.EditVideoMeetingFragment;
import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import stubserver.StubServer;

/** Video meetings from the Meetings tab: the list, scheduling, starting, editing, deleting and joining a meeting. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {
    @Test
    public void meetingsTabListsMyUpcomingAndRunningMeetings() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        VideoMeetingsFragment list = openMeetingsTab(main);
        // Carol's meeting, running now, to which Alice is invited, with its start time.
        long start = serverMeeting(server, "1230040002").get("start").getAsLong();
        String when = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(start * 1000));
        // The row shows the name, a line break, and the start formatted as MEDIUM date and SHORT
        // time in the default locale, just as the format here builds it.
        assertTrue(await(() -> texts(list.getView()).contains("Queue review\n" + when)));
    }

    @Test
    public void scheduleMeetingWithAColleagueStoresItOnTheServer() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        VideoMeetingsFragment list = openMeetingsTab(main);
        // The schedule button is found by its visible title text.
        clickText(list.getView(), main.getString(R.string.schedule_meeting_toolbar_title));
        EditVideoMeetingFragment sheet = awaitFragment(main, EditVideoMeetingFragment.class);
        ((EditText) sheet.getView().findViewById(R.id.meeting_name)).setText("Budget review");
        // The second tab of the sheet holds the contact search used below.
        sheet.tabLayout.getTabAt(1).select();
        ((EditText) sheet.getView().findViewById(R.id.search_edit_text)).setText("Bob");
        RecyclerView contacts = sheet.getView().findViewById(R.id.contacts_list);
        assertTrue(await(() -> texts(contacts).contains("Bob Brown")));
        // After filtering by "Bob" the wanted contact is the first laid-out row.
        contacts.getChildAt(0).performClick();
        assertTrue(await(() -> texts(sheet.getView().findViewById(R.id.participant_list)).contains("Bob Brown")));
        // Each person's role: Alice, who schedules it, hosts and owns it; Bob attends.
        String people = texts(sheet.getView().findViewById(R.id.participant_list));
        // The owner is labelled host followed by owner in parentheses, and the added contact is
        // labelled attendee.
        assertTrue(people, people.contains(main.getString(R.string.host) + " (" + main.getString(R.string.owner) + ")") && people.contains(main.getString(R.string.attendee)));
        done(sheet);

        assertTrue(await(() -> texts(list.getView()).contains("Budget review")));
        // Saving closes the sheet, so no added EditVideoMeetingFragment may remain.
        assertTrue(await(() -> find(main, EditVideoMeetingFragment.class) == null));
        JsonObject stored = serverMeeting(server, "Budget review");
        assertNotNull(server.table("meetings"), stored);
        // Attendees are checked in their JSON text form for the user id 102 of the added contact.
        assertTrue(stored.toString(), stored.get("attendees").toString().contains("\"user\":\"102\""));
    }

    @Test
    public void startMeetingNowOpensTheMeeting() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        VideoMeetingsFragment list = openMeetingsTab(main);
        // Alice first opens her weekly meeting to edit it and closes it unchanged.
        closeUnchanged(main, edit(main, list, "Weekly"));
        clickText(list.getView(), main.getString(R.string.start_meeting));
        EditVideoMeetingFragment sheet = awaitFragment(main, EditVideoMeetingFragment.class);
        ((EditText) sheet.getView().findViewById(R.id.meeting_name)).setText("Quick huddle");
        done(sheet);

        // The meeting screen's intent carries the id under which the server stored the new
        // meeting.
        Intent meeting = meetingStarted(main);
        String id = meeting.getStringExtra("id");
        assertEquals("Quick huddle", serverMeeting(server, id).get("name").getAsString());
        // A meeting started now doesn't repeat.
        assertEquals("", serverMeeting(server, id).get("rrule").getAsString());
    }

    @Test
    public void editMeetingRenamesItAndKeepsItsPeople() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        VideoMeetingsFragment list = openMeetingsTab(main);
        EditVideoMeetingFragment sheet = edit(main, list, "Weekly sync");
        EditText name = sheet.getView().findViewById(R.id.meeting_name);
        // The edit sheet opens already filled in with the stored name.
        assertEquals("Weekly sync", name.getText().toString());
        name.setText("Weekly planning");
        done(sheet);

        assertTrue(await(() -> texts(list.getView()).contains("Weekly planning")));
        // The meeting is looked up by id, since its name has changed. Its attendee must still be
        // stored after the rename.
        JsonObject stored = serverMeeting(server, "1230040001");
        assertEquals("Weekly planning", stored.get("name").getAsString());
        assertTrue(stored.toString(), stored.get("attendees").toString().contains("\"user\":\"102\""));
    }

    @Test
    public void editMeetingWithoutARepeatAfterARepeatingOneKeepsItUnrepeated() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        VideoMeetingsFragment list = openMeetingsTab(main);
        // Alice first opens her weekly meeting to edit it and closes it unchanged.
        closeUnchanged(main, edit(main, list, "Weekly sync"));
        EditVideoMeetingFragment sheet = edit(main, list, "Vendor demo");
        ((EditText) sheet.getView().findViewById(R.id.meeting_name)).setText("Vendor demo 2");
        done(sheet);

        // The meeting is looked up by id because it was renamed. The wait covers the save reaching
        // the server.
        assertTrue(await(() -> "Vendor demo 2".equals(serverMeeting(server, "1230040003").get("name").getAsString())));
        assertEquals("", serverMeeting(server, "1230040003").get("rrule").getAsString());
    }

    @Test
    public void deleteMeetingRemovesItFromTheServerAndTheList() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        VideoMeetingsFragment list = openMeetingsTab(main);
        longPress(list, "Vendor demo");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Waits until the row is gone while another is still listed, so a list that has not loaded
        // yet cannot pass.
        assertTrue(await(() -> !texts(list.getView()).contains("Vendor demo") && texts(list.getView()).contains("Queue review")));
        // serverMeeting returns null when no row has that id or name.
        assertNull(serverMeeting(server, "1230040003"));
    }

    @Test
    public void joinPreviewPassesTheChosenMicAndVideoToTheMeeting() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        VideoMeetingsFragment list = openMeetingsTab(main);
        ListView meetings = awaitRow(list, "Queue review");
        int row = rowOf(list, "Queue review");
        // The row's child index is passed as both position and id.
        meetings.performItemClick(meetings.getChildAt(row), row, row);
        FragmentJoinMeetingPreview preview = awaitFragment(main, FragmentJoinMeetingPreview.class);
        View sheet = preview.getView();
        assertTrue(texts(sheet), texts(sheet).contains("Queue review"));
        // One tap each on the mic and video buttons must leave both reading on.
        sheet.findViewById(R.id.mic_button).performClick();
        sheet.findViewById(R.id.video_button).performClick();
        assertTrue(texts(sheet), texts(sheet).contains(main.getString(R.string.mic_is_on)) && texts(sheet).contains(main.getString(R.string.video_is_on)));
        sheet.findViewById(R.id.join_button).performClick();

        Intent meeting = meetingStarted(main);
        assertEquals("1230040002", meeting.getStringExtra("id"));
        // getBooleanExtra defaults to false, so a missing extra fails these checks.
        assertTrue(meeting.getBooleanExtra("is_mic_on", false));
        assertTrue(meeting.getBooleanExtra("is_video_on", false));
    }

    // ---------------------------------------------------------------- the way a user gets there

    /** The meeting screen the activity started (passing over other screens it started, e.g. a permission request). */
    static Intent meetingStarted(android.app.Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent. Intents without a component or for another
        // class are dropped until a MeetingActivity intent is found.
        assertTrue(await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(MeetingActivity.class.getName())));
        return next[0];
    }

    /** The meeting with this id (or name) as the server holds it now, null if none. */
    static JsonObject serverMeeting(StubServer server, String idOrName) {
        for (JsonElement m : JsonParser.parseString(server.table("meetings")).getAsJsonArray()) {
            JsonObject o = m.getAsJsonObject();
            // && binds tighter than ||, so the name is compared only when the row has one. The
            // first row matching by id or name wins.
            if (o.get("id").getAsString().equals(idOrName) || o.has("name") && o.get("name").getAsString().equals(idOrName)) return o;
        }
        return null;
    }

    /** Taps the Meetings tab of the main screen and waits for its list. */
    static VideoMeetingsFragment openMeetingsTab(LinphoneActivity main) throws Exception {
        // Mirrors MeetingRoomTest.selectTab for the Meetings title and then waits for the list
        // fragment.
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.isShown()));
        TabLayout tabs = TabFragment.tabLayout;
        String title = main.getString(R.string.title_meetings);
        for (int i = 0; i < tabs.getTabCount(); i++) if (title.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        // The pager's scroll animation doesn't run here: it is ended where it was heading.
        ViewPager2 pager = TabFragment.getInstance().viewPager;
        pager.setCurrentItem(pager.getCurrentItem(), false);
        return awaitFragment(main, VideoMeetingsFragment.class);
    }

    static ListView awaitRow(VideoMeetingsFragment list, String name) throws Exception {
        // Waits until a laid-out row shows the name, then returns the list, preferring
        // android.R.id.list over a search of the tree.
        assertTrue(name, await(() -> rowOf(list, name) >= 0));
        return (ListView) list.getView().findViewById(android.R.id.list) != null
                ? list.getView().findViewById(android.R.id.list) : findList(list.getView());
    }

    static int rowOf(VideoMeetingsFragment list, String name) {
        // Looks only at laid-out children, so the index is a child index. It equals the adapter
        // position only while the first child is item 0, and the method returns -1 if there is no
        // list or no row matches.
        ListView view = findList(list.getView());
        for (int i = 0; view != null && i < view.getChildCount(); i++) if (texts(view.getChildAt(i)).contains(name)) return i;
        return -1;
    }

    static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, starting with the view itself.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A long press on a meeting row, as the list reports it. */
    static void longPress(VideoMeetingsFragment list, String name) throws Exception {
        ListView view = awaitRow(list, name);
        int row = rowOf(list, name);
        // The list's long-click listener is called directly with the row view and index instead of
        // a touch gesture, so the listener must already be set.
        view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(row), row, row);
        // The long-press menu is an AlertDialog, and the callers click its items by index.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Edit, the first item of a meeting row's long-press menu: the sheet it opens. */
    static EditVideoMeetingFragment edit(LinphoneActivity main, VideoMeetingsFragment list, String name) throws Exception {
        longPress(list, name);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The edit sheet is attached after the menu click, so it is waited for by type.
        return awaitFragment(main, EditVideoMeetingFragment.class);
    }

    /** The sheet's back arrow, leaving the meeting unchanged. */
    static void closeUnchanged(LinphoneActivity main, EditVideoMeetingFragment sheet) throws Exception {
        Toolbar bar = sheet.getView().findViewById(R.id.toolbar);
        // The back arrow is an ImageButton child of the sheet's toolbar, found without knowing its
        // id.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        // Closing counts as done only once no added sheet remains.
        assertTrue(await(() -> find(main, EditVideoMeetingFragment.class) == null));
    }

    /** The sheet's ✓. */
    static void done(EditVideoMeetingFragment sheet) {
        ((Toolbar) sheet.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.checkmark_done, 0);
    }

    static void clickText(View root, String text) {
        ArrayList<View> out = new ArrayList<>();
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        // Unlike tap in MeetingRoomTest, the first match is clicked as it is, without climbing to
        // a parent with a listener. A failure names the missing text.
        assertFalse(text, out.isEmpty());
        out.get(0).performClick();
    }

    static <T extends Fragment> T awaitFragment(FragmentActivity activity, Class<T> type) throws Exception {
        // The fragment must be found and have its view created, so callers can use getView() at
        // once.
        assertTrue(type.getSimpleName(), await(() -> find(activity, type) != null && find(activity, type).getView() != null));
        return find(activity, type);
    }

    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        // Searches from the activity's fragment manager down through nested child managers.
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            // Only fragments that are added and not being removed count, so a sheet on its way out
            // is not returned.
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) return type.cast(f);
            // Child managers are searched only for added fragments, so the search is depth-first
            // and returns the first match.
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }
}
