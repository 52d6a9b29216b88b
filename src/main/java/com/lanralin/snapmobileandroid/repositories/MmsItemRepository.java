/*
 * Room-backed media-picker cache: the DAO and one observable list of MMSItem rows.
 */
package com.lanralin.snapmobileandroid.repositories;

import android.app.Application;

import androidx.room.RoomLambdaTrackingLiveData;

import com.lanralin.snapmobileandroid.data.MmsItemDao;
import com.lanralin.snapmobileandroid.data.MmsItemDatabase;
import com.lanralin.snapmobileandroid.models.MMSItem;

import java.util.List;

/**
 * The media-picker cache in mms_item_table; mmsItemLiveData follows it, newest item first.
 */
public class MmsItemRepository {
    public final MmsItemDao dao;
    public final RoomLambdaTrackingLiveData<List<MMSItem>> mmsItemLiveData;

    public MmsItemRepository(Application application) {
        dao = MmsItemDatabase.getInstance(application).mmsItemDao();
        // The cast requires getAll to return Room's tracking LiveData; otherwise construction
        // fails with ClassCastException.
        mmsItemLiveData = (RoomLambdaTrackingLiveData<List<MMSItem>>) dao.getAll();
    }
}
