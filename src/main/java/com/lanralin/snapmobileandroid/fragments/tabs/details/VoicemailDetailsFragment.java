/*
 * Shows one voicemail, passed in the "voicemail" argument, and turns its buttons into actions:
 * call back, SMS or chat, save, forward to a server contact, open or create a contact, and delete.
 * onCreate builds every click listener and both presence observers once. refreshViews binds the
 * data and attaches those listeners; it runs from onCreateView and again from onResume after the
 * sender has been matched to a contact, so onCreate must have finished first. The forward dialog,
 * its query listener and onContactClicked share contactSelected and searchQuery, which together
 * pick the forward target. Save and delete call VoicemailHelper, then update VoicemailFragment's
 * copy, then leave the screen.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.Manifest;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.transition.MaterialSharedAxis;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.databinding.FragmentVoicemailDetailsBinding;
import com.lanralin.snapmobileandroid.fragments.adapters.CallAutocompleteAdapter;
import com.lanralin.snapmobileandroid.fragments.adapters.ContactAdapter;
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.VoicemailFragment;
import com.lanralin.snapmobileandroid.helpers.VoicemailHelper;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.models.Voicemail;
import com.lanralin.snapmobileandroid.objects.ConversationsList;
import com.lanralin.snapmobileandroid.objects.OnContactItemClicked;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.GlideUtility;
import com.lanralin.snapmobileandroid.utilities.HapticEngine;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.format.StringFormatter;
import com.lanralin.snapmobileandroid.viewModels.PresenceAvailabilityViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import de.hdodenhof.circleimageview.CircleImageView;

import org.linphone.LinphoneActivity;

/**
 * Also acts as the forward dialog's ContactAdapter click handler, through onContactClicked.
 */
public class VoicemailDetailsFragment extends Fragment implements OnContactItemClicked {

    /**
     * Inflated in onCreateView. refreshViews reads every view through it, so refreshViews needs
     * the view to exist.
     */
    public FragmentVoicemailDetailsBinding binding;

    /**
     * These presence views are looked up again on each refreshViews call and updated by the
     * LiveData observers set up in onCreate.
     */
    public CircleImageView availabilityCircle;
    public ImageView callAvailabilityIcon;

    public CircleImageView chatAvailabilityCircle;
    public ImageView chatAvailabilityIcon;

    /**
     * Rebuilt each time the forward dialog opens, and holds only server contacts with an
     * extension.
     */
    public ContactAdapter contactAdapter;
    /**
     * Null until onResume matches the sender number to a known contact. It is set back to null
     * whenever no match is found.
     */
    public Contact contact = null;

    public AppCompatActivity activity;
    public SearchView searchView;
    /**
     * Holds the forward target. Typing updates it, onContactClicked sets it to the picked
     * extension, and its value is what forwardVoicemail receives.
     */
    public String searchQuery;

    /**
     * Read from the arguments in onCreate. onResume may overwrite its fromName, and save or delete
     * change its type.
     */
    public Voicemail voicemail;
    /**
     * Each of these listeners is built once in onCreate and attached to its button by every
     * refreshViews call.
     */
    public View.OnClickListener callbackClickListener;
    public View.OnClickListener smsClickListener;
    public View.OnClickListener saveClickListener;
    public View.OnClickListener forwardClickListener;
    public View.OnClickListener contactClickListener;
    public View.OnClickListener deleteClickListener;
    public SharedPreferences preferences;
    /**
     * Set only by onContactClicked and cleared whenever the forward dialog opens or a new query
     * is submitted, so Forward works only after a pick from the current results.
     */
    public boolean contactSelected;
    /**
     * Taken from the activity's system service in onCreate and used to inflate the forward dialog.
     */
    public LayoutInflater layoutInflater;

    public BottomSheetDialog numberTypeDialog;
    // Source adapters
    public CallAutocompleteAdapter allCallsAdapter;
    public CallAutocompleteAdapter contactsAdapter;
    public CallAutocompleteAdapter favoritesAdapter;
    public CallAutocompleteAdapter phoneContactsAdapter;

