/*
 * Turns agent statistics replies into one LiveData value. The code passed with the request is not
 * read, so the user's own stats and per-queue stats land in the same agentStats. postValue is used
 * so replies can be handled on any thread.
 */
package com.lanralin.snapmobileandroid.contactCenter.helpers;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.contactCenter.models.CallQueueAgentStats;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the agent statistics replies (code 0: the user's own stats, code 1: one queue's) and
 * posts them to agentStats.
 */
public class MyStatsHelper implements VolleyUtility.OnVolleySuccess, VolleyUtility.OnVolleyFailure, VolleyUtility.OnVolleyNetworkResponse {
    public static MyStatsHelper instance;

    public final MutableLiveData<CallQueueAgentStats> agentStats = new MutableLiveData<>();

    @Override
    public void processVolleyResponse(String response, int code, Object extra) {
        // A null reply leaves the last posted value in place.
        if (response == null) return;
        try {
            // The reply is a list holding one stats row; a bare object is read the same way.
            JSONObject stats = response.trim().startsWith("[") ? new JSONArray(response).optJSONObject(0) : new JSONObject(response);
            // An empty list posts null, which clears the stats.
            agentStats.postValue(stats == null ? null : CallQueueAgentStats.fromJson(stats));
        } catch (Exception e) {
            // An unparseable reply is logged and posts nothing.
            Log.d("MyStatsHelper", "processAgentStats: " + e.getMessage());
        }
    }

    @Override
    public void processVolleyFailure(VolleyError error, int code, Object extra) {
        // Failures post nothing, so observers keep the last value.
        Log.i("MyStatsHelper", "Volley error MyStatsHelper " + (error == null ? null : error.getMessage()));
    }

    @Override
    public void processVolleyNetworkResponse(NetworkResponse response, int code, Object extra) {
        Log.i("MyStatsHelper", "Volley response MyStatsHelper " + response.statusCode);
    }
}
