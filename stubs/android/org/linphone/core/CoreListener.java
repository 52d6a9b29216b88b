// Stand-in for the org.linphone.core SDK API (not served by any registry): core events.
package org.linphone.core;

/**
 * The SDK's listener has many more callbacks than these five.
 */
public interface CoreListener {
    default void onCallStateChanged(Core core, Call call, Call.State state, String message) {}
    default void onMessageReceived(Core core, ChatRoom room, ChatMessage message) {}
    default void onCallEncryptionChanged(Core core, Call call, boolean on, String authenticationToken) {}
    default void onConfiguringStatus(Core core, ConfiguringState status, String message) {}
    default void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {}
}
