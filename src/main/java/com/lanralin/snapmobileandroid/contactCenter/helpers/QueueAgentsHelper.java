/*
 * Pages through one queue's agents. fetch asks for PAGE_SIZE rows starting at the count already
 * loaded and tags the request with that start and the queue name. A reply appends to loaded only
 * if both still match. Every reply and every failure posts a copy of loaded to agents.
 */
package com.lanralin.snapmobileandroid.contactCenter.helpers;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.contactCenter.models.CallQueueAgent;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Loads the agents of one call queue (object=agent, action=read) a page at a time and posts the
 * pages read so far to agents.
 */
public class QueueAgentsHelper implements VolleyUtility.OnVolleySuccess, VolleyUtility.OnVolleyFailure, VolleyUtility.OnVolleyNetworkResponse {
    public static final int PAGE_SIZE = 50;
    public static QueueAgentsHelper instance;

    public final MutableLiveData<List<CallQueueAgent>> agents = new MutableLiveData<>();
    /**
     * Accumulates every page for queueName; its size is the next start index.
     */
    public final ArrayList<CallQueueAgent> loaded = new ArrayList<>();
    public String queueName;

    /**
     * Reset (or another queue) starts again from the first page; otherwise the next page is read.
     * The request carries the queue name and its first index, so a late reply for another queue
     * or page is dropped.
     */
    public void fetch(Context context, String queueName, boolean reset) {
        // queueName must not be null, since equals is called on it.
        if (reset || !queueName.equals(this.queueName)) {
            this.queueName = queueName;
            loaded.clear();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "agent");
        params.put("action", "read");
        params.put("domain", User.getDomain());
        params.put("queue", queueName);
        // E.g. with 100 agents loaded, the request asks for rows 100 to 149.
        params.put("start", String.valueOf(loaded.size()));
        params.put("limit", String.valueOf(PAGE_SIZE));
        params.put("format", "json");
        // The start index travels as the request code and the queue name as the extra; both come
        // back to the callbacks below.
        VolleyUtility.postRequestWithCode(context, User.user.getApiHostName(), params, this, this, this, loaded.size(), queueName);
    }

    @Override
    public void processVolleyResponse(String response, int start, Object queue) {
        // E.g. a second reply for start 50 that arrives after loaded reached 100 is dropped, so a
        // page is never appended twice.
        if (!queue.equals(queueName) || start != loaded.size()) return;
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) loaded.add(CallQueueAgent.fromJson(array.getJSONObject(i)));
        } catch (Exception e) {
            Log.d("QueueAgentsHelper", "processQueueAgents: " + e.getMessage());
        }
        // A new list each time, so the list adapter sees a change.
        agents.postValue(new ArrayList<>(loaded));
    }

    @Override
    public void processVolleyFailure(VolleyError error, int start, Object queue) {
        Log.i("QueueAgentsHelper", "Volley error QueueAgentsHelper " + (error == null ? null : error.getMessage()));
        // Posting the agents loaded so far ends the list's loading state.
        agents.postValue(new ArrayList<>(loaded));
    }

    @Override
    public void processVolleyNetworkResponse(NetworkResponse response, int start, Object queue) {
        // response is read without a null check.
        Log.i("QueueAgentsHelper", "Volley response QueueAgentsHelper " + response.statusCode);
    }
}
