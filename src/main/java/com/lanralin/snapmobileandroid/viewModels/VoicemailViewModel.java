package com.lanralin.snapmobileandroid.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.room.RoomLambdaTrackingLiveData;

import com.lanralin.snapmobileandroid.repositories.ServerContactRepository;
import com.lanralin.snapmobileandroid.repositories.VoicemailRepository;

public class VoicemailViewModel extends AndroidViewModel {
    public final VoicemailRepository voicemailRepository;
    public final RoomLambdaTrackingLiveData voicemailLiveData;

    public VoicemailViewModel(Application application)
    {
        super(application);
        // The LiveData and repository built here are not stored.
        new MutableLiveData();
        this.voicemailRepository = new VoicemailRepository(application);

        new ServerContactRepository(application);
        // Shares the repository's Room LiveData with observers.
        this.voicemailLiveData = this.voicemailRepository.voicemailLiveData;
    }
}
