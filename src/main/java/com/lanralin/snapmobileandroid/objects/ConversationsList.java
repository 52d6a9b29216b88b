/*
 * Reads the user's message sessions from the server and keeps them as rows in a static list that
 * the chat tab shows. fromJson splits each record's participants into the user, the user's own SMS
 * numbers and the others. It then decides between a group row and a one-to-one row, and for a
 * one-to-one row it looks up the contact and presence. reload lets only one request run at a time;
 * calls made while one is running collapse into a single follow-up reload. equals compares the
 * displayed fields, so a changed row can be told apart from an unchanged one.
 */
package com.lanralin.snapmobileandroid.objects;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.DetailsUiRunnable;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of the chat list (a messagesession of the user), and the list itself. participants
 * holds every participant of a group conversation and is empty for a one-to-one one; remoteNumber
 * is who sent the last message; status is "unread" or "read".
 */
public class ConversationsList {
    private static final String TAG = "ConversationsList";
    public static ArrayList<ConversationsList> conversations = new ArrayList<>();
    public static boolean isUpdating = false;
    /** A reload was asked for while one was running: its answer may predate the change, so one more follows. */
    private static boolean reloadAgain = false;

    public String id;
    /** The other party of a one-to-one conversation: an extension or a phone number. */
    public String number = "";
    public String remoteNumber = "";
    public String lastMessage = "";
    public String timestamp = "";
    public String groupName = "";
    public String status = "";
    public String smsani = "";
    public ArrayList<String> participants = new ArrayList<>();
    public Contact contact;
    public Contact fallbackContact;
    public ServerContact serverContact;
    private boolean sms;
    /** The server contact's presence when the row was read: a row whose presence changed is drawn again. */
    private int presence = -1;

    /** Builds a row from one record of object=messagesession; participants of the user's domain are kept by number, as the row looks them up. */
    public static ConversationsList fromJson(JSONObject o) {
        ConversationsList c = new ConversationsList();
        c.id = o.optString("session_id");
        c.remoteNumber = o.optString("last_sender");
        c.lastMessage = o.optString("last_mesg");
        c.timestamp = o.optString("last_timestamp");
        c.groupName = o.optString("session_name");
        c.status = o.optString("last_status");
        c.smsani = o.optString("smsani");
        // The row counts as SMS when the type says so, or when the record carries any smsani.
        c.sms = "sms".equals(o.optString("type")) || !c.smsani.isEmpty();
        String me = User.getExtension() + "@" + User.getDomain();
        ArrayList<String> all = new ArrayList<>(), others = new ArrayList<>();
        for (String p : o.optString("participants").replaceAll("[\\[\\]\"]", "").split(",")) {
            p = p.trim();
            if (p.isEmpty()) continue;
            all.add(p.endsWith("@" + User.getDomain()) ? p.substring(0, p.indexOf('@')) : p);
            // The check uses the full form, so only the user's exact uid and own SMS lines are
            // left out of others.
            if (!p.equals(me) && !isOwnSmsNumber(p)) others.add(p);
        }
        // With one other party, participants stays empty and the row is one-to-one.
        if (others.size() > 1) c.participants = all;
        // With no other participant at all, the record's remote field names the other party.
        String other = others.isEmpty() ? o.optString("remote") : others.get(0);
        c.number = other.endsWith("@" + User.getDomain()) ? other.substring(0, other.indexOf('@')) : other;
        if (c.participants.isEmpty()) {
            c.contact = ContactUtility.findContact(c.number);
            Contact user = ServerContact.getContactForUid(c.number);
            // The found contact is used if it is a ServerContact; otherwise the uid lookup
            // supplies the server contact and presence.
            c.serverContact = c.contact instanceof ServerContact ? (ServerContact) c.contact : (ServerContact) user;
            if (c.serverContact != null) c.presence = c.serverContact.getPresence();
            if (c.contact == null) {
                String digits = c.number.replaceAll("\\D", "");
                // A 10-digit number gets a leading 1: "(555) 123-4567" becomes "5551234567" and is
                // looked up as "15551234567". Other lengths are looked up as they are.
                c.fallbackContact = ContactUtility.findContact(digits.length() == 10 ? "1" + digits : digits);
            }
        }
        return c;
    }

