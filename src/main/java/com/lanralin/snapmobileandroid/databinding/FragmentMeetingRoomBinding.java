/*
 * Abstract data binding for the meeting room screen: a concrete subclass passes every view to the
 * protected constructor and implements setIotumClick to bind the click handler. The view fields
 * are final and set once, so callers read them directly instead of looking views up. The handler
 * field is the only mutable state and is not set by the constructor.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.iotumVideo.fragments.MeetingRoom;

/**
 * Base binding of the meeting room screen (fragment_meeting_room): its views, and the MeetingRoom
 * that handles the clicks.
 */
public abstract class FragmentMeetingRoomBinding extends ViewDataBinding {
    public final View fabMenuOverlay;
    public final Group cnstrntGrpFab;
    public final Group cnstrntGrpMyMeeting;
    public final FloatingActionButton fabScheduleMeeting;
    public final FloatingActionButton fabBackToCall;
    public final FloatingActionButton fabJoinMeeting;
    public final FloatingActionButton fabStartMeeting;
    public final FloatingActionButton fabMenu;
    public final ImageView imgMeetingRoom;
    public final ImageView imgToggleMeetingHistory;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final TextView todayDate;
    public final TextView txtScheduleMeeting;
    public final TextView meetingLinkText;
    public final TextView dialInfoText;
    public final TextView txtJoinMeeting;
    public final TextView txtMeetingLink;
    public final TextView txtNoMeetings;
    public final TextView txtStartMeeting;

    /**
     * Starts null; the constructor never sets it, so nothing can reach the handler through this
     * field until it is assigned.
     */
    public MeetingRoom mIotumClick;

    /**
     * Takes the root and twenty-one child views in the same order as the fields; many neighbouring
     * parameters share a type, so swapping two of them still compiles but wires the wrong view to
     * the field.
     */
    protected FragmentMeetingRoomBinding(View root, View fabMenuOverlay, Group cnstrntGrpFab,
            Group cnstrntGrpMyMeeting, FloatingActionButton fabScheduleMeeting, FloatingActionButton fabBackToCall,
            FloatingActionButton fabJoinMeeting, FloatingActionButton fabStartMeeting, FloatingActionButton fabMenu,
            ImageView imgMeetingRoom, ImageView imgToggleMeetingHistory, ProgressBar progressBar,
            RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, TextView todayDate,
            TextView txtScheduleMeeting, TextView meetingLinkText, TextView dialInfoText, TextView txtJoinMeeting,
            TextView txtMeetingLink, TextView txtNoMeetings, TextView txtStartMeeting) {
        // No binding component and 0 as the local field count: this base observes no observable
        // fields itself.
        super((Object) null, root, 0);
        this.fabMenuOverlay = fabMenuOverlay;
        this.cnstrntGrpFab = cnstrntGrpFab;
        this.cnstrntGrpMyMeeting = cnstrntGrpMyMeeting;
        this.fabScheduleMeeting = fabScheduleMeeting;
        this.fabBackToCall = fabBackToCall;
        this.fabJoinMeeting = fabJoinMeeting;
        this.fabStartMeeting = fabStartMeeting;
        this.fabMenu = fabMenu;
        this.imgMeetingRoom = imgMeetingRoom;
        this.imgToggleMeetingHistory = imgToggleMeetingHistory;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.todayDate = todayDate;
        this.txtScheduleMeeting = txtScheduleMeeting;
        this.meetingLinkText = meetingLinkText;
        this.dialInfoText = dialInfoText;
        this.txtJoinMeeting = txtJoinMeeting;
        this.txtMeetingLink = txtMeetingLink;
        this.txtNoMeetings = txtNoMeetings;
        this.txtStartMeeting = txtStartMeeting;
    }

    /**
     * Abstract, so the subclass decides how the handler is stored and bound to the views.
     */
    public abstract void setIotumClick(MeetingRoom iotumClick);
}
