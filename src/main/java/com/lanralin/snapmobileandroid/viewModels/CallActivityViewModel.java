/*
 * Holds three live-data fields for the call screen. None is initialised here, so each starts null.
 */
package com.lanralin.snapmobileandroid.viewModels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class CallActivityViewModel extends ViewModel {
    public MutableLiveData activeCallLiveData;
    public MutableLiveData muteStateLiveData;
    public MutableLiveData videoStateLiveData;
}
