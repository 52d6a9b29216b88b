/*
 * Builds file paths and judges file types without reading any file content.
 */
package org.linphone.utils;

import android.content.Context;
import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.linphone.core.Address;

public final class FileUtils {
    private FileUtils() {
    }

    /** A new file under the app's "recordings" folder named after the called user and the time. */
    public static String getCallRecordingFilename(Context context, Address address) {
        File dir = new File(context.getFilesDir(), "recordings");
        // Creates the recordings folder if it is missing, before the path inside it is built.
        dir.mkdirs();
        // A missing address or user part gives "call"; user 1001 yields a name of the form
        // 1001_yyyyMMdd_HHmmss.mkv.
        String who = address == null || address.getUsername() == null ? "call" : address.getUsername();
        return new File(dir, who + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mkv").getAbsolutePath();
    }

    public static boolean isImageFile(String path) {
        // The type is guessed from the extension alone, lowercased first so "PHOTO.JPG" matches
        // like "photo.jpg"; a null path gives false.
        String type = path == null ? null : URLConnection.guessContentTypeFromName(path.toLowerCase(Locale.ROOT));
        return type != null && type.startsWith("image/");
    }
}
