/*
 * Runs one of three background jobs, chosen by kind and fed by three untyped slots that run()
 * casts to the types each kind expects. Kind 0 walks a call-history list with a shared counter.
 * Kind 2 looks up a phone number among stored server contacts and reports the best match through a
 * callback. Any other kind stores a JWT from a value map in encrypted preferences and may start a
 * meeting room fetch. Arguments must match the kind, or the casts in run() throw
 * ClassCastException.
 */
package contacts

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

import androidx.room.util.performBlocking
import androidx.security.crypto.MasterKeys

import com.lanralin.snapmobileandroid.ApiManager
import com.lanralin.snapmobileandroid.data.ServerContactDao
import com.lanralin.snapmobileandroid.data.ServerContactDao_Impl
import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment
import com.lanralin.snapmobileandroid.fragments.tabs.details.DispatchRunnable
import com.lanralin.snapmobileandroid.helpers.JwtExtractor
import com.lanralin.snapmobileandroid.iotumVideo.models.IOTUMRequestType
import com.lanralin.snapmobileandroid.models.ServerContact
import com.lanralin.snapmobileandroid.models.User
import com.lanralin.snapmobileandroid.repositories.ServerContactRepository
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility
import com.lanralin.snapmobileandroid.utilities.helpers.Log

import app.bridge.CallbackAdapter
import app.ui.handlers.RuleInfoOrHistoryConsumer
import queries.ServerContactQuery

import java.util.concurrent.atomic.AtomicInteger

import org.linphone.LinphoneActivity

class ContactMatchTask : Runnable {
    /**
     * The meaning of these slots depends on kind and is fixed only by the casts in run().
     */
    @JvmField val arg1: Any?
    @JvmField val arg2: Any?
    @JvmField val arg3: Any?
    @JvmField val kind: Int

    /**
     * Stores phone, callback and repository in the slots in the order the kind 2 branch reads them
     * back.
     */
    constructor(repo: ServerContactRepository, phone: String, callback: Function1<ServerContact?, Unit>) {
        kind = 2
        arg1 = phone
        arg2 = callback
        arg3 = repo
    }

    /**
     * Any kind other than 0 or 2 falls through to the JWT branch of run().
     */
    constructor(arg1: Any?, arg2: Any?, arg3: Any?, kind: Int) {
        this.kind = kind
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
    }

