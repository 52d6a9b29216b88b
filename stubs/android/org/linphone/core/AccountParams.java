// Stand-in for the org.linphone.core SDK API (not served by any registry): settings of one SIP account.
package org.linphone.core;

public class AccountParams implements Cloneable {
    private Address identity, server;
    private boolean register = true, pushAllowed;
    AccountParams() {}

    @Override public AccountParams clone() {
        try { return (AccountParams) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
    public boolean isRegisterEnabled() { return register; }
    public void setRegisterEnabled(boolean on) { register = on; }
    public int setIdentityAddress(Address a) { identity = a; return 0; }
    public Address getIdentityAddress() { return identity; }
    public int setServerAddress(Address a) { server = a; return 0; }
    public Address getServerAddress() { return server; }
    /**
     * Stored but never readable in this stub; the SDK's AccountParams has a getter for this flag.
     */
    public void setPushNotificationAllowed(boolean on) { pushAllowed = on; }
}
