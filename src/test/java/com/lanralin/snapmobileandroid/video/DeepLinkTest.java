/*
 * Opens meeting links as browsable ACTION_VIEW intents and follows them through
 * DeepLinkingActivity. It covers the guest form's validation, the join preview that looks the
 * meeting up on the link's server, login, and the MeetingActivity that joining starts. Each test
 * starts the StubServer first, so the link's URL points at it, and then checks that the meeting
 * page and the SIP call go to that server. Helpers from MeetingsTest and MeetingActivityTest find
 * fragments, read the intent the join started and fire the page-load callbacks.
 */
package com.lanralin.snapmobileandroid.video;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static com.lanralin.snapmobileandroid.video.MeetingsTest.awaitFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A meeting link (…/video?id=<meeting id>) opened on the device. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Test
    public void guestJoinsFromAMeetingLink() throws Exception {
        StubServer server = TestEnvironment.start();
        // The link points at the StubServer's own URL, so the lookup and the meeting page both go
        // to it.
        DeepLinkingActivity activity = open(server.url() + "/video?id=1230040002");
        assertTrue(await(() -> activity.findViewById(R.id.button_join_meeting) != null));
        activity.findViewById(R.id.button_join_meeting).performClick();
        assertTrue(await(() -> activity.findViewById(R.id.name_edit_text) != null));
        EditText name = activity.findViewById(R.id.name_edit_text);
        // A real name followed by a blank one drives the field's change handling, which is how the
        // required error gets set.
        name.setText("Gus");
        name.setText(" ");
        assertEquals(activity.getString(R.string.required), String.valueOf(((TextInputLayout) activity.findViewById(R.id.name_input_layout)).getError()));
        // Join with a blank name stays on the form.
        activity.findViewById(R.id.guest_join_meeting_button).performClick();
        // Idling the main looper runs any navigation the click queued, so the null check below is
        // not premature.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(MeetingsTest.find(activity, FragmentJoinMeetingPreview.class));
        // With a non-blank name and an email filled in, the same button now moves on to the
        // preview.
        name.setText("Gus Guest");
        ((EditText) activity.findViewById(R.id.email_edit_text)).setText("gus@example.org");
        activity.findViewById(R.id.guest_join_meeting_button).performClick();

        // The preview names the link's meeting, read from the link's server.
        FragmentJoinMeetingPreview preview = awaitFragment(activity, FragmentJoinMeetingPreview.class);
        // The meeting's title comes from the lookup on the link's server, so it is awaited.
        assertTrue(await(() -> texts(preview.getView()).contains("Queue review")));
        preview.getView().findViewById(R.id.join_button).performClick();
        Intent started = MeetingsTest.meetingStarted(activity);
        // The started intent carries the link's meeting id under "id".
        assertEquals("1230040002", started.getStringExtra("id"));
        // The meeting's page and its audio leg, on the link's server.
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, started).setup().get();
        // The page is loaded from the link's server, with the same path and id the link had.
        assertEquals(server.url() + "/video?id=1230040002", shadowOf((WebView) meeting.findViewById(R.id.web_view)).getLastLoadedUrl());
        MeetingActivityTest.pageLoads(meeting);
        assertTrue(await(() -> LinphoneManager.getCore().getCurrentCall() != null));
        // After the lookup, the audio leg calls the meeting id at the meeting's SIP domain.
        assertEquals("sip:1230040002@acme.example", LinphoneManager.getCore().getCurrentCall().getRemoteAddress().asStringUriOnly());
    }

    @Test
    public void guestWhoJoinsBeforeTheLookupAnswersJoinsOnTheLinksHost() throws Exception {
        StubServer server = TestEnvironment.start();
        DeepLinkingActivity activity = guestForm(server.url() + "/video?id=1230040002");
        activity.findViewById(R.id.guest_join_meeting_button).performClick();
        // Join is tapped as the preview opens, before the lookup's answer is handled.
        activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().executePendingTransactions();
        FragmentJoinMeetingPreview preview = MeetingsTest.find(activity, FragmentJoinMeetingPreview.class);
        preview.getView().findViewById(R.id.join_button).performClick();
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, MeetingsTest.meetingStarted(activity)).setup().get();
        assertEquals(server.url() + "/video?id=1230040002", shadowOf((WebView) meeting.findViewById(R.id.web_view)).getLastLoadedUrl());
        MeetingActivityTest.pageLoads(meeting);
        assertTrue(await(() -> LinphoneManager.getCore().getCurrentCall() != null));
        // Without the lookup's answer, the SIP address takes the link's host, here localhost,
        // instead of the meeting's domain.
        assertEquals("sip:1230040002@localhost", LinphoneManager.getCore().getCurrentCall().getRemoteAddress().asStringUriOnly());
        // The lookup's answer still lands on the preview.
        assertTrue(await(() -> texts(preview.getView()).contains("Queue review")));
    }

    @Test
    public void guestOfALinkToAMissingMeetingIsToldItWasNotFound() throws Exception {
        StubServer server = TestEnvironment.start();
        // An id the server holds no meeting for gives a lookup with no meeting to show.
        DeepLinkingActivity activity = guestForm(server.url() + "/video?id=1230049999");
        activity.findViewById(R.id.guest_join_meeting_button).performClick();
        FragmentJoinMeetingPreview preview = awaitFragment(activity, FragmentJoinMeetingPreview.class);
        assertTrue(await(() -> texts(preview.getView()).contains(activity.getString(R.string.meeting_not_found))));
    }

    @Test
    public void loginFromTheLinkOpensTheLoginScreen() throws Exception {
        StubServer server = TestEnvironment.start();
        DeepLinkingActivity activity = open(server.url() + "/video?id=1230040002");
        assertTrue(await(() -> activity.findViewById(R.id.button_login) != null));
        activity.findViewById(R.id.button_login).performClick();
        // The login button starts LoginActivity rather than joining from the link.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInUserGoesFromTheLinkStraightToThePreview() throws Exception {
        StubServer server = TestEnvironment.start();
        // With a user logged in, the link skips the guest form and opens the preview directly.
        TestEnvironment.logIn("alice@acme", "alice-pass-1");
        DeepLinkingActivity activity = open(server.url() + "/video?id=1230040002");
        FragmentJoinMeetingPreview preview = awaitFragment(activity, FragmentJoinMeetingPreview.class);
        preview.getView().findViewById(R.id.join_button).performClick();
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, MeetingsTest.meetingStarted(activity)).setup().get();
        assertEquals(server.url() + "/video?id=1230040002", shadowOf((WebView) meeting.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** A guest (nobody logged in on the device) opens the link and types a name into the join form. */
    private static DeepLinkingActivity guestForm(String url) throws Exception {
        // Replacing the static User.user with a new User leaves the device with nobody logged in,
        // so the link shows the guest choices.
        User.user = new User();
        DeepLinkingActivity activity = open(url);
        assertTrue(await(() -> activity.findViewById(R.id.button_join_meeting) != null));
        activity.findViewById(R.id.button_join_meeting).performClick();
        assertTrue(await(() -> activity.findViewById(R.id.name_edit_text) != null));
        ((EditText) activity.findViewById(R.id.name_edit_text)).setText("Gus Guest");
        return activity;
    }

    /** The system opens the app's link handler for a tapped link. */
    private static DeepLinkingActivity open(String url) {
        // ACTION_VIEW with CATEGORY_BROWSABLE is how a link tapped in a browser is delivered.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Restricting the query to the app's package checks that the manifest's intent filter
        // sends this link to DeepLinkingActivity.
        assertEquals(DeepLinkingActivity.class.getName(), org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(link.setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName()), 0).get(0).activityInfo.name);
        // The activity is then built with the same intent, so the tests run the handler the system
        // would pick.
        return Robolectric.buildActivity(DeepLinkingActivity.class, link).setup().get();
    }
}
