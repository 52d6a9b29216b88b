/*
 * Gathers static wrappers for ContentInfo, RoundedCorner, OutcomeReceiver, picture-in-picture, job
 * and audio-routing framework types. Each wrapper makes a single call, construction or cast on the
 * object it is given.
 */
package contacts;

import android.app.PictureInPictureParams;
import android.app.job.JobInfo;
import android.content.ClipData;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.OutcomeReceiver;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class PlatformApiHelper {
    /**
     * This only casts, so an object that is not an OutcomeReceiver throws ClassCastException.
     */
    public static OutcomeReceiver toOutcomeReceiver(Object obj) {
        return (OutcomeReceiver) obj;
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clipData, int i) {
        return new ContentInfo.Builder(clipData, i);
    }

    public static RoundedCorner getTopLeftRoundedCorner(WindowInsets windowInsets) {
        // Passes a fixed corner position; the platform returns null when the display has no
        // rounded corner there.
        return windowInsets.getRoundedCorner(0);
    }

    public static void enableSeamlessResize(PictureInPictureParams.Builder builder) {
        builder.setSeamlessResizeEnabled(true);
    }

    public static void enableExpedited(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }

    /**
     * The boolean result of setCommunicationDevice is dropped, so the caller cannot tell whether
     * the device was refused.
     */
    public static void setCommunicationDevice(AudioManager audioManager, AudioDeviceInfo audioDeviceInfo) {
        audioManager.setCommunicationDevice(audioDeviceInfo);
    }

    public static void setContentFlags(ContentInfo.Builder builder, int i) {
        builder.setFlags(i);
    }

    public static void setContentLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void setContentExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static RoundedCorner getTopRightRoundedCorner(WindowInsets windowInsets) {
        // Works like the top-left method, but with position 1.
        return windowInsets.getRoundedCorner(1);
    }
}
