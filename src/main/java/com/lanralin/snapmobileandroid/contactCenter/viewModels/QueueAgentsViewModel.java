/*
 * Exposes the app-wide QueueAgentsRepository, creating it only while
 * QueueAgentsRepository.instance is null, so every QueueAgentsViewModel works on one
 * QueueAgentsHelper, the same one QueueDetailsRepository uses.
 */
package com.lanralin.snapmobileandroid.contactCenter.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanralin.snapmobileandroid.contactCenter.repositories.QueueAgentsRepository;

public class QueueAgentsViewModel extends AndroidViewModel {
    public final QueueAgentsRepository repository;


    public QueueAgentsViewModel(Application application) {
        super(application);
        if (QueueAgentsRepository.instance == null) {
            QueueAgentsRepository.instance = new QueueAgentsRepository();
        }
        repository = QueueAgentsRepository.instance;
        
    }
    
}
