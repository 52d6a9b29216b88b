/*
 * Opens the forward dialog for one voicemail. It resets the adapter's pick state, lists the server
 * contacts that have an extension in a new ContactAdapter stored on the adapter, wires the search
 * view to filter that list, and shows an AlertDialog with Forward and Cancel. Picks come back
 * through the adapter's onContactClicked. The Forward button's real handler is attached only after
 * the dialog is shown.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.Voicemail;

import java.util.ArrayList;

class VoicemailAdapter$4 implements View.OnClickListener {
    public final VoicemailAdapter adapter;
    public final Voicemail voicemail;

    public VoicemailAdapter$4(VoicemailAdapter voicemailAdapter, Voicemail voicemail) {
        this.adapter = voicemailAdapter;
        this.voicemail = voicemail;
    }

    @Override
    public void onClick(View v) {
        // These fields live on the adapter and Forward checks contactSelected, so state left over
        // from an earlier dialog must be cleared here.
        this.adapter.contactSelected = false;
        this.adapter.searchQuery = "";
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.adapter.activity);
        dialogBuilder.setTitle(R.string.forward_voicemail_title);
        View dialogView = this.adapter.layoutInflater.inflate(R.layout.dialog_forward_voicemail, null);
        RecyclerView rvContact = (RecyclerView) dialogView.findViewById(R.id.contact_data_forward_voicemail);
        rvContact.setLayoutManager(new LinearLayoutManager(this.adapter.activity));
        rvContact.setHasFixedSize(true);
        // Only contacts with an extension can receive a forwarded voicemail
        ArrayList<Contact> serverContacts = new ArrayList<>();
        // The domain's users as read since the main screen started, whichever tab read them.
        ArrayList<Contact> loaded = ServerContact.serverContacts;
        for (int i = 0; i < loaded.size(); i++) {
            // A null extension is kept, since "".equals(null) is false; extensions "101", "" and
            // null keep two of the three contacts.
            if (!"".equals(loaded.get(i).getExtension())) {
                serverContacts.add(loaded.get(i));
            }
        }
        // The adapter itself is the click callback, so onContactClicked receives picks from this
        // list.
        this.adapter.contactAdapter = new ContactAdapter(serverContacts, this.adapter, false, null);
        // Each opening replaces contactAdapter, so the filter and cancel handlers always act on
        // the newest dialog's list.
        rvContact.setAdapter(this.adapter.contactAdapter);
        // "search" is Context.SEARCH_SERVICE; the info comes from the activity's searchable
        // configuration.
        SearchableInfo info = ((SearchManager) this.adapter.activity.getSystemService("search")).getSearchableInfo(this.adapter.activity.getComponentName());
        this.adapter.searchView = (SearchView) dialogView.findViewById(R.id.forwardVoicemailSearch);
        this.adapter.searchView.setSearchableInfo(info);
        try {
            this.adapter.searchView.findViewById(R.id.lv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.adapter.searchView.setOnQueryTextListener(new VoicemailAdapter$4$1(this));
        this.adapter.searchView.setOnClickListener(new VoicemailAdapter$4$2(this));
        rvContact.setClickable(false);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton(R.string.forward, new VoicemailAdapter$4$4());
        dialogBuilder.setNegativeButton(R.string.cancel, new VoicemailAdapter$4$5(this));
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // -1 is DialogInterface.BUTTON_POSITIVE. getButton works only after show(), and replacing
        // its listener removes the automatic dismiss, so a failed forward keeps the dialog open.
        dialog.getButton(-1).setOnClickListener(new VoicemailAdapter$4$6(this, dialog, dialogView));
    }
}
