/*
 * Forwards two UI events to one MeetingRoom. A back-to-call toggle request logs a debug line under
 * the room's tag and then asks the room to update that button. A swipe-to-refresh gesture calls
 * the room's refresh.
 */
package meetingroom;

import android.util.Log;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralin.snapmobileandroid.iotumVideo.fragments.MeetingRoom;
import com.lanralin.snapmobileandroid.objects.UIToggleTriggers;

public final class MeetingRoomCallbacks implements UIToggleTriggers, SwipeRefreshLayout.OnRefreshListener {
    public final MeetingRoom room;

    public MeetingRoomCallbacks(MeetingRoom r) {
        this.room = r;
    }

    @Override    public void toggleBackToCallButton() {
        Log.d(this.room.tag, "toggleBackToCallButton: I");
        this.room.updateBackToCallButton();
    }

    @Override
    public void onRefresh() {
        this.room.refresh();
    }
}
