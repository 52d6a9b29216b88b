/*
 * Shows the details of one call history entry and the actions available for its number: calling
 * back, sending a chat or SMS, starting a video meeting, viewing the matched contact, or adding
 * the number to a new or existing contact. onCreate reads the CallHistory argument; onViewCreated
 * resolves the contact through updateContact, registers fragment-result listeners and LiveData
 * observers, and then populateDetails builds the option rows. The listener classes in this package
 * hold the fragment and read or write its public fields, such as callHistory, the dialogs and the
 * four contact adapters. Adding a number runs from the contacts bottom sheet to the number-type
 * sheet, optionally through the replace dialog, and ends in openEditContact.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.Manifest;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.transition.MaterialSharedAxis;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.adapters.CallAutocompleteAdapter;
import com.lanralin.snapmobileandroid.iotumVideo.manager.IOTUMVideoRepo;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingAction;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingModel;
import com.lanralin.snapmobileandroid.iotumVideo.models.MyMeetingRoomDetails;
import com.lanralin.snapmobileandroid.iotumVideo.viewModels.IOTUMVideoViewModel;
import com.lanralin.snapmobileandroid.models.CallHistory;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.GlideUtility;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.viewModels.CallHistoryDetailsViewModel;
import com.lanralin.snapmobileandroid.viewModels.PresenceAvailabilityViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.linphone.LinphoneActivity;

public class CallHistoryDetailsFragment extends Fragment {

    public ProgressBar progressBar;

    /**
     * Set to true by ContactUpdatedListener after an edit and forwarded to the parent fragment
     * manager under "contactUpdated".
     */
    public boolean contactUpdated = false;

    /**
     * Taken from the "call_history" argument in onCreate; its contact is replaced or cleared by
     * updateContact and ContactDeletedListener, while the presence and chat observers change that
     * contact in place.
     */
    public CallHistory callHistory;

    /**
     * populateDetails, updateChatAvailability and updatePresenceIcon all look views up here, so
     * they need onCreateView to have run first.
     */
    public View rootView;

    //  Option items shown in the options layout
    public View callItem;
    /**
     * Reassigned on every populateDetails run; chatItem and meetingItem stay null until their rows
     * are first built.
     */
    public View chatItem;
    public View addNewContactItem;
    public View addToExistingContactItem;
    public View contactInfoItem;
    public View meetingItem;

    /**
     * Kept so onNumberTypeChosen and ReplaceNumberClickListener can close the contacts sheet
     * before opening the editor.
     */
    public BottomSheetDialog contactsDialog;

    /**
     * Created by ContactItemClickListener and dismissed in onNumberTypeChosen once a type is
     * picked.
     */
    public BottomSheetDialog numberTypeDialog;
    /**
     * Built anew on each showReplaceNumberDialog call; DialogCancelClickListener and
     * ReplaceNumberClickListener dismiss the latest one.
     */
    public Dialog replaceNumberDialog;
    /**
     * The bottom sheet's empty-state label, rebound on each showContactsBottomSheet call;
     * BottomSheetSpinnerListener puts the settings link into it.
     */
    public TextView emptyStateText;

    //  Parent used when inflating the option items
    public ViewGroup itemParent;

    /**
     * Set by setContactImage; ContactImageRequestListener resets it to the gray colour when the
     * image fails to load.
     */
    public CircleImageView circleImage;

    //  Preferences to read sms number and default sms number
    public SharedPreferences preferences;

    // Adapters for the contact lists shown in the bottom sheet
    public CallAutocompleteAdapter serverContactsAdapter;
    public CallAutocompleteAdapter allContactsAdapter;
    public CallAutocompleteAdapter myContactsAdapter;
    public CallAutocompleteAdapter phoneContactsAdapter;
    /**
     * Obtained from the activity's ViewModelProvider, so every fragment of the same activity
     * shares this instance; onViewCreated observes its contact and error data.
     */
    public CallHistoryDetailsViewModel viewModel;

    /**
     * Scoped to this fragment and registered as a lifecycle observer in onViewCreated.
     */
    public IOTUMVideoViewModel videoViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This preferences file holds "Saved SMS Number", the index that getConversationKey reads
        // and SmsNumberItemClickListener writes.
        preferences = requireActivity().getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        // The caller must pass a serializable CallHistory under "call_history"; every later step
        // reads callHistory.
        callHistory = (CallHistory) getArguments().getSerializable("call_history");
        ((LinphoneActivity) requireActivity()).refreshToolbar();

        viewModel = new ViewModelProvider(requireActivity()).get(CallHistoryDetailsViewModel.class);

        setHasOptionsMenu(true);

        // Slides in along the X axis on entry and back the opposite way on return.
        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_call_history_details, container, false);

        //  Keep the container as parent for the option items
        itemParent = container;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the action bar title and refreshes the toolbar on every resume; a failing cast or
        // missing action bar is printed and ignored.
        try {
            ((LinphoneActivity) getActivity()).getSupportActionBar().setTitle("");
            ((LinphoneActivity) requireActivity()).refreshToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        progressBar = view.findViewById(R.id.progress_bar);

        //* below code for receiving result from Contact Edit fragment *//

        getParentFragmentManager().setFragmentResultListener("contactUpdated", getViewLifecycleOwner(), new ContactUpdatedListener(this));

        // Both result listeners are tied to the view lifecycle, so they stop with the view and are
        // registered again when the view is recreated.
        getParentFragmentManager().setFragmentResultListener("contactDeleted", getViewLifecycleOwner(), new ContactDeletedListener(this));

        // Passing the current contact keeps it only if it still owns the call number; a null
        // contact triggers a lookup by number.
        updateContact(callHistory.contact);
        try {
            ((LinphoneActivity) requireActivity()).enableToolbarNavigation();
            ((LinphoneActivity) requireActivity()).disableSmsToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // LiveData hands its latest value to an observer when it is attached, so a contact set by
        // this call before the observe call below still arrives.
        if (viewModel != null) {
            viewModel.loadContact(callHistory.number);
        }

        startPostponedEnterTransition();

        PresenceAvailabilityViewModel presenceAvailabilityViewModel = new ViewModelProvider(requireActivity()).get(PresenceAvailabilityViewModel.class);
        // Presence and chat status come from an activity-scoped view model and update
        // callHistory.contact in place.
        presenceAvailabilityViewModel.availabilityLiveData.observe(getViewLifecycleOwner(), new PresenceMapObserver(this));

        presenceAvailabilityViewModel.statusLiveData.observe(getViewLifecycleOwner(), new ChatAvailabilityObserver(this));

        // One observer class serves the contact, error and meeting-update streams, each built with
        // a different mode number.
        viewModel.contactLiveData.observe(getViewLifecycleOwner(), new DetailsChangeObserver(this, 1));
        viewModel.errorLiveData.observe(getViewLifecycleOwner(), new DetailsChangeObserver(this, 2));

        videoViewModel = new ViewModelProvider(this).get(IOTUMVideoViewModel.class);
        // Registering the view model as a lifecycle observer lets it receive this fragment's
        // lifecycle events.
        getLifecycle().addObserver(videoViewModel);
        videoViewModel.updateResult.observe(getViewLifecycleOwner(), new DetailsChangeObserver(this, 0));

        // Runs last, after updateContact has settled callHistory.contact, because which option
        // rows show depends on whether a contact exists.
        populateDetails();
    }

    /**
     * Shows the contact's Gravatar through Glide when its URL is non-empty and Gravatar is
     * enabled, otherwise a gray circle with the contact's initials; if loading fails,
     * ContactImageRequestListener falls back to the initials.
     */
    public void setContactImage(View view, Contact contact) {

        circleImage = view.findViewById(R.id.call_history_details_circle_image);

        if (!contact.getGravitarURL().equals("") && GlideUtility.isGravatarEnabled(getContext())) {

            // The gray colour doubles as the placeholder while the image loads.
            GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(getContext());
            request.imageUrl = contact.getGravitarURL();
            request.placeHolder = R.color.grayInfoColor;
            request.imageListener = new ContactImageRequestListener(this, view, contact);
            request.imageView = circleImage;
            GlideUtility.load(request);

            //  Clear the initials while the image is shown
            ((TextView) view.findViewById(R.id.call_history_details_image_initials)).setText("");

        } else {
            //  If No Contact Gravitar URL is available for the contact in the call history
            circleImage.setImageResource(R.color.grayInfoColor);

            ((TextView) view.findViewById(R.id.call_history_details_image_initials)).setText(contact.getInitials(getContext()));
        }

    }

    /**
     * Builds a conversation key for a peer: collects a set of addresses, sorts them, joins them,
     * strips commas and hashes the text with ApiManager.md5Hash. Because of the sort, the order in
     * which addresses are added never changes the key.
     */
    public static String getConversationKey(CallHistoryDetailsFragment fragment, String peer) {

        // A peer whose part before any "@" has at least 10 characters takes the phone branch; any
        // other peer takes the second branch.
        List<String> addresses = new ArrayList<>();

        // Does the peer look like a phone number ?
        if (peer != null && !peer.equals("")
                && (peer.contains("@") ? peer.substring(0, peer.indexOf("@")) : peer).length() >= 10) {

            // smsNumber stays null when the user has no SMS numbers, and then only three addresses
            // are hashed.
            SMSNumber smsNumber = null;
            if (SMSNumber.smsNumbers != null && !SMSNumber.smsNumbers.isEmpty()) {
                // The saved preference is an index into SMSNumber.smsNumbers, written by
                // SmsNumberItemClickListener when the user picks a number.
                smsNumber = SMSNumber.smsNumbers.get(SharedPreferencesUtility.getInt(fragment.preferences, "Saved SMS Number"));
            }

            // Ten digit numbers get the leading 1
            addresses.add(peer.length() == 10 ? "1" + peer : peer);

            // Check if the SMSNumber is set and add it
            if (smsNumber != null) {
                addresses.add(smsNumber.getNumber());
            }

            addresses.add(User.getExtension() + "@" + User.getDomain());
            addresses.add(User.getDomain());

        } else {
            // Not a phone number of any kind - System message or syntax error
            addresses.add(User.getDomain());
            // Non-phone peers combine the domain, the user's own address and the peer qualified by
            // the domain, e.g. peer "operator" with domain "d" adds "operator@d".
            addresses.add(User.getExtension() + "@" + User.getDomain());
            addresses.add(peer + "@" + User.getDomain());
        }


        // Example: peer "1234567890", no SMS numbers, extension "100", domain "d" gives
        // ["11234567890", "100@d", "d"], which String.compareTo sorts to ["100@d", "11234567890",
        // "d"] and joins as "100@d11234567890d". The 1 is prefixed only when the whole peer is 10
        // long, so "1234567890@x" stays as it is.
        Collections.sort(addresses, new StringComparator());

        String hashable = "";
        for (int i = 0; i < addresses.size(); i++) {
            hashable += (addresses.get(i));
        }

        // Commas inside any address therefore never affect the key.
        hashable = hashable.replaceAll(",", "");

        String conversationKey = ApiManager.md5Hash(hashable);

        return conversationKey;
    }

    //  Number type: 2 = cell, 3 = home, anything else = work
    public static void onNumberTypeChosen(CallHistoryDetailsFragment fragment, int numberType, Contact contact) {
        // Closes the number-type sheet first, whichever branch follows. When the contact already
        // holds a number in the chosen slot, the user is asked to replace it and the contacts
        // sheet stays open; otherwise the contacts sheet closes and the editor opens. Example:
        // type 3 on a contact with a home number shows the replace dialog; with no home number,
        // openEditContact(3, contact) runs.
        if (fragment.numberTypeDialog != null) {
            fragment.numberTypeDialog.dismiss();
        }

        // WorkNumberClickListener passes 1, which reaches the final else as work.
        if (numberType == 2) {
            if (contact.getCellNumber() != null && !contact.getCellNumber().equals("")) {
                fragment.showReplaceNumberDialog(contact.getCellNumber(), fragment.getString(R.string.cell_number),
                        fragment.callHistory.number, contact, numberType);
                // Returns here so the editor opens only after the user confirms in the replace
                // dialog.
                return;
            }
        } else if (numberType == 3) {
            if (contact.getHomeNumber() != null && !contact.getHomeNumber().equals("")) {
                fragment.showReplaceNumberDialog(contact.getHomeNumber(), fragment.getString(R.string.home_number),
                        fragment.callHistory.number, contact, numberType);
                return;
            }
        } else {
            if (contact.getWorkNumber() != null && !contact.getWorkNumber().equals("")) {
                fragment.showReplaceNumberDialog(contact.getWorkNumber(), fragment.getString(R.string.work_number),
                        fragment.callHistory.number, contact, numberType);
                return;
            }
        }

        if (fragment.contactsDialog != null) {
            fragment.contactsDialog.dismiss();
        }
        // Reached only when the chosen slot is null or empty.
        fragment.openEditContact(numberType, contact);
    }

    //  Asks whether the existing number of this type should be replaced by the call history number
    public void showReplaceNumberDialog(String existingNumber, String numberLabel, String newNumber, Contact contact, int numberType) {
        // Title and message are built from string resources, with the label lowercased to sit
        // inside the sentence and both numbers passed through FormatPhoneNumber.format. Any
        // exception, such as a detached fragment, is printed and no dialog appears.
        try {
            String title = getString(R.string.replace) + " " + numberLabel.toLowerCase() + " " + getString(R.string.number) + "?";
            String message = getString(R.string.contact_already_has) + " " + numberLabel.toLowerCase() + " "
                    + getString(R.string.number) + ", " + FormatPhoneNumber.format(existingNumber)
                    + getString(R.string.replace_number_with) + " " + FormatPhoneNumber.format(newNumber) + "?";

            replaceNumberDialog = new Dialog(getContext());
            replaceNumberDialog.setContentView(R.layout.custom_alert_dialog);
            // A transparent window background lets the custom layout's own shape show through.
            replaceNumberDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ((TextView) replaceNumberDialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) replaceNumberDialog.findViewById(R.id.dialog_message)).setText(message);
            ((TextView) replaceNumberDialog.findViewById(R.id.dialog_cancel)).setOnClickListener(new DialogCancelClickListener(this));

            TextView acceptView = replaceNumberDialog.findViewById(R.id.dialog_accept);
            acceptView.setText(getString(R.string.replace));
            // The accept button carries the number type, contact and call number into
            // ReplaceNumberClickListener.
            acceptView.setOnClickListener(new ReplaceNumberClickListener(this, numberType, contact, newNumber));

            replaceNumberDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the chat badge and its border circle only when contact.hasChat is true;
     * ChatAvailabilityObserver calls this after updating the contact's chat flag, and the contact
     * must be non-null.
     */
    public void updateChatAvailability(Contact contact) {
        ImageView chatAvailabilityIcon = rootView.findViewById(R.id.call_history_chat_availability);
        CircleImageView chatAvailabilityBorderCircle = rootView.findViewById(R.id.left_border_circle);

        if (contact.hasChat(getContext())) {
            chatAvailabilityIcon.setVisibility(View.VISIBLE);
            chatAvailabilityBorderCircle.setVisibility(View.VISIBLE);
        } else {
            chatAvailabilityIcon.setVisibility(View.GONE);
            chatAvailabilityBorderCircle.setVisibility(View.GONE);
        }
    }

    /**
     * Presence 0 is shown green, 1 gray and 2 red. Any other value, or a contact that is not a
     * ServerContact (whose cast throws), hides the whole image layout.
     */
    public void updatePresenceIcon() {
        try {
            //  Set the Presence Icon color based on the contact's presence
            ServerContact serverContact = ((ServerContact) callHistory.contact);
            CircleImageView presenceView = rootView.findViewById(R.id.border_circle);

            switch (serverContact.getPresence()) {
                case 0:
                    presenceView.setImageResource(R.drawable.green_presence_circle);
                    break;
                case 1:
                    presenceView.setImageResource(R.drawable.gray_presence_circle);
                    break;
                case 2:
                    presenceView.setImageResource(R.drawable.ic_presence_circle_red);
                    break;
                default:
                    rootView.findViewById(R.id.call_history_details_circle_image_layout).setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rootView.findViewById(R.id.call_history_details_circle_image_layout).setVisibility(View.GONE);
        }
    }

    //******************************************************************
    // Bottom sheet listing the contacts to add the number to

    public void showContactsBottomSheet() {

        // Returns when detached, because the dialog, the inflater and the permission check all
        // need a context.
        if (getContext() == null) return;

        // Inflate the menu
        View contactsDialogView = getLayoutInflater().inflate(R.layout.contacts_bottom_sheet_toolbar, null);

        // One RecyclerView serves all four lists; BottomSheetSpinnerListener swaps adapters into
        // it.
        RecyclerView recyclerView = contactsDialogView.findViewById(R.id.contacts_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        // The combined list holds server contacts, then own contacts, then phone contacts when
        // READ_CONTACTS is granted; building new lists keeps the sort below from reordering the
        // shared static lists.
        ArrayList<Contact> allContactList = new ArrayList<>(ServerContact.serverContacts);
        allContactList.addAll(ServerContact.myContacts);
        if (hasContactsPermission()) {
            allContactList.addAll(PhoneContact.myPhoneContacts);
        }
        ArrayList<Contact> serverContactList = new ArrayList<>(ServerContact.serverContacts);
        ArrayList<Contact> myContactList = new ArrayList<>(ServerContact.myContacts);
        // Without permission the phone list stays empty, so the spinner's phone entry shows the
        // empty state.
        ArrayList<Contact> myPhoneContactList = new ArrayList<>();
        if (hasContactsPermission()) {
            myPhoneContactList = new ArrayList<>(PhoneContact.myPhoneContacts);
        }

        try {
            // Every list uses the same ContactComparator; if a sort throws, the lists not yet
            // sorted stay in source order and only a log line records it.
            allContactList.sort(new ContactComparator(1, true));

            synchronized (ServerContact.MY_SERVER_CONTACTS_LOCK) {
                serverContactList.sort(new ContactComparator(1, true));
            }

            synchronized (ServerContact.MY_CONTACTS_LOCK) {
                myContactList.sort(new ContactComparator(1, true));
            }
            Log.debug("CHDetailsFragment", "Sorting completed");
        } catch (Exception e) {
            e.printStackTrace();
            Log.error("CHDetailsFragment", "Sorting failed");
        }

        // One listener is shared by all four adapters, so a tap in any list goes through
        // ContactItemClickListener.
        ContactItemClickListener listener = new ContactItemClickListener(this);

        allContactsAdapter = new CallAutocompleteAdapter(allContactList, listener, null);
        serverContactsAdapter = new CallAutocompleteAdapter(serverContactList, listener, null);
        myContactsAdapter = new CallAutocompleteAdapter(myContactList, listener, null);
        phoneContactsAdapter = new CallAutocompleteAdapter(myPhoneContactList, listener, null);

        // Expanded with zero peek height and not hideable, so the sheet opens at full height;
        // dragging is turned off after the content is set.
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getBehavior().setPeekHeight(0);
        dialog.getBehavior().setHideable(false);

        Toolbar toolbar = contactsDialogView.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.search_menu);

        // The search view is wired only if the menu yields the search item with an action view;
        // getSearchableInfo uses the hosting activity's component.
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.bottom_sheet_search);
        SearchView searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }

        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }

        // Every query change filters all four adapters through SearchQueryListener.
        SearchQueryListener searchQueryListener = new SearchQueryListener(this);
        if (searchView != null) {
            searchView.setOnQueryTextListener(searchQueryListener);
        }

        ImageButton closeButton = contactsDialogView.findViewById(R.id.close_bottom_sheet);
        // The close button dismisses the sheet, which also fires the dismiss listener set below.
        closeButton.setOnClickListener(new DismissDialogClickListener(dialog));

        Spinner spinner = contactsDialogView.findViewById(R.id.bottom_sheet_nav_spinner);

        View emptyState = contactsDialogView.findViewById(R.id.contact_empty_view);

        // Stored on the fragment so the spinner listener can replace its text with the permission
        // prompt.
        emptyStateText = contactsDialogView.findViewById(R.id.contact_empty_text);

        String[] contactArray;

        // Non-residential users get the spinner entries from the resource array minus its last
        // item. Residential users get a single "my contacts" entry. The copy loop below fills
        // every slot of dropDownItems.
        if (!User.user.isResidential) {
            // Non-residential users get every entry but the last, e.g. a five-entry array gives
            // four spinner items, one for each position BottomSheetSpinnerListener handles.
            contactArray = getResources().getStringArray(R.array.contact_array_without_shared);
        } else {
            contactArray = new String[1];
        }

        if (User.user.isResidential) {
            contactArray[0] = getResources().getString(R.string.my_contacts);
        }

        String[] dropDownItems;

        if (!User.user.isResidential) {
            dropDownItems = new String[contactArray.length - 1];
        } else {
            dropDownItems = new String[1];
        }

        for (int i = 0; i < dropDownItems.length; i++) {
            dropDownItems[i] = contactArray[i];
        }

        // spinner_toolbar styles the closed spinner and spinner_dropdown_item the open list.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_toolbar, dropDownItems);

        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);

        spinner.setOnItemSelectedListener(new BottomSheetSpinnerListener(this, recyclerView, emptyState));

        // The server list is shown until the spinner reports a selection.
        recyclerView.setAdapter(serverContactsAdapter);

        dialog.setOnCancelListener(new DialogCancelListener(0));
        dialog.setOnDismissListener(new DialogDismissListener(0));

        // Kept so the number-type flow can close this sheet before opening the editor.
        contactsDialog = dialog;

        dialog.setContentView(contactsDialogView);
        // Draggable and expanded state are set again after setContentView, so the sheet stays
        // fixed at full height.
        dialog.getBehavior().setDraggable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    // Navigates to the edit contact screen
    public void openEditContact(int numberType, Contact contact) {
        // Passes the contact, whether it is a phone contact, the chosen number type and the raw
        // call number to the edit screen; a contact that is not Serializable makes the cast below
        // throw.
        Bundle args = new Bundle();
        args.putBoolean("is_phone_contact", contact instanceof PhoneContact);
        args.putSerializable("contact", (Serializable) contact);
        args.putInt("number_type", numberType);
        args.putString("number", callHistory.number);
        ((LinphoneActivity) requireActivity()).getNavController().navigate(R.id.fromCallHistoryDetailsFragmentToEditContactFragment, args);
    }

    /**
     * True only for a ServerContact whose extension equals the call number exactly: extension
     * "1001" with number "1001" is true, with number "1001@x" it is false.
     */
    public boolean isServerContactCall() {
        return callHistory.contact instanceof ServerContact && callHistory.contact.getExtension() != null && callHistory.contact.getExtension().equals(callHistory.number);
    }

    /**
     * Also false while the fragment is detached, not only when READ_CONTACTS is not granted.
     */
    public boolean hasContactsPermission() {
        return getContext() != null && ContextCompat.checkSelfPermission(
                getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    //  Fills in the call details and the option items
    public void populateDetails() {

        // Can run again after a contact change, since ContactUpdatedListener and
        // ContactDeletedListener call it and the options layout is cleared before rebuilding;
        // returns early when not attached.
        if (!isAdded() || getContext() == null)
            return;

        if (callHistory.isQueueCall()) {
            TextView callQueueText = rootView.findViewById(R.id.call_queue_information);
            callQueueText.setVisibility(View.VISIBLE);

            String queueName = callHistory.getQueueName();

            ImageSpan imageSpan = new ImageSpan(getContext(), R.drawable.ic_headset_mic_call_history);
            String via = getString(R.string.via);
            String queueText = "  " + via + " " + queueName;
            SpannableString ss = new SpannableString(queueText);
            // The leading space at index 0 is replaced by the headset icon, so the line reads
            // icon, space, the via text and the queue name.
            ss.setSpan(imageSpan, 0, 1, 0);

            callQueueText.setText(ss);

        }

        TextView callDurationView = rootView.findViewById(R.id.call_history_details_call_duration);
        String readableTime = "";
        if (getContext() != null) {
            readableTime = callHistory.getReadableDurationForCallHistoryDetails(getContext());
        } else {
            readableTime = callHistory.getReadableDuration();
        }
        callDurationView.setText(readableTime);

        TextView callDateView = rootView.findViewById(R.id.call_history_details_call_date);
        callDateView.setText(callHistory.getReadableTime());

        //  Set the text for the call type views
        TextView callTypeView = rootView.findViewById(R.id.call_history_details_call_type_text);
        callTypeView.setText(callHistory.getReadableType(getContext()));

        ImageView callTypeIcon = rootView.findViewById(R.id.call_history_details_call_type_image);

        if (getActivity() != null) {

            // Call types 0 to 3 each set an icon and tint, with 2 and 3 sharing the red tint; any
            // other type leaves the icon as laid out.
            switch (callHistory.getType()) {
                case 0:
                    callTypeIcon.setImageResource(2131231091);
                    callTypeIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.incoming_call_chat_color), PorterDuff.Mode.SRC_ATOP);
                    break;
                case 1:
                    callTypeIcon.setImageResource(2131231088);
                    callTypeIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.green), PorterDuff.Mode.SRC_ATOP);
                    break;
                case 2:
                    callTypeIcon.setImageResource(2131231089);
                    callTypeIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.red), PorterDuff.Mode.SRC_ATOP);
                    break;
                case 3:
                    callTypeIcon.setImageResource(2131231090);
                    callTypeIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.red), PorterDuff.Mode.SRC_ATOP);
                    break;
            }
        }

        // Without a container from onCreateView no option rows are built; only the call details
        // above are filled.
        if (itemParent != null) {
            // Cleared first because this method can run again, and the rows would otherwise be
            // appended a second time.
            ViewGroup optionsGroup = rootView.findViewById(R.id.OptionsLayout);
            //  remove any pre-existing views, such as on rotation
            optionsGroup.removeAllViews();

            // Call Back option
            LayoutInflater inflater = getLayoutInflater();
            // Every row inflates the same item layout against itemParent only for its layout
            // params, without attaching it.
            ViewGroup parent = itemParent;
            View itemRoot = inflater.inflate(R.layout.item_call_history_details, parent, false);

            TextView itemTitle = itemRoot.findViewById(R.id.call_history_details_item_title);
            itemTitle.setTextAppearance(R.style.ButtonTitleTextStyle);
            ImageView itemImage = itemRoot.findViewById(R.id.call_history_details_item_image);
            RelativeLayout itemLayout = itemRoot.findViewById(R.id.call_history_details_item_layout);
            // Starts as the formatted number and is replaced by the contact's name when one
            // exists.
            itemTitle.setText(getString(R.string.call) + " " + FormatPhoneNumber.format(callHistory.getNumber()));
            itemImage.setImageResource(R.drawable.ic_baseline_call_gray);

            // A tap calls the raw callHistory.number through the activity.
            itemLayout.setOnClickListener(new OpenNumberClickListener(this));

            callItem = itemRoot;

            optionsGroup.addView(itemRoot);

            //* Add a divider to the options item/layout *//
            View lineView = new View(getContext());
            lineView.setBackground(getContext().getDrawable(R.color.dividerColor));
            // A full-width divider one pixel high.
            optionsGroup.addView(lineView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

            //*************************************************************************************
            //  Add As New Contact option

            LayoutInflater inflaterCreate = getLayoutInflater();
            ViewGroup parentCreate = itemParent;
            View itemRootCreate = inflaterCreate.inflate(R.layout.item_call_history_details, parentCreate, false);


            TextView itemTitleCreate = itemRootCreate.findViewById(R.id.call_history_details_item_title);
            itemTitleCreate.setTextAppearance(R.style.ButtonTitleTextStyle);
            ImageView itemImageCreate = itemRootCreate.findViewById(R.id.call_history_details_item_image);
            RelativeLayout itemLayoutCreate = itemRootCreate.findViewById(R.id.call_history_details_item_layout);
            itemTitleCreate.setText(getString(R.string.add_as_new_contact));
            itemImageCreate.setImageResource(R.drawable.ic_baseline_person_add_gray);

            itemLayoutCreate.setOnClickListener(new AddNewContactClickListener(this));

            addNewContactItem = itemRootCreate;

            optionsGroup.addView(itemRootCreate);

            // The dividers after the two add rows exist only with no contact, because those rows
            // are hidden when there is one.
            if (callHistory.contact == null) {

                //* Add a divider to the options item/layout *//
                View lineViewAddNew = new View(getContext());
                lineViewAddNew.setBackground(getContext().getDrawable(R.color.dividerColor));
                optionsGroup.addView(lineViewAddNew, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            //******************************************************************
            //  Add To Existing Contact option

            LayoutInflater inflaterAdd = getLayoutInflater();
            ViewGroup parentAdd = itemParent;
            View itemRootAdd = inflaterAdd.inflate(R.layout.item_call_history_details, parentAdd, false);

            TextView itemTitleAdd = itemRootAdd.findViewById(R.id.call_history_details_item_title);
            itemTitleAdd.setTextAppearance(R.style.ButtonTitleTextStyle);
            ImageView itemImageAdd = itemRootAdd.findViewById(R.id.call_history_details_item_image);
            RelativeLayout itemLayoutAdd = itemRootAdd.findViewById(R.id.call_history_details_item_layout);
            itemTitleAdd.setText(getString(R.string.add_to_existing_contact));
            itemImageAdd.setImageResource(R.drawable.ic_baseline_person_gray);

            itemLayoutAdd.setOnClickListener(new AddToExistingContactClickListener(this));

            addToExistingContactItem = itemRootAdd;

            optionsGroup.addView(itemRootAdd);

            if (callHistory.contact == null) {
                //* Add a divider to the options item/layout *//
                View lineViewAddExisting = new View(getContext());
                lineViewAddExisting.setBackground(getContext().getDrawable(R.color.dividerColor));
                optionsGroup.addView(lineViewAddExisting, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            //******************************************************************

            if (callHistory.contact != null && !callHistory.contact.getWholeName(getContext()).equals("")) {
                // With a named contact the call row shows the name instead of the number; the name
                // still goes through FormatPhoneNumber.format.
                TextView callTV = callItem.findViewById(R.id.call_history_details_item_title);
                callTV.setText(getString(R.string.call) + " "+
                        FormatPhoneNumber.format(callHistory.contact.getWholeName(getContext())));
            }
            //Message option

            if (User.chatEnabled(getContext())) {
                // A call to a server contact's own extension is labelled as chat, anything else as
                // SMS.
                String messageText = isServerContactCall() ? getString(R.string.send_chat_message) : getString(R.string.send_sms);

                LayoutInflater inflater_chat = getLayoutInflater();
                ViewGroup parent_chat = itemParent;
                View itemRoot_chat = inflater_chat.inflate(R.layout.item_call_history_details, parent_chat, false);
                TextView itemTitle_chat = itemRoot_chat.findViewById(R.id.call_history_details_item_title);
                itemTitle_chat.setTextAppearance(R.style.ButtonTitleTextStyle);
                ImageView itemImage_chat = itemRoot_chat.findViewById(R.id.call_history_details_item_image);
                RelativeLayout itemLayout_chat = itemRoot_chat.findViewById(R.id.call_history_details_item_layout);
                itemTitle_chat.setText(messageText);
                itemImage_chat.setImageResource(R.drawable.ic_baseline_chat_gray);

                itemLayout_chat.setOnClickListener(new CallBackClickListener(this));

                chatItem = itemRoot_chat;

                // The row stays hidden unless the call is to a server contact or the user has at
                // least one SMS number, matching the two paths in CallBackClickListener.
                int visibility = View.GONE;

                if (isServerContactCall()) {
                    visibility = View.VISIBLE;
                } else {
                    if (SMSNumber.smsNumbers != null && !SMSNumber.smsNumbers.isEmpty()) {
                        visibility = View.VISIBLE;
                    }
                }

                itemRoot_chat.setVisibility(visibility);

                optionsGroup.addView(itemRoot_chat);

                // The dividers after the message and info rows are added only with a contact, the
                // opposite of the add rows.
                if (callHistory.contact != null) {
                    //* Add a divider to the options item/layout *//
                    View lineView_chat = new View(getContext());
                    lineView_chat.setBackground(getContext().getDrawable(R.color.dividerColor));
                    optionsGroup.addView(lineView_chat, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
            }
            //******************************************************************
            // Start Meeting Layout
            if (User.iotumVideoEnabled(requireContext())) {

                LayoutInflater inflaterJoin = getLayoutInflater();
                ViewGroup parentJoin = itemParent;
                View joinRoot = inflaterJoin.inflate(R.layout.item_call_history_details, parentJoin, false);

                TextView joinTitle = joinRoot.findViewById(R.id.call_history_details_item_title);
                joinTitle.setTextAppearance(R.style.ButtonTitleTextStyle);
                ImageView joinImage = joinRoot.findViewById(R.id.call_history_details_item_image);
                RelativeLayout joinLayout = joinRoot.findViewById(R.id.call_history_details_item_layout);
                joinTitle.setText(getString(R.string.start_meeting));
                joinImage.setImageResource(R.drawable.ic_videocam_white);
                // Alpha 138 out of 255 dims the white video icon, and the tint then recolours it.
                joinImage.setImageAlpha(138);
                joinImage.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.iconColor)));

                joinLayout.setOnClickListener(new DetailsClickHandler(this, 0));

                meetingItem = joinRoot;

                optionsGroup.addView(joinRoot);

                //* Add a divider to the options item/layout *//
                View lineViewJoin = new View(getContext());
                lineViewJoin.setBackground(getContext().getDrawable(R.color.dividerColor));
                optionsGroup.addView(lineViewJoin, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            //******************************************************************
            // Contact Information

            LayoutInflater inflater_info = getLayoutInflater();
            ViewGroup parent_info = itemParent;
            View itemRoot_info = inflater_info.inflate(R.layout.item_call_history_details, parent_info, false);

            TextView itemTitle_info = itemRoot_info.findViewById(R.id.call_history_details_item_title);
            itemTitle_info.setTextAppearance(R.style.ButtonTitleTextStyle);
            ImageView itemImage_info = itemRoot_info.findViewById(R.id.call_history_details_item_image);
            RelativeLayout itemLayout_info = itemRoot_info.findViewById(R.id.call_history_details_item_layout);
            itemTitle_info.setText(getString(R.string.view_contact_information));
            itemImage_info.setImageResource(R.drawable.ic_baseline_person_gray);
            LinphoneActivity activity = (LinphoneActivity)getActivity();

            // Opens contact details for callHistory.contact; the row is hidden below when there is
            // no contact.
            itemLayout_info.setOnClickListener(new ViewContactInfoClickListener(this));

            contactInfoItem = itemRoot_info;

            optionsGroup.addView(itemRoot_info);

            if (callHistory.contact != null) {


                //* Add a divider to the options item/layout *//
                View lineView_info = new View(getContext());
                lineView_info.setBackground(getContext().getDrawable(R.color.dividerColor));
                optionsGroup.addView(lineView_info, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            //******************************************************************
            // Finally, hide the options that don't apply, based on contact
            if (callHistory.contact == null) {

                // With no contact only the info row is hidden; with a contact both add rows are
                // hidden, while the call and info rows and any enabled message and meeting rows
                // stay.
                if (contactInfoItem != null)
                    contactInfoItem.setVisibility(View.GONE);

            } else {
                addToExistingContactItem.setVisibility(View.GONE);
                addNewContactItem.setVisibility(View.GONE);
            }
        }
    }

    ////////////////////////////////////////////////////////////

    public void startMeeting(MeetingModel meetingModel) {
        // A null meetingModel starts a meeting in the user's saved room with its title; otherwise
        // the model's room and title are used. Host id and name always come from the saved room
        // details.
        Context context = requireContext();
        MyMeetingRoomDetails details = GsonUtility.getMyMeetingRoomDetails(context);
        MeetingAction action = MeetingAction.START;

        if (meetingModel == null) {
            IOTUMVideoRepo.launchMeeting(context, action, IOTUMVideoRepo.buildMeetingLink(details.getRoomId()), details.getTitle(), details.getHostId(), details.getHostName());
        } else {
            IOTUMVideoRepo.launchMeeting(context, action, IOTUMVideoRepo.buildMeetingLink(meetingModel.getRoomId()), meetingModel.getTitle(), details.getHostId(), details.getHostName());
        }
    }

    /**
     * Resolves the contact the call belongs to. A null input is looked up by call number, and a
     * contact that no longer has the call number is dropped. If no contact is found at all,
     * callHistory.contact keeps its current value. Example: after an edit removes the number,
     * hasNumber is false, contact becomes null, and populateDetails then shows the add rows.
     */
    public void updateContact(Contact inputContact) {

        //  Check to see if a change in the Contact occurred (such as an Edit).
        Contact updatedContact = inputContact;

        if (updatedContact == null) {
            updatedContact = ContactUtility.findContact(callHistory.number);
        }

        //  If there is a contact, but the Contact does NOT have the CallHistory number, then remove the contact info
        if (updatedContact != null) {

            if (updatedContact.hasNumber(callHistory.number)) {
                callHistory.contact = updatedContact;
            } else {
                callHistory.contact = null;
            }


        }
    }
}
