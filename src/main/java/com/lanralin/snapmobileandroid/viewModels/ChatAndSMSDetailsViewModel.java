/*
 * Holds the state of one conversation's detail screen. Messages live data comes from an
 * MmsItemRepository created for this view model. Public fields carry the conversation id,
 * position, loading flag, and per-item state and selection maps.
 */
package com.lanralin.snapmobileandroid.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.room.RoomLambdaTrackingLiveData;

import com.lanralin.snapmobileandroid.repositories.MmsItemRepository;

import java.util.HashMap;

public class ChatAndSMSDetailsViewModel extends AndroidViewModel {
    /**
     * This map and selectedItems start null, so they must be assigned before use.
     */
    public HashMap itemStates;
    public String conversationId;
    public final RoomLambdaTrackingLiveData messagesLiveData;
    public final MmsItemRepository mmsItemRepository;
    public int position;
    public boolean isLoading;
    public HashMap selectedItems;

    public ChatAndSMSDetailsViewModel(Application application) {
        super(application);

        MmsItemRepository mmsItemRepository = new MmsItemRepository(application);
        this.mmsItemRepository = mmsItemRepository;
        // Taken from the repository created just above, so the repository must exist first.
        this.messagesLiveData = mmsItemRepository.mmsItemLiveData;
    }
}
