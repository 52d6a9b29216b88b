/*
 * Reacts to contact lists published by the contact page's LiveData sources, with one source per
 * type chosen at construction. Each case stores a non-null list on the fragment and shows it only
 * when ContactFragment.contactType selects it: 0 all or residential, 1 saved, 2 server, 3 shared,
 * 4 phone. The server, shared and saved lists are also converted by ContactConsumer and handed to
 * the view model's persistContacts. The phone list also feeds the view model, which builds either
 * a residential list or a merged search list.
 */
package contacts;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.viewModels.ContactFragmentViewModel;

import java.util.ArrayList;
import java.util.List;

public final class ContactLiveDataObserver implements Observer {
    public final int type;
    public final ContactFragment fragment;

    public ContactLiveDataObserver(ContactFragment contactFragment, int i) {
        this.type = i;
        this.fragment = contactFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.type;
        ContactFragment contactFragment = this.fragment;
        switch (i) {
            case 0:
                ArrayList arrayList = (ArrayList) obj;
                TabFragment.State state = ContactFragment.screenState;
                // A null value means nothing is stored, shown or persisted for this source.
                if (arrayList != null) {
                    Log.debug("ContactFragment", "Server contacts observer, size " + arrayList.size());
                    contactFragment.serverContacts = arrayList;
                    // The list is stored before this check, so a later switch of contactType can
                    // show it without waiting for a new value.
                    if (ContactFragment.contactType == 2) {
                        contactFragment.showContacts(arrayList, true);
                    }
                    ArrayList arrayList2 = new ArrayList();
                    // Type 0 keeps each contact's extension as its fallback id; the shared (type
                    // 2) and saved (type 1) lists below get a timestamp instead.
                    arrayList.forEach(new ContactConsumer(0, arrayList2));
                    contactFragment.viewModel.persistContacts(arrayList2);
                    return;
                }
                return;
            case 1:
                ArrayList arrayList3 = (ArrayList) obj;
                TabFragment.State state2 = ContactFragment.screenState;
                if (arrayList3 != null) {
                    Log.debug("ContactFragment", "Shared contacts observer, size " + arrayList3.size());
                    contactFragment.sharedContacts = arrayList3;
                    if (ContactFragment.contactType == 3) {
                        contactFragment.showContacts(arrayList3, true);
                    }
                    ArrayList arrayList4 = new ArrayList();
                    arrayList3.forEach(new ContactConsumer(2, arrayList4));
                    contactFragment.viewModel.persistContacts(arrayList4);
                    return;
                }
                return;
            case 2:
                ArrayList arrayList5 = (ArrayList) obj;
                TabFragment.State state3 = ContactFragment.screenState;
                if (arrayList5 != null) {
                    Log.debug("ContactFragment", "Saved contacts observer, size " + arrayList5.size());
                    contactFragment.myContacts = arrayList5;
                    if (ContactFragment.contactType == 1) {
                        contactFragment.showContacts(arrayList5, true);
                    }
                    ArrayList arrayList6 = new ArrayList();
                    arrayList5.forEach(new ContactConsumer(1, arrayList6));
                    contactFragment.viewModel.persistContacts(arrayList6);
                    return;
                }
                return;
            case 3:
                ArrayList arrayList7 = (ArrayList) obj;
                TabFragment.State state4 = ContactFragment.screenState;
                if (arrayList7 != null) {
                    Log.debug("ContactFragment", "All contacts observer, size " + arrayList7.size());
                    contactFragment.allContacts = arrayList7;
                    // All contacts are stored and possibly shown, but unlike the server, shared
                    // and saved lists they are not persisted.
                    if (ContactFragment.contactType == 0) {
                        contactFragment.showContacts(arrayList7, true);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                ArrayList arrayList8 = (ArrayList) obj;
                TabFragment.State state5 = ContactFragment.screenState;
                // For non-residential users this source is ignored entirely, and the list is not
                // even stored.
                if (arrayList8 != null && User.user.isResidential) {
                    Log.debug("ContactFragment", "Residential all contacts observer, size " + arrayList8.size());
                    contactFragment.residentialContacts = arrayList8;
                    // For a residential user, both this case and case 3 show their list when
                    // contactType is 0, so whichever list changed last stays on screen.
                    if (User.user.isResidential && ContactFragment.contactType == 0) {
                        contactFragment.showContacts(arrayList8, true);
                        return;
                    }
                    return;
                }
                return;
            default:
                List list = (List) obj;
                TabFragment.State state6 = ContactFragment.screenState;
                // A null list, a detached fragment with no context, or a READ_CONTACTS check that
                // is not granted (0) each clear the phone contacts instead.
                if (list == null || contactFragment.getContext() == null || ContextCompat.checkSelfPermission(contactFragment.getContext(), "android.permission.READ_CONTACTS") != 0) {
                    contactFragment.removePhoneContacts();
                    return;
                }
                // Copying keeps the fragment's field from sharing the observed list object.
                contactFragment.phoneContacts = new ArrayList<>(list);
                if (ContactFragment.contactType == 4) {
                    // A second copy goes to showContacts with false, where the other lists pass
                    // true, and the screen is then marked as having data.
                    contactFragment.showContacts(new ArrayList<>(list), false);
                    contactFragment.updateState(TabFragment.State.DATA);
                }
                ContactFragmentViewModel contactFragmentViewModel = contactFragment.viewModel;
                // This cast requires the observed List to be an ArrayList, or a ClassCastException
                // is thrown here.
                ArrayList arrayList9 = (ArrayList) list;
                LiveData favoritesLiveData = contactFragmentViewModel.favoritesLiveData;
                Log.debug("ContactFragmentViewModel", "setPhoneContacts size: " + arrayList9.size());
                // Residential users get the phone contacts plus the current favorites, sorted
                // together and written to errorLiveData; favorites that are still null are left
                // out.
                if (User.user.isResidential) {
                    MutableLiveData mutableLiveData = contactFragmentViewModel.errorLiveData;
                    ArrayList arrayList10 = (ArrayList) favoritesLiveData.getValue();
                    ArrayList arrayList11 = new ArrayList();
                    if (User.user.isResidential) {
                        arrayList11.addAll(arrayList9);
                        if (arrayList10 != null) {
                            arrayList11.addAll(arrayList10);
                        }
                        ContactFragmentViewModel.sortContacts(arrayList11);
                    }
                    mutableLiveData.setValue(arrayList11);
                    return;
                }
                // Otherwise the search list is rebuilt by mergeContacts from the phone list and
                // the view model's current server, favorites and saved values, any of which may
                // still be null.
                contactFragmentViewModel.searchLiveData.setValue(ContactFragmentViewModel.mergeContacts(arrayList9, (ArrayList) contactFragmentViewModel.serverContactsLiveData.getValue(), (ArrayList) favoritesLiveData.getValue(), (ArrayList) contactFragmentViewModel.savedContactsLiveData.getValue()));
                return;
        }
    }
}
