package contacts;

import android.content.Context;

import androidx.core.os.CancellationSignal;
import androidx.transition.Transition;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.lanralin.snapmobileandroid.objects.VolleyNetworkRequestParams;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import viewmodel.VolleyStateCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Shared task whose type picks how the target and extra objects are cast and used.
 */
public final class ErrorHandlingTask implements Response.ErrorListener, CancellationSignal.OnCancelListener, SynchronizationGuard.CriticalSection {
    public final int type;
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
        // Records the failed request once so it can be retried without duplicates.
        if (!arrayList.contains(volleyNetworkRequestParams)) {
            arrayList.add(volleyNetworkRequestParams);
        }
        volleyError.printStackTrace();
        // Reports failure with code 703 and no extra payload.
        volleyStateCallbacks.processVolleyFailure(volleyError, 703, null);
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public Object execute() {
        // Type 3 deletes uploaded events; the default records dropped log counts.
        switch (this.type) {
            case 3:
                Uploader uploader = (Uploader) this.target;
                Iterable iterable = (Iterable) this.extra;
                SQLiteEventStore sQLiteEventStore = (SQLiteEventStore) uploader.c;
                // Skips the delete on empty input, which would otherwise make an empty id list.
                if (iterable.iterator().hasNext()) {
                    sQLiteEventStore.getDb().compileStatement("DELETE FROM events WHERE _id in " + SQLiteEventStore.toIdList(iterable)).execute();
                }
                return null;
            default:
                Uploader uploader2 = (Uploader) this.target;
                // Each entry maps a log source name to its count of dropped events.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.extra).entrySet()) {
                    ((SQLiteEventStore) uploader2.clientHealthMetricsStore).recordLogEventDropped(((Integer) entry.getValue()).intValue(), LogEventDropped.Reason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
        }
    }

    @Override // androidx.core.os.CancellationSignal.OnCancelListener
    public void onCancel() {
        Transition transition = (Transition) this.target;
        androidx.fragment.app.a_2 runnable = (androidx.fragment.app.a_2) this.extra;
        // Cancels the transition before running the follow-up callback.
        transition.cancel();
        runnable.run();
    }

    /**
     * Marks the task as type 1 for error listening; the context is not stored.
     */
    public ErrorHandlingTask(VolleyNetworkRequestParams volleyNetworkRequestParams, VolleyStateCallbacks volleyStateCallbacks, Context context) {
        this.type = 1;
        this.target = volleyNetworkRequestParams;
        this.extra = volleyStateCallbacks;
    }
}
