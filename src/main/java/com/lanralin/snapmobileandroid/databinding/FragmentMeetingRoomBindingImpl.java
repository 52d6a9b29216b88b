/*
 * Binds the meeting-room screen's views to a MeetingRoom handler and routes every click through
 * one dispatcher. The constructor maps the inflated layout into a 26-slot array and passes the
 * typed views to the superclass. It then creates thirteen OnClickListener objects, each carrying a
 * numeric source id, marks bit 0x2 dirty and requests a rebind. When bit 0x2 is set,
 * executeBindings attaches those listeners to their views. On a click, onClicked switches on the
 * id and reads the current mIotumClick, so a handler set later takes effect without reattaching
 * anything; DIRTY_FLAGS is guarded by synchronizing on this instance.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.BR;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.DetailsClickListener;
import com.lanralin.snapmobileandroid.generated.callback.OnClickListener;
import com.lanralin.snapmobileandroid.iotumVideo.fragments.MeetingRoom;
import com.lanralin.snapmobileandroid.iotumVideo.manager.IOTUMVideoRepo;

import java.util.Locale;

public class FragmentMeetingRoomBindingImpl extends FragmentMeetingRoomBinding implements OnClickListener.Listener {

    /**
     * Maps layout ids of views that have no click binding to fixed slots 14 to 25 of the bindings
     * array; slots 0 to 13 hold the views whose tags the constructor clears after binding.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bit set of pending work: 0x2 means listeners must be attached and 0x1 means the handler
     * variable changed; the all-ones start value is replaced by 0x2 in the constructor.
     */
    public long DIRTY_FLAGS = 0xffffffffffffffffL;
    /**
     * Held here rather than in the superclass; it comes from slot 5 and starts a meeting when
     * clicked.
     */
    public final TextView meetingActionText;
    /**
     * Each callback carries the source id that onClicked switches on, and the number in the field
     * name equals that id.
     */
    public final OnClickListener mCallback9;
    public final OnClickListener mCallback7;
    public final OnClickListener mCallback5;
    public final OnClickListener mCallback13;
    public final OnClickListener mCallback3;
    public final OnClickListener mCallback11;
    public final OnClickListener mCallback12;
    public final OnClickListener mCallback8;
    public final OnClickListener mCallback6;
    public final OnClickListener mCallback4;
    public final OnClickListener mCallback2;
    public final OnClickListener mCallback1;
    public final OnClickListener mCallback10;

    static {
        sViewsWithIds.put(R.id.progress_bar, 14);
        sViewsWithIds.put(R.id.card_meeting_room, 15);
        sViewsWithIds.put(R.id.title, 16);
        sViewsWithIds.put(R.id.cnstrnt_grp_my_Meeting, 17);
        sViewsWithIds.put(R.id.txt_meeting_link, 18);
        sViewsWithIds.put(R.id.card_today_meeting, 19);
        sViewsWithIds.put(R.id.today_title, 20);
        sViewsWithIds.put(R.id.today_date, 21);
        sViewsWithIds.put(R.id.recycler_view, 22);
        sViewsWithIds.put(R.id.txt_no_meetings, 23);
        sViewsWithIds.put(R.id.cnstrnt_grp_fab, 24);
        sViewsWithIds.put(R.id.fab_back_to_call, 25);
    }

    /**
     * 26 is one more than the highest slot used, 25 for fab_back_to_call, so every index cast in
     * the private constructor exists.
     */
    public FragmentMeetingRoomBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(root, mapBindings(bindingComponent, root, 26, null, sViewsWithIds));
    }

    /**
     * Each slot is cast to a fixed view type, so a layout edit that changes the view type at one
     * of these slots fails here with a ClassCastException.
     */
    private FragmentMeetingRoomBindingImpl(View root, Object[] bindings) {
        super(root
            , (View) bindings[6]
            , (Group) bindings[24]
            , (Group) bindings[17]
            , (FloatingActionButton) bindings[12]
            , (FloatingActionButton) bindings[25]
            , (FloatingActionButton) bindings[10]
            , (FloatingActionButton) bindings[8]
            , (FloatingActionButton) bindings[7]
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (ProgressBar) bindings[14]
            , (RecyclerView) bindings[22]
            , (SwipeRefreshLayout) bindings[0]
            , (TextView) bindings[21]
            , (TextView) bindings[13]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[11]
            , (TextView) bindings[18]
            , (TextView) bindings[23]
            , (TextView) bindings[9]
            );
        // Clearing the tags matters for imgToggleMeetingHistory, because onClicked later stores
        // its expanded state in that tag and reads null as collapsed.
        this.fabMenuOverlay.setTag(null);
        this.fabScheduleMeeting.setTag(null);
        this.fabJoinMeeting.setTag(null);
        this.fabStartMeeting.setTag(null);
        this.fabMenu.setTag(null);
        this.imgMeetingRoom.setTag(null);
        this.imgToggleMeetingHistory.setTag(null);
        this.meetingActionText = (TextView) bindings[5];
        this.meetingActionText.setTag(null);
        this.swipeRefreshLayout.setTag(null);
        this.txtScheduleMeeting.setTag(null);
        this.meetingLinkText.setTag(null);
        this.dialInfoText.setTag(null);
        this.txtJoinMeeting.setTag(null);
        this.txtStartMeeting.setTag(null);
        // Tags the root view with this binding, so code holding only the root view can get the
        // binding back.
        setRootTag(root);
        // listeners
        mCallback9 = new OnClickListener(this, 9);
        mCallback7 = new OnClickListener(this, 7);
        mCallback5 = new OnClickListener(this, 5);
        mCallback13 = new OnClickListener(this, 13);
        mCallback3 = new OnClickListener(this, 3);
        mCallback11 = new OnClickListener(this, 11);
        mCallback12 = new OnClickListener(this, 12);
        mCallback8 = new OnClickListener(this, 8);
        mCallback6 = new OnClickListener(this, 6);
        mCallback4 = new OnClickListener(this, 4);
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        mCallback10 = new OnClickListener(this, 10);
        // The first pass must attach every listener, so the flags become exactly 0x2 before the
        // rebind is requested.
        synchronized (this) {
            DIRTY_FLAGS = 0x2L;
        }
        // Schedules executeBindings rather than running it inline, so listeners are attached on
        // the next binding pass.
        requestRebind();
    }

    @Override
    public final void onClicked(int sourceId) {
        switch (sourceId) {
            case 1: {
                // Ids 1 and 4, the meeting-room image and the meeting link text, both pass the
                // stored meeting link to handleMeetingLink.
                MeetingRoom room = mIotumClick;
                if (room != null) {
                    room.handleMeetingLink(room.meetingDetails.getMeetingLink());
                }
                break;
            }
            case 2: {
                MeetingRoom room = mIotumClick;
                if (room != null) {
                    // the toggle's tag holds whether the meeting history is expanded
                    boolean expanded;
                    // A missing tag counts as collapsed. On the first tap the tag is null, so
                    // expanded is false, the arrow turns up, the image hides and the group shows,
                    // and the tag becomes TRUE; the next tap reverses each step.
                    if (room.binding.imgToggleMeetingHistory.getTag() != null
                            && (Boolean) room.binding.imgToggleMeetingHistory.getTag()) {
                        expanded = true;
                    } else {
                        expanded = false;
                    }
                    if (expanded) {
                        room.binding.imgToggleMeetingHistory.setImageDrawable(ContextCompat.getDrawable(room.requireContext(),
                                R.drawable.ic_baseline_keyboard_arrow_down_24));
                        room.binding.imgMeetingRoom.setVisibility(View.VISIBLE);
                        room.binding.cnstrntGrpMyMeeting.setVisibility(View.GONE);
                    } else {
                        room.binding.imgToggleMeetingHistory.setImageDrawable(ContextCompat.getDrawable(room.requireContext(),
                                R.drawable.ic_baseline_keyboard_arrow_up_24));
                        room.binding.imgMeetingRoom.setVisibility(View.GONE);
                        room.binding.cnstrntGrpMyMeeting.setVisibility(View.VISIBLE);
                    }
                    // Stores the flipped state so the next tap takes the other branch.
                    room.binding.imgToggleMeetingHistory.setTag(Boolean.valueOf(!expanded));
                    return;
                }
                break;
            }
            case 3: {
                MeetingRoom room = mIotumClick;
                if (room != null) {
                    // The first locale of the current configuration decides the word order of the
                    // sheet title below.
                    Locale locale = room.getResources().getConfiguration().getLocales().get(0);
                    BottomSheetDialog dialog = new BottomSheetDialog(room.requireContext());
                    View sheetView = room.getLayoutInflater().inflate(R.layout.bottom_sheet_dial_info, null, false);
                    // the id of the first required view that is missing, reported below
                    int missingId = R.id.access_code;
                    // Each successful lookup moves missingId on to the next required view before
                    // searching for it. If txt_phone is absent, for example, missingId still holds
                    // R.id.txt_phone when control falls through to the throw.
                    if ((AppCompatImageView) ViewBindings.findChildViewById(sheetView, R.id.access_code) != null) {
                        missingId = R.id.btn_copy;
                        Button copyButton = (Button) ViewBindings.findChildViewById(sheetView, R.id.btn_copy);
                        if (copyButton != null) {
                            missingId = R.id.meeting_link;
                            if ((AppCompatImageView) ViewBindings.findChildViewById(sheetView, R.id.meeting_link) != null) {
                                missingId = R.id.online_meeting;
                                if ((TextView) ViewBindings.findChildViewById(sheetView, R.id.online_meeting) != null) {
                                    missingId = R.id.phone;
                                    if ((AppCompatImageView) ViewBindings.findChildViewById(sheetView, R.id.phone) != null) {
                                        missingId = R.id.txt_access_code;
                                        TextView accessCodeText = (TextView) ViewBindings.findChildViewById(sheetView,
                                                R.id.txt_access_code);
                                        if (accessCodeText != null) {
                                            missingId = R.id.txt_meeting_link;
                                            TextView meetingLinkView = (TextView) ViewBindings.findChildViewById(sheetView,
                                                    R.id.txt_meeting_link);
                                            if (meetingLinkView != null) {
                                                missingId = R.id.txt_moderator_pin;
                                                TextView moderatorPinText = (TextView) ViewBindings.findChildViewById(sheetView,
                                                        R.id.txt_moderator_pin);
                                                if (moderatorPinText != null) {
                                                    missingId = R.id.txt_phone;
                                                    TextView phoneText = (TextView) ViewBindings.findChildViewById(sheetView,
                                                            R.id.txt_phone);
                                                    if (phoneText != null) {
                                                        missingId = R.id.txt_title;
                                                        TextView titleText = (TextView) ViewBindings.findChildViewById(sheetView,
                                                                R.id.txt_title);
                                                        if (titleText != null) {
                                                            // The sheet becomes the dialog content only after
                                                            // all nine required views were found.
                                                            dialog.setContentView((ConstraintLayout) sheetView);
                                                            // French puts the owner's name after the title text
                                                            boolean isFrench = "fr".equals(locale.getLanguage());
                                                            // For a display name N, French yields the room
                                                            // string, a space and then N; other languages yield
                                                            // N, a space and then the room string. With an empty
                                                            // or null name, the French form keeps a trailing
                                                            // space and the other form has none.
                                                            if (isFrench) {
                                                                titleText.setText(new StringBuilder()
                                                                        .append(room.getString(R.string.user_meeting_room))
                                                                        .append(" ")
                                                                        .append(IOTUMVideoRepo.isNullOrEmpty(room.meetingDetails.getDisplayName()) ? ""
                                                                        : room.meetingDetails.getDisplayName()).toString());
                                                            } else {
                                                                titleText.setText(new StringBuilder()
                                                                        .append(IOTUMVideoRepo.isNullOrEmpty(room.meetingDetails.getDisplayName()) ? ""
                                                                        : room.meetingDetails.getDisplayName() + " ")
                                                                        .append(room.getString(R.string.user_meeting_room))
                                                                        .toString());
                                                            }
                                                            // A null dial-in leaves the label followed by a
                                                            // space and nothing after it; a non-null dial-in's
                                                            // value is appended through the Object overload.
                                                            phoneText.setText(new StringBuilder()
                                                                    .append(room.getString(R.string.dial_in))
                                                                    .append(" ")
                                                                    .append(room.meetingDetails.getDialIn() == null ? ""
                                                                    : (Object) room.meetingDetails.getDialIn().getValue()).toString());
                                                            // Both the access code wrapper and its value are
                                                            // checked, so either being null gives an empty value
                                                            // after the label; the moderator pin below follows
                                                            // the same rule.
                                                            accessCodeText.setText(new StringBuilder()
                                                                    .append(room.getString(R.string.access_code))
                                                                    .append(" ")
                                                                    .append(room.meetingDetails.getAccessCode() != null
                                                                    && room.meetingDetails.getAccessCode().getValue() != null
                                                                    ? room.meetingDetails.getAccessCode().getValue() : "")
                                                                    .toString());
                                                            moderatorPinText.setText(new StringBuilder()
                                                                    .append(room.getString(R.string.moderator_pin))
                                                                    .append(" ")
                                                                    .append(room.meetingDetails.getModeratorPin() != null
                                                                    && room.meetingDetails.getModeratorPin().getValue() != null
                                                                    ? room.meetingDetails.getModeratorPin().getValue() : "")
                                                                    .toString());
                                                            meetingLinkView.setText(room.meetingDetails.getMeetingLink());
                                                            // The copy button's listener is built with the room
                                                            // and this dialog, so it can act on the room's data
                                                            // and on the open sheet.
                                                            copyButton.setOnClickListener(new DetailsClickListener(2, room, dialog));
                                                            dialog.show();
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached only when one of the lookups failed; the exception message names the
                    // resource of the first missing view.
                    String resourceName = sheetView.getResources().getResourceName(missingId);
                    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                }
                break;
            }
            case 4: {
                MeetingRoom room = mIotumClick;
                if (room != null) {
                    room.handleMeetingLink(room.meetingDetails.getMeetingLink());
                    return;
                }
                break;
            }
            // Ids 5, 8 and 9 (the action text, the start FAB and its label) all start a meeting.
            case 5: {
                MeetingRoom room = mIotumClick;
                if (room != null) {
                    room.startMeeting();
                    return;
                }
                break;
            }
            // Id 6, the overlay, closes the FAB menu and id 7, the menu FAB, opens it.
            case 6: {
                MeetingRoom room = mIotumClick;
                if (room != null) {
                    room.setFabMenuVisible(Boolean.FALSE);
                    return;
                }
                break;
            }
            case 7: {
                MeetingRoom room = mIotumClick;
                if (room != null) {
                    room.setFabMenuVisible(Boolean.TRUE);
                    return;
                }
                break;
            }
            case 8: {
                MeetingRoom room = mIotumClick;
                if (room != null) {
                    room.startMeeting();
                    return;
                }
                break;
            }
            case 9: {
                MeetingRoom room = mIotumClick;
                if (room != null) {
                    room.startMeeting();
                    return;
                }
                break;
            }
            // Ids 10 and 11, the join FAB and its label, both join a meeting.
            case 10: {
                MeetingRoom room = mIotumClick;
                if (room != null) {
                    room.joinMeeting();
                    return;
                }
                break;
            }
            case 11: {
                MeetingRoom room = mIotumClick;
                if (room != null) {
                    room.joinMeeting();
                    return;
                }
                break;
            }
            // Ids 12 and 13, the schedule FAB and its label, both schedule a meeting.
            case 12: {
                MeetingRoom room = mIotumClick;
                if (room != null) {
                    room.scheduleMeeting();
                    return;
                }
                break;
            }
            case 13: {
                MeetingRoom room = mIotumClick;
                if (room != null) {
                    room.scheduleMeeting();
                    return;
                }
                break;
            }
            // Unknown source ids are ignored.
            default:
                break;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        // Any set bit, including 0x1 alone after setIotumClick, reports pending work.
        synchronized(this) {
            if (DIRTY_FLAGS != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a bit set while this pass runs stays
        // in DIRTY_FLAGS for the next pass.
        synchronized(this) {
            dirtyFlags = DIRTY_FLAGS;
            DIRTY_FLAGS = 0;
        }
        // Only bit 0x2 attaches listeners. A handler change alone sets 0x1 and rewires nothing,
        // because the attached callbacks already read mIotumClick when clicked.
        if ((dirtyFlags & 0x2L) != 0) {
            this.fabMenuOverlay.setOnClickListener(mCallback6);
            this.fabScheduleMeeting.setOnClickListener(mCallback12);
            this.fabJoinMeeting.setOnClickListener(mCallback10);
            this.fabStartMeeting.setOnClickListener(mCallback8);
            this.fabMenu.setOnClickListener(mCallback7);
            this.imgMeetingRoom.setOnClickListener(mCallback1);
            this.imgToggleMeetingHistory.setOnClickListener(mCallback2);
            this.meetingActionText.setOnClickListener(mCallback5);
            this.txtScheduleMeeting.setOnClickListener(mCallback13);
            this.meetingLinkText.setOnClickListener(mCallback4);
            this.dialInfoText.setOnClickListener(mCallback3);
            this.txtJoinMeeting.setOnClickListener(mCallback11);
            this.txtStartMeeting.setOnClickListener(mCallback9);
        }
    }

    @Override
    public void setIotumClick(MeetingRoom iotumClick) {
        // The field is written before the lock is taken; only the flag update is synchronized.
        this.mIotumClick = iotumClick;
        synchronized(this) {
            DIRTY_FLAGS |= 0x1L;
        }
        // Notifies observers of the iotumClick property before the rebind is requested.
        notifyPropertyChanged(BR.iotumClick);
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets the flags to exactly 0x2, which drops any pending 0x1, and makes the next pass
            // reattach every listener.
            DIRTY_FLAGS = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the iotumClick variable is accepted, and a value of another type fails the cast to
        // MeetingRoom; every other id returns false.
        if (BR.iotumClick == variableId) {
            setIotumClick((MeetingRoom) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
