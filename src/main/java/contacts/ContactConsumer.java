/*
 * Converts each Contact it receives into a new ServerContact and appends it to a list given at
 * construction, so it is passed to forEach to build a converted copy. Cell, home and presence
 * values go through FormatPhoneNumber.format, while the work number, extension, email, tags and
 * other fields pass unchanged. The type only decides the id used when the source is not already a
 * ServerContact: type 0 reuses the extension, and any other type uses the current time in
 * milliseconds as a string.
 */
package contacts;

import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class ContactConsumer implements Consumer {
    public final int type;
    /**
     * Receives every converted contact; the consumer only appends to it and never clears it.
     */
    public final ArrayList list;

    public ContactConsumer(int i, ArrayList arrayList) {
        this.type = i;
        this.list = arrayList;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.type;
        ArrayList arrayList = this.list;
        switch (i) {
            case 0:
                Contact contact = (Contact) obj;
                TabFragment.State state = ContactFragment.screenState;
                // Type 0 falls back to the extension as id, so a plain Contact with extension 204
                // gets id "204", while a ServerContact keeps its own id.
                arrayList.add(new ServerContact(contact.getFirstName(), contact.getLastName(), contact.getWorkNumber(), FormatPhoneNumber.format(contact.getCellNumber()), FormatPhoneNumber.format(contact.getHomeNumber()), FormatPhoneNumber.format(contact.getPresenceString()), contact.getExtension(), contact.getEmail(), Boolean.valueOf(contact.isStarred()), contact.getTags(), contact.getChatAvailable(), contact instanceof ServerContact ? ((ServerContact) contact).getId() : contact.getExtension(), ""));
                return;
            case 1:
                Contact contact2 = (Contact) obj;
                TabFragment.State state2 = ContactFragment.screenState;
                // The timestamp is read on each call, so contacts converted in different
                // milliseconds get different fallback ids.
                String str = "" + System.currentTimeMillis();
                arrayList.add(new ServerContact(contact2.getFirstName(), contact2.getLastName(), contact2.getWorkNumber(), FormatPhoneNumber.format(contact2.getCellNumber()), FormatPhoneNumber.format(contact2.getHomeNumber()), FormatPhoneNumber.format(contact2.getPresenceString()), contact2.getExtension(), contact2.getEmail(), Boolean.valueOf(contact2.isStarred()), contact2.getTags(), contact2.getChatAvailable(), contact2 instanceof ServerContact ? ((ServerContact) contact2).getId() : str, ""));
                return;
            default:
                Contact contact3 = (Contact) obj;
                TabFragment.State state3 = ContactFragment.screenState;
                String str2 = "" + System.currentTimeMillis();
                arrayList.add(new ServerContact(contact3.getFirstName(), contact3.getLastName(), contact3.getWorkNumber(), FormatPhoneNumber.format(contact3.getCellNumber()), FormatPhoneNumber.format(contact3.getHomeNumber()), FormatPhoneNumber.format(contact3.getPresenceString()), contact3.getExtension(), contact3.getEmail(), Boolean.valueOf(contact3.isStarred()), contact3.getTags(), contact3.getChatAvailable(), contact3 instanceof ServerContact ? ((ServerContact) contact3).getId() : str2, ""));
                return;
        }
    }
}
