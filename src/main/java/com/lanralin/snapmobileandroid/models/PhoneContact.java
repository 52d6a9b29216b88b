/*
 * Models one address book contact on top of Contact and keeps the device book in two static
 * holders: myPhoneContacts for ordered scans and avlTree for lookups by number. The long
 * constructor turns the raw address book strings into typed fields, and the copying constructor
 * duplicates another contact. destroyPhoneContacts empties both holders in one call, so they are
 * reset together.
 */
package com.lanralin.snapmobileandroid.models;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A contact from the device address book (contact_table): the row id of the system contact plus
 * company, addresses and websites.
 */
public class PhoneContact extends Contact {
    /**
     * Searched front to back by getContactForNumber and emptied by destroyPhoneContacts.
     */
    public static ArrayList<Contact> myPhoneContacts = new ArrayList<>();
    /** The device contacts by number (ContactUtility fills it while reading the address book). */
    public static final NumberTree avlTree = new NumberTree();

    public int id;
    public String companyName = "";
    public String companyTitle = "";
    public String workAddress = "";
    public String homeAddress = "";
    public ArrayList<String> website = new ArrayList<>();

    public PhoneContact() {
    }

    public PhoneContact(Contact contact) {
        copyFrom(contact);
        // The fields of this subclass are copied only when the source is itself a PhoneContact;
        // any other Contact leaves id at 0 and the company, address and website fields at their
        // empty defaults.
        if (contact instanceof PhoneContact) {
            PhoneContact c = (PhoneContact) contact;
            id = c.id;
            companyName = c.companyName;
            companyTitle = c.companyTitle;
            workAddress = c.workAddress;
            homeAddress = c.homeAddress;
            // The copy gets a fresh list, so adding or removing websites on it leaves the source's
            // list unchanged; a null source list becomes an empty one.
            website = c.website == null ? new ArrayList<>() : new ArrayList<>(c.website);
        }
    }

    /**
     * As read from the address book: starred is "1" or "0", emails, websites and custom numbers
     * are ';'-joined, id is the system contact id.
     */
    public PhoneContact(String firstName, String lastName, String workNumber, String cellNumber, String homeNumber,
                        String isStarred, String emails, String companyName, String companyTitle, String workAddress,
                        String homeAddress, String websites, String customNumbers, String id) {
        this.firstName = nonNull(firstName);
        this.lastName = nonNull(lastName);
        this.workNumber = nonNull(workNumber);
        this.cellNumber = nonNull(cellNumber);
        this.homeNumber = nonNull(homeNumber);
        // Any value other than "1" or "true" in any letter case, null included, leaves the contact
        // unstarred.
        this.starred = "1".equals(isStarred) || "true".equalsIgnoreCase(isStarred);
        this.email = splitList(emails);
        this.companyName = nonNull(companyName);
        this.companyTitle = nonNull(companyTitle);
        this.workAddress = nonNull(workAddress);
        this.homeAddress = nonNull(homeAddress);
        this.website = splitList(websites);
        this.customNumbers = nonNull(customNumbers);
        try {
            // A padded " 42 " gives 42 and null gives 0. A value that is not an integer, such as
            // "abc" or a number beyond int range, also ends at 0 through the catch.
            this.id = id == null ? 0 : Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            this.id = 0;
        }
    }

    public int getId() { return id; }
    public String getCompanyName() { return companyName; }
    public String getCompanyTitle() { return companyTitle; }
    public String getWorkAddress() { return workAddress; }
    public String getHomeAddress() { return homeAddress; }

    public String getWebsitesAsString() {
        return website == null ? "" : TextUtils.join(";", website);
    }

    @Override
    protected Object getKey() {
        return id;
    }

    public static Contact getContactForNumber(String number) {
        ArrayList<Contact> contacts = myPhoneContacts;
        if (contacts == null || number == null || number.isEmpty()) return null;
        // Scans a copy of the list and returns the first contact in list order that has the
        // number; a null list, null number or empty number gives null before any scan.
        for (Contact contact : new ArrayList<>(contacts)) {
            if (contact != null && contact.hasNumber(number)) return contact;
        }
        return null;
    }

    public static void destroyPhoneContacts() {
        if (myPhoneContacts != null) myPhoneContacts.clear();
        avlTree.clear();
    }
}
