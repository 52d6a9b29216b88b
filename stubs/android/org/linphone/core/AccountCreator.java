// Stand-in for the org.linphone.core SDK API (not served by any registry): account-creation helper bound to a provisioning URL (no requests are made here).
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class AccountCreator {
    /**
     * Only AccountExistWithAlias here; the SDK's Status also has values such as AccountCreated and
     * AccountExist.
     */
    public enum Status { AccountExistWithAlias }

    final String url;
    TransportType transport;
    final List<AccountCreatorListener> listeners = new ArrayList<>();

    AccountCreator(String url) { this.url = url; }
    public void setTransport(TransportType t) { transport = t; }
    public void addListener(AccountCreatorListener l) { listeners.add(l); }
}
