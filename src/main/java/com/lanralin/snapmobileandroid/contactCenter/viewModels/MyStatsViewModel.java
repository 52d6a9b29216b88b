/*
 * Exposes the app-wide MyStatsRepository, creating it only while MyStatsRepository.instance is
 * null, so this view model and ContactCenterViewModel share one stats helper and its loaded
 * results.
 */
package com.lanralin.snapmobileandroid.contactCenter.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanralin.snapmobileandroid.contactCenter.repositories.MyStatsRepository;

public class MyStatsViewModel extends AndroidViewModel {
    public final MyStatsRepository repository;


    public MyStatsViewModel(Application application) {
        super(application);
        if (MyStatsRepository.instance == null) {
            MyStatsRepository.instance = new MyStatsRepository();
        }
        repository = MyStatsRepository.instance;
    }
    
}
