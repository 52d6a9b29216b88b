/*
 * Shows a full-height bottom-sheet dialer with an address field, numpad, contact suggestion list,
 * a call button and an add-contact button. Numbers that are typed or picked go through dialNumber,
 * which opens the device dialer for listed emergency numbers when a SIM is ready and otherwise
 * starts a call through LinphoneManager. While a call is up and CallActivity is transferring, the
 * call button instead opens a popup offering an assisted or a blind transfer to the typed number.
 * The static instance points at the sheet from view creation or resume until onPause, and the
 * static isTransferring is copied from CallActivity. A network receiver lives from onStart to
 * onStop or dismiss, and presence updates from an activity-scoped ViewModel patch rows in the
 * suggestion adapter.
 */
package com.lanralin.snapmobileandroid.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.databinding.ItemContactBinding;
import com.lanralin.snapmobileandroid.fragments.adapters.AutocompleteNumberAdapter;
import com.lanralin.snapmobileandroid.fragments.adapters.CallAutocompleteAdapter;
import com.lanralin.snapmobileandroid.helpers.AnalyticsHelper;
import com.lanralin.snapmobileandroid.models.AutocompleteDialogNumber;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.CallStack;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.objects.OnContactItemClicked;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.helpers.NetworkHelper;
import com.lanralin.snapmobileandroid.utilities.uicomponents.DialpadButton;
import com.lanralin.snapmobileandroid.viewModels.PresenceAvailabilityViewModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.fragments.FragmentsAvailable;
import org.linphone.views.AddressAware;
import org.linphone.views.AddressText;
import org.linphone.views.CallButton;
import org.linphone.views.EraseButton;

import app.util2.LogHelper;

public class DialerBottomSheetFragment extends FixedFontBottomSheetDialog
{
	/**
	 * Checked in dialNumber alongside User.user.emergencyNumbers; the match is exact string
	 * equality on the number passed in, so a formatted variant of an entry does not match.
	 */
	public static final String[] EMERGENCY_NUMBERS = {"911", "988"};
	/**
	 * Set in onCreateView and onResume and cleared in onPause, so other code can reach the dialer
	 * through it only while the sheet is showing and resumed.
	 */
	public static DialerBottomSheetFragment instance;
	public View rootView;
	public RecyclerView contactSuggestions;
	public AddressText addressText;
	public CallButton callButton;
	public ImageView addContactButton;
	/**
	 * onResume casts this view to LinearLayout to toggle its visibility, so the layout's numpad
	 * must be a LinearLayout.
	 */
	public AddressAware numpad;
	/**
	 * Built in onCreateView, or in onResume if it is missing, and set to null in onDestroy.
	 * filterSuggestions does nothing while it is null.
	 */
	public CallAutocompleteAdapter autocompleteAdapter;
	/**
	 * Static, so it outlives the fragment. It is copied from CallActivity.isTransferring whenever
	 * contacts are dialed or the buttons refresh.
	 */
	public static boolean isTransferring = false;
	/**
	 * Assigned in onCreateView before the first updateCallButtons, which moves them onto the call
	 * and add-contact buttons according to call state.
	 */
	public View.OnClickListener addContactListener, endCallListener, transferListener;
	/**
	 * Opens the calling-method menu that writes the "calltype.enable" preference read by
	 * updateCallTypeIcon.
	 */
	public ImageButton callingMethodButton;
	/**
	 * Replaced on each showTransferPopup; both transfer handlers dismiss it inside try blocks, so
	 * a failed dismiss is only printed.
	 */
	public BottomSheetDialog transferDialog;

	/**
	 * Keeps the call button enabled only while a network is connected. It is registered in onStart
	 * and unregistered in onStop and dismiss(). The guard drops broadcasts that arrive after the fragment was
	 * detached or before the view exists.
	 */
	public final BroadcastReceiver networkReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (!isAdded() || callButton == null || context == null)
			{
				return;
			}

