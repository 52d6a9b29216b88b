/*
 * Click listener shared by several screens, where id decides how receiver and argument are cast
 * and what runs. Ids 0 and 1 start a contact deletion through ContactDeletionRunnable, hide the
 * fragment's floating button and close the confirm dialog. Id 2 shares meeting details as text,
 * and id 3 runs a snackbar action and then dismisses the snackbar. Id 4 sets a custom agent
 * status, and any other id opens a voicemail's details. If id does not match the objects passed
 * in, the first click throws ClassCastException.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.fragments.ContactCenterFragment;
import com.lanralin.snapmobileandroid.fragments.adapters.VoicemailAdapter;
import com.lanralin.snapmobileandroid.iotumVideo.fragments.MeetingRoom;
import com.lanralin.snapmobileandroid.models.Voicemail;

import org.linphone.LinphoneActivity;

public final class DetailsClickListener implements View.OnClickListener {
    /** Selects which click action this listener performs. */
    public final int id;
    public final Object receiver;
    public final Object argument;
    public DetailsClickListener(int id, Object receiver, Object argument) {
        this.id = id;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                ContactDetailsBottomSheetFragment.ContactDetailClickHandler contactDetailClickHandler = (ContactDetailsBottomSheetFragment.ContactDetailClickHandler) this.receiver;
                Dialog dialog = (Dialog) this.argument;
                contactDetailClickHandler.getClass();
                // Deletion runs on LinphoneActivity's executor as ContactDeletionRunnable id 2, so
                // the dialog closes without waiting for it.
                LinphoneActivity.executor.execute(new ContactDeletionRunnable(contactDetailClickHandler, 2));
                contactDetailClickHandler.fragment.fab.setVisibility(View.GONE);

                dialog.dismiss();
                break;
            case 1:
                ContactDetailsFragment.ContactDetailClickHandler detailsClickHandler = (ContactDetailsFragment.ContactDetailClickHandler) this.receiver;
                Dialog detailsDialog = (Dialog) this.argument;
                detailsClickHandler.getClass();
                // This path starts a new Thread with ContactDeletionRunnable id 0 and leaves the
                // screen at once. The runnable's feedback appears only if the fragment still has
                // an activity when it finishes.
                new Thread(new ContactDeletionRunnable(detailsClickHandler, 0)).start();
                ContactDetailsFragment contactDetailsFragment = detailsClickHandler.getFragment();
                contactDetailsFragment.fab.setVisibility(View.GONE);

                detailsDialog.dismiss();
                Bundle bundle = new Bundle();
                // The "contactDeleted" fragment result reaches the parent fragment manager's
                // listener before this screen is popped.
                bundle.putBoolean("contactDeleted", true);
                contactDetailsFragment.getParentFragmentManager().setFragmentResult("contactDeleted", bundle);
                NavHostFragment.findNavController(contactDetailsFragment).popBackStack();
                break;
            case 2:
                MeetingRoom meetingRoom = (MeetingRoom) this.receiver;
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) this.argument;
                // A missing dial-in, access code or PIN becomes an empty string. The meeting link
                // is appended as is, so a null link prints as "null".
                meetingRoom.shareDetails(new StringBuilder("Dial-in: ")
                        .append(meetingRoom.meetingDetails.getDialIn() == null ? "" : (Object) meetingRoom.meetingDetails.getDialIn().getValue())
                        .append("\n\nAccess code: ")
                        .append(meetingRoom.meetingDetails.getAccessCode() != null && meetingRoom.meetingDetails.getAccessCode().getValue() != null ? meetingRoom.meetingDetails.getAccessCode().getValue() : "")
                        .append("\n\nModerator PIN: ")
                        .append(meetingRoom.meetingDetails.getModeratorPin() != null && meetingRoom.meetingDetails.getModeratorPin().getValue() != null ? meetingRoom.meetingDetails.getModeratorPin().getValue() : "")
                        .append("\n\nOnline meeting room:\n").append(meetingRoom.meetingDetails.getMeetingLink()).toString());
                bottomSheetDialog.dismiss();
                break;
            case 3:
                Snackbar snackbar = (Snackbar) this.receiver;
                View.OnClickListener onClickListener = (View.OnClickListener) this.argument;
                snackbar.getClass();
                // The wrapped action gets the clicked view before the snackbar closes.
                onClickListener.onClick(view);
                snackbar.dismiss();
                break;
            case 4:
                ContactCenterFragment contactCenterFragment = (ContactCenterFragment) this.receiver;
                String customStatusCode = (String) this.argument;
                // The status icons are updated first. The new status is then sent with the chosen
                // custom code, and the dialog closes.
                contactCenterFragment.updateStatusIcons(false);
                contactCenterFragment.viewModel.setAgentStatus(8, contactCenterFragment.requireContext(), customStatusCode);
                contactCenterFragment.dismissStatusDialog();
                break;
            default:
                VoicemailAdapter voicemailAdapter = (VoicemailAdapter) this.receiver;
                Voicemail voicemail = (Voicemail) this.argument;
                voicemailAdapter.getClass();
                Bundle args = new Bundle();
                // The voicemail is passed as a Serializable under "voicemail" for the details
                // destination.
                args.putSerializable("voicemail", voicemail);
                ((LinphoneActivity) voicemailAdapter.activity).getNavController().navigate(R.id.navigateToVoicemailDetailsFragment, args);
                return;
        }
    }
}
