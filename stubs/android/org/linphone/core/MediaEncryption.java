// Stand-in for the org.linphone.core SDK API (not served by any registry): media encryption kinds.
package org.linphone.core;

public enum MediaEncryption { None, SRTP, ZRTP, DTLS }
