/*
 * Reads the user's contacts from the phone system page by page, publishes them as three static
 * lists with a number tree each, and sends create, update and delete requests for single contacts.
 * A read starts in getServerContactsVolley and runs through readPage, where each answer requests
 * the next page until a short page arrives. Only then does publish swap in the new lists, rebuild
 * the trees and let the contacts tab redraw. The find-based lookups hold the same per-list locks
 * that publish takes. A write ends by starting a new read.
 */
package com.lanralin.snapmobileandroid.models;

import android.content.Context;
import android.text.TextUtils;

import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A contact kept on the phone system (server_contact_table), read with object=contact. The server
 * returns three kinds: "server" (the users of the domain, with extension, presence and status
 * message), "shared" (the domain's shared book) and "my" (the user's own saved contacts). The
 * static lists and number trees hold the last complete read; each list is written under its lock.
 */
public class ServerContact extends Contact {
    private static final String TAG = "ServerContact";
    /**
     * Page length of a read; a page holding exactly this many records makes the read ask for
     * another one.
     */
    private static final int PAGE_SIZE = 100;

    public static final Object MY_SERVER_CONTACTS_LOCK = new Object();
    public static final Object MY_SHARED_CONTACTS_LOCK = new Object();
    public static final Object MY_CONTACTS_LOCK = new Object();
    public static ArrayList<Contact> serverContacts = new ArrayList<>();
    public static ArrayList<Contact> sharedContacts = new ArrayList<>();
    /** The user's own ("my", saved) contacts. */
    public static ArrayList<Contact> myContacts = new ArrayList<>();
    public static final NumberTree serverContactsTree = new NumberTree();
    public static final NumberTree sharedContactsTree = new NumberTree();
    public static final NumberTree myContactsTree = new NumberTree();
    /** Pages requested in the current read. */
    public static int timesRun = 0;
    /** Raised by each new read; a page answer from an older read is dropped. */
    private static int readGeneration = 0;
    /**
     * Serves only as the target for calling getServerContactsVolley; the read keeps all its state
     * in static fields.
     */
    private static ServerContact instance;

    public String id = "";
    public String statusMessage = "";

    public ServerContact() {
    }

    /**
     * id and statusMessage are copied only from another ServerContact; the context is not used.
     */
    public ServerContact(Contact contact, Context context) {
        copyFrom(contact);
        if (contact instanceof ServerContact) {
            id = ((ServerContact) contact).id;
            statusMessage = ((ServerContact) contact).statusMessage;
        }
    }

    public ServerContact(String firstName, String lastName, String workNumber, String cellNumber, String homeNumber,
                         String presence, String extension, String email, Boolean starred, String tags,
                         boolean chatAvailable, String id, String statusMessage) {
        this.firstName = nonNull(firstName);
        this.lastName = nonNull(lastName);
        this.workNumber = nonNull(workNumber);
        this.cellNumber = nonNull(cellNumber);
        this.homeNumber = nonNull(homeNumber);
        setPresence(nonNull(presence));
        this.extension = nonNull(extension);
        this.email = splitList(email);
        // A null starred counts as not starred.
        this.starred = starred != null && starred;
        this.tags = nonNull(tags);
        setChatAvailable(chatAvailable);
        this.id = nonNull(id);
        this.statusMessage = nonNull(statusMessage);
    }

    public String getId() { return id; }

    @Override
    protected Object getKey() {
        return id;
    }

    public static synchronized ServerContact getInstance() {
        if (instance == null) instance = new ServerContact();
        return instance;
    }

    /** Builds a contact from one record of object=contact. */
    public static ServerContact fromJson(JSONObject o) {
        String tags = o.optString("tags");
        // Only records of type "server" are marked chat-available; shared and saved contacts never
        // are.
        boolean isUser = "server".equals(o.optString("type"));
        // A record counts as starred when its starred field is "yes" or its split tags include
        // "fav"; the server's contact_id becomes id and its message becomes the status message.
        ServerContact c = new ServerContact(o.optString("first_name"), o.optString("last_name"), o.optString("work_number"),
                o.optString("cell_number"), o.optString("home_number"), o.optString("presence"), o.optString("extension"),
                o.optString("email"), "yes".equals(o.optString("starred")) || splitList(tags).contains("fav"), tags,
                isUser, o.optString("contact_id"), o.optString("message"));
        c.customNumbers = o.optString("custom_numbers");
        return c;
    }

