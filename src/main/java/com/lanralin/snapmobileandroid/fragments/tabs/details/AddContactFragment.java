/*
 * Shows a form for creating a contact with first and last name, work, cell and home numbers and a
 * growing list of email rows, optionally prefilled with one number from the navigation arguments.
 * onCreate reads those arguments and opens a tab on the host activity. onCreateView inflates the
 * form and wires text watchers that flag edits in the static hasChanges and show required-field or
 * invalid-email errors. It also sets up a toolbar whose submit item validates the input, adds the
 * contact to ServerContact.myContacts, sends it to the server and closes the screen. A window
 * focus listener forwards focus changes to LinphoneService while the fragment is shown.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.Context;
import android.content.res.ColorStateList;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment;
import com.lanralin.snapmobileandroid.helpers.NumberType;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

public class AddContactFragment extends Fragment {
    /**
     * Number taken from the arguments; null when there were no arguments or the argument itself
     * was null, and in that case no phone field is prefilled.
     */
    public String initialNumber = "";
    /**
     * Hint colour read once in onCreateView, before any watcher can recolour the hint, so a name
     * field can return to it once it is filled again.
     */
    public int defaultHintColor;
    /**
     * Static, so it is shared by every instance: set true after any edit of a name, phone or email
     * field, and set false only when a submit passes the name check.
     */
    public static boolean hasChanges;

    public EditText firstNameEdit;
    public EditText lastNameEdit;
    public EditText workNumberEdit;
    public EditText cellNumberEdit;
    public EditText homeNumberEdit;

    public View rootView;
    public LinearLayout emailsLayout;
    public TextInputLayout firstNameLayout;
    public TextInputLayout lastNameLayout;
    /**
     * Decides which phone field receives initialNumber; stays null when there were no arguments,
     * and the prefill switch is not reached then because initialNumber is also null.
     */
    public NumberType initialNumberType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            AddContactFragmentArgs args = AddContactFragmentArgs.fromBundle(getArguments());
            initialNumber = args.getNumber();

            // toBundle always writes a numberType key, so only the null check can tell an absent
            // type apart; an absent or null type falls back to MOBILE_NUMBER.
            if (args.toBundle().containsKey("numberType") && args.toBundle().get("numberType") != null) {
                initialNumberType = args.toBundle().getParcelable("numberType");
            } else {
                initialNumberType = NumberType.MOBILE_NUMBER;
            }
        } else {
            initialNumber = null;
        }

        ((LinphoneActivity) requireActivity()).addTab();
        // Closes an expanded search action in the shared tab menu; both the menu and the item may
        // be absent, hence the two checks.
        if (TabFragment.menu != null && TabFragment.menu.findItem(R.id.action_bar_search) != null)
            TabFragment.menu.findItem(R.id.action_bar_search).collapseActionView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_add_edit_contact, container, false);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        firstNameEdit = rootView.findViewById(R.id.FirstNameEditText);
        lastNameEdit = rootView.findViewById(R.id.LastNameEditText);
        workNumberEdit = rootView.findViewById(R.id.WorkNumberEditText);
        cellNumberEdit = rootView.findViewById(R.id.CellNumberEditText);
        homeNumberEdit = rootView.findViewById(R.id.HomeNumberEditText);
        emailsLayout = rootView.findViewById(R.id.all_emails_layout);
        firstNameLayout = rootView.findViewById(R.id.first_name_input_layout);
        lastNameLayout = rootView.findViewById(R.id.last_name_input_layout);

        // Set helper texts
        firstNameLayout.setHelperText(getString(R.string.required));
        lastNameLayout.setHelperText(getString(R.string.required));

        defaultHintColor = firstNameLayout.getHintTextColor().getDefaultColor();

        // The prefill runs before the watchers below are attached, so it does not set hasChanges.
        // A type other than the three cases fills no field; e.g. number "555" with WORK_NUMBER
        // lands only in the work field.
        if (initialNumber != null) {
            switch (initialNumberType) {
                case MOBILE_NUMBER:
                    cellNumberEdit.setText(initialNumber);
                    break;
                case WORK_NUMBER:
                    workNumberEdit.setText(initialNumber);
                    break;
                case HOME_NUMBER:
                    homeNumberEdit.setText(initialNumber);
                    break;
            }
        }

        // Starts the email list with one row that shows its icon; later rows are appended by the
        // watcher inside createEmailItem.
        emailsLayout.addView(createEmailItem(container, true));
        firstNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A name counts as filled only if something remains after trimming; e.g. "  "
                // shows the required error and the error hint colour, while "Al" clears both.
                if (!firstNameEdit.getText().toString().trim().equals("")) {
                    firstNameLayout.setErrorEnabled(false);
                    firstNameLayout.setDefaultHintTextColor(ColorStateList.valueOf(defaultHintColor));
                } else {
                    firstNameLayout.setError(getString(R.string.required));
                    firstNameLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.design_error)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                hasChanges = true;
            }
        });

        lastNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same blank check and error handling as the first name field.
                if (!lastNameEdit.getText().toString().trim().equals("")) {
                    lastNameLayout.setErrorEnabled(false);
                    lastNameLayout.setDefaultHintTextColor(ColorStateList.valueOf(defaultHintColor));
                } else {
                    lastNameLayout.setError(getString(R.string.required));
                    lastNameLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.design_error)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                hasChanges = true;
            }
        });

        // Phone fields are not validated; their watchers only mark the form as changed.
        workNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasChanges = true;
            }
        });

        cellNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasChanges = true;
            }
        });

        homeNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasChanges = true;
            }
        });

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_add_contact));

        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_white);

        // Close pops this destination and calls removeTab, balancing the addTab made in onCreate.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinphoneActivity) requireActivity()).getNavController().popBackStack();
                ((LinphoneActivity) requireActivity()).removeTab();
            }
        });

        toolbar.inflateMenu(R.menu.submit_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every path returns false, so the click is never reported as consumed; other menu
                // items fall through untouched.
                if (item.getItemId() == R.id.action_bar_submit) {

                    // Both first name and last name are filled in
                    if (!firstNameEdit.getText().toString().trim().equals("") && !lastNameEdit.getText().toString().trim().equals("")) {
                        // No changes left
                        hasChanges = false;

                        // If email is not empty, and invalid it should not proceed
                        String firstName = firstNameEdit.getText().toString();
                        String lastName = lastNameEdit.getText().toString();
                        // isEmailPresent depends only on the first email row: if that row is
                        // blank, no email is stored even when later rows hold text.
                        boolean isEmailPresent = false;

                        if (emailsLayout.getChildCount() > 0) {
                            String email = ((EditText) emailsLayout.getChildAt(0).findViewById(R.id.EmailEditText)).getText().toString().trim();
                            if (!email.equals("")) {
                                isEmailPresent = true;
                                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                    return false;
                                }
                            }
                        }

                        // The single email argument is the untrimmed text of the first row, or an
                        // empty string when that row is blank.
                        ServerContact newContact = new ServerContact(
                                firstNameEdit.getText().toString(), lastNameEdit.getText().toString(), workNumberEdit.getText().toString(), cellNumberEdit.getText().toString(),
                                homeNumberEdit
                                        .getText().toString(), "", "", isEmailPresent ? ((EditText) emailsLayout.getChildAt(0).findViewById(R.id.EmailEditText)).getText().toString() : "", Boolean.FALSE, "", false, "", ""
                        );
                        if (isEmailPresent) {
                            ArrayList<String> arrayList = new ArrayList<>();
                            for (int i = 0; i < emailsLayout.getChildCount(); i++) {
                                EditText email = emailsLayout.getChildAt(i).findViewById(R.id.EmailEditText);
                                if (!email.getText().toString().trim().equals("")) {
                                    arrayList.add(email.getText().toString());
                                }
                            }
                            if (!arrayList.stream().allMatch(Patterns.EMAIL_ADDRESS.asPredicate())) {
                                return false;
                            }
                            newContact.setEmails(arrayList);
                        }

                        // The contact is added to the shared in-memory list and re-sorted before
                        // the server call is made, so screens reading myContacts see it right
                        // away.
                        ServerContact.myContacts.add(newContact);
                        ServerContact.myContacts.sort(new ContactComparator(1, true));
                        // CallHistoryFragment.instance is a static that may be null, so each use
                        // here checks it first.
                        CallHistoryFragment instance = CallHistoryFragment.instance;
                        if (instance != null) {
                            instance.onContactUpdated(newContact);
                        }
                        // Passes the contact to ServerContact with the "create" action and the
                        // "notUpdating" flag.
                        ServerContact.addUpdateDeleteServerContact(getContext(), "create", newContact, "notUpdating");
                        // Hides the soft keyboard only when some view has focus, because the
                        // window token is taken from that focused view.
                        if (requireActivity().getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(requireActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                        if (CallHistoryFragment.instance != null) {
                            CallHistoryFragment.instance.onContactUpdated(newContact);
                        }
                        if (CallHistoryFragment.instance != null) {
                            CallHistoryFragment.resetCallHistory();
                            CallHistoryFragment.instance.refreshVisibleHolders();
                        }
                        // When the chat and SMS details screen is in the foreground, the activity
                        // toolbar title becomes "First Last", built from the untrimmed name
                        // fields; a null toolbar is skipped.
                        if (ChatAndSMSDetailsFragment.isInForeground) {
                            LinphoneActivity activity = (LinphoneActivity) requireActivity();
                            String contactName = firstNameEdit.getText().toString() + " " + lastNameEdit.getText().toString();
                            Toolbar activityToolbar = activity.toolbar;
                            if (activityToolbar != null) {
                                activityToolbar.setTitle(contactName);
                            }
                        }
                        ((LinphoneActivity) requireActivity()).removeTab();
                        ((LinphoneActivity) requireActivity()).getNavController().popBackStack();
                    } else {
                        // Marks each blank name field separately, so submitting with both empty
                        // flags both.
                        if (firstNameEdit.getText().toString().trim().equals("")) {
                            firstNameLayout.setError(getString(R.string.required));
                            firstNameLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.design_error)));
                        }

                        if (lastNameEdit.getText().toString().trim().equals("")) {
                            lastNameLayout.setError(getString(R.string.required));
                            lastNameLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.design_error)));
                        }
                    }
                }
                return false;
            }
        });

        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(this.windowFocusListener);
        return rootView;
    }

    /**
     * Builds one email row, inflated against parent but not attached; the caller adds it to
     * emailsLayout. Passing true for hideIcon shows the icon layout, while false makes it
     * invisible but keeps its space, so only the first row shows it.
     */
    public View createEmailItem(ViewGroup parent, boolean hideIcon) {
        View autoFilledItemView = getLayoutInflater().inflate(R.layout.item_edit_contact, parent, false);
        RelativeLayout contactIcon = autoFilledItemView.findViewById(R.id.item_icon_layout);
        EditText textView = autoFilledItemView.findViewById(R.id.EmailEditText);
        textView.setTextColor(getContext().getColor(R.color.highEmphasisTextColor));
        textView.setHintTextColor(getContext().getColor(R.color.mediumEmphasisTextColor));
        textView.setLinkTextColor(getContext().getColor(R.color.mediumEmphasisTextColor));
        contactIcon.setVisibility(hideIcon ? View.VISIBLE : View.INVISIBLE);
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (int i = 0; i < emailsLayout.getChildCount(); i++) {
                    TextInputLayout emailTextInputLayout = emailsLayout.getChildAt(i).findViewById(R.id.email_text_input_layout);
                    EditText emailField = emailTextInputLayout.findViewById(R.id.EmailEditText);
                    // Check if the email field is empty or not
                    if (emailField.getText().toString().trim().isEmpty()) {
                        // If it's empty then there is no need to check for validity of the input
                        emailTextInputLayout.setErrorEnabled(false);
                        // An empty email field already exists, so no new one is added
                        Log.d("AddContactFragment", "onTextChanged: Email field nor valid");
                        return;
                    } else if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
                        // Valid email is there
                        emailTextInputLayout.setErrorEnabled(false);
                    } else {
                        // Show the invalid email error
                        emailTextInputLayout.setError(getString(R.string.invalid_email_add_contact));
                        // Focus on the email field with the invalid input
                        if (emailField.requestFocus()) {
                            // If focus moved to the invalid field, the activity window is set to
                            // keep the soft keyboard shown.
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                        // So that next email field don't get added to the layout
                        Log.d("AddContactFragment", "onTextChanged: Email field nor valid");
                        return;
                    }
                }
                // By the end of for loop, it's confirmed that it has only valid inputs
                Log.d("AddContactFragment", "onTextChanged: All email fields are valid");
                // The new row uses the same parent for its layout params and is created with its
                // icon invisible.
                emailsLayout.addView(createEmailItem(parent, false));
            }

            @Override
            public void afterTextChanged(Editable s) {
                hasChanges = true;
            }
        });
        return autoFilledItemView;
    }

    /**
     * Registered in onCreateView, removed in onPause and onDestroy, and re-registered in onResume.
     */
    public final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
        public void onWindowFocusChanged(boolean hasFocus) {
            Log.d("AddContactFragment", "hasFocus: " + hasFocus);
            LinphoneService.setHasWindowFocus(hasFocus);
        }
    };

    @Override
    public void onDestroy() {
        try {
            // Any failure while removing is printed and ignored, so super.onDestroy still runs.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(this.windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            // Any failure while removing is printed and ignored, so super.onPause still runs.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(this.windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Removing before adding leaves a single registration even though onCreateView already
            // added the listener before the first resume.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(this.windowFocusListener);
            rootView.getViewTreeObserver().addOnWindowFocusChangeListener(this.windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
