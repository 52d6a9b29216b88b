/*
 * Exposes the voicemail live data owned by a VoicemailRepository created per view model. Writes go
 * through that repository on LinphoneActivity's executor, so callers on the main thread are not
 * blocked. addVoicemail and update both return before their write has run.
 */
package com.lanralin.snapmobileandroid.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.room.RoomLambdaTrackingLiveData;

import com.lanralin.snapmobileandroid.fragments.tabs.details.DispatchRunnable;
import com.lanralin.snapmobileandroid.models.Voicemail;
import com.lanralin.snapmobileandroid.repositories.ServerContactRepository;
import com.lanralin.snapmobileandroid.repositories.VoicemailRepository;

import java.util.List;

import org.linphone.LinphoneActivity;

public class VoicemailViewModel extends AndroidViewModel {
    public final VoicemailRepository repository;
    public final RoomLambdaTrackingLiveData voicemailLiveData;

    public VoicemailViewModel(Application application)
    {
        super(application);
        new MutableLiveData();
        this.repository = new VoicemailRepository(application);

        new ServerContactRepository(application);
        // Read once after the repository is assigned on the line above, so observers keep this
        // same live data for the life of the view model.
        this.voicemailLiveData = this.repository.voicemailLiveData;
    }

    /** Stores fetched voicemails (insert or replace by index) off the main thread. */
    public final void addVoicemail(List<Voicemail> voicemails) {
        LinphoneActivity.executor.execute(new DispatchRunnable(4, repository, voicemails));
    }

    /** Stores one changed voicemail (e.g. moved to saved or trash) off the main thread. */
    public final void update(Voicemail voicemail) {
        LinphoneActivity.executor.execute(new DispatchRunnable(5, repository, voicemail));
    }
}
