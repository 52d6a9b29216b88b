/*
 * Room-backed access to call history: the DAO for writes and one observable list for reads.
 */
package com.lanralin.snapmobileandroid.repositories;

import android.app.Application;

import androidx.room.RoomLambdaTrackingLiveData;

import com.lanralin.snapmobileandroid.data.CallHistoryDao;
import com.lanralin.snapmobileandroid.data.CallHistoryDatabase;
import com.lanralin.snapmobileandroid.models.CallHistory;

import java.util.List;

/**
 * Call history kept in call_history_table. Writes go through callHistoryDao off the main thread;
 * callHistoryLiveData follows the table, newest call first.
 */
public class CallHistoryRepository {
    public final CallHistoryDao callHistoryDao;
    public final RoomLambdaTrackingLiveData<List<CallHistory>> callHistoryLiveData;

    public CallHistoryRepository(Application application) {
        callHistoryDao = CallHistoryDatabase.getInstance(application).getCallHistoryDao();
        // The cast requires getAll to return Room's tracking LiveData; any other LiveData type
        // throws ClassCastException here. Room runs the query only while the LiveData has active
        // observers.
        callHistoryLiveData = (RoomLambdaTrackingLiveData<List<CallHistory>>) callHistoryDao.getAll();
    }
}
