/*
 * Holds one messages live data, created empty with no value.
 */
package com.lanralin.snapmobileandroid.viewModels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ChatAndSMSViewModel extends ViewModel {
    public final MutableLiveData messagesLiveData = new MutableLiveData();
}
