/*
 * Reads SIP settings from the running core's configuration, falling back to the given default
 * while no core exists. One eager instance is handed out by both getInstance and instance. Static
 * and instance readers go through the same config lookup, so they always agree.
 */
package org.linphone.settings;

import org.linphone.LinphoneManager;
import org.linphone.core.Config;
import org.linphone.core.Core;

/**
 * The SIP settings, kept in the core's configuration (null while no core is built).
 */
public class LinphonePreferences {
    private static final LinphonePreferences instance = new LinphonePreferences();

    private LinphonePreferences() {
    }

    public static LinphonePreferences getInstance() {
        return instance;
    }

    public static LinphonePreferences instance() {
        return instance;
    }

    public static Core getCore() {
        return LinphoneManager.getCore();
    }

    public Config getConfig() {
        Core core = getCore();
        return core == null ? null : core.getConfig();
    }

    /**
     * The default is returned both when there is no core and when the key is absent from the
     * config.
     */
    private static boolean get(String section, String key, boolean def) {
        Config config = instance.getConfig();
        return config == null ? def : config.getBool(section, key, def);
    }

    /** Whether the settings come from a provisioning address (remote provisioning). */
    public boolean isRemoteProvisioning() {
        Config config = getConfig();
        // Any non-null string under misc/config-uri counts, even an empty one; with no core the
        // answer is false.
        return config != null && config.getString("misc", "config-uri", null) != null;
    }

    public static boolean isVideoEnabled() {
        return get("video", "enabled", false);
    }

    public static boolean shouldAutoAcceptVideo() {
        return get("video", "automatically_accept", false);
    }

    public boolean shouldInitiateVideoCall() {
        return get("video", "automatically_initiate", false);
    }
}
