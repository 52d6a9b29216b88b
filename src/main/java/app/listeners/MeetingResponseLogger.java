/*
 * Logs the result of a meeting script call under the MeetingActivityDebug tag, with index choosing
 * the label that names the action: values 0 to 6 each have their own label, and every other value
 * is logged as a cameraOn response.
 */
package app.listeners;

import android.webkit.ValueCallback;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

public final class MeetingResponseLogger implements ValueCallback {
    public final int index;

    public MeetingResponseLogger(int index) {
        this.index = index;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        // A null response is appended as the text "null" rather than failing.
        String response = (String)obj;
        StringBuilder logString = new StringBuilder();
        switch (index) {
            case 0:
                logString.append("gridLayout response: ");
                break;
            case 1:
                logString.append("onPageStarted: Registering message Handler: ");
                break;
            case 2:
                logString.append("toggleSelfVideoTile response: ");
                break;
            case 3:
                logString.append("spotlightLayout response: ");
                break;
            case 4:
                logString.append("pictureLayout response: ");
                break;
            case 5:
                logString.append("conversationLayout response: ");
                break;
            case 6:
                logString.append("cameraOff response: ");
                break;
            // Catches 7 and any other value, including negatives, so an unexpected index is logged
            // with the cameraOn label.
            default:
                logString.append("cameraOn response: ");
                break;
        }
        logString.append(response);
        Log.debug("MeetingActivityDebug", logString.toString());
    }
}
