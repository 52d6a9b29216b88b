/*
 * Runs one deferred action on an untyped payload, with the integer task id choosing which action.
 * The actions are: finishing a list's loading, subscribing to socket channels after connect,
 * forcing a server contact update, running blocking Room work through a DAO's database, saving or
 * scheduling a meeting, cancelling a coroutine Job, resetting an adapter, or notifying a contact
 * adapter. The payload's runtime type must match its id, or run throws ClassCastException.
 */
package contacts

import androidx.room.util.performBlocking
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity
import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueAgentsFragment
import com.lanralin.snapmobileandroid.data.CallHistoryDao_Impl
import com.lanralin.snapmobileandroid.data.ContactDao
import com.lanralin.snapmobileandroid.data.ContactDao_Impl
import com.lanralin.snapmobileandroid.data.MmsItemDao
import com.lanralin.snapmobileandroid.data.MmsItemDao_Impl
import com.lanralin.snapmobileandroid.data.VoicemailDao_Impl
import com.lanralin.snapmobileandroid.fragments.adapters.ContactAdapter
import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment
import com.lanralin.snapmobileandroid.models.ServerContact
import com.lanralin.snapmobileandroid.models.User
import com.lanralin.snapmobileandroid.repositories.CallHistoryRepository
import com.lanralin.snapmobileandroid.repositories.VoicemailRepository
import com.lanralin.snapmobileandroid.utilities.helpers.Log
import com.lanralin.snapmobileandroid.video.fragments.EditVideoMeetingFragment
import app.db2.LocalDataReader
import kotlinx.coroutines.Job

/**
 * Runs one of several deferred actions on [payload], chosen by [taskId].
 */
class CallHistoryClearTask(@JvmField val payload: Any?,
                           @JvmField val taskId: Int) : Runnable {

    /**
     * The array becomes the payload and the id is fixed at 3, so run takes the socket-connect
     * branch.
     */
    constructor(listener: Any?, payload: Array<out Any?>?) : this(payload, 3)

    override fun run() {
        when (taskId) {
            0 -> (payload as CallHistoryFragment).listView.finishLoading()
            3 -> {
                // A nullable cast, so a null array still reaches the no-arguments log below.
                val args = payload as Array<*>?
                Log.debug("ChatAndSmsDetailsBubbleActivity", "socket connected")
                // Subscribing is tried only when the shared static socket exists; otherwise only
                // the debug line is logged.
                if (ChatAndSmsDetailsBubbleActivity.socket != null) {
                    // All four subscribe calls share one try, so a failure in one skips the later
                    // ones; the argument logging after the catch still runs.
                    try {
                        ChatAndSmsDetailsBubbleActivity.subscribe("contacts", null, "filter")
                        ChatAndSmsDetailsBubbleActivity.subscribe("ucchat", User.getExtension(), "filter")
                        ChatAndSmsDetailsBubbleActivity.subscribe("chat", User.getExtension(), "user")
                        ChatAndSmsDetailsBubbleActivity.subscribe("voicemail", User.getExtension(), "filter")
                        Log.i("ChatAndSmsDetailsBubbleActivity", "socket subscriptions complete")
                    } catch (e: Exception) {
                        android.util.Log.e("ChatAndSmsDetailsBubbleActivity", Log.e("Error during socket subscription", e))
                    }
                    // For example, an array holding "a" and 1 logs as "[a, 1]".
                    if (args != null && args.isNotEmpty()) {
                        Log.debug("ChatAndSmsDetailsBubbleActivity", "Socket onConnect arguments: " + args.contentToString())
                    } else {
                        Log.debug("ChatAndSmsDetailsBubbleActivity", "Socket onConnect with no arguments")
                    }
                }
            }
            4 -> ServerContact.setForceUpdate(payload as String)
            8 -> ((payload as CallHistoryRepository).callHistoryDao as CallHistoryDao_Impl).let{
                // Room's performBlocking runs the block as a write inside a transaction; the
                // result must be an Int row count, or the cast throws.
                val rowsDeleted = performBlocking(it.database, false, true, LocalDataReader(5)) as Int

                // A zero count logs nothing.
                if (rowsDeleted > 0) {
                    android.util.Log.d("CallHistoryRepository", "[CallHistoryRepository] Call history has been deleted: $rowsDeleted rows affected.")
                }
            }
            // The payload must be the generated implementation class to reach its database; any
            // other ContactDao fails the cast.
            9 -> ((payload as ContactDao) as ContactDao_Impl).let{
                // The block's result is discarded here, unlike in branches 8 and 11.
                performBlocking(it.database, false, true, LocalDataReader(7))
            }
            10 -> ((payload as MmsItemDao) as MmsItemDao_Impl).let{
                performBlocking(it.__db, false, true, LocalDataReader(9))
            }
            11 -> (payload as VoicemailRepository).let {
                val rowsDeleted = performBlocking((it.voicemailDao as VoicemailDao_Impl).__db, false, true, LocalDataReader(13)) as Int

                if (rowsDeleted > 0) {
                    android.util.Log.d("VoicemailRepository", "[VoicemailRepository] Voicemails have been deleted: $rowsDeleted rows affected.")
                }
            }
            12 -> (payload as EditVideoMeetingFragment).let { fragment ->
                try {
                    val meetingIdNow = fragment.meetingId
                    // A null meeting id or a null view model makes this branch do nothing.
                    if (meetingIdNow != null) {
                        fragment.meetingsViewModel?.let {
                            // Editing updates the existing meeting; otherwise the meeting is
                            // scheduled with the current id.
                            if (fragment.isEditing)
                                it.updateMeeting()
                            else
                                it.scheduleMeeting(meetingIdNow)
                        }
                    }
                } catch (e: Exception) {
                    // Errors are only printed, so run returns normally.
                    e.printStackTrace()
                }
            }
            // Passing null cancels with the default cancellation cause.
            14 -> (payload as Job).let { it.cancel(null)  }
            16 -> (payload as QueueAgentsFragment).list.resetAdapterData()
            else -> (payload as ContactAdapter).let {
                // The static flag is cleared before the callback runs, so the callback sees false.
                ContactAdapter.sortChanged = false
                it.onDataChanged?.run()
            }
        }
    }
}
