package app.bridge

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

import com.android.volley.Response
import com.google.android.datatransport.Transformer
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.datatransport.runtime.scheduling.persistence.b_2
import com.google.android.datatransport.runtime.scheduling.persistence.e_2
import com.google.android.datatransport.runtime.scheduling.persistence.g
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent
import com.microsoft.identity.common.internal.broker.InstallCertActivityLauncher
import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment
import com.lanralin.snapmobileandroid.objects.UIToggleTriggers
import viewmodel.VolleyStateCallbacks

import java.util.HashMap
import java.util.concurrent.CountDownLatch

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.Util

import org.json.JSONObject

// Single adapter for many callback interfaces; the tag selects the behaviour where an interface has several.
class CallbackAdapter(
    val target: Any,
    val tag: Int
) : UIToggleTriggers, Response.Listener<JSONObject>, SupportSQLiteOpenHelper.Factory, EventListener.Factory, ActivityResultCallback<ActivityResult>, Continuation<Any?, Any?>, Deferred.DeferredHandler<Any?>, Transformer<SessionEvent, Any?>, SynchronizationGuard.CriticalSection<Any?> {

    /**
     * Tag 1 logs before updating; any other tag assumes a ContactFragment target.
     */
    override fun triggerToggle() {
        when (tag) {
            1 -> {
                Log.d("CallHistoryFragment", "toggleBackToCallButton: I")
                (target as CallHistoryFragment).updateBackToCallButton()
            }
            else -> (target as ContactFragment).updateBackToCallButton()
        }
    }

    /**
     * The response is passed on as its JSON text with a fixed request code of 703 and no error.
     */
    override fun onResponse(result: JSONObject) {
        (target as VolleyStateCallbacks).processVolleyResponse(result.toString(), 703, null)
    }

    /**
     * Only the name and callback are taken from the incoming configuration; the context always
     * comes from the target.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        return FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(target as Context).apply {
                name(configuration.name)
                callback(configuration.callback)
                // Keeps the database out of backups and lets recovery drop a corrupt file instead
                // of failing.
                noBackupDirectory(true)
                allowDataLossOnRecovery(true)
            }.build()
        )
    }

    /**
     * The target must be an EventListener; the same listener is shared by every call.
     */
    override fun create(call: Call): EventListener {
        return Util.a(target as EventListener, call)
    }

    override fun apply(input: SessionEvent): Any? {
        return EventGDTLogger.a(target as EventGDTLogger, input)
    }

    override fun onActivityResult(result: ActivityResult) {
        InstallCertActivityLauncher.k(target as InstallCertActivityLauncher, result)
    }

    /**
     * Tag 4 goes to the native component proxy; every other tag goes to the remote config proxy.
     */
    override fun handle(provider: Provider<Any?>) {
        when (tag) {
            4 -> CrashlyticsNativeComponentDeferredProxy.b(target as CrashlyticsNativeComponentDeferredProxy, provider)
            else -> RemoteConfigDeferredProxy.a(target as CrashlyticsRemoteConfigListener, provider)
        }
    }

    /**
     * Tags 12 and 13 and 14 select a store action; every other tag treats the target as a
     * WorkInitializer.
     */
    override fun execute(): Any? {
        return when (tag) {
            12 -> {
                val store = (target as Uploader).i as SQLiteEventStore
                store.B(e_2(store, 0))
                null
            }
            13 -> {
                val store = target as SQLiteEventStore
                val builder = ClientMetrics.Builder()
                val map = HashMap<Any?, Any?>()
                val database: SQLiteDatabase = store.y()
                database.beginTransaction()
                // The query runs inside a transaction, which is marked successful only if the row
                // mapping returns; endTransaction in finally rolls back on any exception.
                val metrics = try {
                    val result = SQLiteEventStore.l0(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ),
                        g(store, map, builder, 2)
                    ) as ClientMetrics
                    database.setTransactionSuccessful()
                    result
                } finally {
                    database.endTransaction()
                }
                // The metrics are returned only after the transaction has ended, so callers never
                // see it still open.
                metrics
            }
            14 -> (target as SQLiteEventStore).w()
            else -> {
                val workInit = target as WorkInitializer
                val database: SQLiteDatabase = (workInit.b as SQLiteEventStore).y()
                database.beginTransaction()
                // Contexts are read inside the transaction, but scheduling happens after it ends,
                // so the database is not held while jobs are queued.
                val list = try {
                    val result = SQLiteEventStore.l0(
                        database.rawQuery(
                            "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                            arrayOf<String>()
                        ),
                        b_2(0)
                    ) as List<*>
                    database.setTransactionSuccessful()
                    result
                } finally {
                    database.endTransaction()
                }
                // Each context that has at least one stored event is scheduled once, because the
                // query uses distinct; an empty list schedules nothing.
                for (context in list) {
                    (workInit.c as JobInfoScheduler).a(context as TransportContext, 1, false)
                }
                null
            }
        }
    }

    /**
     * Tag 6 goes to the reporting coordinator; every other tag expects a CountDownLatch target.
     */
    override fun then(task: Task<Any?>): Any? {
        return when (tag) {
            6 -> SessionReportingCoordinator.b(target as SessionReportingCoordinator, task)
            else -> Utils.b(target as CountDownLatch, task)
        }
    }
}
