/*
 * Turns server-side recording on or off for the user's calls and reports back on the UI thread. It
 * reads the user's calls from the call API and sends record_on or record_off for each returned
 * call by its orig_callid. It then posts CallActivity$40$1 with whether the read failed.
 */
package org.linphone.call;

import app.util.MiscUtils;

import android.app.Activity;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CallActivity$40 implements Runnable {
    public final boolean record;
    public final CallActivity activity;

    public CallActivity$40(CallActivity callActivity, boolean record) {
        this.activity = callActivity;
        this.record = record;
    }

    @Override
    public final void run() {
        boolean failed = false;
        final String u = User.getExtension();
        String d = User.getDomain();
        String aor = MiscUtils.joinFour("sip:", u, "m@", d);
        String apiArgs = "user=" + u + "&domain=" + d + "&aor=" + aor;
        final Activity activity = this.activity;
        // getApiArray returns its result directly, so run() waits on the read and then on each
        // update in turn.
        final JSONArray read = ApiManager.getApiArray("call", "read", apiArgs, true,
                VolleyUtility.userAgent(activity)
        );

        // Only a null read counts as a failure; an empty array sends no updates and still reports
        // success.
        if (read != null) {

            try {
                int callIndex = 0;

                while (callIndex < read.length()) {
                    JSONObject c = read.getJSONObject(callIndex);
                    String selectedMethod = record ? "record_on" : "record_off";
                    String callId = c.getString("orig_callid");
                    // For user 101, domain d and call id abc, the update arguments are
                    // uid=101@d&callid=abc.
                    String updateCallId = "uid=" + u + "@" + d + "&callid=" + callId;
                    ApiManager.getApiArray("call", selectedMethod, updateCallId, true, VolleyUtility.userAgent(activity));
                    Log.d("CallActivity", selectedMethod + " " + callId + " " + updateCallId);
                    Log.d("CallActivity", c.toString());
                    callIndex++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // No response, report the error
            failed = true;
        }
        activity.runOnUiThread(new CallActivity$40$1(this, failed));
    }
}
