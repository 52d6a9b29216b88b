/*
 * Runs one write to the contact DAO as a Runnable, so a caller can hand it to an executor; op
 * picks the action and contact supplies the data.
 */
package app.contacts.tasks

import com.lanralin.snapmobileandroid.models.ServerContact
import com.lanralin.snapmobileandroid.repositories.ServerContactRepository

class ContactTask(
    val repository: ServerContactRepository,
    val contact: ServerContact,
    val op: Int
) : Runnable
{
    override fun run()
    {
        // Only op 0 updates; every other value, negative or positive, deletes the contact.
        when (op)
        {
            // Copies each field from contact into the row whose id matches contact.id; the id
            // itself stays the same.
            0 -> repository.dao.updateContact(
                contact.firstName,
                contact.lastName,
                contact.workNumber,
                contact.cellNumber,
                contact.homeNumber,
                contact.email,
                contact.extension,
                contact.tags,
                contact.starred,
                contact.id
            )

            else -> repository.dao.delete(contact)
        }
    }
}
