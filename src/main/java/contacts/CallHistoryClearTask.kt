package contacts

import androidx.appcompat.widget.Toolbar
import androidx.room.util.DBUtil
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.constraints.WorkConstraintsTrackerKt
import androidx.work.impl.model.WorkSpecDao_Impl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.impl.workers.ConstraintTrackingWorker
import androidx.work.impl.workers.ConstraintTrackingWorkerKt
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.installations.FirebaseInstallations
import com.microsoft.identity.common.java.cache.SharedPreferencesAccountCredentialCacheWithMemoryCache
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
import com.lanralin.snapmobileandroid.fragments.tabs.details.DispatchRunnable
import com.lanralin.snapmobileandroid.models.ServerContact
import com.lanralin.snapmobileandroid.models.User
import com.lanralin.snapmobileandroid.repositories.CallHistoryRepository
import com.lanralin.snapmobileandroid.repositories.VoicemailRepository
import com.lanralin.snapmobileandroid.utilities.helpers.Log
import com.lanralin.snapmobileandroid.video.fragments.EditVideoMeetingFragment
import app.bridge.CallbackAdapter
import app.db2.LocalDataReader
import app.util.MiscUtils
import kotlinx.coroutines.JobImpl

/**
 * Runs one of several deferred actions on [payload], chosen by [taskId].
 */
