/*
 * Gives callers the contact DAO from the shared Room database and runs phone lookups off the
 * calling thread. findContactByPhone passes this repository, the number and callback to a
 * ContactMatchTask on LinphoneActivity.executor and returns at once; the result arrives through
 * callback and may be null.
 */
package com.lanralin.snapmobileandroid.repositories

import android.content.Context
import com.lanralin.snapmobileandroid.data.ContactRoomDatabase
import com.lanralin.snapmobileandroid.data.ServerContactDao
import com.lanralin.snapmobileandroid.models.ServerContact
import contacts.ContactMatchTask
import org.linphone.LinphoneActivity

class ServerContactRepository {
    val dao: ServerContactDao

    constructor(context: Context) {
        val db = ContactRoomDatabase.getInstance(context)
        dao = db.serverContactDao
    }

    fun findContactByPhone(phoneNumber: String, callback: (ServerContact?) -> Unit) {
        LinphoneActivity.executor.execute(
            ContactMatchTask(this, phoneNumber, callback)
        )
    }

    companion object {
        @JvmStatic
        fun normalizePhoneNumber(phone: String): String {
            val digitsOnly = phone.replace("\\D".toRegex(), "") // Remove all non-digits
            // For "+1 (555) 123-4567" the digits are 15551234567, which is 11 long, so the last
            // ten, 5551234567, are kept. Ten or fewer digits come back unchanged, and input
            // without digits gives an empty string.
            return if (digitsOnly.length > 10) digitsOnly.substring(digitsOnly.length - minOf(10, digitsOnly.length)) else digitsOnly
        }
    }
}
