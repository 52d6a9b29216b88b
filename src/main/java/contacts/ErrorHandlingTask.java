/*
 * Handles a failed Volley request by recording its parameters in the shared
 * VolleyUtility.failedRequests list and reporting the error to a callback, whatever type it was
 * built with.
 */
package contacts;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.objects.VolleyNetworkRequestParams;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import viewmodel.VolleyStateCallbacks;

import java.util.ArrayList;

public final class ErrorHandlingTask implements Response.ErrorListener {
    public final int type;
    /**
     * Must be a VolleyNetworkRequestParams, and extra must be a VolleyStateCallbacks, or the casts
     * in onErrorResponse throw when an error arrives.
     */
    public final Object target;
    public final Object extra;

    public ErrorHandlingTask(int i, Object obj, Object obj2) {
        this.type = i;
        this.target = obj;
        this.extra = obj2;
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError volleyError) {
        VolleyNetworkRequestParams volleyNetworkRequestParams = (VolleyNetworkRequestParams) this.target;
        VolleyStateCallbacks volleyStateCallbacks = (VolleyStateCallbacks) this.extra;
        ArrayList arrayList = VolleyUtility.failedRequests;
        // contains compares with equals, so parameters that are already listed are not added a
        // second time.
        if (!arrayList.contains(volleyNetworkRequestParams)) {
            arrayList.add(volleyNetworkRequestParams);
        }
        volleyError.printStackTrace();
        volleyStateCallbacks.processVolleyFailure(volleyError, 703, null);
    }

    /**
     * Sets type 1 and does not keep the context.
     */
    public ErrorHandlingTask(VolleyNetworkRequestParams volleyNetworkRequestParams, VolleyStateCallbacks volleyStateCallbacks, Context context) {
        this.type = 1;
        this.target = volleyNetworkRequestParams;
        this.extra = volleyStateCallbacks;
    }
}
