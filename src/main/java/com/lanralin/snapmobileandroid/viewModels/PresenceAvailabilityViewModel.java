package com.lanralin.snapmobileandroid.viewModels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PresenceAvailabilityViewModel extends ViewModel {
    /**
     * Both start empty until a value is posted.
     */
    public final MutableLiveData availabilityLiveData = new MutableLiveData();
    public final MutableLiveData statusLiveData = new MutableLiveData();
}
