package com.lanralin.snapmobileandroid.contactCenter.repositories;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.room.util.DBUtil;

import com.lanralin.snapmobileandroid.contactCenter.helpers.MyQueuesHelper;
import com.lanralin.snapmobileandroid.contactCenter.persistance.MyQueueDao_Impl;
import com.lanralin.snapmobileandroid.contactCenter.persistance.MyQueueDatabase;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.db2.LocalDataReader;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the process-wide MyQueuesHelper, so every view model that builds this repository reads and
 * writes the same helper state.
 */
public class MyQueueRepository {
    public final MyQueuesHelper helper;

    public static MyQueueRepository instance;

    /**
     * Reuses MyQueuesHelper.instance when it already exists; the Application passed here is only
     * used the first time the helper is created.
     */
    public MyQueueRepository(Application app) {
        if (MyQueuesHelper.instance == null){
            MyQueuesHelper.instance = new MyQueuesHelper(app);
        }
        helper = MyQueuesHelper.instance;
    }

    /**
     * Requests the agent's call queues from the API host; the helper is passed as the request's
     * callback arguments, and 0 is the request code given to it.
     */
    public void loadQueues(Context ctx) {
        HashMap<String, String> map = new HashMap<>();
        map.put("object", "callqueue");
        map.put("action", "read");
        map.put("domain", User.getDomain());
        map.put("user", User.getExtension());
        map.put("agent", User.getExtension() + "@" + User.getDomain());
        map.put("format", "json");
        // start reading from the first page
        helper.offset = 0;
        map.put("offset", String.valueOf(helper.offset));
        // The offset sent is always 0, and the helper is left holding 1, the offset of the next
        // page.
        helper.offset++;
        VolleyUtility.sendRequest(ctx, User.user.getApiHostName(), map, helper, helper, helper, 0, null);
    }
    /**
     * While the shared queues LiveData holds no list yet, reads the stored queues of my_queue_table
     * on the database executor into it (a list already loaded, by then too, is kept), and returns
     * it, so observers of helper.queuesLiveData see the same object.
     */
    public MutableLiveData getQueues() {
        MutableLiveData queues = helper.queuesLiveData;
        if (queues.getValue() == null)
            MyQueueDatabase.executor.execute(() -> {
                List stored = (List) DBUtil.performBlocking(((MyQueueDao_Impl) helper.queueDao).__db, true, false, new LocalDataReader(3));
                // Checked on the main thread, where the server's list is set too, so it is never replaced.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (queues.getValue() == null) queues.setValue(stored);
                });
            });
        return queues;
    }

    /**
     * With a custom status, the status is written onto the queue entry and a "Manual" log is made
     * only when no queue is immediate; without one, the entry option is set, the subscriber
     * message is cleared and "Manual" is always logged.
     */
    public void setManualStatus(Context ctx, String valueOfCustomStatusFromKey) {
        if (valueOfCustomStatusFromKey != null) {
            helper.updateAgentQueueEntry(ctx, valueOfCustomStatusFromKey, "manual", "make_ma");
            if (!helper.hasImmediateQueue()) {
                helper.createAgentLog(ctx, "Manual");
            }
            return;
        }
        helper.updateAgentEntryOption(ctx, "manual", "make_ma");
        helper.updateSubscriberMessage(ctx, "");
        helper.createAgentLog(ctx, "Manual");
    }

    /**
     * Mirrors setManualStatus with "immediate"/"make_im" and an "Auto" log.
     */
    public void setImmediateStatus(Context ctx, String valueOfCustomStatusFromKey) {
        if (valueOfCustomStatusFromKey != null) {
            // checked before the update so the log reflects the previous state
            boolean hadImmediateQueue = helper.hasImmediateQueue();
            helper.updateAgentQueueEntry(ctx, valueOfCustomStatusFromKey, "immediate", "make_im");
            if (!hadImmediateQueue) {
                helper.createAgentLog(ctx, "Auto");
            }
            return;
        }
        helper.updateAgentEntryOption(ctx, "immediate", "make_im");
        helper.updateSubscriberMessage(ctx, "");
        helper.createAgentLog(ctx, "Auto");
    }
}
