/*
 * Shares a single LiveData of waiting callers through the static instance, so the code that posts
 * and its observers need no direct link.
 */
package com.lanralin.snapmobileandroid.contactCenter.helpers;

import androidx.lifecycle.MutableLiveData;

import com.lanralin.snapmobileandroid.contactCenter.models.QueueCallerWaiting;

import java.util.List;

/**
 * Holds the callers waiting in the queue whose node updates the activity subscribed to
 * (LinphoneActivity.emitCallersWaitingNodeUpdate); the socket handler posts them to callers.
 */
public class QueueCallersWaitingHelper {
    public static QueueCallersWaitingHelper instance;

    public final MutableLiveData<List<QueueCallerWaiting>> callers = new MutableLiveData<>();
}
