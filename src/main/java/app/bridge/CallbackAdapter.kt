/*
 * Adapts one target object to four callback interfaces: a UI toggle, a Volley JSON response
 * listener, a SQLite open-helper factory and an OkHttp event-listener factory. Each override casts
 * target to the type its interface needs, so a target of the wrong type fails with
 * ClassCastException only when that callback runs. The tag matters only for the UI toggle, where
 * it picks between two fragment types.
 */
package app.bridge

import android.content.Context
import android.util.Log

import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

import com.android.volley.Response
import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment
import com.lanralin.snapmobileandroid.objects.UIToggleTriggers
import viewmodel.VolleyStateCallbacks

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.asFactory

import org.json.JSONObject

// Single adapter for many callback interfaces; the tag selects the behaviour where an interface has several.
class CallbackAdapter(
    val target: Any,
    val tag: Int
) : UIToggleTriggers, Response.Listener<JSONObject>, SupportSQLiteOpenHelper.Factory, EventListener.Factory {

    /**
     * Tag 1 routes to the call-history fragment; every other tag, including 0 and negatives,
     * routes to the contact fragment.
     */
    override fun toggleBackToCallButton() {
        when (tag) {
            1 -> {
                Log.d("CallHistoryFragment", "toggleBackToCallButton: I")
                (target as CallHistoryFragment).updateBackToCallButton()
            }
            else -> (target as ContactFragment).updateBackToCallButton()
        }
    }

    /**
     * The response is passed on as its string form, together with the fixed code 703 and null as
     * the third argument.
     */
    override fun onResponse(result: JSONObject) {
        (target as VolleyStateCallbacks).processVolleyResponse(result.toString(), 703, null)
    }

    /**
     * Only the name and callback are taken from the incoming configuration; the rest is rebuilt
     * with target as the Context, the database kept in the no-backup directory and data loss
     * allowed on recovery.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        return FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(target as Context).apply {
                name(configuration.name)
                callback(configuration.callback)
                noBackupDirectory(true)
                allowDataLossOnRecovery(true)
            }.build()
        )
    }

    /**
     * The target listener is wrapped in a factory, so every call gets that same listener instance.
     */
    override fun create(call: Call): EventListener {
        return (target as EventListener).asFactory().create(call)
    }
}
