/*
 * Tests the call history tab and the details screen a tapped call opens, checking what is shown,
 * what the calling core does, and the contact rows written to the server. openCallHistory logs in
 * unless a test already did, then opens the tab and waits for the seed calls. tab, tap, details
 * and option move through the screens by visible text. api writes and aliceContacts reads user
 * 101's contacts, and tests that change server rows undo the change in finally blocks.
 * logOutAndClose runs after each test.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.fragments.ServerState;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.core.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A tall screen, so every call of the seed data is on it without scrolling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class CallHistoryTest {
    /**
     * Null until a test logs in; tests that need to act before the tab opens set it themselves,
     * and openCallHistory then reuses it.
     */
    private LinphoneActivity main;

    /** Each test ends as the user leaves: logged out (which wipes the cached contacts and calls) and the main screen closed. */
    @After
    public void logOutAndClose() throws InterruptedException {
        // Nothing to close when the test failed before logging in.
        if (main == null) return;
        // Calls are ended first, and only when a core exists.
        if (LinphoneManager.getCoreIfAvailable() != null) LinphoneManager.getCore().terminateAllCalls();
        TestEnvironment.logOutAndClose(main);
    }

    /** Logs alice in (unless the test did) and opens the call history tab once the server's calls show. */
    private RecyclerView openCallHistory() throws Exception {
        if (main == null) main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        tab(R.string.title_call_history);
        // Waits for a name from the seed calls, so the rows have loaded and not just the empty
        // list view.
        assertTrue(await(() -> main.findViewById(R.id.call_history_data_view) != null
                && texts(main.findViewById(R.id.call_history_data_view)).contains("Gina Green")));
        return main.findViewById(R.id.call_history_data_view);
    }

    /** Taps the main screen's tab with the title, once the tabs show. */
    private void tab(int title) throws InterruptedException {
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.getTabCount() > 0));
        TabLayout tabs = TabFragment.tabLayout;
        // Clicks every tab whose text equals the title; when none matches nothing is clicked and
        // the caller's next wait fails.
        for (int i = 0; i < tabs.getTabCount(); i++) if (main.getString(title).equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).view.performClick();
    }

    /** Taps the row of a list that shows the text. */
    private static void tap(RecyclerView list, String text) throws Exception {
        // Waits until the text is anywhere in the list, then clicks the first attached row
        // containing it.
        assertTrue(text, await(() -> texts(list).contains(text)));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
    }

    /** The call's details screen, once its options show. */
    private View details() throws Exception {
        assertTrue(await(() -> main.findViewById(R.id.OptionsLayout) != null && main.findViewById(R.id.OptionsLayout).isShown()));
        // The root view is returned so options can be searched across the whole window.
        return main.findViewById(R.id.OptionsLayout).getRootView();
    }

    /** Taps the details option with the title. */
    private void option(String title) throws Exception {
        View root = details();
        assertTrue(title, await(() -> ContactsTest.find(root, TextView.class, t -> t.getText().toString().equals(title)) != null));
        // The matching label may not be clickable itself, so the loop climbs to the first ancestor
        // with a click listener.
        View item = ContactsTest.find(root, TextView.class, t -> t.getText().toString().equals(title));
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
    }

    /**
     * Checked exceptions become IllegalStateException so the Callable fits the lambda await takes;
     * unlike server() elsewhere, failures are not turned into false.
     */
    private static boolean until(Callable<Boolean> check) throws InterruptedException {
        return await(() -> {
            try {
                return check.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String api(String params) throws Exception {
        // Every request is sent with the fixed domain, user 101 and JSON format appended to the
        // given parameters, to the logged-in user's API host.
        return ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), params + "&domain=acme.example&user=101&format=json", new MutableInteger(), "test");
    }

    private static List<JsonObject> aliceContacts(String field, String value) throws Exception {
        // Contacts owned by user 101 whose field equals the value exactly.
        return ServerState.rows("contacts", c -> ServerState.s(c, "owner").equals("101") && ServerState.s(c, field).equals(value));
    }

    /** What the call list shows now (the filters swap its adapter). */
    private String calls() {
        return texts(main.findViewById(R.id.call_history_data_view));
    }

    @Test
    public void filtersShowMissedIncomingAndOutgoingCalls() throws Exception {
        openCallHistory();
        // With no filter, callers from every direction are listed, including a number with no
        // contact.
        assertTrue(await(() -> calls().contains("Dan Diaz") && calls().contains("Erin Evans") && calls().contains("Bob Brown") && calls().contains("2125550199")));
        CustomSpinner filter = main.findViewById(R.id.nav_spinner);
        // Position 1 keeps only missed calls, position 2 only incoming calls and position 3 only
        // outgoing calls, judging by who stays and who goes; position 0 restores the full list.
        filter.setSelection(1);
        assertTrue(await(() -> calls().contains("Erin Evans") && !calls().contains("Dan Diaz") && !calls().contains("Bob Brown")));
        filter.setSelection(2);
        assertTrue(await(() -> calls().contains("Dan Diaz") && calls().contains("Gina Green") && !calls().contains("Bob Brown")));
        filter.setSelection(3);
        assertTrue(await(() -> calls().contains("Bob Brown") && calls().contains("2125550199") && !calls().contains("Dan Diaz")));
        filter.setSelection(0);
        assertTrue(await(() -> calls().contains("Dan Diaz") && calls().contains("Bob Brown")));
    }

    @Test
    public void aCallsDetailsShowWhoWhenAndWhatHappened() throws Exception {
        tap(openCallHistory(), "Erin Evans");
        View root = details();
        // The details show the formatted number, the missed-call label and a call option naming
        // the caller.
        assertTrue(await(() -> texts(root).contains("(212) 555-0112") && texts(root).contains(main.getString(R.string.missed_call))
                && texts(root).contains(main.getString(R.string.call) + " Erin Evans")));
    }

    @Test
    public void aCoworkersDetailsShowThePictureWithItsDotsAtItsCorners() throws Exception {
        tap(openCallHistory(), "Bob Brown");
        View picture = details().findViewById(R.id.call_history_details_circle_image_layout);
        assertTrue(await(() -> picture.isShown()));
        // The picture layout must be exactly as wide as the image inside it, so the dots on the
        // layout's corners sit at the image's corners.
        assertEquals(picture.findViewById(R.id.call_history_details_circle_image).getWidth(), picture.getWidth());
    }

    @Test
    public void aCoworkersPresenceRingHasTheColourOfTheirPresence() throws Exception {
        // Another user sets their own presence to "open" through the API; the finally block puts
        // it back to "inuse" for other tests.
        ChatTest.asUser("bob@acme", "bob-pass-2", "246810", "object=subscriber&action=update&presence=open");
        try {
            tap(openCallHistory(), "Bob Brown");
            ImageView ring = details().findViewById(R.id.border_circle);
            // The ring must be drawn from the green presence resource.
            assertTrue(await(() -> ring.getDrawable() != null && shadowOf(ring.getDrawable()).getCreatedFromResId() == R.drawable.green_presence_circle));
        } finally {
            ChatTest.asUser("bob@acme", "bob-pass-2", "246810", "object=subscriber&action=update&presence=inuse");
        }
    }

    @Test
    public void callingBackFromDetailsCallsTheNumber() throws Exception {
        tap(openCallHistory(), "Erin Evans");
        option(main.getString(R.string.call) + " Erin Evans");
        // Exactly one call is started, to the caller's digits, and it is outgoing.
        assertTrue(await(() -> LinphoneManager.getCore().getCallsNb() == 1));
        Call call = LinphoneManager.getCore().getCalls()[0];
        assertTrue(call.getRemoteAddress().asString(), call.getRemoteAddress().getUsername().equals("2125550112"));
        assertTrue(call.getCallLog().getDir() == Call.Dir.Outgoing);
    }

    @Test
    public void viewingTheCallersContactInformationOpensTheirDetails() throws Exception {
        // The user looks at the contacts first; that page is gone once call history shows.
        main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        tab(R.string.title_contacts);
        assertTrue(await(() -> main.findViewById(R.id.contact_data_view) != null && texts(main.findViewById(R.id.contact_data_view)).contains("Erin Evans")));
        tap(openCallHistory(), "Erin Evans");
        option(main.getString(R.string.view_contact_information));
        assertTrue(await(() -> main.findViewById(R.id.contact_details_number_layout) != null
                && texts(main.findViewById(R.id.contact_details_number_layout)).contains("(212) 555-0113")
                && main.toolbar.getTitle().toString().equals("Erin Evans")));
    }

    @Test
    public void viewingTheCallersContactInformationBeforeAnyContactsPageOpensTheirDetails() throws Exception {
        // A new process: no contacts page was made yet, and the user goes from Contact center straight to call history.
        ContactFragment.instance = null;
        tap(openCallHistory(), "Erin Evans");
        option(main.getString(R.string.view_contact_information));
        assertTrue(await(() -> main.findViewById(R.id.contact_details_number_layout) != null
                && texts(main.findViewById(R.id.contact_details_number_layout)).contains("(212) 555-0113")));
    }

    @Test
    public void messagingACoworkerFromDetailsOpensTheChat() throws Exception {
        tap(openCallHistory(), "Bob Brown");
        option(main.getString(R.string.send_chat_message));
        assertTrue(await(() -> main.findViewById(R.id.chat_edit_text) != null && main.findViewById(R.id.chat_edit_text).isShown()
                && main.toolbar.getTitle().toString().equals("Bob Brown")));
    }

    @Test
    public void aCallFromAContactsNumberShowsTheContactsName() throws Exception {
        main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        // Creates a contact whose cell number matches an unknown caller; finally deletes every
        // such contact by id.
        api("object=contact&action=create&first_name=Zoe&last_name=Quinn&cell_number=2125550199");
        try {
            // The contacts tab reads the contacts; the call history then names the caller.
            tab(R.string.title_contacts);
            assertTrue(await(() -> main.findViewById(R.id.contact_data_view) != null && texts(main.findViewById(R.id.contact_data_view)).contains("Zoe Quinn")));
            RecyclerView list = openCallHistory();
            // Once contacts are loaded the row shows the contact's name instead of the raw number.
            assertTrue(await(() -> texts(list).contains("Zoe Quinn") && !texts(list).contains("2125550199")));
        } finally {
            for (JsonObject c : aliceContacts("first_name", "Zoe")) api("object=contact&action=delete&contact_id=" + ServerState.s(c, "contact_id"));
        }
    }

    @Test
    public void anUnknownNumberCanBeAddedToAnExistingContact() throws Exception {
        tap(openCallHistory(), "2125550199");
        option(main.getString(R.string.add_to_existing_contact));
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.contacts_recycler_view) != null));
        RecyclerView contacts = ShadowDialog.getLatestDialog().findViewById(R.id.contacts_recycler_view);
        try {
            tap(contacts, "Erin Evans");
            assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mobile_number) != null));
            ShadowDialog.getLatestDialog().findViewById(R.id.mobile_number).performClick();
            assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.CellNumberEditText) != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.CellNumberEditText).isShown()));
            Dialog form = ShadowDialog.getLatestDialog();
            // Formatting is stripped with the non-digit regex, and endsWith allows a leading
            // country code.
            assertTrue(((EditText) form.findViewById(R.id.CellNumberEditText)).getText().toString().replaceAll("\\D", "").endsWith("2125550199"));
            ContactsTest.find(form.getWindow().getDecorView(), Toolbar.class, t -> t.getMenu().findItem(R.id.action_bar_submit) != null)
                    .getMenu().performIdentifierAction(R.id.action_bar_submit, 0);
            // The existing contact must gain the number as its cell number and keep its work
            // number unchanged.
            assertTrue(until(() -> ServerState.s(aliceContacts("contact_id", "c2").get(0), "cell_number").replaceAll("\\D", "").endsWith("2125550199")
                    && ServerState.s(aliceContacts("contact_id", "c2").get(0), "work_number").equals("2125550112")));
        } finally {
            // Clears the cell number again so other tests see contact c2 as seeded.
            api("object=contact&action=update&contact_id=c2&cell_number=");
        }
    }

    @Test
    public void anUnknownNumberCanBeAddedAsANewContact() throws Exception {
        tap(openCallHistory(), "2125550199");
        option(main.getString(R.string.add_as_new_contact));
        try {
            assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.work_number) != null));
            ShadowDialog.getLatestDialog().findViewById(R.id.work_number).performClick();
            assertTrue(await(() -> main.findViewById(R.id.FirstNameEditText) != null && main.findViewById(R.id.FirstNameEditText).isShown()));
            // The new-contact form must arrive with the tapped number already in the work field.
            assertTrue(((EditText) main.findViewById(R.id.WorkNumberEditText)).getText().toString().replaceAll("\\D", "").endsWith("2125550199"));
            ((EditText) main.findViewById(R.id.FirstNameEditText)).setText("Yan");
            ((EditText) main.findViewById(R.id.LastNameEditText)).setText("Young");
            ContactsTest.find(main.getWindow().getDecorView(), Toolbar.class, t -> t.getMenu().findItem(R.id.action_bar_submit) != null)
                    .getMenu().performIdentifierAction(R.id.action_bar_submit, 0);
            // Exactly one contact with the new first name, holding the number as its work number.
            assertTrue(until(() -> aliceContacts("first_name", "Yan").size() == 1
                    && ServerState.s(aliceContacts("first_name", "Yan").get(0), "work_number").replaceAll("\\D", "").endsWith("2125550199")));
        } finally {
            for (JsonObject c : aliceContacts("first_name", "Yan")) api("object=contact&action=delete&contact_id=" + ServerState.s(c, "contact_id"));
        }
    }
}
