/*
 * Holds the fields that server and device contacts share and derives from them what the UI needs.
 * That covers the shown name, initials, sort letter, first dialable number, presence code and
 * colour, and a Gravatar URL. NumberTree indexes contacts by each of their numbers for
 * exact-string lookup. Static helpers parse SIP and tel URIs and bind the views of the contact
 * row, putting a search query in bold. Subclasses supply an identity through getKey, which equals
 * and hashCode both use.
 */
package com.lanralin.snapmobileandroid.models;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeMap;

/**
 * What server (PBX) and phone (device) contacts share: names, the three fixed numbers, extension,
 * emails, custom "label:number;" numbers, tags ("fav" marks a favourite), presence and chat
 * availability. Presence is -1 unknown, 0 available, 1 offline, 2 busy (in a call).
 */
public abstract class Contact implements Serializable {
    public String firstName = "";
    public String lastName = "";
    public String workNumber = "";
    public String homeNumber = "";
    public String cellNumber = "";
    public String extension = "";
    public String tags = "";
    public boolean starred;
    public ArrayList<String> email = new ArrayList<>();
    public String customNumbers = "";
    public String presenceString = "";
    public int presence = -1;
    public String callHistoryFormattedNumber;
    private boolean isContactUpdated;
    private boolean chatAvailable;

    /** Numbers (extension, work, cell, home, custom) mapped to the contact that holds them. */
    public static class NumberTree {
        /**
         * A TreeMap keeps the numbers sorted; a number inserted for two contacts maps to the one
         * inserted last.
         */
        private final TreeMap<String, Contact> map = new TreeMap<>();

        public synchronized boolean contains(String number) {
            return number != null && map.containsKey(number);
        }

        /**
         * null and empty numbers are skipped, so an empty field adds nothing to the index.
         */
        public synchronized void insert(Contact contact, String number) {
            if (number != null && !number.isEmpty()) map.put(number, contact);
        }

        public synchronized Contact get(String number) {
            return number == null ? null : map.get(number);
        }

        public synchronized int size() {
            return map.size();
        }

        public synchronized void clear() {
            map.clear();
        }

        /** Indexes every number of the contact; custom entries under "label:number" and the bare number. */
        public void insertAll(Contact contact) {
            insert(contact, contact.extension);
            insert(contact, contact.workNumber);
            insert(contact, contact.cellNumber);
            insert(contact, contact.homeNumber);
            for (String custom : contact.getCustomNumberEntries()) {
                insert(contact, custom);
                insert(contact, custom.substring(custom.indexOf(':') + 1));
            }
        }
    }

    protected void copyFrom(Contact c) {
        firstName = c.firstName;
        lastName = c.lastName;
        workNumber = c.workNumber;
        homeNumber = c.homeNumber;
        cellNumber = c.cellNumber;
        extension = c.extension;
        tags = c.tags;
        starred = c.starred;
        // The email list is copied so the two contacts never share it; every other field is a
        // string or a primitive and is simply assigned.
        email = c.email == null ? new ArrayList<>() : new ArrayList<>(c.email);
        customNumbers = c.customNumbers;
        presenceString = c.presenceString;
        presence = c.presence;
        callHistoryFormattedNumber = c.callHistoryFormattedNumber;
        isContactUpdated = c.isContactUpdated;
        chatAvailable = c.chatAvailable;
    }

