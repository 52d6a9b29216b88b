/*
 * Audio-route listener for the meeting call that only writes each new route value to the debug log
 * and changes no state.
 */
package com.lanralin.snapmobileandroid.video;

import com.lanralin.snapmobileandroid.objects.OnCallAudioRouteChanged;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

class MeetingActivity$32 implements OnCallAudioRouteChanged {
    public MeetingActivity$32() {
    }

    @Override
    public void onCallAudioRouteChanged(int audioRoute) {
        Log.debug("MeetingActivityDebug", "[SMA-1830] onCallAudioRouteChanged, new route: " + audioRoute);
    }
}
