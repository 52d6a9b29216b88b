/*
 * Bundles one of nine deferred actions, chosen by an integer index, with a target and an argument
 * captured at construction, and runs the action when invoke is called. Index 0 handles a
 * number-type choice on the voicemail details screen: it closes that screen's number-type dialog
 * and navigates to contact editing with the contact, the number type and the voicemail's sender
 * number. Indexes 1 to 7 and the default branch each cast the target to a DAO implementation and
 * pass the captured item or list to one of its write methods. The object given to invoke is read
 * only by index 0.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.app.Dialog;
import android.os.Bundle;

import androidx.navigation.NavController;

import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue;
import com.lanralin.snapmobileandroid.contactCenter.persistance.MyQueueDao_Impl;
import com.lanralin.snapmobileandroid.data.CallHistoryDao_Impl;
import com.lanralin.snapmobileandroid.data.ContactDao_Impl;
import com.lanralin.snapmobileandroid.data.MmsItemDao_Impl;
import com.lanralin.snapmobileandroid.data.ServerContactDao_Impl;
import com.lanralin.snapmobileandroid.data.VoicemailDao_Impl;
import com.lanralin.snapmobileandroid.helpers.NumberType;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.MMSItem;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.Voicemail;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.linphone.LinphoneActivity;

public final class DeferredDaoAction implements Function1 {
    /**
     * Picks the switch branch in invoke; any value other than 0 to 7, including a negative one,
     * falls to the default branch.
     */
    public final int caseIndex;
    /**
     * Target and argument are held as Object and cast only inside invoke, so a pair that does not
     * match the index fails with a ClassCastException when invoke runs, not at construction.
     */
    public final Object target;
    public final Object argument;

    public DeferredDaoAction(int caseIndex, Object target, Object argument) {
        this.caseIndex = caseIndex;
        this.target = target;
        this.argument = argument;
    }

    // caseIndex selects which captured action runs; target and argument are cast per case
    @Override
    public final Object invoke(Object obj) {
        switch (this.caseIndex) {
            case 0: {
                VoicemailDetailsFragment fragment = (VoicemailDetailsFragment) this.target;
                Contact contact = (Contact) this.argument;
                // For index 0 the invoke argument must be a NumberType, whose int value is stored
                // under number_type.
                NumberType numberType = (NumberType) obj;
                Dialog dialog = fragment.numberTypeDialog;
                // The dialog is dismissed and the field cleared only when it exists and is
                // showing; a dialog that exists but is hidden stays referenced.
                if (dialog != null && dialog.isShowing()) {
                    fragment.numberTypeDialog.dismiss();
                    fragment.numberTypeDialog = null;
                }
                // requireActivity throws IllegalStateException if the fragment is detached, and
                // the cast assumes the host is a LinphoneActivity.
                NavController navController = ((LinphoneActivity) fragment.requireActivity()).getNavController();
                Bundle bundle = new Bundle();
                // The flag is true only for a PhoneContact; the contact must also be Serializable
                // or the next cast fails.
                bundle.putBoolean("is_phone_contact", contact instanceof PhoneContact);
                bundle.putSerializable("contact", (Serializable) contact);
                bundle.putInt("number_type", numberType.value);
                // The number comes from the fragment's current voicemail, not from the contact.
                bundle.putString("number", fragment.voicemail.fromNumber);
                navController.navigate(com.lanralin.snapmobileandroid.R.id.fromVoicemailDetailsFragmentToEditContactFragment,
                        bundle);
                return Unit.INSTANCE;
            }
            case 1: {
                MyQueueDao_Impl dao = (MyQueueDao_Impl) this.target;
                MyQueue queue = (MyQueue) this.argument;
                // From here on, invoke runs inside the caller's database transaction (its argument
                // is the open connection) and hands the captured item or list to the DAO, which
                // reuses that connection.
                dao.updateAsync(queue);
                // DAO branches return null, while index 0 returns Unit.INSTANCE.
                return null;
            }
            case 2: {
                CallHistoryDao_Impl dao = (CallHistoryDao_Impl) this.target;
                ArrayList items = (ArrayList) this.argument;
                dao.insertAsync(items);
                return null;
            }
            case 3: {
                ContactDao_Impl dao = (ContactDao_Impl) this.target;
                PhoneContact phoneContact = (PhoneContact) this.argument;
                dao.insert(phoneContact);
                return null;
            }
            case 4: {
                MmsItemDao_Impl dao = (MmsItemDao_Impl) this.target;
                MMSItem mmsItem = (MMSItem) this.argument;
                dao.insert(mmsItem);
                return null;
            }
            case 5: {
                ServerContactDao_Impl dao = (ServerContactDao_Impl) this.target;
                ArrayList items = (ArrayList) this.argument;
                dao.insertAllSuspend(items);
                return null;
            }
            case 6: {
                ServerContactDao_Impl dao = (ServerContactDao_Impl) this.target;
                ServerContact serverContact = (ServerContact) this.argument;
                dao.delete(serverContact);
                return null;
            }
            case 7: {
                VoicemailDao_Impl dao = (VoicemailDao_Impl) this.target;
                ArrayList items = (ArrayList) this.argument;
                dao.insertAllAsync(items);
                return null;
            }
            // Handles every index outside 0 to 7 and expects a VoicemailDao_Impl with a single
            // Voicemail.
            default: {
                VoicemailDao_Impl dao = (VoicemailDao_Impl) this.target;
                Voicemail voicemail = (Voicemail) this.argument;
                dao.insertAsync(voicemail);
                return null;
            }
        }
    }
}
