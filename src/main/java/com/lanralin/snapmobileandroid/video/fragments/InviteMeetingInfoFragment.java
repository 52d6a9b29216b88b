/*
 * Runs the screen for inviting people to a running video meeting: it lists the meeting's current
 * attendees, a searchable list of contacts, and a list of people picked but not yet invited.
 * onCreate builds all three adapters before any view exists, and onCreateView attaches them, wires
 * the search field and the invite button, and sets the first layout. Picking a contact adds it to
 * pendingInvites. The invite button hands a copy of that list to MeetingActivity, moves the
 * entries into participants and empties the pending list. updateViews and showContactsOnly share
 * the layout fields and choose which single layout is visible.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.adapters.MeetingParticipantAdapter;
import com.lanralin.snapmobileandroid.video.adapters.MeetingPeopleAdapter;
import com.lanralin.snapmobileandroid.video.models.Attendee;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InviteMeetingInfoFragment extends Fragment {
    /**
     * The five layouts below take turns: updateViews and showContactsOnly make at most one of them
     * visible and hide the rest. They stay null until onCreateView runs, so every use of a layout
     * checks for null first.
     */
    @Nullable
    public LinearLayout noPeopleLayout;

    @Nullable
    public LinearLayout contactsListLayout;

    @Nullable
    public LinearLayout pendingInviteLayout;

    @Nullable
    public LinearLayout participantsListLayout;

    @Nullable
    public LinearLayout noMatchLayout;

    @Nullable
    public ExtendedFloatingActionButton inviteFab;

    @Nullable
    public EditText searchEditText;

    @Nullable
    public ImageButton clearButton;

    /**
     * Built in onCreate and only attached to its RecyclerView in onCreateView; its people field
     * holds the unfiltered list that buildContactList returns.
     */
    @Nullable
    public MeetingPeopleAdapter contactsAdapter;

    @Nullable
    public MeetingParticipantAdapter pendingInviteAdapter;

    @Nullable
    public MeetingParticipantAdapter participantAdapter;

    /**
     * Null when the no-argument constructor is used; both participant adapters get meeting.user,
     * or an empty string when it is null.
     */
    public final VideoMeeting meeting;

    /**
     * Seeded in onCreate from the running meeting and grown by each sent invite; isAttendee reads
     * it to keep these people out of the contact list.
     */
    @NonNull
    public final ArrayList<Attendee> participants = new ArrayList<>();
    
    /**
     * Written by the text watcher and by a contact pick; only onTextChanged reads it, together
     * with the text itself.
     */
    public boolean isSearchEmpty = true;

    /**
     * Picked contacts waiting for the invite button; contains() is checked before each add, so
     * equal attendees are kept once.
     */
    @NonNull
    public final ArrayList<Attendee> pendingInvites = new ArrayList<>();

    /**
     * A fragment made this way has no meeting, and both participant adapters then get an empty
     * user string.
     */
    public InviteMeetingInfoFragment() {
        this(null);
    }

    public InviteMeetingInfoFragment(VideoMeeting meeting) {
        this.meeting = meeting;
    }

    /**
     * Only reads the meeting's attendees when MeetingActivity is running and the attendee value is
     * non-null; otherwise participants starts empty and every contact is offered.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The running meeting's attendees as read last: shown as participants and left out of the contacts.
        if (MeetingActivity.isRunning() && MeetingActivity.instance.repository.helper.attendees.getValue() != null)
            participants.addAll((List<Attendee>) MeetingActivity.instance.repository.helper.attendees.getValue());

        // The click handler turns the chosen contact into a pending Attendee with the plain
        // attendee role, the lowercased localized string.
        contactsAdapter = new MeetingPeopleAdapter(buildContactList(), contact -> {
            String role = getString(R.string.attendee).toLowerCase(Locale.ROOT);

            // Add pending invite participant
            Attendee toAdd = new Attendee();
            toAdd.setFromContact(contact, getContext());
            toAdd.role = role;
            toAdd.email = contact.getEmail();
            toAdd.displayName = contact.getWholeName(getContext());
            toAdd.domain = User.getDomain();
            toAdd.extension = contact.getExtension();
            toAdd.phoneNumber = contact.getFirstAvailableNumber();
            // True only when the contact has an extension equal to the signed-in user's own
            // extension.
            toAdd.isCurrentUser = contact.getExtension() != null && contact.getExtension().equals(User.getExtension());

            // A URI is set only for a non-empty extension, as the extension, "@" and the user's
            // domain; contacts without one keep whatever uri the Attendee already holds.
            if (contact.getExtension() != null && !contact.getExtension().equals("")) {
                toAdd.uri = contact.getExtension() + "@" + User.getDomain();
            }

            if (!pendingInvites.contains(toAdd)) {
                pendingInvites.add(toAdd);
            }
            // A copy is submitted, since the adapter ignores the list instance it already shows.
            pendingInviteAdapter.submitList(new ArrayList<>(pendingInvites));
            // With the list now non-empty, updateViews shows the pending layout and the invite
            // button.
            updateViews();

            // Reset the search after an event.
            isSearchEmpty = true;
            contactsAdapter.clearFilterQuery();
            // The list is rebuilt as well as unfiltered, and the same new list is stored in people
            // so later filters start from it.
            contactsAdapter.submitList(contactsAdapter.people = buildContactList());

            updateViews();
        });

        (participantAdapter = new MeetingParticipantAdapter(null, (participant, participantPosition, button) -> {
            // Lets the role of an existing participant be changed; the popup anchors on the row
            // button that was tapped.
            PopupMenu popupMenu = new PopupMenu(getContext(), button);
            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.type_host) {
                    participant.role = getString(R.string.host).toLowerCase(Locale.ROOT);
                    // Re-submits the changed participant at its position so the row shows the new
                    // role.
                    participantAdapter.replaceItem(participant, participantPosition);
                    popupMenu.dismiss();
                    return true;
                } else if (item.getItemId() == R.id.type_presenter) {
                    participant.role = getString(R.string.presenter).toLowerCase(Locale.ROOT);
                    participantAdapter.replaceItem(participant, participantPosition);
                    popupMenu.dismiss();
                    return true;
                } else if (item.getItemId() == R.id.type_attendee) {
                    participant.role = getString(R.string.attendee).toLowerCase(Locale.ROOT);
                    participantAdapter.replaceItem(participant, participantPosition);
                    popupMenu.dismiss();
                    return true;
                }

                // Any other menu item is left unhandled and the popup stays open.
                return false;
            });
            SupportMenuInflater inflater = new SupportMenuInflater(getContext());
            inflater.inflate(R.menu.attendee_type_menu, popupMenu.getMenu());
            popupMenu.show();
        }, () -> Log.d("SMA-1860", "OnMeetingParticipantResendClicked: Resend invite to attendee"), meeting != null ? meeting.user : "")).submitList(participants);

        (pendingInviteAdapter = new MeetingParticipantAdapter(
            ((pendingParticipant, position) -> {
            // Remove pending invite participant & update buttons.
                pendingInvites.remove(pendingParticipant);
                // remove() finds the entry through Attendee.equals; a copy is submitted as in the
                // other submits.
                pendingInviteAdapter.submitList(new ArrayList<>(pendingInvites));
                updateViews();
            }),
            (pendingParticipant, position, button) -> {
                // Show attendee type popup
                PopupMenu popupMenu = new PopupMenu(getContext(), button);
                // The same role menu as for participants, applied to a pending invite before it is
                // sent.
                popupMenu.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == R.id.type_host) {
                        pendingParticipant.role = getString(R.string.host).toLowerCase(Locale.ROOT);
                        pendingInviteAdapter.replaceItem(pendingParticipant, position);
                        popupMenu.dismiss();
                        return true;
                    } else if (item.getItemId() == R.id.type_presenter) {
                        pendingParticipant.role = getString(R.string.presenter).toLowerCase(Locale.ROOT);
                        pendingInviteAdapter.replaceItem(pendingParticipant, position);
                        popupMenu.dismiss();
                        return true;
                    } else if (item.getItemId() == R.id.type_attendee) {
                        pendingParticipant.role = getString(R.string.attendee).toLowerCase(Locale.ROOT);
                        pendingInviteAdapter.replaceItem(pendingParticipant, position);
                        popupMenu.dismiss();
                        return true;
                    }

                    return false;
                });
                SupportMenuInflater inflater = new SupportMenuInflater(getContext());
                inflater.inflate(R.menu.attendee_type_menu, popupMenu.getMenu());
                popupMenu.show();
            },
            null,
            meeting != null ? meeting.user : "")).submitList(pendingInvites);
    }

    /**
     * Reads view references into the fields, attaches the three adapters built in onCreate and
     * sets the search and button listeners. It ends with updateViews so the first layout matches
     * the current lists.
     */
    @NonNull
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_meeting_info, container, false);

        // Set the view references
        participantsListLayout = view.findViewById(R.id.participants_list_layout);
        noPeopleLayout = view.findViewById(R.id.no_people_screen);
        pendingInviteLayout = view.findViewById(R.id.pending_invite_layout);
        contactsListLayout = view.findViewById(R.id.contacts_list_layout);
        noMatchLayout = view.findViewById(R.id.no_match_layout);
        clearButton = view.findViewById(R.id.clear_button);
        searchEditText = view.findViewById(R.id.search_edit_text);
        inviteFab = view.findViewById(R.id.extended_fab);
        // updateViews at the end sets the final visibility, but setFabVisible only acts while
        // MeetingActivity is running; otherwise this VISIBLE stays.
        inviteFab.setVisibility(View.VISIBLE);

        RecyclerView participantRecycler = (RecyclerView) view.findViewById(R.id.participant_list);
        participantRecycler.setHasFixedSize(false);
        participantRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        participantRecycler.setAdapter(participantAdapter);

        // Set up pending invites list
        RecyclerView pendingRecycler = (RecyclerView) view.findViewById(R.id.pending_invite_list);
        pendingRecycler.setHasFixedSize(false);
        pendingRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        pendingRecycler.setAdapter(pendingInviteAdapter);

        // Set up contacts list
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.contacts_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(contactsAdapter);

        // toInvite is the pendingInvites list itself, not a copy, so clearing it below empties the
        // pending list.
        inviteFab.setOnClickListener(v -> {
            // The meeting is handed a copy, so clearing the pending list below leaves it intact.
            ArrayList<Attendee> toInvite = pendingInvites;
            // Invites are sent only while a meeting runs. Otherwise the click does nothing.
            if (MeetingActivity.isRunning()) {
                MeetingActivity.instance.inviteAttendees(new ArrayList<>(toInvite));
                try {
                    // One invite uses the singular message; for example, three invites use the
                    // plural one.
                    final String message = toInvite.size() > 1 ? getString(R.string.invitations_sent) : getString(R.string.invitation_sent);
                    try {
                        // The snackbar is anchored on the activity's frame layout, and a failure
                        // there is caught so that the lists below are still updated.
                        final Snackbar mSnackbar = Snackbar.make(MeetingActivity.instance.findViewById(R.id.frame_layout), message, Snackbar.LENGTH_SHORT);
                        mSnackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The invited are listed as participants from now on, and no longer offered.
                participants.addAll(toInvite);
                participantAdapter.submitList(new ArrayList<>(participants));
                // Clear out the waiting list.
                toInvite.clear();
                // Submits the now empty list, so the pending rows disappear.
                pendingInviteAdapter.submitList(new ArrayList<>(toInvite));
                // Clearing the text fires the text watcher, which rebuilds the contacts and calls
                // updateViews; with pending empty, the participants layout is shown.
                searchEditText.setText("");
                try {
                    searchEditText.clearFocus();
                    // getActivity() can be null once the fragment is detached; the catch covers
                    // that as well as a missing input service.
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Clear button
        clearButton.setOnClickListener(view1 -> searchEditText.setText(""));

        // Search view.
        if (searchEditText != null) {
            // Returning false lets every key event go on to the field's normal handling.
            searchEditText.setOnKeyListener((view1, keyCode, keyEvent) -> false);
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // s is the text before the edit: when typing the first letter it is "", so
                    // updateViews runs; when deleting the last letter it is still that letter, so
                    // contacts are shown until afterTextChanged runs.
                    Log.d("SetupPeopleFragment", "beforeTextChanged: " + s);
                    if (!s.toString().equals("")) {
                        isSearchEmpty = false;
                        showContactsOnly(InviteMeetingInfoFragment.this);
                    }
                    else {
                        isSearchEmpty = true;
                        updateViews();
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.d("SetupPeopleFragment", "onTextChanged: " + s);

                    // Update display
                    if (!s.toString().equals("")) {
                        isSearchEmpty = false;
                    }
                    // After the line above, this holds exactly when the text is non-empty.
                    if (!isSearchEmpty && !s.toString().equals("")) {
                        // The current list is read right after the filter call, so this check sees
                        // whatever list the adapter holds at that moment.
                        contactsAdapter.getFilter().filter(s);
                        // No match hides every other layout and the invite button, and shows only
                        // the no-match screen.
                        if (new ArrayList<>(contactsAdapter.getCurrentList()).isEmpty()) {
                            if (noPeopleLayout != null) {
                                noPeopleLayout.setVisibility(View.GONE);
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
                            if (pendingInviteLayout != null) {
                                pendingInviteLayout.setVisibility(View.GONE);
                            }

                            setFabVisible(false);
                        }
                        else {
                            showContactsOnly(InviteMeetingInfoFragment.this);
                        }
                    }
                    else {
                        // Empty text drops the filter, restores the full contact list and goes
                        // back to the layout that fits the lists.
                        isSearchEmpty = true;
                        contactsAdapter.clearFilterQuery();
                        contactsAdapter.submitList(contactsAdapter.people = buildContactList());
                        updateViews();
                    }

                    // Clear button
                    clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Show contacts
                    if (!s.toString().equals("")) {
                        isSearchEmpty = false;
                        showContactsOnly(InviteMeetingInfoFragment.this);
                    }
                    else {
                        isSearchEmpty = true;
                        updateViews();
                    }
                }
            });
        }

        // Chooses the first layout from the lists filled in onCreate.
        updateViews();
        return view;
    }

    /**
     * Checks whether a contact is already an attendee.
     * @param contact contact to check
     * @return true if the contact is already an attendee
     */
    public final boolean isAttendee(@NonNull final Contact contact) {
        // Each participant's contact is compared with equals in a linear scan; buildContactList
        // calls this once per source contact.
        for (Attendee participant: participants) {
            if (participant.contact.equals(contact)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Gathers the contacts that may be invited: attendees are skipped, and each contact with
     * emails is expanded into itself plus one entry per email.
     */
    public final ArrayList<Contact> buildContactList() {
        ArrayList<Contact> contactList = new ArrayList<>();
        // Add server contacts
        if (!User.user.isResidential) {
            for (Contact serverContact : ServerContact.serverContacts) {
                if (serverContact != null && !isAttendee(serverContact)) {
                    if (serverContact.getAllEmails() != null && !serverContact.getAllEmails().isEmpty()) {
                        // A contact with two emails adds three entries here: the contact itself
                        // and two single-email copies.
                        contactList.addAll(expandEmails( serverContact ));
                    } else {
                        contactList.add(serverContact);
                    }
                }
            }
            for (Contact sharedContact : ServerContact.sharedContacts) {
                if (sharedContact != null && !isAttendee(sharedContact)) {
                    if (sharedContact.getAllEmails() != null && !sharedContact.getAllEmails().isEmpty()) {
                        contactList.addAll(expandEmails( sharedContact ));
                    }
                    else {
                        contactList.add(sharedContact);
                    }
                }
            }
        }

        // Add local contacts
        for (Contact myContact : ServerContact.myContacts) {
            if (myContact != null && !isAttendee(myContact)) {
                if (myContact.getAllEmails() != null && !myContact.getAllEmails().isEmpty()) {
                    contactList.addAll( expandEmails( myContact ) );
                }
                else {
                    contactList.add(myContact);
                }
            }
        }

        // Sorted by String.compareTo on the whole name, which is case-sensitive: a name starting
        // with "adam" sorts after one starting with "Zoe".
        contactList.sort((Contact o1, Contact o2) -> o1.getWholeName(getContext()).compareTo(o2.getWholeName( getContext() )));
        return contactList;
    }

    /**
     * Does nothing while no meeting is running; bringToFront keeps a shown button above the lists
     * drawn in the same parent.
     */
    public final void setFabVisible(boolean isVisible) {
        // Do nothing if we're not in the activity any longer
        if (!MeetingActivity.isRunning()) {
            return;
        }
        inviteFab.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            inviteFab.bringToFront();
        }
    }

    /**
     * Used while a search is active: only the contacts layout is shown and the invite button is
     * hidden.
     */
    public static void showContactsOnly(InviteMeetingInfoFragment fragment) {
        if (fragment.noPeopleLayout != null) {
            fragment.noPeopleLayout.setVisibility(View.GONE);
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
        if (fragment.pendingInviteLayout != null) {
            fragment.pendingInviteLayout.setVisibility(View.GONE);
        }

        fragment.setFabVisible(false);
    }

    /**
     * Returns the given contact first, then one copy per email, each copy holding just that email
     * with no numbers or extension, and a last name suffixed with the localized email label.
     */
    public final ArrayList<Contact> expandEmails(Contact sharedContact) {
        ArrayList<Contact> contactList = new ArrayList<>();
        contactList.add( sharedContact );
        for (String email: sharedContact.getAllEmails()) {
            Contact newContact;
            if (sharedContact instanceof ServerContact) {
                ArrayList<String> newEmail = new ArrayList<>();
                newEmail.add( email );
                // Server contacts are copied from the original through the copy constructor, then
                // their numbers and extension are cleared.
                newContact = new ServerContact( sharedContact, getContext() );
                newContact.setCustomNumbers(null);
                newContact.setExtension(null);
                ( (ServerContact) newContact ).setHomeNumber(null);
                ( (ServerContact) newContact ).setWorkNumber(null);
                ( (ServerContact) newContact ).setCellNumber(null);
                newContact.setEmails(newEmail);
                ( (ServerContact) newContact ).setLastName(sharedContact.getLastName() + " (" + getString(R.string.email) + ")");
            } else {
                ArrayList<String> newEmail = new ArrayList<>();
                newEmail.add( email );
                // Other contacts become a new PhoneContact that takes only the first and last name
                // from the source.
                newContact = new PhoneContact();
                newContact.setCustomNumbers(null);
                newContact.setExtension(null);
                ( (PhoneContact) newContact ).setHomeNumber(null);
                ( (PhoneContact) newContact ).setWorkNumber(null);
                ( (PhoneContact) newContact ).setCellNumber(null);
                newContact.setEmails(newEmail);
                ( (PhoneContact) newContact ).setFirstName(sharedContact.getFirstName());
                ( (PhoneContact) newContact).setLastName(sharedContact.getLastName() + " (" + getString(R.string.email) + ")");
            }
            // Copies are added in the order of getAllEmails, after the original contact.
            contactList.add(newContact);
        }
        return contactList;
    }

    /**
     * Shows the layout that matches the pending invites and participants.
     */
    public final void updateViews() {
        // Pending invites take priority over participants, and participants over the empty screen;
        // the contacts layout is hidden in every branch and only shown by showContactsOnly.
        if (pendingInvites.size() > 0) {
            if (noPeopleLayout != null) {
                noPeopleLayout.setVisibility(View.GONE);
            }
            if (contactsListLayout != null) {
                contactsListLayout.setVisibility(View.GONE);
            }
            if (noMatchLayout != null) {
                noMatchLayout.setVisibility(View.GONE);
            }
            if (participantsListLayout != null) {
                participantsListLayout.setVisibility(View.GONE);
            }
            if (pendingInviteLayout != null) {
                pendingInviteLayout.setVisibility(View.VISIBLE);
            }
            setFabVisible(true);
        } else if (participants.size() > 0) {
            if (noPeopleLayout != null) {
                noPeopleLayout.setVisibility(View.GONE);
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
            if (pendingInviteLayout != null) {
                pendingInviteLayout.setVisibility(View.GONE);
            }

            // The invite button is only offered while there are pending invites to send.
            setFabVisible(false);
        }
        else {
            if (noPeopleLayout != null) {
                noPeopleLayout.setVisibility(View.VISIBLE);
            }
            if (participantsListLayout != null) {
                participantsListLayout.setVisibility(View.GONE);
            }
            if (noMatchLayout != null) {
                noMatchLayout.setVisibility(View.GONE);
            }
            if (contactsListLayout != null) {
                contactsListLayout.setVisibility(View.GONE);
            }
            if (pendingInviteLayout != null) {
                pendingInviteLayout.setVisibility(View.GONE);
            }

            setFabVisible(false);
        }
    }
}