			boolean isNetworkConnected = NetworkHelper.isNetworkConnected(context);
			callButton.setEnabled(isNetworkConnected);
		}
	};

	/**
	 * Reports the dialer window's focus to LinphoneService. It is added in onCreateView, removed
	 * and re-added in onResume so it is registered once, and removed in onPause, onDestroy and
	 * onDismiss.
	 */
	public final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener = hasFocus -> {
		com.lanralin.snapmobileandroid.utilities.helpers.Log.log("DialerBottomSheetFragment", "hasFocus: " + hasFocus);
		LinphoneService.setDialerFocused(hasFocus);
	};

	/**
	 * True only when a context is given and the SIM state is READY; an absent, locked or unready
	 * SIM gives false, and dialNumber then places even emergency numbers through its normal call
	 * path.
	 */
	public static boolean isSimReady(Context context)
	{
		if (context == null)
		{
			return false;
		}

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * Collects the contact's numbers that are not "" in a fixed order: extension, work, home,
	 * cell. Two or more open a chooser dialog; exactly one is used directly; none does nothing. In
	 * transfer mode the number goes into the address field and the transfer popup opens instead of
	 * a call. Example: a contact with only a work and a cell number gives a two-row chooser with
	 * the work row first.
	 */
	public void dialContact(Contact contact)
	{
		AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();

		if (appCompatActivity == null)
		{
			return;
		}

		// Refreshes the shared flag from CallActivity so the branches below follow the current
		// transfer state, even if the sheet was opened before the transfer began.
		isTransferring = CallActivity.isTransferring;

		// Add any numbers that aren't empty to the dialing list
		ArrayList<AutocompleteDialogNumber> autocompleteDialNumbers = new ArrayList<>();
		if (!"".equals(contact.getExtension()))
		{
			autocompleteDialNumbers.add(new AutocompleteDialogNumber(contact.getExtension(), ContextCompat.getDrawable(appCompatActivity, R.drawable.ic_work)));
		}
		if (!"".equals(contact.getWorkNumber()))
		{
			autocompleteDialNumbers.add(new AutocompleteDialogNumber(contact.getWorkNumber(), ContextCompat.getDrawable(appCompatActivity, R.drawable.ic_work)));
		}
		if (!"".equals(contact.getHomeNumber()))
		{
			autocompleteDialNumbers.add(new AutocompleteDialogNumber(contact.getHomeNumber(), ContextCompat.getDrawable(appCompatActivity, R.drawable.ic_home)));
		}
		if (!"".equals(contact.getCellNumber()))
		{
			autocompleteDialNumbers.add(new AutocompleteDialogNumber(contact.getCellNumber(), ContextCompat.getDrawable(appCompatActivity, R.drawable.ic_call)));
		}

		if (autocompleteDialNumbers.size() > 1)
		{
			final Dialog dialog = new Dialog(appCompatActivity);
			dialog.setTitle(R.string.autocomplete_dialog_title);
			dialog.setContentView(R.layout.dialog_call_autocomplete);

			ListView listView = dialog.findViewById(R.id.lv);
			AutocompleteNumberAdapter autocompleteNumberAdapter = new AutocompleteNumberAdapter((AppCompatActivity) getActivity(), autocompleteDialNumbers);
			listView.setAdapter(autocompleteNumberAdapter);

			listView.setOnItemClickListener((parent, view, position, id) -> {
				AutocompleteDialogNumber autocompleteDialogNumber = (AutocompleteDialogNumber) parent.getItemAtPosition(position);
				String number = autocompleteDialogNumber.getNumber();

				// No call is placed here; the sheet stays open so the transfer popup's handlers
				// can read the number from addressText.
				if (isTransferring)
				{
					addressText.setNumber(number);
					showTransferPopup();
				}
				else
				{
					Log.log("DialerBottomSheetFragment", "Directly starting call with Linphone to " + number);
					dialNumber(number);
					isTransferring = false;
					dismiss();
				}

				// The chooser closes in both branches, but the sheet itself is dismissed only
				// after a direct call.
				dialog.dismiss();
			});

			dialog.setCancelable(true);
			dialog.show();
		}
		else if (autocompleteDialNumbers.size() == 1)
		{
			String number = autocompleteDialNumbers.get(0).getNumber();

			if (isTransferring)
			{
				addressText.setNumber(number);
				showTransferPopup();
			}
			else
			{
				dialNumber(number);
				isTransferring = false;
				dismiss();
			}
		}
	}

	/**
	 * Enabled while any call exists, because the button then ends calls, or when the field holds
	 * text. Example: no core and an empty field disable it.
	 */
	public void updateAddContactEnabled()
	{
		Core core = LinphoneManager.getCoreIfAvailable();

		addContactButton.setEnabled(
			(core != null && LinphoneManager.getInstance().core.getCallsNb() > 0) || !addressText.getUnformattedNumber().equals(""));
	}

	/**
	 * The device-dialer route needs an exact match in either emergency list and a ready SIM.
	 * ACTION_DIAL opens the system dialer with the number filled in rather than placing the call.
	 * Every other number is written through addressText so the call uses its unformatted form;
	 * suggestions are filtered to it, the call is started, and the field is cleared.
	 */
	public void dialNumber(String number)
	{
		LogHelper.logValue("Number dialed is ", number, "DialerBottomSheetFragment");
		if ((User.user.emergencyNumbers.contains(number) || Arrays.asList(EMERGENCY_NUMBERS).contains(number)) && isSimReady(getContext()))
		{
			Log.log("DialerBottomSheetFragment", "Routing user to native dialer");
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + number));
			if (getContext() != null)
			{
				getContext().startActivity(intent);
			}
		}
		else
		{
			addressText.setNumber(number);
			filterSuggestions(addressText.getUnformattedNumber());
			Log.log("DialerBottomSheetFragment", "Number dialed: " + addressText.getUnformattedNumber());
			// The first two arguments are the same unformatted text; the flag is true only when
			// CallActivity is not active.
			LinphoneManager.getInstance().startCall(addressText.getUnformattedNumber(), addressText.getUnformattedNumber(), !CallActivity.isActive());
			// Clearing after the call leaves the field empty when the sheet is used again.
			addressText.clear();
		}
	}

	/**
	 * Does nothing until LinphoneActivity exists and a core is available. With calls in progress,
	 * transfer mode gives the call button the transfer icon and transferListener, and otherwise
	 * the button handles its own click; the add-contact button becomes an always-enabled end-call
	 * button. With no calls, it returns to adding a contact.
	 */
	public void updateCallButtons()
	{
		if (!LinphoneActivity.isInstantiated())
		{
			return;
		}
		// Copies CallActivity's flag on every refresh, so the transfer button appears or
		// disappears as that activity changes mode.
		isTransferring = CallActivity.isTransferring;
		Core core = LinphoneManager.getCoreIfAvailable();
		if (core == null)
		{
			return;
		}
		if (core.getCallsNb() > 0)
		{
			if (isTransferring)
			{
				callButton.setImageResource(R.drawable.floating_transfer_button);
				callButton.setExternalClickListener(transferListener);
			}
			else
			{
				updateCallTypeIcon();
				callButton.setOnClickListener(callButton);
			}
			addContactButton.setEnabled(true);
			addContactButton.setImageResource(R.drawable.ic_close);
			addContactButton.setOnClickListener(endCallListener);
		}
		else
		{
			callButton.setOnClickListener(callButton);
			updateCallTypeIcon();
			// Disabled first, then updateAddContactEnabled enables it only if the field has text,
			// since no call exists in this branch.
			addContactButton.setEnabled(false);
			addContactButton.setImageResource(R.drawable.contact_add);
			addContactButton.setOnClickListener(addContactListener);
			updateAddContactEnabled();
		}

		updateCallTypeIcon();
	}

	/**
	 * Builds a bottom sheet with two options, both of which target the number in addressText.
	 * Assisted sets CallStack's flag and clicks the call button, refreshes CallActivity's calls
	 * and closes both sheets. Blind transfers the current call, or else the first call, to the
	 * parsed address, hangs up through LinphoneActivity, resets the transfer flag and closes both
	 * sheets. Nothing is shown when the fragment has no activity.
	 */
	public void showTransferPopup()
	{
		Log.log("DialerBottomSheetFragment", "selectAssistedOrBlindTransfer");
		FragmentActivity activity = (FragmentActivity) getActivity();
		if (activity == null)
		{
			return;
		}

		Log.log("DialerBottomSheetFragment", "Bypassed activity check");

		View view = getActivity().getLayoutInflater().inflate(R.layout.call_transfer_popup, null);

		LinearLayout assistedTransferButton = view.findViewById(R.id.call_transfer_popup_assisted_transfer);
		assistedTransferButton.setOnClickListener(view1 -> {
			Core core = LinphoneManager.getCoreIfAvailable();
			if (core == null)
			{
				return;
			}

			// create assisted transfer
			Call call;
			// The current call is preferred. Otherwise the first call is used, if any.
			if (core.getCurrentCall() != null)
				call = core.getCurrentCall();
			else
				call = core.getCalls().length > 0 ? core.getCalls()[0] : null;

			if (call == null)
				return;

			// The flag is set before performClick so it is already visible while the click runs.
			CallStack.getInstance().assistedTransfer = true;
			// Installs the button as its own click listener before clicking, the same setup
			// updateCallButtons uses outside transfer mode.
			callButton.setOnClickListener(callButton);
			callButton.performClick();

			try
			{
				transferDialog.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			addressText.clear();
			// CallActivity is refreshed only when it has a live instance.
			if (CallActivity.instance != null)
			{
				CallActivity.instance.refreshCalls();
			}

			dismiss();
		});

		LinearLayout blindTransferButton = view.findViewById(R.id.call_transfer_popup_blind_transfer);
		blindTransferButton.setOnClickListener(view12 -> {
			Core core = LinphoneManager.getInstance().core;

			if (core != null)
			{
				Call call;
				if (core.getCurrentCall() != null)
					call = core.getCurrentCall();
				else
					call = core.getCalls().length > 0 ? core.getCalls()[0] : null;

				if (call == null)
					return;

				Log.log("DialerBottomSheetFragment", "Transferring to " + addressText.getUnformattedNumber().trim());

				// An empty or unparseable address leaves the call untouched and the sheets open.
				Address address = core.interpretUrl(addressText.getUnformattedNumber().trim(), false);
				if (address == null || addressText.getUnformattedNumber().trim().isEmpty())
					return;
				// When the core is null the transfer step is skipped, but the hang-up, clearing
				// and dismissal below still run.
				call.transferTo(address);
			}


			LinphoneActivity linphoneActivity = LinphoneActivity.instance;
			if (linphoneActivity != null)
				linphoneActivity.hangUp();

			try
			{
				transferDialog.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			addressText.clear();
			// Resets the shared flag so the sheet is back in normal dialing mode until
			// updateCallButtons copies CallActivity's flag again.
			isTransferring = false;

			dismiss();
		});

		try
		{
			// A new dialog is created each time. The window's background and gravity are set after
			// show(), and any exception here is only logged, leaving no popup.
			transferDialog = new BottomSheetDialog(activity);
			transferDialog.setContentView(view);

			transferDialog.show();
			transferDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			transferDialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		catch (Exception e)
		{
			Log.log("DialerBottomSheetFragment", "selectAssistedOrBlindTransfer: " + e.getMessage());
		}
	}

	/**
	 * Maps the "calltype.enable" preference written by the calling-method menu to the call
	 * button's icon: 0 for the app, 1 for the phone, 2 for asking; any other value leaves the icon
	 * as it was. When LinphoneActivity.simPhoneNumber is null, the close icon overrides the
	 * choice. Does nothing without a context or a call button.
	 */
	public void updateCallTypeIcon()
	{
		Context context = getContext();
		if (context != null)
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			int callTypePreference = SharedPreferencesUtility.getInt(preferences, "calltype.enable");

			FloatingActionButton callView = callButton;

			if (callView != null)
			{
				switch (callTypePreference)
				{
					case 0: //Application is selected
						callView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_phone_white_24dp));
						break;
					case 1: //Phone is selected
						callView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_phone_forward_white_24dp));
						break;
					case 2: //Ask user
						callView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close));
						break;
					default:
				}
				if (LinphoneActivity.simPhoneNumber == null)
					callButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close));
			}
		}
	}

	/**
	 * Filter suggestions by input text
	 *
	 * @param inputText text the suggestions are filtered by
	 */
	public void filterSuggestions(String inputText)
	{
		// The adapter is missing before onCreateView builds it and after onDestroy clears it, so
		// calls at those times are ignored.
		if (autocompleteAdapter == null)
		{
			return;
		}

		autocompleteAdapter.contactFilter.filter(inputText);
	}

	/**
	 * Observes the activity-scoped PresenceAvailabilityViewModel with the fragment as lifecycle
	 * owner. Each extension-to-presence entry in an availability update is applied through
	 * updateContactPresence, and a status change only redraws the adapter.
	 */
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		PresenceAvailabilityViewModel model = new ViewModelProvider(requireActivity()).get(PresenceAvailabilityViewModel.class);

		model.availabilityLiveData.observe(this, callbackHashMap -> {
			for (String contactExtension : callbackHashMap.keySet())
			{
				String presence = callbackHashMap.get(contactExtension);
				updateContactPresence(presence, contactExtension);

			}
		});

		model.statusLiveData.observe(this, observable -> {
			if (autocompleteAdapter != null)
			{
				autocompleteAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Wires up the sheet. addressText is found first because the erase, call and numpad widgets
	 * bind to it. The adapter is built only if one is missing, the listeners are created before
	 * updateCallButtons installs them, the "SipUri" and "DisplayName" arguments prefill the field,
	 * and instance is set at the end.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AnalyticsHelper.getInstance().logScreenView("Dialer", DialerBottomSheetFragment.class.getName());
		rootView = inflater.inflate(R.layout.dialer, container, false);

		// The inner sheet starts expanded. If it is dragged to STATE_HIDDEN, dismiss() ends the
		// fragment, which also unregisters the network receiver.
		BottomSheetBehavior<RelativeLayout> BSC = BottomSheetBehavior.from(rootView.findViewById(R.id.bottom_sheet_layout));
		BSC.setState(BottomSheetBehavior.STATE_EXPANDED);
		BSC.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
		{

			@Override
			public void onStateChanged(@NonNull View view, int newState)
			{
				Log.log("DialerBottomSheetFragment", "onStateChanged, newState: " + newState);

				if (newState == BottomSheetBehavior.STATE_HIDDEN)
				{
					dismiss();
				}
			}

			@Override
			public void onSlide(@NonNull View view, float slideOffset)
			{

			}
		});

		addressText = rootView.findViewById(R.id.address);
		addressText.setDialerBottomSheetFragment(this);

		EraseButton eraseButton = rootView.findViewById(R.id.erase);
		eraseButton.setAddressWidget(addressText);

		callButton = rootView.findViewById(R.id.call);
		callButton.setAddressWidget(addressText);

		updateCallTypeIcon();

		numpad = rootView.findViewById(R.id.numpad);

		if (numpad != null)
		{
			numpad.setAddressWidget(addressText);
			// DialpadButton's binding is static, so every dialpad button targets the field bound
			// most recently; onResume binds it again for that reason.
			DialpadButton.setAddressWidget(addressText);
		}

		ImageButton closeButton = rootView.findViewById(R.id.close);

		contactSuggestions = rootView.findViewById(R.id.call_contact_suggestions);
		contactSuggestions.setLayoutManager(new LinearLayoutManager(getContext()));
		contactSuggestions.setHasFixedSize(true);

		if (autocompleteAdapter == null)
		{
			// When User.user.isResidential is false, server, shared and personal server contacts
			// come first, then phone contacts if they are loaded. Otherwise phone contacts and
			// server contacts are used. ArrayList.sort is stable, so this insertion order only
			// settles ties under ContactComparator(1, true).
			ArrayList<Contact> dialerSuggestions = new ArrayList<>();
			if (!User.user.isResidential)
			{
				dialerSuggestions.addAll(ServerContact.serverContacts);
				dialerSuggestions.addAll(ServerContact.sharedContacts);
				dialerSuggestions.addAll(ServerContact.myContacts);
				if (PhoneContact.myPhoneContacts != null)
				{
					dialerSuggestions.addAll(PhoneContact.myPhoneContacts);
				}
			}
			else
			{
				if (PhoneContact.myPhoneContacts != null)
				{
					dialerSuggestions.addAll(PhoneContact.myPhoneContacts);
				}
				dialerSuggestions.addAll(ServerContact.serverContacts);
			}
			dialerSuggestions.sort(new ContactComparator(1, true));

			OnContactItemClicked onContactItemClicked = this::dialContact;
			autocompleteAdapter = new CallAutocompleteAdapter(dialerSuggestions, onContactItemClicked, null);
		}
		// Filtering with empty text sets up the list for an empty field before any digit is typed.
		autocompleteAdapter.contactFilter.filter("");
		contactSuggestions.setAdapter(autocompleteAdapter);

		addContactButton = rootView.findViewById(R.id.add_contact);
		// Starts disabled while a call exists; updateCallButtons below sets its state again right
		// away.
		addContactButton.setEnabled(!(LinphoneActivity.isInstantiated() && LinphoneManager.getCoreIfAvailable() != null
			&& LinphoneManager.getInstance().core.getCallsNb() > 0));

		// Opens the contacts list in edit mode with the typed number passed as "SipAddress".
		addContactListener = v -> {
			LinphoneActivity linphoneActivity = LinphoneActivity.instance;
			String unformattedNumber = addressText.getUnformattedNumber();
			Bundle extras = new Bundle();
			extras.putBoolean("EditOnClick", true);
			extras.putString("SipAddress", unformattedNumber);
			linphoneActivity.changeFragment(FragmentsAvailable.CONTACTS_LIST, extras);
		};

		endCallListener = v -> {
			LinphoneActivity linphoneActivity = LinphoneActivity.instance;
			linphoneActivity.hangUp();
		};

		transferListener = view -> showTransferPopup();

		closeButton.setOnClickListener(view -> {
			isTransferring = false;
			dismiss();
		});

		updateCallButtons();

		// Lets a caller open the sheet with a number and an optional display name already filled
		// in; suggestions are filtered to that number immediately.
		if (getArguments() != null)
		{
			String sipUri = getArguments().getString("SipUri");
			String displayName = getArguments().getString("DisplayName");

			addressText.setNumber(sipUri);
			filterSuggestions(addressText.getUnformattedNumber());

			if (displayName != null)
			{
				addressText.setDisplayedName(displayName);
			}
		}

		// Action buttons for selecting for the calling method for the current dialed number
		callingMethodButton = rootView.findViewById(R.id.dialpad_select_calling_method);

		// Builds the menu through a themed wrapper and shows it with MenuPopupHelper so icons
		// appear. Item clicks still reach the PopupMenu listener because that popup owns the same
		// MenuBuilder.
		callingMethodButton.setOnClickListener(view -> {
			Context wrapper = new ContextThemeWrapper(requireContext(), R.style.CustomPopupTheme);
			PopupMenu popup = new PopupMenu(wrapper, callingMethodButton);
			MenuBuilder menuBuilder = (MenuBuilder) popup.getMenu();
			(new SupportMenuInflater(wrapper)).inflate(R.menu.dialer_calling_type_menu, menuBuilder);

			// Add icon color to the menu and add the SNAPmobileAndroid to the call from
			for (int i = 0; i < menuBuilder.size(); ++i)
			{
				// 222 of 255 makes each menu icon about 87 percent opaque.
				menuBuilder.getItem(i).getIcon().setAlpha(222);
			}
			MenuItem appCallingMethod = menuBuilder.findItem(R.id.call_type_app);
			appCallingMethod.setTitle(getResources().getString(R.string.call_with) + " " + "SNAPmobile");

			// Handle calling method menu selections
			popup.setOnMenuItemClickListener(item -> {
				Activity activity = getActivity();
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
				// Phone stores 1 only when simPhoneNumber is non-empty; otherwise an alert appears
				// and the preference is unchanged. Ask stores 2, and app or any other item stores
				// 0. The icon is refreshed in every case.
				switch (item.getItemId())
				{
					case R.id.call_type_phone: // Call from phone is selected
						if (LinphoneActivity.simPhoneNumber != null && !LinphoneActivity.simPhoneNumber.equals(""))
							preferences.edit().putInt("calltype.enable", 1).apply();
						else if (getContext() != null)
						{
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
							alertDialogBuilder.setTitle(R.string.no_sim_title);
							alertDialogBuilder.setMessage(R.string.no_sim_body);
							alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
							alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
							alertDialogBuilder.setCancelable(false);
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
						break;
					case R.id.call_type_ask: // Ask user is selected
						preferences.edit().putInt("calltype.enable", 2).apply();
						break;
					case R.id.call_type_app: // Call from SNAPmobileAndroid is selected
					default:
						preferences.edit().putInt("calltype.enable", 0).apply();
						break;
				}

				updateCallTypeIcon();
				return true;
			});
			MenuPopupHelper menuHelper = new MenuPopupHelper(wrapper, menuBuilder, callingMethodButton);
			menuHelper.setForceShowIcon(true);
			menuHelper.show();
		});
		// Hide the button while there is an active call
		Core core = LinphoneManager.getCoreIfAvailable();
		// Hidden only when a core exists, simPhoneNumber is non-null and a call is in progress;
		// visible otherwise.
		if (core != null && LinphoneActivity.simPhoneNumber != null
			&& core.getCallsNb() != 0)
		{
			callingMethodButton.setVisibility(View.GONE);
		}
		else
		{
			callingMethodButton.setVisibility(View.VISIBLE);
		}

		// Set here as well as in onResume, so the reference exists before the first resume.
		instance = this;

		// add focus change listener to check if the dialer is in focus
		rootView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);

		return rootView;
	}

	/**
	 * Dropping the adapter makes the next view creation rebuild suggestions from the current
	 * contact lists. A failed listener removal, for instance with no rootView, is only printed.
	 */
	@Override
	public void onDestroy()
	{
		autocompleteAdapter = null;
		try
		{
			rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Focus is reported as false explicitly because the window-focus callback has just been
	 * removed and cannot report it. The dismissal is then forwarded to the activity if it
	 * implements OnDismissListener.
	 */
	@Override
	public void onDismiss(@NonNull DialogInterface dialog)
	{
		try
		{
			rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		LinphoneService.setDialerFocused(false);
		super.onDismiss(dialog);
		Activity activity = getActivity();
		if (activity instanceof DialogInterface.OnDismissListener)
		{
			((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
		}
	}

	/**
	 * Clears instance first so nothing reaches a paused dialer, then stops focus reporting.
	 */
	@Override
	public void onPause()
	{
		instance = null;

		try
		{
			rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onPause();
	}

	/**
	 * Sets the LinphoneActivity window to pan with the keyboard hidden, hides the numpad in
	 * landscape on non-tablets, refreshes the call buttons, and consumes any number intercepted by
	 * LinphoneActivity. That number fills the field and is dialed only if the resource flag allows
	 * it and autoCallBlocked is false, then it is cleared so it is handled once.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		instance = this;

		try
		{
			rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
			rootView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (LinphoneActivity.isInstantiated())
		{
			Activity activity = LinphoneActivity.instance;
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
			!getResources().getBoolean(R.bool.isTablet))
		{
			((LinearLayout) numpad).setVisibility(View.GONE);
		}
		else
		{
			((LinearLayout) numpad).setVisibility(View.VISIBLE);
		}

		updateCallButtons();

		if (LinphoneActivity.isInstantiated() && LinphoneActivity.interceptedNumber != null)
		{

			addressText.setNumber(LinphoneActivity.interceptedNumber);
			filterSuggestions(addressText.getUnformattedNumber());
			LinphoneActivity activity = LinphoneActivity.instance;

			boolean autoStartCall = getResources().getBoolean(R.bool.automatically_start_intercepted_outgoing_gsm_call);
			if (!activity.autoCallBlocked && autoStartCall)
			{
				dialNumber(LinphoneActivity.interceptedNumber);
			}
			LinphoneActivity.interceptedNumber = null;
		}

		// This rebuild draws on server, shared, personal and phone contacts when
		// User.user.isResidential is false, and on phone and personal server contacts otherwise,
		// sorted the same way as in onCreateView.
		if (autocompleteAdapter == null)
		{
			ArrayList<Contact> callSuggestions;
			if (!User.user.isResidential)
			{
				callSuggestions = new ArrayList<>(ServerContact.serverContacts);
				callSuggestions.addAll(ServerContact.sharedContacts);
				callSuggestions.addAll(ServerContact.myContacts);
				callSuggestions.addAll(PhoneContact.myPhoneContacts);
			}
			else
			{
				callSuggestions = new ArrayList<>(PhoneContact.myPhoneContacts);
				callSuggestions.addAll(ServerContact.myContacts);
			}

			callSuggestions.sort(new ContactComparator(1, true));

			OnContactItemClicked onContactItemClicked = this::dialContact;

			autocompleteAdapter = new CallAutocompleteAdapter(callSuggestions, onContactItemClicked, null);
			// The view already exists here, so the new adapter is attached immediately.
			contactSuggestions.setAdapter(autocompleteAdapter);
		}

		filterSuggestions(addressText.getUnformattedNumber());

		// Binds the static DialpadButton target again on each resume so the buttons type into this
		// sheet's field.
		if (numpad != null)
		{
			numpad.setAddressWidget(addressText);
			DialpadButton.setAddressWidget(addressText);
		}
	}

	/**
	 * Registers for connectivity changes each time the sheet starts; from TIRAMISU on, the
	 * receiver is registered as not exported.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		Context context = getContext();
		if (context != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_NOT_EXPORTED);
			}
			else
			{
				context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
			Log.log("DialerBottomSheetFragment", "Register network receiver");
		}
	}

	@Override
	public void onStop()
	{
		unregisterNetworkReceiver();
		super.onStop();
	}

	/**
	 * An IllegalArgumentException from unregistering a receiver that is not registered is caught
	 * and logged, so calling this from both dismiss and onStop is harmless.
	 */
	private void unregisterNetworkReceiver()
	{
		Context context = getContext();
		if (context != null)
		{
			try
			{
				context.unregisterReceiver(networkReceiver);
			}
			catch (IllegalArgumentException e)
			{
				Log.log("DialerBottomSheetFragment", "Receiver already unregistered or not registered");
			}
		}
	}

	/**
	 * A close through here unregisters the receiver before the parent dismisses; a close by back
	 * or outside tap is covered by onStop. A second unregister only logs the failure.
	 */
	@Override
	public void dismiss()
	{
		unregisterNetworkReceiver();
		super.dismiss();
	}

	/**
	 * Closes the sheet when a further call is dialed from it during a call, so the call screen
	 * shows again.
	 */
	public void dismissForNewCall()
	{
		dismiss();
	}

	/**
	 * When the dialog shows, the sheet container is set to the full display height from
	 * Resources.getSystem(), expanded, and made non-draggable, so it cannot be swiped away and
	 * closes only through its own controls. Example: on a display 2400 pixels high the container
	 * is 2400 pixels tall.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		//full screen height is set on runtime
		dialog.setOnShowListener(dialog1 -> {
			BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog1;
			FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.lanralin.snapmobileandroid.R.id.design_bottom_sheet);
			if (bottomSheet != null)
			{
				BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
				ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
				int height = Resources.getSystem().getDisplayMetrics().heightPixels;
				if (layoutParams != null)
				{
					layoutParams.height = height;
				}
				bottomSheet.setLayoutParams(layoutParams);
				behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				behavior.setDraggable(false);
			}
		});

		return dialog;
	}

	/**
	 * Copies the adapter's current list and finds the first ServerContact whose extension equals
	 * the given one; with no match nothing happens. The copy holds the same objects, so
	 * setPresence changes the adapter's item in place. The list is resubmitted, and the row on
	 * screen, if any, is rebound on the UI thread so it shows the new presence.
	 */
	private void updateContactPresence(@NonNull String presence, @NonNull String contactExtension)
	{
		// Locks on the fragment so presence updates that arrive together are applied one after
		// another.
		synchronized (this)
		{
			Log.log("DialerBottomSheetFragment", "Updating presence " + presence + " for contact " + contactExtension);

			ArrayList<Contact> contacts = new ArrayList<>(autocompleteAdapter.getCurrentList());

			Contact contact = null;
			int position = 0;
			for (int i = 0; i < contacts.size(); i++)
			{
				Contact temp = contacts.get(i);
				if (temp instanceof ServerContact && ((ServerContact) temp).getExtension().equals(contactExtension))
				{
					position = i;
					contact = temp;
					break;
				}
			}

			if (contact != null)
			{
				ServerContact serverContact = (ServerContact) contact;
				serverContact.setPresence(presence);
				contacts.set(position, contact);

				Log.log("DialerBottomSheetFragment", "Submitting presence update to dialer list");
				autocompleteAdapter.submitList(contacts);

				CallAutocompleteAdapter.Holder holder = (CallAutocompleteAdapter.Holder) contactSuggestions.findViewHolderForAdapterPosition(position);

				Contact finalContact = contact;
				if (holder != null)
				{
					Activity activity = LinphoneActivity.instance;
					activity.runOnUiThread(() -> {
						ItemContactBinding binding = holder.binding;
						binding.setContact((ServerContact) finalContact);
						binding.executePendingBindings();
					});
				}
			}
		}
	}
}
