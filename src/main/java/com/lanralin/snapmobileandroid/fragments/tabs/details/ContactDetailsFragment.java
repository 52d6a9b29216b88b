/*
 * Shows one contact, either a server contact or a phone contact, as rows of numbers, emails,
 * addresses, websites, company and edit or delete actions. Each row is an
 * ItemContactDetailsBinding that shows a ContactDetailsBinding. onCreate resolves the contact from
 * the arguments, gives it to ContactDetailsViewModel and subscribes to presence and chat-status
 * LiveData, whose observers rebuild the extension row. onCreateView inflates the layout and adds
 * the rows; the flags numberLabelsShown, emailsShown and addressShown give the section icon only
 * to the first row of a section. When refreshPending is set, onResume re-reads a phone contact
 * from the system contacts provider and rebuilds its rows if the result differs from the view
 * model's LiveData.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transition.MaterialSharedAxis;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.databinding.ItemContactDetailsBinding;
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;
import com.lanralin.snapmobileandroid.iotumVideo.manager.IOTUMVideoRepo;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingAction;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingModel;
import com.lanralin.snapmobileandroid.iotumVideo.models.MyMeetingRoomDetails;
import com.lanralin.snapmobileandroid.iotumVideo.viewModels.IOTUMVideoViewModel;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ContactDetailsBinding;
import com.lanralin.snapmobileandroid.repositories.ContactRepository;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;
import com.lanralin.snapmobileandroid.viewModels.ContactDetailsViewModel;
import com.lanralin.snapmobileandroid.viewModels.ContactFragmentViewModel;
import com.lanralin.snapmobileandroid.viewModels.PresenceAvailabilityViewModel;

import app.linphone.callbacks.FilterPredicate;
import app.contacts.tasks.ContactUpdateTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.linphone.LinphoneActivity;

public class ContactDetailsFragment extends Fragment {

    /**
     * Holds the binding of each custom-number row, appended as addCustomNumberRows creates it.
     */
    public final ArrayList<ContactDetailsBinding> customNumberBindings = new ArrayList<>();

    public View rootView;
    /**
     * Saved in onCreateView so that the observers and row builders can inflate rows later. The
     * container is only the parent for layout parameters, because every inflate passes false for
     * attaching.
     */
    public ViewGroup container;
    public LayoutInflater inflater;

    /**
     * The contact on screen. onCreate sets it, and it is then changed in place by the presence
     * observers and by the refresh in onResume.
     */
    public Contact contact;
    /**
     * After onCreate this is always the inverse of isServerContact.
     */
    public boolean isPhoneContact = false;
    public LinearLayout numberLayout;
    public LinearLayout emailLayout;
    public ProgressBar progressBar;
    public ContactDetailsViewModel viewModel;
    public IOTUMVideoViewModel videoViewModel;

    public ContactDetailsBinding extensionBinding;
    public ContactDetailsBinding workBinding;
    public ContactDetailsBinding cellBinding;
    public ContactDetailsBinding homeBinding;
    public ContactDetailsBinding emailBinding;
    public ContactDetailsBinding workAddressBinding;
    public ContactDetailsBinding homeAddressBinding;
    public ContactDetailsBinding websiteBinding;
    public ContactDetailsBinding companyBinding;
    public ContactDetailsBinding editBinding;
    public ContactDetailsBinding deleteBinding;
    public ContactDetailClickHandler clickHandler;
    public ItemContactDetailsBinding editItemBinding;
    public SharedPreferences preferences;
    public FloatingActionButton fab;
    /**
     * Section flags. While a flag is false, the next row added to that section becomes its first
     * row and gets the icon. Any code that rebuilds a section must clear its flag first, as
     * onResume does.
     */
    public boolean numberLabelsShown = false;
    public boolean emailsShown = false;
    public boolean addressShown = false;
    public boolean isServerContact;
    /**
     * When refreshPending is true on resume, the contact is re-read from the contacts provider by
     * contactId. The flag is cleared before the reload, so each request runs the reload once.
     */
    public boolean refreshPending = false;
    public long contactId = -1;

    /**
     * Hashes the sorted, joined parts of a conversation into a session id, using the user's
     * extension and domain from User.
     */
    public static String createSessionId(ContactDetailsFragment contactDetailsFragment, String number) {
        String sessionId = "";
        SMSNumber smsNumber = null;
        ArrayList parts = new ArrayList();
        // A null or empty number, or one with fewer than 10 characters before any '@', takes the
        // internal branch: the domain, the user's extension@domain and number@domain. Example with
        // domain "d", extension "101" and number "42": the parts sort to "101@d", "42@d", "d" and
        // join to "101@d42@dd".
        if (number == null || number.equals("") || (number.contains("@") ? number.substring(0, number.indexOf("@")) : number).length() < 10) {
            parts.add(User.getDomain());
            parts.add(User.getExtension() + "@" + User.getDomain());
            parts.add(number + "@" + User.getDomain());
        } else {
            // The saved index is used only when the global SMS number list is non-empty. Otherwise
            // the id has no sending-number part.
            if (SMSNumber.smsNumbers != null && !SMSNumber.smsNumbers.isEmpty()) {
                smsNumber = SMSNumber.smsNumbers.get(SharedPreferencesUtility.getInt(contactDetailsFragment.preferences, "Saved SMS Number"));
            }
            // A plain 10-character number gets a leading 1. Example: "5551234567" becomes
            // "15551234567". A number with '@' or more than 10 characters is kept as it is.
            if (number.length() == 10) {
                number = "1" + number;
            }
            parts.add(number);
            if (smsNumber != null) {
                parts.add(smsNumber.getNumber());
            }
            parts.add(User.getExtension() + "@" + User.getDomain());
            parts.add(User.getDomain());
        }
        // Sorting makes the id depend only on the set of parts, not on the order they were added
        // in.
        Collections.sort(parts, new ContactDetailsFragment$4());
        // The parts are joined with no separator, so moving text from one part to the next can
        // give the same joined string.
        for (int i = 0; i < parts.size(); i++) {
            StringBuilder builder = new StringBuilder(sessionId);
            builder.append((String) parts.get(i));
            sessionId = builder.toString();
        }
        // Commas are removed from the joined string before hashing, so a part with commas hashes
        // the same as the same part without them.
        String hashInput = sessionId.replaceAll(",", "");
        Log.debug("Session id before hash", hashInput);
        return ApiManager.md5Hash(hashInput);
    }

    /**
     * Launches a meeting with MeetingAction.START. The host id and name always come from the
     * stored MyMeetingRoomDetails. A given model supplies the meeting id and title; with null, the
     * stored details supply them too. Either id goes through IOTUMVideoRepo.formatMeetingId first.
     */
    public static void startMeetingRoom(ContactDetailsFragment contactDetailsFragment, MeetingModel meetingModel) {
        MyMeetingRoomDetails myMeetingRoomDetails = GsonUtility.getMyMeetingRoomDetails(contactDetailsFragment.requireContext());
        if (meetingModel != null) {
            IOTUMVideoRepo.launchMeeting(contactDetailsFragment.requireContext(), MeetingAction.START, IOTUMVideoRepo.formatMeetingId(meetingModel.getMeetingId()), meetingModel.getTitle(), myMeetingRoomDetails.getHostId(), myMeetingRoomDetails.getHostName());
        } else {
            IOTUMVideoRepo.launchMeeting(contactDetailsFragment.requireContext(), MeetingAction.START, IOTUMVideoRepo.formatMeetingId(myMeetingRoomDetails.getMeetingId()), myMeetingRoomDetails.getTitle(), myMeetingRoomDetails.getHostId(), myMeetingRoomDetails.getHostName());
        }
    }

    /**
     * Appends a home-number row at the end of numberLayout. The method does not check for an empty
     * number, so onResume checks before calling it. The first number row added since
     * numberLabelsShown was last cleared gets the section icon.
     */
    public final void addHomeNumberRow(LayoutInflater layoutInflater) {
        ItemContactDetailsBinding itemContactDetailsBinding = (ItemContactDetailsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details, this.container, false);
        this.homeBinding = new ContactDetailsBinding();
        itemContactDetailsBinding.setClickHandler(this.clickHandler);
        this.homeBinding.showCall = true;
        // The call button is always shown. Video and chat buttons follow the user's settings from
        // User.
        this.homeBinding.showVideo = User.iotumVideoEnabled(requireContext());
        if (User.chatEnabled(getContext())) {
            this.homeBinding.showChat = true;
        }
        if (!this.numberLabelsShown) {
            this.numberLabelsShown = true;
            ContactDetailsBinding firstHomeBinding = this.homeBinding;
            firstHomeBinding.firstInSection = true;
            firstHomeBinding.showIcon = true;
            firstHomeBinding.iconRes = 2131231094;
        }
        this.homeBinding.title = FormatPhoneNumber.format(this.contact.getHomeNumber());
        this.homeBinding.subtitle = getResources().getString(R.string.home_number);
        // The item title gets the raw number, while the binding title holds the formatted one.
        itemContactDetailsBinding.setTitle(this.contact.getHomeNumber());
        itemContactDetailsBinding.setDetailsBinding(this.homeBinding);
        this.numberLayout.addView(itemContactDetailsBinding.getRoot());
    }

    /**
     * Builds the same row as addHomeNumberRow, but for the work number. onResume calls it first
     * when it rebuilds the number section.
     */
    public final void addWorkNumberRow(LayoutInflater layoutInflater) {
        ItemContactDetailsBinding itemContactDetailsBinding = (ItemContactDetailsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details, this.container, false);
        itemContactDetailsBinding.setClickHandler(this.clickHandler);
        this.workBinding = new ContactDetailsBinding();
        this.workBinding.showCall = true;
        this.workBinding.showVideo = User.iotumVideoEnabled(requireContext());
        if (User.chatEnabled(getContext())) {
            this.workBinding.showChat = true;
        }
        if (!this.numberLabelsShown) {
            this.numberLabelsShown = true;
            ContactDetailsBinding firstWorkBinding = this.workBinding;
            firstWorkBinding.firstInSection = true;
            firstWorkBinding.showIcon = true;
            firstWorkBinding.iconRes = 2131231094;
        }
        this.workBinding.title = FormatPhoneNumber.format(this.contact.getWorkNumber());
        this.workBinding.subtitle = getResources().getString(R.string.work_number);
        itemContactDetailsBinding.setTitle(this.contact.getWorkNumber());
        itemContactDetailsBinding.setDetailsBinding(this.workBinding);
        this.numberLayout.addView(itemContactDetailsBinding.getRoot());
    }

    /**
     * Shows the activity's action bar titled with the contact's formatted whole name, turns on
     * toolbar navigation, turns off the SMS toolbar and hides the navigation spinner. The host
     * activity must be a LinphoneActivity for the action-bar steps.
     */
    public final void updateActionBar() {
        // Any exception in the action-bar steps, such as a missing bar, is printed and skipped, so
        // the spinner step still runs.
        try {
            ((LinphoneActivity) requireActivity()).getSupportActionBar().show();
            ((LinphoneActivity) getActivity()).getSupportActionBar().setTitle(FormatPhoneNumber.format(this.contact.getWholeName(getContext())));
            ((LinphoneActivity) requireActivity()).enableToolbarNavigation();
            ((LinphoneActivity) requireActivity()).disableSmsToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The spinner is looked up in the activity and may be absent from the current layout,
        // hence the null check.
        CustomSpinner customSpinner = (CustomSpinner) requireActivity().findViewById(R.id.nav_spinner);
        if (customSpinner != null) {
            customSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Sets shared-axis transitions on the X axis, forward when entering and backward on return.
     * The SMS picker listener also calls this just before navigating away.
     */
    public final void setTransitions() {
        setEnterTransition(new MaterialSharedAxis(0, true));
        setReturnTransition(new MaterialSharedAxis(0, false));
    }

    /**
     * Picks one of two fab images from the contact's starred state. A ServerContact is read
     * through its own isStarred.
     */
    public final void updateFavoriteIcon(Contact contact) {
        boolean isStarred;
        if (contact instanceof ServerContact) {
            isStarred = ((ServerContact) contact).isStarred();
        } else {
            isStarred = contact.isStarred();
        }
        if (isStarred) {
            fab.setImageResource(2131231268);
        } else {
            fab.setImageResource(2131231266);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // Both view models are scoped to the activity, so their state outlives this fragment and
        // is shared with anything else that asks the same activity for them.
        this.viewModel = new ViewModelProvider(requireActivity()).get(ContactDetailsViewModel.class);
        videoViewModel = new ViewModelProvider(requireActivity()).get(IOTUMVideoViewModel.class);
        // Registering videoViewModel as a lifecycle observer lets it receive this fragment's
        // lifecycle events.
        getLifecycle().addObserver(videoViewModel);
        preferences = getActivity().getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        // The arguments must be present. Without the "is_phone_contact" key, getBoolean returns
        // false, so the contact is treated as a server contact.
        isServerContact = !getArguments().getBoolean("is_phone_contact");
        isPhoneContact = !isServerContact;
        if (this.isPhoneContact) {
            PhoneContact phoneContact = (PhoneContact) getArguments().getSerializable("contact");
            try {
                // Prefer the instance held in the global phone contacts list with the same name
                Iterator<Contact> it = PhoneContact.myPhoneContacts.iterator();
                // The first contact with the same whole name wins. Using that listed instance
                // means the fragment edits the same object that the global list holds, which
                // onResume later looks up and replaces.
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Contact listedContact = it.next();
                    if (listedContact.getWholeName(getContext()).equals(phoneContact.getWholeName(getContext()))) {
                        phoneContact = (PhoneContact) listedContact;
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception during the search, such as a null global list, keeps the contact
                // that came in the arguments.
                e.printStackTrace();
            }
            this.contact = phoneContact;
        } else {
            this.contact = (ServerContact) getArguments().getSerializable("contact");
        }
        // A missing contact shows an error snackbar and goes back.
        if (this.contact == null && getActivity() != null) {
            ((LinphoneActivity) getActivity()).showSnackbar(0, getString(R.string.error_retrieving_contact));
            getActivity().onBackPressed();
        }
        this.viewModel.setContact(this.contact);
        getContext();
        this.clickHandler = new ContactDetailClickHandler();
        setTransitions();
        ((LinphoneActivity) requireActivity()).setToolbarTitle(this.contact.getWholeName(getContext()));
        this.viewModel.setContact(this.contact);
        PresenceAvailabilityViewModel presenceAvailabilityViewModel = (PresenceAvailabilityViewModel) new ViewModelProvider(requireActivity()).get(PresenceAvailabilityViewModel.class);
        // Both observers are tied to the fragment's lifecycle rather than its view's, so they stay
        // registered across view re-creation until the fragment is destroyed. Each delivery
        // rebuilds the extension row.
        presenceAvailabilityViewModel.availabilityLiveData.observe(this, new ContactDetailsFragment$1(this));
        presenceAvailabilityViewModel.statusLiveData.observe(this, new ContactDetailsFragment$2(this));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Kept in fields so that observers and later row builders can inflate rows into this
        // layout.
        this.container = viewGroup;
        this.inflater = layoutInflater;
        this.rootView = layoutInflater.inflate(R.layout.fragment_contact_details, viewGroup, false);
        this.numberLayout = (LinearLayout) this.rootView.findViewById(R.id.contact_details_number_layout);
        this.emailLayout = (LinearLayout) this.rootView.findViewById(R.id.contact_details_email_layout);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progress_bar);
        ViewGroup addressLayout = (LinearLayout) this.rootView.findViewById(R.id.contact_details_address_layout);
        ViewGroup webLayout = (LinearLayout) this.rootView.findViewById(R.id.contact_details_web_layout);
        ViewGroup extrasLayout = (LinearLayout) this.rootView.findViewById(R.id.contact_details_extras_layout);
        ViewGroup deleteLayout = (LinearLayout) this.rootView.findViewById(R.id.contact_details_delete_layout);
        updateActionBar();
        // The fab belongs to the activity layout, not this fragment's view. Its visibility
        // therefore has to be set each time the screen is shown, and onPause hides it.
        FloatingActionButton floatingActionButton = (FloatingActionButton) ((LinphoneActivity) requireActivity()).findViewById(R.id.contact_details_fab);
        this.fab = floatingActionButton;
        if (this.isServerContact) {
            floatingActionButton.setVisibility(View.VISIBLE);
            this.fab.bringToFront();
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }
        // With no contact the fab stays hidden even for a server contact.
        if (this.contact != null) {
            updateFavoriteIcon(this.contact);
        } else {
            this.fab.setVisibility(View.GONE);
        }
        this.fab.setOnClickListener(new DetailsClickHandler(this, 1));
        if (this.contact != null) {
            // Number rows go in the order extension, work, cell, home, then custom numbers.
            // addExtensionRow inserts at index 0 and marks the section as started, so a later
            // work, cell or home row does not get the icon.
            if (!"".equals(this.contact.getExtension())) {
                addExtensionRow(layoutInflater);
            }
            if (!"".equals(this.contact.getWorkNumber())) {
                // Builds the same row as addWorkNumberRow, inline, using the viewGroup argument as
                // the parent for layout parameters.
                ItemContactDetailsBinding workItemBinding = (ItemContactDetailsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details, viewGroup, false);
                workItemBinding.setClickHandler(this.clickHandler);
                ContactDetailsBinding newWorkBinding = new ContactDetailsBinding();
                this.workBinding = newWorkBinding;
                newWorkBinding.showCall = true;
                newWorkBinding.showVideo = User.iotumVideoEnabled(requireContext());
                if (User.chatEnabled(getContext())) {
                    this.workBinding.showChat = true;
                }
                if (!this.numberLabelsShown) {
                    this.numberLabelsShown = true;
                    ContactDetailsBinding firstWorkBinding = this.workBinding;
                    firstWorkBinding.firstInSection = true;
                    firstWorkBinding.showIcon = true;
                    firstWorkBinding.iconRes = 2131231094;
                }
                this.workBinding.title = FormatPhoneNumber.format(this.contact.getWorkNumber());
                this.workBinding.subtitle = getResources().getString(R.string.work_number);
                workItemBinding.setTitle(this.contact.getWorkNumber());
                workItemBinding.setDetailsBinding(this.workBinding);
                this.numberLayout.addView(workItemBinding.getRoot());
            }
            if (!"".equals(this.contact.getCellNumber())) {
                // Builds the same row as addCellNumberRow, inline, for a non-empty cell number.
                ItemContactDetailsBinding cellItemBinding = (ItemContactDetailsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details, viewGroup, false);
                this.cellBinding = new ContactDetailsBinding();
                cellItemBinding.setClickHandler(this.clickHandler);
                this.cellBinding.showCall = true;
                this.cellBinding.showVideo = User.iotumVideoEnabled(requireContext());
                if (User.chatEnabled(getContext())) {
                    this.cellBinding.showChat = true;
                }
                if (!this.numberLabelsShown) {
                    this.numberLabelsShown = true;
                    ContactDetailsBinding firstCellBinding = this.cellBinding;
                    firstCellBinding.firstInSection = true;
                    firstCellBinding.showIcon = true;
                    firstCellBinding.iconRes = 2131231094;
                }
                this.cellBinding.title = FormatPhoneNumber.format(this.contact.getCellNumber());
                this.cellBinding.subtitle = getResources().getString(R.string.cell_number);
                cellItemBinding.setTitle(this.contact.getCellNumber());
                cellItemBinding.setDetailsBinding(this.cellBinding);
                this.numberLayout.addView(cellItemBinding.getRoot());
            }
            if (!"".equals(this.contact.getHomeNumber())) {
                // Builds the same row as addHomeNumberRow, inline, for a non-empty home number.
                ItemContactDetailsBinding homeItemBinding = (ItemContactDetailsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details, viewGroup, false);
                this.homeBinding = new ContactDetailsBinding();
                homeItemBinding.setClickHandler(this.clickHandler);
                this.homeBinding.showCall = true;
                this.homeBinding.showVideo = User.iotumVideoEnabled(requireContext());
                if (User.chatEnabled(getContext())) {
                    this.homeBinding.showChat = true;
                }
                if (!this.numberLabelsShown) {
                    this.numberLabelsShown = true;
                    ContactDetailsBinding firstHomeBinding = this.homeBinding;
                    firstHomeBinding.firstInSection = true;
                    firstHomeBinding.showIcon = true;
                    firstHomeBinding.iconRes = 2131231094;
                }
                this.homeBinding.title = FormatPhoneNumber.format(this.contact.getHomeNumber());
                this.homeBinding.subtitle = getResources().getString(R.string.home_number);
                homeItemBinding.setTitle(this.contact.getHomeNumber());
                homeItemBinding.setDetailsBinding(this.homeBinding);
                this.numberLayout.addView(homeItemBinding.getRoot());
            }
            Contact contact = this.contact;
            // customNumbers is a ';'-separated string of "label:number" entries. An empty string
            // means the contact has none.
            if (contact != null && !contact.customNumbers.isEmpty()) {
                addCustomNumberRows(layoutInflater);
            }
            Contact currentContact = this.contact;
            // Email rows are added only for a non-null, non-empty list.
            if (currentContact.email != null && currentContact.email.size() > 0) {
                addEmailRows(layoutInflater);
            }
            // Addresses, websites and company exist only on PhoneContact. These casts rely on a
            // false isServerContact meaning the contact is a PhoneContact.
            if (!this.isServerContact) {
                if (!"".equals(((PhoneContact) this.contact).getWorkAddress())) {
                    ItemContactDetailsBinding workAddressItemBinding = (ItemContactDetailsBinding) DataBindingUtil.bind(layoutInflater.inflate(R.layout.item_contact_details, this.container, false));
                    this.workAddressBinding = new ContactDetailsBinding();
                    workAddressItemBinding.setClickHandler(this.clickHandler);
                    this.workAddressBinding.actionRow = true;
                    // rowType values used in this class are 1 email, 2 address, 3 website, 4 edit
                    // and 5 delete. Number rows keep the default.
                    this.workAddressBinding.rowType = 2;
                    // Whichever address row comes first shows the address divider and takes the
                    // icon.
                    if (!this.addressShown) {
                        this.addressShown = true;
                        this.rootView.findViewById(R.id.contact_details_address_line).setVisibility(View.VISIBLE);
                        ContactDetailsBinding firstWorkAddressBinding = this.workAddressBinding;
                        firstWorkAddressBinding.firstInSection = true;
                        firstWorkAddressBinding.showIcon = true;
                        firstWorkAddressBinding.iconRes = 2131230890;
                    }
                    this.workAddressBinding.title = ((PhoneContact) this.contact).getWorkAddress();
                    this.workAddressBinding.subtitle = getResources().getString(R.string.work_address);
                    workAddressItemBinding.setTitle(((PhoneContact) this.contact).getWorkAddress());
                    workAddressItemBinding.setDetailsBinding(this.workAddressBinding);
                    addressLayout.addView(workAddressItemBinding.getRoot());
                }
                if (!"".equals(((PhoneContact) this.contact).getHomeAddress())) {
                    ItemContactDetailsBinding homeAddressItemBinding = (ItemContactDetailsBinding) DataBindingUtil.bind(layoutInflater.inflate(R.layout.item_contact_details, this.container, false));
                    this.homeAddressBinding = new ContactDetailsBinding();
                    homeAddressItemBinding.setClickHandler(this.clickHandler);
                    this.homeAddressBinding.rowType = 2;
                    if (!this.addressShown) {
                        this.addressShown = true;
                        this.rootView.findViewById(R.id.contact_details_address_line).setVisibility(View.VISIBLE);
                        ContactDetailsBinding firstHomeAddressBinding = this.homeAddressBinding;
                        firstHomeAddressBinding.firstInSection = true;
                        firstHomeAddressBinding.showIcon = true;
                        firstHomeAddressBinding.iconRes = 2131230890;
                    }
                    this.homeAddressBinding.title = ((PhoneContact) this.contact).getHomeAddress();
                    this.homeAddressBinding.subtitle = getResources().getString(R.string.home_address);
                    homeAddressItemBinding.setTitle(((PhoneContact) this.contact).getHomeAddress());
                    homeAddressItemBinding.setDetailsBinding(this.homeAddressBinding);
                    addressLayout.addView(homeAddressItemBinding.getRoot());
                }
                ArrayList<String> websites = ((PhoneContact) this.contact).website;
                if (websites != null && websites.size() > 0) {
                    // Every website row shows the web divider. No website row is marked first in
                    // its section, so none gets an icon.
                    for (int i = 0; i < ((PhoneContact) this.contact).website.size(); i++) {
                        this.rootView.findViewById(R.id.contact_details_web_line).setVisibility(View.VISIBLE);
                        ItemContactDetailsBinding websiteItemBinding = (ItemContactDetailsBinding) DataBindingUtil.bind(layoutInflater.inflate(R.layout.item_contact_details, this.container, false));
                        this.websiteBinding = new ContactDetailsBinding();
                        websiteItemBinding.setClickHandler(this.clickHandler);
                        this.websiteBinding.actionRow = true;
                        this.websiteBinding.rowType = 3;
                        this.websiteBinding.title = ((PhoneContact) this.contact).website.get(i);
                        this.websiteBinding.subtitle = getResources().getString(R.string.any_website);
                        websiteItemBinding.setTitle(((PhoneContact) this.contact).website.get(i));
                        websiteItemBinding.setDetailsBinding(this.websiteBinding);
                        webLayout.addView(websiteItemBinding.getRoot());
                    }
                }
                // The company row uses the job title as its subtitle when there is one, and the
                // generic company label otherwise. It gets no click handler.
                if (!"".equals(((PhoneContact) this.contact).getCompanyName())) {
                    this.rootView.findViewById(R.id.contact_details_extras_line).setVisibility(View.VISIBLE);
                    this.companyBinding = new ContactDetailsBinding();
                    ItemContactDetailsBinding companyItemBinding = (ItemContactDetailsBinding) DataBindingUtil.bind(layoutInflater.inflate(R.layout.item_contact_details, this.container, false));
                    this.companyBinding.title = ((PhoneContact) this.contact).getCompanyName();
                    if (!"".equals(((PhoneContact) this.contact).getCompanyTitle())) {
                        this.companyBinding.subtitle = ((PhoneContact) this.contact).getCompanyTitle();
                    } else {
                        this.companyBinding.subtitle = getResources().getString(R.string.company_name);
                    }
                    companyItemBinding.setTitle(((PhoneContact) this.contact).getCompanyName());
                    companyItemBinding.setDetailsBinding(this.companyBinding);
                    extrasLayout.addView(companyItemBinding.getRoot());
                }
            }
            // The edit row is added for every non-null contact, as the first row of the extras
            // section with its own icon. Its subtitle is the contact's whole name.
            this.editBinding = new ContactDetailsBinding();
            this.editItemBinding = (ItemContactDetailsBinding) DataBindingUtil.bind(layoutInflater.inflate(R.layout.item_contact_details, this.container, false));
            this.editItemBinding.setClickHandler(this.clickHandler);
            this.editBinding.actionRow = true;
            this.editBinding.rowType = 4;
            this.rootView.findViewById(R.id.contact_details_extras_line).setVisibility(View.VISIBLE);
            ContactDetailsBinding newEditBinding = this.editBinding;
            newEditBinding.firstInSection = true;
            newEditBinding.showIcon = true;
            newEditBinding.iconRes = 2131230885;
            newEditBinding.title = getResources().getString(R.string.edit_contact);
            this.editBinding.subtitle = this.contact.getWholeName(getContext());
            this.editItemBinding.setTitle(this.editBinding.title);
            this.editItemBinding.setDetailsBinding(this.editBinding);
            extrasLayout.addView(this.editItemBinding.getRoot());
            // A delete row appears only for a server contact whose presence is -1.
            if (this.isServerContact && this.contact.presence == -1) {
                this.deleteBinding = new ContactDetailsBinding();
                ItemContactDetailsBinding deleteItemBinding = (ItemContactDetailsBinding) DataBindingUtil.bind(layoutInflater.inflate(R.layout.item_contact_details, this.container, false));
                deleteItemBinding.setClickHandler(this.clickHandler);
                this.deleteBinding.actionRow = true;
                this.deleteBinding.rowType = 5;
                this.rootView.findViewById(R.id.contact_details_delete_line).setVisibility(View.VISIBLE);
                ContactDetailsBinding newDeleteBinding = this.deleteBinding;
                newDeleteBinding.firstInSection = true;
                newDeleteBinding.showIcon = true;
                newDeleteBinding.iconRes = 2131230882;
                newDeleteBinding.title = getResources().getString(R.string.delete_contact);
                this.deleteBinding.subtitle = this.contact.getWholeName(getContext());
                deleteItemBinding.setTitle(this.deleteBinding.title);
                deleteItemBinding.setDetailsBinding(this.deleteBinding);
                deleteLayout.addView(deleteItemBinding.getRoot());
            }
        }
        return this.rootView;
    }

    /**
     * Hides the activity-owned fab so that it does not stay over the next screen. onResume shows
     * it again for server contacts.
     */
    @Override
    public final void onPause() {
        super.onPause();
        FloatingActionButton floatingActionButton = this.fab;
        if (floatingActionButton != null) {
            floatingActionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onResume() {
        int globalIndex;
        Log.debug("ContactDetailsFragment", "onResume: ");
        ContactFragment contactFragment = ContactFragment.instance;
        // The three index lookups feed only the debug logs that follow.
        // With no contacts page made yet (details opened from another tab) the first two give -1.
        int phoneContactsIndex = contactFragment != null && contactFragment.phoneContacts.contains(this.contact) ? contactFragment.phoneContacts.indexOf(this.contact) : -1;
        int allContactsIndex = contactFragment != null && contactFragment.allContacts.contains(this.contact) ? contactFragment.allContacts.indexOf(this.contact) : -1;
        globalIndex = !PhoneContact.myPhoneContacts.contains(this.contact) ? -1 : PhoneContact.myPhoneContacts.indexOf(this.contact);
        Log.debug("ContactDetailsFragment", "[SMA-1011] Contact exists in phone contacts list" + phoneContactsIndex);
        Log.debug("ContactDetailsFragment", "[SMA-1011] Contact exists in all contacts list" + allContactsIndex);
        Log.debug("ContactDetailsFragment", "[SMA-1011] Contact exists in global phone contacts list" + globalIndex);
        // Runs at most once for each time refreshPending is set. It rebuilds the contact's
        // numbers, and for a phone contact its emails, from the contacts provider using contactId.
        if (this.refreshPending) {
            this.refreshPending = false;
            if (!PhoneContact.myPhoneContacts.contains(this.contact)) {
                globalIndex = -1;
            } else {
                globalIndex = PhoneContact.myPhoneContacts.indexOf(this.contact);
            }
            Log.debug("ContactDetailsFragment", "Contact exists in global phone contacts list" + globalIndex);
            // With the default contactId of -1 the query finds no rows, so the home, cell and work
            // numbers are all cleared to empty.
            String contactIdString = Long.toString(this.contactId);
            ContentResolver contentResolver = ((LinphoneActivity) requireActivity()).getContentResolver();
            Contact contact = this.contact;
            ArrayList customNumbers = new ArrayList();
            // Reads each phone row of the contact. Following the ContactsContract phone columns,
            // data1 is the number, data2 the type code and data3 the custom label.
            Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{contactIdString}, null);
            String cellNumber = "";
            String workNumber = "";
            String homeNumber = "";
            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                // The name comes from the first row: the first word becomes the first name and the
                // second word the last name, and any further words are dropped. Example: "A B C"
                // gives first name "A" and last name "B".
                String displayName = phoneCursor.getString(phoneCursor.getColumnIndex("display_name"));
                contact.setFirstName(displayName.split(" ")[0]);
                if (displayName.split(" ").length > 1) {
                    contact.setLastName(displayName.split(" ")[1]);
                }
                do {
                    String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                    String label = phoneCursor.getString(phoneCursor.getColumnIndex("data3"));
                    int type = phoneCursor.getInt(phoneCursor.getColumnIndex("data2"));
                    Log.debug("ContactDetailsFragment", "retrievePhoneContactInfo: Phone Number: " + phoneNumber + " Label: " + label + " Type: " + type);
                    if (phoneNumber != null && !phoneNumber.equals("") && phoneNumber.length() > 0) {
                        // Type codes follow ContactsContract.CommonDataKinds.Phone: 0 custom, 1
                        // home, 2 mobile, 3 work, 4 work fax, 5 home fax, 6 pager, 7 other and 8
                        // callback. Only home, mobile and work fill the fixed slots, and a later
                        // row of the same type overwrites an earlier one. Fax, pager, callback and
                        // custom rows go to customNumbers as "label:number". Unknown types are
                        // dropped.
                        switch (type) {
                            case 0:
                                // A custom row uses its own label. A null label becomes the text
                                // "null", which addCustomNumberRows swaps for the default label.
                                customNumbers.add(label + ":" + phoneNumber);
                                break;
                            case 1:
                                homeNumber = phoneNumber;
                                break;
                            case 2:
                                cellNumber = phoneNumber;
                                break;
                            case 3:
                                workNumber = phoneNumber;
                                break;
                            case 4:
                                customNumbers.add(getString(R.string.work_fax) + ":" + phoneNumber);
                                break;
                            case 5:
                                customNumbers.add(getString(R.string.home_fax) + ":" + phoneNumber);
                                break;
                            case 6:
                                customNumbers.add(getString(R.string.pager) + ":" + phoneNumber);
                                break;
                            case 7:
                                // An "other" number takes the cell slot while no cell number is known
                                if (cellNumber.equals("")) {
                                    // Example: rows "other 111" then "mobile 222" end with cell
                                    // 222, because the mobile row overwrites the slot. Rows
                                    // "mobile 222" then "other 111" keep cell 222 and put 111 in
                                    // customNumbers.
                                    cellNumber = phoneNumber;
                                } else {
                                    customNumbers.add(getString(R.string.other) + ":" + phoneNumber);
                                }
                                break;
                            case 8:
                                customNumbers.add(getString(R.string.callback) + ":" + phoneNumber);
                                break;
                            default:
                                break;
                        }
                    }
                } while (phoneCursor.moveToNext());
                phoneCursor.close();
            }
            ArrayList<String> emails = new ArrayList<>();
            Cursor emailCursor = null;
            try {
                // Emails come from the generic Data table filtered by the email MIME type, where
                // data1 is the address. A failure is printed and leaves the list with whatever was
                // read before it.
                emailCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, "contact_id=? AND mimetype='vnd.android.cursor.item/email_v2'", new String[]{String.valueOf(contactIdString)}, "display_name ASC");
                while (emailCursor != null && emailCursor.moveToNext()) {
                    emails.add(emailCursor.getString(emailCursor.getColumnIndex("data1")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (emailCursor != null) {
                emailCursor.close();
            }
            // Builds the "label:number;" format that addCustomNumberRows parses. Example: two
            // entries give "Pager:123;Fax:456;". The trailing ';' yields no extra entry when
            // split. No entries give "".
            String customNumbersString = "";
            if (!customNumbers.isEmpty()) {
                for (int i = 0; i < customNumbers.size(); i++) {
                    customNumbersString = customNumbersString + ((String) customNumbers.get(i)) + ";";
                }
            }
            // The fixed numbers are set on any contact type, but custom numbers and emails are set
            // only on a PhoneContact.
            contact.setHomeNumber(homeNumber);
            contact.setCellNumber(cellNumber);
            contact.setWorkNumber(workNumber);
            if (contact instanceof PhoneContact) {
                contact.setCustomNumbers(customNumbersString);
                contact.setEmails(emails);
            }
            // When this comparison is false, the contact counts as edited. It is then pushed to
            // the view model, the rows are rebuilt and a toast is shown.
            boolean matchesLiveData = this.viewModel.contactLiveData.equals(contact);
            Log.debug("ContactDetailsFragment", "[SMA-1011] Has Phone contact been edited ::" + (!matchesLiveData) + ":::::" + this.viewModel.contactLiveData.equals(contact));
            ContactDetailsViewModel contactDetailsViewModel = this.viewModel;
            if (contactDetailsViewModel != null && !matchesLiveData) {
                contactDetailsViewModel.setContact(contact);
            }
            if (!matchesLiveData) {
                if (this.editItemBinding != null) {
                    // Setting the same title and binding again refreshes the edit row from the
                    // current editBinding.
                    this.editItemBinding.setTitle(this.editBinding.title);
                    this.editItemBinding.setDetailsBinding(this.editBinding);
                }
                LinearLayout emailRows = this.emailLayout;
                if (emailRows != null) {
                    // Clearing the section and its flag together lets the first rebuilt email row
                    // take the icon again.
                    emailRows.removeAllViews();
                    this.emailsShown = false;
                    ArrayList<String> contactEmails = this.contact.email;
                    if (contactEmails != null && contactEmails.size() > 0) {
                        addEmailRows(getLayoutInflater());
                    }
                }
                LinearLayout numberRows = this.numberLayout;
                if (numberRows != null) {
                    // The flag is cleared before the rows are removed so that the first rebuilt
                    // row gets the icon. The rebuild adds work, cell, home and custom rows but no
                    // extension row.
                    this.numberLabelsShown = false;
                    numberRows.removeAllViews();
                    Contact currentContact = this.contact;
                    if (currentContact != null) {
                        if (!"".equals(currentContact.getWorkNumber())) {
                            addWorkNumberRow(getLayoutInflater());
                        }
                        if (!"".equals(this.contact.getCellNumber())) {
                            addCellNumberRow(getLayoutInflater());
                        }
                        if (!"".equals(this.contact.getHomeNumber())) {
                            addHomeNumberRow(getLayoutInflater());
                        }
                        Contact latestContact = this.contact;
                        if (latestContact != null && !latestContact.customNumbers.isEmpty()) {
                            addCustomNumberRows(getLayoutInflater());
                        }
                    }
                }
                // The updated contact replaces its slot in the global phone list only when the
                // contacts page exists and the contact was found in that list. A PhoneContact is
                // then handed to a ContactUpdateTask on LinphoneActivity.executor, with the
                // contacts page's repository.
                if (contactFragment != null && globalIndex >= 0) {
                    PhoneContact.myPhoneContacts.set(globalIndex, this.contact);
                    Contact updatedContact = this.contact;
                    ContactFragmentViewModel contactFragmentViewModel = contactFragment.viewModel;
                    if (contactFragmentViewModel != null && (updatedContact instanceof PhoneContact)) {
                        PhoneContact phoneContact = (PhoneContact) updatedContact;
                        ContactRepository contactRepository = contactFragmentViewModel.contactRepository;
                        LinphoneActivity.executor.execute(new ContactUpdateTask(contactRepository, phoneContact, 0));
                    }
                }
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(getContext(), R.string.contact_updated, 0).show();
            }
        }
        // These steps run on every resume: the action bar is restored, the section flags are
        // cleared, and the fab is shown again for a server contact after onPause hid it.
        updateActionBar();
        this.emailsShown = false;
        this.numberLabelsShown = false;
        if (this.isServerContact) {
            this.fab.setVisibility(View.VISIBLE);
            this.fab.bringToFront();
        } else {
            this.fab.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // These observers use the view lifecycle owner, so they are removed when the view is
        // destroyed and registered again with a new view. Contact changes go to a
        // ChatOrContactDetailsObserver with code 1, and meeting results go to
        // ContactDetailsFragment$3.
        this.viewModel.contactLiveData.observe(getViewLifecycleOwner(), new ChatOrContactDetailsObserver(this, 1));
        this.videoViewModel.updateResult.observe(getViewLifecycleOwner(), new ContactDetailsFragment$3(this));
    }

    /**
     * numberType selects the row: 0 extension, 1 work, 2 cell, 3 home; other values and empty
     * numbers add nothing.
     */
    public final void addNumberRow(int numberType) {
        // Each branch builds the same row as addWorkNumberRow, addCellNumberRow or
        // addHomeNumberRow, inflating with getLayoutInflater() instead of a passed inflater.
        ItemContactDetailsBinding itemContactDetailsBinding;
        if (numberType != 0) {
            if (numberType != 1) {
                if (numberType != 2) {
                    if (numberType == 3 && !"".equals(this.contact.getHomeNumber())) {
                        itemContactDetailsBinding = (ItemContactDetailsBinding) DataBindingUtil.inflate(getLayoutInflater(), R.layout.item_contact_details, this.container, false);
                        this.homeBinding = new ContactDetailsBinding();
                        itemContactDetailsBinding.setClickHandler(this.clickHandler);
                        this.homeBinding.showCall = true;
                        this.homeBinding.showVideo = User.iotumVideoEnabled(requireContext());
                        if (User.chatEnabled(getContext())) {
                            this.homeBinding.showChat = true;
                        }
                        if (!this.numberLabelsShown) {
                            this.numberLabelsShown = true;
                            ContactDetailsBinding firstHomeBinding = this.homeBinding;
                            firstHomeBinding.firstInSection = true;
                            firstHomeBinding.showIcon = true;
                            firstHomeBinding.iconRes = 2131231094;
                        }
                        this.homeBinding.title = FormatPhoneNumber.format(this.contact.getHomeNumber());
                        this.homeBinding.subtitle = getResources().getString(R.string.home_number);
                        itemContactDetailsBinding.setTitle(this.contact.getHomeNumber());
                        itemContactDetailsBinding.setDetailsBinding(this.homeBinding);
                        this.numberLayout.addView(itemContactDetailsBinding.getRoot());
                        return;
                    }
                    return;
                }
                if (!"".equals(this.contact.getCellNumber())) {
                    itemContactDetailsBinding = (ItemContactDetailsBinding) DataBindingUtil.inflate(getLayoutInflater(), R.layout.item_contact_details, this.container, false);
                    this.cellBinding = new ContactDetailsBinding();
                    itemContactDetailsBinding.setClickHandler(this.clickHandler);
                    this.cellBinding.showCall = true;
                    this.cellBinding.showVideo = User.iotumVideoEnabled(requireContext());
                    if (User.chatEnabled(getContext())) {
                        this.cellBinding.showChat = true;
                    }
                    if (!this.numberLabelsShown) {
                        this.numberLabelsShown = true;
                        ContactDetailsBinding firstCellBinding = this.cellBinding;
                        firstCellBinding.firstInSection = true;
                        firstCellBinding.showIcon = true;
                        firstCellBinding.iconRes = 2131231094;
                    }
                    this.cellBinding.title = FormatPhoneNumber.format(this.contact.getCellNumber());
                    this.cellBinding.subtitle = getResources().getString(R.string.cell_number);
                    itemContactDetailsBinding.setTitle(this.contact.getCellNumber());
                    itemContactDetailsBinding.setDetailsBinding(this.cellBinding);
                    this.numberLayout.addView(itemContactDetailsBinding.getRoot());
                    return;
                }
                return;
            }
            if (!"".equals(this.contact.getWorkNumber())) {
                itemContactDetailsBinding = (ItemContactDetailsBinding) DataBindingUtil.inflate(getLayoutInflater(), R.layout.item_contact_details, this.container, false);
                itemContactDetailsBinding.setClickHandler(this.clickHandler);
                this.workBinding = new ContactDetailsBinding();
                this.workBinding.showCall = true;
                this.workBinding.showVideo = User.iotumVideoEnabled(requireContext());
                if (User.chatEnabled(getContext())) {
                    this.workBinding.showChat = true;
                }
                if (!this.numberLabelsShown) {
                    this.numberLabelsShown = true;
                    ContactDetailsBinding firstWorkBinding = this.workBinding;
                    firstWorkBinding.firstInSection = true;
                    firstWorkBinding.showIcon = true;
                    firstWorkBinding.iconRes = 2131231094;
                }
                this.workBinding.title = FormatPhoneNumber.format(this.contact.getWorkNumber());
                this.workBinding.subtitle = getResources().getString(R.string.work_number);
                itemContactDetailsBinding.setTitle(this.contact.getWorkNumber());
                itemContactDetailsBinding.setDetailsBinding(this.workBinding);
                this.numberLayout.addView(itemContactDetailsBinding.getRoot());
                return;
            }
            return;
        }
        // The extension branch appends at the end and sets no presence or chat status, unlike
        // addExtensionRow, which inserts at index 0.
        if (!"".equals(this.contact.getExtension())) {
            itemContactDetailsBinding = (ItemContactDetailsBinding) DataBindingUtil.inflate(getLayoutInflater(), R.layout.item_contact_details, this.container, false);
            this.extensionBinding = new ContactDetailsBinding();
            itemContactDetailsBinding.setClickHandler(this.clickHandler);
            this.extensionBinding.showCall = true;
            this.extensionBinding.showVideo = User.iotumVideoEnabled(requireContext());
            if (User.chatEnabled(getContext())) {
                this.extensionBinding.showChat = true;
            }
            if (!this.numberLabelsShown) {
                this.numberLabelsShown = true;
                ContactDetailsBinding firstExtensionBinding = this.extensionBinding;
                firstExtensionBinding.firstInSection = true;
                firstExtensionBinding.showIcon = true;
                firstExtensionBinding.iconRes = 2131231094;
            }
            this.extensionBinding.title = FormatPhoneNumber.format(this.contact.getExtension());
            this.extensionBinding.subtitle = getResources().getString(R.string.extension);
            itemContactDetailsBinding.setTitle(this.contact.getExtension());
            itemContactDetailsBinding.setDetailsBinding(this.extensionBinding);
            this.numberLayout.addView(itemContactDetailsBinding.getRoot());
        }
    }

    /**
     * Builds the same row as the other number builders, for the cell number. It does not check for
     * an empty number, so onResume checks before calling it, between the work and home rows.
     */
    public final void addCellNumberRow(LayoutInflater layoutInflater) {
        ItemContactDetailsBinding itemContactDetailsBinding = (ItemContactDetailsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details, this.container, false);
        this.cellBinding = new ContactDetailsBinding();
        itemContactDetailsBinding.setClickHandler(this.clickHandler);
        this.cellBinding.showCall = true;
        this.cellBinding.showVideo = User.iotumVideoEnabled(requireContext());
        if (User.chatEnabled(getContext())) {
            this.cellBinding.showChat = true;
        }
        if (!this.numberLabelsShown) {
            this.numberLabelsShown = true;
            ContactDetailsBinding firstCellBinding = this.cellBinding;
            firstCellBinding.firstInSection = true;
            firstCellBinding.showIcon = true;
            firstCellBinding.iconRes = 2131231094;
        }
        this.cellBinding.title = FormatPhoneNumber.format(this.contact.getCellNumber());
        this.cellBinding.subtitle = getResources().getString(R.string.cell_number);
        itemContactDetailsBinding.setTitle(this.contact.getCellNumber());
        itemContactDetailsBinding.setDetailsBinding(this.cellBinding);
        this.numberLayout.addView(itemContactDetailsBinding.getRoot());
    }

    /**
     * Adds one number row per entry, with the label as the subtitle. An entry is split at its
     * first ':', so the number may contain more colons. Every non-empty entry must contain a ':'.
     * Entries with an empty number are skipped. Example: "Pager:555:1" gives label "Pager" and
     * number "555:1".
     */
    public final void addCustomNumberRows(LayoutInflater layoutInflater) {
        // Custom numbers are stored as "label:number" entries separated by ';'
        for (String entry : new ArrayList<>(Arrays.asList(((Contact) this.contact).customNumbers.split(";")))) {
            if (!entry.equals("")) {
                String label = entry.substring(0, entry.indexOf(":"));
                String number = entry.substring(entry.indexOf(":") + 1);
                if (!number.equals("")) {
                    // An empty label, or the text "null" that onResume writes for a custom type
                    // without a label, becomes the default contact label. Example: ":123" shows
                    // 123 under the default label.
                    if (label.equals("") || label.equals("null")) {
                        label = getString(R.string.default_contact_label);
                    }
                    ItemContactDetailsBinding itemContactDetailsBinding = (ItemContactDetailsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details, this.container, false);
                    ContactDetailsBinding contactDetailsBinding = new ContactDetailsBinding();
                    itemContactDetailsBinding.setClickHandler(this.clickHandler);
                    contactDetailsBinding.showCall = true;
                    contactDetailsBinding.showVideo = User.iotumVideoEnabled(requireContext());
                    if (User.chatEnabled(getContext())) {
                        contactDetailsBinding.showChat = true;
                    }
                    if (!this.numberLabelsShown) {
                        this.numberLabelsShown = true;
                        contactDetailsBinding.firstInSection = true;
                        contactDetailsBinding.showIcon = true;
                        contactDetailsBinding.iconRes = 2131231094;
                    }
                    // The item title here is the formatted number, unlike the fixed number rows,
                    // which pass the raw one.
                    String formattedNumber = contactDetailsBinding.title = FormatPhoneNumber.format(number);
                    contactDetailsBinding.subtitle = label;
                    itemContactDetailsBinding.setTitle(formattedNumber);
                    itemContactDetailsBinding.setDetailsBinding(contactDetailsBinding);
                    this.customNumberBindings.add(contactDetailsBinding);
                    this.numberLayout.addView(itemContactDetailsBinding.getRoot());
                }
            }
        }
    }

    /**
     * Adds one row per entry of the contact's email list to emailLayout, each with rowType 1. The
     * first row since emailsShown was last cleared gets the email icon.
     */
    public final void addEmailRows(LayoutInflater layoutInflater) {
        for (int i = 0; i < ((Contact) this.contact).email.size(); i++) {
            ItemContactDetailsBinding itemContactDetailsBinding = (ItemContactDetailsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details, this.container, false);
            this.emailBinding = new ContactDetailsBinding();
            itemContactDetailsBinding.setClickHandler(this.clickHandler);
            this.emailBinding.rowType = 1;
            this.emailBinding.actionRow = true;
            itemContactDetailsBinding.setClickHandler(this.clickHandler);
            if (!this.emailsShown) {
                this.emailsShown = true;
                ContactDetailsBinding firstEmailBinding = this.emailBinding;
                firstEmailBinding.firstInSection = true;
                firstEmailBinding.showIcon = true;
                firstEmailBinding.iconRes = 2131230887;
            }
            // An empty entry gives a row with no value and hides the email divider, while a
            // non-empty entry shows it. The divider's final state therefore follows the last
            // entry.
            if (((Contact) this.contact).email.get(i).equals("")) {
                this.emailBinding.hasValue = false;
                this.rootView.findViewById(R.id.email_layout_line).setVisibility(View.INVISIBLE);
            } else {
                this.rootView.findViewById(R.id.email_layout_line).setVisibility(View.VISIBLE);
                this.emailBinding.title = ((Contact) this.contact).email.get(i);
                this.emailBinding.subtitle = getResources().getString(R.string.email);
                itemContactDetailsBinding.setTitle(((Contact) this.contact).email.get(i));
            }
            itemContactDetailsBinding.setDetailsBinding(this.emailBinding);
            this.emailLayout.addView(itemContactDetailsBinding.getRoot());
        }
    }

    /**
     * Builds the extension row with presence and chat indicators when the extension is non-empty,
     * and puts it at index 0 of numberLayout. The presence observers call this repeatedly.
     */
    public final void addExtensionRow(LayoutInflater layoutInflater) {
        if (!"".equals(this.contact.getExtension())) {
            ItemContactDetailsBinding itemContactDetailsBinding = (ItemContactDetailsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details, this.container, false);
            itemContactDetailsBinding.setClickHandler(this.clickHandler);
            ContactDetailsBinding newExtensionBinding = new ContactDetailsBinding();
            this.extensionBinding = newExtensionBinding;
            this.extensionBinding.showCall = true;
            this.extensionBinding.showVideo = User.iotumVideoEnabled(requireContext());
            if (User.chatEnabled(getContext())) {
                this.extensionBinding.showChat = true;
            }
            // The extension row always takes the section icon and sets the flag, because it is
            // placed first whatever was added before.
            this.numberLabelsShown = true;
            ContactDetailsBinding firstExtensionBinding = this.extensionBinding;
            firstExtensionBinding.firstInSection = true;
            firstExtensionBinding.showIcon = true;
            firstExtensionBinding.iconRes = 2131231094;
            firstExtensionBinding.title = FormatPhoneNumber.format(this.contact.getExtension());
            this.extensionBinding.subtitle = getResources().getString(R.string.extension);
            Contact contact = this.contact;
            int presence = contact.presence;
            // A negative presence shows no indicator. Otherwise 0 stays 0, 2 stays 2 and any other
            // value becomes 1. Example: presence 5 gives presenceState 1.
            if (presence >= 0) {
                if (presence == 0) {
                    this.extensionBinding.presenceState = 0;
                } else if (presence == 2) {
                    this.extensionBinding.presenceState = 2;
                } else {
                    this.extensionBinding.presenceState = 1;
                }
                this.extensionBinding.showPresence = true;
                this.extensionBinding.hasPresence = true;
            }
            // Chat status shows when the contact reports chat. ContactDetailsFragment$2 sets that
            // through setChatAvailable.
            if (contact.hasChat(getContext())) {
                this.extensionBinding.showChatStatus = true;
                this.extensionBinding.hasChat = true;
            }
            itemContactDetailsBinding.setTitle(this.contact.getExtension());
            itemContactDetailsBinding.setDetailsBinding(this.extensionBinding);
            // The extension row always sits first; replace the previous one
            if (this.numberLayout.getChildCount() > 0) {
                this.numberLayout.removeViewAt(0);
            }
            this.numberLayout.addView(itemContactDetailsBinding.getRoot(), 0);
        }
    }

    /**
     * Handler object given to the row bindings. It reaches the enclosing fragment through the
     * inner-class reference.
     */
    public class ContactDetailClickHandler {

        /**
         * Gives the SMS picker listener the fragment's preferences, fab and navigation.
         */
        public final ContactDetailsFragment getFragment() {
            return ContactDetailsFragment.this;
        }

        /**
         * Lists the SMSNumber entries that pass FilterPredicate(4), turned into text by
         * SelectorFunction(0), in a dialog. Picking one continues to the SMS thread for the given
         * number through ContactDetailsFragment$ContactDetailClickHandler$1.
         */
        public final void showSmsChooser(String number) {
            ArrayAdapter arrayAdapter = new ArrayAdapter<>(ContactDetailsFragment.this.getActivity(), android.R.layout.select_dialog_item);
            SMSNumber.smsNumbers.stream().filter(new FilterPredicate(4)).map(new SelectorFunction(0)).forEach(arrayAdapter::add);
            // The unstyled list layout is reused with its toolbar hidden. It is inflated with no
            // parent because the dialog provides the container.
            View dialogView = ContactDetailsFragment.this.getActivity().getLayoutInflater().inflate(R.layout.list_unstyled, (ViewGroup) null);
            ((Toolbar) dialogView.findViewById(R.id.toolbar)).setVisibility(View.GONE);
            ListView listView = (ListView) dialogView.findViewById(R.id.listView1);
            listView.setAdapter(arrayAdapter);
            // When no entry passes the filter, no dialog is shown and the tap does nothing.
            if (arrayAdapter.getCount() != 0) {
                String title = ContactDetailsFragment.this.getString(R.string.sending_sms_using).trim();
                AlertDialog.Builder builder = new AlertDialog.Builder(ContactDetailsFragment.this.getActivity());
                builder.setTitle(title).setCancelable(true).setView(dialogView);
                AlertDialog dialog = builder.create();
                listView.setOnItemClickListener(new ContactDetailsFragment$ContactDetailClickHandler$1(this, number, dialog));
                dialog.show();
            }
        }
    }
}