    // Bottom sheet for contact list
    public BottomSheetDialog bottomSheetDialog;
    /**
     * ForwardSourceSelectedListener writes its missing-permission message and settings link here.
     */
    public TextView permissionText;

    /**
     * Dialog to pick a number to send outgoing SMS from.
     */
    public static void showSmsNumberPicker(final VoicemailDetailsFragment fragment) {
        // Builds the list of numbers the user may send from; null entries are skipped, and
        // positions maps each list row back to its index in SMSNumber.smsNumbers.
        final ArrayAdapter<String> numbers = new ArrayAdapter<>(fragment.getActivity(), android.R.layout.select_dialog_item);
        // Only non-null entries become rows, and they keep their list order.
        SMSNumber.smsNumbers.stream().filter(Objects::nonNull).map(SMSNumber::getNumber).forEach(numbers::add);
        // positions holds the original index for each row. For example, smsNumbers [A, null, B]
        // gives rows A and B and positions [0, 2], so tapping row 1 resolves to index 2.
        final List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < SMSNumber.smsNumbers.size(); i++) {
            if (SMSNumber.smsNumbers.get(i) != null)
                positions.add(i);
        }

        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        View dialog = inflater.inflate(R.layout.list_unstyled, null);
        Toolbar toolbar = dialog.findViewById(R.id.toolbar);
        // The layout's own toolbar is hidden because the dialog supplies its title.
        toolbar.setVisibility(View.GONE);
        ListView listView = (ListView) dialog.findViewById(R.id.listView1);
        listView.setAdapter(numbers);

        // With no usable number, no dialog appears and the tap does nothing.
        if (numbers.getCount() != 0) {
            String title = fragment.getString(R.string.sending_sms_using).trim();
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle(title);
            builder.setCancelable(true);
            builder.setView(dialog);
            AlertDialog alert = builder.create();
            listView.setOnItemClickListener((AdapterView.OnItemClickListener) (arg0, arg1, which, arg3) -> {
                // The click position is mapped to its index in SMSNumber.smsNumbers.
                int index = positions.get(which);
                SMSNumber smsNumber = SMSNumber.smsNumbers.get(index);
                String number = smsNumber.getNumber();
                // The index and the number are saved as separate preferences. apply() updates the
                // in-memory values immediately, so the session id built below already uses the new
                // index.
                fragment.preferences.edit().putInt("Saved SMS Number", index).apply();
                fragment.preferences.edit().putString("Default SMS Number", number).apply();

                Bundle bundle = new Bundle();
                bundle.putString("number", fragment.voicemail.fromNumber);
                bundle.putStringArrayList("participants", null);
                bundle.putString("smsani", smsNumber.getNumber());
                // The id is built the same way as in smsClickListener and refreshViews, so all
                // three look up the same conversation.
                String sessionId = StringFormatter.buildSessionId(
                        SharedPreferencesUtility.getSavedSmsNumber(fragment.preferences, "Saved SMS Number"),
                        fragment.voicemail.fromNumber);
                bundle.putString("id", sessionId);
                ((LinphoneActivity) fragment.requireActivity()).chatNumber = fragment.voicemail.fromNumber;
                ((LinphoneActivity) fragment.requireActivity()).getNavController().navigate(R.id.globalActiontTochatAndSMSDetailsFragment, bundle);
                alert.cancel();
            });

            alert.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (AppCompatActivity) getActivity();
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences = getActivity().getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);

