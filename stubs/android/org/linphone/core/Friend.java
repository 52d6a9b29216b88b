// Stand-in for the org.linphone.core SDK API (not served by any registry): a buddy made from an address.
package org.linphone.core;

public class Friend {
    private final Address address;
    Friend(Address address) { this.address = address; }
    public String getName() {
        if (address == null) return null;
        return address.getDisplayName() != null ? address.getDisplayName() : address.getUsername();
    }
}
