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

/**
 * Id 0 opens the contact picker bottom sheet; any other id opens the number type dialog that leads
 * to add-contact.
 */
public final class ContactsSheetClickListener implements View.OnClickListener {
    /** Selects between the contacts sheet and the number type dialog. */
    public final int id;
    public final VoicemailDetailsFragment fragment;
    public ContactsSheetClickListener(VoicemailDetailsFragment voicemailDetailsFragment, int i) {
        this.id = i;
        this.fragment = voicemailDetailsFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                VoicemailDetailsFragment voicemailDetailsFragment = this.fragment;
                View inflate = voicemailDetailsFragment.getLayoutInflater().inflate(R.layout.contacts_bottom_sheet_toolbar, null);
                RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.contacts_recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(voicemailDetailsFragment.getContext()));
                recyclerView.setHasFixedSize(true);
                // The "all" list merges server contacts, personal contacts and, only with
                // permission, phone contacts. Each list is copied so sorting here leaves the
                // shared static lists unchanged.
                ArrayList arrayList = new ArrayList(ServerContact.serverContacts);
                arrayList.addAll(ServerContact.myContacts);
                if (voicemailDetailsFragment.hasContactsPermission()) {
                    arrayList.addAll(PhoneContact.myPhoneContacts);
                }
                ArrayList arrayList2 = new ArrayList(ServerContact.serverContacts);
                ArrayList arrayList3 = new ArrayList(ServerContact.myContacts);
                ArrayList arrayList4;
                if (voicemailDetailsFragment.hasContactsPermission()) {
                    arrayList4 = new ArrayList(PhoneContact.myPhoneContacts);
                } else {
                    arrayList4 = new ArrayList();
                }
                try {
                    // A sort failure is only logged; the adapters then use whatever order the
                    // copies had.
                    arrayList.sort(new ContactComparator(1, true));
                    synchronized (ServerContact.MY_SERVER_CONTACTS_LOCK) {
                        arrayList2.sort(new ContactComparator(1, true));
                    }
                    synchronized (ServerContact.MY_CONTACTS_LOCK) {
                        arrayList3.sort(new ContactComparator(1, true));
                    }
                    Log.info("VoicemailDetailsFragment", "Sorting completed");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("VoicemailDetailsFragment", "Sorting failed");
                }

                VoicemailContactItemClickListener contactSelectListener = new VoicemailContactItemClickListener(voicemailDetailsFragment);
                voicemailDetailsFragment.allCallsAdapter = new CallAutocompleteAdapter(arrayList, contactSelectListener, null);
                voicemailDetailsFragment.contactsAdapter = new CallAutocompleteAdapter(arrayList2, contactSelectListener, null);
                voicemailDetailsFragment.favoritesAdapter = new CallAutocompleteAdapter(arrayList3, contactSelectListener, null);
                voicemailDetailsFragment.phoneContactsAdapter = new CallAutocompleteAdapter(arrayList4, contactSelectListener, null);
                Context requireContext = voicemailDetailsFragment.requireContext();
                voicemailDetailsFragment.bottomSheetDialog = new BottomSheetDialog(requireContext);
                // The sheet opens expanded with peek height 0 and cannot be skipped past.
                voicemailDetailsFragment.bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                voicemailDetailsFragment.bottomSheetDialog.getBehavior().setPeekHeight(0);
                voicemailDetailsFragment.bottomSheetDialog.getBehavior().setHideable(false);
                Toolbar toolbar = (Toolbar) inflate.findViewById(R.id.toolbar);
                toolbar.inflateMenu(R.menu.search_menu);
                SearchManager searchManager = (SearchManager) voicemailDetailsFragment.getContext().getSystemService("search");
                MenuItem findItem = toolbar.getMenu().findItem(R.id.bottom_sheet_search);
                SearchView searchView = findItem != null ? (SearchView) findItem.getActionView() : null;
                if (searchView != null) {
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(voicemailDetailsFragment.getActivity().getComponentName()));
                }
                VoicemailSearchListener queryTextListener = new VoicemailSearchListener(voicemailDetailsFragment);
                if (searchView != null) {
                    searchView.setOnQueryTextListener(queryTextListener);
                }
                ((ImageButton) inflate.findViewById(R.id.close_bottom_sheet)).setOnClickListener(new SheetDismissListener(voicemailDetailsFragment));
                Spinner spinner = (Spinner) inflate.findViewById(R.id.bottom_sheet_nav_spinner);
                View findViewById = inflate.findViewById(R.id.contact_empty_view);
                voicemailDetailsFragment.permissionText = (TextView) inflate.findViewById(R.id.contact_empty_text);
                // Residential users get only a "My contacts" entry.
                String[] stringArray = !User.user.isResidential ? voicemailDetailsFragment.getResources().getStringArray(R.array.contact_array_without_shared) : new String[1];
                if (User.user.isResidential) {
                    stringArray[0] = voicemailDetailsFragment.getResources().getString(R.string.my_contacts);
                }
                // Non-residential users see the array minus its last entry, so a 4-entry array
                // yields 3 options.
                String[] strArr = !User.user.isResidential ? new String[stringArray.length - 1] : new String[1];
                for (int i = 0; i < strArr.length; i++) {
                    strArr[i] = stringArray[i];
                }
                ArrayAdapter arrayAdapter = new ArrayAdapter<>(voicemailDetailsFragment.getContext(), R.layout.spinner_toolbar, strArr);
                arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                spinner.setAdapter(arrayAdapter);
                spinner.setOnItemSelectedListener(new ForwardSourceSelectedListener(voicemailDetailsFragment, recyclerView, findViewById));
                // The contacts adapter is shown first, before any spinner selection.
                recyclerView.setAdapter(voicemailDetailsFragment.contactsAdapter);
                voicemailDetailsFragment.bottomSheetDialog.setOnCancelListener(new DialogCancelListener(1));
                voicemailDetailsFragment.bottomSheetDialog.setOnDismissListener(new DialogDismissListener(1));
                voicemailDetailsFragment.bottomSheetDialog.setContentView(inflate);
                // State 3 is applied again after setContentView, since the content is only
                // attached at this point.
                voicemailDetailsFragment.bottomSheetDialog.getBehavior().setDraggable(false);
                voicemailDetailsFragment.bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                // A transparent window background lets the sheet layout's own shape show through.
                voicemailDetailsFragment.bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                voicemailDetailsFragment.bottomSheetDialog.show();
                return;
            default:
                // The chosen type goes to AddContactNavigation id 1, which expects this fragment.
                BottomSheetDialogKt.showNumberTypeDialog(this.fragment.requireContext(),
                        this.fragment.contact, false, new AddContactNavigation(this.fragment, 1));
        }
    }
}
