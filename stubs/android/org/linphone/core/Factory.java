// Stand-in for the org.linphone.core SDK API (not served by any registry): makes the core and the objects handed to it, and switches the SDK's debug log.
package org.linphone.core;

import android.content.Context;

public final class Factory {
    private static final Factory INSTANCE = new Factory();
    private Factory() {}

    public static Factory instance() { return INSTANCE; }

    private volatile String debugTag;

    /** Debug logging: while it is on, the core writes its call events to the system log under this tag. */
    public void setDebugMode(boolean enable, String tag) { debugTag = enable ? tag : null; }

    void log(String message) {
        String tag = debugTag;
        if (tag != null) android.util.Log.d(tag, message);
    }

    /**
     * Only configPath is used in this stub; the SDK also reads the factory config file and uses
     * the Android context.
     */
    public Core createCore(String configPath, String factoryConfigPath, Context context) { return new Core(configPath); }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain, String algorithm) {
        return new AuthInfo(username, userid, passwd, ha1, realm, domain, algorithm);
    }

    /** Returns null when the text is not a SIP address. */
    public Address createAddress(String address) { return Address.parse(address); }
}
