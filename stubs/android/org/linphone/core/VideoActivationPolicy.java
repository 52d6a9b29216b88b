// Stand-in for the org.linphone.core SDK API (not served by any registry): video start policy (no video here: never automatic).
package org.linphone.core;

public class VideoActivationPolicy {
    /**
     * Fixed false in this stub, unlike the SDK, where a setter changes it.
     */
    public boolean getAutomaticallyInitiate() { return false; }
}
