/*
 * Serves several screens with one click listener. The constructor stores a target object and a
 * variant number, and onClick casts the target to the type that variant expects and runs that
 * screen's action. The actions show an about dialog, open a web page, start a chat or meeting or
 * return to a live call, open wireless settings, join a listed meeting, check a guest name before
 * navigating, and add a typed phone number as a participant.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.AddParticipantsFragment;
import com.lanralin.snapmobileandroid.fragments.drawer.AboutFragment;
import com.lanralin.snapmobileandroid.fragments.drawer.EditUserProfileFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.iotumVideo.adapter.MeetingListAdapter;
import com.lanralin.snapmobileandroid.iotumVideo.fragments.MeetingRoom;
import com.lanralin.snapmobileandroid.iotumVideo.manager.IOTUMVideoRepo;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingAction;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingModel;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.video.GuestLoginFragment;

import meetingroom.MeetingRoomCallbacks;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.call.CallActivity;

public final class FragmentClickListener implements View.OnClickListener {
    public final Object fragment;
    public final int variant;

    /**
     * The target must be of the type its variant's case casts to, or onClick throws
     * ClassCastException; for example, variant 7 needs a GuestLoginFragment.
     */
    public FragmentClickListener(Object target, int variant) {
        this.variant = variant;
        this.fragment = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                // If the dialog was never built, the click does nothing.
                Dialog dialog = ((AboutFragment) this.fragment).alertDialog;
                if (dialog != null) {
                    dialog.show();
                    return;
                }
                return;
            case 1:
                Fragment profileFragment = (EditUserProfileFragment) this.fragment;
                // Hands a VIEW intent for a fixed web address to whichever app the system resolves
                // for it.
                profileFragment.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://en.gravatar.com/ ")));
                return;
            case 2: {
                ChatAndSMSFragment chatFragment = (ChatAndSMSFragment) this.fragment;
                // With no active call start a new chat, otherwise return to the ongoing call
                if (LinphoneManager.getCore().getCallsNb() == 0) {
                    chatFragment.startNewChat();
                } else {
                    Intent intent = new Intent(chatFragment.requireActivity(), CallActivity.class);
                    // CLEAR_TOP reuses a CallActivity already in the task and drops the screens
                    // above it, rather than stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    chatFragment.startActivity(intent);
                }
                return;
            }
            case 3:
                LinphoneActivity activity = (LinphoneActivity) this.fragment;
                String tag = LinphoneActivity.TAG;
                // Sends the user to the system wireless settings screen.
                activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                return;
            case 5:
                MeetingListAdapter.MeetingListViewHolder holder = (MeetingListAdapter.MeetingListViewHolder) this.fragment;
                MeetingListAdapter adapter = (MeetingListAdapter) holder.getBindingAdapter();
                MeetingRoomCallbacks meetingRoomCallbacks = adapter.meetingCallbacks;
                // The item is read at the holder's current binding position, so the meeting joined
                // is the one bound to this row at click time.
                MeetingModel item = (MeetingModel) adapter.getItem(holder.getBindingAdapterPosition());
                MeetingRoom room = meetingRoomCallbacks.room;
                Context context = room.requireContext();
                String roomId = IOTUMVideoRepo.formatRoomId(item.getRoomId());
                String fullname = room.fullname;
                String meetingRoomId = room.meetingDetails.getRoomId();
                // A meeting with no moderator pin passes null as the pin.
                String pin = room.meetingDetails.getModeratorPin() == null ? null : room.meetingDetails.getModeratorPin().getValue();
                IOTUMVideoRepo.launchMeeting(context, MeetingAction.JOIN, roomId, fullname, meetingRoomId, pin);
                return;
            case 6: {
                MeetingRoom meetingRoom = (MeetingRoom) this.fragment;
                // With no active call start the meeting, otherwise return to the ongoing call
                if (LinphoneManager.getCore().getCallsNb() == 0) {
                    meetingRoom.startMeeting();
                } else {
                    Intent intent = new Intent(meetingRoom.requireActivity(), CallActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    meetingRoom.startActivity(intent);
                }
                return;
            }
            case 7:
                GuestLoginFragment guestFragment = (GuestLoginFragment) this.fragment;
                // A guest must give a name: a blank one is refused, as its field says.
                if (guestFragment.nameEditText.getText().toString().trim().isEmpty()) {
                    guestFragment.nameInputLayout.setError(guestFragment.getString(R.string.required));
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("meeting_id", guestFragment.meetingId);
                // The trimmed name is passed, so leading or trailing spaces typed by the guest
                // never reach the next screen.
                bundle.putString("guest_name", guestFragment.nameEditText.getText().toString().trim());
                NavHostFragment.findNavController(guestFragment).navigate(R.id.fromGuestLoginFragmentToFragmentJoinMeetingPreview, bundle);
                return;
            default:
                // Every variant not matched above, including 4, lands here and needs an
                // AddParticipantsFragment.
                AddParticipantsFragment participantsFragment = (AddParticipantsFragment) this.fragment;
                // Blank input is ignored, and the field is left as typed.
                if (participantsFragment.filterInput.getText().toString().trim().equals("")) {
                    return;
                }
                String number = participantsFragment.filterInput.getText().toString().trim();
                // A number that containsSmsNumber matches or that canSubmit refuses clears the
                // field and shows a short invalid-number toast instead of being added.
                if (AddParticipantsFragment.containsSmsNumber(number) || !participantsFragment.canSubmit(number)) {
                    participantsFragment.filterInput.setText("");
                    Toast.makeText(participantsFragment.getContext(), R.string.invalid_number, 0).show();
                    return;
                }
                String result = FormatPhoneNumber.format(number);
                // The formatted number fills both the first and the fourth constructor slots, and
                // every other slot stays null.
                PhoneContact contact = new PhoneContact(result, null, null, result, null, null, null, null, null, null, null, null, null, null);
                participantsFragment.addContact(contact);
                // participants keeps each formatted number only once, while addContact runs on
                // every accepted submission.
                if (!participantsFragment.participants.contains(result)) {
                    participantsFragment.participants.add(result);
                }
                // Clearing the field readies it for the next number.
                participantsFragment.filterInput.setText("");
                return;
        }
    }
}
