/*
 * Runs the dialer tab. It ties one address field to the erase button, the call button and the
 * numpad. The call button's icon follows the stored "calltype.enable" choice. While a call is
 * being transferred, the button instead opens a bottom sheet offering assisted or blind transfer.
 * On each resume it takes the number held in LinphoneActivity.interceptedNumber, either opens the
 * system dialer with it or places the call, and then clears it. Window focus changes reach
 * LinphoneService only while a focus listener is attached; it is added on create and resume and
 * removed on pause and destroy.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.CallStack;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.uicomponents.DialpadButton;

import java.util.Arrays;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.views.AddressAware;
import org.linphone.views.AddressText;
import org.linphone.views.CallButton;
import org.linphone.views.EraseButton;

/**
 * State is spread over static fields here and in LinphoneActivity and CallActivity, so the views
 * built in onCreateView must exist before onResume or updateCallButton use them.
 */
public class DialerFragment extends Fragment
{
	public View rootView;
	public CallButton callButton;
	public AddressText addressText;
	/**
	 * Typed as AddressAware but cast to LinearLayout in onResume, so the numpad view in the layout
	 * must be a LinearLayout.
	 */
	public AddressAware numpad;
	public ImageButton callingMethodButton;
	/**
	 * Static, so it is shared by every instance. It is copied from CallActivity.isTransferring and
	 * set back to false after a blind transfer.
	 */
	public static boolean inCallTransfer;
	public View.OnClickListener transferClickListener;
	/**
	 * A new dialog is built on each call to selectAssistedOrBlindTransfer, and the transfer
	 * handlers dismiss whichever dialog this field holds at that moment.
	 */
	public BottomSheetDialog transferDialog;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_dialer, container, false);

		addressText = rootView.findViewById(R.id.address);

		EraseButton erase = rootView.findViewById(R.id.erase);
		// The erase button, call button and numpad all act on this same addressText, so typed
		// digits, erasing and dialing share one number.
		erase.setAddressWidget(addressText);

		callButton = rootView.findViewById(R.id.call);
		callButton.setAddressWidget(addressText);
		updateCallIcon();
		
		numpad = rootView.findViewById(R.id.numpad);
		if (numpad != null) {
			numpad.setAddressWidget(addressText);
			// DialpadButton.setAddressWidget is called on the class, not on an instance; onResume
			// repeats it so it points at this fragment's field again.
			DialpadButton.setAddressWidget(addressText);
		}

		// Built once here. It is only attached to the call button while a transfer is in progress,
		// and it opens the assisted or blind choice.
		transferClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				selectAssistedOrBlindTransfer(view);
			}
		};

		// This static flag is read once here. updateCallButton reads it again on each resume while
		// LinphoneActivity.isInstantiated() holds.
		inCallTransfer = CallActivity.isTransferring;

		if (inCallTransfer)
		{
			callButton.setExternalClickListener(transferClickListener);
		}

		updateCallButton();

		callingMethodButton = rootView.findViewById(R.id.dialpad_select_calling_method);
		// Sets the selector button's transparency to 0.54f.
		callingMethodButton.setAlpha(0.54f);
		callingMethodButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				PopupMenu popup = new PopupMenu(getActivity(), callingMethodButton);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.dialer_calling_type_menu, popup.getMenu());
				for(int i = 0; i < popup.getMenu().size(); i++)
				{
					// Drawable alpha runs from 0 to 255, so 222 is about 87% opaque.
					popup.getMenu().getItem(i).getIcon().setAlpha(222);
				}

				String appCallString = getResources().getString(R.string.call_with);
				popup.getMenu().findItem(R.id.call_type_app).setTitle(appCallString + " SNAPmobile");

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// This is the same default preference store that updateCallIcon reads
						// "calltype.enable" from.
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
						int id = item.getItemId();
						
						if (id == R.id.call_type_phone) {
							// The phone call type is stored only when LinphoneActivity.simPhoneNumber is
							// non-null and non-empty. Otherwise the dialog shows, the stored type
							// stays as it was, and updateCallIcon still runs.
							if (LinphoneActivity.simPhoneNumber != null && !LinphoneActivity.simPhoneNumber.equals(""))
							{
								prefs.edit().putInt("calltype.enable", 1).apply();
							}
							else
							{
								if(getContext() != null)
								{
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

									// set title
									alertDialogBuilder.setTitle(R.string.no_sim_title);

									// set dialog message
									alertDialogBuilder
											.setMessage(R.string.no_sim_body)
											.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
												}
											})
											.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
												}
											});

									// The dialog cannot be cancelled by tapping outside it. Both
									// buttons only dismiss it, so the stored type is left
									// unchanged.
									alertDialogBuilder.setCancelable(false);

									// create alert dialog
									AlertDialog alertDialog = alertDialogBuilder.create();

									// show it
									alertDialog.show();
								}
							}

						} else if (id == R.id.call_type_ask) {
							prefs.edit().putInt("calltype.enable", 2).apply();
						} else {
							// Any other item, including call_type_app, stores 0.
							prefs.edit().putInt("calltype.enable", 0).apply();
						}

						updateCallIcon();

						return true;
					}
				});

				// The popup is shown through MenuPopupHelper with icons forced on, not with
				// popup.show(), which does not show icons in overflow-style menus.
				MenuPopupHelper menuHelper = new MenuPopupHelper(
						requireContext(),
						(MenuBuilder) popup.getMenu(),
						callingMethodButton);

				menuHelper.setForceShowIcon(true);
				menuHelper.show();

			}
		});

		Core core = LinphoneManager.getCore();
		// The calling-method selector stays visible unless the core and LinphoneActivity.simPhoneNumber are
		// both present and a call is in progress.
		if(core == null || LinphoneActivity.simPhoneNumber == null || core.getCallsNb() == 0) {
			callingMethodButton.setVisibility(View.VISIBLE);
		} else {
			callingMethodButton.setVisibility(View.GONE);
		}

		// onResume removes and re-adds this listener, so registration also follows the later
		// lifecycle.
		rootView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);

		return rootView;
	}

	@Override
	public void onDestroy() {
		try {
			// A failure here is only printed, so super.onDestroy still runs.
			rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		try {
			// As in onDestroy, a failed removal must not stop super.onPause.
			rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	public final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			Log.debug("DialerBottomSheetFragment", "hasFocus: " + hasFocus);
			LinphoneService.setWindowFocus(hasFocus);
		}
	};


	@Override
	public void onResume()
	{
		super.onResume();

		// Removing it before adding keeps it registered only once, because onCreateView already
		// added it before the first resume.
		rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
		rootView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);

		if (LinphoneActivity.isInstantiated())
		{
			Activity activity = LinphoneActivity.instance;
			// Keeps the soft keyboard hidden, and pans the window rather than resizing it when
			// input shows.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		// The numpad is hidden only on a non-tablet in landscape. Tablets always show it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !getResources().getBoolean(R.bool.isTablet))
		{
			((LinearLayout) numpad).setVisibility(View.GONE);
		}
		else
		{
			((LinearLayout) numpad).setVisibility(View.VISIBLE);
		}

		// Runs again on each resume because the transfer state and the call count may have changed
		// while the fragment was away.
		updateCallButton();

		if (LinphoneActivity.isInstantiated())
		{
			// A static handoff set outside this fragment. It is cleared after handling whether or
			// not a call started, so each intercepted number is acted on only once.
			String dialedNumber = LinphoneActivity.interceptedNumber;

			if (dialedNumber != null)
			{
				addressText.setNumber(dialedNumber);

				LinphoneActivity linphoneActivity = LinphoneActivity.instance;
				// Auto-dialing happens only when the resource flag allows it and
				// LinphoneActivity.instance.autoCallBlocked is false. Numbers in the user's emergency list or in
				// EMERGENCY_NUMBERS open the system dialer with the number filled in (ACTION_DIAL
				// does not place the call), but only if the SIM is ready. Every other number is
				// dialed here.
				if (!linphoneActivity.autoCallBlocked && getResources().getBoolean(R.bool.automatically_start_intercepted_outgoing_gsm_call))
				{
					// emergency numbers go to the system dialer when the SIM is ready
					if ((User.user.emergencyNumbers.contains(dialedNumber) || Arrays.asList(DialerBottomSheetFragment.EMERGENCY_NUMBERS).contains(dialedNumber))
							&& DialerBottomSheetFragment.isSimReady(getContext()))
					{
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + dialedNumber));
						requireContext().startActivity(intent);

					}
					else
					{
						//start call
						addressText.setNumber(dialedNumber);
						Log.debug("DialerFragment", "Number dialed: " + addressText.getUnformattedNumber());
						// The call is placed with the unformatted form of the field. The last
						// argument is true only when CallActivity is not active.
						LinphoneManager.getInstance().newOutgoingCall(addressText.getUnformattedNumber(), addressText.getUnformattedNumber(), !CallActivity.isActive());
						// The field is cleared after the call is placed, so the number does not
						// stay in the dialer.
						addressText.clear();
					}
				}
				LinphoneActivity.interceptedNumber = null;
			}
		}

		if (numpad != null) {
			numpad.setAddressWidget(addressText);
			DialpadButton.setAddressWidget(addressText);
		}
	}

	/**
	 * Does nothing unless LinphoneActivity is instantiated and the core exists. With at least one
	 * call and a transfer in progress, the button gets transferClickListener. Otherwise it gets
	 * its own handler back.
	 */
	public void updateCallButton()
	{
		if (LinphoneActivity.isInstantiated())
		{
			inCallTransfer = CallActivity.isTransferring;
			Core core = LinphoneManager.getCore();
			if (core != null) {
				if (core.getCallsNb() > 0) {
					if (inCallTransfer) {
						callButton.setImageResource(2131231207);
						callButton.setExternalClickListener(transferClickListener);

					} else {
						updateCallIcon();
						// Passing callButton as its own listener undoes any transfer listener
						// attached earlier.
						callButton.setOnClickListener(callButton);
					}
				} else {
					callButton.setOnClickListener(callButton);
					updateCallIcon();
				}
				updateCallIcon();
			}
		}
	}

	/**
	 * Reads "calltype.enable" through SharedPreferencesUtility.getIntSafe and maps 0, 1 and 2 each
	 * to its own drawable. Any other value leaves the current drawable. Nothing happens while the
	 * fragment has no context or callButton is still null.
	 */
	public void updateCallIcon() {

		Context context = getContext();

		if(context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int callType = SharedPreferencesUtility.getIntSafe(prefs, "calltype.enable");
			if(callButton != null) {
				switch (callType) {
					case 0:
						callButton.setImageDrawable(ContextCompat.getDrawable(context, 2131231110));
						break;
					case 1:
						callButton.setImageDrawable(ContextCompat.getDrawable(context, 2131231243));
						break;
					case 2:
						callButton.setImageDrawable(ContextCompat.getDrawable(context, 2131231094));
						break;
				}

				// This runs after the switch, so a null LinphoneActivity.simPhoneNumber overrides the stored
				// type and shows the same drawable as type 2.
				if(LinphoneActivity.simPhoneNumber == null) {
					callButton.setImageDrawable(ContextCompat.getDrawable(context, 2131231094));
				}

			}
		}

	}

	private void selectAssistedOrBlindTransfer(View v)
	{
		FragmentActivity activity = getActivity();
		if (activity == null) return;

		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		// Inflated with no parent because the BottomSheetDialog supplies the container in
		// setContentView.
		View view = layoutInflater.inflate(R.layout.call_transfer_popup, null);

		LinearLayout assistedTransfer = view.findViewById(R.id.call_transfer_popup_assisted_transfer);
		assistedTransfer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Core core = LinphoneManager.getCore();
				if (core == null) return;
				// Falls back to the first call in the core's list when no call is current. With no
				// call at all, assisted transfer does nothing.
				Call call = core.getCurrentCall();
				if (call == null && core.getCalls().length > 0) {
					call = core.getCalls()[0];
				}

				if (call == null) return;

				// Set on the CallStack singleton before the click, so it is already in place when
				// the call button handles that click.
				CallStack.getInstance().assistedTransfer = true;
				// The button's own handler must be back before performClick; otherwise the click
				// would reopen this sheet instead of placing the second call.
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

				CallActivity callActivity = CallActivity.instance;
				if (callActivity != null)
				{
					// Refreshes the call list only when a CallActivity instance exists.
					callActivity.refreshCalls();
				}
			}
		});

		LinearLayout blindTransfer = view.findViewById(R.id.call_transfer_popup_blind_transfer);

		blindTransfer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Core core = LinphoneManager.getCore();
				if (core != null) {
					Call call = core.getCurrentCall();
					if (call == null && core.getCalls().length > 0) {
						call = core.getCalls()[0];
					}
					if (call == null) return;


					// Transfers the chosen call to the trimmed number in the field. If the core is
					// null, the transfer is skipped but the hang-up below is still attempted.
					call.transfer(addressText.getUnformattedNumber().trim());
				}
				try
				{
					LinphoneActivity linphoneActivity = LinphoneActivity.instance;
					// An exception from hang-up or dismiss is only printed. The field is still
					// cleared and inCallTransfer reset afterwards.
					linphoneActivity.hangUp();

					transferDialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				addressText.clear();
				// Clears the shared flag so the next updateCallButton restores the normal call
				// handling.
				inCallTransfer = false;
			}
		});

		try
		{
			transferDialog = new BottomSheetDialog(activity);
			transferDialog.setContentView(view);
			transferDialog.show();
			// The window background and gravity are set after show(), on the dialog's window.
			transferDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			transferDialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		catch (Exception e)
		{
			android.util.Log.d("DialerFragment", "selectAssistedOrBlindTransfer: " + e.getMessage());
		}
	}
}
