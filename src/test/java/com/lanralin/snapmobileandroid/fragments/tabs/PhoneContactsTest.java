package com.lanralin.snapmobileandroid.fragments.tabs;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.data.ContactRoomDatabase;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

/** The device's own address book, as the contacts provider serves it, in the contacts tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class PhoneContactsTest {
    private LinphoneActivity main;

    /** The device's contacts provider, holding one contact (id 7) with a mobile number and an email; none with no name. */
    public static final class DeviceContacts extends ContentProvider {
        static String name;
        static String number;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            boolean seven = args != null && "7".equals(args[0]);
            MatrixCursor rows;
            if (path.startsWith("/phone_lookup/")) {
                rows = new MatrixCursor(new String[]{"_id"});
                if (uri.getLastPathSegment().replaceAll("\\D", "").equals(number.replaceAll("\\D", ""))) rows.addRow(new Object[]{7});
            } else if (path.equals("/contacts")) {
                rows = new MatrixCursor(new String[]{"_id", "display_name", "starred"});
                if (name != null) rows.addRow(new Object[]{7, name, 0});
            } else if (path.equals("/data/phones")) {
                rows = new MatrixCursor(new String[]{"display_name", "data1", "data2", "data3"});
                if (seven) rows.addRow(new Object[]{name, number, 2, null});
            } else {
                rows = new MatrixCursor(new String[]{"data1"});
                if (seven) rows.addRow(new Object[]{"paula@example.com"});
            }
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void device() {
        DeviceContacts.name = "Paula Phone";
        DeviceContacts.number = "(212) 555-0190";
        Robolectric.setupContentProvider(DeviceContacts.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void logOutAndClose() throws InterruptedException {
        if (main == null) return;
        TestEnvironment.logOutAndClose(main);
    }

    /** Logs alice in, opens the contacts tab and picks the phone group; returns its list once the name shows. */
    private RecyclerView phoneContacts(String name) throws Exception {
        RecyclerView list = phoneGroup();
        assertTrue(await(() -> texts(list).contains(name) && !texts(list).contains("Alice Adams")));
        return list;
    }

    /** Logs alice in, opens the contacts tab and picks the phone group; returns its list. */
    private RecyclerView phoneGroup() throws Exception {
        main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        return openPhoneGroup();
    }

    /** Opens the contacts tab and picks the phone group; returns its list. */
    private RecyclerView openPhoneGroup() throws Exception {
        tab(R.string.title_contacts);
        assertTrue(await(() -> main.findViewById(R.id.nav_spinner) != null && main.findViewById(R.id.contact_data_view) != null));
        ((CustomSpinner) main.findViewById(R.id.nav_spinner)).setSelection(4);
        return main.findViewById(R.id.contact_data_view);
    }

    /** Taps the main screen's tab with the title, once the tabs show. */
    private void tab(int title) throws InterruptedException {
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.getTabCount() > 0));
        TabLayout tabs = TabFragment.tabLayout;
        for (int i = 0; i < tabs.getTabCount(); i++) if (main.getString(title).equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).view.performClick();
    }

    /** The name stored for the device contact 7 in the app's contact table. */
    private String stored() {
        try (Cursor row = ContactRoomDatabase.getInstance(main).getOpenHelper().getReadableDatabase()
                .query("SELECT first_name, last_name FROM contact_table WHERE id = ?", new Object[]{7})) {
            return row.moveToFirst() ? row.getString(0) + " " + row.getString(1) : "";
        }
    }

    @Test
    public void theDevicesContactsShowInThePhoneGroupAndAreStored() throws Exception {
        phoneContacts("Paula Phone");
        assertEquals("Paula Phone", stored());
    }

    @Test
    public void thePhoneGroupStillListsTheDevicesContactsAfterTheCallHistoryWasShown() throws Exception {
        phoneContacts("Paula Phone");
        // The user looks at the call history (the contacts page is gone once it shows) and comes back.
        tab(R.string.title_call_history);
        assertTrue(await(() -> main.findViewById(R.id.call_history_data_view) != null && main.findViewById(R.id.call_history_data_view).isShown()));
        RecyclerView list = openPhoneGroup();
        // Once the new page has read the address book again, she is still listed and stored.
        ThreadPoolExecutor reads = (ThreadPoolExecutor) ContactUtility.executor, background = (ThreadPoolExecutor) LinphoneActivity.executor;
        assertTrue("Paula Phone", await(() -> texts(list).contains("Paula Phone") && reads.getActiveCount() == 0 && reads.getQueue().isEmpty()
                && background.getActiveCount() == 0 && background.getQueue().isEmpty()));
        assertEquals("Paula Phone", stored());
    }

    /** Opens the phone group without the contacts permission, which the user then allows; returns the group's list. */
    private RecyclerView grantedPhoneGroup() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        RecyclerView list = phoneGroup();
        TextView message = main.findViewById(R.id.contact_empty_text);
        assertTrue(await(() -> message.isShown() && message.getText().toString().startsWith(main.getString(R.string.no_phone_contacts_permission_message))));
        // The user allows it in the system's dialog, which answers the app's request.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        return list;
    }

    @Test
    public void grantingTheAskedPermissionListsTheDevicesContacts() throws Exception {
        RecyclerView list = grantedPhoneGroup();
        assertTrue(await(() -> list.isShown() && texts(list).contains("Paula Phone") && !texts(list).contains("Alice Adams")));
    }

    @Test
    public void grantingThePermissionWithAnEmptyAddressBookShowsThereAreNoPhoneContacts() throws Exception {
        DeviceContacts.name = null;
        grantedPhoneGroup();
        TextView message = main.findViewById(R.id.contact_empty_text);
        assertTrue(await(() -> message.isShown() && message.getText().toString().equals(main.getString(R.string.no_contacts_phone_message))));
    }

    @Test
    public void editingAPhoneContactInTheContactsAppShowsTheChangeOnReturn() throws Exception {
        RecyclerView list = phoneContacts("Paula Phone");
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains("Paula Phone")) list.getChildAt(i).performClick();
        assertTrue(await(() -> texts(main.findViewById(R.id.contact_details_number_layout)).contains("(212) 555-0190")));
        View details = main.findViewById(R.id.contact_details_number_layout).getRootView();
        View edit = ContactsTest.find(details, RelativeLayout.class, r -> texts(r).contains(main.getString(R.string.edit_contact)));
        assertNotNull(edit);
        edit.performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, editor.getAction());
        assertEquals("content://com.android.contacts/contacts/7", editor.getData().toString());
        // The user renames the contact in the contacts app and comes back: the main screen is
        // paused, stopped, restarted and resumed (its fragments resume in onPostResume).
        DeviceContacts.name = "Paula Porter";
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnRestart(main);
        system.callActivityOnStart(main);
        system.callActivityOnResume(main);
        ReflectionHelpers.callInstanceMethod(main, "onPostResume");
        assertTrue(await(() -> "Paula Porter".equals(String.valueOf(main.toolbar.getTitle()))));
        assertTrue(await(() -> stored().equals("Paula Porter")));
    }

    @Test
    public void aRenamedPhoneContactNoLongerNamesTheCallsFromTheirNumber() throws Exception {
        // Paula has the number of the seed's unnamed call, so the call history names that call after her.
        DeviceContacts.number = "(212) 555-0199";
        phoneContacts("Paula Phone");
        tab(R.string.title_call_history);
        assertTrue(await(() -> texts(main.findViewById(R.id.call_history_data_view)).contains("Paula Phone")));
        // The user renames her in the contacts app; the new contacts page reads the address book again.
        DeviceContacts.name = "Paula Porter";
        RecyclerView list = openPhoneGroup();
        assertTrue(await(() -> texts(list).contains("Paula Porter") && stored().equals("Paula Porter")));
        tab(R.string.title_call_history);
        assertTrue("the call is named after the old contact", await(() -> main.findViewById(R.id.call_history_data_view) != null
                && texts(main.findViewById(R.id.call_history_data_view)).contains("Paula Porter") && !texts(main.findViewById(R.id.call_history_data_view)).contains("Paula Phone")));
    }
}
