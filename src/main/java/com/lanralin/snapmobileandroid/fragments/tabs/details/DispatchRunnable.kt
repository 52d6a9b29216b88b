/*
 * Wraps one deferred action in a Runnable: kind selects a branch, and first and second are cast to
 * the objects that branch needs before it runs a UI step, a callback or a DAO write. Callers must
 * pair each kind with matching argument types, because a wrong type throws ClassCastException only
 * when run() executes.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details

import com.lanralin.snapmobileandroid.R
import com.lanralin.snapmobileandroid.contactCenter.helpers.MyQueuesHelper
import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue
import com.lanralin.snapmobileandroid.models.CallHistory
import com.lanralin.snapmobileandroid.models.ServerContact
import com.lanralin.snapmobileandroid.models.Voicemail
import com.lanralin.snapmobileandroid.repositories.CallHistoryRepository
import com.lanralin.snapmobileandroid.repositories.ServerContactRepository
import com.lanralin.snapmobileandroid.repositories.VoicemailRepository
import org.linphone.LinphoneActivity

/**
 * second is nullable only for kind 2; every other branch casts it to a non-null type, so passing
 * null there throws.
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
                // The list cast is unchecked because generics are erased, so a list with the wrong
                // element type fails only when an element is used.
                val callHistoryEntries = second as ArrayList<CallHistory>
                self.callHistoryDao.insertAsync(callHistoryEntries)
            }
            2 -> {
                // The callback receives a possibly null ServerContact and runs on whichever thread
                // executes this Runnable.
                val self = first as Function1<ServerContact?, Unit>
                val entries = second as ServerContact?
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
            // Kinds jump from 5 to 18, so values 6 to 17, like any other unknown kind, match no
            // branch and do nothing.
            18 -> {
                val myQueuesHelper = first as MyQueuesHelper
                val myQueue = second as MyQueue
                myQueuesHelper.queueDao.updateAsync(myQueue)
            }
        }
    }
}
