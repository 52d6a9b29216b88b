/*
 * Activity that shows the deep-linking layout and exposes the meeting ID carried by its intent's
 * data URI; GuestLoginFragment reads it from its host in onCreate.
 */
package com.lanralin.snapmobileandroid.video;

import android.net.Uri;
import android.os.Bundle;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.linphone.utils.ThemableActivity;

public class DeepLinkingActivity extends ThemableActivity {
    /**
     * Extract the meeting ID from the deeplink
     */
    public final String getMeetingId() {
        String meetingId = "";
        if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            Log.write("DeepLinkingActivityDebug", "onCreate: Data from intent: " + data);
            // Splits the whole URI text on every '='; for "?id=42" the ID is "42", for "a=1&b=2"
            // it is "1&b", and with no '=' it stays "".
            String[] parts = data.toString().split("=");
            if (parts.length > 1) {
                meetingId = parts[1];
            }
            android.util.Log.d("DeepLinkingActivityDebug", "onCreate: meetingID: " + meetingId);
        }
        return meetingId;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_linking);
    }
}
