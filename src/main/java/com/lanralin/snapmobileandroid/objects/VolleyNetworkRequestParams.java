/*
 * Snapshot of one Volley call, kept so it can be replayed later. Equality and hashing cover url,
 * params, code and extra only. The callbacks and method are left out.
 */
package com.lanralin.snapmobileandroid.objects;

import com.android.volley.Request;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;
import java.util.Objects;

/**
 * Everything needed to send a Volley request again after a token refresh. Two entries are equal
 * when they would send the same request (url, params, code and extra), so a retry list keeps one
 * of each.
 */
public class VolleyNetworkRequestParams {
    public final String url;
    public final HashMap<String, String> params;
    public final VolleyUtility.OnVolleySuccess success;
    public final VolleyUtility.OnVolleyFailure failure;
    public final VolleyUtility.OnVolleyNetworkResponse response;
    public final int code;
    public final Object extra;
    /** The HTTP method the request is sent again with (Volley's Request.Method). */
    public int method = Request.Method.POST;

    public VolleyNetworkRequestParams(String url, HashMap<String, String> params, VolleyUtility.OnVolleySuccess success,
                                      VolleyUtility.OnVolleyFailure failure, VolleyUtility.OnVolleyNetworkResponse response, int code, Object extra) {
        this.url = url;
        this.params = params;
        this.success = success;
        this.failure = failure;
        this.response = response;
        this.code = code;
        this.extra = extra;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries that differ only in callbacks or method count as equal. A set that already
        // holds the first keeps its callbacks and drops the second.
        if (!(o instanceof VolleyNetworkRequestParams)) return false;
        VolleyNetworkRequestParams p = (VolleyNetworkRequestParams) o;
        return code == p.code && Objects.equals(url, p.url) && Objects.equals(params, p.params) && Objects.equals(extra, p.extra);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals. Because params is a mutable map, changing it while
        // the entry sits in a hashed set leaves the entry in the wrong bucket.
        return Objects.hash(url, params, code, extra);
    }
}
