/*
 * Holds a username string that survives configuration changes and starts null.
 */
package com.lanralin.snapmobileandroid.viewModels;

import androidx.lifecycle.ViewModel;

public class LoginFragmentViewModel extends ViewModel {
    public String username;
}
