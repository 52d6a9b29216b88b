/*
 * Drives the voicemail tab under Robolectric and compares it with the audio rows that ServerState
 * reads back from the server. Each test logs a user in, selects the voicemail page, and waits
 * until all three folder states are DATA before acting on row views and checking both the screen
 * and the server. Spinner position f stands for the server type FOLDERS[f]. Helpers find rows by
 * caller name among the RecyclerView's attached children, expand them, answer the forward and
 * confirm dialogs, and poll with await because loads and updates finish on other threads.
 * VoicemailFragment keeps its folder state in static fields, which @Before resets. Some tests
 * change another user's mailbox that later tests read.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static com.lanralin.snapmobileandroid.fragments.ServerState.rows;
import static com.lanralin.snapmobileandroid.fragments.ServerState.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.core.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** The voicemail tab of alice (101) against the stand-in server's mailbox. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailTest {
    /**
     * Server type for each spinner position: 0 for New, 1 for Saved, 2 for Trash. The empty
     * messages in foldersListWhatTheServerHolds follow the same order.
     */
    private static final String[] FOLDERS = {"vmail/new", "vmail/save", "trash"};
    private LinphoneActivity main;
    /**
     * The fragment's root view, captured after the folders have loaded. texts(page) gives all of
     * its text for assertions and failure messages.
     */
    private View page;

    @Before
    public void freshProcess() {
        // These fields are static and survive between tests in one JVM. Without the reset,
        // openTabPage could see an earlier test's DATA and stop waiting before this session's
        // folders load.
        VoicemailFragment.newTabState = VoicemailFragment.savedTabState = VoicemailFragment.otherTabState = TabFragment.State.START;
        VoicemailFragment.currentScreen = VoicemailFragment.currentTab = 0;
    }

    private void openTab() throws Exception {
        openTab("alice@acme", "alice-pass-1");
    }

    /**
     * Tests that act as another extension log in with that user's credentials instead of alice's.
     */
    private void openTab(String username, String password) throws Exception {
        main = TestEnvironment.logIn(username, password);
        assertTrue(await(() -> TabFragment.tabLayout != null));
        openTabPage();
    }

    private void openTabPage() throws Exception {
        // Selects the tab the adapter reports for page 2, not tab index 2 itself.
        TabFragment.tabLayout.getTabAt(TabFragment.getInstance().adapter.getPageTabPosition(2)).select();
        // The check getActivity() == main rules out a fragment left over from an earlier session's
        // activity.
        assertTrue(await(() -> VoicemailFragment.getInstance() != null && VoicemailFragment.getInstance().getActivity() == main
                && VoicemailFragment.getInstance().isResumed()));
        // A user acts on the folders once they have loaded; a late load would replace the rows.
        assertTrue(await(() -> VoicemailFragment.newTabState == TabFragment.State.DATA
                && VoicemailFragment.savedTabState == TabFragment.State.DATA && VoicemailFragment.otherTabState == TabFragment.State.DATA));
        // Captured only after loading, so the view belongs to the instance whose rows the test
        // will act on.
        page = VoicemailFragment.getInstance().getView();
    }

    /**
     * Switches folder by spinner position and then runs the main looper's pending work, so the
     * switch has happened before the caller looks for rows.
     */
    private void folder(int position) {
        ((CustomSpinner) main.findViewById(R.id.nav_spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    private static List<JsonObject> mailbox(String owner, String folder) throws Exception {
        // Filters the server's audio rows by owner extension and folder type. For example,
        // mailbox("101", "vmail/new") gives alice's New messages.
        return rows("audio", a -> s(a, "owner").equals(owner) && s(a, "type").equals(folder));
    }

    /** The shown row of a caller in the open folder. */
    private View row(String caller) throws Exception {
        RecyclerView list = VoicemailFragment.getInstance().listView;
        View[] found = new View[1];
        // The failure message carries the page's text, so a missing row shows what was on screen.
        assertTrue(caller + " in\n" + texts(page), await(() -> {
            // The list can be left holding its rows unlaid (0x0, its layout asked for and its parents not): ask again, as a
            // device's next frame would.
            if (list.isLayoutRequested()) list.requestLayout();
            // found[0] carries the match out of the lambda, which cannot assign a local directly.
            return (found[0] = shownRow(caller)) != null;
        }));
        return found[0];
    }

    /** The row of a caller that the open folder shows now, if any. */
    private static View shownRow(String caller) {
        RecyclerView list = VoicemailFragment.getInstance().listView;
        View found = null;
        // Searches only attached children, so a row scrolled off screen is never found. If several
        // match, the last child in layout order is kept.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(caller)) found = list.getChildAt(i);
        return found;
    }

    private View expand(String caller) throws Exception {
        View row = row(caller);
        // A tap on the row toggles its expanded section. The wait ensures the buttons inside it
        // are visible before anyone clicks them.
        row.performClick();
        assertTrue(await(() -> row.findViewById(R.id.voicemailExpandedLayout).isShown()));
        return row;
    }

    /** Forwards the message of a caller in the open folder to the first colleague whose row shows the name. */
    private void forward(String caller, String colleague) throws Exception {
        // The forward button opens a dialog listing colleagues. The wait covers both the dialog
        // and its list existing.
        expand(caller).findViewById(R.id.voicemailForward).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.contact_data_forward_voicemail) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView contacts = dialog.findViewById(R.id.contact_data_forward_voicemail);
        View[] pick = new View[1];
        assertTrue(texts(contacts), await(() -> {
            // Rescans the attached children on each poll, because the colleague list can fill
            // after the dialog shows.
            for (int i = 0; i < contacts.getChildCount(); i++) if (texts(contacts.getChildAt(i)).contains(colleague)) pick[0] = contacts.getChildAt(i);
            return pick[0] != null;
        }));
        // Selects the colleague first, then presses the positive button. The forward is sent only
        // on that press.
        pick[0].performClick();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void confirm() throws Exception {
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation may be either an AppCompat dialog or a platform AlertDialog, and the
        // two expose the positive button through different classes.
        View yes = dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        yes.performClick();
    }

    @Test
    public void foldersListWhatTheServerHolds() throws Exception {
        openTab();
        String[] empty = {main.getString(R.string.no_voicemail_new_message), main.getString(R.string.no_voicemail_saved_message),
                main.getString(R.string.no_voicemail_trash_message)};
        // Checks all three folders in spinner order against the same user's rows on the server.
        for (int f = 0; f < 3; f++) {
            folder(f);
            List<JsonObject> held = mailbox("101", FOLDERS[f]);
            // Copied into an effectively final local so the lambda can index empty[].
            int folder = f;
            assertTrue(FOLDERS[f] + ":\n" + texts(page), await(() -> {
                String shown = texts(page);
                // An empty folder must show its own empty message. A non-empty one must show every
                // caller's FromName and must not show the empty message.
                if (held.isEmpty()) return shown.contains(empty[folder]);
                for (JsonObject v : held) if (!shown.contains(s(v, "FromName"))) return false;
                return !shown.contains(empty[folder]);
            }));
        }
    }

    @Test
    public void aNewSessionReadsTheFolders() throws Exception {
        openTab();
        // The second login starts a new session. Every new message on the server must be listed
        // again, found through row().
        TestEnvironment.logOutAndClose(main);
        openTab();
        for (JsonObject v : mailbox("101", "vmail/new")) row(s(v, "FromName"));
    }

    @Test
    public void newMessagesCountOnTheTabBadge() throws Exception {
        openTab();
        int position = TabFragment.getInstance().adapter.getPageTabPosition(2);
        // The badge number must equal the count of alice's New rows on the server, for example 3
        // rows giving a badge of 3.
        int count = mailbox("101", "vmail/new").size();
        assertTrue(await(() -> TabFragment.tabLayout.getTabAt(position).getBadge() != null
                && TabFragment.tabLayout.getTabAt(position).getBadge().getNumber() == count));
    }

    @Test
    public void theBadgeGoesWhenNoNewMessageIsLeft() throws Exception {
        openTab();
        folder(1);
        // Forwarding from Saved to Carol (extension 103) must add a row to her New folder.
        // Exceptions while reading the server count as not done yet.
        forward("Bob Brown", "Carol");
        assertTrue(await(() -> {
            try {
                return !mailbox("103", "vmail/new").isEmpty();
            } catch (Exception e) {
                return false;
            }
        }));
        TestEnvironment.logOutAndClose(main);
        // Logs in as the receiving user to check her badge.
        openTab("carol@acme", "carol-pass-3");
        folder(0);
        int position = TabFragment.getInstance().adapter.getPageTabPosition(2);
        assertTrue(await(() -> TabFragment.tabLayout.getTabAt(position).getBadge() != null));
        // Saves every New message, so each one leaves New.
        for (JsonObject v : mailbox("103", "vmail/new")) expand(s(v, "FromName")).findViewById(R.id.voicemailSave).performClick();
        // The badge must be removed, not set to zero, once New is empty.
        assertTrue(await(() -> TabFragment.tabLayout.getTabAt(position).getBadge() == null));
        // Carol leaves as a user does: the next session's folders hold none of her messages.
        TestEnvironment.logOutAndClose(main);
    }

    @Test
    public void tappingAMessagePlaysIt() throws Exception {
        // Every source reports a 3000 ms duration. So the seek bar max becomes 3000 and the total
        // time reads "0:03".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        openTab();
        folder(1);
        View row = expand("Bob Brown");
        VoicemailFragment fragment = VoicemailFragment.getInstance();
        // The seek bar shows and the progress bar hides once the player has prepared the message.
        assertTrue(await(() -> row.findViewById(R.id.seekbarLayout).isShown() && !row.findViewById(R.id.seekbarProgressBar).isShown()));
        assertEquals(3000, fragment.seekBar.getMax());
        row.findViewById(R.id.voicemailPlayButton).performClick();
        assertTrue(fragment.mediaPlayer.isPlaying());
        // While playing, the button shows the pause icon.
        assertEquals(R.drawable.ic_baseline_pause_gray, shadowOf(((android.widget.ImageView) row.findViewById(R.id.voicemailPlayButton)).getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.voicemailPlayButton).performClick();
        assertTrue(!fragment.mediaPlayer.isPlaying());
        assertEquals("0:03", ((android.widget.TextView) row.findViewById(R.id.voicemailTotalTime)).getText().toString());
        // Played to the end, Play starts the message again from the start.
        row.findViewById(R.id.voicemailPlayButton).performClick();
        // Runs the main looper 3500 ms forward, past the 3000 ms end, so playback reaches its end
        // before Play is pressed again.
        ShadowLooper.idleMainLooper(3500, java.util.concurrent.TimeUnit.MILLISECONDS);
        row.findViewById(R.id.voicemailPlayButton).performClick();
        assertTrue(await(() -> fragment.mediaPlayer.isPlaying()));
        // A position under 1000 ms shows playback restarted near 0 rather than resuming at 3000.
        assertTrue(fragment.mediaPlayer.getCurrentPosition() < 1000);
    }

    @Test
    public void anOpenMessageThatLeavesItsFolderTakesItsPlayerAlong() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        openTab();
        folder(0);
        expand("Dan Diaz").findViewById(R.id.voicemailSave).performClick();
        // Saving the message removes it from New, freeing its row for the message that arrives
        // next.
        assertTrue(await(() -> !texts(page).contains("Dan Diaz")));
        // Bob forwards Carol's message: it arrives in New closed, and opened it plays its own recording.
        ChatTest.asUser("bob@acme", "bob-pass-2", "246810", "object=audio&action=update&type=vmail/new&index=11&forward=101");
        assertFalse(row("Carol Chen").findViewById(R.id.voicemailExpandedLayout).isShown());
        expand("Carol Chen");
        VoicemailFragment fragment = VoicemailFragment.getInstance();
        // Looks up the arriving message's recording in the adapter's current list. The player must
        // be set to that URL, not to the one opened earlier in the same row position.
        String recording = fragment.newAdapter.getCurrentList().stream().filter(v -> v.fromName.equals("Carol Chen")).findFirst().get().vmailUrl;
        assertEquals(DataSource.toDataSource(recording), shadowOf(fragment.mediaPlayer).getDataSource());
    }

    @Test
    public void aRowPlaysTheMessageItShowsAfterOneArrivesAboveIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        openTab();
        folder(1);
        // Bob's row must already be shown before the arrival, so it is a row that gets rebound
        // rather than a freshly created one.
        row("Bob Brown");
        // Bob forwards Carol's message and Alice saves it elsewhere: it arrives in Saved above Bob Brown's, which is older.
        ChatTest.asUser("bob@acme", "bob-pass-2", "246810", "object=audio&action=update&type=vmail/new&index=11&forward=101");
        List<JsonObject> arrived = mailbox("101", "vmail/new");
        // Updates the newest of alice's New rows, the forwarded one, by its index.
        ChatTest.asUser("alice@acme", "alice-pass-1", null, "object=audio&action=update&type=vmail/new&index=" + s(arrived.get(arrived.size() - 1), "index"));
        // Tapped as soon as the arrival shows (the main thread's work run a task at a time), before a later read of the
        // folders binds the rows again.
        VoicemailFragment fragment = VoicemailFragment.getInstance();
        ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        // Runs main-looper tasks one at a time for up to 30 seconds and stops at the first moment
        // the arrival shows. It sleeps briefly when the looper is idle so background threads can
        // post their work.
        for (long end = System.currentTimeMillis() + 30000; shownRow("Carol Chen") == null && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) Thread.sleep(5);
            else looper.runOneTask();
        }
        // The tapped row must play the message it shows now, which has moved down one position.
        shownRow("Bob Brown").performClick();
        String recording = fragment.savedAdapter.getCurrentList().stream().filter(v -> v.fromName.equals("Bob Brown")).findFirst().get().vmailUrl;
        assertEquals(DataSource.toDataSource(recording), shadowOf(fragment.mediaPlayer).getDataSource());
    }

    @Test
    public void anOpenRowDraggedAwayLeavesNoOtherMessageOpen() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Carol's New: Dan Diaz's message on top, a dozen older copies of Bob's below it, more than the screen shows.
        for (int i = 0; i < 12; i++) ChatTest.asUser("bob@acme", "bob-pass-2", "246810", "object=audio&action=update&type=vmail/new&index=11&forward=103");
        // This forward names index 14 and gives no type.
        ChatTest.asUser("alice@acme", "alice-pass-1", null, "object=audio&action=update&index=14&forward=103");
        try {
            openTab("carol@acme", "carol-pass-3");
            folder(0);
            // Dragged to the top once Dan Diaz's has arrived: a row shown before it (an earlier session's) keeps its place.
            VoicemailFragment fragment = VoicemailFragment.getInstance();
            RecyclerView list = fragment.listView;
            // Waits for the message in the adapter's list before scrolling, so position 0 is that
            // message.
            assertTrue(await(() -> fragment.newAdapter.getCurrentList().stream().anyMatch(v -> v.fromName.equals("Dan Diaz"))));
            list.scrollToPosition(0);
            expand("Dan Diaz");
            // The recording the player holds while the top row is open.
            DataSource playing = shadowOf(fragment.mediaPlayer).getDataSource();
            // Dragged down a step at a time, rows leave and come back for other messages; a row shown open is the one the player plays.
            while (list.canScrollVertically(1)) {
                // Scrolls 40 px per step and runs the main looper, so rows that leave the screen
                // are recycled and bound to other messages before the check.
                list.scrollBy(0, 40);
                ShadowLooper.idleMainLooper();
                for (int i = 0; i < list.getChildCount(); i++) {
                    View child = list.getChildAt(i);
                    // Each row shown expanded must map, through its binding adapter position, to
                    // the message whose URL the player holds.
                    if (child.findViewById(R.id.voicemailExpandedLayout).isShown()) assertEquals(texts(child), playing,
                            DataSource.toDataSource(fragment.newAdapter.getCurrentList().get(list.getChildViewHolder(child).getBindingAdapterPosition()).vmailUrl));
                }
            }
        } finally {
            // Carol's New is left empty, as the badge test expects it before its forward.
            for (JsonObject v : mailbox("103", "vmail/new")) ChatTest.asUser("carol@acme", "carol-pass-3", null, "object=audio&action=update&index=" + s(v, "index"));
            // Closes Carol's session even if the test failed, so a later login starts fresh.
            TestEnvironment.logOutAndClose(main);
        }
    }

    @Test
    public void theSpeakerButtonSwitchesBetweenSpeakerAndEarpiece() throws Exception {
        openTab();
        folder(1);
        android.widget.ImageView route = expand("Bob Brown").findViewById(R.id.voicemailSpeakerButton);
        android.media.AudioManager audio = (android.media.AudioManager) main.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Reads the starting route, so the test holds whether the speaker starts on or off.
        boolean speaker = audio.isSpeakerphoneOn();
        route.performClick();
        assertEquals(!speaker, audio.isSpeakerphoneOn());
        // The icon shows the route the button would switch to. If the speaker was off, it is now
        // on and the icon is the phone; if it was on, the icon is the volume symbol.
        assertEquals(speaker ? R.drawable.ic_baseline_phone_24 : R.drawable.ic_volume_up_white, shadowOf(route.getDrawable()).getCreatedFromResId());
        route.performClick();
        // A second tap restores the starting route.
        assertEquals(speaker, audio.isSpeakerphoneOn());
    }

    @Test
    public void saveMovesANewMessageToSaved() throws Exception {
        openTab();
        folder(0);
        expand("Erin Evans").findViewById(R.id.voicemailSave).performClick();
        assertTrue(await(() -> {
            try {
                // Alice's index 11 row must become type vmail/save. An empty result throws, which
                // counts as not yet.
                return s(rows("audio", a -> s(a, "owner").equals("101") && s(a, "index").equals("11")).get(0), "type").equals("vmail/save");
            } catch (Exception e) {
                return false;
            }
        }));
        folder(1);
        // The message must appear in Saved and, once New is shown again, be gone from it.
        row("Erin Evans");
        folder(0);
        assertTrue(await(() -> !texts(page).contains("Erin Evans")));
    }

    @Test
    public void deleteMovesAMessageToTrash() throws Exception {
        openTab();
        folder(0);
        expand("Unknown").findViewById(R.id.voicemailDelete).performClick();
        // Delete asks for confirmation first; the move happens only after the positive button is
        // pressed.
        confirm();
        assertTrue(await(() -> {
            try {
                // Alice's index 12 row must become type trash, and then show in the Trash folder.
                return s(rows("audio", a -> s(a, "owner").equals("101") && s(a, "index").equals("12")).get(0), "type").equals("trash");
            } catch (Exception e) {
                return false;
            }
        }));
        folder(2);
        row("Unknown");
    }

    @Test
    public void forwardCopiesAMessageToAnotherExtension() throws Exception {
        // The colleagues are offered without the contacts tab having been opened.
        openTab();
        // Counts Bob's (102) New rows before forwarding, so the test checks growth by exactly one.
        int before = mailbox("102", "vmail/new").size();
        folder(1);
        forward("Bob Brown", "Bob");
        assertTrue(await(() -> {
            try {
                List<JsonObject> now = mailbox("102", "vmail/new");
                // The newest row must be the forwarded copy, with the caller's FromName and a
                // ForwardedBy value for alice's extension 101.
                return now.size() == before + 1 && s(now.get(now.size() - 1), "FromName").equals("Bob Brown") && s(now.get(now.size() - 1), "ForwardedBy").equals("101@acme.example");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void infoOpensTheDetailsScreen() throws Exception {
        openTab();
        folder(1);
        expand("Bob Brown").findViewById(R.id.voicemailInfo).performClick();
        // Info navigates within the activity's nav graph instead of starting a new activity.
        assertTrue(await(() -> main.getNavController().getCurrentDestination().getId() == R.id.voicemailDetailsFragment));
        View details = main.findViewById(R.id.nav_host_fragment);
        // The details text includes the caller, the transcription, and a middle dot followed by
        // the duration "0:02".
        assertTrue(texts(details), await(() -> texts(details).contains("Bob Brown") && texts(details).contains("The lab results are in.")
                && texts(details).contains("\u00b7 0:02")));
        // The contact button, with its word, opens the caller's contact; back on the details (now with the call dot) the
        // picture's block has the picture's size, so the dots sit at its corners.
        View contact = details.findViewById(R.id.voicemail_details_contact_layout);
        assertTrue(texts(contact), texts(contact).contains(main.getString(R.string.view_contact_information)));
        contact.performClick();
        assertTrue(await(() -> main.getNavController().getCurrentDestination().getId() == R.id.contactDetailsFragment));
        // Returning to the details screen re-lays it out with the call availability dot shown.
        main.onBackPressed();
        assertTrue(await(() -> main.findViewById(R.id.contact_call_availability) != null && main.findViewById(R.id.contact_call_availability).isShown()));
        // The picture's wrapper must be exactly as wide as the picture itself.
        assertEquals(main.findViewById(R.id.voicemail_details_circle_image).getWidth(), main.findViewById(R.id.voicemail_details_circle_image_layout).getWidth());
    }

    @Test
    public void callBackDialsTheCaller() throws Exception {
        openTab();
        folder(1);
        expand("Bob Brown").findViewById(R.id.voicemailCallBack).performClick();
        assertTrue(await(() -> {
            Call call = LinphoneManager.getCore().getCurrentCall();
            // The outgoing call must go to the caller's extension, 102.
            return call != null && call.getRemoteAddress().getUsername().equals("102");
        }));
    }
}
