/*
 * Dialog fragment for picking contacts to add to a conversation. onCreate reads the session id and
 * participant lists from its arguments, decides SMS mode from the first participant, then builds
 * either an SMS candidate list or a server contact list without the user's own numbers or anyone
 * already present. Picking a listed contact or typing a number calls addContact, which records the
 * selection, shrinks the list and loads an avatar that becomes a chip. The click handlers share
 * selectedContacts and participants, and the done handler commits them.
 */
package com.lanralin.snapmobileandroid.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.transition.MaterialSharedAxis;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.adapters.ContactAdapter;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.objects.OnContactItemClicked;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.GlideUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;

import org.linphone.chat.SharedViewModel;

/**
 * Dialog for adding participants to an existing conversation.
 */
public class AddParticipantsFragment extends DialogFragment implements OnContactItemClicked{

    /**
     * Contacts picked so far, in pick order. addContact keeps out duplicates by equals, and the
     * first entry decides the hash prefix in computeSessionHash.
     */
    public final ArrayList<Contact> selectedContacts = new ArrayList<>();

    public RelativeLayout selectedUsersView;
    public ContactAdapter adapter;
    public RecyclerView allUsersList;
    public EditText filterInput;
    public TextView filterNumberLabel;
    public ChipGroup chipGroup;
    public RelativeLayout newNumberLayout;
    /**
     * Replaced in onCreate by the 'already in convo' argument, which may be null. isExcluded
     * matches candidates against it.
     */
    public ArrayList<String> existingParticipants = new ArrayList<>();
    /**
     * Phone-number candidates, filled only in SMS mode with the contacts permission granted.
     */
    public ArrayList<Contact> smsCandidates = new ArrayList<>();
    /**
     * Server contacts, filled only outside SMS mode and for non-residential users.
     */
    public ArrayList<Contact> serverContactList = new ArrayList<>();
    public String sessionId;
    /**
     * Starts as the participants argument. New picks are appended as formatted numbers without
     * duplicates.
     */
    public ArrayList<String> participants;
    public boolean smsMode;
    public SharedViewModel viewModel;

