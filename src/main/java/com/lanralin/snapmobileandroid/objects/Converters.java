/*
 * Converts Room columns to and from Gson JSON text through one shared Gson instance. The other
 * list names only forward to fromStringList, so every list column is stored the same way.
 */
package com.lanralin.snapmobileandroid.objects;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Room column converters, all through Gson JSON text: string lists (emails, websites, call ids),
 * the contact of a call-history row and its date. Null stays null.
 */
public class Converters {
    private static final Gson gson = new Gson();

    public static String fromStringList(ArrayList<String> list) {
        return list == null ? null : gson.toJson(list);
    }

    public static ArrayList<String> toStringList(String json) {
        // Reading gives an empty list rather than null, so a null list written by fromStringList
        // comes back empty.
        if (json == null || json.isEmpty()) return new ArrayList<>();
        ArrayList<String> list = gson.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        // Gson gives null for the text "null", and that case is turned into an empty list too.
        return list == null ? new ArrayList<>() : list;
    }

    /** The name the server-contact adapter uses. */
    public static String emailsToString(ArrayList<String> emails) {
        return fromStringList(emails);
    }

    /** The name the contact update statements use. */
    public static String fromList(ArrayList<String> list) {
        return fromStringList(list);
    }

    public static String fromContact(Contact contact) {
        return contact == null ? null : gson.toJson(contact);
    }

    /** A stored call-history contact is read back as a PhoneContact. */
    public static PhoneContact toPhoneContact(String json) {
        // The stored JSON is always read back as a PhoneContact, whatever subclass was written.
        return json == null ? null : gson.fromJson(json, PhoneContact.class);
    }

    public static Date toDate(String json) {
        // This is java.sql.Date, the same type Gson writes for that column.
        return json == null ? null : gson.fromJson(json, Date.class);
    }
}
