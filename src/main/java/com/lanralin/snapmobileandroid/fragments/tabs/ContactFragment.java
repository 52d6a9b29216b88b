/*
 * Shows the contacts tab: one contact group at a time in a RecyclerView, chosen from a spinner in
 * the activity toolbar, with search, a sort submenu, pull-to-refresh, a dialpad button and a
 * back-to-call button. Group lists arrive through ContactFragmentViewModel LiveData observers, and
 * presence and chat data arrive from PresenceAvailabilityViewModel. processServerContacts copies
 * and sorts the static ServerContact lists, posts them back to that LiveData and builds the merged
 * group. selectContactType, onContactsUpdated and the search reset each copy the current group's
 * list and hand it to showContacts, which posts it to the adapter. screenState moves from START to
 * LOADING to DATA, and updateViewState turns it into the loading, content or empty views. Much of
 * the state is static and so shared by every instance; onCreate and onDestroy reset only part of
 * it.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bridge.CallbackAdapter;

import contacts.ContactClickListener;
import contacts.ContactLiveDataObserver;
import contacts.ContactRefreshRunnable;
import contacts.ContactStateObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transition.MaterialSharedAxis;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.adapters.ContactAdapter;
import com.lanralin.snapmobileandroid.helpers.AnalyticsHelper;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.Domain;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.objects.OnContactItemClicked;
import com.lanralin.snapmobileandroid.objects.ViewModelFactory;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.utilities.HapticEngine;
import com.lanralin.snapmobileandroid.utilities.OnSingleClickListener;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;
import com.lanralin.snapmobileandroid.viewModels.ContactFragmentViewModel;
import com.lanralin.snapmobileandroid.viewModels.PresenceAvailabilityViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.call.CallActivity;

/**
 * Implements both AdapterView.OnItemClickListener and OnContactItemClicked; both paths build the
 * same bundle and navigate to the contact detail screen.
 */
