/*
 * Handles a tap on a contact in the bottom sheet. A phone contact opens in the device's own
 * contact editor with the call number added. Any other contact gets a number-type sheet offering
 * work, mobile and home, each row shown only while that slot is empty. The row listeners then call
 * CallHistoryDetailsFragment.onNumberTypeChosen, which continues to the app's edit screen.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.objects.OnContactItemClicked;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.linphone.LinphoneActivity;

class ContactItemClickListener implements OnContactItemClicked {

    private final CallHistoryDetailsFragment fragment;

    public ContactItemClickListener(CallHistoryDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onContactClicked(Contact contact) {
        if (contact instanceof PhoneContact && fragment.getContext() != null) { //open native edit contact screen
            // The contact id is looked up from the contact's first available number and its name;
            // a result below 0 means no match, and a toast is shown instead.
            String numberCallHistory = contact.getFirstAvailableNumber();
            String name = contact.getWholeName(fragment.getContext());
            long idContact = ContactUtility.getContactIdByPhoneNumber(
                    fragment.getContext(), numberCallHistory, name);
            Log.debug("CHDetailsFragment", "openNativeEditContactScreen: idContact by PhoneNumber: " + idContact);
            if (idContact > -1) {
                // ACTION_EDIT on the contact's URI with a PHONE extra opens the system editor with
                // the call number filled in; finishActivityOnSaveCompleted asks it to return after
                // saving.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, idContact));
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, fragment.callHistory.getNumber());
                intent.putExtra("finishActivityOnSaveCompleted", true);
                ((LinphoneActivity) fragment.getActivity()).startActivity(intent);
            } else {
                Toast.makeText(fragment.getContext(), R.string.no_matching_contacts, Toast.LENGTH_SHORT).show();
            }
            // Phone contacts stop here; the number-type sheet is only for other contacts.
            return;
        }

        View bottomSheetView =
                fragment.getLayoutInflater().inflate(R.layout.number_type_dialog, null);

        View workNumberLayout = bottomSheetView.findViewById(R.id.work_number);
        workNumberLayout.setOnClickListener(new WorkNumberClickListener(fragment, contact));

        // True means the contact already has a work number, and the row is then hidden; e.g. a
        // contact with only a cell number sees the work and home rows.
        boolean shouldHideWorkNumberLayout =
                contact.getWorkNumber() != null && !contact.getWorkNumber().equals("");

        workNumberLayout.setVisibility(shouldHideWorkNumberLayout ? View.GONE : View.VISIBLE);

        View mobileNumberLayout = bottomSheetView.findViewById(R.id.mobile_number);
        mobileNumberLayout.setOnClickListener(new MobileNumberClickListener(fragment, contact));

        boolean shouldHideMobileNumberLayout =
                contact.getCellNumber() != null && !contact.getCellNumber().equals("");

        mobileNumberLayout.setVisibility(shouldHideMobileNumberLayout ? View.GONE : View.VISIBLE);

        View homeNumberLayout = bottomSheetView.findViewById(R.id.home_number);
        homeNumberLayout.setOnClickListener(new HomeNumberClickListener(fragment, contact));

        boolean shouldHideHomeNumberLayout =
                (contact.getHomeNumber() != null) && !(contact.getHomeNumber().equals(""));

        homeNumberLayout.setVisibility(shouldHideHomeNumberLayout ? View.GONE : View.VISIBLE);

        Log.debug("CHDetailsFragment",
                "Inflating number dialog, work number exists is " + shouldHideWorkNumberLayout
                        + ", cell number exists is " + shouldHideMobileNumberLayout + ", and home number exists is "
                        + shouldHideHomeNumberLayout);

        // Stored on the fragment so onNumberTypeChosen can dismiss it; each tap replaces the
        // reference with a new sheet.
        fragment.numberTypeDialog = new BottomSheetDialog(fragment.getContext());
        fragment.numberTypeDialog.setContentView(bottomSheetView);
        fragment.numberTypeDialog.show();

        // Window background and gravity are applied after show.
        fragment.numberTypeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fragment.numberTypeDialog.getWindow().setGravity(Gravity.BOTTOM);
    }
}