    private static boolean isOwnSmsNumber(String number) {
        for (SMSNumber n : new ArrayList<>(SMSNumber.smsNumbers)) {
            if (n.getNumber().equals(number)) return true;
        }
        return false;
    }

    public String getDisplayName(Context context) {
        if (groupName != null && !groupName.isEmpty()) return groupName;
        Contact c = contact != null ? contact : fallbackContact;
        // The name falls back from the group name, to the contact, to the fallback contact, and
        // finally to the raw number.
        return c != null ? c.getWholeName(context) : number;
    }

    public String getDisplayNumber(Context context) {
        return number;
    }

    public boolean isSms() {
        return sms;
    }

    /** A session with no message yet. */
    public boolean isEmpty() {
        // Both the last message and the timestamp must be blank.
        return (lastMessage == null || lastMessage.isEmpty()) && (timestamp == null || timestamp.isEmpty());
    }

    public static ConversationsList find(String id) {
        if (id == null) return null;
        for (ConversationsList c : new ArrayList<>(conversations)) {
            if (id.equals(c.id)) return c;
        }
        return null;
    }

    public static void removeSession(String id) {
        conversations.removeIf(c -> Objects.equals(id, c.id));
    }

    /** Reads the user's sessions (newest first) and hands them to the chat tab. */
    public static void reload(Context context) {
        if (context == null) return;
        // A second call while a request is running only sets the flag, so any number of calls
        // collapse into one more reload.
        if (isUpdating) {
            reloadAgain = true;
            return;
        }
        isUpdating = true;
        // The flag is cleared here so that only calls made after this request started cause
        // another reload.
        reloadAgain = false;
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "messagesession");
        params.put("action", "read");
        params.put("domain", User.getDomain());
        params.put("user", User.getExtension());
        params.put("format", "json");
        VolleyUtility.postRequest(context, User.user.apiHostname, params, (response, code, extra) -> {
            ArrayList<ConversationsList> list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) list.add(fromJson(array.getJSONObject(i)));
            } catch (Exception e) {
                Log.error(TAG, "Cannot read conversations: " + e.getMessage());
            }
            // The static list is replaced as a whole. Rows read before a parse error stay in the
            // new list.
            conversations = list;
            finish(false);
            // The follow-up runs after finish, so the tab gets this answer first.
            if (reloadAgain) reload(context);
        }, (error, code, extra) -> {
            finish(true);
            if (reloadAgain) reload(context);
        }, (networkResponse, code, extra) -> {
        });
    }

    /** Ends an update; keep leaves the tab's list as it is (the read failed). */
    private static void finish(boolean keep) {
        // With no chat tab open, the flag is cleared here. With a tab open, this method leaves
        // isUpdating set and passes keep to the runnable.
        Fragment fragment = ChatAndSMSFragment.instance;
        if (fragment != null) {
            new DetailsUiRunnable(fragment, keep, 3).run();
        } else {
            isUpdating = false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConversationsList)) return false;
        ConversationsList c = (ConversationsList) o;
        // Contact is compared by identity and presence by value, so a row whose contact object or
        // presence changed counts as different. hashCode uses only id, which every equal pair
        // shares.
        return Objects.equals(id, c.id) && Objects.equals(lastMessage, c.lastMessage) && Objects.equals(timestamp, c.timestamp)
                && Objects.equals(status, c.status) && Objects.equals(groupName, c.groupName)
                && Objects.equals(remoteNumber, c.remoteNumber) && Objects.equals(participants, c.participants)
                && contact == c.contact && presence == c.presence;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
