/*
 * Holds one meeting attendee and mirrors each value into its alias fields, so any view can read it
 * under the name it uses. fromJson parses the server object, takes defaults from User, and always
 * attaches a contact: a stored one, or a ServerContact built from the parsed fields. setContact
 * overwrites the person fields from a contact. equals and hashCode compare a single identity key,
 * chosen in order of preference. toString writes the request JSON.
 */
package com.lanralin.snapmobileandroid.video.models;

import android.content.Context;

import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person invited to or present in a video meeting. Several views read the same value under
 * different names, so it is kept in each: id and attendeeId (the meeting's attendee id); name and
 * displayName; phone, phoneNumber and number; role and userType ("host", "presenter",
 * "attendee"); user and extension (the extension of a domain user). toString gives the JSON
 * object the meeting create and update requests send.
 */
public class Attendee implements Serializable {
    public String id, attendeeId, externalUserId, audioId, address, uri, role, userType, name, displayName, username,
            email, domain, extension, phoneNumber, phone, number, user, avatarUrl, gravatarUrl, initials;
    public boolean isCurrentUser, activeSpeaker, speaking;
    public Contact contact;

    public static Attendee fromJson(JSONObject o) {
        Attendee a = new Attendee();
        // "attendeeId" wins over "id". When neither key is present, optString yields "", so fields
        // set here are never null.
        a.id = a.attendeeId = o.optString("attendeeId", o.optString("id"));
        a.externalUserId = o.optString("externalUserId");
        a.audioId = o.optString("audioId");
        // "user" wins over "extension".
        a.user = a.extension = o.optString("user", o.optString("extension"));
        a.domain = o.optString("domain", User.getDomain());
        // Without an "address" key, user 201 in domain d gives "201@d". An empty user gives "".
        a.address = o.optString("address", a.user.isEmpty() ? "" : a.user + "@" + a.domain);
        a.uri = o.optString("uri");
        a.role = a.userType = o.optString("role");
        a.name = a.displayName = o.optString("name", o.optString("displayName"));
        a.username = o.optString("username", a.user);
        a.email = o.optString("email");
        a.phone = a.phoneNumber = a.number = o.optString("phone", o.optString("phoneNumber"));
        a.avatarUrl = a.gravatarUrl = o.optString("avatarUrl");
        // An empty user is never taken as the current user, even if User.getExtension() is also
        // empty.
        a.isCurrentUser = !a.user.isEmpty() && a.user.equals(User.getExtension());
        // "ann marie lee" gives "AM", since at most two initials are kept.
        a.initials = initialsOf(a.name);
        // The people lists show an attendee through a contact: the user's own, or one made of what the meeting gives.
        a.contact = ContactUtility.findContact(a.user);
        if (a.contact == null) a.contact = new ServerContact(a.name, "", "", a.phone, "", "", a.user, a.email, false, "", false, "", "");
        return a;
    }

    /** Takes name, numbers, email and avatar from a contact. */
    public void setContact(Contact contact, Context context) {
        this.contact = contact;
        // With a null contact, only the contact is cleared, and the earlier name and number fields
        // stay as they were.
        if (contact == null) return;
        name = displayName = contact.getWholeName(context);
        initials = contact.getInitials(context);
        email = contact.getEmail();
        user = extension = contact.getExtension();
        phone = phoneNumber = number = contact.getFirstAvailableNumber();
        avatarUrl = gravatarUrl = contact.getGravitarURL();
        // An existing domain is kept. Only a null domain is filled from User.
        if (domain == null) domain = User.getDomain();
    }

    /**
     * An alias of setContact, with the same effect.
     */
    public void setFromContact(Contact contact, Context context) {
        setContact(contact, context);
    }

    private static String initialsOf(String name) {
        StringBuilder s = new StringBuilder();
        // Splits on runs of whitespace. A blank name splits to a single empty part that is
        // skipped, so the result is "".
        for (String part : name.trim().split("\\s+")) {
            if (!part.isEmpty() && s.length() < 2) s.append(Character.toUpperCase(part.charAt(0)));
        }
        return s.toString();
    }

    /**
     * The first non-empty value in the order user, attendeeId, email decides the key. The prefix
     * keeps, say, a user "5" and an attendeeId "5" apart. If all three are missing, the phone
     * number is used, even when null.
     */
    private String key() {
        if (user != null && !user.isEmpty()) return "u:" + user;
        if (attendeeId != null && !attendeeId.isEmpty()) return "a:" + attendeeId;
        if (email != null && !email.isEmpty()) return "e:" + email;
        return "p:" + phoneNumber;
    }

    @Override
    public boolean equals(Object o) {
        // Two attendees with the same user are equal even if their attendee ids differ, which
        // keeps hashCode consistent with equals.
        return o instanceof Attendee && key().equals(((Attendee) o).key());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key());
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            // The extension, displayName and phoneNumber aliases are written, not user, name or
            // phone. A null role is sent as "attendee".
            o.put("user", extension == null ? "" : extension);
            o.put("domain", domain == null ? User.getDomain() : domain);
            o.put("role", role == null ? "attendee" : role);
            o.put("name", displayName == null ? name : displayName);
            o.put("email", email == null ? "" : email);
            o.put("phone", phoneNumber == null ? "" : phoneNumber);
        } catch (JSONException ignored) {
            // put only fails on non-finite numbers
        }
        return o.toString();
    }
}
