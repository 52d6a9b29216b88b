/*
 * A bare holder for one public, mutable display name.
 */
package org.linphone.contacts;

/**
 * A contact known to the SIP side, by its full name.
 */
public class LinphoneContact {
    public String fullName;
}
