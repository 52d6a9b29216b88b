/*
 * Handles a tap on a contact in the call screen's contact list, in one of two modes fixed at
 * construction. With autocomplete on, it gathers the contact's non-empty numbers. It then either
 * shows a picker dialog, whose clicks go to CallActivity$35, or acts on the single number at once:
 * a transfer while CallActivity.isTransferring is set, otherwise a new outgoing call. With
 * autocomplete off, it closes the activity's bottom sheet and opens the contact's details in a
 * shared ContactDetailsBottomSheetFragment.
 */
package org.linphone.call;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.adapters.AutocompleteNumberAdapter;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsBottomSheetFragment;
import com.lanralin.snapmobileandroid.models.AutocompleteDialogNumber;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.OnContactItemClicked;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.linphone.LinphoneManager;

class CallActivity$33 implements OnContactItemClicked {
    public final CallActivity activity;
    /**
     * Chooses the branch in onContactClicked: true dials or transfers, false opens the contact
     * details.
     */
    public final boolean showAutocomplete;

    public CallActivity$33(CallActivity activity, boolean showAutocomplete) {
        this.activity = activity;
        this.showAutocomplete = showAutocomplete;
    }

    @Override
    public final void onContactClicked(Contact contact) {
        if (showAutocomplete) {
            CallActivity callActivity = this.activity;
            ArrayList<AutocompleteDialogNumber> numbers = new ArrayList<>();
            // Numbers are listed in the order extension, work, home, cell, and a field equal to
            // the empty string is skipped. A contact with only work and cell numbers therefore
            // yields two entries.
            if (!"".equals(contact.getExtension())) {
                numbers.add(new AutocompleteDialogNumber(contact.getExtension(), ContextCompat.getDrawable(callActivity, R.drawable.ic_work)));
            }
            if (!"".equals(contact.getWorkNumber())) {
                numbers.add(new AutocompleteDialogNumber(contact.getWorkNumber(), ContextCompat.getDrawable(callActivity, R.drawable.ic_work)));
            }
            if (!"".equals(contact.getHomeNumber())) {
                numbers.add(new AutocompleteDialogNumber(contact.getHomeNumber(), ContextCompat.getDrawable(callActivity, R.drawable.ic_home)));
            }
            if (!"".equals(contact.getCellNumber())) {
                numbers.add(new AutocompleteDialogNumber(contact.getCellNumber(), ContextCompat.getDrawable(callActivity, R.drawable.ic_call)));
            }
            // Two or more numbers need a choice, so a cancelable dialog lists them; a single
            // number is used directly; with none the tap does nothing.
            if (numbers.size() > 1) {
                Dialog dialog = new Dialog(callActivity);
                dialog.setTitle(R.string.autocomplete_dialog_title);
                dialog.setContentView(R.layout.dialog_call_autocomplete);
                ListView lv = dialog.findViewById(R.id.lv);
                lv.setAdapter(new AutocompleteNumberAdapter(callActivity, numbers));
                lv.setOnItemClickListener(new CallActivity$35(callActivity, dialog));
                dialog.setCancelable(true);
                dialog.show();
            } else if (numbers.size() == 1) {
                String number = numbers.get(0).getNumber();
                // The transfer path leaves the bottom sheet open, and a failure there is only
                // logged.
                if (CallActivity.isTransferring) {
                    try {
                        callActivity.selectAssistedOrBlindTransfer(number);
                    } catch (Exception e) {
                        Log.d("CallActivity", "onItemClick selectAssistedOrBlindTransfer: " + e.getMessage());
                    }
                } else {
                    Log.d("CallActivity", "Directly starting call with Linphone to " + number);
                    LinphoneManager.getInstance().newOutgoingCall(number, number, false);
                    // If the sheet cannot be dismissed, the error is printed and
                    // isBottomSheetShown keeps its old value, but the call has already been
                    // placed.
                    try {
                        callActivity.bottomSheetDialog.dismiss();
                        CallActivity.isBottomSheetShown = false;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        } else {
            CallActivity callActivity2 = this.activity;
            BottomSheetDialog bottomSheetDialog = callActivity2.bottomSheetDialog;
            if (bottomSheetDialog != null) {
                bottomSheetDialog.cancel();
            }
            // A selected tab of 5 is reset to 0 before the details open.
            if (callActivity2.selectedTab == 5) {
                boolean isResidential = User.user.isResidential;
                callActivity2.selectedTab = 0;
            }
            Bundle args = new Bundle();
            args.putBoolean("is_phone_contact", contact instanceof PhoneContact);
            args.putSerializable("contact", (Serializable) contact);
            // ContactDetailsBottomSheetFragment.current is reused across taps and created only
            // when null, so each tap replaces that instance's arguments before showing it with the
            // tag DIALER.
            ContactDetailsBottomSheetFragment fragment = ContactDetailsBottomSheetFragment.current;
            if (fragment == null) {
                fragment = new ContactDetailsBottomSheetFragment();
                ContactDetailsBottomSheetFragment.current = fragment;
            }
            fragment.setArguments(args);
            fragment.show(callActivity2.getSupportFragmentManager(), "DIALER");
        }
    }
}
