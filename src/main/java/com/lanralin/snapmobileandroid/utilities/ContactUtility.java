/*
 * Reads the device address book through the ContentResolver and turns each contact that has a
 * phone number into a PhoneContact. Its numbers are stripped to letters and digits (a leading '+'
 * kept), and its emails and extra labeled numbers are joined into ';'-ended strings. Both loaders
 * rebuild the shared static PhoneContact.myPhoneContacts list and the PhoneContact.avlTree number
 * index from empty. The async one runs on a one-thread executor, also stores each contact through
 * the view model's repository and then updates fragments on the UI thread; loadPhoneContacts reads
 * on the caller's thread and keeps fewer number kinds. findContact resolves a number against those
 * indexes and the server contact collections, and the remaining methods split display names and
 * map a number back to a device contact id.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import androidx.fragment.app.FragmentActivity;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.repositories.ContactRepository;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.viewModels.ContactFragmentViewModel;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.linphone.LinphoneActivity;

/**
 * Holds only static members and is used through the class name; declaring it abstract keeps it
 * from being constructed directly.
 */
public abstract class ContactUtility {

    private static final String TAG = "ContactUtility";

    /**
     * One worker thread: fetches submitted here run strictly one after another, so two of them
     * never clear and refill the shared list and tree at the same moment. It is public and static,
     * so anything else submitted to it queues behind a running fetch.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Reads the device address book on the executor and rebuilds PhoneContact.myPhoneContacts. It
     * also passes each contact to the repository and indexes its numbers in PhoneContact.avlTree,
     * then refreshes the call history on the UI thread (and, having found none, shows the phone
     * group empty). It returns as soon as the work is queued.
     */
    public static void fetchPhoneContactsAsync(ContactFragmentViewModel contactFragmentViewModel, FragmentActivity activity) {

        // Everything in this body runs on the executor's worker thread. It uses the captured
        // activity for its ContentResolver and string resources and for posting back to the UI
        // thread.
        Runnable fetchPhoneContactThread = new Runnable() {
            @Override
            public void run() {
                android.util.Log.d(TAG, "fetchPhoneContacts() executing...");
                // The list is emptied in place rather than replaced, so holders of the same list
                // object see it cleared and refilled; the number tree is rebuilt with it.
                if (PhoneContact.myPhoneContacts != null) {
                    PhoneContact.myPhoneContacts.clear();
                } else {
                    PhoneContact.myPhoneContacts = new ArrayList<>();
                }
                PhoneContact.avlTree.clear();

                android.util.Log.d(TAG, "PhoneContact.myPhoneContacts cleared...");

                // customNumbers is created once and reused for every contact; it is emptied at the
                // end of each contact's pass, and custom is overwritten before each use.
                String custom = "";
                ArrayList<String> customNumbers = new ArrayList<>();
                ContentResolver cr = activity.getContentResolver();
                Cursor cur = null;
                // Without contact read permission the query throws SecurityException; it is
                // caught, cur stays null, no rows are read, and the UI step below still runs with
                // an empty list.
                try {
                    // The selection limits rows to contacts flagged as having at least one phone
                    // number.
                    cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                            null, ContactsContract.Contacts.HAS_PHONE_NUMBER + "=" + "'1'", null, null);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                if (cur != null && cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        // These slots are declared inside the loop so each contact starts with all
                        // of them empty; nothing carries over from the previous row.
                        String phoneNo = "";

                        String work = "";
                        String cell = "";
                        String home = "";
                        String workFax = "";
                        String homeFax = "";
                        String pager = "";
                        String other = "";
                        String callBack = "";

                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String fullName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String isStarred = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.STARRED));
                        // One row per phone number of this contact, matched by its contact id; the
                        // cursor is null-checked because the query can return null.
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (pCur != null && pCur.moveToNext()) {
                            String phoneNum = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String customLabel = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                            int phoneType = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            phoneNo = phoneNum;
                            // A missing or empty number is skipped before any charAt(0) below,
                            // which would throw on an empty string.
                            if (phoneNo == null || phoneNo.equals("")) continue;

                            phoneNo = phoneNo.length() > 0 ? phoneNo : "";

                            if (phoneNo.length() > 0) {
                                // Each case normalizes the same way: keep a leading '+', then drop
                                // every character that isn't an ASCII letter or digit. '+1 (555)
                                // 010-9999' becomes '+15550109999', '(555) 010-9999' becomes
                                // '5550109999', and letters survive, so '1-800-FLOWERS' becomes
                                // '1800FLOWERS'.
                                switch (phoneType) {
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                        // A custom-labeled number is kept only as 'label:number',
                                        // e.g. 'Boat:+15550109999'; a null label becomes the text
                                        // 'null' through string concatenation.
                                        customNumbers.add(customLabel + ":" + (phoneNo.charAt(0) == '+' ? "+" + phoneNo.replaceAll("[^A-Za-z0-9]", "") : phoneNo.replaceAll("[^A-Za-z0-9]", "")));
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                        // Home, work and mobile each have one slot, so when a
                                        // contact has two numbers of the same type the later row
                                        // overwrites the earlier one and only the last is kept.
                                        home = phoneNo.charAt(0) == '+' ? "+" + phoneNo.replaceAll("[^A-Za-z0-9]", "") : phoneNo.replaceAll("[^A-Za-z0-9]", "");
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                        work = phoneNo.charAt(0) == '+' ? "+" + phoneNo.replaceAll("[^A-Za-z0-9]", "") : phoneNo.replaceAll("[^A-Za-z0-9]", "");
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                        cell = phoneNo.charAt(0) == '+' ? "+" + phoneNo.replaceAll("[^A-Za-z0-9]", "") : phoneNo.replaceAll("[^A-Za-z0-9]", "");
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                        // Fax, pager, callback and second 'other' numbers go into
                                        // the list as 'label:number', with the label read from the
                                        // app's string resources; their own variables only serve
                                        // to build that entry and are not passed to PhoneContact.
                                        workFax = phoneNo.charAt(0) == '+' ? "+" + phoneNo.replaceAll("[^A-Za-z0-9]", "") : phoneNo.replaceAll("[^A-Za-z0-9]", "");
                                        customNumbers.add(activity.getString(R.string.work_fax) + ":" + workFax);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                        homeFax = phoneNo.charAt(0) == '+' ? "+" + phoneNo.replaceAll("[^A-Za-z0-9]", "") : phoneNo.replaceAll("[^A-Za-z0-9]", "");
                                        customNumbers.add(activity.getString(R.string.home_fax) + ":" + homeFax);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                                        pager = phoneNo.charAt(0) == '+' ? "+" + phoneNo.replaceAll("[^A-Za-z0-9]", "") : phoneNo.replaceAll("[^A-Za-z0-9]", "");
                                        customNumbers.add(activity.getString(R.string.pager) + ":" + pager);
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                        // An 'other' number takes the cell slot only when no
                                        // mobile number has been seen yet for this contact; once
                                        // cell is filled, it becomes a labeled extra. A mobile row
                                        // read after it still overwrites cell.
                                        if (cell.equals("")) {
                                            cell = phoneNo.charAt(0) == '+' ? "+" + phoneNo.replaceAll("[^A-Za-z0-9]", "") : phoneNo.replaceAll("[^A-Za-z0-9]", "");
                                        } else {
                                            other = phoneNo.charAt(0) == '+' ? "+" + phoneNo.replaceAll("[^A-Za-z0-9]", "") : phoneNo.replaceAll("[^A-Za-z0-9]", "");
                                            customNumbers.add(activity.getString(R.string.other) + ":" + other);
                                        }
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                                        callBack = phoneNo.charAt(0) == '+' ? "+" + phoneNo.replaceAll("[^A-Za-z0-9]", "") : phoneNo.replaceAll("[^A-Za-z0-9]", "");
                                        customNumbers.add(activity.getString(R.string.callback) + ":" + callBack);
                                        break;
                                    // Any other phone type is ignored and reaches neither a slot
                                    // nor the custom list.
                                    default:
                                        break;
                                }
                            }
                        }
                        // Closed before pCur is reused for the email query below.
                        if (pCur != null) {
                            pCur.close();
                        }

                        String emailData = "";
                        ArrayList myEmails = new ArrayList();
                        pCur = null;
                        try {
                            // Reads this contact's email rows from the Data table, filtered by
                            // contact id and the email MIME type and sorted by display name; any
                            // exception is caught, leaving the emails read so far.
                            pCur = cr.query(ContactsContract.Data.CONTENT_URI, null, Email.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "='" + Email.CONTENT_ITEM_TYPE + "'", new String[]{String.valueOf(id)}, Email.DISPLAY_NAME + " ASC");
                            while (pCur != null && pCur.moveToNext()) {
                                myEmails.add(pCur.getString(pCur.getColumnIndex(Email.DATA1)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pCur != null) {
                            pCur.close();
                        }

                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < myEmails.size(); i++) {
                            builder.append(myEmails.get(i));
                            builder.append(';');
                        }
                        emailData = builder.toString();

                        // Getting all custom numbers for current iterated contact.
                        StringBuilder customNumbersBuilder = new StringBuilder();
                        for (int i = 0; i < customNumbers.size(); i++) {
                            customNumbersBuilder.append(customNumbers.get(i));
                            customNumbersBuilder.append(";");
                        }
                        // Built the same way as the emails, so two custom entries give
                        // 'Boat:+15550109999;Cabin:5550101;' and an empty list gives an empty
                        // string.
                        custom = customNumbersBuilder.toString();
                        String firstName = getFirstName(fullName);
                        String lastName = getLastName(fullName);
                        // A one-word name comes back whole from both helpers, so 'Cher' gives
                        // first 'Cher', last 'Cher' and the last name is cleared here. 'Ana Maria
                        // Lopez' gives 'Ana' and 'Maria Lopez' and is kept. 'Bo Bo' also loses its
                        // last name, since only equality is tested.
                        if (firstName.equals(lastName)) {
                            lastName = "";
                        }

                        // Only work, cell and home go in as separate numbers; every other kind
                        // travels inside the custom string. The last argument is the device
                        // contact id as read from the cursor.
                        PhoneContact c = new PhoneContact(firstName, lastName, work, cell, home, isStarred, emailData, "", "", "", "", "", custom, id);


                        if (!customNumbers.isEmpty()) {
                            android.util.Log.d("Custom contact", "Name: " + firstName + " " + lastName +
                                    ", Customs: " + customNumbers.toString() + ", Full contact: " + c.printAllData());
                        }

                        try {
                            ContactRepository repository = contactFragmentViewModel.contactRepository;
                            // The repository write is handed to LinphoneActivity.executor instead
                            // of running here, so this loop doesn't wait for it and it may finish
                            // after the UI step below.
                            LinphoneActivity.executor.execute(() -> repository.addContact(c));
                            // contains relies on PhoneContact's equality, and only this list, not
                            // the repository call above, is guarded by it.
                            if (!PhoneContact.myPhoneContacts.contains(c)) {
                                PhoneContact.myPhoneContacts.add(c);
                            }
                            // A number already in the tree is not inserted again, so when two
                            // contacts share a number the one read first keeps it. Custom entries
                            // are inserted under their whole 'label:number' text.
                            if (!work.equals("") && !PhoneContact.avlTree.contains(work)) {
                                PhoneContact.avlTree.insert(c, work);
                            }
                            if (!cell.equals("") && !PhoneContact.avlTree.contains(cell)) {
                                PhoneContact.avlTree.insert(c, cell);
                            }
                            if (!home.equals("") && !PhoneContact.avlTree.contains(home)) {
                                PhoneContact.avlTree.insert(c, home);
                            }
                            if (!customNumbers.isEmpty()) {
                                for (String custN : customNumbers) {
                                    if (!PhoneContact.avlTree.contains(custN)) {
                                        PhoneContact.avlTree.insert(c, custN);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Outside the try, so the list is emptied for the next contact even after
                        // an exception.
                        customNumbers.clear();
                    }

                    android.util.Log.d("ContactFragment", "Phone Contact AVLTree size: " + PhoneContact.avlTree.size());
                }
                // The contacts cursor is closed whether or not it had rows.
                if (cur != null) {
                    cur.close();
                }

                // Fragment views may only be touched on the main thread, so this is posted after
                // the list and tree are fully rebuilt.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        android.util.Log.d(TAG, "Contact Utility activity.runOnUiThread ");
                        // The static instance is null while no such fragment exists, in which case
                        // there is nothing to refresh.
                        CallHistoryFragment fragment = CallHistoryFragment.instance;
                        if (fragment != null) {
                            fragment.refreshVisibleHolders();
                        }
                        // A read that finds no contacts stores none, so no arrival ends the phone
                        // group's loading: it ends here, on the group's empty text.
                        ContactFragment contacts = ContactFragment.instance;
                        if (contacts != null && ContactFragment.contactType == 4 && PhoneContact.myPhoneContacts.isEmpty()) {
                            contacts.emptyText.setText(R.string.no_contacts_phone_message);
                            contacts.updateState(TabFragment.State.DATA);
                        }
                        android.util.Log.d(TAG, "Contact Utility activity.runOnUiThread done");
                    }
                });

                // Runs on the worker thread and may log before the posted UI runnable has run.
                android.util.Log.d(TAG, "Phone Contact Size " + PhoneContact.myPhoneContacts.size());
            }
        };

        // submit wraps the task in a Future that is discarded here, so an exception escaping run
        // is held in it instead of surfacing.
        executor.submit(fetchPhoneContactThread);


    }

