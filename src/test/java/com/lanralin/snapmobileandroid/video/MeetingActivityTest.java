/*
 * Joins Carol's running meeting the way alice would, through the Meetings tab and the join
 * preview, then drives the meeting screen: the portal page in its web view, the SIP audio leg to
 * the meeting number, the mute, video and leave controls, the ongoing notification's actions, the
 * people list and the info dialog with its share and invite tabs. joinController does the joining
 * and returns the activity's controller, so a test can also recreate the screen. The portal page
 * is never fetched; pageLoads reports it loaded to the activity's own WebViewClient, after which
 * the tests await the call. JavaScript the app runs is read from the web view's shadow, and its
 * callbacks are completed by hand with "null".
 */
package com.lanralin.snapmobileandroid.video;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static com.lanralin.snapmobileandroid.video.MeetingsTest.awaitFragment;
import static com.lanralin.snapmobileandroid.video.MeetingsTest.awaitRow;
import static com.lanralin.snapmobileandroid.video.MeetingsTest.openMeetingsTab;
import static com.lanralin.snapmobileandroid.video.MeetingsTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatTest;
import com.lanralin.snapmobileandroid.video.adapters.MeetingPeopleAdapter;
import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;
import com.lanralin.snapmobileandroid.video.fragments.InviteMeetingInfoFragment;
import com.lanralin.snapmobileandroid.video.fragments.MeetingInfoDialogFragment;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.core.Core;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/** Inside a meeting: the portal page and the audio leg, the controls, and the notification's actions. */
@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {
    @Test
    public void meetingOpensThePortalPageAndCallsTheConferenceBridge() throws Exception {
        // The stub server is fetched first so the page URL can be built from its address.
        StubServer server = TestEnvironment.start();
        MeetingActivity meeting = joinQueueReview(false);
        ShadowWebView page = shadowOf((WebView) meeting.findViewById(R.id.web_view));
        // The page loaded is the portal's /video page for meeting id 1230040002.
        assertEquals(server.url() + "/video?id=1230040002", page.getLastLoadedUrl());

        // The call is awaited only after the page is reported loaded.
        pageLoads(meeting);
        Core core = LinphoneManager.getCore();
        assertTrue(await(() -> core.getCurrentCall() != null));
        assertEquals("sip:1230040002@acme.example", core.getCurrentCall().getRemoteAddress().asStringUriOnly());
        // Exactly one call: joining places no second leg.
        assertEquals(1, core.getCallsNb());
    }

    @Test
    public void controlsMuteTheAudioLegTurnTheCameraAndLeave() throws Exception {
        MeetingActivity meeting = joinQueueReview(false);
        WebView web = meeting.findViewById(R.id.web_view);
        pageLoads(meeting);
        Core core = LinphoneManager.getCore();
        assertTrue(await(() -> core.getCurrentCall() != null));
        // The preview left mic and camera off.
        assertFalse(core.isMicEnabled());
        // Toggles the call's microphone directly, so the change shows at once, with no await.
        meeting.findViewById(R.id.mic_button).performClick();
        assertTrue(core.isMicEnabled());

        meeting.findViewById(R.id.video_button).performClick();
        // Video is switched by the page itself through JavaScript, not by the SIP call.
        assertEquals("toggleVideo()", shadowOf(web).getLastEvaluatedJavascript());
        // Completing the script's callback is what lets the screen update the button icon.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        // After the callback the video button shows the ic_videocam_white drawable.
        assertEquals(R.drawable.ic_videocam_white, shadowOf(((android.widget.ImageView) meeting.findViewById(R.id.video_button)).getDrawable()).getCreatedFromResId());

        meeting.findViewById(R.id.leave_button).performClick();
        // The call ends at once, before the page is told anything.
        assertEquals(0, core.getCallsNb());
        assertEquals("leaveMeeting()", shadowOf(web).getLastEvaluatedJavascript());
        // The screen finishes only after leaveMeeting()'s callback is completed.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertTrue(meeting.isFinishing());
    }

    @Test
    public void notificationActionsMuteAndEndTheMeeting() throws Exception {
        // Joined with the mic on in the preview, so mute has something to turn off.
        MeetingActivity meeting = joinQueueReview(true);
        pageLoads(meeting);
        Core core = LinphoneManager.getCore();
        assertTrue(await(() -> core.getCurrentCall() != null));
        NotificationManager manager = (NotificationManager) meeting.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // The meeting's notification is found by its title, the meeting name; if there are several
        // matches the last one is kept.
        for (Notification n : shadowOf(manager).getAllNotifications()) if ("Queue review".equals(n.extras.getString(Notification.EXTRA_TITLE))) shown = n;
        // Three actions in this order: mute, video on/off, leave.
        assertEquals(3, shown.actions.length);
        assertEquals(meeting.getString(R.string.mute) + ", " + meeting.getString(R.string.video_on_off) + ", " + meeting.getString(R.string.leave_meeting),
                shown.actions[0].title + ", " + shown.actions[1].title + ", " + shown.actions[2].title);
        // The video action works through the same JavaScript as the screen's button.
        shown.actions[1].actionIntent.send();
        assertTrue(await(() -> "toggleVideo()".equals(shadowOf((WebView) meeting.findViewById(R.id.web_view)).getLastEvaluatedJavascript())));

        assertTrue(core.isMicEnabled());
        // The mute action turns the microphone off.
        shown.actions[0].actionIntent.send();
        assertTrue(await(() -> !core.isMicEnabled()));
        // The leave action ends the audio leg.
        shown.actions[2].actionIntent.send();
        assertTrue(await(() -> core.getCallsNb() == 0));
    }

    @Test
    public void peopleListShowsTheMeetingsAttendees() throws Exception {
        MeetingActivity meeting = joinQueueReview(false);
        pageLoads(meeting);
        // The page asks for the people list through the bridge with a JSON message.
        bridge(meeting).postMessage("{\"action\":\"SHOW_PEOPLE\"}");
        // Both the host (Carol) and the user joining (Alice) are listed.
        assertTrue(await(() -> texts(meeting.findViewById(R.id.frame_layout)).contains("Carol Chen")
                && texts(meeting.findViewById(R.id.frame_layout)).contains("Alice Adams")));
    }

    @Test
    public void meetingInfoShowsHowToJoinAndSharesIt() throws Exception {
        StubServer server = TestEnvironment.start();
        MeetingActivity meeting = joinQueueReview(false);
        // Tapping the meeting title opens the info dialog.
        meeting.findViewById(R.id.meeting_title).performClick();
        MeetingInfoDialogFragment info = awaitFragment(meeting, MeetingInfoDialogFragment.class);
        // The join link is shown with the server's host name, not the full URL the web view loads.
        String url = server.hostname() + "/video?id=1230040002";
        // The meeting number appears grouped as 123 004 0002.
        assertTrue(await(() -> texts(info.getView()).contains("123 004 0002") && texts(info.getView()).contains(url)));

        // The share button starts a chooser whose wrapped intent carries the text.
        info.extendedFab.performClick();
        Intent chooser = shadowOf(meeting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the meeting name and includes both the number and the link.
        assertTrue(text, text.startsWith("Queue review") && text.contains("123 004 0002") && text.contains(url));
    }

    @Test
    public void meetingInfoOpenWhenTheScreenIsRecreatedComesBackWithTheMeeting() throws Exception {
        // Turning the phone rebuilds the meeting screen; the open info dialog and its join info are rebuilt from saved state.
        ActivityController<MeetingActivity> screen = joinController("Queue review", false);
        screen.get().findViewById(R.id.meeting_title).performClick();
        awaitFragment(screen.get(), MeetingInfoDialogFragment.class);
        // recreate rebuilds the activity and restores the dialog from saved state, as a turn of
        // the phone does.
        MeetingActivity turned = screen.recreate().get();
        MeetingInfoDialogFragment info = awaitFragment(turned, MeetingInfoDialogFragment.class);
        // The rebuilt dialog must still show the meeting name and number.
        assertTrue(texts(info.getView()), await(() -> texts(info.getView()).contains("Queue review") && texts(info.getView()).contains("123 004 0002")));
    }

    @Test
    public void inviteDuringTheMeetingAddsThePersonOnTheServer() throws Exception {
        StubServer server = TestEnvironment.start();
        // The invite tab opens only once the user's role in the meeting is known.
        InviteMeetingInfoFragment invite = inviteTab(joinQueueReview(false));
        // Those already in the meeting are listed as its participants, not offered.
        assertTrue(await(() -> texts(invite.getView().findViewById(R.id.participant_list)).contains("Carol Chen")));
        // Bob is not yet an attendee, so the search offers him.
        pick(invite, "Bob Brown");
        RecyclerView contacts = invite.getView().findViewById(R.id.contacts_list);
        // A pick waits in the pending list until it is sent.
        assertTrue(await(() -> texts(invite.getView().findViewById(R.id.pending_invite_list)).contains("Bob Brown")));
        // The extended button sends the pending invites to the server.
        invite.getView().findViewById(R.id.extended_fab).performClick();
        // Bob is user 102 on the server; his row shows the invite was saved.
        assertTrue(await(() -> MeetingsTest.serverMeeting(server, "1230040002").get("attendees").toString().contains("\"user\":\"102\"")));
        String attendees = MeetingsTest.serverMeeting(server, "1230040002").get("attendees").toString();
        // The earlier attendees, Carol (103) and Alice (101), are kept.
        assertTrue(attendees, attendees.contains("\"user\":\"103\"") && attendees.contains("\"user\":\"101\""));
        // The tab now lists Bob among the participants, and a search no longer offers him.
        assertTrue(await(() -> texts(invite.getView().findViewById(R.id.participant_list)).contains("Bob Brown")));
        ((EditText) invite.getView().findViewById(R.id.search_edit_text)).setText("o");
        // The search "o" matches both Dan Diaz and Bob Brown by name, so only the exclusion of
        // attendees keeps Bob out.
        assertTrue(await(() -> texts(contacts).contains("Dan Diaz")));
        assertFalse(texts(contacts), texts(contacts).contains("Bob Brown"));
    }

    @Test
    public void everyPickShowsInThePendingListAndARemovedOneLeavesIt() throws Exception {
        InviteMeetingInfoFragment invite = inviteTab(joinQueueReview(false));
        pick(invite, "Bob Brown");
        pick(invite, "Front Desk");
        RecyclerView pending = invite.getView().findViewById(R.id.pending_invite_list);
        assertTrue(texts(pending), await(() -> texts(pending).contains("Bob Brown") && texts(pending).contains("Front Desk")));
        // The clear button on a pending row removes only that pick.
        ChatTest.row(pending, "Bob Brown").findViewById(R.id.clear_button).performClick();
        // Front Desk must stay while Bob goes.
        assertTrue(texts(pending), await(() -> !texts(pending).contains("Bob Brown") && texts(pending).contains("Front Desk")));
    }

    /** The meeting's invite tab, once the user's role in it is known. */
    private static InviteMeetingInfoFragment inviteTab(MeetingActivity meeting) throws Exception {
        // selfAttendee is static and filled asynchronously; the tabs are used only once its role
        // is set.
        assertTrue(await(() -> MeetingActivity.selfAttendee.role != null));
        // The title tap opens the info dialog, whose second tab (index 1) is the invite tab.
        meeting.findViewById(R.id.meeting_title).performClick();
        MeetingInfoDialogFragment info = awaitFragment(meeting, MeetingInfoDialogFragment.class);
        ((TabLayout) info.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        return awaitFragment(meeting, InviteMeetingInfoFragment.class);
    }

    /** Searches the invite tab for the name and picks the person it offers; the search then offers everyone again. */
    private static void pick(InviteMeetingInfoFragment invite, String name) throws Exception {
        ((EditText) invite.getView().findViewById(R.id.search_edit_text)).setText(name.split(" ")[0]);
        // The search is on the first word of the name, so "Bob Brown" searches "Bob".
        RecyclerView contacts = invite.getView().findViewById(R.id.contacts_list);
        MeetingPeopleAdapter offered = (MeetingPeopleAdapter) contacts.getAdapter();
        // Clicks the offered row whose text contains the full name.
        ChatTest.row(contacts, name).performClick();
        // After a pick the search is reset, so the adapter shows its full people list again.
        assertTrue(await(() -> offered.getCurrentList().equals(offered.people)));
    }

    /** What the page's script calls on the app. */
    static WebViewInterface bridge(MeetingActivity meeting) {
        // The interface is looked up by the name it is registered under; another name would return
        // null.
        return (WebViewInterface) shadowOf((WebView) meeting.findViewById(R.id.web_view)).getJavascriptInterface("WebViewInterface");
    }

    /** The web engine loads the page it was given (the portal page itself is not served here). */
    static void pageLoads(MeetingActivity meeting) {
        WebView web = meeting.findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(web);
        // Reports start and finish of the last loaded URL to the activity's own client, in that
        // order, without fetching anything.
        page.getWebViewClient().onPageStarted(web, page.getLastLoadedUrl(), null);
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
    }

    /** Alice opens Carol's running meeting from the Meetings tab and joins it from the preview (mic and camera off there unless turned on). */
    static MeetingActivity joinQueueReview(boolean micOn) throws Exception {
        // Queue review is Carol's running meeting in the stub server's data.
        return join("Queue review", micOn);
    }

    /** Alice opens the meeting with this name from the Meetings tab and joins it from the preview. */
    static MeetingActivity join(String name, boolean micOn) throws Exception {
        // Returns the activity already set up by joinController.
        return joinController(name, micOn).get();
    }

    /** As join, with the meeting screen's controller (to recreate it as a turn of the phone does). */
    static ActivityController<MeetingActivity> joinController(String name, boolean micOn) throws Exception {
        // Each join starts from a fresh login.
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        VideoMeetingsFragment list = openMeetingsTab(main);
        ListView meetings = awaitRow(list, name);
        // rowOf gives the meeting's position, used both to pick the child view and as the click's
        // position and id.
        int row = rowOf(list, name);
        meetings.performItemClick(meetings.getChildAt(row), row, row);
        FragmentJoinMeetingPreview preview = awaitFragment(main, FragmentJoinMeetingPreview.class);
        // The preview starts with mic and camera off; the mic is clicked on only when asked.
        if (micOn) preview.getView().findViewById(R.id.mic_button).performClick();
        preview.getView().findViewById(R.id.join_button).performClick();
        // The intent the main screen started for the meeting builds the meeting screen, and setup
        // takes it through create, start and resume.
        return Robolectric.buildActivity(MeetingActivity.class, MeetingsTest.meetingStarted(main)).setup();
    }
}
