/*
 * Attaches the voicemail sender's number to a tapped contact. For a PhoneContact with a context
 * available, it looks up the native contact id and opens the system editor, or shows a toast when
 * nothing matches. Otherwise it first opens the number type dialog. The dialog's callback either
 * opens the system insert-or-edit screen when the contact is a PhoneContact, or navigates to the
 * in-app contact details with the picked type.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.helpers.BottomSheetDialogKt;
import com.lanralin.snapmobileandroid.helpers.NumberType;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.objects.OnContactItemClicked;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.io.Serializable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.linphone.LinphoneActivity;

class VoicemailContactItemClickListener implements OnContactItemClicked {
    private final VoicemailDetailsFragment fragment;

    public VoicemailContactItemClickListener(VoicemailDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onContactClicked(final Contact contact) {
        if (contact instanceof PhoneContact && fragment.getContext() != null) {
            String phoneNumber = contact.getFirstAvailableNumber();
            String name = contact.getWholeName(fragment.getContext());

            // The id is looked up from the contact's first available number and whole name. A
            // result below zero means no device contact matched, which leads to the toast.
            final long idContact = ContactUtility.getContactIdByPhoneNumber(fragment.getContext(), phoneNumber, name);
            Log.debug("VoicemailDetailsFragment", "openNativeEditContactScreen: idContact by PhoneNumber: " + idContact);

            if (idContact > -1) {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, idContact);
                intent.setData(uri);
                // The "phone" extra carries the voicemail sender's number, not the contact's own
                // number.
                intent.putExtra("phone", fragment.voicemail.fromNumber);
                // finishActivityOnSaveCompleted asks the contacts editor to close itself once the
                // contact is saved.
                intent.putExtra("finishActivityOnSaveCompleted", true);
                ((LinphoneActivity) fragment.getActivity()).startActivity(intent);
            } else {
                Toast.makeText(fragment.getContext(), R.string.no_matching_contacts, Toast.LENGTH_SHORT).show();
            }
        } else {
            // The dialog reports the picked NumberType; the callback is passed raw like the other
            // NumberType callbacks (AddContactNavigation, DeferredDaoAction).
            Function1<NumberType, Unit> onTypePicked = labeledNumber -> {
                        if (contact instanceof PhoneContact) {
                            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                            intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getFullName());
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, fragment.voicemail.fromNumber);
                            // Maps the picked type: WORK_NUMBER becomes TYPE_WORK, HOME_NUMBER
                            // becomes TYPE_HOME, and any other value, null included, becomes
                            // TYPE_MOBILE.
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, labeledNumber == NumberType.WORK_NUMBER ? ContactsContract.CommonDataKinds.Phone.TYPE_WORK
                                    : labeledNumber == NumberType.HOME_NUMBER ? ContactsContract.CommonDataKinds.Phone.TYPE_HOME : ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                            intent.putExtra("finishActivityOnSaveCompleted", true);
                            // If no activity is attached when the pick arrives, the insert screen
                            // is skipped silently.
                            if (fragment.getActivity() != null) {
                                ((LinphoneActivity) fragment.getActivity()).startActivity(intent);
                            }
                        } else {
                            // Non-phone contacts go to the in-app contact details screen, which
                            // receives the picked type as phoneToAdd.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("contact", (Serializable) contact);
                            bundle.putSerializable("phoneToAdd", (Serializable) labeledNumber);

                            ((LinphoneActivity) fragment.requireActivity()).getNavController()
                                    .navigate(R.id.fromVoicemailDetailsFragmentToContactDetailsFragment, bundle);
                        }
                        // A Kotlin Function1 returning Unit must return Unit.INSTANCE when written
                        // in Java.
                        return Unit.INSTANCE;
                    };
            // requireContext throws if the fragment is no longer attached when the tap is handled.
            BottomSheetDialogKt.showNumberTypeDialog(fragment.requireContext(), contact, true, (Function1) onTypePicked);
        }
    }
}