    override fun run() {
        // The kind chosen at construction selects which task this runnable performs
        when (kind) {
            0 -> {
                val fragment = this.arg1 as CallHistoryFragment
                val list = this.arg2 as ArrayList<*>
                val repo = this.arg3 as ServerContactRepository
                // One counter starting at 0 is passed to the consumer along with the list, so
                // every element it visits shares the same count.
                val atomicInteger = AtomicInteger(0)
                list.forEach(RuleInfoOrHistoryConsumer(fragment, atomicInteger, repo, list, 1))
                return
            }

            2 -> {
                val repo = this.arg3 as ServerContactRepository
                val phone = this.arg1 as String
                val callback = this.arg2 as Function1<ServerContact?, Unit>
                // Both queries and every comparison below use this normalized form, so each stored
                // number is normalized the same way before it is compared.
                val postgresNumber = ServerContactRepository.normalizePhoneNumber(phone)
                val dao: ServerContactDao = repo.dao

                if (postgresNumber.trim().isEmpty()) {
                    // Unlike the normal path, this callback runs on the current thread instead of
                    // being posted to the main looper.
                    callback.invoke(null) // A blank number has nothing to match
                    return
                }

                // Run both lookups and combine the results
                val impl = dao as ServerContactDao_Impl
                // performBlocking runs each query synchronously and blocks this thread. Rows from
                // the query built with 2 come first, so they win when both lists hold a match for
                // the same step.
                val contacts = (performBlocking(impl.__db, true, false, ServerContactQuery(postgresNumber, 2)) as List<ServerContact>)
                    .plus(performBlocking(impl.__db, true, false, ServerContactQuery(postgresNumber, 1)) as List<ServerContact>)

                // Stays null if every step below fails, and that null is still posted to the
                // callback.
                var matchingContact: ServerContact? = null

                // Priority 1: Exact match on the extension
                matchingContact = contacts.firstOrNull { contact ->
                    contact.extension == postgresNumber
                }

                // Priority 2: Exact match for normalized contact numbers
                if(matchingContact == null) matchingContact = contacts.firstOrNull { contact ->
                    ServerContactRepository.normalizePhoneNumber(contact.cellNumber) == postgresNumber
                }
                // Home and then work numbers are tried only after earlier fields gave no exact
                // match, so the order of the fields sets the priority.
                if(matchingContact == null) matchingContact = contacts.firstOrNull { contact ->
                    ServerContactRepository.normalizePhoneNumber(contact.homeNumber) == postgresNumber
                }
                if(matchingContact == null) matchingContact = contacts.firstOrNull { contact ->
                    ServerContactRepository.normalizePhoneNumber(contact.workNumber) == postgresNumber
                }

                // If not found, try partial match but only if the search term is substantial
                if (matchingContact == null && postgresNumber.length >= 10) {
                    // A term of 9 characters skips this step entirely. A 10-character term matches
                    // any stored number whose normalized form contains it, such as one with extra
                    // leading digits.
                    matchingContact = contacts.firstOrNull { contact ->
                        ServerContactRepository.normalizePhoneNumber(contact.cellNumber)
                            .contains(postgresNumber) ||
                                ServerContactRepository.normalizePhoneNumber(contact.homeNumber)
                                    .contains(postgresNumber) ||
                                ServerContactRepository.normalizePhoneNumber(contact.workNumber)
                                    .contains(postgresNumber)
                    }
                }

                // Post the result on the main thread
                Handler(Looper.getMainLooper()).post(
                    DispatchRunnable(2, callback, matchingContact)
                )
                return
            }

            else -> {
                val values = this.arg1 as HashMap<*, *>
                val context = this.arg2 as Context
                val holder = this.arg3 as CallbackAdapter

                // An empty map does nothing, leaving the header, the stored token and the meeting
                // fetch untouched.
                if (values.isNotEmpty()) {

                    // A missing jwt entry gives null, and that null still overwrites
                    // ApiManager.extraHeader.
                    val jwt = values["jwt"] as String?
                    ApiManager.extraHeader = jwt
                    try {
                        val prefs: SharedPreferences? =
                            com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility.getEncryptedPreferences(
                                context
                            )
                        // A null preferences object skips only this write, and any exception is
                        // printed, so the second block still runs.
                        if (prefs != null) {
                            val editor =
                                prefs.edit()
                            editor.putString("jwt_key", jwt)
                            editor.apply()
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    // Reading the header back means the second block stores the value assigned
                    // just above.
                    val mINSTANCE2 = ApiManager.extraHeader

                    // This cast sits outside both try blocks, so a target of another type throws
                    // here and skips the token and meeting-room steps.
                    val target = holder.target as LinphoneActivity
                    // Store the JWT token in EncryptedSharedPreferences
                    try {
                        val masterKeyAlias: String =
                            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

                        val sharedPreferences: SharedPreferences =
                            SharedPreferencesUtility.getEncryptedPreferences(target.applicationContext)
                        val editor = sharedPreferences.edit()
                        editor.putString("jwt_key", mINSTANCE2)
                        editor.apply()

                        // If the payload map is null, jti and exp both become null and are written
                        // as null values.
                        val map: Map<String, Any?>? =
                            JwtExtractor.extractPayload(mINSTANCE2)

                        val jti = map?.get("jti") as String?
                        val exp = map?.get("exp") as Double?
                        Log.log("JWT", "jti: $jti exp: $exp")

                        val expEditor = sharedPreferences.edit()
                        // exp is stored as the string form of a Double, so an expiry of 1700000000
                        // is saved as 1.7E9.
                        expEditor.putString("jwt_exp_key", exp?.toString())
                        expEditor.apply()
                        val jtiEditor = sharedPreferences.edit()
                        jtiEditor.putString("jwt_jti_key", jti)
                        jtiEditor.apply()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    // The fetch depends only on the map being non-empty and video being enabled,
                    // so a failure caught in either try block does not stop it.
                    if (User.iotumVideoEnabled(target)) {
                        android.util.Log.d(
                            "LinphoneActivity",
                            "onCreate: fetchMyMeetingRoomDetails Called : " + IOTUMRequestType.MY_ROOM_DETAILS
                        )
                        target.meetingRoomFetcher.fetch()
                    }
                }
                return
            }
        }
    }
}