    // Each lookup is retried without the first character of the number.
    public static Contact findContact(String searchPhoneNumber) {
        // Empty or null gives null up front, which also keeps substring(1) below from throwing on
        // an empty string.
        if (searchPhoneNumber == null || searchPhoneNumber.length() == 0)
            return null;

        // Sources are tried in a fixed order and the first hit wins: server tree, shared tree,
        // own-contacts tree, device number tree, then the ServerContact and PhoneContact lookup
        // methods. A number stored both on the server and on the device therefore resolves to the
        // server contact. Dropping the first character turns '+15550109999' into '15550109999',
        // but '15550109999' into '5550109999'.
        if (ServerContact.serverContactsTree.contains(searchPhoneNumber))
            return (Contact) ServerContact.serverContactsTree.get(searchPhoneNumber);
        if (ServerContact.serverContactsTree.contains(searchPhoneNumber.substring(1)))
            return (Contact) ServerContact.serverContactsTree.get(searchPhoneNumber.substring(1));

        if (ServerContact.sharedContactsTree.contains(searchPhoneNumber))
            return (Contact) ServerContact.sharedContactsTree.get(searchPhoneNumber);
        if (ServerContact.sharedContactsTree.contains(searchPhoneNumber.substring(1)))
            return (Contact) ServerContact.sharedContactsTree.get(searchPhoneNumber.substring(1));

        if (ServerContact.myContactsTree.contains(searchPhoneNumber))
            return (Contact) ServerContact.myContactsTree.get(searchPhoneNumber);
        if (ServerContact.myContactsTree.contains(searchPhoneNumber.substring(1)))
            return (Contact) ServerContact.myContactsTree.get(searchPhoneNumber.substring(1));

        if (PhoneContact.avlTree.contains(searchPhoneNumber))
            return (Contact) PhoneContact.avlTree.get(searchPhoneNumber);
        if (PhoneContact.avlTree.contains(searchPhoneNumber.substring(1)))
            return (Contact) PhoneContact.avlTree.get(searchPhoneNumber.substring(1));

        // These lookup methods are reached only when no tree holds either form; each is called
        // again to return its result after the null test.
        if (ServerContact.getContactForNumber(searchPhoneNumber) != null) // Server Contact
            return ServerContact.getContactForNumber(searchPhoneNumber);
        if (ServerContact.getContactForNumber(searchPhoneNumber.substring(1)) != null)
            return ServerContact.getContactForNumber(searchPhoneNumber.substring(1));

        if (ServerContact.getSavedContactForNumber(searchPhoneNumber) != null) // User-saved-contacts
            return ServerContact.getSavedContactForNumber(searchPhoneNumber);
        if (ServerContact.getSavedContactForNumber(searchPhoneNumber.substring(1)) != null)
            return ServerContact.getSavedContactForNumber(searchPhoneNumber.substring(1));

        if (ServerContact.getSharedContactForNumber(searchPhoneNumber) != null) // Shared contacts
            return ServerContact.getSharedContactForNumber(searchPhoneNumber);
        if (ServerContact.getSharedContactForNumber(searchPhoneNumber.substring(1)) != null)
            return ServerContact.getSharedContactForNumber(searchPhoneNumber.substring(1));

        if (PhoneContact.getContactForNumber(searchPhoneNumber) != null)
            return PhoneContact.getContactForNumber(searchPhoneNumber);  // Phone Contacts
        if (PhoneContact.getContactForNumber(searchPhoneNumber.substring(1)) != null) {
            return PhoneContact.getContactForNumber(searchPhoneNumber.substring(1));
        }

        // Null when neither the number nor its shortened form is found anywhere.
        return null;
    }

