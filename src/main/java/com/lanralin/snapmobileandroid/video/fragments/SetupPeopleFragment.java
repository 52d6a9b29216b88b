/*
 * Lets the user choose who joins a video meeting by moving people between two lists: contacts
 * still available to pick and attendees already picked. The contact pool combines server contacts
 * and personal contacts, plus shared contacts for non-residential users. It leaves out the current
 * user and anyone already picked, and the current user is then added as host. Picking a contact,
 * removing a participant or changing a role updates the lists and their adapters, and adding or
 * removing also writes the attendees to the activity-scoped view model. The search box decides
 * which of four layouts shows: participants, filtered contacts, no match, or the empty state.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.OnContactItemClicked;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.PixelDensityConverter;
import com.lanralin.snapmobileandroid.video.OnMeetingParticipantRemoved;
import com.lanralin.snapmobileandroid.video.OnMeetingParticipantTypeClicked;
import com.lanralin.snapmobileandroid.video.adapters.MeetingParticipantAdapter;
import com.lanralin.snapmobileandroid.video.adapters.MeetingPeopleAdapter;
import com.lanralin.snapmobileandroid.video.models.Attendee;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;
import com.lanralin.snapmobileandroid.video.persistence.VideoMeetingsViewModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The fragment is passed as the listener to both adapters, so their row callbacks land in the
 * interface methods at the end of the class.
 */
public class SetupPeopleFragment extends Fragment implements OnMeetingParticipantRemoved, OnMeetingParticipantTypeClicked, OnContactItemClicked {

    public VideoMeetingsViewModel viewModel;
    /**
     * Contacts still available to pick; it is the list the contacts adapter is built with and is
     * re-sent to it after each add or remove.
     */
    public ArrayList<Contact> contactList;
    /**
     * Picked attendees, host included; set to null in onDestroy and rebuilt in the next onCreate.
     */
    public ArrayList<Attendee> attendees;
    public MeetingPeopleAdapter contactsAdapter;
    public MeetingParticipantAdapter participantAdapter;

    public VideoMeeting meeting;

