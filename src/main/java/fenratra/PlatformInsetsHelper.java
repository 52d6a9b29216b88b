/*
 * Groups static one-call wrappers for window-inset animation, inset building, process exit history
 * and connection verification APIs.
 */
package fenratra;

import android.app.ActivityManager;
import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

import com.lanralin.snapmobileandroid.objects.MyConnection;

import java.util.List;

public abstract class PlatformInsetsHelper {
    public static WindowInsetsAnimation.Bounds createBounds(Insets insets, Insets insets2) {
        return new WindowInsetsAnimation.Bounds(insets, insets2);
    }

    public static WindowInsetsAnimation createAnimation(int i, Interpolator interpolator, long j) {
        return new WindowInsetsAnimation(i, interpolator, j);
    }

    public static List getProcessExitReasons(ActivityManager activityManager) {
        // A null package and pid 0 ask for the calling app's exit records for any process, and at
        // most five are returned.
        return activityManager.getHistoricalProcessExitReasons(null, 0, 5);
    }

    /**
     * Does nothing, so it can be called freely.
     */
    public static void noOp() {
    }

    public static void setInsets(WindowInsets.Builder builder, int i, Insets insets) {
        builder.setInsets(i, insets);
    }

    public static void setCallerVerified(MyConnection myConnection) {
        // Always passes the same fixed status, 1.
        myConnection.setCallerNumberVerificationStatus(1);
    }
}
