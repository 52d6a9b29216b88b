/*
 * Two observable values that chat screens reach through one shared model: a flag starting at false
 * and a listener holder starting empty; both fields are final, so only their values change and
 * observers stay attached.
 */
package org.linphone.chat;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanralin.snapmobileandroid.objects.OnAddParticipantsClicked;

/**
 * Activity-wide model shared by the chat screens: participantsUpdated turns true (then false) when
 * the add-participants sheet is done; addParticipantsListener is what the view-participants sheet
 * calls for its "add" button.
 */
public class SharedViewModel extends ViewModel {
    /**
     * Starts as false, so a new observer first sees false.
     */
    public final MutableLiveData<Boolean> participantsUpdated = new MutableLiveData<>(false);
    public final MutableLiveData<OnAddParticipantsClicked> addParticipantsListener = new MutableLiveData<>();
}
