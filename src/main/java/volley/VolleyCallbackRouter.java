/*
 * Adapts Volley's progress, success, failure and network-response callbacks to one
 * IOTUMApiCallbacks, forwarding each to its matching method and logging under the
 * IOTUMVideoManager tag. The mode only changes the log text, never which callback runs. Each
 * handler checks a different mode value, so a router gets the generic label on at most one handler
 * and the fetchMyMeetingRoomDetails label on the rest. The request code and extra object are
 * ignored throughout.
 */
package volley;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.iotumVideo.navigators.IOTUMApiCallbacks;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

public final class VolleyCallbackRouter implements VolleyUtility.OnVolleyProgress, VolleyUtility.OnVolleySuccess, VolleyUtility.OnVolleyFailure, VolleyUtility.OnVolleyNetworkResponse {
    public final int mode;
    public final IOTUMApiCallbacks callbacks;

    public VolleyCallbackRouter(IOTUMApiCallbacks apiCallbacks, int mode) {
        this.mode = mode;
        this.callbacks = apiCallbacks;
    }

    @Override
    public void onProgress() {
        // Both branches call onLoading, so the mode has no effect on progress.
        switch (mode) {
            case 0:
                callbacks.onLoading();
                return;
            default:
                callbacks.onLoading();
                return;
        }
    }

    @Override
    public void processVolleyFailure(VolleyError volleyError, int requestCode, Object obj) {
        // Mode 2 logs only the error message. Every other mode logs the error message
        // under the meeting-room-details label.
        switch (mode) {
            case 2:
                Log.d("IOTUMVideoManager", "processVolleyFailure: response : " + new Gson().toJson(volleyError.getMessage()));
                callbacks.onError(volleyError);
                return;
            default:
                Log.d("IOTUMVideoManager", "fetchMyMeetingRoomDetails: onVolleyError " + new Gson().toJson(volleyError.getMessage()));
                callbacks.onError(volleyError);
        }
    }

    @Override
    public void processVolleyNetworkResponse(NetworkResponse networkResponse, int requestCode, Object obj) {
        switch (mode) {
            case 3:
                // Gson serializes the whole NetworkResponse, so the log carries its status,
                // headers and raw data bytes, not just the code.
                Log.d("IOTUMVideoManager", "processVolleyNetworkResponse: response : " + new Gson().toJson(networkResponse));
                callbacks.onNetworkResponse(networkResponse);
                return;
            default:
                Log.d("IOTUMVideoManager", "fetchMyMeetingRoomDetails: onVolleyNetworkResponse " + new Gson().toJson(networkResponse));
                callbacks.onNetworkResponse(networkResponse);
        }
    }

    @Override
    public void processVolleyResponse(String str, int requestCode, Object obj) {
        switch (mode) {
            case 1:
                // Only mode 1 puts the response body in the log, as a JSON string; the default
                // branch logs no body.
                Log.d("IOTUMVideoManager", "processVolleyResponse: response : " + new Gson().toJson(str));
                callbacks.onSuccess(str);
                return;
            default:
                Log.d("IOTUMVideoManager", "fetchMyMeetingRoomDetails: onVolleySuccess");
                callbacks.onSuccess(str);
        }
    }
}
