/*
 * Pushes each LiveData value into one of two detail fragments, choosing the branch by the id given
 * at construction. With id 0 the value is a media list: its size is logged and a copy is handed to
 * the fragment's mmsAdapter. Any other id treats the value as a Contact. The Contact replaces the
 * fragment's contact, refreshes the edit and delete row subtitles, rebuilds the number rows,
 * resets custom number rows when they changed, and rebuilds the email rows and their separator
 * line. The observer writes straight into the fragment's public fields and views, and it uses
 * emailLayout and rootView without null checks, so both must be set before a contact arrives.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ListAdapter;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.databinding.ItemContactDetailsBinding;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.objects.ContactDetailsBinding;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * LiveData observer that refreshes one of two detail screens. Id 0 expects
 * ChatAndSMSDetailsFragment with a List of media; any other id expects ContactDetailsFragment with
 * a Contact.
 */
public final class ChatOrContactDetailsObserver implements Observer {
    /** Selects which fragment's data this observer handles. */
    public final int id;
    /**
     * Cast in onChanged to the fragment type that the id selects, so a fragment of the other type
     * throws ClassCastException on the first update.
     */
    public final Fragment fragment;
    public ChatOrContactDetailsObserver(Fragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        // Stays 0 when the list is null. The contact branch never reads it.
        int size = 0;
        switch (this.id) {
            case 0:
                ChatAndSMSDetailsFragment chatAndSMSDetailsFragment = (ChatAndSMSDetailsFragment) this.fragment;
                List media = (List) value;
                int messageCount = ChatAndSMSDetailsFragment.messageCount;
                StringBuilder sb = new StringBuilder("media observer, size: ");
                // A null list is logged as size 0 and is not submitted to the adapter.
                if (media != null) {
                    size = media.size();
                }
                sb.append(size);
                Log.info("ChatAndSMSDetailsFrag", sb.toString());
                ListAdapter mmsAdapter = chatAndSMSDetailsFragment.mmsAdapter;
                if (mmsAdapter != null && media != null) {
                    // A fresh copy is submitted because ListAdapter skips diffing when it is
                    // handed the same list instance.
                    mmsAdapter.submitList(new ArrayList<>(media));
                }
                break;
            default:
                ContactDetailsFragment contactDetailsFragment = (ContactDetailsFragment) this.fragment;
                Contact contact = (Contact) value;
                // The previous contact is kept so its custom numbers and emails can be compared
                // with the new ones below.
                Contact previousContact = contactDetailsFragment.contact;
                // Stored before anything is rebuilt, because the rest of this branch reads
                // contactDetailsFragment.contact rather than the local value.
                contactDetailsFragment.contact = contact;
                // Becomes true only when both the old and new contacts are PhoneContacts with
                // equal custom numbers. It stays false by default, so any other pairing clears the
                // custom rows.
                boolean sameCustomNumbers = false;
                if (contact != null) {
                    // The delete row label is refreshed only for server contacts whose presence is
                    // -1.
                    if (contactDetailsFragment.isServerContact && contact.presence == -1) {
                        ContactDetailsBinding deleteBinding = contactDetailsFragment.deleteBinding;
                        if (deleteBinding != null) {
                            deleteBinding.subtitle = contact.getWholeName(contactDetailsFragment.getContext());
                        }
                    }
                    ContactDetailsBinding editBinding = contactDetailsFragment.editBinding;
                    if (editBinding != null) {
                        // Unlike the delete row, the edit row subtitle is refreshed for every
                        // non-null contact.
                        editBinding.subtitle = contactDetailsFragment.contact.getWholeName(contactDetailsFragment.getContext());
                    }
                }
                // With no number layout the whole number section is skipped, including the custom
                // number reset.
                if (contactDetailsFragment.numberLayout != null) {
                    contactDetailsFragment.numberLabelsShown = false;
                    // Number rows are rebuilt from scratch in the fixed order extension, work,
                    // cell, home. Clearing numberLabelsShown first lets the next added row act as
                    // the first one.
                    contactDetailsFragment.numberLayout.removeAllViews();
                    // Example: a PhoneContact with only a cell number gets just addNumberRow(2),
                    // while a ServerContact with an extension and a work number gets rows 0 then
                    // 1.
                    Contact currentContact = contactDetailsFragment.contact;
                    // Only server contacts show an extension row.
                    if ((currentContact instanceof ServerContact) && !currentContact.getExtension().equals("")) {
                        contactDetailsFragment.addNumberRow(0);
                    }
                    if (!contactDetailsFragment.contact.getWorkNumber().equals("")) {
                        contactDetailsFragment.addNumberRow(1);
                    }
                    if (!contactDetailsFragment.contact.getCellNumber().equals("")) {
                        contactDetailsFragment.addNumberRow(2);
                    }
                    if (!contactDetailsFragment.contact.getHomeNumber().equals("")) {
                        contactDetailsFragment.addNumberRow(3);
                    }
                    // Custom number rows are hidden unless both the old and new contacts are
                    // PhoneContacts with equal customNumbers.
                    if ((previousContact instanceof PhoneContact) && (contactDetailsFragment.contact instanceof PhoneContact) && ((PhoneContact) previousContact).customNumbers.equals(((PhoneContact) contactDetailsFragment.contact).customNumbers)) {
                        sameCustomNumbers = true;
                    }
                    if (!sameCustomNumbers) {
                        // Only hasValue is cleared. The bindings stay in customNumberBindings, and
                        // null entries are passed over.
                        Iterator it = contactDetailsFragment.customNumberBindings.iterator();
                        while (it.hasNext()) {
                            ContactDetailsBinding customNumberBinding = (ContactDetailsBinding) it.next();
                            if (customNumberBinding != null) {
                                customNumberBinding.hasValue = false;
                            }
                        }
                    }
                }
                // This dereferences previousContact, so it assumes a contact was already set before
                // this update.
                ArrayList previousEmails = previousContact.getAllEmails() != null ? previousContact.getAllEmails() : new ArrayList();
                // Null email lists are treated as empty, so the size checks below work for either
                // contact.
                ArrayList allEmails = contactDetailsFragment.contact.getAllEmails() != null ? contactDetailsFragment.contact.getAllEmails() : new ArrayList();
                // The separator line is shown when the old contact had no emails. It is hidden
                // only when the old contact had emails and the new one has none.
                if (previousEmails.size() == 0) {
                    contactDetailsFragment.rootView.findViewById(R.id.email_layout_line).setVisibility(View.VISIBLE);
                } else if (allEmails.size() == 0) {
                    contactDetailsFragment.rootView.findViewById(R.id.email_layout_line).setVisibility(View.GONE);
                }
                // Clearing emailsShown lets the first email row built below carry the icon and the
                // first flag.
                contactDetailsFragment.emailsShown = false;
                // Every update rebuilds the email rows from scratch, so rows from the previous
                // contact do not remain.
                contactDetailsFragment.emailLayout.removeAllViews();
                // The loop is bounded by the email field but indexes getAllEmails(), so both must
                // hold the same entries in the same order.
                if (contactDetailsFragment.contact.email.size() > 0) {
                    contactDetailsFragment.rootView.findViewById(R.id.contact_details_email_layout).setVisibility(View.VISIBLE);
                    // Builds one row per email. Blank entries still add a row, but that row is
                    // made invisible.
                    for (int i = 0; i < contactDetailsFragment.contact.email.size(); i++) {
                        // Inflated without attaching to the container and then added to
                        // emailLayout by hand further down.
                        ItemContactDetailsBinding itemContactDetailsBinding = (ItemContactDetailsBinding) DataBindingUtil.inflate(contactDetailsFragment.getLayoutInflater(), R.layout.item_contact_details, contactDetailsFragment.container, false);
                        // A new binding is made for each row, so after the loop emailBinding holds
                        // the last row's binding.
                        contactDetailsFragment.emailBinding = new ContactDetailsBinding();
                        itemContactDetailsBinding.setClickHandler(contactDetailsFragment.clickHandler);
                        contactDetailsFragment.emailBinding.rowType = 1;
                        contactDetailsFragment.emailBinding.actionRow = true;
                        itemContactDetailsBinding.setClickHandler(contactDetailsFragment.clickHandler);
                        if (!contactDetailsFragment.emailsShown) {
                            contactDetailsFragment.emailsShown = true;
                            contactDetailsFragment.emailBinding.firstInSection = true;
                            contactDetailsFragment.emailBinding.showIcon = true;
                            contactDetailsFragment.emailBinding.iconRes = R.drawable.ic_email;
                        }
                        Contact currentContact = contactDetailsFragment.contact;
                        if (currentContact == null || currentContact.getAllEmails().get(i).trim().equals("")) {
                            contactDetailsFragment.emailBinding.hasValue = false;
                        } else {
                            contactDetailsFragment.emailBinding.title = contactDetailsFragment.contact.getAllEmails().get(i);
                            contactDetailsFragment.emailBinding.subtitle = contactDetailsFragment.getResources().getString(R.string.email);
                            itemContactDetailsBinding.setTitle(contactDetailsFragment.contact.getAllEmails().get(i));
                        }
                        itemContactDetailsBinding.setDetailsBinding(contactDetailsFragment.emailBinding);
                        contactDetailsFragment.emailLayout.addView(itemContactDetailsBinding.getRoot());
                    }
                    break;
                } else {
                    // With no emails, both the email section and its separator line are hidden.
                    contactDetailsFragment.rootView.findViewById(R.id.contact_details_email_layout).setVisibility(View.GONE);
                    contactDetailsFragment.rootView.findViewById(R.id.email_layout_line).setVisibility(View.GONE);
                    break;
                }
        }
    }
}
