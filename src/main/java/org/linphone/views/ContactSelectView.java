/*
 * View wrapper that inflates the contact_selected layout, sets its label to a contact's name or
 * address, and attaches a click listener to the delete button.
 */
package org.linphone.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.contacts.ContactAddress;
import org.linphone.contacts.LinphoneContact;

public class ContactSelectView extends View {
    public final TextView sipUriText;
    public final ImageView deleteButton;

    public ContactSelectView(LinphoneActivity activity) {
        super(activity);
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because it is inflated without a parent, the layout is not attached to this View. Only
        // references to its two children are kept.
        View viewInflated = inflater.inflate(R.layout.contact_selected, null);
        sipUriText = viewInflated.findViewById(R.id.sipUri);
        deleteButton = viewInflated.findViewById(R.id.contactChatDelete);
    }

    public void setContactName(ContactAddress address) {
        LinphoneContact linphoneContact = address.contact;
        // A linked contact shows its full name; otherwise the raw address string is shown.
        if (linphoneContact != null) {
            sipUriText.setText(linphoneContact.fullName);
        } else {
            LinphoneManager.getInstance().core.createFriendWithAddress(address.getAddressString()).getName();
            sipUriText.setText(address.getAddressString());
        }
    }

    /**
     * Only the delete button receives the listener.
     */
    public void setListener(OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }
}
