package com.lanralin.snapmobileandroid.viewModels;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class SSOSubscriberViewModel extends ViewModel {
    /**
     * Keeps no state beyond what the base ViewModel provides.
     */
    public SSOSubscriberViewModel()
    {
        new ArrayList();
    }
}