    public RelativeLayout mainLayout;
    public EditText searchEditText;
    public LinearLayout noPeopleScreen;
    public LinearLayout participantsListLayout;
    public LinearLayout contactsListLayout;
    public LinearLayout noMatchLayout;
    public ImageButton clearButton;
    /**
     * Set by the text watcher and resetSearch; onTextChanged reads it together with the new text
     * to choose between filtering and doing nothing.
     */
    public boolean isSearchEmpty = true;
    /**
     * Kept as a field so onDestroyView can remove the same listener instance it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keypadLayoutListener;

    public SetupPeopleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment shares the meeting and the selected attendees
        // with anything else using the same activity's view model.
        viewModel = new ViewModelProvider(requireActivity()).get(VideoMeetingsViewModel.class);

        // May be null; onCreateView then gives the participant adapter an empty owner number.
        this.meeting = viewModel.meeting;

        // The observer only runs after this fragment is started, so the assignment of attendees
        // below has already happened when it fires. It merges attendees from the view model
        // without duplicates. Any address that is the current user's extension@domain is skipped,
        // so the host entry added in onViewCreated is not added again.
        viewModel.getSelectedAttendees().observe(this, attendees -> {
            if (attendees != null) {
                for (Attendee a : attendees) {
                    if (!this.attendees.contains(a) && !(a.address != null && a.address.startsWith(User.getExtension() + "@"))) {
                        this.attendees.add(a);
                    }
                }
                // participantAdapter already exists when this runs, because onCreateView comes
                // before the fragment is started.
                participantAdapter.setAttendees(this.attendees);
            }
        });

        // Created after the observer is registered but before the observer can fire: it starts
        // from the people already picked (a meeting being edited brings its attendees), whose
        // contacts the removal loop below takes out of the searchable list.
        attendees = new ArrayList<>(viewModel.getSelectedAttendees().getValue());

        // Copies the static list so the removals below leave ServerContact.serverContacts
        // unchanged.
        ArrayList<Contact> contacts = new ArrayList<>(ServerContact.serverContacts);
        User u = User.user;
        // Removal uses equals, so if the user's own contact does not match the object in the list,
        // the fallback finds the listed contact by extension and removes that one.
        final boolean removed = contacts.remove(u.getUserContact(getContext()));
        if (!removed) {
            contacts.remove(ContactUtility.findContact(u.getUserContact(getContext()).getExtension()));
        }

        contacts.addAll(ServerContact.myContacts);
        // Shared contacts are offered only to users who are not residential.
        if(!User.user.isResidential) {
            contacts.addAll(ServerContact.sharedContacts);
        }

        // Takes out contacts already on the attendee list so the same person cannot be picked
        // twice from search.
        if (!this.attendees.isEmpty()) {
            for (Attendee a : this.attendees) {
                contacts.remove(a.contact);
            }
        }

        this.contactList = contacts;

        contactsAdapter = new MeetingPeopleAdapter(contacts, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setup_people, container, false);
        mainLayout = view.findViewById(R.id.main_layout);
        // Runs on every layout pass of the window. It compares the root view height with the
        // visible frame and adds bottom padding to the main layout while the keypad is open.
        keypadLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();

                // Height hidden below the visible frame, e.g. by the soft keypad.
                int keypadHeight = screenHeight - r.height();

                // A gap over 50dp counts as an open keypad and gives a fixed 340dp bottom padding.
                // Otherwise the padding is 20, which is raw pixels. Example: with a root height of
                // 2400px and a visible frame of 1500px the gap is 900px; at density 3 the limit is
                // 150px, so the padding becomes 1020px.
                if (keypadHeight > Math.round(PixelDensityConverter.dpToPx(50, requireContext()))) {
                    // keyboard is opened
                    mainLayout.setPaddingRelative(0, 0, 0, PixelDensityConverter.dpToPx(340, requireContext()));
                }
                else {
                    // keyboard is closed
                    mainLayout.setPaddingRelative(0, 0, 0, 20);
                }
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(keypadLayoutListener);

        String ownerNumber = meeting != null ? meeting.user : "";
        participantAdapter = new MeetingParticipantAdapter(this, this, null, ownerNumber);
        // At this point the list holds only what was copied from the view model; the host is added
        // later in onViewCreated.
        participantAdapter.setAttendees(attendees);

        participantsListLayout = view.findViewById(R.id.participants_list_layout);
        contactsListLayout = view.findViewById(R.id.contacts_list_layout);
        noPeopleScreen = view.findViewById(R.id.no_people_screen);
        noMatchLayout = view.findViewById(R.id.no_match_layout);

        RecyclerView participantList = view.findViewById(R.id.participant_list);
        participantList.setHasFixedSize(true);
        participantList.setLayoutManager(new LinearLayoutManager(getContext()));
        participantList.setAdapter(participantAdapter);

        RecyclerView contactsList = view.findViewById(R.id.contacts_list);
        contactsList.setHasFixedSize(true);
        contactsList.setLayoutManager(new LinearLayoutManager(getContext()));
        contactsList.setAdapter(contactsAdapter);

        searchEditText = view.findViewById(R.id.search_edit_text);
        clearButton = view.findViewById(R.id.clear_button);

        // Picks the first screen, but onViewCreated then adds the host and shows the participant
        // list in any case.
        if (attendees.isEmpty()) {
            showEmptyState();
        }
        else {
            showParticipantList();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if (view != null && keypadLayoutListener != null) {
            // The listener captures this view and calls requireContext, so it is detached with the
            // view it was attached to.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(keypadLayoutListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        contactList = null;
        attendees = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Contact contact = User.user.getUserContact(getContext());
        // Adds the current user with the host role each time the view is created.
        // addMeetingAttendee skips it if an equal attendee is already in the list, as when the
        // view is recreated.
        addMeetingAttendee(contact, getString(R.string.host).toLowerCase(Locale.ROOT));

        // The list now holds at least the host, so the participant list is shown instead of the
        // empty state.
        showParticipantList();

        searchEditText.setOnKeyListener((v, keyCode, event) -> false);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Sees the text before the edit, so typing the first character into an empty box
                // first switches back to the participant or empty screen, and the later callbacks
                // then switch to contacts.
                if (s.toString().equals("")) {
                    isSearchEmpty = true;
                    if (attendees.isEmpty()) {
                        showEmptyState();
                    }
                    else {
                        showParticipantList();
                    }
                }
                else {
                    isSearchEmpty = false;
                    showContactsList(SetupPeopleFragment.this);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("")) {
                    isSearchEmpty = false;
                }

                // When the new text is not empty, the flag has just been cleared, so this branch
                // runs only for empty text, where it does nothing and afterTextChanged restores
                // the screens.
                if (isSearchEmpty || s.toString().equals("")) {
                    if (!s.toString().equals("")) resetSearch();

                }
                else {
                    // Filters by the typed text, then reads the adapter's current list. An empty
                    // result hides every layout except the no-match view.
                    contactsAdapter.getFilter().filter(s);
                    final ArrayList<Contact> filteredContacts = new ArrayList<>(contactsAdapter.getCurrentList());
                    if (filteredContacts.isEmpty()) {
                        if (noPeopleScreen != null) {
                            noPeopleScreen.setVisibility(View.GONE);
                        }
                        if (contactsListLayout != null) {
                            contactsListLayout.setVisibility(View.GONE);
                        }
                        if (noMatchLayout != null) {
                            noMatchLayout.setVisibility(View.VISIBLE);
                        }
                        if (participantsListLayout != null) {
                            participantsListLayout.setVisibility(View.GONE);
                        }
                    }
                    else {
                        showContactsList(SetupPeopleFragment.this);
                    }
                }

                // The clear button is shown only while there is text to clear.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, for example after the clear button, brings back the participant
                // list, or the empty state when nobody is picked.
                if (s.toString().equals("")) {
                    isSearchEmpty = true;

                    if (attendees.isEmpty()) {
                        showEmptyState();
                    }
                    else {
                        showParticipantList();
                    }
                }
                else {
                    isSearchEmpty = false;
                    showContactsList(SetupPeopleFragment.this);
                }
            }
        });

        // Setting empty text fires the watcher, which does the screen switch.
        clearButton.setOnClickListener(view1 -> searchEditText.setText(""));

    }

    /**
     * Builds an attendee whose address is extension@domain and marks it as the current user when
     * the extension equals the user's. For example, extension 204 on domain d gives the address
     * 204@d. If no equal attendee is present, the contact moves from the pick list to the attendee
     * list, both adapters are refreshed, and the list is written to the view model. For a
     * duplicate, nothing changes.
     */
    public void addMeetingAttendee(Contact contact, String type) {
        Attendee a = new Attendee();
        a.setContact(contact, getContext());
        a.role = type;
        a.address = contact.getExtension() + "@" + User.getDomain();
        a.isCurrentUser = contact.getExtension() != null && contact.getExtension().equals(User.getExtension());

        // An empty or null extension leaves the attendee's extension field untouched.
        if (contact.getExtension() != null && !contact.getExtension().equals("")) {
            a.extension = contact.getExtension();
        }

        if (!attendees.contains(a)) {
            attendees.add(a);
            participantAdapter.setAttendees(attendees);
            contactList.remove(contact);
            contactsAdapter.setContacts(contactList);
            Log.d("SetupPeopleFragment", "addMeetingAttendee: Updating meeting attendee list: " + attendees.size());
            // Writing to the view model fires the observer registered in onCreate, which merges
            // without adding duplicates.
            updateMeetingParticipants(attendees);
        }
    }

