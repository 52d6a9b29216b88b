// Stand-in for the org.linphone.core SDK API (not served by any registry): a chat room (this stand-in has no chat).
package org.linphone.core;

public interface ChatRoom {
    enum SecurityLevel { Unsafe, ClearText, Encrypted, Safe }
}
