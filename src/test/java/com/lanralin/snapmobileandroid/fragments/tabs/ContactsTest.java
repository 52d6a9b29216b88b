/*
 * Drives the contacts tab under Robolectric against the test server: listing by group, layout of
 * rows, the phone permission message, search, sorting, and details with starring, adding, editing
 * and deleting. openContacts logs in lazily and returns the list once the seed contacts show; tap,
 * details and tapRow move into a contact's details, and api, aliceContacts and tags read or change
 * the server as alice. Waits go through await, or until for checks that throw. Tests that change
 * server data restore it in finally blocks, and logOutAndClose ends every test by logging out and
 * closing the main screen, so the next test logs in afresh.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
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
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A tall screen, so every contact of the seed data is on it without scrolling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class ContactsTest {
    /**
     * Null until a test logs in; openContacts fills it, and logOutAndClose skips work when a test
     * never logged in.
     */
    private LinphoneActivity main;

    /** Logs alice in and opens the contacts tab; returns its list once the server's contacts show. */
    private RecyclerView openContacts() throws Exception {
        // A test that logged in itself to create data first keeps its own activity here.
        if (main == null) main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.getTabCount() > 0));
        TabLayout tabs = TabFragment.tabLayout;
        String title = main.getString(R.string.title_contacts);
        for (int i = 0; i < tabs.getTabCount(); i++) if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).view.performClick();
        // Waits for a known seed contact to show, so the list returned has the server's contacts
        // and not an empty first pass.
        assertTrue(await(() -> main.findViewById(R.id.contact_data_view) != null && texts(main.findViewById(R.id.contact_data_view)).contains("Alice Adams")));
        return main.findViewById(R.id.contact_data_view);
    }

    /** Each test ends as the user leaves: logged out (which wipes the cached contacts and calls) and the main screen closed. */
    @After
    public void logOutAndClose() throws InterruptedException {
        if (main == null) return;
        TestEnvironment.logOutAndClose(main);
    }

    /** Picks a group in the toolbar's spinner: 0 all, 1 my, 2 coworkers, 3 shared, 4 phone. */
    private void group(int position) {
        ((CustomSpinner) main.findViewById(R.id.nav_spinner)).setSelection(position);
    }

    /** Whether the list shows the names in this order (or the reverse one), each below the one before. */
    private static boolean inOrder(RecyclerView list, String[] names, boolean reversed) {
        for (int i = 1; i < names.length; i++) {
            // Compares each name with the one before: in order it needs each name below the
            // previous one, reversed it needs it above; for three names A, B, C reversed means B
            // above A and C above B.
            if (reversed ? !above(list, names[i], names[i - 1]) : !above(list, names[i - 1], names[i])) return false;
        }
        return true;
    }

    /** Whether the list shows the first text above the second. */
    private static boolean above(RecyclerView list, String first, String second) {
        String shown = texts(list);
        // Uses the first place each text occurs in the list's text, and both texts must be present
        // for true.
        return shown.contains(first) && shown.contains(second) && shown.indexOf(first) < shown.indexOf(second);
    }

    /** The first shown view of the type in the tree that passes the check, or null. */
    static <T extends View> T find(View root, Class<T> type, Predicate<T> check) {
        // Stops at hidden views, so nothing inside a hidden subtree is ever returned.
        if (root == null || !root.isShown()) return null;
        // The check only runs on views of the type, so it can use that type's methods safely.
        if (type.isInstance(root) && check.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, check);
            if (found != null) return found;
        }
        return null;
    }

    /** await, for a check that may throw. */
    private static boolean until(Callable<Boolean> check) throws InterruptedException {
        return await(() -> {
            try {
                return check.call();
            } catch (Exception e) {
                // A thrown exception ends the wait with an IllegalStateException rather than
                // counting as false.
                throw new IllegalStateException(e);
            }
        });
    }

    /** What alice's account holds on the server, read or changed through its API. */
    private static String api(String params) throws Exception {
        // Needs User.user set by a login, because the host name is read from it.
        return ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), params + "&domain=acme.example&user=101&format=json", new MutableInteger(), "test");
    }

    private static List<JsonObject> aliceContacts(String first) throws Exception {
        // Reads the server's contacts table directly and keeps rows owned by user 101 with exactly
        // that first name.
        return ServerState.rows("contacts", c -> ServerState.s(c, "owner").equals("101") && ServerState.s(c, "first_name").equals(first));
    }

    private View details() throws Exception {
        assertTrue(await(() -> main.findViewById(R.id.contact_details_number_layout) != null && main.findViewById(R.id.contact_details_number_layout).isShown()));
        // Returns the root of the number row's window, so the result covers the whole details
        // screen and not just that row.
        return main.findViewById(R.id.contact_details_number_layout).getRootView();
    }

    /** Taps the details row that shows the text (a number, "Edit contact", "Delete contact"). */
    private void tapRow(String text) throws Exception {
        // Takes the first shown RelativeLayout in the details whose texts contain the given one,
        // and fails with that text as message if none does.
        View row = find(details(), RelativeLayout.class, r -> texts(r).contains(text));
        assertNotNull(text, row);
        row.performClick();
    }

    private static void tap(RecyclerView list, String text) throws Exception {
        // Waits for the text, then clicks the first attached child that shows it; there is no
        // scrolling, which the tall screen makes unnecessary.
        assertTrue(text, await(() -> texts(list).contains(text)));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
    }

    @Test
    public void groupsShowTheServersContactsOfEachKind() throws Exception {
        // Switches the toolbar's group spinner and checks which seeded contacts each group shows
        // and hides.
        RecyclerView list = openContacts();
        assertTrue(await(() -> texts(list).contains("Dan Diaz") && texts(list).contains("Front Desk") && texts(list).contains("Carol Chen")));
        group(2);
        assertTrue(await(() -> texts(list).contains("Bob Brown") && !texts(list).contains("Dan Diaz") && !texts(list).contains("Front Desk")));
        // A coworker row also shows its status text.
        assertTrue(texts(list).contains("In the lab"));
        group(3);
        assertTrue(await(() -> texts(list).contains("Front Desk") && !texts(list).contains("Alice Adams") && !texts(list).contains("Erin Evans")));
        group(1);
        assertTrue(await(() -> texts(list).contains("Dan Diaz") && texts(list).contains("Erin Evans") && !texts(list).contains("Bob Brown")));
    }

    @Test
    public void rowsShowTheirTextsBesideTheirPictures() throws Exception {
        RecyclerView list = openContacts();
        // Picks the list's direct child row that holds the seed contact's name, not a view nested
        // inside it.
        ViewGroup row = find(list, ViewGroup.class, r -> r.getParent() == list && texts(r).contains("Alice Adams"));
        showsItsTexts(row);
        // The other lists' rows that put a picture beside texts, at the list's width: chat, a chat's received text and picture, meeting people.
        for (int layout : new int[]{R.layout.item_chatandsms, R.layout.item_chat_message_received, R.layout.mms_picture_view_received,
                R.layout.view_participants_item, R.layout.item_added_meeting_participant}) {
            ViewGroup other = (ViewGroup) main.getLayoutInflater().inflate(layout, list, false);
            // Fills empty text views with "Text" so the width checks in showsItsTexts also cover
            // fields the seed data leaves blank.
            walk(other, v -> { if (v instanceof TextView && ((TextView) v).length() == 0) ((TextView) v).setText("Text"); });
            // Measures at the list's exact width with an unspecified height, the way a vertical
            // list sizes its rows, then lays the row out at that size.
            other.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            other.layout(0, 0, other.getMeasuredWidth(), other.getMeasuredHeight());
            showsItsTexts(other);
        }
    }

    /** Each text of the row has width within the row, and a picture's layout has the picture's size (the presence dots at its corners). */
    private static void showsItsTexts(ViewGroup row) {
        walk(row, v -> {
            // Skips the row itself and checks only its descendants.
            if (v == row) return;
            android.graphics.Rect bounds = new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight());
            // Converts the child's bounds into the row's coordinates, so left and right can be
            // compared with the row's width.
            row.offsetDescendantRectToMyCoords(v, bounds);
            String name = row + " " + v;
            // Only text views that hold text must have a width above zero and lie wholly inside
            // the row.
            if (v instanceof TextView && ((TextView) v).length() > 0) assertTrue(name, bounds.width() > 0 && bounds.left >= 0 && bounds.right <= row.getWidth());
            if (v instanceof RelativeLayout && ((RelativeLayout) v).getChildAt(0) instanceof de.hdodenhof.circleimageview.CircleImageView) {
                // A picture's RelativeLayout must be exactly as wide as its CircleImageView, so
                // the dots at its corners sit on the picture.
                assertEquals(name, ((RelativeLayout) v).getChildAt(0).getWidth(), v.getWidth());
            }
        });
    }

    /** Runs the step on each view of the tree that is not hidden. */
    private static void walk(View view, java.util.function.Consumer<View> step) {
        // Views that are INVISIBLE or GONE are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        step.accept(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) walk(((ViewGroup) view).getChildAt(i), step);
    }

    @Test
    public void phoneContactsAskForThePermissionAndLinkToTheAppsSettings() throws Exception {
        // The phone group without the contacts permission shows a message whose link opens this
        // app's settings page.
        openContacts();
        group(4);
        TextView message = main.findViewById(R.id.contact_empty_text);
        assertTrue(await(() -> message.isShown() && message.getText().toString().startsWith(main.getString(R.string.no_phone_contacts_permission_message))));
        Spanned text = (Spanned) message.getText();
        // Invokes the first clickable span directly, as a tap on the link would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent must target this app's own package.
        assertEquals("package:" + main.getPackageName(), settings.getData().toString());
    }

    @Test
    public void searchFiltersByNameAndNumber() throws Exception {
        // The toolbar's search filters the list by name and by number, and an empty query brings
        // back every contact.
        RecyclerView list = openContacts();
        SearchView search = (SearchView) TabFragment.menu.findItem(R.id.action_bar_search).getActionView();
        // A lower-case part of a last name must still find that contact.
        search.setQuery("eva", false);
        assertTrue(await(() -> texts(list).contains("Erin Evans") && !texts(list).contains("Alice Adams")));
        search.setQuery("", false);
        assertTrue(await(() -> texts(list).contains("Alice Adams")));
        // Four digits from inside a number match the contact that has it.
        search.setQuery("0115", false);
        assertTrue(await(() -> texts(list).contains("Front Desk") && !texts(list).contains("Erin Evans")));
        search.setQuery("", false);
        assertTrue(await(() -> texts(list).contains("Alice Adams") && texts(list).contains("Erin Evans")));
    }

    @Test
    public void sortByLastNameOrdersByLastNameAndTappingAgainReverses() throws Exception {
        // Checks the default first-name order, then that the last-name sort sets an order and a
        // second tap reverses it.
        RecyclerView list = openContacts();
        // By first name: Erin Evans above Front Desk.
        assertTrue(above(list, "Alice Adams", "Bob Brown") && above(list, "Erin Evans", "Front Desk"));
        String[] byLastName = {"Alice Adams", "Bob Brown", "Carol Chen", "Front Desk", "Erin Evans"};
        TabFragment.menu.performIdentifierAction(R.id.sort_last_name, 0);
        // The first tap may sort in either direction, so both orders are accepted here.
        assertTrue(await(() -> inOrder(list, byLastName, false) || inOrder(list, byLastName, true)));
        // Records which direction the first tap gave, so the second tap can be required to give
        // the other one.
        boolean descending = inOrder(list, byLastName, true);
        TabFragment.menu.performIdentifierAction(R.id.sort_last_name, 0);
        assertTrue(await(() -> inOrder(list, byLastName, !descending)));
        // In the final order a contact missing from the last-name list must also sit above the
        // first name of that list.
        assertTrue(texts(list).indexOf("Dan Diaz") < texts(list).indexOf("Alice Adams"));
    }

    @Test
    public void tappingAContactShowsItsDetails() throws Exception {
        // Opening a contact shows its numbers, the labels for work and home numbers, the edit
        // entry and its name as the toolbar title.
        RecyclerView list = openContacts();
        tap(list, "Erin Evans");
        View details = details();
        assertTrue(await(() -> texts(details).contains("(212) 555-0112") && texts(details).contains("(212) 555-0113")));
        String shown = texts(details);
        assertTrue(shown, shown.contains(main.getString(R.string.work_number)) && shown.contains(main.getString(R.string.home_number))
                && shown.contains(main.getString(R.string.edit_contact)) && main.toolbar.getTitle().toString().equals("Erin Evans"));
    }

    @Test
    public void starringACoworkerMakesThemAFavouriteOnTheServer() throws Exception {
        // Starring a coworker tags them as a favourite on the server; starring again removes the
        // tag.
        RecyclerView list = openContacts();
        tap(list, "Bob Brown");
        details();
        View star = main.findViewById(R.id.contact_details_fab);
        assertTrue(star.isShown());
        star.performClick();
        assertTrue(until(() -> tags("sub-102").equals("fav")));
        star.performClick();
        // tags returns an empty string both when the tag row is gone and when its value is empty,
        // so either result passes.
        assertTrue(until(() -> tags("sub-102").isEmpty()));
    }

    private static String tags(String contactId) throws Exception {
        List<JsonObject> rows = ServerState.rows("contact_tags", t -> ServerState.s(t, "owner").equals("101") && ServerState.s(t, "contact_id").equals(contactId));
        // Reads only the first matching tag row.
        return rows.isEmpty() ? "" : ServerState.s(rows.get(0), "tags");
    }

    @Test
    public void addingAContactStoresItOnTheServerAndListsIt() throws Exception {
        // Fills the add-contact form, submits it and checks the server has exactly one new contact
        // with the given number, which the list then shows.
        openContacts();
        TabFragment.menu.performIdentifierAction(R.id.action_bar_add_contact, 0);
        assertTrue(await(() -> main.findViewById(R.id.FirstNameEditText) != null && main.findViewById(R.id.FirstNameEditText).isShown()));
        ((EditText) main.findViewById(R.id.FirstNameEditText)).setText("Zed");
        ((EditText) main.findViewById(R.id.LastNameEditText)).setText("Zulu");
        ((EditText) main.findViewById(R.id.CellNumberEditText)).setText("2125550177");
        // Finds the form's toolbar by its submit item, since the main toolbar does not have one.
        Toolbar form = find(main.getWindow().getDecorView(), Toolbar.class, t -> t.getMenu().findItem(R.id.action_bar_submit) != null);
        form.getMenu().performIdentifierAction(R.id.action_bar_submit, 0);
        try {
            assertTrue(until(() -> aliceContacts("Zed").size() == 1 && ServerState.s(aliceContacts("Zed").get(0), "cell_number").equals("2125550177")));
            assertTrue(await(() -> main.findViewById(R.id.contact_data_view) != null && texts(main.findViewById(R.id.contact_data_view)).contains("Zed Zulu")));
        } finally {
            // Removes every contact with that first name whether the test passed or not.
            for (JsonObject c : aliceContacts("Zed")) api("object=contact&action=delete&contact_id=" + ServerState.s(c, "contact_id"));
        }
    }

    @Test
    public void editingAContactChangesItOnTheServer() throws Exception {
        // Edits a contact's last name and cell number in the edit dialog and checks that the
        // server changed those fields and kept the work number.
        RecyclerView list = openContacts();
        tap(list, "Erin Evans");
        tapRow(main.getString(R.string.edit_contact));
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.LastNameEditText) != null));
        Dialog form = ShadowDialog.getLatestDialog();
        try {
            ((EditText) form.findViewById(R.id.LastNameEditText)).setText("Ellis");
            ((EditText) form.findViewById(R.id.CellNumberEditText)).setText("2125550178");
            find(form.getWindow().getDecorView(), Toolbar.class, t -> t.getMenu().findItem(R.id.action_bar_submit) != null)
                    .getMenu().performIdentifierAction(R.id.action_bar_submit, 0);
            assertTrue(until(() -> ServerState.s(aliceContacts("Erin").get(0), "last_name").equals("Ellis")
                    && ServerState.s(aliceContacts("Erin").get(0), "cell_number").equals("2125550178")
                    && ServerState.s(aliceContacts("Erin").get(0), "work_number").equals("2125550112")));
            // The details screen must then show the new cell number, formatted.
            assertTrue(until(() -> texts(details()).contains("(212) 555-0178")));
        } finally {
            // Restores the seed contact's last name and sets its cell number back to empty.
            api("object=contact&action=update&contact_id=c2&last_name=Evans&cell_number=");
        }
    }

    @Test
    public void deletingAContactRemovesItFromTheServer() throws Exception {
        // Logs in before api creates the contact, because api needs the logged-in user's host
        // name.
        main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        api("object=contact&action=create&first_name=Old&last_name=Entry&cell_number=2125550179");
        try {
            RecyclerView list = openContacts();
            tap(list, "Old Entry");
            tapRow(main.getString(R.string.delete_contact));
            assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_accept) != null));
            // Confirms the delete in the app's own dialog through its accept button.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_accept).performClick();
            assertTrue(until(() -> aliceContacts("Old").isEmpty()));
            assertTrue(await(() -> main.findViewById(R.id.contact_data_view) != null && main.findViewById(R.id.contact_data_view).isShown()
                    && !texts(main.findViewById(R.id.contact_data_view)).contains("Old Entry")));
        } finally {
            // Removes any contact left with that first name if the delete did not go through.
            for (JsonObject c : aliceContacts("Old")) api("object=contact&action=delete&contact_id=" + ServerState.s(c, "contact_id"));
        }
    }
}
