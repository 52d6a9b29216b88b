/*
 * Shows one contact's details in a bottom sheet that fills the screen and cannot be dragged.
 * onCreate takes the contact from the arguments; a phone contact is swapped for the live entry in
 * the in-memory phone list that has the same whole name. onCreateView inflates one row per number,
 * email, address, website, company, edit and delete entry. Each row is backed by a
 * ContactDetailsBinding model, and all rows share one ContactDetailClickHandler. onResume finds
 * the contact again in the static lists by id, compares it with the copy held so far, then changes
 * row models, appends number rows or rebuilds the email rows. The activity's floating button is
 * shown only for server contacts, where it toggles a "fav" tag and sends an update.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.databinding.ItemContactDetailsBinding;
import com.lanralin.snapmobileandroid.databinding.ItemContactDetailsBottomSheetBinding;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ContactDetailsBinding;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;
import com.lanralin.snapmobileandroid.viewModels.ContactDetailsViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;

/**
 * All fields are public. The nested click handler reads them directly, and onResume keeps them as
 * the sheet's state across resumes.
 */
public class ContactDetailsBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Set in onCreate. onResume may replace it with the list entry that has the same id, so every
     * later read, including the click handler's, sees the refreshed object.
     */
    public Contact contact;
    public Toolbar toolbar;
    /**
     * Read from the "is_phone_contact" argument. After onCreate, serverContact always holds its
     * negation, and the row-building code branches on serverContact.
     */
    public boolean isPhoneContact = false;
    /**
     * The first number row built, of any kind, takes the section header and icon, and this flag
     * stops later rows from taking them. onResume clears it at its end, so the next row appended
     * by addNumberRow takes the header again.
     */
    public boolean iconSet = false;
    /**
     * Plays the same header role for email rows. onResume clears it before rebuilding the email
     * section.
     */
    public boolean emailIconSet = false;
    /**
     * Set by whichever address row, work or home, is built first. That row also makes the address
     * divider visible.
     */
    public boolean addressIconSet = false;

    public ContactDetailsViewModel viewModel;
    /**
     * Row models are kept as fields so that onResume can rewrite their value and label or hide
     * them later. A field stays null when its row was never built.
     */
    public ContactDetailsBinding workBinding;
    public ContactDetailsBinding cellBinding;
    public ContactDetailsBinding homeBinding;
    /**
     * Built only in onCreateView. Nothing in onResume refreshes it.
     */
    public ContactDetailsBinding extensionBinding;
    // we may have multiple of these
    public ContactDetailsBinding emailBinding;
    // we could have multiple, or home and work
    public ContactDetailsBinding homeAddressBinding;
    public ContactDetailsBinding workAddressBinding;
    public ContactDetailsBinding websiteBinding;
    public ContactDetailsBinding companyBinding;
    /**
     * deleteBinding and editBinding exist only for server contacts. onResume rewrites their label
     * when the contact changes.
     */
    public ContactDetailsBinding deleteBinding;
    public ContactDetailsBinding editBinding;

    /**
     * Kept as fields because onResume clears and refills emailLayout, and addNumberRow appends to
     * numberLayout after the view is built.
     */
    public LinearLayout emailLayout;
    public LinearLayout numberLayout;
    /**
     * A single instance is handed to every clickable row, so all row actions run through the
     * methods of this fragment.
     */
    public ContactDetailClickHandler clickHandler;
    /**
     * Found in the activity's layout, not in the sheet, so it can be null and it outlives the
     * sheet. That is why onDestroy hides it.
     */
    public FloatingActionButton fab;
    public View rootView;
    public SharedPreferences preferences;
    /**
     * The container passed to onCreateView. Later inflations reuse it as the parent, but with
     * attachToRoot false it only supplies layout parameters.
     */
    public ViewGroup parent;
    public boolean serverContact = false;

    /**
     * Holds the models of the custom number rows so that onResume can hide them all. It is a raw
     * list, and onResume casts it back to ContactDetailsBinding elements.
     */
    public final ArrayList customBindings = new ArrayList<>();

    /**
     * Assigned only in onResume, to the instance being resumed.
     */
    public static ContactDetailsBottomSheetFragment current;

    /**
     * A public no-argument constructor lets the framework recreate the fragment. All input comes
     * from the arguments bundle read in onCreate.
     */
    public ContactDetailsBottomSheetFragment() {

    }

    /**
     * Sizing waits for the show callback, because the sheet's container view can only be found
     * once the dialog's content is in place.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog in
                // super.onCreateDialog.
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
                setupFullHeight(bottomSheetDialog);
            }
        });
        return dialog;
    }

    /**
     * Sets the sheet's container to the display height, turns off dragging, and forces the
     * expanded state. Without that state, a full-height sheet would open at its collapsed peek
     * height.
     */
    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

            int windowHeight = getWindowHeight();
            behavior.setDraggable(false);
            if (layoutParams != null) {
                layoutParams.height = windowHeight;
            }
            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Reads the system display metrics rather than measuring the activity window. On a
     * 2400-pixel-tall display, the sheet is set to 2400 pixels.
     */
    private int getWindowHeight() {
        // Calculate window height for fullScreen
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        return height;
    }


    /**
     * Needs arguments with the "is_phone_contact" boolean and the "contact" serializable.
     * getArguments() is dereferenced without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        viewModel = new ViewModelProvider(this).get(ContactDetailsViewModel.class);
        preferences = getActivity().getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);

        isPhoneContact = getArguments().getBoolean("is_phone_contact");
        serverContact = !isPhoneContact;

        // The deserialized copy is replaced by the live list entry with an equal whole name, so
        // edits to the list entry show up here. The first match wins, so contacts with duplicate
        // names resolve to the earliest one.
        if (isPhoneContact) {
            PhoneContact tempContact = (PhoneContact) getArguments().getSerializable("contact");
            try {
                for (Contact a : PhoneContact.myPhoneContacts) {
                    if (a.getWholeName(getContext()).equals(tempContact.getWholeName(getContext()))) {
                        tempContact = (PhoneContact) a;
                        break;
                    }
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
            contact = tempContact;
        } else {
            // Server contacts are used exactly as they were deserialized. onResume later looks
            // them up in the server lists by id.
            contact = (ServerContact) getArguments().getSerializable("contact");
        }

        // A missing contact shows an error message in the host activity and triggers a back press.
        if (contact == null && getActivity() != null) {
            ((LinphoneActivity) getActivity()).showMessage(0, getString(R.string.error_retrieving_contact));
            getActivity().onBackPressed();
        }

        viewModel.setContact(contact);
        // Built only after contact is set, because the handler's methods read the fragment's
        // contact field.
        clickHandler = new ContactDetailClickHandler(this);
        viewModel.setContact(contact);
    }

    /**
     * Rows are added in a fixed order: extension, work, cell, home, custom numbers and emails;
     * then addresses, websites and company for phone contacts; then edit and delete for server
     * contacts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        parent = container;
        rootView = inflater.inflate(R.layout.fragment_contact_details_bottom_sheet, container, false);
        numberLayout = rootView.findViewById(R.id.contact_details_number_layout);
        emailLayout = rootView.findViewById(R.id.contact_details_email_layout);
        LinearLayout addressLayout = rootView.findViewById(R.id.contact_details_address_layout);
        LinearLayout websiteLayout = rootView.findViewById(R.id.contact_details_web_layout);
        LinearLayout extrasLayout = rootView.findViewById(R.id.contact_details_extras_layout);
        LinearLayout deleteLayout = rootView.findViewById(R.id.contact_details_delete_layout);

        // Looked up in the activity, not in rootView, because the button sits outside the sheet.
        fab = getActivity().findViewById(R.id.contact_details_fab);
        toolbar = rootView.findViewById(R.id.toolbar);

        // hide default fab when phone contact details is shown
        if (serverContact && fab != null) {
            fab.setVisibility(View.VISIBLE);
            fab.bringToFront();
        } else if (fab != null) {
            fab.setVisibility(View.GONE);
        }

        // The icon follows the starred flag. With no contact, the button is hidden.
        if (contact != null && fab != null) {
            if (contact.isStarred()) {
                fab.setImageResource(2131231268);
            } else {
                fab.setImageResource(2131231266);
            }
        } else if (fab != null) {
            fab.setVisibility(View.GONE);
        }

        // Toggles the starred flag and rewrites the comma-separated tags string, then sends the
        // change. The list is rejoined through ArrayList.toString with its brackets cut off, so
        // the separator becomes ", ".
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ArrayList<String> tempTags = new ArrayList<>();
                    // Splitting an empty tags string gives one empty element. Starring then yields
                    // "[, fav]", which is stored as ", fav".
                    tempTags.addAll(Arrays.asList(contact.getTags().split(",")));

                    // Unstarring example: tags "a,fav" split into [a, fav]. "fav" is removed,
                    // giving [a]. "ext" is absent, so it is added, giving [a, ext], which is
                    // stored as "a, ext".
                    if (contact.isStarred()) {
                        // mark no longer as starred
                        contact.setStarred(false);
                        fab.setImageResource(2131231266);
                        for (int i = 0; i < tempTags.size(); i++) {
                            if (tempTags.get(i).trim().equals("fav")) {
                                tempTags.remove(i);
                            }
                        }
                        // Unstarring always leaves an "ext" tag in the list, whether it was
                        // already there or added here.
                        boolean ext = false;
                        for (int i = 0; i < tempTags.size(); i++) {
                            if (tempTags.get(i).trim().equals("ext")) {
                                ext = true;
                            }
                        }
                        if (!ext) {
                            tempTags.add("ext");
                        }
                        if (tempTags.size() > 0) {
                            contact.setTags(tempTags.toString().substring(1, tempTags.toString().length() - 1));
                        }
                    } else {
                        // mark as starred
                        contact.setStarred(true);
                        fab.setImageResource(2131231268);
                        tempTags.add("fav");
                        contact.setTags(tempTags.toString().substring(1, tempTags.toString().length() - 1));
                    }

                    // The button is shown only for server contacts, which is what keeps this cast
                    // from failing. The icon and flag have already changed locally before the
                    // update call.
                    ServerContact.addUpdateDeleteServerContact(getContext(), "update",
                            (ServerContact) contact, "");
                }
            });
        }

        if (contact != null) {
            // add all the views
            // extension
            if (!"".equals(contact.getExtension())) {
                // Each row is inflated detached and then added to its section by hand, so the
                // order of these blocks is the order on screen.
                ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil
                        .inflate(inflater, R.layout.item_contact_details_bottom_sheet, parent, false);
                extensionBinding = new ContactDetailsBinding();
                itemBinding.setClickHandler(clickHandler);
                extensionBinding.isNumber = true;
                // Chat availability on each number row follows the user-level chat setting.
                if (User.chatEnabled(getContext())) {
                    extensionBinding.chatEnabled = true;
                }
                if (!iconSet) {
                    iconSet = true;
                    extensionBinding.showHeader = true;
                    extensionBinding.showIcon = true;
                    extensionBinding.iconRes = 2131231094;
                }
                extensionBinding.value = FormatPhoneNumber.format(contact.getExtension());
                extensionBinding.label = getResources().getString(R.string.extension);
                // presence, hidden if < 0
                if (contact.presence >= 0) {
                    if (contact.presence == 0) {
                        extensionBinding.presenceState = 0;
                    } else if (contact.presence == 2) {
                        extensionBinding.presenceState = 2;
                    } else {
                        extensionBinding.presenceState = 1;
                    }
                    extensionBinding.showPresence = true;
                    extensionBinding.hasPresence = true;
                }
                // Among the number rows, only the extension row can carry the per-contact chat
                // action.
                if (contact.hasChat(getContext())) {
                    extensionBinding.showChat = true;
                    extensionBinding.hasChat = true;
                }

                itemBinding.setContactDetails(extensionBinding);
                numberLayout.addView(itemBinding.getRoot());
            }
            // work number
            if (!"".equals(contact.getWorkNumber())) {
                ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil
                        .inflate(inflater, R.layout.item_contact_details_bottom_sheet, parent, false);
                workBinding = new ContactDetailsBinding();

                itemBinding.setClickHandler(clickHandler);
                workBinding.isNumber = true;
                if (User.chatEnabled(getContext())) {
                    workBinding.chatEnabled = true;
                }
                if (!iconSet) {
                    iconSet = true;
                    workBinding.showHeader = true;
                    workBinding.showIcon = true;
                    workBinding.iconRes = 2131231094;
                }
                workBinding.value = FormatPhoneNumber.format(contact.getWorkNumber());
                workBinding.label = getResources().getString(R.string.work_number);

                itemBinding.setContactDetails(workBinding);
                numberLayout.addView(itemBinding.getRoot());
            }
            // cell number
            if (!"".equals(contact.getCellNumber())) {
                ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil
                        .inflate(inflater, R.layout.item_contact_details_bottom_sheet, parent, false);
                cellBinding = new ContactDetailsBinding();

                itemBinding.setClickHandler(clickHandler);
                cellBinding.isNumber = true;
                if (User.chatEnabled(getContext())) {
                    cellBinding.chatEnabled = true;
                }
                if (!iconSet) {
                    iconSet = true;
                    cellBinding.showHeader = true;
                    cellBinding.showIcon = true;
                    cellBinding.iconRes = 2131231094;
                }
                cellBinding.value = FormatPhoneNumber.format(contact.getCellNumber());
                cellBinding.label = getResources().getString(R.string.cell_number);

                itemBinding.setContactDetails(cellBinding);
                numberLayout.addView(itemBinding.getRoot());
            }
            // home number
            if (!"".equals(contact.getHomeNumber())) {
                ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil
                        .inflate(inflater, R.layout.item_contact_details_bottom_sheet, parent, false);
                homeBinding = new ContactDetailsBinding();

                itemBinding.setClickHandler(clickHandler);
                homeBinding.isNumber = true;
                if (User.chatEnabled(getContext())) {
                    homeBinding.chatEnabled = true;
                }
                if (!iconSet) {
                    iconSet = true;
                    homeBinding.showHeader = true;
                    homeBinding.showIcon = true;
                    homeBinding.iconRes = 2131231094;
                }
                homeBinding.value = FormatPhoneNumber.format(contact.getHomeNumber());
                homeBinding.label = getResources().getString(R.string.home_number);

                itemBinding.setContactDetails(homeBinding);
                numberLayout.addView(itemBinding.getRoot());
            }
            // any other custom numbers
            if (contact != null && !contact.customNumbers.isEmpty()) {
                final ArrayList<String> numNames = new ArrayList<>(Arrays.asList(contact.customNumbers.split(";")));
                for (String customNum : numNames) {
                    String label = customNum.substring(0, customNum.indexOf(":"));
                    String number = customNum.substring(customNum.indexOf(":") + 1);
                    if (number.equals("")) {
                        continue;
                    }
                    // An empty label and the literal string "null" are both replaced by the
                    // default label.
                    if (label.equals("") || label.equals("null")) {
                        label = getString(R.string.default_contact_label);
                    }

                    ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil
                            .inflate(inflater, R.layout.item_contact_details_bottom_sheet, parent, false);
                    ContactDetailsBinding customBinding = new ContactDetailsBinding();

                    itemBinding.setClickHandler(clickHandler);
                    customBinding.isNumber = true;
                    if (User.chatEnabled(getContext())) {
                        customBinding.chatEnabled = true;
                    }
                    if (!iconSet) {
                        iconSet = true;
                        customBinding.showHeader = true;
                        customBinding.showIcon = true;
                        customBinding.iconRes = 2131231094;
                    }
                    customBinding.value = FormatPhoneNumber.format(number);
                    customBinding.label = label;

                    itemBinding.setContactDetails(customBinding);
                    // Recorded so that onResume can hide every custom row at once. These models
                    // have no field of their own.
                    customBindings.add(customBinding);
                    numberLayout.addView(itemBinding.getRoot());
                }
            }

            // emails
            if (((Contact) contact).email != null && ((Contact) contact).email.size() > 0) {
                for (int i = 0; i < ((Contact) contact).email.size(); i++) {
                    ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil
                            .inflate(inflater, R.layout.item_contact_details_bottom_sheet, parent, false);
                    emailBinding = new ContactDetailsBinding();

                    itemBinding.setClickHandler(clickHandler);
                    emailBinding.isAction = true;

                    // Email rows use actionType 1. The other action rows in this method use 2 for
                    // addresses, 3 for websites, 4 for edit and 5 for delete.
                    emailBinding.actionType = 1;
                    itemBinding.setClickHandler(clickHandler);
                    if (!emailIconSet) {
                        emailIconSet = true;
                        emailBinding.showHeader = true;
                        emailBinding.showIcon = true;
                        emailBinding.iconRes = 2131230887;
                    }
                    // An empty entry still produces a row, but its model is marked not visible and
                    // is given no value or label.
                    if (((Contact) contact).email.get(i).equals("")) {
                        emailBinding.visible = false;
                        rootView.findViewById(R.id.email_layout_line).setVisibility(View.INVISIBLE);
                    } else {
                        rootView.findViewById(R.id.email_layout_line).setVisibility(View.VISIBLE);
                        emailBinding.value = ((Contact) contact).email.get(i);
                        emailBinding.label = getResources().getString(R.string.email);
                    }

                    itemBinding.setContactDetails(emailBinding);
                    emailLayout.addView(itemBinding.getRoot());
                }
            }

            // if this is a phone contact, setup addresses and websites
            if (!serverContact) {
                // work address
                if (!"".equals(((PhoneContact) contact).getWorkAddress())) {
                    // setup fields
                    workAddressBinding = new ContactDetailsBinding();
                    ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil
                            .inflate(inflater, R.layout.item_contact_details_bottom_sheet, parent, false);

                    itemBinding.setClickHandler(clickHandler);
                    workAddressBinding.isAction = true;

                    workAddressBinding.actionType = 2;
                    if (!addressIconSet) {
                        addressIconSet = true;
                        // The first address row makes the address divider visible and carries the
                        // header and icon.
                        rootView.findViewById(R.id.contact_details_address_line).setVisibility(View.VISIBLE);
                        workAddressBinding.showHeader = true;
                        workAddressBinding.showIcon = true;
                        workAddressBinding.iconRes = 2131230890;
                    }
                    workAddressBinding.value = ((PhoneContact) contact).getWorkAddress();
                    workAddressBinding.label = getResources().getString(R.string.work_address);
                    itemBinding.setContactDetails(workAddressBinding);
                    addressLayout.addView(itemBinding.getRoot());
                }
                // home address
                if (!"".equals(((PhoneContact) contact).getHomeAddress())) {
                    // setup fields
                    homeAddressBinding = new ContactDetailsBinding();
                    ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil
                            .inflate(inflater, R.layout.item_contact_details_bottom_sheet, parent, false);

                    itemBinding.setClickHandler(clickHandler);
                    homeAddressBinding.actionType = 2;
                    if (!addressIconSet) {
                        addressIconSet = true;
                        rootView.findViewById(R.id.contact_details_address_line).setVisibility(View.VISIBLE);
                        homeAddressBinding.showHeader = true;
                        homeAddressBinding.showIcon = true;
                        homeAddressBinding.iconRes = 2131230890;
                    }
                    homeAddressBinding.value = ((PhoneContact) contact).getHomeAddress();
                    homeAddressBinding.label = getResources().getString(R.string.home_address);
                    itemBinding.setContactDetails(homeAddressBinding);
                    addressLayout.addView(itemBinding.getRoot());
                }

                // Each website row turns the web divider on and shows no header or icon. Every
                // listed website is shown, with a generic label.
                if (((PhoneContact) contact).website != null && ((PhoneContact) contact).website.size() > 0) {
                    for (int i = 0; i < ((PhoneContact) contact).website.size(); i++) {
                        rootView.findViewById(R.id.contact_details_web_line).setVisibility(View.VISIBLE);
                        websiteBinding = new ContactDetailsBinding();
                        ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil
                                .inflate(inflater, R.layout.item_contact_details_bottom_sheet, parent, false);

                        itemBinding.setClickHandler(clickHandler);
                        websiteBinding.isAction = true;
                        websiteBinding.actionType = 3;
                        websiteBinding.value = ((PhoneContact) contact).website.get(i);
                        websiteBinding.label = getResources().getString(R.string.any_website);

                        itemBinding.setContactDetails(websiteBinding);
                        websiteLayout.addView(itemBinding.getRoot());
                    }
                }

                // company info
                if (!"".equals(((PhoneContact) contact).getCompanyName())) {
                    rootView.findViewById(R.id.contact_details_extras_line).setVisibility(View.VISIBLE);
                    companyBinding = new ContactDetailsBinding();
                    // The company row has no click handler.
                    ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil.inflate(inflater,
                            R.layout.item_contact_details_bottom_sheet, parent, false);

                    companyBinding.value = ((PhoneContact) contact).getCompanyName();
                    // The job title becomes the label when there is one; otherwise the generic
                    // company label is used.
                    if (!"".equals(((PhoneContact) contact).getCompanyTitle())) {
                        companyBinding.label = ((PhoneContact) contact).getCompanyTitle();
                    } else {
                        companyBinding.label = getResources().getString(R.string.company_name);
                    }

                    itemBinding.setContactDetails(companyBinding);
                    extrasLayout.addView(itemBinding.getRoot());
                }
            }

            // Every server contact gets the edit row, labelled with the contact's whole name.
            if (serverContact) {
                // edit contact
                editBinding = new ContactDetailsBinding();
                ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil
                        .inflate(inflater, R.layout.item_contact_details_bottom_sheet, parent, false);
                itemBinding.setClickHandler(clickHandler);
                editBinding.isAction = true;

                editBinding.actionType = 4;

                rootView.findViewById(R.id.contact_details_extras_line).setVisibility(View.VISIBLE);
                editBinding.showHeader = true;
                editBinding.showIcon = true;
                editBinding.iconRes = 2131230885;

                editBinding.value = getResources().getString(R.string.edit_contact);
                editBinding.label = contact.getWholeName(getContext());

                itemBinding.setContactDetails(editBinding);
                extrasLayout.addView(itemBinding.getRoot());
            }

            // The delete row appears only when presence is exactly -1. Any other value, including
            // other negative values, leaves it out.
            if (serverContact && contact.presence == -1) {
                // delete contact
                deleteBinding = new ContactDetailsBinding();
                ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil
                        .inflate(inflater, R.layout.item_contact_details_bottom_sheet, parent, false);

                itemBinding.setClickHandler(clickHandler);
                deleteBinding.isAction = true;

                deleteBinding.actionType = 5;

                rootView.findViewById(R.id.contact_details_delete_line).setVisibility(View.VISIBLE);
                deleteBinding.showHeader = true;
                deleteBinding.showIcon = true;
                deleteBinding.iconRes = 2131230882;

                deleteBinding.value = getResources().getString(R.string.delete_contact);
                deleteBinding.label = contact.getWholeName(getContext());

                itemBinding.setContactDetails(deleteBinding);
                deleteLayout.addView(itemBinding.getRoot());
            }
        }

        // The toolbar title is formatted the same way as the action bar title set in onResume.
        if (contact != null) {
            toolbar.setTitle(FormatPhoneNumber.format(contact.getWholeName(getContext())));
        }

        // The same listener instance is later removed in onPause, onDismiss and onDestroy.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);

        return rootView;
    }

    /**
     * numType 1 is work, 2 is cell and 3 is home; any other value, or an empty number, does
     * nothing. The row is appended after everything already in numberLayout, and the new model
     * replaces the field's previous one. It needs parent and numberLayout, so it must run after
     * onCreateView.
     */
    public void addNumberRow(int numType) {
        switch (numType) {
            case 1:
                if (!"".equals(contact.getWorkNumber())) {
                    ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil
                            .inflate(getLayoutInflater(), R.layout.item_contact_details_bottom_sheet, parent, false);
                    workBinding = new ContactDetailsBinding();

                    itemBinding.setClickHandler(clickHandler);
                    workBinding.isNumber = true;
                    if (User.chatEnabled(getContext())) {
                        workBinding.chatEnabled = true;
                    }
                    if (!iconSet) {
                        iconSet = true;
                        workBinding.showHeader = true;
                        workBinding.showIcon = true;
                        workBinding.iconRes = 2131231094;
                    }
                    workBinding.value = FormatPhoneNumber.format(contact.getWorkNumber());
                    workBinding.label = getResources().getString(R.string.work_number);

                    itemBinding.setContactDetails(workBinding);
                    numberLayout.addView(itemBinding.getRoot());
                }
                break;
            case 2:
                if (!"".equals(contact.getCellNumber())) {
                    ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil
                            .inflate(getLayoutInflater(), R.layout.item_contact_details_bottom_sheet, parent, false);
                    cellBinding = new ContactDetailsBinding();

                    itemBinding.setClickHandler(clickHandler);
                    cellBinding.isNumber = true;
                    if (User.chatEnabled(getContext())) {
                        cellBinding.chatEnabled = true;
                    }
                    if (!iconSet) {
                        iconSet = true;
                        cellBinding.showHeader = true;
                        cellBinding.showIcon = true;
                        cellBinding.iconRes = 2131231094;
                    }
                    cellBinding.value = FormatPhoneNumber.format(contact.getCellNumber());
                    cellBinding.label = getResources().getString(R.string.cell_number);

                    itemBinding.setContactDetails(cellBinding);
                    numberLayout.addView(itemBinding.getRoot());
                }
                break;
            case 3:
                if (!"".equals(contact.getHomeNumber())) {
                    ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil
                            .inflate(getLayoutInflater(), R.layout.item_contact_details_bottom_sheet, parent, false);
                    homeBinding = new ContactDetailsBinding();

                    itemBinding.setClickHandler(clickHandler);
                    homeBinding.isNumber = true;
                    if (User.chatEnabled(getContext())) {
                        homeBinding.chatEnabled = true;
                    }
                    if (!iconSet) {
                        iconSet = true;
                        homeBinding.showHeader = true;
                        homeBinding.showIcon = true;
                        homeBinding.iconRes = 2131231094;
                    }
                    homeBinding.value = FormatPhoneNumber.format(contact.getHomeNumber());
                    homeBinding.label = getResources().getString(R.string.home_number);
                    itemBinding.setContactDetails(homeBinding);
                    numberLayout.addView(itemBinding.getRoot());
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // Records the most recently resumed sheet in the static field.
        current = this;
        Log.debug("ContactDetailsFragment", "onResume: ");

        // Update our info and fields
        Contact oldContact;
        // oldContact keeps the object the sheet was built from, so each field below can be
        // compared with the refreshed entry.
        oldContact = contact;
        // The lists' current entry of this contact (same id): a read since the sheet opened
        // replaces the entries, so an edit made elsewhere is compared below.
        if (oldContact instanceof PhoneContact) {
            // The loop iterates over a copy so that changes to the shared list cannot break it.
            // The whole list is scanned, so the last entry with the matching id wins.
            for (Contact c : new ArrayList<>(PhoneContact.myPhoneContacts))
                if (c instanceof PhoneContact && ((PhoneContact) c).getId() == ((PhoneContact) oldContact).getId()) contact = c;
        } else if (oldContact instanceof ServerContact) {
            // Server contacts may sit in any of three lists, so all three are searched together.
            // Entries with an empty id never match.
            ArrayList<Contact> current = new ArrayList<>(ServerContact.serverContacts);
            current.addAll(ServerContact.myContacts);
            current.addAll(ServerContact.sharedContacts);
            for (Contact c : current)
                if (c instanceof ServerContact && !((ServerContact) c).getId().isEmpty() && ((ServerContact) c).getId().equals(((ServerContact) oldContact).getId())) contact = c;
        }
        // If no entry matched, contact is still the same object as oldContact. Every comparison
        // below is then equal and nothing changes.
        if (oldContact != null && contact != null) {
            // Only update if contact info has changed
            boolean update = false;

            // The checks stop at the first field that differs. A field that is null on either side
            // is skipped rather than treated as a change.
            if (oldContact.getExtension() != null && contact.getExtension() != null && !oldContact.getExtension().equals(contact.getExtension())) {
                update = true;
            } else if (oldContact.getWorkNumber() != null && contact.getWorkNumber() != null && !oldContact.getWorkNumber().equals(contact.getWorkNumber())) {
                update = true;
            } else if (oldContact.getCellNumber() != null && contact.getCellNumber() != null && !oldContact.getCellNumber().equals(contact.getCellNumber())) {
                update = true;
            } else if (oldContact.getHomeNumber() != null && contact.getHomeNumber() != null && !oldContact.getHomeNumber().equals(contact.getHomeNumber())) {
                update = true;
            } else if (oldContact.email.size() != contact.email.size()) {
                update = true;
            } else {
                for (int i = 0; i < contact.getAllEmails().size(); i++) {
                    if (oldContact.getAllEmails().get(i) != null && contact.getAllEmails().get(i) != null && !oldContact.getAllEmails().get(i).equals(contact.getAllEmails().get(i))) {
                        update = true;
                        break;
                    }
                }
            }
            // With no field change but an unchanged name, numbers that went from empty to filled
            // get rows appended without a full refresh. A changed name forces the full update
            // below.
            if (!update && oldContact.getWholeName(getContext()) != null && contact.getWholeName(getContext()) != null) {
                if (!oldContact.getWholeName(getContext()).equals(contact.getWholeName(getContext()))) {
                    update = true;
                } else {
                    if (oldContact.getCellNumber().equals("") && !contact.getCellNumber().equals("")) {
                        // add cell
                        addNumberRow(2);
                    }
                    if (oldContact.getHomeNumber().equals("") && !contact.getHomeNumber().equals("")) {
                        // add home
                        addNumberRow(3);
                    }
                    if (!oldContact.getWorkNumber().equals("") && oldContact.getWorkNumber().equals("")) {
                        // disable work
                        disableBinding(workBinding);
                    }
                    if (!oldContact.getCellNumber().equals("") && oldContact.getCellNumber().equals("")) {
                        // disable cell
                        disableBinding(cellBinding);
                    }
                    if (!oldContact.getHomeNumber().equals("") && oldContact.getHomeNumber().equals("")) {
                        // disable home
                        disableBinding(homeBinding);
                    }
                    // Custom rows are hidden only when the custom numbers have changed.
                    if (!oldContact.customNumbers.equals(contact.customNumbers)) {
                        for (ContactDetailsBinding b : (ArrayList<ContactDetailsBinding>) customBindings) {
                            disableBinding(b);
                        }
                    }
                }
            }

            // The full refresh relabels the edit and delete rows, adds or hides number rows,
            // rewrites number values, and rebuilds every email row.
            if (update) {
                if (contact != null) {
                    if (serverContact && contact.presence == -1) {
                        // delete contact
                        if (deleteBinding != null) {
                            deleteBinding.label = contact.getWholeName(getContext());
                        }
                    }
                    if (editBinding != null) {
                        editBinding.label = contact.getWholeName(getContext());
                    }
                }

                // check to see if total number count has changed
                if (oldContact.getTotalNumbers() != contact.getTotalNumbers()) {
                    if (oldContact.getWorkNumber().equals("") && !contact.getWorkNumber().equals("")) {
                        addNumberRow(1);
                    }
                    if (oldContact.getCellNumber().equals("") && !contact.getCellNumber().equals("")) {
                        addNumberRow(2);
                    }
                    if (oldContact.getHomeNumber().equals("") && !contact.getHomeNumber().equals("")) {
                        addNumberRow(3);
                    }
                    if (!oldContact.getWorkNumber().equals("") && contact.getWorkNumber().equals("")) {
                        // disable work
                        disableBinding(workBinding);
                    }
                    if (!oldContact.getCellNumber().equals("") && contact.getCellNumber().equals("")) {
                        // disable cell
                        disableBinding(cellBinding);
                    }
                    if (!oldContact.getHomeNumber().equals("") && contact.getHomeNumber().equals("")) {
                        // disable home
                        disableBinding(homeBinding);
                    }
                    // The custom rows are hidden unless both objects are phone contacts with equal
                    // custom numbers. For server contacts, they are always hidden when the total
                    // count changes.
                    if (!(oldContact instanceof PhoneContact) ||
                            !(contact instanceof PhoneContact) ||
                            !((PhoneContact) oldContact).customNumbers.equals(((PhoneContact) contact).customNumbers)) {
                        for (ContactDetailsBinding b : (ArrayList<ContactDetailsBinding>) customBindings) {
                            disableBinding(b);
                        }
                    }
                }

                // binding work number
                if (!"".equals(contact.getWorkNumber())) {
                    workBinding.value = FormatPhoneNumber.format(contact.getWorkNumber());
                    workBinding.label = getResources().getString(R.string.work_number);
                }
                // binding cell number
                if (!"".equals(contact.getCellNumber())) {
                    cellBinding.value = FormatPhoneNumber.format(contact.getCellNumber());
                    cellBinding.label = getResources().getString(R.string.cell_number);
                }
                // binding home number
                if (!"".equals(contact.getHomeNumber())) {
                    homeBinding.value = FormatPhoneNumber.format(contact.getHomeNumber());
                    homeBinding.label = getResources().getString(R.string.home_number);
                }

                //binding email
                ArrayList<String> oldEmails = oldContact.getAllEmails() != null ? oldContact.getAllEmails() : new ArrayList<String>();
                ArrayList<String> newEmails = contact.getAllEmails() != null ? contact.getAllEmails() : new ArrayList<String>();
                if (oldEmails.size() == 0) {
                    rootView.findViewById(R.id.email_layout_line).setVisibility(View.VISIBLE);
                } else if (newEmails.size() == 0) {
                    rootView.findViewById(R.id.email_layout_line).setVisibility(View.GONE);
                }
                // Emails are rebuilt from scratch: the flag is cleared so that the first new row
                // takes the header again, and the old rows are removed.
                emailIconSet = false;
                emailLayout.removeAllViews();
                // emails
                if (((Contact) contact).email.size() > 0) {
                    for (int i = 0; i < ((Contact) contact).email.size(); i++) {
                        ItemContactDetailsBottomSheetBinding itemBinding = DataBindingUtil
                                .inflate(getLayoutInflater(), R.layout.item_contact_details_bottom_sheet, parent, false);
                        emailBinding = new ContactDetailsBinding();

                        itemBinding.setClickHandler(clickHandler);
                        emailBinding.isAction = true;
                        emailBinding.actionType = 1;
                        itemBinding.setClickHandler(clickHandler);
                        if (!emailIconSet) {
                            emailIconSet = true;
                            emailBinding.showHeader = true;
                            emailBinding.showIcon = true;
                            emailBinding.iconRes = 2131230887;
                        }
                        // Unlike onCreateView, entries are trimmed here, so an entry of only
                        // spaces also produces a hidden row.
                        if (contact != null && !((String) ((Contact) contact).getAllEmails().get(i)).trim().equals("")) {
                            emailBinding.value = (String) ((Contact) contact).getAllEmails().get(i);
                            emailBinding.label = getResources().getString(R.string.email);
                        } else {
                            emailBinding.visible = false;
                        }
                        itemBinding.setContactDetails(emailBinding);
                        emailLayout.addView(itemBinding.getRoot());
                    }
                } else {
                    // With no emails at all, the whole email section and its divider are hidden.
                    rootView.findViewById(R.id.contact_details_email_layout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.email_layout_line).setVisibility(View.GONE);
                }
            }
        }

        // Any failure here, such as a host that is not a LinphoneActivity or an action bar that is
        // absent, is printed and ignored, so the rest of onResume still runs.
        try {
            ((LinphoneActivity) getActivity()).getSupportActionBar().show();
            ((LinphoneActivity) getActivity()).getSupportActionBar().setTitle(FormatPhoneNumber.format(contact.getWholeName(getContext())));
            ((LinphoneActivity) getActivity()).refreshToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The activity's navigation spinner is hidden while the sheet is on screen.
        CustomSpinner spinner = getActivity().findViewById(R.id.nav_spinner);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }

        // Both header flags are cleared after this pass, so the next row added by addNumberRow or
        // an email rebuild carries a header again.
        emailIconSet = false;
        iconSet = false;

        // hide default fab when phone contact details is shown
        if (serverContact && fab != null) {
            fab.setVisibility(View.VISIBLE);
            fab.bringToFront();
        } else if (fab != null) {
            fab.setVisibility(View.GONE);
        }

        super.onResume();
    }

    /**
     * Only the model's visible flag is changed; the row stays in its layout. A null argument is
     * ignored, so callers can pass the models of rows that were never built.
     */
    public static void disableBinding(ContactDetailsBinding contactDetailsBinding) {
        if (contactDetailsBinding != null) {
            contactDetailsBinding.visible = false;
        }
    }

    /**
     * Kept in a final field so that the instance removed in onPause, onDismiss and onDestroy is
     * the one added in onCreateView.
     */
    public final ViewTreeObserver.OnWindowFocusChangeListener focusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
        @Override
        public void onWindowFocusChanged(boolean b) {
            Log.debug("ContactDetailsFragment", "hasFocus: " + b);
            // Every window focus change is passed on to LinphoneService.
            LinphoneService.setWindowFocus(b);
        }
    };

    @Override
    public void onDismiss(final DialogInterface di) {
        // rootView is null if the view was never created, so the removal is wrapped in a try.
        // Focus is then reported as lost no matter what.
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinphoneService.setWindowFocus(false);

        super.onDismiss(di);
        // After the dismissal is handled, it is forwarded to the host activity if that activity
        // listens for dismissals.
        FragmentActivity act = getActivity();
        if (act instanceof DialogInterface.OnDismissListener)
            ((DialogInterface.OnDismissListener) act).onDismiss(di);
    }

    @Override
    public void onDestroy() {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The activity's button is hidden once the sheet is destroyed, so it does not linger on
        // the screen underneath.
        super.onDestroy();
        if (fab != null) {
            fab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    /**
     * An inner class, so its methods use the outer fragment's contact, fab, preferences and
     * startActivity directly. The stored fragment field is not read by any method here.
     */
    public class ContactDetailClickHandler {
        public final ContactDetailsBottomSheetFragment fragment;

        public ContactDetailClickHandler(ContactDetailsBottomSheetFragment frag) {
            fragment = frag;
        }

        public void sendEmail(String email) {
            // ACTION_SENDTO with a mailto URI limits the choice to email apps. If no app can
            // handle it, startActivity throws.
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null)));
        }

        /** Searches the address in Google Maps; fails if that app is missing. */
        public void openMap(String address) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + address)).setPackage("com.google.android.apps.maps"));
        }

        public void openWebUrl(String url) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        /** Only server contacts get the edit row; they are edited in the in-app editor. */
        public void editContact() {
            // The bundle uses the same two keys onCreate reads. The sheet is dismissed before the
            // activity's navigation controller opens the editor.
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_phone_contact", isPhoneContact);
            bundle.putSerializable("contact", (Serializable) contact);
            dismiss();
            ((LinphoneActivity) requireActivity()).getNavController().navigate(R.id.editContactFragment, bundle);
        }

        public void promptToDelete() {
            Dialog dialog = new Dialog(requireContext());
            dialog.setContentView(R.layout.custom_alert_dialog);
            // A color drawable of 0 makes the dialog window's background fully transparent, so the
            // custom layout draws its own background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(R.string.delete_contact);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(R.string.delete_contact_message);
            ((TextView) dialog.findViewById(R.id.dialog_accept)).setText(R.string.delete);
            // Accept and cancel are both wired to listeners that receive this dialog. Accept also
            // receives this handler.
            dialog.findViewById(R.id.dialog_accept).setOnClickListener(new DetailsClickListener(0, this, dialog));
            dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new CloseDialogListener(dialog, 1));
            dialog.show();
        }

        public void call(String number) {
            // The contact's whole name is passed with the number. The last argument is true only
            // when no CallActivity is active.
            LinphoneManager.getInstance().newOutgoingCall(number, contact.getWholeName(getContext()), !CallActivity.isActive());
        }

        /**
         * Builds a chat session id by sorting the participant strings, joining them with no
         * separator, removing commas, and taking the MD5 hash. Numbers with at least 10
         * characters, counted before any "@", take the external branch; shorter ones take the
         * internal branch.
         */
        public void openChat(String targetNumber) {
            if (fab != null) {
                fab.setVisibility(View.GONE);
            }
            if (getActivity() != null &&
                    getActivity() instanceof LinphoneActivity) {
                LinphoneActivity act = (LinphoneActivity) getActivity();

                ArrayList<String> sessionIdArray = new ArrayList<>();

                String tempNumber = (String) targetNumber;
                // For example, "5551234567" has 10 characters and takes this branch, while "1234"
                // goes to the else branch.
                if (tempNumber != null && !tempNumber.equals("") && (tempNumber.contains("@") ? tempNumber.substring(0, tempNumber.indexOf("@")) : (String) tempNumber).length() >= 10) {
                    SMSNumber defaultNum = null;
                    if (SMSNumber.smsNumbers != null &&
                            !SMSNumber.smsNumbers.isEmpty()) {
                        // The default outgoing number is the list entry at the index saved under
                        // "Saved SMS Number".
                        defaultNum = SMSNumber.smsNumbers.get(SharedPreferencesUtility.getInt(preferences, "Saved SMS Number"));
                    }

                    // if number is an international number, then don't add the "1"
                    tempNumber = tempNumber.length() == 10 ? "1" + tempNumber : tempNumber;
                    sessionIdArray.add(tempNumber);

                    if (defaultNum != null) {
                        sessionIdArray.add(defaultNum.getNumber());
                    }

                    sessionIdArray.add(User.getExtension() + "@" + User.getDomain());
                    sessionIdArray.add(User.getDomain());

                    // sort the array so we can create an id
                    Collections.sort(sessionIdArray, new Comparator<String>() {
                        @Override
                        public int compare(String s, String t1) {
                            return s.compareTo(t1);
                        }
                    });

                    // For example, with extension E and domain D, the list [15551234567, E@D, D]
                    // sorts and joins in character order. Digits sort before letters, so the
                    // number comes first.
                    String sessionId = "";
                    for (int i = 0; i < sessionIdArray.size(); i++) {
                        sessionId += sessionIdArray.get(i);
                    }

                    // remove all the extra commas
                    sessionId = sessionId.replaceAll(",", "");
                    Log.debug("Session id before hash", sessionId);

                    // The chat is opened with the original target number, not the prefixed one,
                    // along with the hashed id.
                    act.displayChat(targetNumber, null, ApiManager.md5Hash(sessionId), false, "");
                } else {
                    // Short targets are treated as extensions on the user's domain. The list holds
                    // the domain, the user's own address and the target's address; for target 1234
                    // with domain D, that is [D, E@D, 1234@D] before sorting.
                    sessionIdArray.add(User.getDomain());
                    sessionIdArray.add(User.getExtension() + "@" + User.getDomain());
                    sessionIdArray.add(tempNumber + "@" + User.getDomain());

                    Collections.sort(sessionIdArray, new Comparator<String>() {
                        @Override
                        public int compare(String s, String t1) {
                            return s.compareTo(t1);
                        }
                    });
                    String sessionId = "";
                    for (int i = 0; i < sessionIdArray.size(); i++) {
                        sessionId += sessionIdArray.get(i);
                    }
                    sessionId = sessionId.replaceAll(",", "");
                    Log.debug("Session id before hash", sessionId);

                    act.displayChat((String) targetNumber, null, ApiManager.md5Hash(sessionId), false, "");
                }
            } else {
                // not inside LinphoneActivity, so open it to show the chat
                CallActivity.openChatFromCall = true;
                Intent intent = new Intent(getContext(), LinphoneActivity.class);
                intent.putExtra("display_chat_from_call", targetNumber);
                startActivity(intent);
            }
        }
    }
}
