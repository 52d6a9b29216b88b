/*
 * Reacts to results of scripts run in MeetingActivity, with index choosing the reaction: 0 and 2
 * both call onScriptResult, 1 logs and toggles the camera-flipped flag, and any other value logs
 * and finishes the activity.
 */
package app.listeners;

import android.webkit.ValueCallback;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

public final class MeetingResponseHandler implements ValueCallback {
    public final int index;
    public final MeetingActivity activity;

    public MeetingResponseHandler(MeetingActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        // WebView script results arrive as JSON-encoded strings, so the cast holds for this
        // callback.
        String response = (String)obj;
        switch (index) {
            case 0:
                this.activity.onScriptResult();
                break;
            case 1:
                StringBuilder logString2 = new StringBuilder();
                logString2.append("flipCamera response: ");
                logString2.append(response);
                Log.debug("MeetingActivityDebug", logString2.toString());
                // XOR with true flips the flag on every response regardless of its content; false
                // becomes true, and a second response turns it back.
                this.activity.cameraFlipped ^= true;
                break;
            case 2: {
                this.activity.onScriptResult();
                break;
            }
            default:
                StringBuilder logString4 = new StringBuilder();
                logString4.append("leaveMeeting response: ");
                logString4.append(response);
                Log.debug("MeetingActivityDebug", logString4.toString());
                // The activity finishes after the leaveMeeting response whatever that response
                // says.
                this.activity.finish();
                break;
        }
    }
}
