/*
 * Runs a bottom-sheet dialog for starting a chat. It lists server, shared, own and phone contacts,
 * lets the user pick several of them or type a number, shows each pick as a chip, and opens a chat
 * room through the hosting LinphoneActivity with a session id hashed from the participants. Picks
 * are kept in two lists: selectedContacts holds the contacts and selectedNumbers holds their
 * normalized numbers, and the chip close button removes from both. The serverContactSelected flag
 * and the saved SMS line index decide whether a pick can grow into a group or must go straight to
 * continueToConversation. onCreate loads preferences and the contact lists before onCreateView
 * builds the list, and onResume builds an adapter only when none exists.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import android.view.WindowManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.databinding.ItemContactBinding;
import com.lanralin.snapmobileandroid.fragments.adapters.ChatNumberAdapter;
import com.lanralin.snapmobileandroid.fragments.adapters.ContactAdapter;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.objects.NumberToChat;
import com.lanralin.snapmobileandroid.objects.OnChatNumberClicked;
import com.lanralin.snapmobileandroid.objects.OnContactItemClicked;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.GlideUtility;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.viewModels.PresenceAvailabilityViewModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

public class NewChatFragment extends BottomSheetDialogFragment implements OnContactItemClicked, OnChatNumberClicked {

    public EditText filterText;
    public ContactAdapter contactAdapter;
    public RecyclerView contactsRecyclerView;
    public RelativeLayout selectedUsersView;
    public RelativeLayout newNumberLayout;
    public TextView filterNumberText;
    public TextView sendSmsTitle;
    public TextView sendSmsWithText;
    public ChipGroup chipGroup;
    public CardView searchBar;
    /**
     * Not final: the selection paths replace it with the copy returned by addNumberToSelection,
     * while other code adds to or removes from it in place.
     */
    public ArrayList selectedContacts = new ArrayList();
    /**
     * Holds only normalized numbers, since every add path passes through normalizeNumber. Entry 0
     * is the lead number passed to openChatRoom and read by createSessionId, so it must not be
     * empty when those run.
     */
    public final ArrayList selectedNumbers = new ArrayList();
    public RelativeLayout smsBoxLayout;
    public LinearLayout noteLayout;
    public SharedPreferences preferences;
    public BottomSheetDialog smsNumberDialog;
    /**
     * True once the current selection started from a short server contact (an extension). It hides
     * the new-number row and decides the last argument of openChatRoom.
     */
    public boolean serverContactSelected = false;
    /**
     * Filled in onCreate, with onResume refilling it only while it is null. Every list rebuild
     * reuses it instead of rereading ServerContact.
     */
    public ArrayList sharedContactsList;
    public ArrayList myContactsList;
    /**
     * Bound to the picker's checkbox. Because it is a field, the choice carries over between
     * openings of the picker while this fragment lives.
     */
    public boolean makeDefaultSms = false;
    /**
     * Index into SMSNumber.smsNumbers for the sending line, loaded from the "Saved SMS Number"
     * preference and updated by onChatNumberClicked.
     */
    public int savedSmsIndex = 0;
    public View rootView;


    //region Lifecycle Methods
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.util.Log.d("NewChatFragment", "onCreate: Called");
        // Must run before the preference read below and before any method that reads "Saved SMS
        // Number" through this field.
        preferences = getActivity().getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        savedSmsIndex = SharedPreferencesUtility.getInt(preferences, "Saved SMS Number");
        // Both lists come back empty when the account has no SMS lines, so phone-side contacts
        // only appear with a line to text from.
        myContactsList = getMyServerContacts();
        sharedContactsList = getSharedServerContacts();

        PresenceAvailabilityViewModel viewModel = new ViewModelProvider(requireActivity()).get(PresenceAvailabilityViewModel.class);

        // For each extension in the availability map, finds the matching ServerContact in a
        // snapshot of the adapter's rows and rebinds only that row. A later match in the loop
        // overwrites an earlier one, so the last matching row wins.
        viewModel.availabilityLiveData.observe(this, data -> {
            HashMap<String, String> map = (HashMap<String, String>) data;
            for (String key : map.keySet()) {
                String value =  map.get(key);

                int localContactIndex = -1;
                // Iterates over a copy, so the loop is unaffected if the adapter's list changes
                // while it runs.
                ArrayList list = new ArrayList(contactAdapter.contacts);
                for (int i = 0; i < list.size(); i++) {
                    Contact contact = (Contact) list.get(i);
                    // Entries whose map value is null never match, so such keys leave the rows
                    // untouched.
                    if (contact instanceof ServerContact && value != null && contact.getExtension().equals(key)) {
                        localContactIndex = i;
                    }
                }
                if (localContactIndex == -1) { continue; }
                if (contactsRecyclerView != null) {
                    // findViewHolderForAdapterPosition gives null for rows that are not laid out.
                    // Off-screen contacts are skipped here and show their state when next bound.
                    ContactAdapter.ContactViewHolder holder = (ContactAdapter.ContactViewHolder) contactsRecyclerView.findViewHolderForAdapterPosition(localContactIndex);
                    if (holder != null) {
                        Contact updatedContact = (Contact)list.get(localContactIndex);
                        ItemContactBinding binding = holder.binding;

                        binding.setContact(updatedContact);
                        binding.executePendingBindings();
                    }
                }
            }
        });

        // Any status change redraws the whole list. The adapter may not exist yet, hence the null
        // check.
        viewModel.statusLiveData.observe(this, data -> {
            RecyclerView.Adapter adapter = contactAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up every view used later. The listeners below read these fields when they fire,
        // not at this point.
        rootView = inflater.inflate(R.layout.fragment_new_chat, container, false);
        filterText = rootView.findViewById(R.id.new_chat_filter);
        filterNumberText = rootView.findViewById(R.id.new_chat_filter_number);
        sendSmsWithText = rootView.findViewById(R.id.send_sms_with);
        newNumberLayout = rootView.findViewById(R.id.new_chat_new_number_layout);
        sendSmsTitle = rootView.findViewById(R.id.send_sms_title);
        chipGroup = rootView.findViewById(R.id.chipGroup);
        ImageView closeBtn = rootView.findViewById(R.id.close_new_chat);
        ImageView continueBtn = rootView.findViewById(R.id.continue_new_chat);
        searchBar = rootView.findViewById(R.id.new_chat_searchbar);


        //region Set up new_chat_searchbar

        filterText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                ArrayList selectedRealNumbers = selectedNumbers;
                // Enter with non-empty text adds it as a selection with a chip and records its
                // normalized number once. Android sends both the key-down and key-up events here;
                // the text is cleared on the first, so the empty check skips the second.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && !filterText.getText().toString().equals("")) {
                    String number = filterText.getText().toString().trim();
                    selectedContacts = addNumberToSelection(number, true);
                    if (!selectedRealNumbers.contains(normalizeNumber(number))) {
                        selectedRealNumbers.add(normalizeNumber(number));
                    }
                    updateSelectionUi();
                    filterText.setText("");
                }
                // Returning false leaves the event unconsumed, so the EditText still handles the
                // key itself.
                return false;

            }

        });


        ImageView downArrow = (ImageView) rootView.findViewById(R.id.chat_message_list_down_arrow);
        // The Continue button validates any typed text and folds it into an existing selection. It
        // then hands off to continueToConversation.
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.debug("NewChatFragment", "onClick: Continue to convo");
                ArrayList selectedRealNumbers = selectedNumbers;
                String text = filterText.getText().toString().trim();
                // Text that is not a valid number, or that is one of the user's own SMS lines,
                // clears the field and shows a message instead of continuing. The own-number
                // message takes priority.
                if (!text.equals("")) {
                    if (!isValidNumber(text) || isOwnNumber(text)) {
                        filterText.setText("");
                        showSnackbar(getString(isOwnNumber(text) ? R.string.cannot_add_own_number : R.string.invalid_number));
                        return;
                    }
                }
                // Typed text is only merged here when something is already selected, and without a
                // chip since the sheet closes next. Clearing the field at the end sends
                // continueToConversation down its selection branch. With nothing selected the text
                // stays, and continueToConversation opens a one-to-one chat with it.
                if (selectedContacts.size() > 0 && !filterText.getText().toString().trim().equals("")) {
                    String number = filterText.getText().toString().trim();
                    selectedContacts = addNumberToSelection(number, false);
                    if (!selectedRealNumbers.contains(normalizeNumber(number))) {
                        selectedRealNumbers.add(normalizeNumber(number));
                    }
                    updateSelectionUi();
                    filterText.setText("");
                }
                // The sheet is dismissed before the room opens. continueToConversation also calls
                // dismiss on each path that opens a room.
                dismiss();
                continueToConversation();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The row that offers the typed number as a new recipient. Tapping it validates the number
        // and adds it with a chip.
        newNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList selectedRealNumbers = selectedNumbers;
                String number = filterText.getText().toString().trim();
                if (!isValidNumber(number) || isOwnNumber(number)) {
                    filterText.setText("");
                    showSnackbar(getString(isOwnNumber(number) ? R.string.cannot_add_own_number : R.string.invalid_number));
                    return;
                }

                // addNumberToSelection returns a new list, so the assignment is what actually
                // updates the selection.
                selectedContacts = addNumberToSelection(number, true);
                if (!selectedRealNumbers.contains(normalizeNumber(number))) {
                    selectedRealNumbers.add(normalizeNumber(number));
                }
                updateSelectionUi();
                filterText.setText("");
                // A typed number counts as a phone contact, so the flag is cleared and the
                // new-number row can show again while typing.
                serverContactSelected = false;
            }

        });

        // endregion

        contactsRecyclerView = rootView.findViewById(R.id.all_users_rv);
        selectedUsersView = rootView.findViewById(R.id.selected_users_view);
        smsBoxLayout = rootView.findViewById(R.id.layout_sms_box);
        noteLayout = rootView.findViewById(R.id.layout_note);

        chipGroup = rootView.findViewById(R.id.chipGroup);


        // Three states for the SMS line box. With no lines it is hidden. With one line it shows
        // that line and offers no picker. With several lines it opens a picker on tap.
        if (SMSNumber.smsNumbers == null || SMSNumber.smsNumbers.isEmpty()) {
            smsBoxLayout.setVisibility(View.GONE);
        } else if (SMSNumber.smsNumbers.size() == 1) {
            sendSmsWithText.setText(getString(R.string.sending_sms_using) + " " + getSavedSmsNumberText());
            smsBoxLayout.setClickable(false);
            downArrow.setVisibility(View.INVISIBLE);
        } else {
            sendSmsWithText.setText(getString(R.string.sending_sms_using) + " " + getSavedSmsNumberText());
            smsBoxLayout.setClickable(true);
            smsBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the picker each time it opens, wrapping every SMS line in a
                    // NumberToChat. A pick calls back into onChatNumberClicked through the
                    // adapter.
                    View outerView = getActivity().getLayoutInflater().inflate(R.layout.sms_selector_layout, null);
                    ArrayList newList = new ArrayList();
                    if (SMSNumber.smsNumbers != null && !SMSNumber.smsNumbers.isEmpty()) {
                        for (int i = 0; i < SMSNumber.smsNumbers.size(); ++i) {
                            String number = SMSNumber.smsNumbers.get(i).getNumber();
                            NumberToChat numberToChat = new NumberToChat();
                            numberToChat.def_number = number;
                            newList.add(numberToChat);
                        }
                    }
                    ChatNumberAdapter chatNumberAdapter = new ChatNumberAdapter(NewChatFragment.this, newList);
                    RecyclerView recyclerView = (RecyclerView) outerView.findViewById(R.id.number_list);
                    recyclerView.setLayoutManager(new LinearLayoutManager(NewChatFragment.this.getContext()));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(chatNumberAdapter);
                    CheckBox checkBox = (CheckBox) outerView.findViewById(R.id.make_default_checkbox);
                    // The listener stores the choice in makeDefaultSms, which onChatNumberClicked
                    // reads to decide whether to also save the line as the default.
                    checkBox.setChecked(makeDefaultSms);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            makeDefaultSms = isChecked;
                            checkBox.setChecked(isChecked);
                        }
                    });

                    // Kept in a field so onChatNumberClicked can close the picker after a line is
                    // chosen.
                    smsNumberDialog = new BottomSheetDialog(NewChatFragment.this.getContext());
                    smsNumberDialog.setContentView(outerView);
                    smsNumberDialog.show();

                }
            });
            downArrow.setVisibility(View.VISIBLE);
        }

        // The starting list is built the same way as in updateSelectionUi. Server contacts without
        // the user's own extension, plus shared contacts, are added only for non-residential
        // users. Phone contacts are added only when SMS lines exist, and own contacts are always
        // appended.
        ArrayList allContactsList = new ArrayList();
        if (!User.user.isResidential) {
            allContactsList = withoutOwnExtension(ServerContact.serverContacts);
            allContactsList.addAll(sharedContactsList);
        }
        if (hasSmsNumbers()) {
            allContactsList.addAll(PhoneContact.myPhoneContacts);
        }
        allContactsList.addAll(myContactsList);
        // Every rebuild in this class sorts with the same comparator arguments, so the order stays
        // stable as picks are added and removed.
        allContactsList.sort(new ContactComparator(1, true));
        showContactList(allContactsList);

        // Forwards window focus changes to LinphoneService. The listener is removed again in
        // onPause, onDismiss and onDestroy.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(onWindowFocusListener);

        // The note shows when the saved line cannot do group MMS on a supported carrier. With no
        // SMS lines, isSmsNumberGroupCapable returns true and the note stays hidden.
        if (!isSmsNumberGroupCapable(SharedPreferencesUtility.getInt(this.preferences, "Saved SMS Number"))) {
            noteLayout.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public final void onDestroy() {
        try {
            // The same removal runs in several callbacks. The try catches failures such as a null
            // rootView or a ViewTreeObserver that is no longer alive.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(onWindowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(onWindowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closing the sheet always reports loss of focus, because the focus listener may already
        // be removed and cannot report it.
        LinphoneService.setWindowFocus(false);
        super.onDismiss(dialog);
        FragmentActivity fragmentActivity = getActivity();
        // Passes the dismissal on to the activity when it listens for dismissals.
        if (fragmentActivity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) fragmentActivity).onDismiss(dialog);
        }
    }

    @Override
    public final void onPause() {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(onWindowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
        ((LinphoneActivity) getActivity()).resetNewChat();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ContactAdapter contactAdapter = this.contactAdapter;
        // Builds the adapter only when showContactList never ran, for example when the activity
        // was missing during onCreateView. The lists are reloaded only if still null.
        if (contactAdapter == null) {
            ArrayList allContacts;
            if (this.sharedContactsList == null) {
                this.sharedContactsList = getSharedServerContacts();
            }
            if (this.myContactsList == null) {
                this.myContactsList = getMyServerContacts();
            }

            if (!User.user.isResidential) {

                ArrayList serverAndSharedContacts = new ArrayList(ServerContact.serverContacts);
                serverAndSharedContacts.addAll(this.sharedContactsList);
                allContacts = serverAndSharedContacts;
            } else {
                allContacts = new ArrayList();
            }
            if (hasSmsNumbers()) {
                allContacts.addAll(PhoneContact.myPhoneContacts);
            }
            allContacts.addAll(this.myContactsList);
            allContacts.sort(new ContactComparator(1, true));
            this.contactAdapter = new ContactAdapter(allContacts, this, true, null);

            this.contactsRecyclerView.setHasFixedSize(true);
            this.contactsRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
            this.contactsRecyclerView.setAdapter(this.contactAdapter);
        }
        Log.debug("NewChatFragment", "onResume");
        ((LinphoneActivity)this.getActivity()).newChatOpen = true;
        ((LinphoneActivity)this.getActivity()).invalidateOptionsMenu();
        // Resize mode makes the keyboard shrink the sheet instead of covering the list and
        // buttons.
        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ((LinphoneActivity)this.getActivity()).resetNewChat();
        android.util.Log.d("NewChatFragment", "onViewCreated: Called");
    }
    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog)super.onCreateDialog(bundle);
        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Opens fully expanded with no peek height. Combined with non-hideable and non-draggable,
        // the sheet can only close through the buttons or a cancel.
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDialog.getBehavior().setPeekHeight(0);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.getBehavior().setHideable(false);
        // A cancel from back or an outside tap calls the fragment's dismiss, so the fragment's
        // dismissal path runs.
        bottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismiss();
            }
        });
        bottomSheetDialog.getBehavior().setDraggable(false);
        return bottomSheetDialog;
    }
    //endregion

    //region Methods for modifying UI
    public final void loadContactAvatar(Contact contact) {
        // A Gravatar image is loaded only when a context exists, the URL is non-empty and Gravatar
        // is enabled. Every other case with a context gets the default image chip.
        if (this.getContext() != null && contact.getGravitarURL() != null && !contact.getGravitarURL().equals("") && GlideUtility.isGravatarEnabled(this.getContext())) {
            final Contact avatarContact = contact;
            GlideUtility.GlideRequest glideRequest = new GlideUtility.GlideRequest(this.getContext());
            glideRequest.url = contact.getGravitarURL();
            glideRequest.placeholderId = R.drawable.gravitar_default;
            glideRequest.asBitmap = true;
            // Both callbacks return false, so Glide still goes on to deliver the result to the
            // target. A failed load adds a chip with the default image instead.
            glideRequest.requestListener = new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable drawable, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    NewChatFragment.this.addDefaultAvatarChip(avatarContact);
                    return false;
                }
            };

            // The chip is added only when the image arrives, so it appears after the load
            // completes rather than at once.
            CustomTarget customTarget = new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    NewChatFragment.addContactChip(NewChatFragment.this, drawable, avatarContact);
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }
            };

            glideRequest.drawableTarget = customTarget;
            GlideUtility.load(glideRequest);
            return;
        }
        // Without a context no chip is added at all.
        if (this.getContext() != null) {
            addDefaultAvatarChip(contact);
        }
    }


    public final void continueToConversation() {
        ArrayList serverGroupNumbers;
        // With nothing picked and nothing typed, the sheet just closes.
        if (this.selectedContacts.size() == 0 && filterText.getText().toString().trim().equals("")) {
            dismiss();
            return;
        }
        Log.debug("NewChatFragment", "Is server contact" + serverContactSelected);
        // With an empty field the selection decides the chat. One pick opens a one-to-one room;
        // several picks open a group room with the whole selectedNumbers list.
        if (filterText.getText().toString().trim().equals("")) {
            if (this.selectedContacts.size() == 1) {
                Log.debug("Continue to convo", ((Contact)this.selectedContacts.get(0)).getWholeName(this.getContext()));
                this.dismiss();
                LinphoneActivity linphoneActivity = (LinphoneActivity)this.getActivity();
                boolean serverSelected = this.serverContactSelected;
                String contactNumber = (String)this.selectedNumbers.get(0);
                // true ^ serverSelected equals !serverSelected, the same last argument the other
                // branches pass.
                linphoneActivity.openChatRoom(contactNumber, null, this.createSessionId(true), true ^ serverSelected);
                return;
            }
            // Only selectedContacts is sorted. selectedNumbers keeps pick order, so its first
            // entry, used as the lead number, is still the first number picked.
            this.selectedContacts.sort(new ContactComparator(5, true));
            // The server and phone group branches make the same call with the same argument
            // shapes. They differ only in which flag value reaches openChatRoom.
            if (this.serverContactSelected) {
                this.dismiss();
                LinphoneActivity linphoneActivity = (LinphoneActivity)this.getActivity();
                String messageContact = (String)this.selectedNumbers.get(0);
                serverGroupNumbers = this.selectedNumbers;
                boolean serverSelected = this.serverContactSelected;
                linphoneActivity.openChatRoom(messageContact, serverGroupNumbers, this.createSessionId(false), !serverSelected);

                return;
            }
            this.dismiss();
            LinphoneActivity linphoneActivity = (LinphoneActivity)this.getActivity();
            // Phone groups pass the first selected number as the lead contact, as the server
            // branch does.
            String leadNumber = (String)this.selectedNumbers.get(0);
            ArrayList phoneGroupNumbers = this.selectedNumbers;
            String sessionId = this.createSessionId(false);
            boolean serverSelected = this.serverContactSelected;
            linphoneActivity.openChatRoom(leadNumber, phoneGroupNumbers, sessionId, !serverSelected);
            return;
        }
        else {
            // Typed text is checked the same way as on the Continue button and the new-number row
            // before it is used.
            String number = filterText.getText().toString().trim();
            Log.debug("NewChatFragment", "continueToConversation: Number from filterText: " + number);
            if (!this.isValidNumber(number) || this.isOwnNumber(number)) {
                this.filterText.setText("");
                this.showSnackbar(this.getString(this.isOwnNumber(number) ? R.string.cannot_add_own_number : R.string.invalid_number));
                return;
            }
            // With nothing else picked, the typed number opens a one-to-one room at once. The room
            // is opened with the trimmed text as typed, while the normalized form goes into
            // selectedNumbers for the session id.
            if (this.selectedContacts != null && this.selectedContacts.size() == 0) {
                this.selectedContacts = this.addNumberToSelection(number, false);
                if (!this.selectedNumbers.contains(NewChatFragment.normalizeNumber(number))) {
                    this.selectedNumbers.add(NewChatFragment.normalizeNumber(number));
                }
                this.dismiss();
                LinphoneActivity linphoneActivity = (LinphoneActivity)this.getActivity();
                boolean notSelected = !this.serverContactSelected;
                linphoneActivity.openChatRoom(number, null, this.createSessionId(true), notSelected);
                return;
            }
            // Otherwise the number joins the existing selection. updateSelectionUi may then
            // continue straight away when a group is not possible.
            this.selectedContacts = this.addNumberToSelection(number, true);
            if (!this.selectedNumbers.contains(NewChatFragment.normalizeNumber(number))) {
                this.selectedNumbers.add(NewChatFragment.normalizeNumber(number));
            }
            this.updateSelectionUi();
            return;
        }
    }
    public final void showContactList(ArrayList contacts) {
        // A detached fragment has no context to build views with, so nothing changes.
        if (this.getActivity() == null) {
            return;
        }
        final ArrayList allContacts = contacts;
        // Each call replaces the adapter. The empty filter makes the new adapter show its full
        // list at first.
        this.contactAdapter = new ContactAdapter(allContacts, this, true, null);
        this.contactAdapter.getFilter().filter("");
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Watchers read the contactAdapter field when the text changes, so they always
                // filter the adapter that is current at that moment.
                contactAdapter.getFilter().filter(text);
                filterNumberText.setText(text);
                // The new-number row is for digits-only text. For example, "5551234" can show it,
                // while "555-1234", an empty field, or any text while a server contact is picked
                // hides it.
                if (text.length() == 0 || !text.toString().matches("[0-9]+") || (serverContactSelected && !selectedContacts.isEmpty())) {
                    newNumberLayout.setVisibility(View.GONE);
                    return;
                }
                // Without SMS lines the row is not made visible, and it keeps whatever visibility
                // it had.
                if (hasSmsNumbers()) {
                    newNumberLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        this.contactsRecyclerView.setHasFixedSize(true);
        this.contactsRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.contactsRecyclerView.setAdapter(this.contactAdapter);
    }

    public final boolean isSavedNumberCarrierSupported() {
        // Reads the index from preferences, not from savedSmsIndex. It requires both group MMS and
        // a supported carrier, and is false when there are no lines.
        if (SMSNumber.smsNumbers == null || SMSNumber.smsNumbers.isEmpty()) {
            return false;
        }
        SharedPreferences sharedPreferences = this.preferences;
        int savedIndex = SharedPreferencesUtility.getInt(sharedPreferences, "Saved SMS Number");
        return isSmsNumberGroupCapable(savedIndex);
    }

    public final boolean isSavedNumberGroupCapable() {
        // Uses the savedSmsIndex field and checks only the group MMS flag, without the carrier
        // list.
        if (SMSNumber.smsNumbers != null && !SMSNumber.smsNumbers.isEmpty() && this.savedSmsIndex < SMSNumber.smsNumbers.size()) {
            return SMSNumber.smsNumbers.get(this.savedSmsIndex).isGroupMMSCapable();
        }
        return false;
    }
    //endregion


    public final ArrayList addNumberToSelection(String number, boolean addChip) {
        // Works on a copy and returns it, leaving selectedContacts unchanged until the caller
        // assigns the result. A null or empty number returns an unchanged copy.
        ArrayList selection = new ArrayList(this.selectedContacts);
        if (number != null && number.length() != 0) {

            // A known contact that is not yet selected is added as itself. Otherwise the raw
            // number becomes a new PhoneContact.
            if (ContactUtility.findContact(number) == null || this.selectedContacts.contains(ContactUtility.findContact(number))) {
                PhoneContact phoneContact = new PhoneContact(number, null, null, number, null, null, null, null, null, null, null, null, "", null);
                // Only add the typed number if no selected contact already has it
                boolean alreadySelected = false;
                for (Object selected : this.selectedContacts) {
                    // The comparison is plain string equality on the first number, not on
                    // normalized forms. Typing "2125550100" is skipped only when a picked
                    // contact's first number is exactly "2125550100".
                    if (!((Contact) selected).getFirstAvailableNumber().equals(number)) continue;
                    alreadySelected = true;
                    break;
                }
                if (!alreadySelected) {
                    selection.add(phoneContact);
                }
            } else {
                selection.add(ContactUtility.findContact(number));
            }

            // The avatar, and so the chip, is loaded for whatever entry ends up last in the
            // returned list.
            if (addChip) {
                this.loadContactAvatar((Contact)selection.get(selection.size() - 1));
            }
        }
        return selection;
    }

    public final void addDefaultAvatarChip(final Contact contact) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // Loads the bundled default image through Glide so the chip gets a drawable the same
            // way the Gravatar path does. A detached fragment gets no chip.
            GlideUtility.GlideRequest glideRequest = new GlideUtility.GlideRequest(activity);
            glideRequest.resourceId = R.drawable.gravitar_default;
            glideRequest.asBitmap = true;
            CustomTarget customTarget = new CustomTarget<Drawable>() {

                @Override
                public void onLoadCleared(Drawable drawable) {
                }

                @Override
                public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    NewChatFragment.addContactChip(NewChatFragment.this, drawable, contact);
                }
            };
            glideRequest.drawableTarget = customTarget;
            GlideUtility.load(glideRequest);
            return;
        }
    }

    /** A line was picked in the SMS-line picker: the chat is sent from it (saved as default when asked). */
    @Override
    public final void onChatNumberClicked(NumberToChat number) {
        // Scans every line, so with duplicate numbers the last match is kept. If nothing matches,
        // the previous index stays and is saved again.
        for (int i = 0; i < SMSNumber.smsNumbers.size(); i++) {
            if (SMSNumber.smsNumbers.get(i).getNumber().equals(number.def_number)) savedSmsIndex = i;
        }
        preferences.edit().putInt("Saved SMS Number", savedSmsIndex).apply();
        if (makeDefaultSms) preferences.edit().putString("Default SMS Number", number.def_number).apply();
        sendSmsWithText.setText(getString(R.string.sending_sms_using) + " " + FormatPhoneNumber.format(number.def_number));
        if (smsNumberDialog != null) smsNumberDialog.dismiss();
    }

    @Override
    public final void onContactClicked(Contact contact) {

        // A tapped contact is added once, and its normalized number is recorded. The list is then
        // narrowed to contacts of the same kind, so a group stays either all server extensions or
        // all phone-side contacts.
        selectedUsersView.setVisibility(View.VISIBLE);
        filterText.setText("");
        Log.debug("Contact clicked", contact.getFirstAvailableNumber());
        if (!this.selectedContacts.contains(contact)) {
            this.selectedContacts.add(contact);
        }
        String number = contact.getFirstAvailableNumber();
        if (!this.selectedNumbers.contains(number)) {
            this.selectedNumbers.add(normalizeNumber(contact.getFirstAvailableNumber()));
        }

        ArrayList allContactsList = null;

        // A server contact with a short number is an extension. The next list is the server
        // directory (non-residential users, and only when the contact is in it) or else the user's
        // own contacts.
        if (isShortServerContact(contact)) {
            if (!User.user.isResidential && ServerContact.getContactForUid(contact.getExtension()) != null) {
                allContactsList = withoutOwnExtension(ServerContact.serverContacts);
            } else {
                allContactsList = new ArrayList(myContactsList);
            }

            // The tapped contact and everything already picked are removed, so nothing can be
            // picked twice from the list.
            allContactsList.remove(contact);
            allContactsList.removeAll(selectedContacts);
            allContactsList.sort(new ContactComparator(1, true));
            this.showContactList(allContactsList);
            serverContactSelected = true;
            // Moves straight to the chat when a group cannot be formed. A short server contact
            // always has fewer than 10 characters, so both length clauses are false here. Only the
            // groupChatEnabled and ApiVersionFortyOnePlus checks decide this branch.
            if (!User.user.groupChatEnabled || contact.getFirstAvailableNumber().length() >= 10 && !this.isSavedNumberGroupCapable() || !User.ApiVersionFortyOnePlus() || !this.isSavedNumberCarrierSupported() && contact.getFirstAvailableNumber().length() >= 10) {
                this.continueToConversation();
            }
        } else {
            // Phone-side picks keep phone and own contacts available, plus shared contacts for
            // non-residential users.
            allContactsList = new ArrayList(PhoneContact.myPhoneContacts);
            allContactsList.addAll(myContactsList);
            if (!User.user.isResidential) {
                allContactsList.addAll(sharedContactsList);
            }

            allContactsList.remove(contact);
            allContactsList.removeAll(selectedContacts);
            allContactsList.sort(new ContactComparator(1, true));
            this.showContactList(allContactsList);
            this.serverContactSelected = false;
            // Phone-side groups also need the saved line to be group capable, both by the MMS flag
            // on savedSmsIndex and by the carrier check on the stored index. Otherwise the chat
            // opens at once.
            if (!this.isSavedNumberGroupCapable() || !User.user.groupChatEnabled || !User.ApiVersionFortyOnePlus() || !this.isSavedNumberCarrierSupported()) {
                this.continueToConversation();
            }
        }
        // Runs after any automatic continue, so a chip is still requested even when the sheet has
        // just been dismissed.
        loadContactAvatar(contact);
    }

    /**
     * Shared by registration in onCreateView and removal in the lifecycle callbacks. It has to be
     * the same instance for the removal to take effect.
     */
    public final ViewTreeObserver.OnWindowFocusChangeListener onWindowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            Log.debug("NewChatFragment", "hasFocus: " + hasFocus);
            LinphoneService.setWindowFocus(hasFocus);
        }
    };


    /**
     * Without SMS lines the result is empty. Contacts with a null or empty first number are
     * skipped because they could not be messaged or normalized.
     */
    public static ArrayList getMyServerContacts() {
        ArrayList myContactList = new ArrayList();
        if (NewChatFragment.hasSmsNumbers()) {
            for (int i = 0; i < ServerContact.myContacts.size(); ++i) {
                Contact contact = (Contact)ServerContact.myContacts.get(i);
                if (contact.getFirstAvailableNumber() == null || contact.getFirstAvailableNumber().equals("")) continue;
                myContactList.add(contact);
            }
        }
        return myContactList;
    }

    /**
     * Same filtering as getMyServerContacts, applied to ServerContact.sharedContacts.
     */
    public static ArrayList getSharedServerContacts() {
        ArrayList<Contact> sharedContactList = new ArrayList<>();
        int i = 0;
        if (hasSmsNumbers()) {
            for (; i < ServerContact.sharedContacts.size(); ++i) {
                Contact contact = (Contact)ServerContact.sharedContacts.get(i);
                if (contact.getFirstAvailableNumber() == null || contact.getFirstAvailableNumber().equals("")) continue;
                sharedContactList.add(contact);
            }
        }
        return sharedContactList;
    }

    /**
     * Matches whole numbers after normalizeNumber, so "2125550100" and "12125550100" are the same
     * number, while "555" is no part of "15551234567".
     */
    public static boolean isOwnNumber(String number) {
        ArrayList<SMSNumber> smsNumberArrayList = SMSNumber.smsNumbers;
        if (smsNumberArrayList != null && !smsNumberArrayList.isEmpty()) {
            for (SMSNumber smsNumber : SMSNumber.smsNumbers) {
                if (!normalizeNumber(smsNumber.getNumber()).equals(normalizeNumber(number))) continue;
                return true;
            }
        }
        return false;
    }

    public static boolean isShortServerContact(Contact contact) {
        // Fewer than 10 characters marks an extension. For example, "1234" is short, while
        // "2125550100" is a phone number and is not.
        return contact instanceof ServerContact && contact.getFirstAvailableNumber() != null && !contact.getFirstAvailableNumber().equals("") && contact.getFirstAvailableNumber().length() < 10;
    }

    public static boolean hasSmsNumbers() {
        ArrayList<SMSNumber> smsNumberArrayList = SMSNumber.smsNumbers;
        return smsNumberArrayList != null && !smsNumberArrayList.isEmpty();
    }

    public static String normalizeNumber(String number) {
        // Null or empty input gives "", which matches no real number in the list checks that use
        // this.
        if (number == null || number.equals("") || number.length() == 0) {
            return "";
        }
        // Strips everything but digits. For example, "(212) 555-0100" becomes "2125550100" and "+1
        // 212 555 0100" becomes "12125550100".
        String normalNumber = number.replaceAll("\\D","");
        // Only exactly 10 digits get a leading 1. So "2125550100" becomes "12125550100", while
        // "1234" and 11-digit numbers stay as they are.
        if (normalNumber.length() == 10) {
            normalNumber = "1".concat(normalNumber);

        }
        return normalNumber;
    }
    public final String getSavedSmsNumberText() {
        int index = SharedPreferencesUtility.getInt(this.preferences, "Saved SMS Number");
        SMSNumber number;
        // A saved index outside the list falls back to the first line. The only callers run when
        // at least one line exists.
        if (index >= 0 && index < SMSNumber.smsNumbers.size()) {
            number = (SMSNumber)SMSNumber.smsNumbers.get(index);
        } else {
            number = (SMSNumber)SMSNumber.smsNumbers.get(0);
        }
        return FormatPhoneNumber.format(number.getNumber());
    }

    public static boolean isSmsNumberGroupCapable(int index) {
        ArrayList<SMSNumber> smsNumberArrayList = SMSNumber.smsNumbers;
        // Returns true when there are no SMS lines, which keeps the group note hidden. With lines,
        // an out-of-range index is false, and a valid one needs both group MMS and a supported
        // carrier.
        if (smsNumberArrayList != null && !smsNumberArrayList.isEmpty()) {
            if (index >= 0 && index < SMSNumber.smsNumbers.size()) {
                if (SMSNumber.smsNumbers.get((int)index).isGroupMMSCapable() && User.user.isInSupportedCarrierList(SMSNumber.smsNumbers.get((int)index))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns a copy without the last contact whose first number is the user's own extension.
     * Only one entry is removed.
     */
    public static ArrayList withoutOwnExtension(ArrayList contacts) {
        ArrayList list = new ArrayList(contacts);
        int ownIndex = -1;
        int i = 0;
        for (i = 0; i < list.size(); ++i) {
            if (!((Contact)list.get(i)).getFirstAvailableNumber().equals(User.getExtension())) continue;
            ownIndex = i;
        }
        if (ownIndex != -1) {
            // ownIndex is an int, so remove(int) drops the entry at that position rather than
            // searching for an equal object.
            list.remove(ownIndex);
        }
        return list;
    }

    public final String createSessionId(boolean isOneToOneSession) {
        // Works on the live selectedNumbers list. Every branch reads entry 0, so at least one
        // number must be selected.
        ArrayList<String> sessionMembers = selectedNumbers;
        if (!isOneToOneSession) {
            ArrayList host_and_users = new ArrayList();
            // An empty lead number or one with 10 or more characters means a phone group. The
            // participants are the saved SMS line plus each normalized member, each added once.
            if (sessionMembers.get(0) == null || sessionMembers.get(0).equals("") || sessionMembers.get(0).length() >= 10) {
                Log.debug("NewChatFragment", "group convo, phone contact");
                if (SMSNumber.smsNumbers != null && !SMSNumber.smsNumbers.isEmpty()) {
                    host_and_users.add(SMSNumber.smsNumbers.get(SharedPreferencesUtility.getInt(this.preferences, "Saved SMS Number")).getNumber());
                    for (String member : sessionMembers) {
                        String normalizedMember = normalizeNumber(member);
                        if (host_and_users.contains(normalizedMember)) continue;
                        host_and_users.add(normalizedMember);
                    }
                }
            } else {
                Log.debug("NewChatFragment", "group convo, server contact");
                // A server group is keyed by the domain, the user's own extension at the domain,
                // and the joined normalized member numbers.
                host_and_users.add(User.getDomain());
                host_and_users.add(User.getExtension() + "@" + User.getDomain());
                String usersList = "";
                for (int i = 0; i < sessionMembers.size(); ++i) {
                    usersList = usersList + normalizeNumber((String)sessionMembers.get(i));
                    // Whatever commas are appended here are removed before hashing, so the
                    // separator count has no effect on the id.
                    if (i > this.selectedContacts.size() - 2) continue;
                    usersList = usersList + ",";
                }
                host_and_users.add(usersList);
            }
            // Sorting makes the id independent of the order the parts were added. Every
            // participant set is combined in one fixed order before it is hashed.
            host_and_users.sort(new Comparator<String>() {
                public int compare(String first, String second) {
                    return first.compareTo(second);
                }
            });
            String stringToHash = "";
            for (int i = 0; i < host_and_users.size(); ++i) {
                stringToHash = stringToHash + (String)host_and_users.get(i);
            }
            // After commas are removed, the parts are joined with no separator and hashed with
            // ApiManager.md5Hash to form the session id.
            stringToHash = stringToHash.replaceAll(",","");
            Log.info("Session id created");
            return ApiManager.md5Hash(stringToHash);
        } else {
            ArrayList host_and_users = new ArrayList();
            ArrayList<String> normalizedSessionPeers = sessionMembers;
            // A short lead number is a server peer. The one-to-one key is the domain, the user's
            // own extension at the domain, and the peer at the domain.
            if (normalizedSessionPeers.get(0) != null && !normalizedSessionPeers.get(0).equals("") && normalizedSessionPeers.get(0).length() < 10) {
                Log.debug("NewChatFragment", "1v1 convo, server contact");
                host_and_users.add(User.getDomain());
                host_and_users.add(User.getExtension() + "@" + User.getDomain());
                host_and_users.add(normalizedSessionPeers.get(0) + "@" + User.getDomain());
            } else {
                // A phone peer is keyed with the saved SMS line (or the first line when the index
                // is out of range), the user's extension address and the domain.
                String firstPeerNumber = normalizedSessionPeers.get(0);
                Log.debug("NewChatFragment", "1v1 convo, phone number");
                int item = SharedPreferencesUtility.getInt(this.preferences, "Saved SMS Number");
                SMSNumber localNumber = null;
                if (SMSNumber.smsNumbers != null && !SMSNumber.smsNumbers.isEmpty()) {
                    if (item >= 0 && item < SMSNumber.smsNumbers.size()) {
                        localNumber = SMSNumber.smsNumbers.get(item);
                    } else {
                        localNumber = SMSNumber.smsNumbers.get(0);
                    }
                }
                // Gives a 10-digit peer the same leading 1 that normalizeNumber would. For
                // example, "2125550100" becomes "12125550100", so both spellings hash alike.
                if (firstPeerNumber.length() == 10) {
                    firstPeerNumber = "1".concat(firstPeerNumber);
                }
                host_and_users.add(firstPeerNumber);
                // With no SMS lines the local number is simply left out of the key.
                if (localNumber != null) {
                    host_and_users.add(localNumber.getNumber());
                }
                host_and_users.add(User.getExtension() + "@" + User.getDomain());
                host_and_users.add(User.getDomain());
            }
            host_and_users.sort(new Comparator<String>() {
                public int compare(String first, String second) {
                    return first.compareTo(second);
                }
            });
            String stringToHash = "";
            for (int i = 0; i < host_and_users.size(); ++i) {
                stringToHash = stringToHash + (String)host_and_users.get(i);
            }
            stringToHash = stringToHash.replaceAll(",","");
            Log.info("Session id created, 1v1 convo");
            return ApiManager.md5Hash(stringToHash);
        }
    }

    public final boolean isValidNumber(String number) {
        // Digits only, plus either an SMS line to send from, or an extension shorter than 10
        // digits with a non-empty contact list. For example, "1234" without SMS lines is valid
        // when the list has rows, while "2125550100" is not.
        if (number.matches("[0-9]+") && (NewChatFragment.hasSmsNumbers() || number.length() < 10 && this.contactAdapter.getItemCount() > 0)) {
            return true;
        }
        return false;
    }

    public final void showSnackbar(String message) {
        if (this.getDialog() != null && this.getDialog().getWindow()!= null) {
            Log.debug("NewChatFragment", "Showing snackbar with message: " + message);
            // Shown on the dialog window so it appears over the sheet, anchored to the SMS box.
            // Duration 0 is Snackbar.LENGTH_LONG.
            Snackbar snackbar = Snackbar.make(this.getDialog().getWindow().getDecorView(), (CharSequence)message, 0);
            snackbar.setAnchorView(this.smsBoxLayout);
            snackbar.show();
        }
    }

    public final void updateSelectionUi() {
        // Clears the field, which also resets the filter through the text watcher, before the list
        // is rebuilt.
        filterText.setText("");
        selectedUsersView.setVisibility(View.VISIBLE);
        if (selectedContacts.size() > 0) {
            sendSmsTitle.setText(R.string.add_to_sms_group);
        } else {
            sendSmsTitle.setText(R.string.send_sms);
        }
        // Rebuilds the full list for the user's account, then removes what is already picked.
        ArrayList allContactsList = new ArrayList();
        if (!User.user.isResidential) {
            allContactsList = withoutOwnExtension(ServerContact.serverContacts);
            allContactsList.addAll(sharedContactsList);
        }
        if (NewChatFragment.hasSmsNumbers()) {
            allContactsList.addAll(PhoneContact.myPhoneContacts);
        }
        allContactsList.addAll(myContactsList);
        allContactsList.removeAll(selectedContacts);
        allContactsList.sort(new ContactComparator(1, true));
        this.showContactList(allContactsList);
        // Every caller first adds a non-empty number through addNumberToSelection, which always
        // leaves at least one entry, so get(0) has an element.
        Contact contact = (Contact)selectedContacts.get(0);
        // Same rule as in onContactClicked, judged on the first pick. A lead number of 10 or more
        // digits also needs a group-capable, supported line, or the chat opens at once.
        if ((!User.user.groupChatEnabled || contact != null && contact.getFirstAvailableNumber().length() >= 10 && !this.isSavedNumberGroupCapable()) || !User.ApiVersionFortyOnePlus() || !this.isSavedNumberCarrierSupported() && contact != null && contact.getFirstAvailableNumber().length() >= 10) {
            this.continueToConversation();
        }
    }

    public static void addContactChip(NewChatFragment newChatFragment, Drawable drawable, final Contact contact) {
        // Static, with the fragment passed in, so the Glide callbacks can build the chip against
        // the fragment. A detached fragment gets no chip.
        if (newChatFragment.getContext() != null) {
            Context context = newChatFragment.getContext();
            final Chip chip = new Chip(context, null);
            // The formatter is applied to the display name, so a contact named by its number shows
            // it in phone format.
            chip.setText(FormatPhoneNumber.format(contact.getWholeName(newChatFragment.getContext())));
            chip.setChipBackgroundColorResource(R.color.chipBackgroundColor);
            chip.setCloseIcon(ContextCompat.getDrawable(newChatFragment.getContext(), R.drawable.ic_close));
            chip.setCloseIconVisible(true);
            // Closing a chip undoes that pick in the chip group, selectedContacts and
            // selectedNumbers. The number is removed in normalized form to match how it was
            // stored.
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newChatFragment.chipGroup.removeView(chip);
                    newChatFragment.selectedContacts.remove(contact);
                    newChatFragment.selectedNumbers.remove(NewChatFragment.normalizeNumber(contact.getFirstAvailableNumber()));
                    // When the last pick is removed, the title resets and the adapter gets the
                    // full list again through setData2 instead of a new adapter.
                    if (newChatFragment.selectedContacts.size() == 0) {
                        newChatFragment.selectedUsersView.setVisibility(View.GONE);
                        newChatFragment.searchBar.setVisibility(View.VISIBLE);
                        newChatFragment.sendSmsTitle.setText(R.string.send_sms);
                        ArrayList allContactsList = new ArrayList();
                        if (!User.user.isResidential) {
                            allContactsList = withoutOwnExtension(ServerContact.serverContacts);
                            allContactsList.addAll(newChatFragment.sharedContactsList);
                        }
                        if (NewChatFragment.hasSmsNumbers()) {
                            allContactsList.addAll(PhoneContact.myPhoneContacts);
                        }
                        allContactsList.addAll(newChatFragment.myContactsList);
                        allContactsList.sort(new ContactComparator(1, true));
                        newChatFragment.contactAdapter.setData2(allContactsList, true, newChatFragment.getContext());
                    } else {
                        newChatFragment.sendSmsTitle.setText(R.string.add_to_sms_group);
                        ArrayList allContactsList = new ArrayList();
                        Contact selectedContact = (Contact)newChatFragment.selectedContacts.get(0);
                        // With picks left, the list follows the kind of the first remaining pick.
                        // A phone-side pick brings back phone contacts; a server-directory
                        // extension brings back the server list without the user's own extension.
                        if (!NewChatFragment.isShortServerContact(selectedContact)) {
                            allContactsList.addAll(PhoneContact.myPhoneContacts);
                        } else if (!User.user.isResidential && ServerContact.getContactForUid(selectedContact.getExtension()) != null) {
                            allContactsList.addAll(NewChatFragment.withoutOwnExtension(ServerContact.serverContacts));
                        } else {
                            // A shared contact is matched by its number
                            boolean inSharedContacts = false;
                            // Residential users skip the shared check and always fall back to
                            // their own contacts.
                            if (!User.user.isResidential) {
                                for (Contact sharedContact : ServerContact.sharedContacts) {
                                    if (sharedContact.getFirstAvailableNumber().equals(selectedContact.getFirstAvailableNumber())) {
                                        inSharedContacts = true;
                                        break;
                                    }
                                }
                            }
                            if (inSharedContacts) {
                                allContactsList.addAll(newChatFragment.sharedContactsList);
                            } else {
                                allContactsList.addAll(newChatFragment.myContactsList);
                            }
                        }
                        // Picks still in the selection are removed again so they cannot be tapped
                        // twice.
                        allContactsList.removeAll(newChatFragment.selectedContacts);
                        allContactsList.sort(new ContactComparator(1, true));
                        newChatFragment.showContactList(allContactsList);
                    }
                }
            });
            // The icon is the loaded avatar or the default image, depending on which path called
            // this.
            chip.setChipIcon(drawable);
            newChatFragment.chipGroup.addView(chip);
        }
    }
}