    /**
     * Reads every page of the user's contacts, then replaces the lists and trees and hands them to
     * the contacts tab. Residential users keep only their own contacts.
     */
    public void getServerContactsVolley(Context context, boolean residential) {
        if (context == null) return;
        // Raising the generation first makes any page answer still due from an earlier read drop
        // itself, so two reads never feed the same lists. Fresh accumulators are then passed down
        // the page chain, which owns them until publish.
        readGeneration++;
        timesRun = 0;
        readPage(context, residential, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    private static void readPage(Context context, boolean residential, ArrayList<Contact> server, ArrayList<Contact> shared, ArrayList<Contact> mine) {
        HashMap<String, String> params = baseParams("read");
        // The offset counts whole pages already read: the third page has timesRun 2 and asks for
        // start 200, limit 100.
        params.put("start", String.valueOf(timesRun * PAGE_SIZE));
        params.put("limit", String.valueOf(PAGE_SIZE));
        // Captured per request so the answer can tell whether a newer read started in the
        // meantime.
        final int generation = readGeneration;
        VolleyUtility.postRequest(context, User.user.apiHostname, params, (response, code, extra) -> {
            if (generation != readGeneration) return;
            int count = 0;
            try {
                JSONArray array = new JSONArray(response);
                count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject o = array.getJSONObject(i);
                    String type = o.optString("type");
                    // Saved contacts are kept for every user. For residential users all other
                    // records are dropped; for other users any type but "shared" goes to the
                    // server list.
                    if (type.equals("my")) mine.add(fromJson(o));
                    else if (!residential) (type.equals("shared") ? shared : server).add(fromJson(o));
                }
            } catch (Exception e) {
                // A malformed answer ends the read here without publishing, so the lists from the
                // last complete read stay in place.
                Log.error(TAG, "Cannot read contacts: " + e.getMessage());
                return;
            }
            timesRun++;
            // A full page means more may follow. With 250 contacts the pages hold 100, 100 and 50,
            // and publish runs after the third; with exactly 200 contacts a fourth, empty page is
            // needed to end the read.
            if (count == PAGE_SIZE) {
                readPage(context, residential, server, shared, mine);
                return;
            }
            // The lists are swapped in only at this point, so readers never see a half-read set.
            publish(server, shared, mine);
            if (ContactFragment.instance != null) {
                ContactFragment.instance.processServerContacts(false);
            }
        }, (error, code, extra) -> Log.error(TAG, "Contact read failed: " + error), (networkResponse, code, extra) -> {
        });
    }

    private static void publish(ArrayList<Contact> server, ArrayList<Contact> shared, ArrayList<Contact> mine) {
        // Each list gets a new reference and its tree is rebuilt inside the same lock, so list and
        // tree change together for anyone holding that lock. The three locks are taken one after
        // another and never nested.
        synchronized (MY_SERVER_CONTACTS_LOCK) {
            serverContacts = server;
            fillTree(serverContactsTree, server);
        }
        synchronized (MY_SHARED_CONTACTS_LOCK) {
            sharedContacts = shared;
            fillTree(sharedContactsTree, shared);
        }
        synchronized (MY_CONTACTS_LOCK) {
            myContacts = mine;
            fillTree(myContactsTree, mine);
        }
    }

    private static void fillTree(NumberTree tree, ArrayList<Contact> contacts) {
        // The tree is emptied first so that numbers of contacts missing from the new list do not
        // stay in it.
        tree.clear();
        for (Contact c : contacts) tree.insertAll(c);
    }

    private static HashMap<String, String> baseParams(String action) {
        // Every request names the contact object, the action, and the signed-in user's extension
        // and domain, and asks for JSON.
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "contact");
        params.put("action", action);
        params.put("user", nonNull(User.getExtension()));
        params.put("domain", nonNull(User.getDomain()));
        params.put("format", "json");
        return params;
    }

