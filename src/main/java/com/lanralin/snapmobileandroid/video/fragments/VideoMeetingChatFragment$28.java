/*
 * Background task that reads a picked media item from its content URI, Base64-encodes it and
 * passes it to fragment.uploadMedia tagged "gif". Data larger than
 * VideoMeetingChatFragment.maxFileSize shows a snackbar on MeetingActivity.instance and passes an
 * empty string instead. A read failure passes null. uploadMedia is called in all three cases, so
 * it must accept both an empty string and null.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.net.Uri;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.io.ByteStreams;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import java.io.InputStream;

class VideoMeetingChatFragment$28 implements Runnable {
    public final VideoMeetingChatFragment fragment;
    public final Uri uri;

    public VideoMeetingChatFragment$28(VideoMeetingChatFragment fragment, Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public final void run() {
        String resultEncodedStringRecent;
        InputStream iStream = null;
        try {
            iStream = fragment.requireContext().getContentResolver().openInputStream(uri);
            // Read the media data to its end, since available() may tell only part of it
            byte[] inputData = ByteStreams.toByteArray(iStream);
            if (inputData.length > VideoMeetingChatFragment.maxFileSize) {

                String message = fragment.getString(R.string.gif_too_large);
                try {
                    AppCompatActivity activity = MeetingActivity.instance;
                    // getClass() throws NullPointerException when instance is null, and the outer
                    // catch turns that into a logged stack trace with no snackbar.
                    activity.getClass();
                    try {
                        // A duration of -1 is Snackbar.LENGTH_SHORT.
                        Snackbar.make(activity.findViewById(R.id.frame_layout), message, -1).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Nothing to upload
                resultEncodedStringRecent = "";
            }
            else {
                // DEFAULT flags put a line break after every 76 characters of output.
                resultEncodedStringRecent = Base64.encodeToString(inputData, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultEncodedStringRecent = null;
        }

        // Runs in every case, including the empty-string and null results above.
        fragment.uploadMedia(uri, resultEncodedStringRecent, "gif");

    }
}
