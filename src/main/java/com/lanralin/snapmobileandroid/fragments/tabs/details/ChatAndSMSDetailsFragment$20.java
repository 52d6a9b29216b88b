/*
 * Reads a picked GIF from its content URI and uploads it unchanged as gif when it fits the size
 * limit, which is maxSmsSize on cellular and maxFileSize otherwise. GIFs are never compressed. A
 * file over the limit makes the fragment navigate back with the GIF-too-large message.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.net.Uri;
import android.util.Base64;

import com.google.common.io.ByteStreams;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.io.InputStream;

class ChatAndSMSDetailsFragment$20 implements Runnable {
    public final ChatAndSMSDetailsFragment fragment;
    public final Uri uri;

    public ChatAndSMSDetailsFragment$20(ChatAndSMSDetailsFragment chatAndSMSDetailsFragment, Uri uri) {
        this.fragment = chatAndSMSDetailsFragment;
        this.uri = uri;
    }

    @Override
    public final void run() {
        String encodedGif;
        try {
            InputStream inputStream = this.fragment.getContext().getContentResolver().openInputStream(this.uri);
            // Read until end of stream, since a single read may fill only part of the data.
            byte[] bytes = ByteStreams.toByteArray(inputStream);
            int available = bytes.length;
            Log.debug("ChatAndSMSDetailsFrag", "Original GIF size: " + available);
            // A size equal to the limit still passes, so a limit of 1000 bytes accepts a 1000-byte
            // GIF.
            boolean sendAsIs = this.fragment.isCellular ? available <= ChatAndSMSDetailsFragment.maxSmsSize : available <= ChatAndSMSDetailsFragment.maxFileSize;
            if (sendAsIs) {
                Log.debug("ChatAndSMSDetailsFrag", "GIF being sent with size: " + available);
                encodedGif = Base64.encodeToString(bytes, 0);
            } else {
                Log.debug("ChatAndSMSDetailsFrag", "GIF is too large to be sent");
                this.fragment.navigateBackWithResult(this.fragment.getString(R.string.gif_too_large));
                encodedGif = "";
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            encodedGif = null;
        }
        // This is reached on every path: with the Base64 text, with an empty string after the
        // too-large navigation, or with null when reading throws.
        this.fragment.uploadMedia(this.uri, encodedGif, "gif");
    }
}
