/*
 * Gives screens the process-wide AnsweringRuleRepository and creates it lazily on first
 * construction. The application passed in is used only for that first creation, and later view
 * models reuse the existing instance whatever application they receive.
 */
package com.lanralin.snapmobileandroid.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanralin.snapmobileandroid.repositories.AnsweringRuleRepository;

public class AnsweringRuleViewModel extends AndroidViewModel {
    public final AnsweringRuleRepository repository;

    public AnsweringRuleViewModel(Application application)
    {
        super(application);
        if (AnsweringRuleRepository.instance == null) {
            AnsweringRuleRepository.instance = new AnsweringRuleRepository(application);
        }
        this.repository = AnsweringRuleRepository.instance;
    }
}
