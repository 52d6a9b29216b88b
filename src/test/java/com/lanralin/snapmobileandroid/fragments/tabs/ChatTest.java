/*
 * Drives the app's chat tab under Robolectric against the local server that TestEnvironment
 * starts, checking what the screen shows and what the server stores. Each test logs in, opens the
 * tab, taps rows, menu items and dialogs through small helpers, then polls the server's API
 * through server() or asUser() until the expected state appears. Server data persists from test to
 * test, so some tests delete what they create and some matches are written to skip rows that
 * earlier tests leave behind. The @After method waits for the app's background reads to finish, so
 * that no late result reaches the next test's screen.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.fragments.ServerState;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The logged-in activity. JUnit builds a new instance for each test, so it starts out null and
     * is set either by openChatTab or by a test that logs in before seeding the server.
     */
    LinphoneActivity main;

    /**
     * Logs in on first use, waits for the tab bar to have tabs, clicks the tab whose text equals
     * the chat title string, and returns the chat list once it is shown. If no tab matches, the
     * final await fails the test.
     */
    RecyclerView openChatTab() throws Exception {
        if (main == null) main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.getTabCount() > 0));
        TabLayout tabs = TabFragment.tabLayout;
        String title = main.getString(R.string.title_chat);
        // String.valueOf turns a null tab text into "null", so a tab without text is skipped
        // instead of throwing. The loop does not stop at the first match, so every tab with that
        // title is clicked.
        for (int i = 0; i < tabs.getTabCount(); i++) if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).view.performClick();
        assertTrue(await(() -> main.findViewById(R.id.chat_list) != null && main.findViewById(R.id.chat_list).isShown()));
        return main.findViewById(R.id.chat_list);
    }

    /** Taps the row of a list that shows the text, scrolling to it. */
    static void tap(RecyclerView list, String text) throws Exception {
        // row() has already asserted that the text is shown, so the click lands on a row that is
        // attached to the list.
        row(list, text).performClick();
    }

    /**
     * Waits until shows() has scrolled the text into view, then searches only the children
     * currently attached to the list. Offscreen rows are recycled and cannot be found this way,
     * which is why the scrolling in shows() must run first.
     */
    public static View row(RecyclerView list, String text) throws Exception {
        // The text is the assertion message, so a failure names the missing row.
        assertTrue(text, await(() -> shows(list, text)));
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    /** Whether a row of the list shows the text, scrolling through the list to find it. */
    static boolean shows(RecyclerView list, String text) {
        // Returning false for a null list or adapter lets awaited checks run before the view or
        // its adapter exists, for example when findViewById still returns null.
        if (list == null || list.getAdapter() == null) return false;
        // Scrolls one adapter position at a time until the text appears or every position has been
        // tried. For a text at position 7 of 10 items, positions 0 through 7 are scrolled to. The
        // test stops early once the text is found.
        for (int p = 0; p < list.getAdapter().getItemCount() && !texts(list).contains(text); p++) {
            list.scrollToPosition(p);
            // Measures and lays the list out again at its current size after each scroll, so the
            // rows for the new position are bound and attached before texts() reads them.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        // Checked once more after the loop, because the loop body never runs for an empty adapter
        // and the last scroll may be the one that showed the text.
        return texts(list).contains(text);
    }

    /** Back from a conversation to the chat tab. */
    private RecyclerView back() throws Exception {
        // Back from an open conversation must reach the shown chat list. The list found here
        // replaces any earlier reference, because the tab rebuilds it.
        main.onBackPressed();
        assertTrue(await(() -> main.findViewById(R.id.chat_list) != null && main.findViewById(R.id.chat_list).isShown()));
        return main.findViewById(R.id.chat_list);
    }

    /**
     * Waits until the conversation's message list is on screen, so a call made right after a tap
     * or a send acts on the opened conversation.
     */
    RecyclerView messages() throws Exception {
        assertTrue(await(() -> main.findViewById(R.id.chat_message_list) != null && main.findViewById(R.id.chat_message_list).isShown()));
        return main.findViewById(R.id.chat_message_list);
    }

    /** What the server holds for alice, read through its API. */
    static String server(String params) throws Exception {
        // Goes through the app's own ApiManager with the host of the current User.user, adding the
        // fixed domain, user and format=json parameters. The caller must URL-encode values itself,
        // as the %20 in seeded messages shows. The raw response body is returned.
        return ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), params + "&domain=acme.example&user=101&format=json", new MutableInteger(), "test");
    }

    /** The user's session on the server whose last message is this text, or null. */
    private static JSONObject sessionWithLast(String text) throws Exception {
        // Reads every session of the user and returns the first one whose last_mesg equals the
        // text exactly, so a test can find a session that the app created without knowing its id.
        JSONArray all = new JSONArray(server("object=messagesession&action=read"));
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("last_mesg").equals(text)) return all.getJSONObject(i);
        return null;
    }

    /** Taps the conversation menu's item with this title. */
    void menu(int title) throws Exception {
        // The toolbar menu can fill in after the conversation opens, so the item is awaited before
        // its id is fired with flags 0.
        String name = main.getString(title);
        Menu menu = main.toolbar.getMenu();
        assertTrue(name, await(() -> item(menu, name) != null));
        menu.performIdentifierAction(item(menu, name).getItemId(), 0);
    }

    private static MenuItem item(Menu menu, String title) {
        // Matches by title string, because only the title resource is known to the tests.
        for (int i = 0; i < menu.size(); i++) if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) return menu.getItem(i);
        return null;
    }

    private static void confirm() throws Exception {
        // Waits until the newest dialog is a showing AlertDialog, then clicks its positive button.
        // Called too early, it would find the older dialog or none at all.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void send(String text) {
        ((EditText) main.findViewById(R.id.chat_edit_text)).setText(text);
        main.findViewById(R.id.chat_send_button).performClick();
    }

    /**
     * Each test ends once the background reads its steps started are done (a sent text's chat event reads the open
     * conversation again): a read ending later posts its list during Robolectric's set-up of the next test, which runs
     * it before there is an ActivityThread, and laying this screen out then fails measuring its text. A chat list read
     * still on its way would also replace the next test's list with an older one.
     */
    @After
    public void awaitBackgroundReads() throws Exception {
        // Casts the app's shared executor so that getActiveCount can be read. The cast throws if
        // the executor is of another kind.
        ThreadPoolExecutor background = (ThreadPoolExecutor) LinphoneActivity.executor;
        // Both conditions must hold together. A thread can be idle while a conversation list
        // update is still flagged, and the flag can clear while a read is still running.
        assertTrue(await(() -> background.getActiveCount() == 0 && !com.lanralin.snapmobileandroid.objects.ConversationsList.isUpdating));
    }

    @Test
    public void chatTabListsConversationsAndOpeningOneLoadsItsMessagesAndMarksItRead() throws Exception {
        RecyclerView list = openChatTab();
        assertTrue(await(() -> shows(list, "Support team") && shows(list, "Queue is busy today") && shows(list, "Dan Diaz") && shows(list, "Bob Brown")));
        server("object=messagesession&action=update&session_id=s-alice-bob&last_status=unread");
        tap(list, "Bob Brown");
        RecyclerView messages = messages();
        assertTrue(await(() -> shows(messages, "Lunch at noon?") && shows(messages, "Sure") && shows(messages, "See you there")));
        // Polls the server, because the app marks the session read in the background. call() lets
        // the JSON parsing throw inside the lambda.
        assertTrue(await(() -> call(() -> new JSONArray(server("object=messagesession&action=read&session_id=s-alice-bob"))
                .getJSONObject(0).getString("last_status").equals("read"))));

        // A long press on a message copies it.
        row(messages, "Lunch at noon?").findViewById(R.id.text_message_body).performLongClick();
        // A long press on the message body must place exactly that text as the first item of the
        // primary clip, and show the copied notice somewhere in the window.
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Lunch at noon?", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
        assertTrue(await(() -> texts(main.getWindow().getDecorView()).contains(main.getString(R.string.copied_to_clipboard))));
    }

    @Test
    public void sentChatAndSmsTextsReachTheServerAndTheList() throws Exception {
        RecyclerView list = openChatTab();
        tap(list, "Bob Brown");
        RecyclerView messages = messages();
        assertTrue(await(() -> shows(messages, "See you there")));
        send("On my way");
        assertTrue(await(() -> shows(messages, "On my way")));
        assertTrue(await(() -> call(() -> server("object=message&action=read&session_id=s-alice-bob").contains("On my way"))));
        main.onBackPressed();
        assertTrue(await(() -> shows(main.findViewById(R.id.chat_list), "On my way")));

        tap(main.findViewById(R.id.chat_list), "Dan Diaz");
        RecyclerView sms = messages();
        assertTrue(await(() -> shows(sms, "Is my order ready?")));
        send("Open until six");
        assertTrue(await(() -> call(() -> {
            // Index 0 of the default read must be the text just sent, with type sms and the user's
            // SMS line as from_num.
            JSONArray m = new JSONArray(server("object=message&action=read&session_id=s-alice-dan-sms"));
            return m.getJSONObject(0).getString("text").equals("Open until six") && m.getJSONObject(0).getString("type").equals("sms")
                    && m.getJSONObject(0).getString("from_num").equals("2125550100");
        })));
        main.onBackPressed();
        assertTrue(await(() -> shows(main.findViewById(R.id.chat_list), "Open until six")));
    }

    @Test
    public void aLongLastMessageLeavesTheConversationsNameItsLine() throws Exception {
        tap(openChatTab(), "Bob Brown");
        messages();
        // Each repeat is 71 characters, so four repeats give 284 characters, and trimming the
        // final space leaves 283. That is long enough to overflow the row's width.
        String text = "The quarterly review plan: agenda, rooms, slides and who brings lunch. ".repeat(4).trim();
        send(text);
        View row = row(back(), text);
        // A positive width for the name view means the long last message did not squeeze the
        // conversation's name out of the row. The message itself must be cut to a single line.
        assertTrue(ContactsTest.find(row, TextView.class, t -> t.getText().toString().equals("Bob Brown")).getWidth() > 0);
        assertEquals(1, ContactsTest.find(row, TextView.class, t -> t.getText().toString().equals(text)).getLineCount());
    }

    @Test
    public void cameraPictureIsSentToTheChatAndAsMms() throws Exception {
        tap(openChatTab(), "Bob Brown");
        RecyclerView messages = messages();
        takePicture(Color.BLUE);
        // Waits until the newest stored message is the picture. In the chat session it is stored
        // as chat-media, and the next assertions require a JPEG media type.
        assertTrue(await(() -> call(() -> new JSONArray(server("object=message&action=read&session_id=s-alice-bob")).getJSONObject(0).getString("type").equals("chat-media"))));
        JSONObject picture = new JSONArray(server("object=message&action=read&session_id=s-alice-bob")).getJSONObject(0);
        assertEquals("image/jpeg", picture.getString("media_type"));
        // The adapter must hold at least the three seeded messages plus the picture, and earlier
        // tests may have added more.
        assertTrue(messages.getAdapter().getItemCount() >= 4);

        tap(back(), "Dan Diaz");
        messages();
        takePicture(Color.RED);
        // The same camera step in the SMS session must produce an mms message that comes from the
        // user's SMS line.
        assertTrue(await(() -> call(() -> new JSONArray(server("object=message&action=read&session_id=s-alice-dan-sms")).getJSONObject(0).getString("type").equals("mms"))));
        assertEquals("2125550100", new JSONArray(server("object=message&action=read&session_id=s-alice-dan-sms")).getJSONObject(0).getString("from_num"));
    }

    /** Paperclip, camera; the camera app writes a photo where it was asked to and returns. */
    private void takePicture(int color) throws Exception {
        // Opens the attach dialog and picks the camera option, which starts a capture intent for a
        // result. Robolectric records that intent rather than starting a camera.
        main.findViewById(R.id.chat_attach_layout).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.attach_camera) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.attach_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // The app names its output file through EXTRA_OUTPUT. The photo is written under the app's
        // external DCIM directory, using that Uri's last path segment as the file name, so the
        // file exists where the app looks.
        Uri target = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(main.getExternalFilesDir(Environment.DIRECTORY_DCIM), target.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file is written before the result is delivered, otherwise the app would read a
        // missing photo. The data intent is null because the picture arrives through the output
        // file.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void pickedSmsLineSendsTheNextSms() throws Exception {
        tap(openChatTab(), "Dan Diaz");
        RecyclerView sms = messages();
        assertTrue(await(() -> shows(sms, "Is my order ready?")));
        TextView via = main.findViewById(R.id.send_sms_via);
        assertTrue(via.isShown() && via.getText().toString().endsWith("(212) 555-0100"));
        via.performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("(212) 555-0110")));
        ListView lines = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Position 1 and id 1 select the second line. getChildAt(1) needs the dialog's list to
        // have at least two children laid out.
        lines.performItemClick(lines.getChildAt(1), 1, 1);
        assertTrue(await(() -> main.findViewById(R.id.send_sms_via) != null && ((TextView) main.findViewById(R.id.send_sms_via)).getText().toString().endsWith("(212) 555-0110")));
        assertFalse(main.findViewById(R.id.chat_attach_layout).isShown());
        send("Texting from my second line");
        assertTrue(await(() -> call(() -> sessionWithLast("Texting from my second line") != null)));
        JSONObject session = sessionWithLast("Texting from my second line");
        assertEquals("2125550110", session.getString("smsani"));
        assertTrue(session.getString("participants").contains("2125550111"));
    }

    @Test
    public void newChatAndNewGroupStartWithTheFirstMessage() throws Exception {
        openChatTab();
        main.findViewById(R.id.new_chat_fab).performClick();
        tap(newChatContacts(), "Carol Chen");
        // The new-chat sheet stays the latest dialog while contacts are tapped, so its continue
        // button is reached through it.
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_new_chat).performClick();
        messages();
        send("Hi Carol");
        assertTrue(await(() -> call(() -> sessionWithLast("Hi Carol") != null)));
        assertEquals("101@acme.example,103@acme.example", sessionWithLast("Hi Carol").getString("participants"));

        main.onBackPressed();
        assertTrue(await(() -> shows(main.findViewById(R.id.chat_list), "Hi Carol")));
        main.findViewById(R.id.new_chat_fab).performClick();
        tap(newChatContacts(), "Bob Brown");
        tap(newChatContacts(), "Carol Chen");
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_new_chat).performClick();
        messages();
        send("Hello both");
        assertTrue(await(() -> call(() -> sessionWithLast("Hello both") != null)));
        String members = sessionWithLast("Hello both").getString("participants");
        assertTrue(members, members.contains("101@acme.example") && members.contains("102@acme.example") && members.contains("103@acme.example"));
    }

    @Test
    public void aPhoneGroupOfTwoContactsSharingOneNumberOpens() throws Exception {
        // Two of alice's contacts have the same cell number, written with its country code.
        asUser("alice@acme", "alice-pass-1", null, "object=contact&action=create&user=101&first_name=Hal&last_name=Hart&cell_number=12125550197");
        asUser("alice@acme", "alice-pass-1", null, "object=contact&action=create&user=101&first_name=Ivy&last_name=Hart&cell_number=12125550197");
        try {
            openChatTab();
            main.findViewById(R.id.new_chat_fab).performClick();
            tap(newChatContacts(), "Hal Hart");
            tap(newChatContacts(), "Ivy Hart");
            ShadowDialog.getLatestDialog().findViewById(R.id.continue_new_chat).performClick();
            messages();
        } finally {
            // Runs even when the test fails, and deletes every contact with the last name Hart
            // that the server's rows hold, so later tests do not list them.
            for (JsonObject c : ServerState.rows("contacts", c -> ServerState.s(c, "last_name").equals("Hart"))) server("object=contact&action=delete&contact_id=" + ServerState.s(c, "contact_id"));
        }
    }

    @Test
    public void aShortCodeWithinTheUsersOwnLineStartsAChat() throws Exception {
        // 55501 occurs inside alice's SMS line 2125550100 but is another number; the line itself is still refused.
        openChatTab();
        main.findViewById(R.id.new_chat_fab).performClick();
        newChatContacts();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.new_chat_filter)).setText("2125550100");
        sheet.findViewById(R.id.continue_new_chat).performClick();
        // The sheet stays open and shows the own-number message. The same sheet reference is then
        // reused for the second entry.
        assertTrue(await(() -> texts(sheet.getWindow().getDecorView()).contains(main.getString(R.string.cannot_add_own_number))));
        ((EditText) sheet.findViewById(R.id.new_chat_filter)).setText("55501");
        sheet.findViewById(R.id.continue_new_chat).performClick();
        messages();
        // The assertion message is the toolbar's text, so a failure shows what the toolbar held
        // instead of the short code.
        assertTrue(texts(main.toolbar), texts(main.toolbar).contains("55501"));
    }

    private static RecyclerView newChatContacts() throws Exception {
        // Waits for the sheet that holds the contact list. The list is read from the latest dialog
        // on each call, because tapping a contact may rebind it.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.all_users_rv) != null));
        return ShadowDialog.getLatestDialog().findViewById(R.id.all_users_rv);
    }

    @Test
    public void groupIsRenamedMutedAndLeft() throws Exception {
        main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        server("object=message&action=create&session_id=g-menu&destination=102,103&message=" + "Agenda%20attached");
        server("object=messagesession&action=update&session_id=g-menu&session_name=Planning");
        RecyclerView list = openChatTab();
        tap(list, "Planning");
        RecyclerView messages = messages();
        assertTrue(await(() -> shows(messages, "Agenda attached")));

        menu(R.string.name);
        // The rename prompt is an AlertDialog whose first EditText takes the new name before it is
        // confirmed.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Launch plan");
        confirm();
        assertTrue(await(() -> call(() -> new JSONArray(server("object=messagesession&action=read&session_id=g-menu")).getJSONObject(0).getString("session_name").equals("Launch plan"))));
        assertTrue(texts(main.toolbar).contains("Launch plan"));
        // Reopened, the conversation shows the change among its messages.
        tap(back(), "Launch plan");
        // The rename notice joins the named_the_group string and the new name with one space, and
        // appears only after the conversation is reopened.
        assertTrue(await(() -> call(() -> shows(messages(), main.getString(R.string.named_the_group) + " Launch plan"))));

        menu(R.string.mute);
        assertTrue(await(() -> call(() -> new JSONArray(server("object=messagesession&action=read&session_id=g-menu")).getJSONObject(0).getString("muted").equals("yes"))));

        menu(R.string.delete);
        confirm();
        // After the delete, the user's own read of the session returns an empty array.
        assertTrue(await(() -> call(() -> new JSONArray(server("object=messagesession&action=read&session_id=g-menu")).length() == 0)));
        // The raw sessions table still holds the row, with only the two other members left as
        // participants. The check runs only for a row with that id.
        JSONArray sessions = new JSONArray(TestEnvironment.start().table("sessions"));
        for (int i = 0; i < sessions.length(); i++) {
            if (sessions.getJSONObject(i).getString("session_id").equals("g-menu")) {
                assertEquals("[\"102@acme.example\",\"103@acme.example\"]", sessions.getJSONObject(i).getJSONArray("participants").toString());
            }
        }
        assertTrue(await(() -> main.findViewById(R.id.chat_list) != null && main.findViewById(R.id.chat_list).isShown()));
    }

    @Test
    public void deletedConversationLeavesServerAndList() throws Exception {
        main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        // Seeds an SMS session from the user's line to a number with no contact, so the row is
        // found by its last message.
        server("object=message&action=create&session_id=d-erin&destination=2125550112&from_num=2125550100&message=Invoice%20sent");
        RecyclerView list = openChatTab();
        tap(list, "Invoice sent");
        assertTrue(await(() -> call(() -> shows(messages(), "Invoice sent"))));
        menu(R.string.delete);
        confirm();
        // The delete is confirmed once the server's session list no longer names the id.
        assertTrue(await(() -> call(() -> !server("object=messagesession&action=read").contains("d-erin"))));
        // The app sends the delete in the background; the list's own read on return may reach the server first.
        ChatAndSMSFragment.instance.reload();
        assertTrue(await(() -> main.findViewById(R.id.chat_list) != null && main.findViewById(R.id.chat_list).isShown()
                && shows(main.findViewById(R.id.chat_list), "Bob Brown") && !shows(main.findViewById(R.id.chat_list), "Invoice sent")));
    }

    @Test
    public void unnamedGroupRowReadsItsMembersNames() throws Exception {
        // A group without a session_name must be shown with its members' names joined by " and ".
        main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        server("object=message&action=create&session_id=g-unnamed&destination=102,103&message=Who%20is%20in");
        RecyclerView list = openChatTab();
        assertTrue(await(() -> shows(list, "Bob Brown and Carol Chen")));
        // Deleted, so later tests find Bob's own row as the one showing his name.
        server("object=messagesession&action=delete&session_id=g-unnamed");
    }

    @Test
    public void participantNoticeGetsNoRow() throws Exception {
        main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        server("object=message&action=create&session_id=g-notice&destination=102,103&message=Welcome%20aboard");
        // The server's notice of an added participant, kept in the session for its notifications (the API makes none).
        Object store = stubField(TestEnvironment.start(), "st");
        JsonObject notice = JsonParser.parseString("{\"id\":\"n-1\",\"session_id\":\"g-notice\",\"type\":\"chat-participant-add-notification\","
                + "\"text\":\"103@acme.example\",\"sender\":\"101\",\"from_uid\":\"101@acme.example\"}").getAsJsonObject();
        notice.addProperty("t", System.currentTimeMillis() / 1000 - 60);
        // Holds that object's monitor while appending, so any code that synchronizes on the same
        // object never sees the array in the middle of a change.
        synchronized (store) {
            ((JsonObject) stubField(store, "db")).getAsJsonArray("messages").add(notice);
        }
        tap(openChatTab(), "Welcome aboard");
        RecyclerView messages = messages();
        assertTrue(await(() -> shows(messages, "Welcome aboard")));
        // Only the real message may get a row. A second item would mean the participant notice had
        // been drawn.
        assertEquals(1, messages.getAdapter().getItemCount());
        server("object=messagesession&action=delete&session_id=g-notice");
    }

    private static Object stubField(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's exact class, not on its
        // superclasses, and throws NoSuchFieldException when the name is absent. setAccessible
        // lets a private field be read.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Another user, on their own device, logs in (with the MFA passcode when given) and calls the server's API. */
    public static String asUser(String login, String password, String passcode, String params) throws Exception {
        // The login is URL-encoded but the password and passcode are sent as they are, so they
        // must already be safe in a form body.
        String client = "&client_id=acme-mobile&client_secret=acme-mobile-secret";
        String token = new JSONObject(post("/ns-api/oauth2/token/", "grant_type=password&username=" + URLEncoder.encode(login, "UTF-8") + "&password=" + password + client, null)).getString("access_token");
        // With a passcode, the first token is exchanged in a second grant, and only the token from
        // that grant is used for the API call.
        if (passcode != null) token = new JSONObject(post("/ns-api/oauth2/token/", "grant_type=mfa&passcode=" + passcode + "&access_token=" + token + client, null)).getString("access_token");
        // Unlike server(), only the domain and format are added, so params must carry any user
        // parameter themselves.
        return post("/ns-api/", params + "&domain=acme.example&format=json", token);
    }

    private static String post(String path, String body, String bearer) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestEnvironment.start().url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The token endpoint is called without a bearer token, and the API call is made with one.
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException when the server answers with an error status, so a
        // failed call ends the test instead of returning a body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void muteShowsTheSessionsFlagAndATapTogglesIt() throws Exception {
        main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        // The mute flag is set on the server before the tab opens, so the checked menu item can
        // only come from the session data.
        server("object=messagesession&action=update&session_id=s-alice-bob&muted=yes");
        RecyclerView list = openChatTab();
        // Bob's own row: a group row an earlier test left in the list until its reload reads "Bob Brown and ...".
        assertTrue(await(() -> {
            // Prepending a newline lets the name at the very start of a row match the same
            // line-bounded pattern as a name further down, so a group row reading "... and ..." is
            // not taken. performClick returns true, which ends the wait.
            for (int i = 0; i < list.getChildCount(); i++) if (("\n" + texts(list.getChildAt(i))).contains("\nBob Brown\n")) return list.getChildAt(i).performClick();
            return false;
        }));
        messages();
        String mute = main.getString(R.string.mute);
        assertTrue(await(() -> item(main.toolbar.getMenu(), mute) != null && item(main.toolbar.getMenu(), mute).isChecked()));
        menu(R.string.mute);
        // The menu item toggles at once, without a wait, while the server update is polled
        // separately.
        assertFalse(item(main.toolbar.getMenu(), mute).isChecked());
        assertTrue(await(() -> call(() -> new JSONArray(server("object=messagesession&action=read&session_id=s-alice-bob")).getJSONObject(0).getString("muted").equals("no"))));
    }

    @Test
    public void textsSentQuicklyReachTheServerInOrder() throws Exception {
        tap(openChatTab(), "Bob Brown");
        RecyclerView messages = messages();
        assertTrue(await(() -> shows(messages, "See you there")));
        // Eight sends are issued back to back without waiting in between, so the app has several
        // sends outstanding at the same time.
        for (int i = 1; i <= 8; i++) send("Quick " + i);
        StringBuilder stored = new StringBuilder();
        assertTrue(await(() -> call(() -> {
            stored.setLength(0);
            JSONArray m = new JSONArray(server("object=message&action=read&session_id=s-alice-bob&order=asc"));
            // substring(6) drops "Quick ", so "Quick 3" adds "3". The builder is reset on each
            // poll.
            for (int i = 0; i < m.length(); i++) if (m.getJSONObject(i).getString("text").startsWith("Quick ")) stored.append(m.getJSONObject(i).getString("text").substring(6));
            // The wait requires exactly eight digits, so a repeated send makes the count pass
            // eight and the wait never succeeds.
            return stored.length() == 8;
        })));
        assertEquals("12345678", stored.toString());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first and checks the root before its children, so the first match in
        // tree order is returned, or null when there is none.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Lets check lambdas throw checked exceptions, such as those from JSON parsing or server
     * calls.
     */
    interface Check { boolean get() throws Exception; }

    static boolean call(Check c) {
        try {
            return c.get();
        } catch (Exception e) {
            // Wraps the cause in an unchecked exception, so a throwing check surfaces as a
            // RuntimeException instead of returning false.
            throw new RuntimeException(e);
        }
    }
}