class CallHistoryClearTask(@JvmField val payload: Any?,
                           @JvmField val taskId: Int) : Runnable {

    /**
     * Listener is ignored; this always builds task 3, with the payload taken as the socket's
     * connect arguments (null is allowed).
     */
    constructor(listener: Any?, payload: Array<out Any?>?) : this(payload, 3)

    /**
     * Each branch casts payload to its own type, so a payload that doesn't match taskId throws
     * ClassCastException here.
     */
    override fun run() {
        when (taskId) {
            0 -> (payload as CallHistoryFragment).listView.p0()
            1 -> FirebaseInstallations.d(payload as FirebaseInstallations)
            2 -> SharedPreferencesAccountCredentialCacheWithMemoryCache.a(payload as SharedPreferencesAccountCredentialCacheWithMemoryCache)
            3 -> {
                val args = payload as Array<*>?
                Log.debug("ChatAndSmsDetailsBubbleActivity", "socket connected")
                // No socket means no subscriptions and no argument logging.
                if (ChatAndSmsDetailsBubbleActivity.mSocket != null) {
                    // A throwing subscribe skips the remaining subscriptions, but the argument
                    // logging below still runs.
                    try {
                        ChatAndSmsDetailsBubbleActivity.subscribe("contacts", null, "filter")
                        ChatAndSmsDetailsBubbleActivity.subscribe("ucchat", User.getExtension(), "filter")
                        ChatAndSmsDetailsBubbleActivity.subscribe("chat", User.getExtension(), "user")
                        ChatAndSmsDetailsBubbleActivity.subscribe("voicemail", User.getExtension(), "filter")
                        Log.i("ChatAndSmsDetailsBubbleActivity", "socket subscriptions complete")
                    } catch (e: Exception) {
                        android.util.Log.e("ChatAndSmsDetailsBubbleActivity", Log.e("Error during socket subscription", e))
                    }
                    // Null and empty argument arrays both take the no-arguments message.
                    if (args != null && args.isNotEmpty()) {
                        Log.debug("ChatAndSmsDetailsBubbleActivity", "Socket onConnect arguments: " + args.contentToString())
                    } else {
                        Log.debug("ChatAndSmsDetailsBubbleActivity", "Socket onConnect with no arguments")
                    }
                }
            }
            4 -> ServerContact.setForceUpdate(payload as String)
            5 -> (payload as Toolbar).o()
            // Cancellation of f is forwarded to e; if f is not cancelled, nothing happens.
            6 -> (payload as CoroutineWorker).let { if (it.f.isCancelled) it.e.cancel(null)  }
            7 -> (payload as TextInputLayout).d.requestLayout()
            8 -> ((payload as CallHistoryRepository).callHistoryDao as CallHistoryDao_Impl).let{
                val rowsDeleted = DBUtil.b(it.__db, false, true, LocalDataReader(5)) as Int

                // Zero rows deleted logs nothing.
                if (rowsDeleted > 0) {
                    android.util.Log.d("CallHistoryRepository", "[CallHistoryRepository] Call history has been deleted: $rowsDeleted rows affected.")
                }
            }
            9 -> ((payload as ContactDao) as ContactDao_Impl).let{
                DBUtil.b(it.__db, false, true, LocalDataReader(7))
            }
            10 -> ((payload as MmsItemDao) as MmsItemDao_Impl).let{
                DBUtil.b(it.__db, false, true, LocalDataReader(9))
            }
            11 -> (payload as VoicemailRepository).let {
                val rowsDeleted = DBUtil.b((it.voicemailDao as VoicemailDao_Impl).__db, false, true, LocalDataReader(13)) as Int

                if (rowsDeleted > 0) {
                    android.util.Log.d("VoicemailRepository", "[VoicemailRepository] Voicemails have been deleted: $rowsDeleted rows affected.")
                }
            }
            12 -> (payload as EditVideoMeetingFragment).let { fragment ->
                try {
                    val meetingIdNow = fragment.meetingId
                    // A null meeting id or a null view model does nothing; isEditing picks update
                    // over schedule.
                    if (meetingIdNow != null) {
                        fragment.meetingsViewModel?.let {
                            if (fragment.isEditing)
                                it.updateMeeting()
                            else
                                it.scheduleMeeting(meetingIdNow)
                        }
                    }
                } catch (e: Exception) {
                    // Failures are printed and swallowed, so run() never throws from this branch.
                    e.printStackTrace()
                }
            }
            13 -> (payload as ConstraintTrackingWorker).let {
                // Already cancelled: nothing is resolved or delegated.
                if (it.j.isCancelled) {
                    return
                }

                val delegateClassName = it.b.b.a.get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME") as? String
                val logger = Logger.d()
                // A missing key and an empty class name both end as Failure.
                if (delegateClassName == null || delegateClassName.isEmpty()) {
                    logger.b(ConstraintTrackingWorkerKt.a,"No worker to delegate to.")
                    it.j.h(ListenableWorker.Result.Failure())
                    return
                }

                // The created delegate is stored in k before the null check, so a failed creation
                // leaves k null.
                it.k = it.b.e.a(it.a_3, delegateClassName, it.e)
                if (it.k == null) {
                    logger.a(ConstraintTrackingWorkerKt.a, "No worker to delegate to.")
                    it.j.h(ListenableWorker.Result.Failure())
                    return
                }

                val workManagerImpl = WorkManagerImpl.a(it.a_3)
                // Work spec is looked up by the work id; no row means Failure.
                val workSpec = (workManagerImpl.c.z() as WorkSpecDao_Impl).i(it.b.a.toString())

                if (workSpec == null) {
                    it.j.h(ListenableWorker.Result.Failure())
                    return
                }

                val constraintsTracker = WorkConstraintsTracker(workManagerImpl.j)
                val dispatcher = (workManagerImpl.d as WorkManagerTaskExecutor).b
                val constraintsReceiver = WorkConstraintsTrackerKt.a(constraintsTracker, workSpec, dispatcher, it)

                // Registered before the constraint check so the task 14 listener cancels the
                // constraint-tracking job on every outcome, including the early Retry below;
                // SynchronousExecutor runs it on whichever thread completes the future.
                it.j.addListener(
                    CallHistoryClearTask(constraintsReceiver, 14), SynchronousExecutor()
                )

                // Unmet constraints give Retry rather than Failure, so the work is tried again
                // later.
                if (!constraintsTracker.a(workSpec)) {
                    logger.a(ConstraintTrackingWorkerKt.a,
                        "Constraints not met for delegate ${delegateClassName}. Requesting retry.")
                    it.j.h(ListenableWorker.Result.Retry())
                    return
                }

                logger.a(ConstraintTrackingWorkerKt.a, "Constraints met for delegate ${delegateClassName}")
                try {
                    val wss = it.k!!.c()
                    // Completion of the delegate's future is handled by DispatchRunnable task 16
                    // on the it.b.c executor.
                    wss.addListener(DispatchRunnable(16, it, wss), it.b.c)
                } catch (e: Throwable) {
                    val tag = ConstraintTrackingWorkerKt.a
                    val message = MiscUtils.concat("Delegated worker ", delegateClassName, " threw exception in startWork.")
                    // Stack trace is logged only at DEBUG level (3) or more verbose.
                    if ((logger as Logger.LogcatLogger).c <= 3) {
                        android.util.Log.d(tag, message, e)
                    }
                    // g is read under the lock on f, so a concurrent update to it can't slip
                    // between the check and the chosen result.
                    synchronized(it.f) {
                        if (it.g) {
                            logger.a(tag, "Constraints were unmet, Retrying.")
                            it.j.h(ListenableWorker.Result.Retry())
                        } else {
                            it.j.h(ListenableWorker.Result.Failure())
                        }
                    }
                }
            }
            14 -> (payload as JobImpl).let { it.cancel(null)  }
            15 -> (payload as WorkInitializer).let {
                (it.d as SQLiteEventStore).j0(CallbackAdapter(it, 15))
            }
            16 -> (payload as QueueAgentsFragment).list.r0()
            17 -> (payload as CarouselLayoutManager).B0()
            else -> (payload as ContactAdapter).let {
                // Cleared before the callback runs, so onDataChanged already sees sortChanged as
                // false.
                ContactAdapter.sortChanged = false
                it.onDataChanged?.run()
            }
        }
    }
}
