/*
 * Shows a full-height bottom-sheet form for editing an existing contact's names, three phone
 * numbers, a growing list of email rows and a read-only extension. onCreate reads the contact and
 * an optional prefill number from the arguments. onCreateView fills the fields from the contact
 * and attaches watchers that raise the shared contactModified flag. saveContact copies the form
 * into a new ServerContact, sends an update, swaps the old contact out of the ContactFragment
 * lists, then publishes the result through the view model and a fragment result before closing the
 * sheet. A window-focus listener reports dialog focus to LinphoneService and is attached and
 * detached across resume, pause, dismiss and destroy.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.transition.Transition;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transition.MaterialSharedAxis;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;
import com.lanralin.snapmobileandroid.iotumVideo.manager.IOTUMVideoRepo;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.viewModels.ContactDetailsViewModel;

import java.util.ArrayList;
import java.util.Arrays;

import app.util2.LogHelper;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

public class EditContactFragment extends BottomSheetDialogFragment {
    /**
     * Inflated in onCreateView; the lifecycle callbacks reach its ViewTreeObserver inside try
     * blocks, so a failure there is printed and the callback still calls super.
     */
    public View rootView;
    public EditText firstNameField, lastNameField, homeNumberField, cellNumberField, workNumberField;
    public TextView ExtensionView;
    public LinearLayout emailsLayout;
    /**
     * Number taken from the arguments and written into one phone field at the end of onCreateView;
     * null or empty means no prefill.
     */
    public String prefillNumber;
    /**
     * Chooses the prefill field: 1 is work, 2 is cell, and any other value, including the 0 that
     * getInt returns when the key is absent, is home.
     */
    public int numberType;
    public Contact contact;
    public ContactDetailsViewModel viewModel;
    /**
     * Static, so the flag is shared by every instance. Any watched field edit sets it, and
     * saveContact clears it before reading the form.
     */
    public static boolean contactModified;
    /**
     * When false, saveContact still sends the update but leaves the ContactFragment lists
     * unchanged.
     */
    public boolean isValidContact = true;

    /**
     * Mirrors this window's focus into LinphoneService. onDismiss also sets the flag to false, so
     * it does not stay true after the sheet closes.
     */
    public final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener =
            new ViewTreeObserver.OnWindowFocusChangeListener() {

                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    Log.debug("EditContactFragment", "hasFocus: " + hasFocus);
                    LinphoneService.setDialogFocused(hasFocus);
                }
            };

    /**
     * Builds one email row with its own watcher. Only the first row shows the icon; INVISIBLE
     * keeps the icon's space so later rows stay aligned. The container is passed to inflate only
     * for layout params, since attachToRoot is false.
     */
    public View createEmailLayout(String email, ViewGroup container, boolean showIcon, boolean isLastEmailField) {
        Log.debug("EditContactFragment", "createEmailLayout: Email: " + email);
        View itemEmailLayout = getLayoutInflater().inflate(R.layout.item_edit_contact, container, false);
        RelativeLayout emailIconLayout = itemEmailLayout.findViewById(R.id.item_icon_layout);
        EditText emailEditText = itemEmailLayout.findViewById(R.id.EmailEditText);

        emailIconLayout.setVisibility(showIcon ? View.VISIBLE : View.INVISIBLE);

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only rows created with isLastEmailField true run the check. The closure keeps
                // that flag, so a row that was last when it was built keeps checking after newer
                // rows are added below it.
                if(isLastEmailField) {
                    if (emailsLayout.getChildCount() > 0) {
                        // Rows are scanned top to bottom. The first empty row clears its error and
                        // stops the scan; the first invalid row shows an error, takes focus and
                        // stops. A new row is added only when every row is filled and valid.
                        for (int i = 0; i < emailsLayout.getChildCount(); i++) {
                            TextInputLayout textInputLayoutEmail = emailsLayout.getChildAt(i).findViewById(R.id.email_text_input_layout);
                            EditText editTextEmail = textInputLayoutEmail.findViewById(R.id.EmailEditText);
                            if (editTextEmail.getText().toString().trim().isEmpty()) {
                                textInputLayoutEmail.setErrorEnabled(false);
                                break;
                            } else {
                                String email = editTextEmail.getText().toString();
                                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                    textInputLayoutEmail.setError("Invalid Email address, ex: abc@example.com");
                                    // The keyboard is forced visible only if focus actually moved,
                                    // so the user can correct the bad address at once.
                                    if (editTextEmail.requestFocus()) {
                                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                    }
                                    break;
                                }else {
                                    textInputLayoutEmail.setErrorEnabled(false);
                                }
                                if (i == emailsLayout.getChildCount() - 1) {
                                    Log.debug("EditContactFragment", "onTextChanged: All email fields are valid");
                                    // The new row has no icon and is marked last. The method
                                    // returns right away because the loop bound grew with the
                                    // added child.
                                    emailsLayout.addView(createEmailLayout("", container, false, true));
                                    return;
                                }
                            }
                        }
                    }
                    Log.debug("EditContactFragment", "onTextChanged: Email field nor valid");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for every change, including the setText below when a row is prefilled, so a
                // contact that already has emails sets the flag while the form is being built.
                contactModified=true;
            }
        });

        // Empty strings are skipped so a blank row keeps its hint. Note that the watcher is
        // already attached when this setText runs.
        if (!email.equals("")) {
            emailEditText.setText(email);
        }

        return itemEmailLayout;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in options-menu callbacks.
        setHasOptionsMenu(true);

        // Forward horizontal shared-axis transition. Once a target id is added, the transition
        // runs only on views with the listed ids, which here means the toolbar.
        Transition sharedAxisEnter = new MaterialSharedAxis(MaterialSharedAxis.X, true);
        // add the toolbar id to the transition's id list
        ArrayList<Integer> toolbarIds = new ArrayList<>(sharedAxisEnter.getTargetIds());
        if (toolbarIds == null) {
            toolbarIds = new ArrayList<>();
        }
        if (!toolbarIds.contains(R.id.toolbar)) {
            toolbarIds.add(R.id.toolbar);
        }
        // Skips ids the transition already targets, so no id is added twice.
        for (Integer id : toolbarIds) if (!sharedAxisEnter.getTargetIds().contains(id)) sharedAxisEnter.addTarget(id);
        setEnterTransition(sharedAxisEnter);

        // Backward shared-axis transition on X for the return, with no target restriction.
        MaterialSharedAxis sharedAxisReturn = new MaterialSharedAxis(MaterialSharedAxis.X, false);
        setReturnTransition(sharedAxisReturn);

        ((LinphoneActivity) requireActivity()).onEditContactOpened();

        // Without arguments the contact stays null. The form then opens empty, with no email rows,
        // and saveContact skips the update.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to true when the key is missing, so list syncing in saveContact stays on
            // by default.
            isValidContact = getArguments().getBoolean("Is valid contact", true);
            // The is_phone_contact flag decides which concrete type the serialized contact is cast
            // to; getBoolean returns false when the key is missing, which picks ServerContact.
            if (getArguments().getBoolean("is_phone_contact")) {
                contact = (PhoneContact) getArguments().getSerializable("contact");
            } else {
                contact = (ServerContact) getArguments().getSerializable("contact");
            }

            numberType = bundle.getInt("number_type");
            prefillNumber = bundle.getString("number");
        }

        // The view model is scoped to the activity, so the contact that saveContact sets there is
        // visible to other fragments of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(ContactDetailsViewModel.class);
        // Collapses an expanded search action view in the tab menu so it does not stay open behind
        // the sheet.
        if (TabFragment.menu != null) {
            if (TabFragment.menu.findItem(R.id.action_bar_search) != null) {
                TabFragment.menu.findItem(R.id.action_bar_search).collapseActionView();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_edit_contact, container, false);
        // Gives the root focus so no text field takes it, and opens the keyboard, on first
        // display.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        Log.debug("Phone number from ChatSMSDetails", (getArguments() != null) ? getArguments().getString("number") : "");

        firstNameField = rootView.findViewById(R.id.FirstNameEditText);
        lastNameField = rootView.findViewById(R.id.LastNameEditText);
        workNumberField = rootView.findViewById(R.id.WorkNumberEditText);
        cellNumberField = rootView.findViewById(R.id.CellNumberEditText);
        homeNumberField = rootView.findViewById(R.id.HomeNumberEditText);
        emailsLayout = rootView.findViewById(R.id.all_emails_layout);
        ExtensionView = rootView.findViewById(R.id.ExtensionSecondView);

        // Name and number fields are filled before their watchers are attached below, so filling
        // them does not set contactModified.
        if (contact != null) {
            if (emailsLayout != null) {
                // Clears any existing rows so the email list is built only from the contact.
                if (emailsLayout.getChildCount() > 0) {
                    emailsLayout.removeAllViews();
                }
            }
            // Adds one row per non-blank email, with the icon on the first one, then a trailing
            // empty last row. That trailing row gets the icon only if no email row came before it.
            if (contact.email.size() > 0) {
                boolean showIcon = true;
                for (String email : contact.email) {
                    if (!email.trim().equals("")) {

                        emailsLayout.addView(createEmailLayout(email, container, showIcon, false));
                        showIcon = false;
                    }
                }
                emailsLayout.addView(createEmailLayout("", container, showIcon, true));
            } else {
                if (emailsLayout != null) {
                    View itemEmailLayout = createEmailLayout("", container, true, true);
                    emailsLayout.addView(itemEmailLayout);
                }
            }

            // Empty numbers are left unset so each field keeps its hint.
            if (!contact.getWorkNumber().equals("")) {
                workNumberField.setText(contact.getWorkNumber());
            }
            if (!contact.getCellNumber().equals("")) {
                cellNumberField.setText(contact.getCellNumber());
            }
            if (!contact.getHomeNumber().equals("")) {
                homeNumberField.setText(contact.getHomeNumber());
            }

            firstNameField.setText(contact.getFirstName());
            lastNameField.setText(contact.getLastName());

            // Any presence value other than -1 makes both name fields read-only and gray; the
            // numbers stay editable.
            if (contact.presence != -1) {
                firstNameField.setEnabled(false);
                firstNameField.setTextColor(getContext().getColor(R.color.grayInfoColor));
                lastNameField.setEnabled(false);
                lastNameField.setTextColor(getContext().getColor(R.color.grayInfoColor));
            }
            // A non-empty extension shows the extension row read-only. It hides the work-number
            // icon, with INVISIBLE so the row keeps its alignment.
            if (!contact.getExtension().equals("")) {
                rootView.findViewById(R.id.ExtensionTextView).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.add_edit_contact_extension_layout)
                        .setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.work_number_icon_layout)
                        .setVisibility(View.INVISIBLE);
                ExtensionView.setVisibility(View.VISIBLE);
                ExtensionView.setText(contact.getExtension());
                ExtensionView.setEnabled(false);
            }
        }

        // The five watchers below do the same thing: any edit to a name or number field marks the
        // contact as modified.
        firstNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                contactModified = true;
            }
        });

        lastNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                contactModified = true;
            }
        });

        workNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                contactModified = true;
            }
        });

        cellNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                contactModified = true;
            }
        });

        homeNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                contactModified = true;
            }
        });

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.edit_contact));
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_white);
        // Close dismisses the sheet and pops back to tabFragment. The false argument keeps
        // tabFragment on the stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditContactFragment.this.dismiss();
                NavHostFragment.findNavController(EditContactFragment.this).popBackStack(R.id.tabFragment, false);
            }
        });

        // Inflate a menu to be displayed in the toolbar
        toolbar.inflateMenu(R.menu.submit_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();

                // Submit is the only menu action handled; saveContact itself pops the navigation
                // stack and dismisses.
                if (id == R.id.action_bar_submit) {
                    saveContact();
                }
                return false;
            }
        });

        // First registration of the focus listener; onResume removes it and adds it again.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);

        // Prefill number
        if (prefillNumber != null && !prefillNumber.equals("")) {
            switch (numberType) {
                case 1: {
                    workNumberField.setText(prefillNumber);
                    break;
                }
                case 2: {
                    cellNumberField.setText(prefillNumber);
                    break;
                }
                default: {
                    homeNumberField.setText(prefillNumber);
                }
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            // The focus listener is removed again in case pause or dismiss did not already remove
            // it.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Clears the dialog-focus flag whatever the last focus event was.
        LinphoneService.setDialogFocused(false);

        super.onDismiss(dialog);
        FragmentActivity fragmentActivity = getActivity();
        // Passes the dismissal on to the activity, but only if the activity implements
        // OnDismissListener.
        if (fragmentActivity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) fragmentActivity).onDismiss(dialog);
        }
    }

    @Override
    public void onPause() {
        try {
            // The listener is detached while paused, and the activity is told the editor paused;
            // this pairs with onEditContactOpened in onCreate.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            ((LinphoneActivity) getActivity()).onEditContactPaused();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Removing before adding keeps a single registration when onResume follows
            // onCreateView, which has already added the listener.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            rootView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog bottomSheetDialog = super.onCreateDialog(savedInstanceState);
        // The sheet view exists only once the dialog is shown, so the sizing runs in the show
        // listener.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior <FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                    // stretch the sheet to the full screen height
                    int windowHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
                    if (layoutParams != null) {
                        layoutParams.height = windowHeight;
                    }
                    bottomSheet.setLayoutParams(layoutParams);
                    // Expanded state opens the sheet fully instead of at its peek height.
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return bottomSheetDialog;
    }

    public void saveContact() {
        // The flag is cleared first, so it reads as unmodified even when contact is null and no
        // update is sent.
        contactModified = false;
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();

        if (contact != null) {
            // Works on a new ServerContact built from the original. The original object is kept so
            // it can be found and replaced in the ContactFragment lists below.
            ServerContact serverContact = new ServerContact(contact, getContext());

            // Logs the values as they were before the form fields are written into serverContact.
            LogHelper.appendAndLog(new StringBuilder("First Name: ").append(serverContact.getFirstName() != null ? serverContact.getFirstName() : "").append(" Last Name: ").append(serverContact.getLastName() != null ? serverContact.getLastName() : "").append(" Extension: ").append(serverContact.getExtension() != null ? serverContact.getExtension() : "").append(" Work Number: ").append(serverContact.getWorkNumber() != null ? serverContact.getWorkNumber() : "").append(" Cell Number: ").append(serverContact.getCellNumber() != null ? serverContact.getCellNumber() : "").append(" Home Number: "),
                    serverContact.getHomeNumber() != null ? serverContact.getHomeNumber() : "", "Update contact fields");
            serverContact.setFirstName(firstNameField.getText().toString());
            serverContact.setLastName(lastNameField.getText().toString());
            serverContact.setHomeNumber(homeNumberField.getText().toString());
            serverContact.setCellNumber(cellNumberField.getText().toString());
            serverContact.setWorkNumber(workNumberField.getText().toString());
            // Only non-blank rows whose trimmed text is a valid email are kept, but the stored
            // value is the untrimmed text. If the layout has no rows, the emails copied from the
            // contact are left as they are.
            if (emailsLayout.getChildCount() > 0) {
                ArrayList <String> email = new ArrayList <>();
                for (int i = 0; i < emailsLayout.getChildCount(); i++) {
                    EditText editTextEmail = emailsLayout.getChildAt(i).findViewById(R.id.EmailEditText);
                    if (!editTextEmail.getText().toString().trim().equals("")) {
                        if (Patterns.EMAIL_ADDRESS.matcher(
                                editTextEmail.getText().toString().trim()
                        ).matches()) {
                            email.add(editTextEmail.getText().toString());
                        }
                    }
                }
                serverContact.setEmails(email);
            }
            // make sure to add the special tags so that contacts can be tagged as 'ext'
            String tags = serverContact.getTags();

            if (IOTUMVideoRepo.isNullOrEmpty(tags)) {
                tags = "";
            }

            // Tags are a comma-separated string, and the entries are trimmed before comparison, so
            // an existing " ext" entry counts as present.
            String[] extendedATtags = tags.split(",");
            ArrayList <String> extendedATools = new ArrayList <>(Arrays.asList(extendedATtags));

            if (extendedATools.isEmpty()) {
                // add the 'ext' special tag
                extendedATools.add("ext");
            }
            else {
                boolean ext = false;
                for (int x = 0; x < extendedATools.size(); x++) {
                    String checkString = extendedATools.get(x).trim();
                    if (checkString.equals("ext")) {
                        ext = true;
                    }
                }
                if (!ext) {
                    extendedATools.add("ext");
                }
            }
            if (extendedATools.size() > 0) {
                // ArrayList.toString wraps the items in brackets and joins them with ", ".
                // Example: tags "vip" become [vip, ext], which prints as "[vip, ext]" and is
                // stored as "vip, ext".
                serverContact.setTags(extendedATools.toString().substring(1, extendedATools.toString().length() - 1));
            }
            // Sends the edited contact to the server as an update.
            ServerContact.addUpdateDeleteServerContact(getContext(), "update", serverContact, "");
            // swap items in the contact lists and refresh them
            ContactFragment contactFragment = ContactFragment.instance;
            // Each list that holds the original contact (found through contains and indexOf) gets
            // serverContact in the same place, and then onContactsUpdated is called with that
            // list's code. The server, shared and my-contacts lists are changed only while holding
            // their ServerContact locks.
            if (isValidContact && contactFragment != null) {
                synchronized(ServerContact.MY_SERVER_CONTACTS_LOCK) {
                    if (contactFragment.serverContacts.contains(contact)) {
                        contactFragment.serverContacts.set(contactFragment.serverContacts.indexOf(contact), serverContact);
                        contactFragment.onContactsUpdated(2);
                    }
                }
                if (contactFragment.phoneContacts.contains(contact)) {
                    contactFragment.phoneContacts.set(contactFragment.phoneContacts.indexOf(contact), serverContact);
                    // The code passed for this list, and for myContacts below, depends on whether
                    // the current user is residential.
                    contactFragment.onContactsUpdated(User.user.isResidential ? 1 : 4);
                }
                synchronized(ServerContact.MY_SHARED_CONTACTS_LOCK) {
                    if (contactFragment.sharedContacts.contains(contact)) {
                        contactFragment.sharedContacts.set(contactFragment.sharedContacts.indexOf(contact), serverContact);
                        contactFragment.onContactsUpdated(3);
                    }
                }
                synchronized(ServerContact.MY_CONTACTS_LOCK) {
                    if (contactFragment.myContacts.contains(contact)) {
                        contactFragment.myContacts.set(contactFragment.myContacts.indexOf(contact), serverContact);
                        contactFragment.onContactsUpdated(User.user.isResidential ? 2 : 1);
                    }
                }
                if (contactFragment.residentialContacts.contains(contact)) {
                    contactFragment.residentialContacts.set(contactFragment.residentialContacts.indexOf(contact), serverContact);
                    contactFragment.onContactsUpdated(0);
                }
                if (contactFragment.allContacts.contains(contact)) {
                    contactFragment.allContacts.set(contactFragment.allContacts.indexOf(contact), serverContact);
                    contactFragment.onContactsUpdated(0);
                }
            }
            // The edited contact is published two ways: through the shared view model, and as a
            // "contactUpdated" result in the parent FragmentManager for any listener registered
            // there.
            viewModel.setContact(serverContact);
            Bundle resultBundle = new Bundle();
            resultBundle.putSerializable("contact", serverContact);
            getParentFragmentManager().setFragmentResult("contactUpdated", resultBundle);
        }
        // Hides the keyboard from whichever view in the activity holds focus, before the sheet
        // closes.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        // Refreshing view
        CallHistoryFragment callHistoryFragment = CallHistoryFragment.instance;
        if (callHistoryFragment != null) {
            // Resets the call history and redraws the visible rows so they show the edited
            // details.
            CallHistoryFragment.resetCallHistory();
            callHistoryFragment.refreshVisibleHolders();
        }
        LinphoneActivity linphoneActivity = (LinphoneActivity) requireActivity();
        // The activity toolbar title becomes "first last" from the form, even when no contact was
        // loaded.
        String displayName = (firstNameField.getText().toString() + ' ' + lastNameField.getText().toString());
        Toolbar activityToolbar = linphoneActivity.toolbar;
        if (activityToolbar != null) {
            activityToolbar.setTitle(displayName);
        }
        // Pops the navigation back stack and then dismisses this dialog.
        NavHostFragment
                .findNavController(this).popBackStack();
        dismiss();
    }
}
