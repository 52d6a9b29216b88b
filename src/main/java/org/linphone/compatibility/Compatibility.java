/*
 * Static checks of what the device or Android version allows, each reading the live state on every
 * call. A private constructor keeps the class from being built.
 */
package org.linphone.compatibility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Compatibility {
    private Compatibility() {
    }

    /** The device offers self-managed calls through the telecom framework. */
    public static boolean isTelecomSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELECOM);
    }

    /** Bluetooth devices may be looked at (named) by the app. */
    public static boolean hasBluetoothConnectPermission(Context context) {
        // Before Android 12 (API S) there is no BLUETOOTH_CONNECT runtime permission, so the
        // answer is always true there; from then on it depends on the grant.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }
}
