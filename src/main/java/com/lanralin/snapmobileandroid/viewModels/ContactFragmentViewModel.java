/*
 * Backs the contacts tab. It holds live data for each contact source, for search, favorites and
 * errors, and the Room-backed list read from a ContactRepository. mergeContacts joins the four
 * source lists in a fixed order and sorts the result in two stable passes. persistContacts hands a
 * list to the ServerContactRepository on LinphoneActivity's executor.
 */
package com.lanralin.snapmobileandroid.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.room.RoomLambdaTrackingLiveData;

import com.lanralin.snapmobileandroid.fragments.tabs.details.DispatchRunnable;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.repositories.ContactRepository;
import com.lanralin.snapmobileandroid.repositories.ServerContactRepository;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneActivity;

public class ContactFragmentViewModel extends AndroidViewModel {
    /**
     * The constructor creates each of these empty, with no value posted.
     */
    public final MutableLiveData serverContactsLiveData;
    public final MutableLiveData savedContactsLiveData;
    public final MutableLiveData favoritesLiveData;
    public final MutableLiveData searchLiveData;
    public final MutableLiveData errorLiveData;
    public final MutableLiveData phoneContactsLiveData;
    public final MutableLiveData sharedContactsLiveData;
    public final RoomLambdaTrackingLiveData contactsLiveData;
    public final ServerContactRepository serverContactRepository;
    public final ContactRepository contactRepository;

    public ContactFragmentViewModel(Application application)
    {
        super(application);
        this.serverContactsLiveData = new MutableLiveData();
        this.savedContactsLiveData = new MutableLiveData();
        this.favoritesLiveData = new MutableLiveData();
        this.searchLiveData = new MutableLiveData();
        this.errorLiveData = new MutableLiveData();
        this.phoneContactsLiveData = new MutableLiveData();
        this.sharedContactsLiveData = new MutableLiveData();
        this.contactRepository = new ContactRepository(application);
        this.serverContactRepository = new ServerContactRepository(application);
        // This must come after contactRepository is assigned on the line above. Otherwise the
        // field would still be null when read.
        this.contactsLiveData = this.contactRepository.contactLiveData;
    }

    /**
     * Builds a new list from the sources in the order phone, server, saved, shared. Null arguments
     * are skipped, so all four null yields an empty list. Entries appearing in several sources are
     * kept, not merged. Example: 2 phone, null server, 3 saved and 1 shared give a list of 6,
     * which is then sorted.
     */
    public static ArrayList mergeContacts(List phoneContacts, ArrayList serverContacts, ArrayList savedContacts, ArrayList sharedContacts) {
        ArrayList tempAllContacts = new ArrayList();
        if (phoneContacts != null) {
            tempAllContacts.addAll(phoneContacts);
            Log.debug("ContactFragmentViewModel", "Adding " + phoneContacts.size() + " phone contacts to the list, now size is " + tempAllContacts.size());
        }
        if (serverContacts != null) {
            tempAllContacts.addAll(serverContacts);
            Log.debug("ContactFragmentViewModel", "Adding " + serverContacts.size() + " server contacts to the list, now size is " + tempAllContacts.size());
        }
        if (savedContacts != null) {
            tempAllContacts.addAll(savedContacts);
            Log.debug("ContactFragmentViewModel", "Adding " + savedContacts.size() + " saved contacts to the list, now size is " + tempAllContacts.size());
        }
        if (sharedContacts != null) {
            tempAllContacts.addAll(sharedContacts);
            Log.debug("ContactFragmentViewModel", "Adding " + sharedContacts.size() + " shared contacts to the list, now size is " + tempAllContacts.size());
        }
        // Sorting an empty list would change nothing, so it is skipped.
        if (!tempAllContacts.isEmpty()) {
            ContactFragmentViewModel.sortContacts(tempAllContacts);
        }
        return tempAllContacts;
    }

    /**
     * Sorts in place twice, first with ContactComparator(1, true) and then with
     * ContactComparator(6, true). List.sort is stable, so the second comparator sets the main
     * order. Among elements it ranks equal, the order from the first pass survives.
     */
    public static void sortContacts(ArrayList contacts)
    {
        int listSizeBeforeFirstNameSort = contacts.size();
        contacts.sort(new ContactComparator(1, true));
        // Sorting never changes the size, so the before and after counts logged here always match.
        Log.debug("ContactFragmentViewModel", "List size before first name sort: " + listSizeBeforeFirstNameSort + ", size after: " + contacts.size());
        int listSizeBeforeFavoriteSort = contacts.size();
        contacts.sort(new ContactComparator(6, true));
        Log.debug("ContactFragmentViewModel", "List size before favorite sort: " + listSizeBeforeFavoriteSort + ", size after: " + contacts.size());
    }

    public final void persistContacts(ArrayList contacts)
    {
        ServerContactRepository serverContactRepository = this.serverContactRepository;
        // Dereferences the repository so that a null field fails here, on the caller's thread,
        // rather than inside the background task.
        serverContactRepository.getClass();
        // Writing happens on the LinphoneActivity.executor, so this returns before the contacts
        // are persisted.
        LinphoneActivity.executor.execute(new DispatchRunnable(3, serverContactRepository, contacts));
    }
}