public class ContactFragment extends Fragment implements
        AdapterView.OnItemClickListener, OnContactItemClicked {

    /**
     * Set to a group label by selectContactType and onCreate; within this class it is only written
     * and logged.
     */
    public String screenName = "";

    // Data
    public ArrayList serverContacts = new ArrayList<>();
    /**
     * Each caller of showContacts passes a new ArrayList copy of one of these fields, so the
     * adapter never gets the field object itself. processServerContacts reassigns allContacts and
     * residentialContacts, and the presence and status observers in onCreate edit serverContacts
     * and allContacts in place.
     */
    public ArrayList myContacts = new ArrayList<>();
    public ArrayList sharedContacts = new ArrayList<>();
    /**
     * The merged group shown as group 0 for non-residential users; processServerContacts replaces
     * it with the result of ContactFragmentViewModel.mergeContacts.
     */
    public ArrayList allContacts = new ArrayList<>();
    public ArrayList phoneContacts = new ArrayList<>();
    /**
     * Group 0 for residential users: the profile contacts from contactsLiveData plus the
     * favorites, sorted together in processServerContacts.
     */
    public ArrayList residentialContacts = new ArrayList<>();
    /**
     * Spinner position of the group on screen. Non-residential users get 0 all, 1 my contacts, 2
     * server, 3 shared and 4 phone. Residential users get 0 combined, 1 phone and 2 my contacts.
     * It is static, so static helpers such as buildContactList and the LiveData observers read the
     * same value as the instance.
     */
    public static int contactType;
    /**
     * Saved just before navigating to contact details; onResume passes it to selectContactType so
     * the user comes back to the same group.
     */
    public static int savedContactType;
    /**
     * Set before the asynchronous phone contact fetch starts. Nothing in this class sets it back
     * to false, so each instance starts that fetch at most once.
     */
    public boolean personalContactsRetrieved = false;


    // UI State
    public static TabFragment.State screenState = TabFragment.State.START;
    /**
     * True for server-backed groups and false for the phone group. It decides the empty text,
     * whether the add button shows and whether updateViewState accepts a group's list as content.
     */
    public static boolean serverShown = true;
    /**
     * Set by the pull-to-refresh listeners and cleared in processServerContacts. While it is true,
     * updateViewState keeps the full-screen loading view hidden, so only the swipe indicator
     * shows.
     */
    public static boolean refreshing = false;
    /**
     * Keys are contactType values and values are the first visible adapter position. The map is
     * raw, so restoreScrollPosition unboxes each value and uses 0 for a group that has never
     * scrolled.
     */
    public static Map scrollPositions = new HashMap<>();
    /**
     * One direction flag for each sort option. Each tap on the matching menu item flips it; true
     * draws the up arrow when a title is forced, false the down arrow.
     */
    public static boolean sortOnline = true;
    public static boolean sortFirstName = true;
    public static boolean sortLastName = true;
    public static boolean sortExtension = true;
    // Whether the fragment is currently visible
    public static boolean fragmentVisible = false;
    // Notified whenever the fragment becomes visible
    public final Object lock = new Object();
    /**
     * Static handle to the latest instance, set in onCreate, onCreateView, onResume and
     * setUserVisibleHint. processServerContacts reads it to get a Context for a repeat fetch.
     */
    public static ContactFragment instance = null;
    /**
     * Together with the checks in onQueryTextChange this tracks whether the search box is empty.
     * An empty query restores the full group list; any other text filters the adapter.
     */
    public boolean queryEmpty = true;
    public Boolean sortChanged = false;

    // ViewModel
    public ContactFragmentViewModel viewModel;
    /**
     * Built from the Application in onCreate and used to create the activity-scoped
     * ContactFragmentViewModel.
     */
    public ViewModelFactory viewModelFactory;

    /**
     * Handed to the ContactAdapter at construction. Each run queues a ContactFragmentResetTask on
     * the RecyclerView's message queue, so the task runs on the UI thread after the current work.
     */
    public final Runnable recyclerRunnable = new Runnable() {
        @Override
        public void run() {
            // The view is null before onCreateView and after the view is torn down; nothing is
            // queued in that case.
            if (recyclerView != null) {
                recyclerView.post(new ContactFragmentResetTask(ContactFragment.this));
            }
        }
    };

    // Shared Preferences
    public SharedPreferences preferences;

    // UI Components
    public View loadingView;
    public SwipeRefreshLayout dataRefreshLayout;
    public SwipeRefreshLayout emptyRefreshLayout;
    public RecyclerView recyclerView;
    public View emptyView;
    public TextView emptyText;
    public Button emptyButton;
    public MenuItem addContactItem;
    public MenuItem sortItem;
    public CustomSpinner spinner;
    public MenuProvider menuProvider;
    public FloatingActionButton dialpadButton;
    public FloatingActionButton backToCallButton;
    public ContactAdapter adapter;

    /* Lifecycle Methods */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts into option menu callbacks, so onOptionsItemSelected receives the add and sort
        // items.
        setHasOptionsMenu(true);
        screenName = "Server";

        // Private app preferences file. It stores the permission flags read and written by
        // checkContactPermission, selectContactType and onFragmentVisible.
        preferences = getActivity().getSharedPreferences(
                getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);

        viewModelFactory = new ViewModelFactory(getActivity().getApplication());
        // Scoped to the activity, so the same ViewModel and its LiveData are shared with other
        // fragments of that activity and outlive this fragment.
        viewModel = new ViewModelProvider(requireActivity(), viewModelFactory).get(ContactFragmentViewModel.class);

        ServerContact.resetContactNumber();
        // Every new instance starts on group 0; onResume then moves to savedContactType.
        contactType = 0;
        // A reply that reached an earlier page (kept as instance) after it was gone may have moved
        // the state: this page loads from START.
        screenState = TabFragment.State.START;
        // Made here rather than in onCreateView, so the adapter and its data survive a view
        // rebuild and onCreateView only has to attach it.
        adapter = new ContactAdapter(new ArrayList<>(), this, false, recyclerRunnable);

        // Observe contact data.
        ContactLiveDataObserver serverObserver = new ContactLiveDataObserver(this, 0);
        // Each observer gets this fragment and its own integer code, one for each LiveData stream
        // below.
        ContactLiveDataObserver savedObserver = new ContactLiveDataObserver(this, 1);
        ContactLiveDataObserver favoritesObserver = new ContactLiveDataObserver(this, 2);
        ContactLiveDataObserver searchObserver = new ContactLiveDataObserver(this, 3);
        ContactStateObserver phoneObserver = new ContactStateObserver(0);
        ContactStateObserver sharedObserver = new ContactStateObserver(1);
        ContactLiveDataObserver errorObserver = new ContactLiveDataObserver(this, 4);
        // These observers use this fragment as owner, so they are removed when this fragment is
        // destroyed.
        viewModel.contactsLiveData.observe(this, new ContactLiveDataObserver(this, 5));
        viewModel.serverContactsLiveData.observe(this, serverObserver);
        viewModel.savedContactsLiveData.observe(this, savedObserver);
        viewModel.favoritesLiveData.observe(this, favoritesObserver);
        viewModel.searchLiveData.observe(this, searchObserver);
        viewModel.phoneContactsLiveData.observe(this, phoneObserver);
        viewModel.sharedContactsLiveData.observe(this, sharedObserver);
        viewModel.errorLiveData.observe(this, errorObserver);

        // Observe presence and chat data.
        PresenceAvailabilityViewModel vm = new ViewModelProvider(requireActivity()).get(PresenceAvailabilityViewModel.class);
        // Maps extension to presence. For each entry, every ServerContact with that extension in
        // serverContacts and allContacts gets the new presence. The visible row is redrawn only
        // when the list being edited is the one on screen: group 2 for serverContacts, group 0 for
        // allContacts.
        vm.availabilityLiveData.observe(this, presenceAvailabilityData -> {
            // While the tab is hidden this emission is skipped, not queued; the lists pick up
            // presence only from an emission that arrives while visible.
            if (!ContactFragment.fragmentVisible) {
                return;
            }
            // Nested loops. For example, 3 extensions against 200 server contacts make 600
            // comparisons in this loop, and as many again for allContacts.
            for (String extension : presenceAvailabilityData.keySet()) {
                String presence = presenceAvailabilityData.get(extension);
                for (int i = 0; i < serverContacts.size(); i++) {
                    ServerContact contact = null;
                    if (serverContacts.get(i) instanceof ServerContact) {
                        contact = (ServerContact) serverContacts.get(i);
                    }
                    if (contact != null && contact.getExtension().equals(extension)) {
                        contact.setPresence(presence);
                        // Writes to serverContacts and the row refresh happen under the same lock
                        // processServerContacts takes while it posts the server list.
                        synchronized (ServerContact.MY_SERVER_CONTACTS_LOCK) {
                            try {
                                serverContacts.set(i, contact);
                                if (contactType == 2) {
                                    // The list index is passed as the adapter position, so the row
                                    // that gets redrawn is the one at that index in the adapter.
                                    updateContactHolder(ContactFragment.this, i, contact);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Same update for the merged list, without taking a lock.
                for (int i = 0; i < allContacts.size(); i++) {
                    ServerContact contact;
                    if (allContacts.get(i) instanceof ServerContact) {
                        contact = (ServerContact) allContacts.get(i);
                    } else {
                        contact = null;
                    }
                    if (contact != null && contact.getExtension().equals(extension)) {
                        contact.setPresence(presence);
                        try {
                            allContacts.set(i, contact);
                            if (contactType == 0) {
                                updateContactHolder(ContactFragment.this, i, contact);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // The map's keys are the extensions whose chat is available. Every ServerContact in
        // allContacts and serverContacts is set true or false on each emission, so a contact that
        // drops out of the map goes back to false.
        vm.statusLiveData.observe(this, data -> {
            if (!ContactFragment.fragmentVisible) {
                return;
            }
            if (allContacts != null && serverContacts != null) {
                ServerContact contact;
                for (int i = 0; i < allContacts.size(); i++) {
                    if (allContacts.get(i) instanceof ServerContact) {
                        contact = (ServerContact) allContacts.get(i);
                    } else {
                        continue;
                    }
                    if (contact != null) {
                        // An extension only has to be present as a key; the value stored for it is
                        // not read.
                        boolean chatAvailability = data.containsKey(contact.getExtension());
                        contact.setChatAvailable(chatAvailability);
                        try {
                            allContacts.set(i, contact);
                            if (contactType == 0) {
                                updateContactHolder(ContactFragment.this, i, contact);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                for (int i = 0; i < serverContacts.size(); i++) {
                    if (serverContacts.get(i) instanceof ServerContact) {
                        contact = (ServerContact) serverContacts.get(i);
                    } else {
                        continue;
                    }
                    if (contact != null) {
                        boolean chatAvailability = data.containsKey(contact.getExtension());
                        contact.setChatAvailable(chatAvailability);
                        synchronized (ServerContact.MY_SERVER_CONTACTS_LOCK) {
                            try {
                                serverContacts.set(i, contact);
                                if (contactType == 2) {
                                    updateContactHolder(ContactFragment.this, i, contact);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // Published last, after the observers are registered.
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs a screen view each time the view is built, not only on first creation.
        AnalyticsHelper.getInstance().logScreenView("Contacts", ContactFragment.class.getName());
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        Log.d("ContactFragment", "onCreateView");

        // The spinner lives in the activity's toolbar, not in this fragment's layout, so it is
        // found through the activity. Setting its selection brings back the current group.
        spinner = getActivity().findViewById(R.id.nav_spinner);
        spinner.setSelection(contactType);

        loadingView = view.findViewById(R.id.contact_loading_view);
        dataRefreshLayout = view.findViewById(R.id.contact_data_parent_view);
        emptyRefreshLayout = view.findViewById(R.id.contact_empty_parent_view);
        recyclerView = view.findViewById(R.id.contact_data_view);

        // Fixed size with no item animator: adapter changes and rebinding through
        // updateContactHolder redraw rows in place, without change animations.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // Records the scroll position of the current group whenever scrolling starts, stops or
        // settles.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int currentPosition = layoutManager.findFirstVisibleItemPosition();
                    // Keyed by the static contactType, so each group keeps its own position. For
                    // example, stopping with row 40 at the top of group 2 stores 2 → 40.
                    scrollPositions.put(contactType, currentPosition);

                    if (viewModel != null) {
                        // Runs on the main thread, so setValue can be used. The whole map is
                        // handed to the ContactStateObserver registered on this LiveData.
                        viewModel.sharedContactsLiveData.setValue(scrollPositions);
                    }
                }
            }
        });
        // Runs before data arrives, so at this point it only scrolls the empty list;
        // selectContactType and onResume restore the position again.
        restoreScrollPosition();

        emptyView = view.findViewById(R.id.contact_empty_view);
        emptyText = view.findViewById(R.id.contact_empty_text);
        // serverShown keeps its value across view rebuilds, so the empty text matches the group
        // that was last on screen.
        emptyText.setText(serverShown ? R.string.no_contacts_server_message : R.string.no_contacts_phone_message);
        // Without contacts permission, the empty text is replaced by a message with a link to the
        // app's settings page.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            showPhonePermissionMessage();
        }
        emptyButton = view.findViewById(R.id.contact_empty_button);
        emptyButton.setVisibility(serverShown ? View.VISIBLE : View.INVISIBLE);
        // Opens the add contact screen through the activity's NavController.
        emptyButton.setOnClickListener(view1 -> ((LinphoneActivity) requireActivity()).getNavController().navigate(R.id.navigateToAddContactFragment, null));

        // Pull-to-refresh on the list reloads server contacts, then fetches phone contacts if
        // READ_CONTACTS is granted or clears the cached ones if not. The fetch runs only once per
        // instance, because of personalContactsRetrieved.
        dataRefreshLayout.setOnRefreshListener(() -> {
            refreshing = true;
            loadServerContacts();

            if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                retrievePhoneContacts();
            } else {
                removePhoneContacts();
            }
            HapticEngine.vibrate(HapticEngine.VibrationType.SWIPE_TO_REFRESH, getContext());
        });
        // Enabled only for server groups; selectContactType switches it off for the phone group.
        dataRefreshLayout.setEnabled(serverShown);

        emptyRefreshLayout.setOnRefreshListener(() -> {
            refreshing = true;
            loadServerContacts();
            if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                retrievePhoneContacts();
            } else {
                removePhoneContacts();
            }
            HapticEngine.vibrate(HapticEngine.VibrationType.SWIPE_TO_REFRESH, getContext());
        });
        // Always enabled, so the user can retry from the empty state in any group, the phone group
        // included.
        emptyRefreshLayout.setEnabled(true);

        instance = this;

        dialpadButton = view.findViewById(R.id.fab_dialpad);
        backToCallButton = view.findViewById(R.id.fab_back_to_call);

        // The dialpad click is wrapped in OnSingleClickListener; the back-to-call click is not.
        dialpadButton.setOnClickListener(new OnSingleClickListener(new ContactClickListener(this, 0)));
        backToCallButton.setOnClickListener(new ContactClickListener(this, 1));

        return view;
    }

    @Override
    public void onResume() {
        Log.d("ContactFragment", "onResume");
        super.onResume();

        // Set the Nav Spinner Selection to the appropriate item for this screen
        if (viewModel != null && spinner != null) {
            // Moves the spinner back to the group saved before navigating away.
            spinner.setSelection(savedContactType);
        }

        // selectContactType chooses its branch by the static contactType and then stores
        // savedContactType into it.
        selectContactType(savedContactType);

        // Bound to the view lifecycle, so the provider is also dropped when the view is destroyed.
        // onPause removes it by hand, which works because getMenuProvider returns the same object
        // every time.
        requireActivity().addMenuProvider(getMenuProvider(), getViewLifecycleOwner());
        instance = this;
        // The flag is set before waiters are woken, so code waiting on lock can check it after the
        // wake-up.
        fragmentVisible = true;
        synchronized (lock) {
            lock.notifyAll();
        }

        updateViewState();

        // Only a fresh load, still in START, runs the first-visible work; returning from another
        // screen in DATA skips it.
        if (screenState == TabFragment.State.START && getActivity() != null) {
            onFragmentVisible();
        }

        setupSpinnerUI();

        // Puts this fragment back as the adapter's click listener each time it resumes.
        if (adapter != null) {
            adapter.itemClickListener = this;
        }
        restoreScrollPosition();

        ServerContact serverContactHandler = ServerContact.getInstance();
        // Starts a server contact fetch on every resume, through the shared ServerContact instance
        // and the residential domain setting.
        serverContactHandler.getServerContactsVolley(getContext(), Domain.getInstance().getResidential());
        updateBackToCallButton();
        ((LinphoneActivity) requireActivity()).uiToggleTriggers = new CallbackAdapter(this, 2);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remove toolbar search
        if (TabFragment.menu != null) {
            // The provider is removed only if a menu was ever created; TabFragment.menu is set in
            // onCreateMenu.
            requireActivity().removeMenuProvider(getMenuProvider());
        }
        ((LinphoneActivity) requireActivity()).uiToggleTriggers = null;

        if (adapter != null) {
            // Clears any search filter, so a query does not carry over when the tab comes back.
            adapter.resetFilter(getContext());
        }
        // From here on the presence and status observers ignore emissions.
        fragmentVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Static state that a later instance would otherwise inherit is reset: the next
            // instance starts in START with the server empty text.
            screenState = TabFragment.State.START;
            serverShown = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (viewModel != null) {
            // Hands a new empty map to sharedContactsLiveData; the static scrollPositions map
            // itself is not cleared here.
            Map updatedScrollPositions = new HashMap();
            viewModel.sharedContactsLiveData.setValue(updatedScrollPositions);
        }

        if (dialpadButton != null) {
            // The buttons may already be null if no view was ever created, hence the checks.
            dialpadButton.setVisibility(View.GONE);
        }
        if (backToCallButton != null) {
            backToCallButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add action navigates and returns true at once, so the sort handling below is skipped
        // for it.
        if (item.getItemId() == R.id.action_bar_add_contact) {
            ((LinphoneActivity) requireActivity()).getNavController().navigate(R.id.navigateToAddContactFragment, null);
            return true;
        }
        if (item.getItemId() == R.id.sort_online) {
            // Toggles the direction. updateSortMenu then resets every title to the plain down
            // arrow, and the forced setSortTitle draws this item's own direction over it.
            sortOnline = !sortOnline;
            updateSortMenu();
            setSortTitle(sortOnline, "    " + getResources().getText(R.string.online),
                    TabFragment.menu.findItem(R.id.action_bar_sort), R.id.sort_online, true);
            // Online sorting only applies to the server list
            if (contactType == 2) {
                ContactAdapter.sortChanged = true;
                // Sort mode codes used across this class: 0 online, 1 extension, 2 first name, 3
                // last name.
                ContactAdapter.sortMode = 0;
                adapter.setAvailableFirst(sortOnline);
                sortChanged = true;
                // getCurrentContacts returns a new list for the group on screen, so showContacts
                // re-sorts a copy.
                showContacts(getCurrentContacts(), true);
            }
        } else if (item.getItemId() == R.id.sort_first_name) {
            sortFirstName = !sortFirstName;
            // Flipping first name puts last name back to true, and the reverse. For example, first
            // name true→false, then a last name tap takes last name true→false and resets first
            // name to true.
            sortLastName = true;
            updateSortMenu();
            setSortTitle(sortFirstName, "    " + getResources().getText(R.string.first_name_sort),
                    TabFragment.menu.findItem(R.id.action_bar_sort), R.id.sort_first_name, true);
            ContactAdapter.sortChanged = true;
            // The first name and last name sorts apply in every group, unlike online and
            // extension.
            ContactAdapter.sortMode = 2;
            adapter.setAvailableFirst(sortFirstName);
            sortChanged = true;
            showContacts(getCurrentContacts(), true);
            Log.d("ContactFragment", "SMA-2213 : Log I : ");
        } else if (item.getItemId() == R.id.sort_last_name) {
            sortLastName = !sortLastName;
            sortFirstName = true;
            updateSortMenu();
            setSortTitle(sortLastName, "    " + getResources().getText(R.string.last_name_sort),
                    TabFragment.menu.findItem(R.id.action_bar_sort), R.id.sort_last_name, true);
            ContactAdapter.sortChanged = true;
            ContactAdapter.sortMode = 3;
            adapter.setAvailableFirst(sortLastName);
            sortChanged = true;
            showContacts(getCurrentContacts(), true);
        } else if (item.getItemId() == R.id.sort_extension) {
            sortExtension = !sortExtension;
            updateSortMenu();
            setSortTitle(sortExtension, "    " + getResources().getText(R.string.extension),
                    TabFragment.menu.findItem(R.id.action_bar_sort), R.id.sort_extension, true);
            // Extension sorting only applies to the server list
            if (contactType == 2) {
                ContactAdapter.sortChanged = true;
                ContactAdapter.sortMode = 1;
                adapter.setAvailableFirst(sortExtension);
                sortChanged = true;
                // Only reached in group 2, so the server list is the list on screen.
                showContacts(new ArrayList<>(serverContacts), true);
            }
        }
        // The superclass result is returned for every item except add, so sort taps are not
        // reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    /* Spinner configurations UI */

    public final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d("ContactFragment", "onItemSelected: Position clicked: position " +
                    ": " + position + "\nselectedContactType : " + contactType);
            // The static contactType is updated before selectContactType runs, so that method's
            // switch on contactType picks the branch for the new position.
            contactType = position;
            Log.d("ContactFragment", "onItemSelected: Not from resume and position is: " + contactType);
            if (viewModel != null) {
                // The new position goes to phoneContactsLiveData, which the ContactStateObserver
                // registered in onCreate receives.
                viewModel.phoneContactsLiveData.setValue(contactType);
            }

            Log.d("ContactFragment", "Spinner Item Selected: " + position);
            // Setting the selection to the current item again and then reading it back gives
            // selectContactType the spinner's own position.
            spinner.setSelection(contactType);
            selectContactType(spinner.getSelectedItemPosition());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public void setupSpinnerUI() {
        // Returns early before the view exists or after the fragment is detached.
        if (getActivity() == null || spinner == null) {
            return;
        }
        Log.d("ContactFragment", "setupUISpinner");
        LinphoneActivity activity = (LinphoneActivity) requireActivity();
        Log.d("LinphoneActivity", "showSpinner");
        // The title is set and then hidden, so the spinner is what the toolbar shows in its place.
        activity.getSupportActionBar().setTitle("SNAPmobile");
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        CustomSpinner navSpinner = activity.findViewById(R.id.nav_spinner);
        if (navSpinner != null) {
            navSpinner.setVisibility(View.VISIBLE);
        }
        // Clears any back navigation icon and its click handler left by another screen.
        activity.toolbar.setNavigationIcon(null);
        activity.toolbar.setNavigationOnClickListener(null);
        // Attaches this fragment's listener, so the spinner's selections reach selectContactType.
        spinner.setListener(spinnerListener);
        ((LinphoneActivity) getActivity()).showNavSpinner();
        ((LinphoneActivity) requireActivity()).hideAgentStatusChip();

        if (viewModel != null && spinner != null) {
            // Selects savedContactType, which may differ from the contactType the log line prints.
            spinner.setSelection(savedContactType);
            Log.d("ContactFragment selection", "" + contactType);
        }
    }

    public void updateState(TabFragment.State newState) {
        // The back-to-call button is refreshed on every call, even when the state does not change.
        updateBackToCallButton();

        Log.d("ContactFragment", "UpdateState: " + newState);
        // The views are rebuilt only on a real change; for example, DATA followed by DATA does
        // nothing more.
        if (screenState != newState) {
            screenState = newState;
            updateViewState();
        }
    }

    public void updateBackToCallButton() {
        if (backToCallButton == null) {
            return;
        }
        // Hidden only when both CallActivity and the Linphone core report no call; either one
        // reporting a call keeps it visible.
        if (!CallActivity.isCallOngoing && !LinphoneManager.getInstance().p.inCall()) {
            backToCallButton.setVisibility(View.GONE);
            return;
        }
        backToCallButton.setVisibility(View.VISIBLE);
    }

    public void selectContactType(int position) {
        if (!User.user.isResidential) {
            // Non-residential groups. Each branch sets serverShown, the refresh setting, the empty
            // text and button, and the add and sort menu items, then hands a copy of its list to
            // showContacts.
            switch (contactType) {
                case 0:
                    contactType = position;

                    // The permission prompt is offered from group 0 only while the
                    // contacts_perm_shown preference is false or missing.
                    if (!SharedPreferencesUtility.getBoolean(preferences, "contacts_perm_shown", false)) {
                        checkContactPermission();
                    }
                    if (adapter != null) {
                        // Going to all contacts resets the adapter's available-first flag to true.
                        adapter.setAvailableFirst(true);
                    }

                    serverShown = true;
                    dataRefreshLayout.setEnabled(true);
                    screenName = "All contacts";
                    Log.i("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    emptyText.setText(R.string.no_contacts_server_message);
                    emptyButton.setVisibility(View.VISIBLE);
                    updateViewState();

                    // Set menu state.
                    if (addContactItem != null) {
                        addContactItem.setVisible(true);
                    }
                    hideSortOptions();

                    // Group 0 calls updateViewState before showContacts; groups 1 to 3 do it
                    // after. showContacts posts its work anyway, so the adapter update runs later
                    // either way.
                    showContacts(new ArrayList<>(allContacts), true);
                    break;

                case 1:
                    contactType = position;

                    serverShown = true;
                    dataRefreshLayout.setEnabled(true);
                    showContacts(new ArrayList<>(myContacts), true);
                    screenName = "My Contacts";
                    Log.i("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    emptyText.setText(R.string.no_contacts_server_message);
                    emptyButton.setVisibility(View.VISIBLE);
                    updateViewState();

                    // Set menu state.
                    if (addContactItem != null) {
                        addContactItem.setVisible(true);
                    }
                    hideSortOptions();
                    break;

                case 2:
                    contactType = position;

                    serverShown = true;
                    dataRefreshLayout.setEnabled(true);
                    showContacts(new ArrayList<>(serverContacts), true);
                    screenName = "Server";
                    Log.i("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    emptyText.setText(R.string.no_contacts_server_message);
                    // The server and shared groups hide the add button and the add menu item.
                    emptyButton.setVisibility(View.INVISIBLE);
                    updateViewState();

                    // Set menu state.
                    if (addContactItem != null) {
                        addContactItem.setVisible(false);
                    }
                    // Group 2 is the only group that shows the extension and online sort options;
                    // every other branch calls hideSortOptions.
                    if (sortItem != null) {
                        Menu sortSubMenu = sortItem.getSubMenu();
                        if (sortSubMenu != null) {
                            MenuItem extensionsItem = sortSubMenu.findItem(R.id.sort_extension);
                            MenuItem sortOnlineItem = sortSubMenu.findItem(R.id.sort_online);
                            if (extensionsItem != null) {
                                extensionsItem.setVisible(true);
                            }
                            if (sortOnlineItem != null) {
                                sortOnlineItem.setVisible(true);
                            }
                        }
                    }
                    break;

                case 3:
                    contactType = position;

                    serverShown = true;
                    dataRefreshLayout.setEnabled(true);
                    showContacts(new ArrayList<>(sharedContacts), true);
                    screenName = "Shared";
                    Log.i("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    emptyText.setText(R.string.no_contacts_server_message);
                    emptyButton.setVisibility(View.INVISIBLE);
                    updateViewState();

                    // Set menu state.
                    if (addContactItem != null) {
                        addContactItem.setVisible(false);
                    }
                    hideSortOptions();
                    break;

                case 4:
                    contactType = position;
                    // The phone group checks permission first, which may remove cached phone
                    // contacts. It disables list pull-to-refresh and passes editable false to the
                    // adapter.
                    checkContactPermission();
                    serverShown = false;
                    dataRefreshLayout.setEnabled(false);
                    showContacts(new ArrayList<>(phoneContacts), false);
                    screenName = "Phone";
                    Log.i("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    // Without permission, the empty text becomes the settings link; with it, the
                    // plain no phone contacts message shows.
                    if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        showPhonePermissionMessage();
                    } else {
                        emptyText.setText(R.string.no_contacts_phone_message);
                    }
                    emptyButton.setVisibility(View.INVISIBLE);
                    updateViewState();

                    // Set menu state.
                    if (addContactItem != null) {
                        addContactItem.setVisible(false);
                    }
                    hideSortOptions();
                    break;
            }
        } else {
            // Residential groups: 0 combined list, 1 phone, 2 my contacts. Any other contactType
            // value changes nothing in this switch.
            switch (contactType) {
                case 0:
                    contactType = position;
                    if (!SharedPreferencesUtility.getBoolean(preferences, "contacts_perm_shown", false)) {
                        checkContactPermission();
                    }

                    serverShown = true;
                    dataRefreshLayout.setEnabled(true);
                    screenName = "All contacts";
                    Log.i("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    emptyText.setText(R.string.no_contacts_server_message);
                    emptyButton.setVisibility(View.VISIBLE);
                    updateViewState();

                    // Set menu state.
                    if (addContactItem != null) {
                        addContactItem.setVisible(true);
                    }
                    hideSortOptions();

                    showContacts(new ArrayList<>(residentialContacts), true);
                    break;

                case 1:
                    contactType = position;
                    checkContactPermission();
                    serverShown = false;
                    dataRefreshLayout.setEnabled(false);
                    showContacts(new ArrayList<>(phoneContacts), false);
                    screenName = "Phone";
                    Log.i("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    // Unlike the non-residential phone branch, this one does not check for a null
                    // activity before the permission check.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        showPhonePermissionMessage();
                    } else {
                        emptyText.setText(R.string.no_contacts_phone_message);
                    }
                    emptyButton.setVisibility(View.INVISIBLE);
                    updateViewState();

                    // Set menu state.
                    if (addContactItem != null) {
                        addContactItem.setVisible(false);
                    }
                    hideSortOptions();
                    break;

                case 2:
                    contactType = position;

                    serverShown = true;
                    dataRefreshLayout.setEnabled(true);
                    showContacts(new ArrayList<>(myContacts), true);
                    screenName = "My Contacts";
                    Log.i("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    emptyText.setText(R.string.no_contacts_server_message);
                    emptyButton.setVisibility(View.VISIBLE);
                    updateViewState();

                    // Set menu state.
                    if (addContactItem != null) {
                        addContactItem.setVisible(true);
                    }
                    hideSortOptions();
                    break;
            }
        }

        // Restores the scroll position saved for the group now in contactType.
        restoreScrollPosition();

        // Needs TabFragment.menu and sortItem, which exist only once the options menu has been
        // created; any exception here is caught, so group selection still completes before then.
        try {
            updateSortMenu();
            if (adapter != null) {
                // Redraws the title of the active sort option with the adapter's current
                // direction; an unknown mode falls back to first name.
                int mode = ContactAdapter.sortMode;
                switch (mode) {
                    case 3:
                        setSortTitle(adapter.availableFirst, "    " + getResources().getText(R.string.last_name_sort), sortItem, R.id.sort_last_name, true);
                        break;
                    case 1:
                        setSortTitle(adapter.availableFirst, "    " + getResources().getText(R.string.extension), sortItem, R.id.sort_extension, true);
                        break;
                    case 0:
                        setSortTitle(adapter.availableFirst, "    " + getResources().getText(R.string.online), sortItem, R.id.sort_online, true);
                        break;
                    case 2:
                    default:
                        setSortTitle(adapter.availableFirst, "    " + getResources().getText(R.string.first_name_sort), sortItem, R.id.sort_first_name, true);
                        break;
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the group is set up, using the new contactType.
        buildContactList();
    }

    /**
     * Returns a new list for the current group. Group 0 (non-residential) uses allContacts, the
     * merged list that group shows; mergeContacts removes no duplicates.
     */
    public ArrayList getCurrentContacts() {
        // Any contactType outside its user type's cases returns the empty list. For residential
        // group 0 the copy is phone contacts followed by my contacts, not residentialContacts.
        ArrayList resultantList = new ArrayList<>();

        if (!User.user.isResidential) {
            switch (contactType) {
                case 0:
                    resultantList.addAll(allContacts);
                    break;

                case 1:
                    resultantList.addAll(myContacts);
                    break;

                case 2:
                    resultantList.addAll(serverContacts);
                    break;

                case 3:
                    resultantList.addAll(sharedContacts);
                    break;

                case 4:
                    resultantList.addAll(phoneContacts);
                    break;
            }
        } else {
            switch (contactType) {

                case 0:
                    resultantList.addAll(phoneContacts);
                    resultantList.addAll(myContacts);
                    break;

                case 1:
                    resultantList.addAll(phoneContacts);
                    break;

                case 2:
                    resultantList.addAll(myContacts);
                    break;
            }
        }

        return resultantList;
    }

    /**
     * Static and works from the static ServerContact lists and PhoneContact.myPhoneContacts, not
     * from this fragment's fields, so it needs no instance. The phone list is added only when it
     * is not null.
     */
    public static void buildContactList() {
        ArrayList resultantList = new ArrayList<>();

        if (!User.user.isResidential) {
            switch (contactType) {
                case 0:
                    resultantList.addAll(ServerContact.serverContacts);
                    resultantList.addAll(ServerContact.myContacts);
                    resultantList.addAll(ServerContact.sharedContacts);
                    if (PhoneContact.myPhoneContacts != null)
                        resultantList.addAll(PhoneContact.myPhoneContacts);
                    break;

                case 1:
                    resultantList.addAll(ServerContact.myContacts);
                    break;

                case 2:
                    resultantList.addAll(ServerContact.serverContacts);
                    break;

                case 3:
                    resultantList.addAll(ServerContact.sharedContacts);
                    break;

                case 4:
                    if (PhoneContact.myPhoneContacts != null) {
                        resultantList.addAll(PhoneContact.myPhoneContacts);
                    }
                    break;
            }
            // For Residential:
        } else {
            switch (contactType) {

                case 0:
                    if (PhoneContact.myPhoneContacts != null) {
                        resultantList.addAll(PhoneContact.myPhoneContacts);
                    }
                    resultantList.addAll(ServerContact.myContacts);
                    break;

                case 1:
                    if (PhoneContact.myPhoneContacts != null) {
                        resultantList.addAll(PhoneContact.myPhoneContacts);
                    }
                    break;

                case 2:
                    resultantList.addAll(ServerContact.myContacts);
                    break;
            }
        }
        resultantList.sort(new ContactComparator(6, true));
    }

    public void loadServerContacts() {
        // Goes into LOADING before the request, so updateViewState shows the loading view unless a
        // pull-to-refresh is running; processServerContacts later moves to DATA.
        updateState(TabFragment.State.LOADING);  // Mark state as Loading

        ServerContact serverContactHandler = ServerContact.getInstance();
        // A Volley request through the shared ServerContact instance; this method does not wait
        // for its reply.
        serverContactHandler.getServerContactsVolley(getContext(), Domain.getInstance().getResidential());

        buildContactList();
    }

    public void retrievePhoneContacts() {
        Log.d("ContactFragment", "retrievePhoneContacts called, retrievedPersonalContacts is " +
                personalContactsRetrieved + " and activity is null: " + (getActivity() == null));
        // Does nothing after the first fetch of this instance or when detached.
        if (!personalContactsRetrieved && getActivity() != null) {
            if (viewModel != null) {
                // The flag is set before the task is queued, so a second refresh while the first
                // fetch is pending does not start another.
                personalContactsRetrieved = true;
                LinphoneActivity.executor.execute(() -> {
                    // Checked again on the executor thread, because the fragment may have detached
                    // or lost its ViewModel by the time the task runs.
                    if (getActivity() != null && viewModel != null) {
                        ContactUtility.fetchPhoneContactsAsync(viewModel, getActivity());
                    }
                });
            }
        }
    }

    public void removePhoneContacts() {
        // Does nothing when there is no cached phone list or it is empty.
        if (PhoneContact.myPhoneContacts != null) {
            if (PhoneContact.myPhoneContacts.size() > 0) {
                if (phoneContacts != null) {
                    Log.d("ContactFragment", "removePhoneContacts");
                    // The static cache, the repository rows and this fragment's phoneContacts list
                    // are cleared on LinphoneActivity.executor, not on the main thread.
                    LinphoneActivity.executor.submit(() -> {
                        // Background Phone Contact Observers reset.
                        if (PhoneContact.myPhoneContacts != null) {
                            PhoneContact.destroyPhoneContacts();
                        }
                        if (viewModel != null) {
                            viewModel.contactRepository.deleteAllPhoneContacts();
                        }
                        phoneContacts.clear();
                    });
                }
            }
        }
    }

    public void restoreScrollPosition() {
        if (recyclerView != null) {
            // Values come out of the raw map as Object and are unboxed to int; a group with no
            // entry goes to row 0.
            int currentPosition = scrollPositions.get(contactType) != null ?
                    (int) scrollPositions.get(contactType) : 0;
            recyclerView.scrollToPosition(currentPosition);
        }
    }

    /* Process updated data UI */

    public void onContactsUpdated(int contactType) {
        // The parameter shadows the static field. The list is redrawn only when the update is for
        // the group on screen; for example, an update for group 1 while group 2 is shown is
        // ignored.
        if (adapter != null && contactType == ContactFragment.contactType) {
            Log.d("ContactFragment", "contactsUpdatedExternally, type: " + contactType);
            ArrayList<Contact> newList;
            if (!User.user.isResidential) {
                // An unknown type falls back to the group 0 list of its user type for
                // non-residential users, and to phone contacts for residential users.
                newList = switch (contactType) {
                    case 0 -> new ArrayList<>(allContacts);
                    case 1 -> new ArrayList<>(myContacts);
                    case 2 -> new ArrayList<>(serverContacts);
                    case 3 -> new ArrayList<>(sharedContacts);
                    case 4 -> new ArrayList<>(phoneContacts);
                    default -> new ArrayList<>(allContacts);
                };
            } else {
                newList = switch (contactType) {
                    case 0 -> new ArrayList<>(residentialContacts);
                    case 1 -> new ArrayList<>(phoneContacts);
                    case 2 -> new ArrayList<>(myContacts);
                    default -> new ArrayList<>(phoneContacts);
                };
            }
            // Phone lists are passed as not editable: group 4 for non-residential users, group 1
            // for residential users. For example, residential type 1 gives false && … → false.
            showContacts(newList, contactType != 4 && !(User.user.isResidential && contactType == 1));
        }
    }


    public void showContacts(ArrayList<Contact> contactList, boolean editable) {

        // Without a view or adapter the list is dropped, not kept for later.
        if (recyclerView == null || adapter == null) {
            return;
        }

        // Sets the adapter's available-first flag from the direction flag of the active sort mode.
        // A mode outside 0 to 3 leaves the adapter's flag as it was.
        int mode = ContactAdapter.sortMode;

        switch (mode) {
            case 3:
                adapter.setAvailableFirst(sortLastName);
                break;
            case 2:
                adapter.setAvailableFirst(sortFirstName);
                break;
            case 1:
                adapter.setAvailableFirst(sortExtension);
                break;
            case 0:
                adapter.setAvailableFirst(sortOnline);
                break;
        }

        // The adapter update is queued on the RecyclerView's message queue, so it runs on the UI
        // thread after any pending layout pass.
        recyclerView.post(() -> adapter.setData2(contactList, editable, getContext()));
    }

    /* Update UI */

    public void updateViewState() {
        // isVisible() is false before the view is attached or while the fragment is hidden, so
        // nothing changes then.
        if (!isVisible()) {
            return;
        }
        // The spinner listener is removed and set again on every call, so the spinner always holds
        // this fragment's spinnerListener.
        spinner.setListener(null);
        spinner.setListener(spinnerListener);
        // These views can still be null if this runs before onCreateView has found them.
        if (recyclerView == null || emptyView == null || loadingView == null) {
            return;
        }
        switch (screenState) {
            // START and LOADING hide both the content and the empty views.
            case START:
            case LOADING:
                dataRefreshLayout.setVisibility(View.GONE);
                emptyRefreshLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

                // During pull-to-refresh the full-screen loading view stays hidden.
                if (!refreshing) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                break;

            // A group counts as content only when its list is not empty and serverShown matches
            // its kind: true for server groups, false for the phone group. Any other type shows
            // the empty state.
            case DATA:
                if (!User.user.isResidential) {
                    switch (contactType) {

                        case 0:
                            if (serverShown && allContacts != null && !allContacts.isEmpty()) {
                                showContent();
                            } else {
                                showEmptyState();
                            }
                            break;

                        case 1:
                            if (serverShown && myContacts != null && !myContacts.isEmpty()) {
                                showContent();
                            } else {
                                showEmptyState();
                            }
                            break;

                        case 2:
                            if (serverShown && serverContacts != null && !serverContacts.isEmpty()) {
                                showContent();
                            } else {
                                showEmptyState();
                            }
                            break;

                        case 3:
                            if (serverShown && sharedContacts != null && !sharedContacts.isEmpty()) {
                                showContent();
                            } else {
                                showEmptyState();
                            }
                            break;

                        case 4:
                            // The phone group needs serverShown to be false; if it is still true,
                            // an empty state is shown even with contacts present.
                            if (!serverShown && phoneContacts != null && !phoneContacts.isEmpty()) {
                                showContent();
                            } else {
                                showEmptyState();
                            }
                            break;

                        default:
                            showEmptyState();
                            break;
                    }
                } else {
                    switch (contactType) {

                        case 0:
                            if (serverShown && residentialContacts != null && !residentialContacts.isEmpty()) {
                                showContent();
                            } else {
                                showEmptyState();
                            }
                            break;

                        case 1:
                            // The residential phone group does not look at serverShown.
                            if (phoneContacts != null && !phoneContacts.isEmpty()) {
                                showContent();
                            } else {
                                showEmptyState();
                            }
                            break;

                        case 2:
                            if (serverShown && myContacts != null && !myContacts.isEmpty()) {
                                showContent();
                            } else {
                                showEmptyState();
                            }
                            break;

                        default:
                            showEmptyState();
                            break;
                    }
                }
                break;
        }
    }

    public void showContent() {
        if (getActivity() == null) {
            return;
        }
        // The actual view switch runs on the UI thread through ContactRefreshRunnable, and only
        // while the fragment is visible.
        if (isVisible()) {
            getActivity().runOnUiThread(new ContactRefreshRunnable(this, 1));
        }
    }

    /**
     * Static so the observers can call it with the fragment they belong to. Rows that are not laid
     * out return no holder and are skipped; they bind the new contact when they next scroll in.
     */
    public static void updateContactHolder(ContactFragment instance, int position, ServerContact contact) {
        if (instance.recyclerView == null) {
            return;
        }
        ContactAdapter.ContactViewHolder holder = (ContactAdapter.ContactViewHolder)
                instance.recyclerView.findViewHolderForAdapterPosition(position);
        // executePendingBindings applies the new contact at once instead of on the next frame.
        if (holder != null) {
            holder.binding.setContact(contact);
            holder.binding.executePendingBindings();
        }
    }


    /**
     * Requires TabFragment.menu to be set by onCreateMenu. Every title is drawn unforced, so each
     * shows the down arrow until a forced call redraws the active option.
     */
    public void updateSortMenu() {
        setSortTitle(sortOnline, "    " + getResources().getText(R.string.online),
                TabFragment.menu.findItem(R.id.action_bar_sort), R.id.sort_online, false);
        setSortTitle(sortFirstName, "    " + getResources().getText(R.string.first_name_sort),
                TabFragment.menu.findItem(R.id.action_bar_sort), R.id.sort_first_name, false);
        setSortTitle(sortLastName, "    " + getResources().getText(R.string.last_name_sort),
                TabFragment.menu.findItem(R.id.action_bar_sort), R.id.sort_last_name, false);
        setSortTitle(sortExtension, "    " + getResources().getText(R.string.extension),
                TabFragment.menu.findItem(R.id.action_bar_sort), R.id.sort_extension, false);
    }

    private MenuProvider getMenuProvider() {
        // Created once and reused, so onPause can remove the same object that onResume added.
        if (menuProvider == null) {
            menuProvider = new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    menuInflater.inflate(R.menu.main_tabs_menu, menu);
                    // Publishes the menu statically; updateSortMenu, onOptionsItemSelected and
                    // onPause depend on it being set.
                    TabFragment.menu = menu;
                    MenuItem searchItem = menu.findItem(R.id.action_bar_search);

                    SearchView searchView = null;
                    if (searchItem != null) {
                        searchView = (SearchView) searchItem.getActionView();
                    }

                    if (searchView != null) {
                        // Links the SearchView to the activity's searchable configuration.
                        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
                        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));

                        try {
                            // Turns the query text white; a failure here is logged and the menu
                            // setup goes on.
                            EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
                            txtSearch.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextChange(String newText) {
                                Log.i("ContactFragment", "filtering with text: " + newText);

                                // The two checks together branch on the text alone. For example,
                                // "ab" sets queryEmpty false and filters, while "" sets it true
                                // and restores the full list.
                                if (!newText.equals("")) {
                                    queryEmpty = false;
                                }
                                if (queryEmpty || newText.equals("")) {
                                    queryEmpty = true;
                                    // The filter is cleared first, then a fresh copy of the
                                    // current group's list is sent, with phone groups again not
                                    // editable.
                                    adapter.resetFilter(getContext());
                                    if (!User.user.isResidential) {
                                        if (contactType == 0) {
                                            showContacts(new ArrayList<>(allContacts), true);
                                        } else if (contactType == 1) {
                                            showContacts(new ArrayList<>(myContacts), true);
                                        } else if (contactType == 2) {
                                            showContacts(new ArrayList<>(serverContacts), true);
                                        } else if (contactType == 3) {
                                            showContacts(new ArrayList<>(sharedContacts), true);
                                        } else if (contactType == 4) {
                                            showContacts(new ArrayList<>(phoneContacts), false);
                                        }
                                    } else {
                                        if (contactType == 0) {
                                            showContacts(new ArrayList<>(residentialContacts), true);
                                        } else if (contactType == 1) {
                                            showContacts(new ArrayList<>(phoneContacts), false);
                                        } else if (contactType == 2) {
                                            showContacts(new ArrayList<>(myContacts), true);
                                        }
                                    }
                                } else {
                                    // Non-empty text filters whatever list the adapter currently
                                    // holds.
                                    adapter.getFilter().filter(newText);
                                }
                                // Returning false leaves the SearchView's default behavior in
                                // place for both text changes and submits.
                                return false;
                            }

                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                Log.i("ContactFragment", "onQueryTextSubmit" + query);
                                return false;
                            }
                        });
                    }

                    // Add shows only for spinner positions 0 and 1.
                    boolean visibleState = contactType == 1 || contactType == 0;
                    addContactItem = menu.findItem(R.id.action_bar_add_contact);
                    if (addContactItem != null) {
                        addContactItem.setVisible(visibleState);
                    }

                    sortItem = menu.findItem(R.id.action_bar_sort);
                    // Assumes the menu resource contains the sort item.
                    sortItem.setVisible(true);
                    // Ensure the correct state is shown
                    setSortTitle(sortOnline, "    " + getResources().getText(R.string.online),
                            sortItem, R.id.sort_online, false);
                    // Only the first name title is forced, so it shows its direction arrow while
                    // the others show the plain down arrow.
                    setSortTitle(sortFirstName, "    " + getResources().getText(R.string.first_name_sort),
                            sortItem, R.id.sort_first_name, true);
                    setSortTitle(sortLastName, "    " + getResources().getText(R.string.last_name_sort),
                            sortItem, R.id.sort_last_name, false);
                    setSortTitle(sortExtension, "    " + getResources().getText(R.string.extension),
                            sortItem, R.id.sort_extension, false);
                    // Hides the extension and online options first; selectContactType then shows
                    // them again if group 2 is active, so this order matters.
                    hideSortOptions();
                    // Runs the group setup again now that addContactItem and sortItem exist.
                    selectContactType(contactType);
                }

                @Override
                public boolean onMenuItemSelected(MenuItem item) {
                    // Claims no item clicks here; the add and sort items are handled in
                    // onOptionsItemSelected.
                    return false;
                }
            };
        }
        return menuProvider;
    }

    /**
     * The image span replaces the first character of titleText, which callers pad with four
     * spaces, so the arrow sits in front of the label.
     */
    public void setSortTitle(boolean ascending, String titleText, MenuItem menuItem, int id, boolean forceChange) {
        SpannableString arrow = new SpannableString(titleText);
        ImageSpan arrowImage;
        // An unforced call on an item with a submenu always draws the down arrow, whatever
        // ascending is, and returns.
        if (!forceChange) {
            boolean hasSubMenu = false;
            if (menuItem != null) {
                hasSubMenu = menuItem.hasSubMenu();
            }
            if (hasSubMenu) {
                arrow.setSpan(new ImageSpan(getContext(), R.drawable.baseline_arrow_drop_down_black_24), 0, 1, 0);
                menuItem.getSubMenu().findItem(id).setTitle(arrow);
                return;
            }
        }

        // A forced call, or an item without a submenu, draws the arrow from ascending: up when
        // true, down when false.
        if (ascending) {
            arrowImage = new ImageSpan(getContext(), R.drawable.ic_baseline_arrow_drop_up);
        } else {
            arrowImage = new ImageSpan(getContext(), R.drawable.baseline_arrow_drop_down_black_24);
        }
        arrow.setSpan(arrowImage, 0, 1, 0);

        // Nothing changes when the item is null or its submenu has no entry for the id.
        if (menuItem != null && menuItem.getSubMenu().findItem(id) != null) {
            menuItem.getSubMenu().findItem(id).setTitle(arrow);
        }
    }

    public void showPhonePermissionMessage() {
        String aboveText = getString(R.string.no_phone_contacts_permission_message) + " ";
        // The clickable link starts right after the message and the space appended to it.
        int actionStart = aboveText.length();
        String fromText = aboveText + getString(R.string.privacy_settings);
        SpannableString actionText = new SpannableString(fromText);
        // The span ends at fromText.length() - 1, exclusive. For example, with a 30-character
        // prefix and a 16-character label, the text is 46 long and characters 30 to 44 are
        // clickable.
        actionText.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        try {
                            openPrivacySettings();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // The superclass call keeps the link color; only the underline is removed.
                        ds.setUnderlineText(false);
                    }
                },
                actionStart,
                fromText.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        emptyText.setText(actionText);
        // TextView delivers ClickableSpan taps only with a LinkMovementMethod installed.
        emptyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openPrivacySettings() {
        try {
            Intent intent = new Intent();
            // Opens the system details screen of this app's own package, where the contacts
            // permission can be granted; failures are logged.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", ((LinphoneActivity) getActivity()).getPackageName(), null));
            ((LinphoneActivity) getActivity()).startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkContactPermission() {
        // The permission request is made from this fragment at most once. After the request, the
        // GDPR_shown_in_fragment key is stored, and any later call finds it and skips the request.
        if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED && !preferences.contains("GDPR_shown_in_fragment")) {
            // Show GDPR
            ((LinphoneActivity) requireActivity()).requestContactsPermission();
            preferences.edit().putBoolean("GDPR_shown_in_fragment", true).apply();
        }
        // Checked separately from the request: while the permission is missing, the cached phone
        // contacts are removed on every call.
        if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {
            removePhoneContacts();
        }
    }

    /**
     * Only the empty view and its refresh layout stay visible; the list and the loading view are
     * hidden.
     */
    public void showEmptyState() {
        emptyRefreshLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        dataRefreshLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onContactClicked(Contact contact) {
        // is_phone_contact tells the detail screen whether the contact came from the phone list.
        boolean phoneContact = contact instanceof PhoneContact;
        Bundle bundle = new Bundle();
        bundle.putBoolean("FromCallHistory", false);
        bundle.putBoolean("is_phone_contact", phoneContact);
        bundle.putSerializable("contact", (Serializable) contact);
        // Saved so onResume returns to this group when the user navigates back.
        savedContactType = contactType;

        // Shared-axis transitions along X: forward when leaving for details, backward when coming
        // back.
        setExitTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        setReenterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
        ((LinphoneActivity) requireActivity()).getNavController().navigate(R.id.navigateToContactDetailsFragment, bundle);

    }

    @Override
    public void onItemClick(AdapterView<?> listView, View v, int position,
                            long id) {
        boolean phoneContact = false;
        Bundle bundle = new Bundle();
        // Reads the clicked row from the AdapterView's own adapter, not from ContactAdapter.
        Contact clickedContact = (Contact) listView.getAdapter().getItem(position);
        // Determine if the clicked Contact is a PhoneContact.
        if (clickedContact instanceof PhoneContact) {
            phoneContact = true;
        }
        bundle.putBoolean("FromCallHistory", false);
        bundle.putBoolean("is_phone_contact", phoneContact);
        bundle.putSerializable("contact", (Serializable) clickedContact);
        savedContactType = contactType;

        setExitTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        setReenterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
        ((LinphoneActivity) requireActivity()).getNavController().navigate(R.id.navigateToContactDetailsFragment, bundle);
    }

    public void onFragmentVisible() {
        Log.d("ContactFragment", "fragmentVisible.");

        if (getActivity() == null) {
            return;
        }

        if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // Stores the current contacts permission state in preferences each time this runs;
            // without the permission, cached phone contacts are removed.
            preferences.edit().putBoolean("Phone Contacts Permission", true).apply();
        } else {
            preferences.edit().putBoolean("Phone Contacts Permission", false).apply();
            removePhoneContacts();
        }

        setupSpinnerUI();
        // Runs only on the first show. It goes to LOADING and fetches phone contacts if allowed;
        // the server load is started by the callers.
        if (screenState == TabFragment.State.START) {
            updateState(TabFragment.State.LOADING);

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                retrievePhoneContacts();
            }

            // On the executor the permission is checked again, which can remove phone contacts,
            // and then the view state is refreshed on the UI thread.
            Runnable runnable = () -> {
                if (getActivity() == null || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
                    removePhoneContacts();
                }

                getActivity().runOnUiThread(() -> updateViewState());
            };

            LinphoneActivity.executor.submit(runnable);
        }

        // Set the Nav Spinner Selection to the appropriate item for this screen
        if (viewModel != null && spinner != null) {
            // Selects contactType here, where onResume and setupSpinnerUI select savedContactType.
            spinner.setSelection(contactType);
            Log.d("ContactFragment selection", "" + contactType);
        }

        restoreScrollPosition();
    }

    /**
     * Visibility callback for fragments inside a ViewPager. It sets fragmentVisible and shows or
     * hides the sort menu item. On show it repeats most of the onResume work: spinner setup,
     * waking lock waiters, first-load handling, a server fetch and scroll restore.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        fragmentVisible = isVisibleToUser;
        if (isVisibleToUser) {
            setupSpinnerUI();

            if (sortItem != null) {
                sortItem.setVisible(true);
            }

            if (viewModel != null && spinner != null) {
                Log.d("ContactFragment", "Contact type selected: " + contactType);
                spinner.setSelection(contactType);
            }

            instance = this;
            synchronized (lock) {
                lock.notifyAll();
            }

            if (screenState == TabFragment.State.START  && getActivity() != null) {
                onFragmentVisible();
            }

            ServerContact serverContacts = ServerContact.getInstance();
            // The local variable shadows the serverContacts field; it is the shared ServerContact
            // handler used for the fetch.
            serverContacts.getServerContactsVolley(getContext(), Domain.getInstance().getResidential());

            if (adapter != null) {
                adapter.itemClickListener = this;
            }
            restoreScrollPosition();
        } else {
            // Hides the sort menu while another tab is shown.
            if (sortItem != null) {
                sortItem.setVisible(false);
            }
        }
    }

    /**
     * Hides only the extension and online options; the name sorts stay available in every group.
     */
    public void hideSortOptions(){
        if (sortItem != null) {
            Menu sortSubMenu = sortItem.getSubMenu();
            if (sortSubMenu != null) {
                MenuItem extensionsItem = sortSubMenu.findItem(R.id.sort_extension);
                MenuItem sortOnlineItem = sortSubMenu.findItem(R.id.sort_online);
                if (extensionsItem != null) {
                    extensionsItem.setVisible(false);
                }
                if (sortOnlineItem != null) {
                    sortOnlineItem.setVisible(false);
                }
            }
        }
    }

    /**
     * Handles a finished server contact load. It stops both refresh indicators, posts sorted
     * copies of the static lists, rebuilds the merged group and moves to DATA. The refresh
     * parameter is not used.
     */
    public void processServerContacts(boolean refresh) {
        android.util.Log.d("ContactFragment", "processServerContacts: " + "Step 11");

        Log.d("ContactFragment", "[SMA-1011] onUpdate! From: " + "ServerContact");
        // Clearing this lets updateViewState show the loading view again on the next load.
        refreshing = false;
        if (dataRefreshLayout != null) {
            dataRefreshLayout.setRefreshing(false);
        }
        if (emptyRefreshLayout != null) {
            emptyRefreshLayout.setRefreshing(false);
        }
        if (viewModel != null) {
            // Copies taken before sorting, so the static ServerContact lists keep their order.
            ArrayList<Contact> updatedServerContacts = new ArrayList<>(ServerContact.serverContacts);
            ArrayList<Contact> updatedSharedContacts = new ArrayList<>(ServerContact.sharedContacts);
            ArrayList<Contact> updatedFavoriteContacts = new ArrayList<>(ServerContact.myContacts);

            // postValue delivers on the main thread later, so observers see these lists after this
            // method returns. Each post runs under the lock that matches its source list.
            synchronized (ServerContact.MY_SERVER_CONTACTS_LOCK) {
                MutableLiveData<List<Contact>> contacts = viewModel.serverContactsLiveData;
                ContactFragmentViewModel.sortContacts(updatedServerContacts);
                contacts.postValue(updatedServerContacts);
            }

            // Shared contacts go to savedContactsLiveData and my contacts to favoritesLiveData.
            synchronized (ServerContact.MY_SHARED_CONTACTS_LOCK) {
                MutableLiveData<List<Contact>> contacts = viewModel.savedContactsLiveData;
                ContactFragmentViewModel.sortContacts(updatedSharedContacts);
                contacts.postValue(updatedSharedContacts);
            }

            synchronized (ServerContact.MY_CONTACTS_LOCK) {
                MutableLiveData<List<Contact>> contacts = viewModel.favoritesLiveData;
                ContactFragmentViewModel.sortContacts(updatedFavoriteContacts);
                contacts.postValue(updatedFavoriteContacts);
            }

            // Residential users: the profile contacts from contactsLiveData, if any, plus
            // favorites, sorted together. The result goes to errorLiveData and is also stored at
            // once in residentialContacts.
            if (User.user.isResidential) {
                MutableLiveData<List<Contact>> resultantLiveData = viewModel.errorLiveData;
                List<Contact> contacts = (List<Contact>) viewModel.contactsLiveData.getValue();
                ArrayList<Contact> list = new ArrayList<>();
                // Get all profile contacts
                if (User.user.isResidential) {
                    if (contacts != null) {
                        list.addAll(contacts);
                    }
                    list.addAll(updatedFavoriteContacts);
                    ContactFragmentViewModel.sortContacts(list);
                }

                resultantLiveData.postValue(list);
                residentialContacts = list;
            } else {
                MutableLiveData<List<Contact>> resultantLiveData = viewModel.searchLiveData;
                // Get all profile contacts
                List<Contact> contacts = (List<Contact>) viewModel.contactsLiveData.getValue();
                // Non-residential users: the merged list goes to searchLiveData and becomes
                // allContacts. The cast requires mergeContacts to return an ArrayList.
                List<Contact> updatedAllContacts = ContactFragmentViewModel.mergeContacts(
                        contacts,
                        updatedServerContacts,
                        updatedFavoriteContacts,
                        updatedSharedContacts);

                resultantLiveData.postValue(updatedAllContacts);
                allContacts = (ArrayList<Contact>) updatedAllContacts;
            }
        }

        // Integer division, with timesRun checked first so there is no division by zero. For
        // example, 200 contacts after 2 runs gives exactly 100 and starts another fetch; 250 after
        // 2 runs gives 125 and does not.
        if (ServerContact.timesRun != 0 && ServerContact.serverContacts.size()
                / ServerContact.timesRun == 100) {
            ServerContact serverContacts = ServerContact.getInstance();
            serverContacts.getServerContactsVolley(instance.getContext(), Domain.getInstance().getResidential());
        }

        // Marks the load as complete; updateViewState then chooses between content and the empty
        // view.
        updateState(TabFragment.State.DATA);  // Mark state as Loaded

        // Refresh Call History
        if (CallHistoryFragment.instance != null) {
            // Call history rows are redrawn so they can pick up the new contact data.
            CallHistoryFragment.instance.refreshVisibleHolders();
        }

        if (TabFragment.tabLayout != null) {
            // When call history is flagged for reload, its tab is selected, which moves the user
            // away from this tab.
            if (CallHistoryFragment.needsReload && TabFragment.tabLayout.getTabAt(TabFragment.callHistoryTabPosition) != null) {
                TabFragment.tabLayout.getTabAt(TabFragment.callHistoryTabPosition).select();
            }
        }

        try {
            if (getContext() != null) {
                // Saves the contacts through GsonUtility; failures are logged and do not stop the
                // update.
                GsonUtility.saveContacts(getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
