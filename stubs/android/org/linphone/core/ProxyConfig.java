// Stand-in for the org.linphone.core SDK API (not served by any registry): the older view of an account (Account implements it).
package org.linphone.core;

public interface ProxyConfig {
    String getDomain();
}
