/*
 * Exposes the call-history live data owned by a CallHistoryRepository that is created for each
 * view model.
 */
package com.lanralin.snapmobileandroid.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.room.RoomLambdaTrackingLiveData;

import com.lanralin.snapmobileandroid.repositories.CallHistoryRepository;
import com.lanralin.snapmobileandroid.repositories.ServerContactRepository;

public class CallHistoryViewModel extends AndroidViewModel {
    public final CallHistoryRepository callHistoryRepository;
    public final RoomLambdaTrackingLiveData callHistoryLiveData;

    public CallHistoryViewModel(Application application)
    {
        super(application);
        this.callHistoryRepository = new CallHistoryRepository(application);

        new ServerContactRepository(application);

        // Read once at construction from the repository's own field, so observers get whatever
        // that repository publishes for the life of this view model.
        this.callHistoryLiveData = this.callHistoryRepository.callHistoryLiveData;
    }
}
