// Stand-in for the org.linphone.core SDK API (not served by any registry): a chat message (this stand-in has no chat).
package org.linphone.core;

public interface ChatMessage {}
