// Stand-in for the org.linphone.core SDK API (not served by any registry): SIP transports.
package org.linphone.core;

/**
 * The SDK also has Dtls.
 */
public enum TransportType { Udp, Tcp, Tls }