    static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** Splits "a;b," style lists, dropping blanks. */
    static ArrayList<String> splitList(String joined) {
        ArrayList<String> list = new ArrayList<>();
        if (joined != null) {
            // Splits on both ";" and "," and trims each part, so "a; b,,c" gives [a, b, c].
            for (String s : joined.split("[;,]")) {
                if (!s.trim().isEmpty()) list.add(s.trim());
            }
        }
        return list;
    }

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getWorkNumber() { return workNumber; }
    public void setWorkNumber(String workNumber) { this.workNumber = workNumber; }
    public String getHomeNumber() { return homeNumber; }
    public void setHomeNumber(String homeNumber) { this.homeNumber = homeNumber; }
    public String getCellNumber() { return cellNumber; }
    public void setCellNumber(String cellNumber) { this.cellNumber = cellNumber; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    public String getTags() { return tags; }
    public void setTags(String tags) { this.tags = tags; }
    public boolean isStarred() { return starred; }
    public void setStarred(boolean starred) { this.starred = starred; }
    public void setCustomNumbers(String customNumbers) { this.customNumbers = customNumbers; }
    public boolean getChatAvailable() { return chatAvailable; }
    public void setChatAvailable(boolean chatAvailable) { this.chatAvailable = chatAvailable; }
    public boolean getIsContactUpdated() { return isContactUpdated; }
    public void setIsContactUpdated(boolean contactUpdated) { this.isContactUpdated = contactUpdated; }
    public String getPresenceString() { return presenceString; }
    public int getPresence() { return presence; }

    /** Stores the server's presence word and derives the presence code from it. */
    public void setPresence(String presence) {
        presenceString = presence;
        this.presence = presenceCode(presence);
    }

    public static int presenceCode(String presence) {
        // null or empty means unknown (-1). Matching ignores case, and every word not listed,
        // including unrecognised ones, counts as busy (2).
        if (presence == null || presence.isEmpty()) return -1;
        switch (presence.toLowerCase(Locale.ROOT)) {
            case "open": case "available": case "online":
                return 0;
            case "offline": case "closed": case "unavailable":
                return 1;
            default:
                // inuse, progressing, ringing, held, busy, dnd
                return 2;
        }
    }

    /** The drawable of the presence ring: green available, red busy, gray offline or unknown. */
    public int getPresenceColor() {
        switch (presence) {
            case 0: return R.drawable.green_presence_circle;
            case 2: return R.drawable.ic_presence_circle_red;
            default: return R.drawable.gray_presence_circle;
        }
    }

    public String getEmail() {
        // Only the first address is used, for example for the Gravatar.
        return email == null || email.isEmpty() ? "" : email.get(0);
    }

    public ArrayList<String> getEmails() {
        return getAllEmails();
    }

    public ArrayList<String> getAllEmails() {
        // A null list is replaced in place, so callers get, and may add to, the live list.
        if (email == null) email = new ArrayList<>();
        return email;
    }

    public void setEmails(ArrayList<String> emails) {
        email = emails == null ? new ArrayList<>() : emails;
    }

    /** The custom numbers as "label:number" entries. */
    public ArrayList<String> getCustomNumberEntries() {
        ArrayList<String> list = new ArrayList<>();
        if (customNumbers != null) {
            for (String s : customNumbers.split(";")) {
                // Only entries with a colon before their last character count: "Mobile:555" and
                // ":555" are kept, while "Mobile:" and "555" are dropped.
                if (s.contains(":") && s.indexOf(':') < s.length() - 1) list.add(s);
            }
        }
        return list;
    }

    public String getFullName() {
        return (nonNull(firstName) + " " + nonNull(lastName)).trim();
    }

    /** The name to show: first and last name, else the first number, else "unknown". */
    public String getWholeName(Context context) {
        String name = getFullName();
        if (!name.isEmpty()) return name;
        name = getFirstAvailableNumber();
        // With no context, "" comes back instead of the unknown text.
        if (!name.isEmpty() || context == null) return name;
        return context.getString(R.string.unknown);
    }

    public String getInitials(Context context) {
        String first = nonNull(firstName).trim(), last = nonNull(lastName).trim();
        // The context is not used. "ann" and "lee" give "AL", and a missing part just drops its
        // letter.
        String initials = (first.isEmpty() ? "" : first.substring(0, 1)) + (last.isEmpty() ? "" : last.substring(0, 1));
        return initials.toUpperCase(Locale.getDefault());
    }

    /** The first number that can be dialled: extension, cell, work, home, then the first custom number. */
    public String getFirstAvailableNumber() {
        for (String n : new String[]{extension, cellNumber, workNumber, homeNumber}) {
            // Whitespace-only values are skipped, but the chosen value is returned untrimmed.
            if (n != null && !n.trim().isEmpty()) return n;
        }
        ArrayList<String> custom = getCustomNumberEntries();
        // The label is cut off, so "Mobile:555" yields "555".
        return custom.isEmpty() ? "" : custom.get(0).substring(custom.get(0).indexOf(':') + 1);
    }

    public int getTotalNumbers() {
        // Custom entries count as getCustomNumberEntries filters them, and blank fixed numbers are
        // not counted.
        int count = getCustomNumberEntries().size();
        for (String n : new String[]{extension, cellNumber, workNumber, homeNumber}) {
            if (n != null && !n.trim().isEmpty()) count++;
        }
        return count;
    }

    /** Whether any number of the contact is the given one, ignoring formatting. */
    public boolean hasNumber(String number) {
        String wanted = digits(number);
        if (wanted.isEmpty()) return false;
        ArrayList<String> numbers = new ArrayList<>();
        for (String n : new String[]{extension, cellNumber, workNumber, homeNumber}) numbers.add(n);
        for (String custom : getCustomNumberEntries()) numbers.add(custom.substring(custom.indexOf(':') + 1));
        for (String n : numbers) {
            String have = digits(n);
            // A number matches exactly after formatting is stripped, or, when both sides have at
            // least 10 characters, when one ends with the other. So "+1 (555) 123-4567", stripped
            // to "15551234567", matches "5551234567".
            if (!have.isEmpty() && (have.equals(wanted) || (have.length() >= 10 && wanted.length() >= 10
                    && (have.endsWith(wanted) || wanted.endsWith(have))))) {
                return true;
            }
        }
        return false;
    }

    static String digits(String number) {
        // Keeps digits, letters, * and #, and drops spaces, dashes, brackets and "+": "+1 (555)
        // 12-34" gives "15551234".
        return number == null ? "" : number.replaceAll("[^0-9A-Za-z*#]", "");
    }

    public boolean hasChat(Context context) {
        // Needs both the flag of this contact and the user-level chat setting.
        return chatAvailable && User.chatEnabled(context);
    }

    /** The section letter in the list: first letter of the shown name, "#" when it is not a letter. */
    public String getSortingLetter(Context context) {
        return sortingLetter(getWholeName(context));
    }

    public String getLastNameSortingLetter() {
        String last = nonNull(lastName).trim();
        // Falls back to the full name when there is no last name.
        return sortingLetter(last.isEmpty() ? getFullName() : last);
    }

    private static String sortingLetter(String name) {
        if (name == null || name.trim().isEmpty()) return "#";
        char c = name.trim().charAt(0);
        // A name starting with a digit or a symbol goes under "#".
        return Character.isLetter(c) ? String.valueOf(c).toUpperCase(Locale.getDefault()) : "#";
    }

    /** Gravatar of the first email, "" without one; 404 for an unknown address so initials show. */
    public String getGravitarURL() {
        String address = getEmail().trim().toLowerCase(Locale.ROOT);
        // The address is trimmed and lower-cased before hashing, as the Gravatar hash expects.
        return address.isEmpty() ? "" : "https://www.gravatar.com/avatar/" + getMd5(address) + "?d=404";
    }

    public static String getMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(nonNull(text).getBytes("UTF-8"));
            // %032x restores the leading zeros that BigInteger drops, so the hash always has 32
            // hex digits; any exception gives "".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    public String getAllData() {
        return "first: " + firstName + ", last: " + lastName + ", work: " + workNumber + ", home: " + homeNumber
                + ", cell: " + cellNumber + ", extension: " + extension + ", emails: " + email + ", custom: "
                + customNumbers + ", tags: " + tags + ", starred: " + starred + ", presence: " + presenceString;
    }

