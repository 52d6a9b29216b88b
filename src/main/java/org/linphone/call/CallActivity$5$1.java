/*
 * Passes a presence update, the first callback argument, to the activity's updatePresence.
 */
package org.linphone.call;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.json.JSONObject;

class CallActivity$5$1 implements Runnable {
    public final CallActivity$5 outer;
    public final Object[] args;

    public CallActivity$5$1(CallActivity$5 outer, Object[] args) {
        this.outer = outer;
        this.args = args;
    }

    @Override
    public final void run() {
        try {
            Log.d("CallActivity", "Presence update posting...");
            CallActivity activity = this.outer.activity;
            // The argument must be a JSONObject; null or empty arguments, a wrong type or a
            // failure in updatePresence are caught and only printed.
            Object presence = this.args[0];
            CallActivity instance = CallActivity.instance;
            activity.updatePresence((JSONObject) presence);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
