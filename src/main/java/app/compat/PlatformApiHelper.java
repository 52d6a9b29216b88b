/*
 * Static wrappers over newer platform calls that set or clear system bar appearance bits, read
 * historical process exit reasons and query SDK extension versions.
 */
package app.compat;

import android.app.ActivityManager;
import android.os.ext.SdkExtensions;
import android.view.WindowInsetsController;

import java.util.List;

public abstract class PlatformApiHelper {
    /**
     * A null package, pid 0 and max 0 ask for every recorded reason for the caller's own package,
     * with no count limit.
     */
    public static List getProcessExitReasons(ActivityManager myManager) {
        return myManager.getHistoricalProcessExitReasons(null, 0, 0);
    }

    /**
     * A zero mask leaves every appearance bit as it is.
     */
    public static void resetSystemBarsAppearance(WindowInsetsController myInsetsController) {
        myInsetsController.setSystemBarsAppearance(0, 0);
    }

    /**
     * 8 is APPEARANCE_LIGHT_STATUS_BARS. Passing it as both value and mask sets only that bit,
     * while the clear variant passes 0 with the same mask.
     */
    public static void setLightStatusBars(WindowInsetsController myInsetsController) {
        myInsetsController.setSystemBarsAppearance(8, 8);
    }

    public static void clearLightStatusBars(WindowInsetsController myInsetsController) {
        myInsetsController.setSystemBarsAppearance(0, 8);
    }

    /**
     * 16 is APPEARANCE_LIGHT_NAVIGATION_BARS, set and cleared the same way as the status bar bit.
     */
    public static void setLightNavigationBars(WindowInsetsController myInsetsController) {
        myInsetsController.setSystemBarsAppearance(16, 16);
    }

    public static void clearLightNavigationBars(WindowInsetsController myInsetsController) {
        myInsetsController.setSystemBarsAppearance(0, 16);
    }

    public static int getAdServicesExtensionVersion() {
        return SdkExtensions.getExtensionVersion(1000000);
    }

    public static int getR30ExtensionVersion() {
        return SdkExtensions.getExtensionVersion(30);
    }
}
