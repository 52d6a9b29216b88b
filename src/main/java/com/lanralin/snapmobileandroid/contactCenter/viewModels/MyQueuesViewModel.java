/*
 * Exposes the app-wide MyQueueRepository, creating it with the Application only while
 * MyQueueRepository.instance is null, so this view model shares the queue helper and its queues
 * LiveData with the other contact center view models.
 */
package com.lanralin.snapmobileandroid.contactCenter.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanralin.snapmobileandroid.contactCenter.repositories.MyQueueRepository;

public class MyQueuesViewModel extends AndroidViewModel {
    public final MyQueueRepository repository;


    public MyQueuesViewModel(Application application) {
        super(application);
        if (MyQueueRepository.instance == null) {
            MyQueueRepository.instance = new MyQueueRepository(application);
        }
        repository = MyQueueRepository.instance;
        
    }

}