    /**
     * Sends a "create", "update" or "delete" of the contact. A create takes the id the server gave;
     * afterwards the lists are read again unless mode is "notUpdating".
     */
    public static void addUpdateDeleteServerContact(Context context, String action, ServerContact contact, String mode) {
        if (context == null || contact == null) return;
        HashMap<String, String> params = baseParams(action);
        // A create sends no contact_id because the server assigns one; a delete sends only the
        // base fields and the id.
        if (!action.equals("create")) params.put("contact_id", contact.id);
        if (!action.equals("delete")) {
            params.put("first_name", nonNull(contact.firstName));
            params.put("last_name", nonNull(contact.lastName));
            params.put("work_number", nonNull(contact.workNumber));
            params.put("cell_number", nonNull(contact.cellNumber));
            params.put("home_number", nonNull(contact.homeNumber));
            // Emails go as one comma-joined string of all the contact's addresses.
            params.put("email", TextUtils.join(",", contact.getAllEmails()));
            params.put("tags", nonNull(contact.tags));
            params.put("custom_numbers", nonNull(contact.customNumbers));
        }
        VolleyUtility.postRequest(context, User.user.apiHostname, params, (response, code, extra) -> {
            if (action.equals("create")) {
                try {
                    JSONArray array = new JSONArray(response);
                    // Takes contact_id from the first record of the answer and keeps the current
                    // id when that field is absent or the array is empty; a parse failure is only
                    // logged, and the reread below still runs.
                    if (array.length() > 0) contact.id = array.getJSONObject(0).optString("contact_id", contact.id);
                } catch (Exception e) {
                    Log.error(TAG, "No id for the new contact: " + e.getMessage());
                }
            }
            // Any mode other than "notUpdating", null included, starts a full reread so the lists
            // show the change; a failed request only logs and rereads nothing.
            if (!"notUpdating".equals(mode)) {
                getInstance().getServerContactsVolley(context, Domain.getInstance().getResidential());
            }
        }, (error, code, extra) -> Log.error(TAG, "Contact " + action + " failed: " + error), (networkResponse, code, extra) -> {
        });
    }

    /**
     * Returns the first contact in list order that has the number, or null for a null or empty
     * number. The list is the reference the caller read before the lock was taken; publish swaps
     * references and never edits a list it replaces, so the scan covers one complete read.
     */
    private static Contact find(Object lock, ArrayList<Contact> list, String number) {
        if (number == null || number.isEmpty()) return null;
        synchronized (lock) {
            for (Contact c : list) {
                if (c != null && c.hasNumber(number)) return c;
            }
        }
        return null;
    }

    public static Contact getContactForNumber(String number) {
        return find(MY_SERVER_CONTACTS_LOCK, serverContacts, number);
    }

    public static Contact getSavedContactForNumber(String number) {
        return find(MY_CONTACTS_LOCK, myContacts, number);
    }

    public static Contact getSharedContactForNumber(String number) {
        return find(MY_SHARED_CONTACTS_LOCK, sharedContacts, number);
    }

    /** The domain user with the given uid ("101@acme.example", also as a SIP URI). */
    public static Contact getContactForUid(String uid) {
        // Reduces the uid to the part parseSipNumber returns and matches it exactly against each
        // domain user's extension; an empty result gives null without a scan.
        String extension = parseSipNumber(uid);
        if (extension.isEmpty()) return null;
        synchronized (MY_SERVER_CONTACTS_LOCK) {
            for (Contact c : serverContacts) {
                if (c != null && extension.equals(c.extension)) return c;
            }
        }
        return null;
    }

    public static void resetContactNumber() {
        // Resets only the page count; the published lists and the read generation stay as they
        // are.
        timesRun = 0;
    }

    public static void resetServerContacts() {
        // Publishing empty lists also empties all three trees under their locks.
        publish(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        timesRun = 0;
    }

    /** A contact changed on the server (socket event): read the lists again. */
    public static void setForceUpdate(String reason) {
        Log.d(TAG, "Contacts changed on the server: " + reason);
        ContactFragment fragment = ContactFragment.instance;
        // When no contacts tab is attached to a context, no reread starts and the change is only
        // logged.
        if (fragment != null && fragment.getContext() != null) {
            getInstance().getServerContactsVolley(fragment.getContext(), Domain.getInstance().getResidential());
        }
    }
}
