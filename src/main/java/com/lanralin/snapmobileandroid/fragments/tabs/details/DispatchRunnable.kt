package com.lanralin.snapmobileandroid.fragments.tabs.details

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import androidx.room.TransactionExecutor
import androidx.work.ListenableWorker
import androidx.work.impl.ExecutionListener
import androidx.work.impl.StartStopToken
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.utils.WorkForegroundRunnable
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.util.concurrent.ListenableFuture
import com.lanralin.snapmobileandroid.R
import com.lanralin.snapmobileandroid.contactCenter.helpers.MyQueuesHelper
import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue
import com.lanralin.snapmobileandroid.models.CallHistory
import com.lanralin.snapmobileandroid.models.ServerContact
import com.lanralin.snapmobileandroid.models.Voicemail
import com.lanralin.snapmobileandroid.repositories.CallHistoryRepository
import com.lanralin.snapmobileandroid.repositories.ServerContactRepository
import com.lanralin.snapmobileandroid.repositories.VoicemailRepository
import com.yubico.yubikit.android.transport.usb.UsbYubiKeyDevice
import com.yubico.yubikit.core.util.Callback
import com.yubico.yubikit.core.util.Result
import io.opentelemetry.context.Context
import java.io.Closeable
import java.io.IOException
import org.linphone.LinphoneActivity

/**
 * Runs one of several unrelated actions chosen by kind; first and second are cast to the types
 * that kind expects, so a mismatched pair fails with ClassCastException inside run.
 */