    public String printAllData() {
        return getAllData();
    }

    /** The user part of a SIP or tel URI: "\"Bob\" <sip:102@acme.example;transport=tcp>" gives "102". */
    public static String parseSipNumber(String uri) {
        if (uri == null) return "";
        String s = uri.trim();
        int lt = s.indexOf('<');
        // Everything up to the "<" of a display name is dropped first.
        if (lt >= 0) s = s.substring(lt + 1);
        // Only the first scheme found is stripped, and a bare number passes through unchanged.
        for (String scheme : new String[]{"sips:", "sip:", "tel:"}) {
            int at = s.indexOf(scheme);
            if (at >= 0) {
                s = s.substring(at + scheme.length());
                break;
            }
        }
        // Cutting at "@", then ";", then ">" leaves the user part: "tel:+15551234;ext=2" gives
        // "+15551234".
        for (char end : new char[]{'@', ';', '>'}) {
            int at = s.indexOf(end);
            if (at >= 0) s = s.substring(0, at);
        }
        return s.trim();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so contacts of different classes never compare equal,
        // even with the same numbers.
        if (o == null || o.getClass() != getClass()) return false;
        Contact c = (Contact) o;
        return isContactUpdated == c.isContactUpdated && Objects.equals(getKey(), c.getKey())
                && Objects.equals(firstName, c.firstName) && Objects.equals(lastName, c.lastName)
                && Objects.equals(extension, c.extension) && Objects.equals(workNumber, c.workNumber)
                && Objects.equals(cellNumber, c.cellNumber) && Objects.equals(homeNumber, c.homeNumber);
    }

