/*
 * Pairs an address string, fixed at construction, with a contact that may be set or replaced later
 * through the public field.
 */
package org.linphone.contacts;

/**
 * A SIP address picked for a conversation, with the contact it belongs to (may be null).
 */
public class ContactAddress {
    public LinphoneContact contact;
    private final String address;

    public ContactAddress(LinphoneContact contact, String address) {
        this.contact = contact;
        this.address = address;
    }

    public String getAddressString() {
        return address;
    }
}
