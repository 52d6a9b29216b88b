/*
 * Drives the greetings sheet and checks it against user 101's greeting rows and the user's
 * active-greeting field on the server. open logs in and waits for the expandable list; group finds
 * a greeting's header row by title and expand taps it until its child player row appears. yes
 * confirms the latest alert dialog, and server() polls a server condition, counting runtime
 * failures as "not yet". freshProcess resets static state before each test, and addSheet installs
 * a fake microphone before opening the add sheet.
 */
package com.lanralin.snapmobileandroid.fragments.drawer;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static com.lanralin.snapmobileandroid.fragments.ServerState.rows;
import static com.lanralin.snapmobileandroid.fragments.ServerState.s;
import static com.lanralin.snapmobileandroid.fragments.ServerState.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.adapters.GreetingAdapter;
import com.lanralin.snapmobileandroid.utilities.helpers.WavFormatHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The greetings sheet of the drawer against alice's (101) greetings on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GreetingsTest {
    private LinphoneActivity main;
    private ExpandableListView list;

    @Before
    public void freshProcess() {
        // GreetingsFragment.state is static and outlives a test within the same JVM, so it is
        // reset to START for every test.
        GreetingsFragment.state = TabFragment.State.START;
        // Every media source reports a 2000 ms duration with no preparation delay, so the play
        // test can start and stop playback at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private void open() throws Exception {
        main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        main.openDrawer();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_greetings, 0);
        // Requires the fragment to belong to this activity and its list to be shown, not merely a
        // leftover static instance.
        assertTrue(await(() -> GreetingsFragment.instance != null && GreetingsFragment.instance.getActivity() == main && GreetingsFragment.instance.expandableList.isShown()));
        list = GreetingsFragment.instance.expandableList;
    }

    private static List<JsonObject> greetings() throws Exception {
        // Only user 101's audio rows of type "greeting"; other audio rows are ignored.
        return rows("audio", a -> s(a, "owner").equals("101") && s(a, "type").equals("greeting"));
    }

    /** The shown group row of a greeting. */
    private View group(String name) throws Exception {
        View[] found = new View[1];
        // found is cleared on each poll so a row recycled since an earlier poll is not returned;
        // if several rows match, the last one wins.
        assertTrue(name + " in\n" + texts(list), await(() -> {
            found[0] = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.greeting_title);
                if (title != null && title.getText().toString().equals(name)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** Taps a greeting and returns its opened player row (tapping again if a reload closed it). */
    private View expand(String name) throws Exception {
        View[] child = new View[1];
        assertTrue(texts(list), await(() -> {
            try {
                View group = group(name);
                // position is the flat list position; the packed position converts it to the group
                // index needed to ask whether that group is open.
                int position = list.getPositionForView(group);
                if (!list.isGroupExpanded(ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(position)))) {
                    // Clicks a closed group and returns false so the next poll checks again; a
                    // reload that collapses the group just gets clicked again.
                    list.performItemClick(group, position, list.getItemIdAtPosition(position));
                    return false;
                }
                // The first child sits one flat position after its group, minus the first visible
                // position to get a child index: group at 5 with 2 first visible gives child 4.
                child[0] = list.getChildAt(position - list.getFirstVisiblePosition() + 1);
                // The select option must be present, proving the row is the opened player and not
                // the next group header.
                return child[0] != null && child[0].findViewById(R.id.item_greeting_sub_select_text) != null;
            } catch (Exception e) {
                return false;
            }
        }));
        return child[0];
    }

    private static void yes() throws Exception {
        // Waits for a showing AlertDialog, then presses its positive button as the user
        // confirming.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Same role as in the answering-rules test: a RuntimeException from the condition makes await
     * poll again.
     */
    private static boolean server(BooleanSupplier condition) throws Exception {
        return await(() -> {
            try {
                return condition.getAsBoolean();
            } catch (RuntimeException e) {
                return false;
            }
        });
    }

    @Test
    public void listsTheGreetingsAndMarksTheActiveOne() throws Exception {
        open();
        // The active greeting is the one whose index equals the user's vmail_greeting; only that
        // row's selected marker may be visible.
        String active = s(user("101"), "vmail_greeting");
        for (JsonObject g : greetings()) {
            View row = group(s(g, "script"));
            assertEquals(s(g, "script"), s(g, "index").equals(active), row.findViewById(R.id.greeting_selected).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void anOpenedGreetingPlays() throws Exception {
        open();
        View player = expand(s(greetings().get(0), "script"));
        // The play controls must be visible before the play button is tapped.
        assertTrue(await(() -> player.findViewById(R.id.item_greeting_sub_play_layout).getVisibility() == View.VISIBLE));
        player.findViewById(R.id.greeting_play).performClick();
        // Each tap toggles the shared GreetingAdapter player, so the second tap must stop it.
        assertTrue(GreetingAdapter.mediaPlayer.isPlaying());
        player.findViewById(R.id.greeting_play).performClick();
        assertTrue(!GreetingAdapter.mediaPlayer.isPlaying());
    }

    @Test
    public void selectMakesAGreetingTheActiveOne() throws Exception {
        open();
        String active = s(user("101"), "vmail_greeting");
        // Chooses a greeting that is neither active nor the one the delete test removes; get()
        // throws if every greeting is one of those.
        JsonObject other = greetings().stream().filter(g -> !s(g, "index").equals(active) && !s(g, "script").equals("Holiday greeting")).findFirst().get();
        expand(s(other, "script")).findViewById(R.id.item_greeting_sub_select_text).performClick();
        yes();
        assertTrue(server(() -> {
            try {
                return s(user("101"), "vmail_greeting").equals(s(other, "index"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        // group throws a checked exception, so it is wrapped; the marker may only appear after the
        // list reloads.
        assertTrue(await(() -> {
            try {
                return group(s(other, "script")).findViewById(R.id.greeting_selected).getVisibility() == View.VISIBLE;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void deleteRemovesAGreeting() throws Exception {
        open();
        expand("Holiday greeting").findViewById(R.id.item_greeting_sub_delete_text).performClick();
        yes();
        assertTrue(server(() -> {
            try {
                return greetings().stream().noneMatch(g -> s(g, "script").equals("Holiday greeting"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        // Also requires the first remaining greeting to be listed, so a list that is briefly empty
        // during a reload does not pass.
        assertTrue(await(() -> !texts(list).contains("Holiday greeting") && texts(list).contains(s(greetingsQuiet().get(0), "script"))));
    }

    /** Opens the add sheet with the microphone delivering 8 kHz 16-bit audio in real time, and names the greeting. */
    private View addSheet(String name) throws Exception {
        // Each read sleeps size/16 ms: 8 kHz of 16-bit samples is 16,000 bytes a second, 16 per
        // millisecond, so a 3200-byte read takes 200 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Reports the whole request as read without writing to the buffer.
                return size;
            }
        });
        open();
        ((Toolbar) GreetingsFragment.instance.rootView.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_bar_add, 0);
        assertTrue(await(() -> main.getSupportFragmentManager().findFragmentByTag("add_greeting_fragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("add_greeting_fragment").getView() != null));
        View add = main.getSupportFragmentManager().findFragmentByTag("add_greeting_fragment").getView();
        ((EditText) add.findViewById(R.id.greeting_name)).setText(name);
        return add;
    }

    @Test
    public void aRecordedGreetingIsUploaded() throws Exception {
        View add = addSheet("Night greeting");
        // The same button starts and stops recording; this first click starts it and the label
        // switches to "recording".
        add.findViewById(R.id.greetings_fab).performClick();
        assertEquals(main.getString(R.string.recording), ((TextView) add.findViewById(R.id.greeting_record_text)).getText().toString());
        File recording = new File(new WavFormatHelper(main).getFilePath());
        // More than 8000 bytes on disk is about half a second of audio at 16,000 bytes a second
        // before recording is stopped.
        assertTrue(await(() -> recording.length() > 8000));
        add.findViewById(R.id.greetings_fab).performClick();
        // The save bar appears only after recording stops.
        assertTrue(await(() -> add.findViewById(R.id.greeting_new_bottom_bar).isShown()));
        add.findViewById(R.id.new_greeting_save_button).performClick();
        // greetingsQuiet rethrows unchecked, so this lambda fits BooleanSupplier and a failed read
        // counts as "not yet".
        assertTrue(server(() -> greetingsQuiet().stream().anyMatch(g -> s(g, "script").equals("Night greeting"))));
        assertTrue(await(() -> texts(list).contains("Night greeting")));
    }

    @Test
    public void aRefusedUploadIsToldAndKeepsTheSheetOpen() throws Exception {
        View add = addSheet("Too short");
        // Stopped before the microphone delivered anything: an empty recording, which the server refuses.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                return 0;
            }
        });
        // Start and stop straight away, leaving an empty recording.
        add.findViewById(R.id.greetings_fab).performClick();
        add.findViewById(R.id.greetings_fab).performClick();
        assertTrue(await(() -> add.findViewById(R.id.greeting_new_bottom_bar).isShown()));
        add.findViewById(R.id.new_greeting_save_button).performClick();
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("add_greeting_fragment");
        // The failure message must appear in the sheet's own dialog window, which must stay open,
        // and no greeting with this name may reach the server.
        assertTrue(await(() -> sheet.getDialog() != null && texts(sheet.getDialog().getWindow().getDecorView()).contains(main.getString(R.string.upload_greeting_failed))));
        assertTrue(sheet.getDialog().isShowing());
        assertTrue(greetings().stream().noneMatch(g -> s(g, "script").equals("Too short")));
    }

    /**
     * Unchecked wrapper so lambdas can read the greetings without declaring a checked exception.
     */
    private static List<JsonObject> greetingsQuiet() {
        try {
            return greetings();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