class DispatchRunnable(val kind: Int, val first: Any, val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val self = first as ContactDetailsBottomSheetFragment.ContactDetailClickHandler
                val activity = second as androidx.fragment.app.FragmentActivity
                (activity as LinphoneActivity).showMessage(0, self.fragment.getString(R.string.contact_deleted))
                activity.onBackPressed()
            }
            1 -> {
                val self = first as CallHistoryRepository
                val callHistoryEntries = second as ArrayList<CallHistory>
                self.callHistoryDao.insertAsync(callHistoryEntries)
            }
            2 -> {
                val self = first as Function1<ServerContact, Unit>
                val entries = second as ServerContact
                self.invoke(entries)
            }
            3 -> {
                val self = first as ServerContactRepository
                val contactsList = second as ArrayList<ServerContact>
                self.dao.insertAllSuspend(contactsList)
            }

            4 -> {
                val self = first as VoicemailRepository
                val voicemailList = second as ArrayList<Voicemail>
                self.voicemailDao.insertAllAsync(voicemailList)
            }

            5 -> {
                val self = first as VoicemailRepository
                val voicemailEntries = second as Voicemail
                self.voicemailDao.insertAsync(voicemailEntries)
            }
            6 -> {
                val self = first as androidx.work.impl.Processor
                val workGenerationalId = second as androidx.work.impl.model.WorkGenerationalId
                // Listeners are notified while holding the lock, so a listener that takes the same
                // lock from another thread can deadlock.
                synchronized(self.k) {
                    for (executionListener in (self.j as ArrayList<ExecutionListener>)) {
                        executionListener.onExecuted(workGenerationalId, false)
                    }
                }
            }
            7 -> {
                val self = first as androidx.work.impl.WorkerWrapper
                val future = second as com.google.common.util.concurrent.ListenableFuture<*>
                // The future is cancelled only when the wrapper's own future is already cancelled;
                // otherwise nothing happens.
                if (self.r.isCancelled()) {
                    future.cancel(true)
                }
            }
            8 -> {
                Context.g(first as Context, second as Runnable)
            }
            9 -> {
                val timeLimiter = first as androidx.work.impl.background.greedy.TimeLimiter
                val startStopToken = second as StartStopToken
                timeLimiter.b.a(startStopToken, 3)
            }

            10 -> {
                (first as ResourcesCompat.FontCallback).onFontRetrieved(second as Typeface)
            }

            11 -> {
                val listeners = first as List<ConstraintListener<Any?>>
                val tracker = second as ConstraintTracker<*>
                for (listener in listeners) {
                    // Every listener receives the same tracker value read at call time.
                    listener.onConstraintChanged(tracker.e)
                }
            }
            12 -> {
                val self = first as com.yubico.yubikit.android.transport.nfc.NfcYubiKeyDevice
                val onDisconnectCallback = second as Runnable
                try {
                    val iso7816Tag = android.nfc.tech.IsoDep.get(self.c)
                    iso7816Tag.connect()
                    // Polls every 250 ms while the tag stays connected; the thread is blocked for
                    // as long as the card is held near the device.
                    while (iso7816Tag.isConnected) {
                        Thread.sleep(250)
                    }
                } catch (e: SecurityException) {
                    // ignored
                } catch (e: InterruptedException) {
                    // ignored
                } catch (e: IOException) {
                    // ignored
                }
                // Runs on every exit path, whether the tag dropped, connect failed or the thread
                // was interrupted, so the caller is always told of the disconnect.
                onDisconnectCallback.run()
            }
            13 -> {
                val self = first as com.yubico.yubikit.android.transport.nfc.NfcYubiKeyDevice
                val callback = second as Callback<Result<Closeable, IOException>>
                try {
                    // The connection is closed as soon as the callback returns, so the callback
                    // must finish its work with it before returning.
                    self.a().use { connection ->
                        callback.invoke(Result<Closeable, IOException>(connection, null))
                    }
                } catch (e: IOException) {
                    callback.invoke(Result.a(e))

                } catch (e: Exception) {
                    // Any other exception is wrapped in an IOException so the callback only ever
                    // sees one failure type.
                    callback.invoke(Result.a(IOException("openConnection(NfcSmartCardConnection) exception: " + e.message)))
                }
            }
            14 -> {
                val self = first as WorkForegroundRunnable
                val future = second as SettableFuture<Any?>
                // A cancelled wrapper cancels the future instead of handing on a foreground
                // request.
                if (!self.a.isCancelled()) {
                    val foregroundRequest = self.d.a()
                    future.setFuture(foregroundRequest)
                } else {
                    future.cancel(true)
                }
            }


            15 -> {
                val self = first as com.yubico.yubikit.android.transport.usb.UsbYubiKeyDevice
                val callback = second as Callback<Result<Closeable, IOException>>
                var type = com.yubico.yubikit.android.transport.usb.connection.UsbSmartCardConnection::class.java
                try {
                    (self as UsbYubiKeyDevice).b.b(type).use { connection ->
                        callback.invoke(Result<Closeable, IOException>(connection, null))
                    }
                } catch (e: IOException) {
                    // Unlike kind 13, only IOException is reported here; other exceptions escape
                    // run without the callback being called.
                    callback.invoke(Result.a(e))
                }
            }

            16 -> {
                val self = first as ConstraintTrackingWorker
                val future = second as ListenableFuture<out ListenableWorker.Result>
                // Both branches run under the same lock, so the retry choice and setting the
                // future cannot interleave with another update of that state.
                synchronized(self.f) {
                    if (self.g) {
                        self.future.set(ListenableWorker.Result.Retry())
                    } else {
                        self.future.setFuture(future)
                    }
                }
            }

            17 -> {
                val self = first as com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
                val params = second as android.app.job.JobParameters
                JobInfoSchedulerService.a
                // false tells the job scheduler the job is done and must not be rescheduled.
                self.jobFinished(params, false)
            }

            18 -> {
                val myQueuesHelper = first as MyQueuesHelper
                val myQueue = second as MyQueue
                myQueuesHelper.queueDao.updateAsync(myQueue)
            }

            else -> {
                // Any kind not listed above, including negatives, lands here and must pass a
                // Runnable and a TransactionExecutor.
                val command = first as Runnable
                val executor = second as TransactionExecutor
                try {
                    command.run()
                } finally {
                    executor.scheduleNext()
                }
            }
        }
    }
}