    // Reads the arguments and builds the candidate lists
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getArguments().getString("id");
        participants = getArguments().getStringArrayList("participants");
        existingParticipants = getArguments().getStringArrayList("already in convo");
        if(existingParticipants != null){
            Log.d("Users already in convo", existingParticipants.toString());
        }
        // SMS mode means the first participant has no '@' and at least 10 characters, as in
        // '5551234567'; '1001' and '1001@d' do not qualify. The participants argument must be
        // non-empty, because get(0) throws on an empty list.
        smsMode = ((!participants.get(0).contains("@")) && participants.get(0).length() >= 10);
        // Without the permission, or with no activity, the SMS list stays empty.
        boolean contactsPermission = (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
        ArrayList<Contact> localSMSList;
        if(!smsMode){
            localSMSList = new ArrayList<>();
        }
        else if(contactsPermission){
            localSMSList = new ArrayList<>();
            //Add each local contact that is not excluded
            for(int i = 0; i < PhoneContact.myPhoneContacts.size(); i++){
                Contact contact = PhoneContact.myPhoneContacts.get(i);
                if (contact != null) {
                    if(contact.getFirstAvailableNumber() != null){
                        if(!contact.getFirstAvailableNumber().equals("") &&
                                !isExcluded(contact)){
                            localSMSList.add(contact);
                        }
                    }
                }
            }
            // Add each regular contact that is not excluded
            for(int i = 0; i < ServerContact.myContacts.size(); i++){
                Contact contact = ServerContact.myContacts.get(i);
                if(contact != null){
                    if(contact.getFirstAvailableNumber() != null){
                        if(!contact.getFirstAvailableNumber().equals("") &&
                                !isExcluded(contact)){
                            localSMSList.add(contact);
                        }
                    }
                }
            }
            // Shared contacts are only offered to non-residential users
            if(!User.user.isResidential){
                // Add each shared contact that is not excluded
                for(int i = 0; i < ServerContact.sharedContacts.size(); i++){
                    Contact contact = ServerContact.sharedContacts.get(i);
                    if(contact != null){
                        if(contact.getFirstAvailableNumber() != null){
                            if(!contact.getFirstAvailableNumber().equals("") && !isExcluded(contact)){
                                localSMSList.add(contact);
                            }
                        }
                    }
                }
            }
            // Later lists are copies of this one with entries removed, so they keep this order.
            localSMSList.sort(new ContactComparator(1, true));
        }
        else{
            localSMSList = new ArrayList<>();
        }
        smsCandidates = localSMSList;

        //Outside of SMS mode the list is built from the server contacts instead
        ArrayList<Contact> softphoneList;
        if(smsMode){
            softphoneList = new ArrayList<>();
        }
        else{
            softphoneList = new ArrayList<>();
            if(!User.user.isResidential){
                // Add each server contact that is not excluded
                for(int i = 0; i < ServerContact.serverContacts.size(); i++){
                    Contact contact = ServerContact.serverContacts.get(i);
                    if(contact != null){
                        if(contact.getFirstAvailableNumber() != null){
                            if(!contact.getFirstAvailableNumber().equals("") && !isExcluded(contact)){
                                softphoneList.add(contact);
                            }
                        }
                    }
                }
                softphoneList.sort(new ContactComparator(1, true));
            }
        }
        serverContactList = softphoneList;

        // The Holo light theme is set before the transitions are set.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light);
        // Enter slides forward along the X axis, and return slides backward.
        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
    }



    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_add_participants, container, false);

        ImageButton cancel = view.findViewById(R.id.add_participants_cancel);
        ImageButton done = view.findViewById(R.id.add_participants_done);
        selectedUsersView = view.findViewById(R.id.selected_users_view);
        newNumberLayout = view.findViewById(R.id.new_chat_new_number_layout);
        chipGroup = view.findViewById(R.id.chipGroup);
        filterInput = view.findViewById(R.id.new_chat_filter);
        filterNumberLabel = view.findViewById(R.id.new_chat_filter_number);
        allUsersList = view.findViewById(R.id.all_users_rv);
        // Pass either smsCandidates or serverContactList to define what gets displayed in the 'All users' list
        ArrayList<Contact> localAllUsers = new ArrayList<>();
        if(!smsMode) {
            localAllUsers.addAll(serverContactList);
        }
        else{
            localAllUsers.addAll(smsCandidates);
        }
        // refreshList creates the adapter and registers the filter watcher, so it must run after
        // filterInput and allUsersList are found above.
        refreshList(localAllUsers);

        cancel.setOnClickListener(new AddParticipantsFragment$1(this));

        done.setOnClickListener(new AddParticipantsFragment$2(this));

        // Tapping the new-number row adds the typed number much as the done handler does. It acts
        // only in SMS mode, with at least 10 typed characters, while the row is visible.
        newNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newNumberLayout.getVisibility() == View.VISIBLE
                        && ((smsMode && smsCandidates != null && filterInput.getText().toString().length() >= 10)) ) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    try {
                        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The raw text is used for the lookup; the participant entry and the new
                    // contact use the formatted number.
                    String phoneNumber = filterInput.getText().toString();
                    Contact smsEntry = ContactUtility.findContact(phoneNumber);
                    selectedUsersView.setVisibility(View.VISIBLE);
                    if(smsEntry != null){
                        addContact(smsEntry);
                    }
                    else{
                        PhoneContact phoneEntry = new PhoneContact(FormatPhoneNumber.format(phoneNumber),null,null ,FormatPhoneNumber.format(phoneNumber), null,null,null,null,null,null,null,null,null,null);
                        addContact(phoneEntry);
                    }
                    if(!participants.contains(FormatPhoneNumber.format(phoneNumber))){
                        participants.add(FormatPhoneNumber.format(phoneNumber));
                    }
                    // Clearing the field fires the watcher, which resets the filter and hides this
                    // row.
                    filterInput.setText("");
                }
            }
        });

        return view;
    }

    /**
     * addContact()
     * This method takes the contact 'entry' which may or may not have a match in the local contact system
     * and creates a Chip display for the contact specifically, checking the local Gravatar/appropriate
     * image if not then sets the placeholder
     * */
    public final void addContact(Contact entry){
        ArrayList<Contact> allCandidates;
        // Picking a contact that is already selected does nothing, so no second chip appears.
        if(selectedContacts.contains(entry)){ return; }
        else{
            selectedContacts.add(entry);
            // Exclude the selections from the all users list
            if(isExtensionContact(entry)){
                allCandidates = new ArrayList<>(serverContactList);
            }
            else{
                allCandidates = new ArrayList<>(smsCandidates);
            }
            allCandidates.removeAll(selectedContacts);
            allCandidates.remove(entry);
            refreshList(allCandidates);

            // A URL load needs a non-empty URL and avatar loading enabled. Its listener falls back
            // to the default image if the URL fails, and its target builds the chip.
            if(entry.getGravitarURL() != null && !entry.getGravitarURL().equals("") && GlideUtility.isGravatarEnabled(getContext())) {
                GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(getContext());
                request.url = entry.getGravitarURL();
                request.placeholderId = R.drawable.gravitar_default;
                request.asBitmap = true;
                request.requestListener = new AddParticipantsFragment$7(this, entry);
                request.drawableTarget = new AddParticipantsFragment$6(this, entry);
                GlideUtility.load(request);
            }
            else{
                // Otherwise the default image is loaded directly, so a new selection still gets a
                // chip whenever the fragment has a context.
                GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(getContext());
                request.resourceId = R.drawable.gravitar_default;
                request.asBitmap = true;
                request.drawableTarget = new AddParticipantsFragment$8(this, entry);
                GlideUtility.load(request);
            }
        }
    }

    /**
     * refreshList() - Refreshes the adapter of the RecyclerView used to display the contact list
     */
    public final void refreshList(ArrayList<Contact> recalculatedContacts) {
        // Each call replaces the adapter, with this fragment handling clicks. Filtering with an
        // empty string shows every contact.
        adapter = new ContactAdapter(recalculatedContacts, AddParticipantsFragment.this, true, null);
        adapter.getFilter().filter("");
        // Each call adds another watcher. Every watcher filters whichever adapter the field holds
        // when the text changes.
        filterInput.addTextChangedListener(new AddParticipantsFragment$3(this));
        allUsersList.setHasFixedSize(true);
        allUsersList.setLayoutManager(new LinearLayoutManager(getContext()));
        allUsersList.setAdapter(adapter);
    }


    /**
     * Outside SMS mode, the list must hold at least one contact. In SMS mode, the number must be
     * non-null with at least 10 characters: '555123456' fails and '5551234567' passes.
     */
    public final boolean canSubmit(String chattingTo){
        boolean normalMode = (!smsMode && adapter.getItemCount() > 0);
        boolean convertMode = (smsMode && chattingTo != null && chattingTo.length() >= 10);
        return normalMode || convertMode;
    }

    /**
     * isExcluded() - Returns whether the passed in Contact 'candidate' is already in the conversation
     * or is one of the user's own numbers
     */
    public final boolean isExcluded(Contact candidate){
        // SMS mode matches by substring in both directions. For example, '5551234567' is excluded
        // when a participant is '+15551234567' or '1234567'.
        if(smsMode){
            Log.d("Each SMS contact", candidate.getFirstAvailableNumber());
            if(existingParticipants.stream().anyMatch(s -> s.contains(candidate.getFirstAvailableNumber()))){
                return true;
            }
            for (int i = 0; i < existingParticipants.size(); i++) {
                if(candidate.getFirstAvailableNumber().contains(existingParticipants.get(i))){
                    return true;
                }
            }
            // The user's own SMS numbers are excluded the same way. This loop needs
            // SMSNumber.smsNumbers to be non-null.
            for (int c = 0; c < SMSNumber.smsNumbers.size(); c++){
                if(SMSNumber.smsNumbers.get(c).getNumber().equals(candidate.getFirstAvailableNumber())
                        || SMSNumber.smsNumbers.get(c).getNumber().contains(candidate.getFirstAvailableNumber())
                        || candidate.getFirstAvailableNumber().contains(SMSNumber.smsNumbers.get(c).getNumber())){
                    return true;
                }
            }
        }
        else{
            //Exclude the user running the app as well as any extension that already exists in the conversation
            if(candidate.getFirstAvailableNumber().equals(User.getExtension())) {
                return true;
            }
            if(existingParticipants.contains(candidate.getExtension())){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when any of the user's SMS numbers contains the candidate, and false when there
     * are none. For example, own number '15551234567' matches '5551234567'. An empty candidate
     * matches any number.
     */
    public static boolean containsSmsNumber(String candidate){
        if(SMSNumber.smsNumbers == null || SMSNumber.smsNumbers.isEmpty()){
            return false;
        }
        else {
            for (SMSNumber smsNumber : SMSNumber.smsNumbers) {
                if (smsNumber.getNumber().contains(candidate)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A server contact counts as an extension when its first number is non-empty and shorter than
     * 10 characters, such as '1001'. Phone contacts never count.
     */
    public static boolean isExtensionContact(Contact candidate){
        return (candidate instanceof ServerContact) &&
                (candidate.getFirstAvailableNumber() != null) &&
                (!(candidate.getFirstAvailableNumber().equals("")) &&
                        (candidate.getFirstAvailableNumber().length() < 10));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view model is scoped to the activity, so other screens of that activity see
        // participantsUpdated. It stays null until this runs.
        viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
    }

    /**
     * Called by the avatar targets. It returns early with no context, for example once the dialog
     * is detached.
     */
    public static void addChip(AddParticipantsFragment fragment, Drawable resource, Contact candidate){
        if(fragment.getContext() == null){ return; }
        Chip chip = new Chip(fragment.getContext(),null);
        // The label is the contact's whole name passed through the phone number formatter.
        chip.setText(FormatPhoneNumber.format(candidate.getWholeName(fragment.getContext())));
        chip.setChipBackgroundColorResource(R.color.chipBackgroundColor);
        chip.setCloseIcon(ContextCompat.getDrawable(fragment.getContext(), R.drawable.ic_close));
        chip.setCloseIconVisible(true);
        chip.setOnCloseIconClickListener(new AddParticipantsFragment$9(fragment, chip, candidate));
        chip.setChipIcon(resource);
        fragment.chipGroup.addView(chip);
    }

    /**
     * selectedContacts must be non-empty, because get(0) decides the prefix.
     */
    public final String computeSessionHash(){
        ArrayList<String> participants = new ArrayList<>();
        ArrayList<Contact> selections = selectedContacts;
        // For a server contact the prefix is the domain plus the user's qualified extension.
        // Otherwise it is the user's first SMS number, if there is one.
        if(selections.get(0) instanceof ServerContact){
            participants.add(User.getDomain());
            participants.add(User.getExtension() + "@" + User.getDomain());
        }
        else{
            if(SMSNumber.smsNumbers != null && !SMSNumber.smsNumbers.isEmpty()){
                participants.add(SMSNumber.smsNumbers.get(0).getNumber());
            }
        }
        String outsideNumbers = "";
        // The selections' first numbers are joined into one entry, in pick order, such as
        // '5551234567,5559876543'.
        for (int i = 0; i < selections.size(); i++) {
            outsideNumbers += selections.get(i).getFirstAvailableNumber();
            if (i <= selections.size() - 2) {
                outsideNumbers = outsideNumbers + ",";
            }
        }
        participants.add(outsideNumbers);
        // The entries are sorted, joined and stripped of all commas before the MD5 hash. For
        // example, '15550000000' and '5551234567,5559876543' become
        // '1555000000055512345675559876543'.
        participants.sort(new AddParticipantsFragment$5());
        String superstring = "";
        for(int i = 0; i < participants.size(); i++){
            superstring += participants.get(i);
        }
        superstring = superstring.replaceAll(",", "");
        Log.d("Session id before hash", superstring);
        return ApiManager.md5Hash(superstring);
    }

    //Called from the ContactAdapter this fragment uses for the list of all contacts when a contact is clicked
    @Override
    public void onContactClicked(Contact candidate) {
        // The formatted first number joins participants only once, then addContact adds the chip.
        // A contact that is already selected changes neither.
        selectedUsersView.setVisibility(View.VISIBLE);
        String participantHolder = FormatPhoneNumber.format(candidate.getFirstAvailableNumber());
        if(!participants.contains(participantHolder)){
            participants.add(participantHolder);
        }

        addContact(candidate);
    }
}
