/*
 * Exposes the app-wide QueueCallersWaitingRepository, creating it only while
 * QueueCallersWaitingRepository.instance is null, so every QueueCallersWaitingViewModel works on
 * one QueueCallersWaitingHelper, the same one QueueDetailsRepository uses.
 */
package com.lanralin.snapmobileandroid.contactCenter.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanralin.snapmobileandroid.contactCenter.repositories.QueueCallersWaitingRepository;

public class QueueCallersWaitingViewModel extends AndroidViewModel {
    public final QueueCallersWaitingRepository repository;


    public QueueCallersWaitingViewModel(Application application) {
        super(application);
        if (QueueCallersWaitingRepository.instance == null) {
            QueueCallersWaitingRepository.instance = new QueueCallersWaitingRepository();
        }
        repository = QueueCallersWaitingRepository.instance;
        
    }
    
}
