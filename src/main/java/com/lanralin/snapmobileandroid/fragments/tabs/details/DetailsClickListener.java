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

/**
 * Click handler whose receiver and argument types depend on id. A mismatched pair throws
 * ClassCastException.
 */
public final class DetailsClickListener implements View.OnClickListener {
    /** Selects which click action this listener performs. */
    public final int id;
    public final Object receiver;
    public final Object argument;
    public DetailsClickListener(int i, Object obj, Object obj2) {
        this.id = i;
        this.receiver = obj;
        this.argument = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                ContactDetailsBottomSheetFragment.ContactDetailClickHandler contactDetailClickHandler = (ContactDetailsBottomSheetFragment.ContactDetailClickHandler) this.receiver;
                Dialog dialog = (Dialog) this.argument;
                contactDetailClickHandler.getClass();
                // Deletion runs on a background executor. The fab is hidden and the dialog
                // dismissed right away, without waiting for deletion to finish.
                LinphoneActivity.executor.execute(new ContactDeletionRunnable(contactDetailClickHandler, 2));
                contactDetailClickHandler.fragment.fab.setVisibility(View.GONE);

                dialog.dismiss();
                break;
            case 1:
                ContactDetailsFragment.ContactDetailClickHandler contactDetailClickHandler2 = (ContactDetailsFragment.ContactDetailClickHandler) this.receiver;
                Dialog dialog2 = (Dialog) this.argument;
                contactDetailClickHandler2.getClass();
                // This deletion runs on a new thread, so the fragment result and back navigation
                // below may happen before it completes.
                new Thread(new ContactDeletionRunnable(contactDetailClickHandler2, 0)).start();
                ContactDetailsFragment contactDetailsFragment = contactDetailClickHandler2.getFragment();
                contactDetailsFragment.fab.setVisibility(View.GONE);

                dialog2.dismiss();
                Bundle bundle = new Bundle();
                bundle.putBoolean("contactDeleted", true);
                // Sets the "contactDeleted" fragment result on the parent FragmentManager before
                // popping this screen.
                contactDetailsFragment.getParentFragmentManager().setFragmentResult("contactDeleted", bundle);
                NavHostFragment.findNavController(contactDetailsFragment).popBackStack();
                break;
            case 2:
                MeetingRoom meetingRoom = (MeetingRoom) this.receiver;
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) this.argument;
                // Missing dial-in, access code or PIN values are written as empty text, so each
                // label is always present.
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
                // Runs the caller's action first, then dismisses the snackbar.
                onClickListener.onClick(view);
                snackbar.dismiss();
                break;
            case 4:
                ContactCenterFragment contactCenterFragment = (ContactCenterFragment) this.receiver;
                String str5 = (String) this.argument;
                contactCenterFragment.updateStatusIcons(false);
                // Status code 8 is passed with the chosen string; the icons are reset before the
                // status is sent.
                contactCenterFragment.viewModel.setAgentStatus(8, contactCenterFragment.requireContext(), str5);
                contactCenterFragment.dismissStatusDialog();
                break;
            default:
                VoicemailAdapter voicemailAdapter = (VoicemailAdapter) this.receiver;
                Voicemail voicemail = (Voicemail) this.argument;
                voicemailAdapter.getClass();
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("voicemail", voicemail);
                ((LinphoneActivity) voicemailAdapter.activity).getNavController().navigate(R.id.navigateToVoicemailDetailsFragment, bundle2);
                return;
        }
    }
}
