/*
 * Gives screens the process-wide AboutRepository. The first AboutViewModel constructed creates the
 * shared instance lazily, and every later one reuses that same repository.
 */
package com.lanralin.snapmobileandroid.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanralin.snapmobileandroid.repositories.AboutRepository;

public class AboutViewModel extends AndroidViewModel {
    public final AboutRepository aboutRepository;

    public AboutViewModel(Application application)
    {
        super(application);
        if (AboutRepository.instance == null) {
            AboutRepository.instance = new AboutRepository();
        }
        this.aboutRepository = AboutRepository.instance;
    }
}
