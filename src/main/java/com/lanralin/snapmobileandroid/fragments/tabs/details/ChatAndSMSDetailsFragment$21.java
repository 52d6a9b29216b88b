/*
 * Prepares a gallery image for upload as jpg. Raw bytes within the limit (maxSmsSize on cellular,
 * maxFileSize otherwise) are sent as is. Otherwise the MediaStore bitmap is re-encoded as JPEG
 * and, if still too big, replaced by a SiliCompressor bitmap loaded from a path chosen from the
 * given path and URI. The final JPEG is checked once more: if it is too large, the fragment
 * navigates back with the image-too-large message and an empty string is uploaded. Any exception
 * uploads null.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.common.io.ByteStreams;
import com.iceteck.silicompressorr.SiliCompressor;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

class ChatAndSMSDetailsFragment$21 implements Runnable {
    public final ChatAndSMSDetailsFragment fragment;
    public final String path;
    public final Uri uri;

    public ChatAndSMSDetailsFragment$21(ChatAndSMSDetailsFragment chatAndSMSDetailsFragment, Uri uri, String string2) {
        this.fragment = chatAndSMSDetailsFragment;
        this.uri = uri;
        this.path = string2;
    }

    @Override
    public final void run() {
        Uri uri = this.uri;
        String path = this.path;
        int maxFileSize = ChatAndSMSDetailsFragment.maxFileSize;
        int maxSmsSize = ChatAndSMSDetailsFragment.maxSmsSize;
        String encoded;
        try {
            InputStream inputStream = this.fragment.getContext().getContentResolver().openInputStream(uri);
            // Read until end of stream, since a single read may fill only part of the data.
            byte[] original = ByteStreams.toByteArray(inputStream);
            int available = original.length;
            Log.debug("ChatAndSMSDetailsFrag", "Original image size: " + available);
            boolean bl = this.fragment.isCellular ? available <= maxSmsSize : available <= maxFileSize;
            if (bl) {
                Log.debug("ChatAndSMSDetailsFrag", "File size is below limit as is: " + available + " bytes");
                encoded = Base64.encodeToString(original, 0);
            } else {
                // This bitmap is the fallback, and it is what gets encoded whenever no
                // SiliCompressor result replaces it below.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.fragment.getContext().getContentResolver(), uri);
                long l;
                try {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    l = outputStream.toByteArray().length;
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    // A failed measurement leaves -1, which never exceeds a limit of zero or more.
                    // SiliCompressor is then skipped and the same bitmap goes to the final check.
                    l = -1L;
                }
                // Example: with a limit of 500000, a raw file of 800000 bytes and a JPEG of 700000
                // bytes, this is true and SiliCompressor is tried.
                boolean tooLarge = this.fragment.isCellular ? l > (long) maxSmsSize : l > (long) maxFileSize;
                if (tooLarge) {
                    Log.debug("ChatAndSMSDetailsFrag", "Image size is still too big after normal Android compression: " + l
                            + " bytes\n::path is ::" + path + "\n::mms path is ::" + uri.getPath());
                    if (path == null) {
                        bitmap = SiliCompressor.with(this.fragment.getContext()).getCompressBitmap(uri.getPath());
                    } else if (uri.getPath().equals(path)) {
                        String[] projection = new String[]{"_data", "_id"};
                        Cursor cursor = this.fragment.getContext().getContentResolver().query(uri, projection, null, null, null);
                        if (cursor != null) {
                            // Only the first row is read. If the query returns no cursor, or the
                            // column yields a null or empty path, the MediaStore bitmap is kept.
                            cursor.moveToFirst();
                            String filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                            Log.debug("ChatAndSMSDetailsFrag", "Actual/Relative file path: ".concat(filePath == null ? "No filepath retrieved" : filePath));
                            if (filePath != null && !filePath.isEmpty()) {
                                bitmap = SiliCompressor.with(this.fragment.getContext()).getCompressBitmap("file://".concat(filePath));
                            }
                            cursor.close();
                        }
                    } else {
                        bitmap = SiliCompressor.with(this.fragment.getContext()).getCompressBitmap("file://".concat(path));
                    }
                }
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                byte[] compressed = outputStream.toByteArray();
                Log.debug("ChatAndSMSDetailsFrag", "Final compressed image length: " + compressed.length + " bytes");
                // Continuing the example, a 300000-byte SiliCompressor result passes and is
                // Base64-encoded, while a 600000-byte one would navigate back.
                boolean stillTooLarge = this.fragment.isCellular ? compressed.length > maxSmsSize : compressed.length > maxFileSize;
                if (stillTooLarge) {
                    Log.debug("ChatAndSMSDetailsFrag", "Image cannot be sent -- is still too large after compression");
                    this.fragment.navigateBackWithResult(this.fragment.getString(R.string.image_too_large));
                    encoded = "";
                } else {
                    encoded = Base64.encodeToString(compressed, 0);
                }
            }
        }
        catch (Exception exception) {
            Log.debug("Image compression error", exception.getMessage());
            exception.printStackTrace();
            encoded = null;
        }
        // This runs on every path, so uploadMedia receives Base64 text, an empty string after the
        // too-large navigation, or null after an exception.
        this.fragment.uploadMedia(uri, encoded, "jpg");
    }
}
