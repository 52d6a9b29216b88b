/*
 * Holds the contact shown on a details screen in live data. It gives that screen its own
 * server-contact and call-history repositories, both created per view model rather than shared.
 */
package com.lanralin.snapmobileandroid.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.repositories.CallHistoryRepository;
import com.lanralin.snapmobileandroid.repositories.ServerContactRepository;

public class ContactDetailsViewModel extends AndroidViewModel {
    public final CallHistoryRepository callHistoryRepository;
    public final MutableLiveData contactLiveData;
    public final ServerContactRepository serverContactRepository;

    public ContactDetailsViewModel(Application application)
    {
        super(application);
        this.contactLiveData = new MutableLiveData();
        this.serverContactRepository = new ServerContactRepository(application);
        this.callHistoryRepository = new CallHistoryRepository(application);
    }

    /**
     * LiveData.setValue must run on the main thread. Active observers receive the new contact
     * immediately, and inactive ones receive it when they next become active.
     */
    public final void setContact(Contact contact) {
        this.contactLiveData.setValue(contact);
    }
}
