// Stand-in for the org.linphone.core SDK API (not served by any registry): one SIP account of the core; registers while it is in a started core with register enabled.
package org.linphone.core;

public class Account implements ProxyConfig {
    final Core core;
    private AccountParams params;
    RegistrationState state = RegistrationState.None;

    Account(Core core, AccountParams params) { this.core = core; this.params = params.clone(); }

    public AccountParams getParams() { return params; }
    public void setParams(AccountParams p) { params = p.clone(); core.updateRegistration(this); }
    public RegistrationState getState() { return state; }

    @Override public String getDomain() {
        Address a = params.getIdentityAddress();
        return a != null ? a.getDomain() : null;
    }
}
