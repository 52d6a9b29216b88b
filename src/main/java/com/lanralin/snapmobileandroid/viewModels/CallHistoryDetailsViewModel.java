/*
 * Looks up the server contact for a call-history entry by phone number and exposes contact and
 * error live data to the details screen. The repository is created per view model, and the lookup
 * result goes to a LookupCallback tied to this view model.
 */
package com.lanralin.snapmobileandroid.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lanralin.snapmobileandroid.repositories.ServerContactRepository;

import app.functions.LookupCallback;
import kotlin.jvm.functions.Function1;

public class CallHistoryDetailsViewModel extends AndroidViewModel {
    public final ServerContactRepository serverContactRepository;
    public final MutableLiveData contactLiveData;
    public final MutableLiveData errorLiveData;

    public CallHistoryDetailsViewModel(Application application) {
        super(application);
        this.serverContactRepository = new ServerContactRepository(application);
        this.contactLiveData = new MutableLiveData();
        this.errorLiveData = new MutableLiveData();
    }

    public final void loadContact(String phoneNumber) {
        // A null number skips the lookup, so this call leaves both live data values unchanged.
        if (phoneNumber != null) {
            // The tag 0 and this view model are passed to the callback the repository invokes with
            // the lookup result.
            Function1 callback = new LookupCallback(this, 0);
            ServerContactRepository repository = this.serverContactRepository;
            repository.findContactByPhone(phoneNumber, callback);
        }
    }
}
