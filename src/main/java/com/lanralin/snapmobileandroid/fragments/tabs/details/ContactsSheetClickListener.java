/*
 * Click listener for voicemail details with two actions chosen by id. Id 0 builds and shows a
 * bottom sheet for picking a contact. It copies the static contact lists into local lists, sorts
 * them and wraps each in a CallAutocompleteAdapter stored on the fragment. It then wires a search
 * view, a source spinner and a close button to helper listeners built with the fragment. Any other
 * id opens the number type dialog, and the chosen type goes to AddContactNavigation to open
 * add-contact from voicemail.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.adapters.CallAutocompleteAdapter;
import com.lanralin.snapmobileandroid.helpers.BottomSheetDialogKt;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;

public final class ContactsSheetClickListener implements View.OnClickListener {
    /** Selects between the contacts sheet and the number type dialog. */
    public final int id;
    public final VoicemailDetailsFragment fragment;
    public ContactsSheetClickListener(VoicemailDetailsFragment voicemailDetailsFragment, int id) {
        this.id = id;
        this.fragment = voicemailDetailsFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                VoicemailDetailsFragment voicemailDetailsFragment = this.fragment;
                View sheetView = voicemailDetailsFragment.getLayoutInflater().inflate(R.layout.contacts_bottom_sheet_toolbar, null);
                RecyclerView recyclerView = (RecyclerView) sheetView.findViewById(R.id.contacts_recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(voicemailDetailsFragment.getContext()));
                recyclerView.setHasFixedSize(true);
                // The combined list holds server contacts, then my contacts, then phone contacts
                // when permission is granted. It is sorted below, so this order does not last.
                ArrayList allContacts = new ArrayList(ServerContact.serverContacts);
                allContacts.addAll(ServerContact.myContacts);
                if (voicemailDetailsFragment.hasContactsPermission()) {
                    allContacts.addAll(PhoneContact.myPhoneContacts);
                }
                // Separate copies back the per-source adapters, so sorting one list does not
                // reorder another or the static lists.
                ArrayList serverContacts = new ArrayList(ServerContact.serverContacts);
                ArrayList myContacts = new ArrayList(ServerContact.myContacts);
                ArrayList phoneContacts;
                // Without contacts permission the phone list is empty rather than null, so its
                // adapter can still be built.
                if (voicemailDetailsFragment.hasContactsPermission()) {
                    phoneContacts = new ArrayList(PhoneContact.myPhoneContacts);
                } else {
                    phoneContacts = new ArrayList();
                }
                // A failed sort is caught and logged, and the sheet still opens; any list not yet
                // sorted keeps its copied order.
                try {
                    allContacts.sort(new ContactComparator(1, true));
                    // The locks are held while each local copy is sorted; the static lists
                    // themselves are not changed here.
                    synchronized (ServerContact.MY_SERVER_CONTACTS_LOCK) {
                        serverContacts.sort(new ContactComparator(1, true));
                    }
                    synchronized (ServerContact.MY_CONTACTS_LOCK) {
                        myContacts.sort(new ContactComparator(1, true));
                    }
                    Log.info("VoicemailDetailsFragment", "Sorting completed");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("VoicemailDetailsFragment", "Sorting failed");
                }

                // One listener instance serves all four adapters, so picking a contact acts the
                // same whichever source is shown.
                VoicemailContactItemClickListener contactSelectListener = new VoicemailContactItemClickListener(voicemailDetailsFragment);
                voicemailDetailsFragment.allCallsAdapter = new CallAutocompleteAdapter(allContacts, contactSelectListener, null);
                voicemailDetailsFragment.contactsAdapter = new CallAutocompleteAdapter(serverContacts, contactSelectListener, null);
                voicemailDetailsFragment.favoritesAdapter = new CallAutocompleteAdapter(myContacts, contactSelectListener, null);
                voicemailDetailsFragment.phoneContactsAdapter = new CallAutocompleteAdapter(phoneContacts, contactSelectListener, null);
                Context context = voicemailDetailsFragment.requireContext();
                // Stored on the fragment so the dialog can be reached through it after this method
                // returns.
                voicemailDetailsFragment.bottomSheetDialog = new BottomSheetDialog(context);
                voicemailDetailsFragment.bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                // The expanded state, a peek height of 0 and hideable false keep the sheet at full
                // height instead of a collapsed peek.
                voicemailDetailsFragment.bottomSheetDialog.getBehavior().setPeekHeight(0);
                voicemailDetailsFragment.bottomSheetDialog.getBehavior().setHideable(false);
                Toolbar toolbar = (Toolbar) sheetView.findViewById(R.id.toolbar);
                toolbar.inflateMenu(R.menu.search_menu);
                // "search" is the SEARCH_SERVICE name, which yields the SearchManager that
                // supplies the search view's searchable info.
                SearchManager searchManager = (SearchManager) voicemailDetailsFragment.getContext().getSystemService("search");
                MenuItem searchItem = toolbar.getMenu().findItem(R.id.bottom_sheet_search);
                // The menu item or its action view may be missing. Both search setup steps are
                // then skipped.
                SearchView searchView = searchItem != null ? (SearchView) searchItem.getActionView() : null;
                if (searchView != null) {
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(voicemailDetailsFragment.getActivity().getComponentName()));
                }
                VoicemailSearchListener queryTextListener = new VoicemailSearchListener(voicemailDetailsFragment);
                if (searchView != null) {
                    searchView.setOnQueryTextListener(queryTextListener);
                }
                ((ImageButton) sheetView.findViewById(R.id.close_bottom_sheet)).setOnClickListener(new SheetDismissListener(voicemailDetailsFragment));
                Spinner spinner = (Spinner) sheetView.findViewById(R.id.bottom_sheet_nav_spinner);
                View emptyView = sheetView.findViewById(R.id.contact_empty_view);
                voicemailDetailsFragment.permissionText = (TextView) sheetView.findViewById(R.id.contact_empty_text);
                // Residential users get a single my-contacts option; other users get
                // contact_array_without_shared.
                String[] contactOptions = !User.user.isResidential ? voicemailDetailsFragment.getResources().getStringArray(R.array.contact_array_without_shared) : new String[1];
                if (User.user.isResidential) {
                    contactOptions[0] = voicemailDetailsFragment.getResources().getString(R.string.my_contacts);
                }
                // For non-residential users the array's last entry is left out: with N entries the
                // loop copies indexes 0 to N-2, so 3 entries give 2 options. Residential users
                // keep their one entry.
                String[] options = !User.user.isResidential ? new String[contactOptions.length - 1] : new String[1];
                for (int i = 0; i < options.length; i++) {
                    options[i] = contactOptions[i];
                }
                ArrayAdapter optionsAdapter = new ArrayAdapter<>(voicemailDetailsFragment.getContext(), R.layout.spinner_toolbar, options);
                optionsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                spinner.setAdapter(optionsAdapter);
                spinner.setOnItemSelectedListener(new ForwardSourceSelectedListener(voicemailDetailsFragment, recyclerView, emptyView));
                // The sheet first shows the server contacts adapter.
                recyclerView.setAdapter(voicemailDetailsFragment.contactsAdapter);
                voicemailDetailsFragment.bottomSheetDialog.setOnCancelListener(new DialogCancelListener(1));
                voicemailDetailsFragment.bottomSheetDialog.setOnDismissListener(new DialogDismissListener(1));
                voicemailDetailsFragment.bottomSheetDialog.setContentView(sheetView);
                // Behaviour settings are applied again after setContentView, and dragging is
                // turned off so the sheet cannot be dragged.
                voicemailDetailsFragment.bottomSheetDialog.getBehavior().setDraggable(false);
                voicemailDetailsFragment.bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                // ColorDrawable(0) is fully transparent, so only the sheet layout's own background
                // shows.
                voicemailDetailsFragment.bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                voicemailDetailsFragment.bottomSheetDialog.show();
                return;
            default:
                // AddContactNavigation with id 1 casts its target to VoicemailDetailsFragment, so
                // this fragment must be passed as the target.
                BottomSheetDialogKt.showNumberTypeDialog(this.fragment.requireContext(),
                        this.fragment.contact, false, new AddContactNavigation(this.fragment, 1));
        }
    }
}