    /**
     * Same result as findContact for the same number.
     */
    public static Contact getContactByNumber(String phoneNumber) {
        return findContact(phoneNumber);
    }

    /** The device contact id for the number and name, or -1 when there is none. */
    public static long findContactId(Context context, String phoneNumber, String fullName) {
        Long id = getContactIdByPhoneNumber(context, phoneNumber, fullName);
        return id == null ? -1L : id;
    }

    /**
     * Returns -1 when the number is null or empty or the provider has no match, else an id from
     * the PhoneLookup rows, using fullName only to choose among several.
     */
    public static Long getContactIdByPhoneNumber(Context context, String phoneNumber, String fullName) {
        long contactId = -1;

        // querying contacts
        if (phoneNumber != null && phoneNumber.length() > 0) {
            // The filter URI takes the number as an encoded path segment, so characters such as
            // '+' and spaces are escaped before the provider matches it against stored numbers;
            // only the _ID column is read.
            Cursor cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(phoneNumber)),
                    new String[]{ContactsContract.PhoneLookup._ID},
                    null,
                    null,
                    null);

            if (cursor != null) {
                int contacts = cursor.getCount();
                // Several contacts share this number: each id is checked in turn by reading its
                // display name and comparing it, trimmed, with fullName, and the loop stops on the
                // first match. With no match contactId is left at the last row's id. Rows 12 'Ana
                // Lopez' and 40 'Ana L' return 40 for fullName 'Ana L', and also 40 for 'Bob'.
                if (contacts > 1) {
                    Log.debug(TAG, "contactIdByPhoneNumber: There's more than one contact: " + cursor.getCount());
                    while (cursor.moveToNext()) {
                        contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                        Log.debug(TAG, "getContactIdByFullName: ContactID: " + contactId);
                        if (contactId > 0) {
                            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
                            Cursor cursor2 = context.getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    projection,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{contactId + ""},
                                    null);
                            String givenFullName = null;
                            if (cursor2 != null) {
                                // Only the first phone row's display name is read, since it names
                                // the contact rather than the number.
                                if (cursor2.moveToFirst()) {
                                    givenFullName = cursor2.getString(cursor2.getColumnIndex(projection[0]));
                                }
                                cursor2.close();
                            }
                            Log.debug(TAG, "getContactIdByFullName: Display name: " + givenFullName + " Full Name: " + fullName);
                            if (givenFullName.trim().equals(fullName.trim())) {
                                Log.debug(TAG, "getContactIdByFullName: Match found!");
                                break;
                            }
                        }
                    }
                } else {
                    // With one row this takes its id; with zero rows contactId stays -1.
                    while (cursor.moveToNext()) {
                        contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                    }
                }
                // Closed after either branch, including after the break.
                cursor.close();
            }
        }
        return contactId;
    }

    /**
     * Returns the text before the first space, the whole name when there is no space, and an empty
     * string for null or empty input. 'Ana Maria Lopez' gives 'Ana'; ' Ana' gives an empty string
     * because the space is at index 0.
     */
    public static String getFirstName(String fullName) {
        if (fullName == null || fullName.equals("") || fullName.length() == 0)
            return "";
        String firstName = "";
        int indexOfBlank = fullName.indexOf(" ");
        if (indexOfBlank == -1) {
            return fullName;
        }

        firstName = fullName.substring(0, indexOfBlank);

        return firstName;
    }

    /**
     * Returns the text after the first space, so 'Ana Maria Lopez' gives 'Maria Lopez'. When there
     * is no space, or the first space is the last character, the whole name comes back: 'Cher'
     * gives 'Cher' and 'Ana ' gives 'Ana '. Null or empty input gives an empty string.
     */
    public static String getLastName(String fullName) {
        if (fullName == null || fullName.equals("") || fullName.length() == 0)
            return "";
        String lastName = "";

        int indexOfBlank = fullName.indexOf(" ");
        if (indexOfBlank == -1 || indexOfBlank == fullName.length() - 1) {
            return fullName;
        }
        lastName = fullName.substring(indexOfBlank + 1);

        return lastName;
    }

    /**
     * Rebuilds the same shared list and number tree as fetchPhoneContactsAsync, but on the
     * caller's thread, blocking it for the whole read, and without the repository write or UI
     * refresh. It does not go through the single-thread executor, so it is not ordered with
     * fetches queued there.
     */
    public static void loadPhoneContacts(Context context) {
        if (PhoneContact.myPhoneContacts != null) {
            PhoneContact.myPhoneContacts.clear();
        } else {
            PhoneContact.myPhoneContacts = new ArrayList<>();
        }
        PhoneContact.avlTree.clear();

        String custom = "";
        ArrayList<String> customNumbers = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor cur = null;
        try {
            cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, ContactsContract.Contacts.HAS_PHONE_NUMBER + "=" + "'1'", null, null);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String phoneNo = "";

                // Only these three slots exist here; the constructor call below gets them and the
                // custom string.
                String work = "";
                String cell = "";
                String home = "";

                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String fullName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String isStarred = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.STARRED));
                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                while (pCur != null && pCur.moveToNext()) {
                    String phoneNum = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String customLabel = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                    int phoneType = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    phoneNo = phoneNum;
                    if (phoneNo == null || phoneNo.equals("")) continue;

                    phoneNo = phoneNo.length() > 0 ? phoneNo : "";

                    if (phoneNo.length() > 0) {
                        switch (phoneType) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                // Custom-labeled numbers are kept as 'label:number', as in the
                                // async loader.
                                customNumbers.add(customLabel + ":" + (phoneNo.charAt(0) == '+' ? "+" + phoneNo.replaceAll("[^A-Za-z0-9]", "") : phoneNo.replaceAll("[^A-Za-z0-9]", "")));
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                home = phoneNo.charAt(0) == '+' ? "+" + phoneNo.replaceAll("[^A-Za-z0-9]", "") : phoneNo.replaceAll("[^A-Za-z0-9]", "");
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                work = phoneNo.charAt(0) == '+' ? "+" + phoneNo.replaceAll("[^A-Za-z0-9]", "") : phoneNo.replaceAll("[^A-Za-z0-9]", "");
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                cell = phoneNo.charAt(0) == '+' ? "+" + phoneNo.replaceAll("[^A-Za-z0-9]", "") : phoneNo.replaceAll("[^A-Za-z0-9]", "");
                                break;
                            // An 'other' number fills cell only when it is still empty; unlike the
                            // async loader, a second 'other' number is dropped rather than listed.
                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                if (cell.equals("")) {
                                    cell = phoneNo.charAt(0) == '+' ? "+" + phoneNo.replaceAll("[^A-Za-z0-9]", "") : phoneNo.replaceAll("[^A-Za-z0-9]", "");
                                }
                                break;
                            // Fax, pager, callback and every other type are ignored here, so these
                            // contacts carry fewer numbers than the async loader produces.
                            default:
                                break;
                        }
                    }
                }
                if (pCur != null) {
                    pCur.close();
                }

                String emailData = "";
                ArrayList myEmails = new ArrayList();
                pCur = null;
                try {
                    // Same email query as in the async loader: this contact's email rows, sorted
                    // by display name, with failures caught.
                    pCur = cr.query(ContactsContract.Data.CONTENT_URI, null, Email.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "='" + Email.CONTENT_ITEM_TYPE + "'", new String[]{String.valueOf(id)}, Email.DISPLAY_NAME + " ASC");
                    while (pCur != null && pCur.moveToNext()) {
                        myEmails.add(pCur.getString(pCur.getColumnIndex(Email.DATA1)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pCur != null) {
                    pCur.close();
                }

                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < myEmails.size(); i++) {
                    builder.append(myEmails.get(i));
                    builder.append(';');
                }
                emailData = builder.toString();

                // Getting all custom numbers for current iterated contact.
                StringBuilder customNumbersBuilder = new StringBuilder();
                for (int i = 0; i < customNumbers.size(); i++) {
                    customNumbersBuilder.append(customNumbers.get(i));
                    customNumbersBuilder.append(";");
                }
                custom = customNumbersBuilder.toString();
                // Same name split and same clearing of a last name equal to the first.
                String firstName = getFirstName(fullName);
                String lastName = getLastName(fullName);
                if (firstName.equals(lastName)) {
                    lastName = "";
                }

                PhoneContact c = new PhoneContact(firstName, lastName, work, cell, home, isStarred, emailData, "", "", "", "", "", custom, id);


                if (!customNumbers.isEmpty()) {
                    android.util.Log.d("Custom contact", "Name: " + firstName + " " + lastName +
                            ", Customs: " + customNumbers.toString() + ", Full contact: " + c.printAllData());
                }

                try {

                    // Duplicate rules match the async loader: the first contact holding a number
                    // keeps it in the tree, and custom entries are inserted under 'label:number'.
                    if (!PhoneContact.myPhoneContacts.contains(c)) {
                        PhoneContact.myPhoneContacts.add(c);
                    }
                    if (!work.equals("") && !PhoneContact.avlTree.contains(work)) {
                        PhoneContact.avlTree.insert(c, work);
                    }
                    if (!cell.equals("") && !PhoneContact.avlTree.contains(cell)) {
                        PhoneContact.avlTree.insert(c, cell);
                    }
                    if (!home.equals("") && !PhoneContact.avlTree.contains(home)) {
                        PhoneContact.avlTree.insert(c, home);
                    }
                    if (!customNumbers.isEmpty()) {
                        for (String custN : customNumbers) {
                            if (!PhoneContact.avlTree.contains(custN)) {
                                PhoneContact.avlTree.insert(c, custN);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared outside the try so the next contact starts with no custom numbers.
                customNumbers.clear();
            }

        }
        if (cur != null) {
            cur.close();
        }

    }
}