        // A missing voicemail sends the fragment back at once, and the early return skips all
        // listener and observer setup.
        voicemail = (Voicemail) getArguments().getSerializable("voicemail");
        if (voicemail == null) {
            this.getActivity().onBackPressed();
            return;
        }
        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));

        // Set listeners
        callbackClickListener = view -> ((LinphoneActivity) requireActivity()).callNumber(this.voicemail.fromNumber);
        smsClickListener = view -> {
            // Show prompt if number is unknown or if the existing conversation is an SMS one
            if (contact == null) {
                showSmsNumberPicker(VoicemailDetailsFragment.this);
            } else {
                String sessionId = StringFormatter.buildSessionId(
                        SharedPreferencesUtility.getSavedSmsNumber(preferences, "Saved SMS Number"), voicemail.fromNumber);
                ConversationsList conversation = ConversationsList.find(sessionId);
                // An existing SMS conversation for this session prompts for the sending number
                // again. No conversation, or a non-SMS one, opens the chat screen directly without
                // the smsani extra.
                if (conversation != null ? conversation.isSms() : false)
                    showSmsNumberPicker(VoicemailDetailsFragment.this);
                else {
                    // Don't show prompt, go directly to conversation
                    Bundle bundle = new Bundle();
                    bundle.putString("number", voicemail.fromNumber);
                    bundle.putStringArrayList("participants", null);
                    String sessionId1 = StringFormatter.buildSessionId(SharedPreferencesUtility.getSavedSmsNumber(preferences, "Saved SMS Number"), voicemail.fromNumber);
                    bundle.putString("id", sessionId1);
                    ((LinphoneActivity) requireActivity()).chatNumber = voicemail.fromNumber;
                    ((LinphoneActivity) requireActivity()).getNavController().navigate(R.id.globalActiontTochatAndSMSDetailsFragment, bundle);
                }
            }
        };
        saveClickListener = view -> {
            // VoicemailHelper runs first with the folder currently shown in VoicemailFragment. The
            // local copy is then retyped to vmail/save and pushed to the view model before the tab
            // refreshes.
            VoicemailHelper.getInstance().updateDeleteVoicemail(getContext(), voicemail, "update", VoicemailFragment.getCurrentFolder());
            VoicemailFragment fragment = VoicemailFragment.getInstance();
            // When no VoicemailFragment instance exists, only the helper call, the snackbar and
            // the back navigation happen.
            if (fragment != null) {
                if (voicemail != null) {
                    voicemail.type = "vmail/save";
                    if(fragment.voicemailViewModel != null)
                        fragment.voicemailViewModel.update(voicemail);
                    fragment.refreshTab(VoicemailFragment.currentTab);
                }
                HapticEngine.vibrate2(HapticEngine.VibrationType.ITEM_DELETION, fragment.getContext());
            }
            ((LinphoneActivity) getActivity()).showSnackbar(0, getString(R.string.saved_voicemail));
            getActivity().onBackPressed();
        };

        forwardClickListener = view -> {
            // Both values are reset on every open, so a pick from an earlier dialog cannot be
            // forwarded.
            contactSelected = false;
            searchQuery = "";
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.forward_voicemail_title);
            View forwardVoicemailView = layoutInflater.inflate(R.layout.dialog_forward_voicemail, null);
            RecyclerView forwardVoicemailRecycler = forwardVoicemailView.findViewById(R.id.contact_data_forward_voicemail);
            forwardVoicemailRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            forwardVoicemailRecycler.setHasFixedSize(true);

            ArrayList<Contact> list = new ArrayList<>();

            ArrayList<Contact> loaded = ServerContact.serverContacts;
            for (int i = 0; i < loaded.size(); i++) {
                // Server contacts whose extension is the empty string are left out of the list.
                if (!"".equals(loaded.get(i).getExtension()))
                    list.add(loaded.get(i));
            }
            // Passing this fragment as the click handler routes a tap on a row to
            // onContactClicked.
            contactAdapter = new ContactAdapter(list, VoicemailDetailsFragment.this, false, null);
            forwardVoicemailRecycler.setAdapter(contactAdapter);
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            searchView = forwardVoicemailView.findViewById(R.id.forwardVoicemailSearch);
            // The search configuration comes from the hosting activity's component.
            SearchableInfo info = searchManager.getSearchableInfo(activity.getComponentName());
            searchView.setSearchableInfo(info);

            try {
                searchView.findViewById(R.id.lv);
            } catch (Exception e) {
                e.printStackTrace();
            }

            SearchView.OnQueryTextListener mQueryListener = new SearchView.OnQueryTextListener() {

                public boolean onQueryTextChange(String query) {
                    // Typing changes the target but neither filters the list nor clears
                    // contactSelected.
                    searchQuery = query;
                return false;
            }

                public boolean onQueryTextSubmit(String query) {
                    // Filters the RecyclerView
                    contactAdapter.getFilter().filter(query);
                    searchQuery = query;
                    contactSelected = false;
                    return false;
                }
            };
            searchView.setOnQueryTextListener(mQueryListener);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping anywhere on the collapsed search view expands it for typing.
                    searchView.setIconified(false);
                }
            });

            // Recycler view should not handle clicks, as the list of contacts is a click handler
            forwardVoicemailRecycler.setClickable(false);
            builder.setView(forwardVoicemailView);

            // The empty listener only makes the dialog create the positive button.
            builder.setPositiveButton(R.string.forward, (dialog, which) -> {
                // Overridden after show() so the dialog is not dismissed without a selected contact
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                // Cancel clears the filter and refreshes the voicemail list without forwarding
                // anything.
                contactAdapter.getFilter().filter("");
                VoicemailFragment mVoicemailFragment = VoicemailFragment.getInstance();
                if (mVoicemailFragment != null)
                    mVoicemailFragment.refresh();
            });

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // getButton returns null until show() has run, which is why the button is fetched only
            // after show.
            Button alertButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            // Setting the button's own listener replaces the dialog's automatic dismiss, so the
            // dialog stays open after the error snackbar.
            alertButton.setOnClickListener(view1 -> {
                // Passing the selected contact to forwardVoicemail()
                if (contactSelected) {

                    if (VoicemailFragment.getCurrentFolder().equals("vmail/new"))
                        VoicemailHelper.getInstance().forwardVoicemail(getContext(), voicemail, searchQuery, VoicemailFragment.getCurrentFolder());
                    else if (VoicemailFragment.getCurrentFolder().equals("vmail/save")) {
                        VoicemailHelper.getInstance().forwardVoicemail(getContext(), voicemail, searchQuery, VoicemailFragment.getCurrentFolder());
                    } else {
                        VoicemailHelper.getInstance().forwardVoicemail(getContext(), voicemail, searchQuery, VoicemailFragment.getCurrentFolder());
                    }
                    ((LinphoneActivity) getActivity()).showSnackbar(-1, getString(R.string.forwarded_voicemail));

                    // The filter is cleared and the voicemail list refreshed before the dialog
                    // closes.
                    contactAdapter.getFilter().filter("");
                    VoicemailFragment mVoicemailFragment = VoicemailFragment.getInstance();
                    if (mVoicemailFragment != null)
                        mVoicemailFragment.refresh();
                    alertDialog.dismiss();
                } else {
                    ((LinphoneActivity) getActivity()).showSnackbar(-1, getString(R.string.forward_voicemail_contact_error));
                }
            });
        };

        contactClickListener = view -> {
            Bundle bundle = new Bundle();
            // This listener is attached only when contact is non-null. The contact is passed
            // serialized, together with whether it is a device contact.
            bundle.putBoolean("FromCallHistory", false);
            bundle.putBoolean("is_phone_contact", contact instanceof PhoneContact);
            bundle.putSerializable("contact", (Serializable) contact);

            ((LinphoneActivity) requireActivity()).getNavController()
                    .navigate(R.id.fromVoicemailDetailsFragmentToContactDetailsFragment, bundle);
        };
        deleteClickListener = view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            {
                builder.setTitle(R.string.delete_voicemail_title);
                builder.setMessage(R.string.delete_voicemail_message);

                // Confirming runs the same sequence as save, but with the "delete" action and the
                // trash type.
                builder.setPositiveButton(R.string.yes, (dialog, i) -> {
                    ((LinphoneActivity) getActivity()).showSnackbar(-1, getString(R.string.deleted_voicemail));
                    VoicemailFragment mVoicemailFragment = VoicemailFragment.getInstance();
                    if (mVoicemailFragment != null) {
                        if (VoicemailFragment.getCurrentFolder().equals("vmail/new"))
                            mVoicemailFragment.clearSelection();
                        else
                            mVoicemailFragment.clearSelection();
                    }

                    // The delete uses the folder shown in VoicemailFragment at the moment of
                    // confirmation.
                    VoicemailHelper.getInstance().updateDeleteVoicemail(getContext(), voicemail, "delete", VoicemailFragment.getCurrentFolder());

                    VoicemailFragment fragment = VoicemailFragment.getInstance();
                    if (fragment != null) {
                        if (voicemail != null) {
                            voicemail.type = "trash";
                            if(fragment.voicemailViewModel != null)
                                fragment.voicemailViewModel.update(voicemail);
                            fragment.refreshTab(VoicemailFragment.currentTab);
                        }
                        HapticEngine.vibrate2(HapticEngine.VibrationType.ITEM_DELETION, fragment.getContext());
                    }
                    ((LinphoneActivity) getActivity()).showSnackbar(0, getString(R.string.deleted_voicemail));
                    getActivity().onBackPressed();
                });
                builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> { /* Don't do anything when clicking cancel */ });

                builder.create().show();
            }
        };

        PresenceAvailabilityViewModel viewModel =
                new ViewModelProvider(requireActivity()).get(PresenceAvailabilityViewModel.class);
        // Entries are keyed by extension. Only the entry matching the current server contact, and
        // only with a non-null value, updates its presence and the circle color; all other keys
        // are ignored.
        viewModel.availabilityLiveData.observe(this, stringHashMap -> {
            Set<String> set = stringHashMap.keySet();

            for (String key : set) {
                String value = stringHashMap.get(key);

                if (contact instanceof ServerContact) {
                    ServerContact serverContact = (ServerContact) contact;
                    if (serverContact.getExtension().equals(key)) {
                        if (value != null) {
                            serverContact.setPresence(value);

                            // Update icon
                            availabilityCircle.setImageResource(contact.getPresenceColor());
                        }
                    }
                }
            }
        });

        viewModel.statusLiveData.observe(this, onlineStatusMap -> {
            if (chatAvailabilityCircle != null) {
                // Chat availability is shown only while the status map contains the server
                // contact's extension. Nothing changes before refreshViews has looked up the
                // circle, or when the contact is not a ServerContact.
                if (contact != null && contact instanceof ServerContact)
                    setAvailabilityVisible(onlineStatusMap.containsKey(contact.getExtension()));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_voicemail_details, container, false);
        // refreshViews runs here with contact still null, and onResume runs it again after the
        // contact lookup.
        binding.contactInitials = getString(R.string.view_contact_information);
        refreshViews();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        // The lookup runs on every resume, so a contact added or removed while this screen was
        // hidden is reflected. No match sets contact back to null.
        Contact tmp = ContactUtility.findContact(voicemail.fromNumber);
        contact = tmp;
        if (tmp != null) {
            // When a match exists, the contact's whole name replaces the stored sender name.
            voicemail.fromName = contact.getWholeName(requireContext());
        }
        refreshViews();

        ((LinphoneActivity) requireActivity()).refreshToolbar();
        ((LinphoneActivity) requireActivity()).refreshStatusBar();
        ((LinphoneActivity) requireActivity()).refreshNavigation();
        super.onResume();
    }

    public boolean hasContactsPermission() {
        // A fragment without a context counts as lacking the permission.
        return getContext() != null
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Controls only the chat availability pair. refreshViews handles the call availability views
     * itself.
     */
    public void setAvailabilityVisible(boolean visible) {
        if (visible) {
            chatAvailabilityIcon.setVisibility(View.VISIBLE);
            chatAvailabilityCircle.setVisibility(View.VISIBLE);
        } else {
            chatAvailabilityIcon.setVisibility(View.GONE);
            chatAvailabilityCircle.setVisibility(View.GONE);
        }
    }

    public void refreshViews() {
        View view = binding.getRoot();
        binding.setContact(contact);
        binding.setVoicemail(voicemail);
        binding.setFromNumber(FormatPhoneNumber.format(voicemail.fromNumber));
        binding.setFromName(" " + voicemail.fromName);
        binding.setLifecycleOwner(this);
        TextView imageInitialsView = view.findViewById(R.id.voicemail_details_image_initials);
        TextView senderNumber = view.findViewById(R.id.voicemail_details_number);
        TextView dotSeparator = view.findViewById(R.id.dot_separator);
        ((LinphoneActivity) requireActivity()).refreshToolbar();
        ((LinphoneActivity) requireActivity()).refreshStatusBar();
        ((LinphoneActivity) requireActivity()).refreshNavigation();
        // The initials view is only shown here, never hidden. The avatar branches below decide its
        // final visibility.
        if (!"".equals(voicemail.getSenderInitials())) {
            imageInitialsView.setVisibility(View.VISIBLE);
        }

        // The dot is set when there is a contact or non-empty sender number text. Otherwise the
        // separator keeps its layout text.
        if (contact != null) {
            dotSeparator.setText("\u00b7");
        } else {
            if (!senderNumber.getText().toString().equals("")) {
                dotSeparator.setText("\u00b7");
            }
        }
        // Set image if one exists, and if the preference is set
        CircleImageView senderPicture = view.findViewById(R.id.voicemail_details_circle_image);
        // Avatar order: a gravatar URL when gravatars are enabled, then the contact's initials,
        // then the voicemail's fromName, and otherwise the default image.
        if (contact != null &&
                contact.getGravitarURL() != null && !contact.getGravitarURL().equals("") && GlideUtility.isGravatarEnabled(getContext())) {
            //Picture available, hide initials
            imageInitialsView.setVisibility(View.GONE);

            // Set gravatar
            GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(getContext());
            request.url = contact.getGravitarURL();
            request.placeholderId = R.color.grayInfoColor;
            request.requestListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    // A failed load shows the initials again. Returning false lets Glide apply its
                    // usual failure handling.
                    imageInitialsView.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            };
            request.imageView = senderPicture;

            GlideUtility.load(request);
        } else if (contact != null &&
                contact.getInitials(getContext()) != null && !contact.getInitials(getContext()).equals("")) {

            imageInitialsView.setVisibility(View.VISIBLE);
            senderPicture.setImageResource(R.color.grayInfoColor);
            imageInitialsView.setText(contact.getInitials(getContext()));

        } else if (voicemail.fromName != null && !voicemail.fromName.equals("") && voicemail.fromName.length() > 0) {
            // This branch only shows the initials view; it sets neither text nor picture here.
            imageInitialsView.setVisibility(View.VISIBLE);

        } else {
            //No name available, hide initials
            imageInitialsView.setVisibility(View.GONE);
            // Set default contact gravatar
            senderPicture.setImageResource(R.drawable.gravitar_default);
        }

        // Set duration
        String duration = "0:00";
        if (voicemail.duration != null && !voicemail.duration.equals("")) {
            // Convert to minutes and seconds
            int seconds = Integer.parseInt(voicemail.duration);
            String secondsString;
            int minutes = seconds / 60;
            seconds = seconds % 60;
            if (seconds < 10) {
                secondsString = "0" + seconds;
            } else {
                secondsString = Integer.toString(seconds);
            }
            duration = minutes + ":" + secondsString;
        }
        binding.setDuration(duration);

        RelativeLayout callbackButton = view.findViewById(R.id.voicemail_details_callback_layout);
        callbackButton.setOnClickListener(callbackClickListener);
        String smsString;
        if (contact == null) {
            smsString = getString(R.string.send_sms);
        } else {
            ConversationsList conversation = ConversationsList.find(StringFormatter.buildSessionId(
                    SharedPreferencesUtility.getSavedSmsNumber(preferences, "Saved SMS Number"), voicemail.fromNumber));
            // Follows the same rule as smsClickListener: no conversation or a non-SMS one offers
            // chat, an SMS conversation offers SMS, and unknown senders always get SMS.
            smsString = (conversation != null ? !conversation.isSms() : true) ? getString(R.string.send_chat_message)
                    : getString(R.string.send_sms);
        }
        binding.smsText.setText(smsString);

        RelativeLayout smsButton = view.findViewById(R.id.voicemail_details_sms_layout);
        smsButton.setOnClickListener(smsClickListener);
        // The button keeps its listener but is hidden while chat is disabled.
        if (!User.chatEnabled(getContext()))
            smsButton.setVisibility(View.GONE);

        RelativeLayout saveButton = view.findViewById(R.id.voicemail_details_save_layout);
        saveButton.setOnClickListener(saveClickListener);
        // In the saved folder, the binding marks this voicemail as already saved.
        if (VoicemailFragment.getCurrentFolder().equals("vmail/save"))
            binding.markSaved();

        RelativeLayout forwardButton = view.findViewById(R.id.voicemail_details_forward_layout);
        forwardButton.setOnClickListener(forwardClickListener);
        // Forward is hidden for residential users and for accounts with voicemail forwarding
        // disabled.
        if (User.user.isResidential || User.isVoicemailForwardDisabled(requireContext()))
            forwardButton.setVisibility(View.GONE);

        RelativeLayout contactButton = view.findViewById(R.id.voicemail_details_contact_layout);


        // These are looked up again on every refresh, so the LiveData observers update the current
        // view.
        availabilityCircle = view.findViewById(R.id.voicemail_details_availability_circle);
        callAvailabilityIcon = view.findViewById(R.id.contact_call_availability);


        chatAvailabilityCircle = view.findViewById(R.id.voicemail_details_chat_availability_circle);
        chatAvailabilityIcon = view.findViewById(R.id.voicemail_chat_availability);

        RelativeLayout existingContactButton = view.findViewById(R.id.voicemail_details_existing_contact);
        RelativeLayout newContactButton = view.findViewById(R.id.voicemail_details_new_contact);

        // A known contact shows the view-contact button and presence. An unknown sender instead
        // shows the buttons for adding the number to a new or existing contact.
        if (contact != null) {
            contactButton.setOnClickListener(contactClickListener);
            contactButton.setVisibility(View.VISIBLE);
            existingContactButton.setVisibility(View.GONE);
            newContactButton.setVisibility(View.GONE);


            // Update presence icon
            availabilityCircle.setImageResource(contact.getPresenceColor());

            setAvailabilityVisible(true);
        } else {
            contactButton.setVisibility(View.GONE);
            existingContactButton.setVisibility(View.VISIBLE);
            newContactButton.setVisibility(View.VISIBLE);

            availabilityCircle.setVisibility(View.GONE);
            callAvailabilityIcon.setVisibility(View.GONE);

            setAvailabilityVisible(false);
        }
        // Both add-contact buttons share one listener class, told apart only by the integer passed
        // in.
        newContactButton.setOnClickListener(new ContactsSheetClickListener(this, 1));
        existingContactButton.setOnClickListener(new ContactsSheetClickListener(this, 0));
        RelativeLayout deleteButton = view.findViewById(R.id.voicemail_details_delete_layout);
        deleteButton.setOnClickListener(deleteClickListener);
        // The delete button is hidden while the trash folder is shown.
        if (VoicemailFragment.getCurrentFolder().equals("trash"))
            deleteButton.setVisibility(View.GONE);
    }

    @Override
    public void onContactClicked(Contact contact) {

        // setQuery with submit true runs onQueryTextSubmit, which filters to this extension and
        // clears contactSelected. The flag must therefore be set after that call.
        searchQuery = contact.getExtension();
        searchView.setQuery(searchQuery, true);
        // Hiding the search view stops later typing from changing searchQuery after the pick.
        searchView.setVisibility(View.GONE);
        contactSelected = true;
    }
}
