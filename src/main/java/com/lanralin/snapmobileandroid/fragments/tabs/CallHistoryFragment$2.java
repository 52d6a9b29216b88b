/*
 * Receives the contact center queue list and stores a new ArrayList copy of it in the owner's
 * callQueues, which resolveQueueName searches. A null emission keeps the previous queues, so queue
 * names remain resolvable.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;
import java.util.List;

class CallHistoryFragment$2 implements Observer {
    public final CallHistoryFragment owner;

    public CallHistoryFragment$2(CallHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value) {
        List queues = (List) value;
        if (queues != null) {
            Log.debug("CallHistoryFragment", "All call queues fetched, size is " + queues.size());
            ArrayList queueCopy = new ArrayList<>(queues);
            this.owner.callQueues = queueCopy;
        }
    }
}
