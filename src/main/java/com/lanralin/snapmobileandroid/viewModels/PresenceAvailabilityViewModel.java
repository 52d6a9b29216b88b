package com.lanralin.snapmobileandroid.viewModels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;

public class PresenceAvailabilityViewModel extends ViewModel {
    /**
     * Both start empty until a value is posted (LinphoneActivity posts them from the portal
     * socket): extension to presence, and the extensions available for chat.
     */
    public final MutableLiveData<HashMap<String, String>> availabilityLiveData = new MutableLiveData<>();
    public final MutableLiveData<HashMap<String, String>> statusLiveData = new MutableLiveData<>();
}
