/*
 * Prepares a camera photo for upload by trying up to three forms in turn: the raw file bytes, a
 * resized bitmap re-encoded as JPEG, and a SiliCompressor bitmap re-encoded as JPEG. The first
 * result within the limit is Base64-encoded and passed to uploadMedia as jpg. If none fits, the
 * fragment navigates back with the image-too-large message and nothing is uploaded. The limit is
 * maxSmsSize on cellular and maxFileSize otherwise.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.graphics.Bitmap;
import android.util.Base64;

import com.google.common.io.ByteStreams;
import com.iceteck.silicompressorr.SiliCompressor;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

class ChatAndSMSDetailsFragment$19 implements Runnable {
    public final ChatAndSMSDetailsFragment fragment;

    public ChatAndSMSDetailsFragment$19(ChatAndSMSDetailsFragment chatAndSMSDetailsFragment) {
        this.fragment = chatAndSMSDetailsFragment;
    }

    @Override
    public final void run() {
        int maxFileSize = ChatAndSMSDetailsFragment.maxFileSize;
        int maxSmsSize = ChatAndSMSDetailsFragment.maxSmsSize;
        try {
            InputStream inputStream = this.fragment.getContext().getContentResolver().openInputStream(this.fragment.cameraUri);
            // Read until end of stream, since a single read may fill only part of the data.
            byte[] original = ByteStreams.toByteArray(inputStream);
            int available = original.length;
            Log.debug("ChatAndSMSDetailsFrag", "Original image size: " + available);
            // The check is inclusive: with a limit of 1000 bytes, a 1000-byte photo is sent as is,
            // while a 1001-byte one moves on to resizing.
            boolean belowLimit = this.fragment.isCellular ? available <= maxSmsSize : available <= maxFileSize;
            if (belowLimit) {
                Log.debug("ChatAndSMSDetailsFrag", "Image is under the limit in original form");
                // Flag 0 is Base64.DEFAULT, which breaks the encoded output into lines.
                String encoded = Base64.encodeToString(original, 0);
                this.fragment.uploadMedia(this.fragment.cameraUri, encoded, "jpg");
                return;
            }
            // Later stages read cameraImagePath while the first stage read cameraUri, so both must
            // refer to the same photo file.
            Bitmap bitmap = ChatAndSMSDetailsFragment.decodeResizedBitmap(this.fragment.cameraImagePath);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Quality 100 applies no extra quality reduction, so this stage shrinks the data only
            // through the resize.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byte[] byArray = outputStream.toByteArray();
            Log.debug("ChatAndSMSDetailsFrag", "Image size after light native compression: " + byArray.length);
            boolean compressedBelowLimit = this.fragment.isCellular ? byArray.length <= maxSmsSize : byArray.length <= maxFileSize;
            if (compressedBelowLimit) {
                Log.debug("ChatAndSMSDetailsFrag", "Light native compression worked");
                String encoded = Base64.encodeToString(byArray, 0);
                this.fragment.uploadMedia(this.fragment.cameraUri, encoded, "jpg");
                return;
            }
            String imagePath = this.fragment.cameraImagePath;
            // The third attempt compresses from the file path itself rather than from the resized
            // bitmap.
            Bitmap compressedBitmap = SiliCompressor.with(this.fragment.getContext()).getCompressBitmap(imagePath);
            ByteArrayOutputStream outputStream2 = new ByteArrayOutputStream();
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream2);
            byte[] fullyCompressed = outputStream2.toByteArray();
            Log.debug("ChatAndSMSDetailsFrag", "Image size after full SiliCompression: " + fullyCompressed.length);
            boolean bl2 = this.fragment.isCellular ? fullyCompressed.length <= maxSmsSize : fullyCompressed.length <= maxFileSize;
            if (bl2) {
                Log.debug("ChatAndSMSDetailsFrag", "SiliCompression worked");
                String encoded = Base64.encodeToString(fullyCompressed, 0);
                this.fragment.uploadMedia(this.fragment.cameraUri, encoded, "jpg");
                return;
            }
            Log.debug("ChatAndSMSDetailsFrag", "Image cannot be compressed below limit");
            this.fragment.navigateBackWithResult(this.fragment.getString(R.string.image_too_large));
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }
}