    @Override
    public int hashCode() {
        // isContactUpdated is left out of the hash; equal contacts still hash alike, because
        // equals checks every hashed field.
        return Objects.hash(getKey(), firstName, lastName, extension, workNumber, cellNumber, homeNumber);
    }

    /** The identity of the contact in its own source (server id, device row id); none by default. */
    protected Object getKey() {
        return null;
    }

    // Binding adapters of the contact row (item_contact).

    public static void setCallCircle(ImageView view, Contact contact) {
        // Only server contacts with a known presence show the ring; INVISIBLE keeps its space in
        // the row.
        boolean shown = contact instanceof ServerContact && contact.presence >= 0;
        view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        if (shown) view.setImageResource(contact.getPresenceColor());
    }

    public static void setCallAvailability(ImageView view, Contact contact) {
        // Shown for server contacts that are available (0) or busy (2); GONE removes the view from
        // the layout.
        view.setVisibility(contact instanceof ServerContact && (contact.presence == 0 || contact.presence == 2) ? View.VISIBLE : View.GONE);
    }

    public static void setChatAvailability(ImageView view, Contact contact) {
        view.setVisibility(contact != null && contact.hasChat(view.getContext()) ? View.VISIBLE : View.GONE);
    }

    public static void setChatCircle(ImageView view, Contact contact) {
        setChatAvailability(view, contact);
    }

    public static void setStatusMessage(TextView view, Contact contact) {
        String message = contact instanceof ServerContact ? nonNull(((ServerContact) contact).statusMessage).trim() : "";
        view.setText(message);
        view.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The name, with the search query in bold where it appears. */
    public static void setContactDisplayName(TextView view, String wholeName, String query) {
        view.setText(highlight(nonNull(wholeName), query));
    }

    /**
     * The number under the name: while searching, the number that matches the query; otherwise the
     * extension, or in a call picker the first number.
     */
    public static void setContactExtension(TextView view, Contact contact, String query, boolean isCallable, boolean isExtensionVisible) {
        String text = "";
        if (contact != null) {
            String wanted = digits(query);
            if (!wanted.isEmpty()) {
                for (String n : new String[]{contact.extension, contact.cellNumber, contact.workNumber, contact.homeNumber}) {
                    // The query is compared by its digits, so typing "5551" matches "555-1234".
                    if (n != null && digits(n).contains(wanted)) {
                        text = n;
                        break;
                    }
                }
            }
            if (text.isEmpty()) text = nonNull(contact.extension);
            // When nothing matches and there is no extension, a callable picker or a row with the
            // extension shown falls back to the first dialable number.
            if (text.isEmpty() && (isCallable || isExtensionVisible)) text = contact.getFirstAvailableNumber();
        }
        view.setText(highlight(text, query));
        view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public static void setSortingLetter(TextView view, Contact contact, boolean visible, int sortMode) {
        if (contact != null) {
            // Sort mode 3 groups by last name; every other mode uses the shown name.
            view.setText(sortMode == 3 ? contact.getLastNameSortingLetter() : contact.getSortingLetter(view.getContext()));
        }
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** Starred contacts sort first; the star marks the first row of that group. */
    public static void setSortingStarVisibility(ImageView view, boolean isStarred, int position) {
        view.setVisibility(isStarred && position == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private static CharSequence highlight(String text, String query) {
        if (query == null || query.trim().isEmpty()) return text;
        // The match ignores case, and only the first match is bolded, over the length of the
        // trimmed query.
        int at = text.toLowerCase(Locale.getDefault()).indexOf(query.trim().toLowerCase(Locale.getDefault()));
        if (at < 0) return text;
        SpannableString span = new SpannableString(text);
        span.setSpan(new StyleSpan(Typeface.BOLD), at, at + query.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
