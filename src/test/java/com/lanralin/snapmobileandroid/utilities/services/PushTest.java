/*
 * Feeds hand-built data messages straight into the app's messaging service with alice logged in,
 * then checks what comes of them: chat, SMS and picture notifications, replies sent from those
 * notifications and from a bubble, token registration and an incoming telecom call. Before every
 * test, logIn signs alice in, grants the notification permission and creates the service, so push
 * can call onMessageReceived at once. Notifications are found by the session id's hashCode as the
 * notification id, and what reached the server is read back from the stub server's tables through
 * stored. After every test, FileProvider's static path cache is emptied so the next test's files
 * directory is read again.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.telecom.TelecomManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatTest;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ConversationsList;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Pushes as the device's messaging service hands them to the app, with alice logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.firebase.crashlytics", shadows = PushTest.CrashReports.class)
public class PushTest {
    /**
     * The crash reporter: a store build carries its configuration (google-services and the
     * Crashlytics build id), this build does not, so here it takes the user id and logs and keeps them.
     */
    @Implements(FirebaseCrashlytics.class)
    public static class CrashReports {
        /**
         * Replaces the static accessor, so each call returns a new shadow-backed instance and the
         * app's crash-reporting calls never need a configured Firebase app.
         */
        @Implementation
        protected static FirebaseCrashlytics getInstance() {
            return Shadow.newInstanceOf(FirebaseCrashlytics.class);
        }

        /**
         * The body is empty, so the user id set at login is dropped and login goes on without the
         * real reporter.
         */
        @Implementation
        protected void setUserId(String id) {
        }

        /**
         * Also empty: log lines the app writes go nowhere.
         */
        @Implementation
        protected void log(String message) {
        }
    }

    /**
     * Reassigned by logIn before every test, together with service and main.
     */
    private Application app;
    /**
     * Built by Robolectric.setupService, which also runs the service's create step; the tests then
     * call onMessageReceived and onNewToken on it directly.
     */
    private MyFirebaseMessagingService service;
    /**
     * The main screen after login; tests look up its views, cut its socket, log out of it or
     * destroy it.
     */
    private LinphoneActivity main;

    @Before
    public void logIn() throws Exception {
        // Login comes before the service is set up, so a signed-in user exists by the time the
        // first push reaches the service.
        main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        app = RuntimeEnvironment.getApplication();
        // Notifications need this runtime permission on newer API levels; it is granted before any
        // push arrives.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /**
     * A notification's picture is saved under the test's own files directory, which FileProvider
     * keeps for the whole sandbox from its first save: the next test's directory is read afresh.
     */
    @After
    public void forgetTheSavedPicturesDirectory() throws Exception {
        // sCache is a private static map in FileProvider, so it is reached by reflection and made
        // accessible before use.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        // The map is read through the static field (get(null)) and cleared while its own monitor
        // is held, the same lock FileProvider holds when it looks paths up.
        synchronized (cache.get(null)) {
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }

    /**
     * Arguments alternate key and value: push("alert", "token_refresh") adds one data entry; an
     * odd count fails with an index error on the last key.
     */
    private void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("acme@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) message.addData(keysAndValues[i], keysAndValues[i + 1]);
        // The call is synchronous, but its visible results can come later, which is why every test
        // polls with await rather than asserting at once.
        service.onMessageReceived(message.build());
    }

    private Notification notification(String sessionId) {
        // Relies on the service posting each conversation under sessionId.hashCode() with no tag;
        // returns null when nothing is posted under that id, which the tests use to check that no
        // notification was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(sessionId.hashCode());
    }

    private static String text(Notification n) {
        // Title and text joined by " | ", e.g. "Bob Brown | Are you coming?"; a missing title or
        // text shows as "null".
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The notification's last line as shown: its sender (the style's user when it has none) and text. */
    private static String lastLine(Notification n) {
        // Reads the compat MessagingStyle back out of the platform notification's extras.
        NotificationCompat.MessagingStyle style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n);
        // The last message shown; a style with no messages would throw here.
        NotificationCompat.MessagingStyle.Message line = style.getMessages().get(style.getMessages().size() - 1);
        // A line with no person is the user's own, so the style's user names it: a reply shows as
        // "Alice Adams: Five minutes".
        return (line.getPerson() == null ? style.getUser() : line.getPerson()).getName() + ": " + line.getText();
    }

    @Test
    public void chatPushPostsANotificationAndItsReplyReachesTheServer() throws Exception {
        // The main screen has read the domain's users, whose names the notification shows.
        assertTrue(await(() -> com.lanralin.snapmobileandroid.utilities.ContactUtility.findContact("102") != null));
        push("type", "chat", "session_id", "s-alice-bob", "id", "push-7101", "from_uid", "102@acme.example", "text", "Are you coming?",
                "timestamp", "2026-01-01 12:00:00");
        assertTrue(await(() -> notification("s-alice-bob") != null));
        Notification n = notification("s-alice-bob");
        assertEquals("Bob Brown | Are you coming?", text(n));

        // Sends through the notification's first action, as the Reply button does.
        reply(n, "Five minutes");
        assertTrue(await(() -> stored("Five minutes") != null));
        // The stored reply must keep the push's session and its chat type: "s-alice-bob chat".
        assertEquals("s-alice-bob chat", stored("Five minutes").getString("session_id") + " " + stored("Five minutes").getString("type"));
        // The reply joins the notification as the user's own line; the notification stays Bob's, as does the conversation its tap opens.
        assertTrue(await(() -> lastLine(notification("s-alice-bob")).equals("Alice Adams: Five minutes")));
        assertEquals("Bob Brown | Are you coming?", text(notification("s-alice-bob")));

        // Tapping the notification opens the conversation.
        Activity launcher = Robolectric.buildActivity(LinphoneLauncherActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        // The launcher activity forwards the tap; the intent it starts next is what opens the main
        // screen on that conversation.
        LinphoneActivity opened = Robolectric.buildActivity(LinphoneActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The reply sent from the notification must already be in the opened conversation's
        // history.
        assertTrue(await(() -> opened.findViewById(R.id.chat_message_list) != null && TestEnvironment.texts(opened.findViewById(R.id.chat_message_list)).contains("Five minutes")));
        assertTrue(TestEnvironment.texts(opened.toolbar).contains("Bob Brown"));
    }

    @Test
    public void replyFromAnEarlierConversationsNotificationGoesToThatConversation() throws Exception {
        // Bob's contact must be loaded first, or his notification could not carry his name.
        assertTrue(await(() -> com.lanralin.snapmobileandroid.utilities.ContactUtility.findContact("102") != null));
        push("type", "chat", "session_id", "s-alice-bob", "id", "push-7104", "from_uid", "102@acme.example", "text", "Lunch today?",
                "timestamp", "2026-01-01 12:05:00");
        assertTrue(await(() -> notification("s-alice-bob") != null));
        // Then Carol writes: her notification comes after Bob's.
        push("type", "chat", "session_id", "s-alice-carol", "id", "push-7105", "from_uid", "103@acme.example", "text", "Standup moved",
                "timestamp", "2026-01-01 12:06:00");
        assertTrue(await(() -> notification("s-alice-carol") != null));

        // Carol's notification is the newer one, so a reply routed to the latest conversation
        // would go to s-alice-carol; the assertion below checks that it follows the notification
        // it came from.
        reply(notification("s-alice-bob"), "Yes, at one");
        assertTrue(await(() -> stored("Yes, at one") != null));
        assertEquals("s-alice-bob", stored("Yes, at one").getString("session_id"));
    }

    @Test
    public void openConversationShowsNewMessagesFromTheSocketAndFromAPush() throws Exception {
        // The tab bar is static and filled asynchronously, so the test waits for it before
        // clicking through.
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.getTabCount() > 0));
        // The Chat tab is found by comparing each tab's text with the title string, so the test
        // does not depend on the tab's position.
        for (int i = 0; i < TabFragment.tabLayout.getTabCount(); i++)
            if (main.getString(R.string.title_chat).equals(String.valueOf(TabFragment.tabLayout.getTabAt(i).getText()))) TabFragment.tabLayout.getTabAt(i).view.performClick();
        assertTrue(await(() -> main.findViewById(R.id.chat_list) != null && TestEnvironment.texts(main.findViewById(R.id.chat_list)).contains("Bob Brown")));
        RecyclerView list = main.findViewById(R.id.chat_list);
        // Bob's own row (a group's reads "Bob Brown and ...").
        for (int i = 0; i < list.getChildCount(); i++) if (("\n" + TestEnvironment.texts(list.getChildAt(i))).contains("\nBob Brown\n")) list.getChildAt(i).performClick();
        // "See you there" is already in the stub server's history for this conversation, so its
        // arrival shows the message list has loaded.
        assertTrue(await(() -> main.findViewById(R.id.chat_message_list) != null && TestEnvironment.texts(main.findViewById(R.id.chat_message_list)).contains("See you there")));
        View messages = main.findViewById(R.id.chat_message_list);
        // Bob writes from his phone: the portal socket's chat event brings it in.
        ChatTest.asUser("bob@acme", "bob-pass-2", "246810", "object=message&action=create&session_id=s-alice-bob&message=Running%20late");
        assertTrue(await(() -> TestEnvironment.texts(messages).contains("Running late")));
        // With the socket gone, his next message comes by push: it shows here, in place of a notification.
        main.socket.disconnect();
        // The message is created on the server first, so the push carries the id of a real stored
        // message.
        String id = new JSONObject(ChatTest.asUser("bob@acme", "bob-pass-2", "246810", "object=message&action=create&session_id=s-alice-bob&message=Ten%20minutes")).getString("id");
        push("type", "chat", "session_id", "s-alice-bob", "id", id, "from_uid", "102@acme.example", "text", "Ten minutes", "timestamp", "2026-01-01 12:03:00");
        assertTrue(await(() -> TestEnvironment.texts(messages).contains("Ten minutes")));
        // Null means no notification was posted, because the conversation showing the message was
        // open.
        assertNull(notification("s-alice-bob"));
        // The user leaves: later pushes for this conversation find it closed.
        TestEnvironment.logOutAndClose(main);
    }

    @Test
    public void groupNotificationTappedBeforeTheChatListLoadsOpensUnderTheGroupsName() throws Exception {
        assertTrue(await(() -> com.lanralin.snapmobileandroid.utilities.ContactUtility.findContact("102") != null));
        // The chat list has not been read (as when the notification starts the app).
        ConversationsList.conversations = new ArrayList<>();
        // session_name and participants travel in the push itself, which is all the app has to
        // name the group while the chat list is empty.
        push("type", "chat", "session_id", "s-team", "id", "push-7103", "from_uid", "102@acme.example", "text", "Bar at six?", "session_name", "Support team",
                "participants", "101@acme.example,102@acme.example,103@acme.example", "timestamp", "2026-01-01 12:04:00");
        assertTrue(await(() -> notification("s-team") != null));
        Activity launcher = Robolectric.buildActivity(LinphoneLauncherActivity.class, shadowOf(notification("s-team").contentIntent).getSavedIntent()).setup().get();
        LinphoneActivity opened = Robolectric.buildActivity(LinphoneActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> opened.findViewById(R.id.chat_message_list) != null));
        // The toolbar's text is the assertion message, so a failure shows the name it got instead.
        assertTrue(TestEnvironment.texts(opened.toolbar), TestEnvironment.texts(opened.toolbar).contains("Support team"));
    }

    @Test
    public void aRepeatedTextInASessionIsNotifiedAgain() throws Exception {
        // Bob answers "ok" twice, a minute apart: the second is a new message, not a copy of the first.
        push("type", "chat", "session_id", "s-alice-bob", "id", "push-7106", "from_uid", "102@acme.example", "text", "ok", "timestamp", "2026-01-01 12:07:00");
        assertTrue(await(() -> notification("s-alice-bob") != null));
        // Same text and session, but a new id and a later timestamp.
        push("type", "chat", "session_id", "s-alice-bob", "id", "push-7107", "from_uid", "102@acme.example", "text", "ok", "timestamp", "2026-01-01 12:08:00");
        // Two "ok" lines must be shown, so messages are not merged when only their text is equal.
        assertTrue(await(() -> NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification("s-alice-bob")).getMessages().stream()
                .filter(line -> "ok".contentEquals(line.getText())).count() == 2));
    }

    @Test
    public void aNotificationReplyTheServerRefusesSaysSoInTheNotification() throws Exception {
        // Dan's text came in on 2125550120, a line that is not alice's (it is Bob's): the server does not send her reply from it.
        push("type", "sms", "session_id", "s-alice-dan-sms", "id", "push-7108", "from_num", "2125550111", "dialed", "2125550120",
                "text", "Still open?", "timestamp", "2026-01-01 12:09:00");
        assertTrue(await(() -> notification("s-alice-dan-sms") != null));
        reply(notification("s-alice-dan-sms"), "Until six");
        // The failure is written into the user's own last line: "Alice Adams: " +
        // failed_to_send_mms + ": Until six".
        assertTrue(await(() -> lastLine(notification("s-alice-dan-sms")).equals("Alice Adams: " + app.getString(R.string.failed_to_send_mms) + ": Until six")));
        // Null: the refused reply never reached the messages table.
        assertNull(stored("Until six"));
    }

    @Test
    public void aBubbleReplyTheServerRefusesIsToldAndLeavesTheList() throws Exception {
        // Dan's picture came in on 2125550120, a line that is not alice's (it is Bob's): the server refuses her reply from it.
        String id = storedPicture("session_id=s-alice-dan-sms&from_num=2125550100");
        push("type", "mms", "session_id", "s-alice-dan-sms", "id", id, "from_num", "2125550111", "dialed", "2125550120", "media_type", "image/jpeg",
                "timestamp", "2026-01-01 12:10:00");
        // Waits for the bubble metadata as well as the notification, since the bubble intent is
        // read from it next.
        assertTrue(await(() -> notification("s-alice-dan-sms") != null && notification("s-alice-dan-sms").getBubbleMetadata() != null));
        // The bubble's PendingIntent is opened by building its saved intent directly into the
        // bubble activity.
        Intent bubble = shadowOf(notification("s-alice-dan-sms").getBubbleMetadata().getIntent()).getSavedIntent();
        ChatAndSmsDetailsBubbleActivity conversation = Robolectric.buildActivity(ChatAndSmsDetailsBubbleActivity.class, bubble).setup().get();
        // "Is my order ready?" is earlier history in this session, so its presence shows the
        // bubble loaded the conversation.
        assertTrue(await(() -> conversation.messageAdapter.messages.stream().anyMatch(m -> "Is my order ready?".equals(m.text))));

        conversation.messageText.setText("Until six");
        // Sends from the bubble's own text box and button rather than the notification action.
        conversation.findViewById(R.id.chat_send_button).performClick();
        // The refusal appears as text anywhere in the bubble's window.
        assertTrue(await(() -> TestEnvironment.texts(conversation.getWindow().getDecorView()).contains(app.getString(R.string.failed_to_send_mms))));
        // The unsent text must also leave the adapter's message list.
        assertTrue(await(() -> conversation.messageAdapter.messages.stream().noneMatch(m -> "Until six".equals(m.text))));
        assertNull(stored("Until six"));
    }

    /** A small picture message the server holds, in the session these parameters name; its id. */
    private static String storedPicture(String session) throws Exception {
        // A 40×30 ARGB bitmap is enough to produce a valid JPEG at quality 90.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Posted as user 101 (alice) with the session parameters appended; the JPEG goes as
        // single-line Base64 (NO_WRAP), then URL-encoded so '+', '/' and '=' survive the form
        // body, and the id field of the JSON reply is returned.
        return new JSONObject(ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), "object=message&action=create&domain=acme.example&user=101&"
                + session + "&message=image&format=json&data=" + URLEncoder.encode(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP), "utf-8"),
                new MutableInteger(), "test")).getString("id");
    }

    /** The message with this text the server holds, or null. */
    private static JSONObject stored(String text) {
        try {
            // The server's messages table comes back as JSON text and is scanned in order; the
            // first message whose text equals the given one is returned.
            JSONArray messages = new JSONArray(TestEnvironment.start().table("messages"));
            // optString gives "" when a message has no text, so such entries never match a
            // non-empty text.
            for (int i = 0; i < messages.length(); i++) if (text.equals(messages.getJSONObject(i).optString("text"))) return messages.getJSONObject(i);
            return null;
        } catch (Exception e) {
            // Checked exceptions are wrapped so this helper can be called inside await's lambdas.
            throw new RuntimeException(e);
        }
    }

    /** The user types a reply into the notification's Reply action and sends it. */
    private void reply(Notification n, String text) throws Exception {
        // The first action is taken to be Reply, with one remote input.
        Notification.Action reply = n.actions[0];
        Intent typed = new Intent();
        Bundle results = new Bundle();
        // The typed text is stored under the input's own result key, which is the key the app
        // reads it back by.
        results.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), text);
        // Packs the results into the fill-in intent the way the system does for a typed reply.
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, results);
        // The fill-in intent's extras are merged into the action's PendingIntent when it is sent,
        // so the app receives the text.
        reply.actionIntent.send(app, 0, typed);
    }

    @Test
    public void picturePushPostsANotificationShowingThePicture() throws Exception {
        // Carol's picture in a group, as the server holds it; the push names it.
        String id = storedPicture("session_id=g-pictures&destination=102,103");
        // No text is sent: the notification must describe the media itself from media_type.
        push("type", "chat-media", "session_id", "g-pictures", "id", id, "from_uid", "103@acme.example", "media_type", "image/jpeg", "session_name", "Photos",
                "participants", "101@acme.example,102@acme.example,103@acme.example", "timestamp", "2026-01-01 12:02:00");
        assertTrue(await(() -> notification("g-pictures") != null));
        // The title only needs to contain Carol's name, since it is a group; the text must be
        // exactly "New image".
        assertTrue(text(notification("g-pictures")), text(notification("g-pictures")).matches(".*Carol Chen.* \\| New image"));
        List<NotificationCompat.MessagingStyle.Message> shown = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification("g-pictures")).getMessages();
        // The last line carries the picture itself: an image MIME type and a data URI.
        assertTrue(shown.get(shown.size() - 1).getDataMimeType().startsWith("image/") && shown.get(shown.size() - 1).getDataUri() != null);

        // Its bubble, the conversation's shortcut, opens the conversation with the picture.
        Intent bubble = shadowOf(notification("g-pictures").getBubbleMetadata().getIntent()).getSavedIntent();
        // The notification's shortcut id must match a dynamic shortcut the app published for this
        // conversation.
        assertTrue(ShortcutManagerCompat.getDynamicShortcuts(app).stream().anyMatch(s -> s.getId().equals(notification("g-pictures").getShortcutId())));
        ChatAndSmsDetailsBubbleActivity conversation = Robolectric.buildActivity(ChatAndSmsDetailsBubbleActivity.class, bubble).setup().get();
        // At least one message in the adapter shows the bubble opened the conversation with the
        // stored picture.
        assertTrue(await(() -> conversation.messageAdapter != null && conversation.messageAdapter.getItemCount() > 0));
    }

    @Test
    public void smsPushPostsANotificationNamedAfterTheContact() throws Exception {
        push("type", "sms", "session_id", "s-alice-dan-sms", "id", "push-7102", "from_num", "2125550111", "dialed", "2125550100",
                "text", "Do you deliver?", "timestamp", "2026-01-01 12:01:00");
        assertTrue(await(() -> notification("s-alice-dan-sms") != null));
        assertEquals("Dan Diaz | Do you deliver?", text(notification("s-alice-dan-sms")));
        reply(notification("s-alice-dan-sms"), "Yes, within the city");
        assertTrue(await(() -> stored("Yes, within the city") != null));
        JSONObject sent = stored("Yes, within the city");
        // The reply goes out from the dialed line: from_num is 2125550100, not the sender's
        // 2125550111.
        assertEquals("s-alice-dan-sms sms 2125550100", sent.getString("session_id") + " " + sent.getString("type") + " " + sent.getString("from_num"));
    }

    @Test
    public void newTokenIsRegisteredAndTokenRefreshPushRenewsTheApiToken() throws Exception {
        // The token is handed over as the messaging service receives a new one.
        service.onNewToken("fcm-token-alice-1");
        StubServer server = TestEnvironment.start();
        assertTrue(await(() -> server.table("push").contains("\"device_token\":\"fcm-token-alice-1\"")));
        // The registration row names alice's user 101, her device's SIP address, the token and
        // "firebase" as its network.
        assertTrue(server.table("push").contains("\"user\":\"101\",\"device\":\"sip:101m@acme.example\",\"device_token\":\"fcm-token-alice-1\",\"network\":\"firebase\""));

        // The access token is saved before the refresh push, so a change can be detected.
        String before = ApiManager.accessToken;
        push("alert", "token_refresh");
        // A non-null value that differs from the saved one means the API token was renewed.
        assertTrue(await(() -> ApiManager.accessToken != null && !ApiManager.accessToken.equals(before)));
    }

    @Test
    public void callPushWakesTheClosedAppIntoAnIncomingTelecomCall() throws Exception {
        // The user has left the app: the main screen is gone.
        Instrumentation system = ActivityThread.currentActivityThread().getInstrumentation();
        // Pause, stop and destroy run through the instrumentation in order, as when the user
        // leaves, so the push must bring the call up with no main screen open.
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnDestroy(main);
        // Audio permission is granted before the push arrives, as the call needs the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // callername is empty, so the name checked below has to come from the contact with this
        // number; timestamp_push is the current time, so the push is a fresh one.
        push("alert", "call", "callId", "push-call-9", "phonenumber", "2125550111", "callername", "", "timestamp_push", String.valueOf(System.currentTimeMillis()));
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        assertTrue(await(() -> !shadowOf(telecom).getAllIncomingCalls().isEmpty()));
        Bundle call = shadowOf(telecom).getAllIncomingCalls().get(0).extras;
        // The incoming call's address is the pushed number as a SIP URI: "sip:2125550111".
        assertEquals("sip:2125550111", call.getParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS).toString());
        Bundle extras = call.getBundle(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS);
        // Dan Diaz is the contact behind 2125550111, taken from the contacts since the push named
        // no caller.
        assertEquals("Dan Diaz", extras.getString("EXTRA_CALLER_NAME"));
        assertEquals("push-call-9", extras.getString("EXTRAS_CALL_ID"));
    }
}
