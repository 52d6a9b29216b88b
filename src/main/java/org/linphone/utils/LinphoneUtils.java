/*
 * Static helpers for network speed, address names and SDK logging.
 */
package org.linphone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.linphone.core.Address;
import org.linphone.core.Factory;

public final class LinphoneUtils {
    private LinphoneUtils() {
    }

    /** Wi-Fi, Ethernet, or a mobile link fast enough for wideband audio (at least 1 Mbit/s down). */
    public static boolean isHighBandwidthConnection(Context context) {
        // A null context or connectivity service leaves caps null, and the connection then counts
        // as slow.
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) return false;
        // Wi-Fi and Ethernet pass on transport alone; a link reporting 800 kbps down fails, and
        // one reporting 1000 kbps passes.
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || caps.getLinkDownstreamBandwidthKbps() >= 1000;
    }

    /** The display name, else the user part, of an address. */
    public static String getDisplayName(Address address) {
        if (address == null) return null;
        String name = address.getDisplayName();
        // An empty display name falls back to the user part, which may itself be null.
        return name != null && !name.isEmpty() ? name : address.getUsername();
    }

    public static String getAddressDisplayName(Address address) {
        return getDisplayName(address);
    }

    /** The SIP SDK's debug logging on or off (the debug popup's switch). */
    public static void setDebugMode(boolean debug) {
        // The second argument is the label the SDK's log lines carry.
        Factory.instance().setDebugMode(debug, "SipCore");
    }
}
