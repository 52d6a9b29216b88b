package com.lanralin.snapmobileandroid.iotumVideo.navigators;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Four hooks through which a Volley request reports its body, error, loading start and status
 * response.
 */
public interface IOTUMApiCallbacks {
    void onSuccess(String response);
    void onError(VolleyError error);
    void onLoading();
    void onNetworkResponse(NetworkResponse networkResponse);
}