    /**
     * Each of the three show methods makes exactly one of the four layouts visible and hides the
     * rest. The null checks let them run before the views are bound.
     */
    public static void showContactsList(SetupPeopleFragment fragment) {
        if (fragment.noPeopleScreen != null) {
            fragment.noPeopleScreen.setVisibility(View.GONE);
        }
        if (fragment.contactsListLayout != null) {
            fragment.contactsListLayout.setVisibility(View.VISIBLE);
        }
        if (fragment.noMatchLayout != null) {
            fragment.noMatchLayout.setVisibility(View.GONE);
        }
        if (fragment.participantsListLayout != null) {
            fragment.participantsListLayout.setVisibility(View.GONE);
        }
    }

    public void showParticipantList() {
        if (noPeopleScreen != null) {
            noPeopleScreen.setVisibility(View.GONE);
        }
        if (contactsListLayout != null) {
            contactsListLayout.setVisibility(View.GONE);
        }
        if (noMatchLayout != null) {
            noMatchLayout.setVisibility(View.GONE);
        }
        if (participantsListLayout != null) {
            participantsListLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showEmptyState() {
        if (noPeopleScreen != null) {
            noPeopleScreen.setVisibility(View.VISIBLE);
        }
        if (participantsListLayout != null) {
            participantsListLayout.setVisibility(View.GONE);
        }
        if (contactsListLayout != null) {
            contactsListLayout.setVisibility(View.GONE);
        }
        if (noMatchLayout != null) {
            noMatchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Setting empty text runs the text watcher first; this method then clears focus, resets the
     * flag and chooses the screen from the attendee count.
     */
    public void resetSearch() {
        if (searchEditText != null) {
            searchEditText.setText("");
            searchEditText.clearFocus();
        }
        isSearchEmpty = true;
        if (attendees.size() > 0) {
            showParticipantList();
        }
        else {
            showEmptyState();
        }
    }

    private void updateMeetingParticipants(ArrayList<Attendee> participants) {
        viewModel.setSelectedAttendees(participants);
    }

    @Override
    public void onContactClicked(Contact contact) {
        addMeetingAttendee(contact, getString(R.string.attendee).toLowerCase(Locale.ROOT));
        // Every %s in the resource string is replaced with the contact's full name.
        Toast.makeText(requireContext(), getString(R.string.participant_added).replace("%s", contact.getWholeName(getContext())), Toast.LENGTH_SHORT).show();
        // Returns to the participant list, because the attendee list now holds this contact's
        // entry or an equal one.
        resetSearch();
    }

    @Override
    public void onParticipantRemoved(Attendee contact, int attendeePosition) {
        // Removes by equals, then tells the adapter which row went, so only that row animates out.
        // The contact is appended to the end of the pick list.
        attendees.remove(contact);
        participantAdapter.setAttendees(attendees);
        participantAdapter.notifyItemRemoved(attendeePosition);
        contactList.add(contact.contact);
        contactsAdapter.setContacts(contactList);
        Log.d("SetupPeopleFragment", "onMeetingParticipantRemoved: Updating meeting attendees: " + attendees.size());
        updateMeetingParticipants(attendees);
    }

    @Override
    public void onParticipantTypeClicked(Attendee attendee, int attendeePosition, View v) {
        Context context = getContext();
        PopupMenu menu = new PopupMenu(context, v);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.type_host) {
                attendee.role = getString(R.string.host).toLowerCase(Locale.ROOT);
                participantAdapter.replaceItem(attendee, attendeePosition);
                menu.dismiss();
                return true;
            } else if (item.getItemId() == R.id.type_presenter) {
                attendee.role =  getString(R.string.presenter).toLowerCase(Locale.ROOT);
                participantAdapter.replaceItem(attendee, attendeePosition);
                menu.dismiss();
                return true;
            } else if (item.getItemId() == R.id.type_attendee) {
                attendee.role = getString(R.string.attendee).toLowerCase(Locale.ROOT);
                participantAdapter.replaceItem(attendee, attendeePosition);
                menu.dismiss();
                return true;
            }
            // Any other item is reported as not handled.
            return false;
        });

        SupportMenuInflater inflater = new SupportMenuInflater(context);
        // Fills the popup's menu from the resource before it is shown.
        inflater.inflate(R.menu.attendee_type_menu, menu.getMenu());

        menu.show();
    }
}
