/*
 * Runnable that deletes a contact, with three behaviours chosen by id. Id 0 does the full deletion
 * for the contact details screen: it removes the contact from each shared static ServerContact
 * list under that list's own lock, sends a delete to the server, queues repository clean-up on
 * LinphoneActivity's executor, resets call history and posts id 1 to the UI thread. Id 1 only
 * gives feedback, a snackbar and a vibration. Any other id repeats the list removal and server
 * delete for the bottom sheet and leaves the UI feedback to DispatchRunnable.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.repositories.CallHistoryRepository;
import com.lanralin.snapmobileandroid.repositories.ServerContactRepository;
import com.lanralin.snapmobileandroid.utilities.HapticEngine;
import com.lanralin.snapmobileandroid.viewModels.ContactDetailsViewModel;

import contacts.CallHistoryClearTask;

import app.contacts.tasks.ContactTask;

import org.linphone.LinphoneActivity;

public final class ContactDeletionRunnable implements Runnable {
    /** Selects which deletion step this runnable performs. */
    public final int id;
    public final Object target;
    public ContactDeletionRunnable(Object obj, int i) {
        this.id = i;
        this.target = obj;
    }

    /**
     * DetailsClickListener runs this on a new Thread, so the list changes are locked and the UI
     * feedback is posted back to the UI thread.
     */
    private final void deleteContact() {
        final ContactDetailsFragment.ContactDetailClickHandler contactDetailClickHandler = (ContactDetailsFragment.ContactDetailClickHandler) this.target;
        contactDetailClickHandler.getClass();
        // Each list has its own lock, so a reader can still find the contact in a list this method
        // has not reached yet.
        synchronized (ServerContact.MY_CONTACTS_LOCK) {
            ServerContact.myContacts.remove(contactDetailClickHandler.getFragment().contact);
        }

        synchronized (ServerContact.MY_SERVER_CONTACTS_LOCK) {
            ServerContact.serverContacts.remove(contactDetailClickHandler.getFragment().contact);
        }
        synchronized (ServerContact.MY_SHARED_CONTACTS_LOCK) {
            ServerContact.sharedContacts.remove(contactDetailClickHandler.getFragment().contact);
        }

        // Sent only after the contact is gone from all three local lists.
        ServerContact.addUpdateDeleteServerContact(contactDetailClickHandler.getFragment().getContext(), "delete", (ServerContact) contactDetailClickHandler.getFragment().contact, "notUpdating");
        // Read once here; when no CallHistoryFragment instance exists, there is no call history to
        // reset.
        CallHistoryFragment callHistoryFragment = CallHistoryFragment.instance;
        ContactDetailsFragment contactDetailsFragment = contactDetailClickHandler.getFragment();
        Contact contact = contactDetailsFragment.contact;
        if (contact instanceof ServerContact) {
            ContactDetailsViewModel contactDetailsViewModel = contactDetailsFragment.viewModel;
            ServerContact serverContact = (ServerContact) contact;
            ServerContactRepository serverContactRepository = contactDetailsViewModel.serverContactRepository;
            serverContactRepository.getClass();
            // The repository deletes are queued, not run here, so they may finish after this
            // method returns.
            LinphoneActivity.executor.execute(new ContactTask(serverContactRepository, serverContact, 1));

            CallHistoryRepository callHistoryRepository = contactDetailsViewModel.callHistoryRepository;
            callHistoryRepository.getClass();
            Log.d("CallHistoryRepository", "deleteAll: Call history");

            // Queued after the contact task on the same executor. The log line above is written
            // before this task runs.
            LinphoneActivity.executor.execute(new CallHistoryClearTask(callHistoryRepository, 8));

        }
        if (callHistoryFragment != null) {
            CallHistoryFragment.resetCallHistory();
        }

        // getActivity returns null once the fragment is detached. No feedback is then shown, but
        // the deletion has already happened.
        if (contactDetailClickHandler.getFragment().getActivity() != null) {
            contactDetailClickHandler.getFragment().getActivity().runOnUiThread(new ContactDeletionRunnable(contactDetailClickHandler, 1));
        }
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                deleteContact();
                return;
            case 1:
                // Id 1 runs on the UI thread. It casts the activity to LinphoneActivity to show
                // the snackbar, then vibrates for an item deletion.
                Fragment fragment = ((ContactDetailsFragment.ContactDetailClickHandler) this.target).getFragment();
                ((LinphoneActivity) fragment.getActivity()).showSnackbar(0, fragment.getString(R.string.contact_deleted));
                HapticEngine.vibrate2(HapticEngine.VibrationType.ITEM_DELETION, fragment.getContext());
                return;
            default:
                // Bottom-sheet variant: same list and server steps as deleteContact, but no
                // repository tasks are queued.
                final ContactDetailsBottomSheetFragment.ContactDetailClickHandler contactDetailClickHandler = (ContactDetailsBottomSheetFragment.ContactDetailClickHandler) this.target;
                contactDetailClickHandler.getClass();

                synchronized (ServerContact.MY_CONTACTS_LOCK) {
                    ServerContact.myContacts.remove(contactDetailClickHandler.fragment.contact);
                }
                synchronized (ServerContact.MY_SERVER_CONTACTS_LOCK) {
                    ServerContact.serverContacts.remove(contactDetailClickHandler.fragment.contact);
                }
                synchronized (ServerContact.MY_SHARED_CONTACTS_LOCK) {
                    ServerContact.sharedContacts.remove(contactDetailClickHandler.fragment.contact);
                }

                ServerContact.addUpdateDeleteServerContact(contactDetailClickHandler.fragment.getContext(), "delete", (ServerContact) contactDetailClickHandler.fragment.contact, "notUpdating");

                if (CallHistoryFragment.instance != null) {
                   CallHistoryFragment.resetCallHistory();
                }

                Activity activity = contactDetailClickHandler.fragment.getActivity();
                // Nothing is posted to an activity that is finishing.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new DispatchRunnable(0, contactDetailClickHandler, activity));
                    return;
                }
                return;
        }
    }
}
