/*
 * Floating call button that turns the linked AddressText's contents into an action when clicked. A
 * click is handled in a fixed order. With no network nothing happens. An ongoing call, unless a
 * call is being added, opens the dialer's transfer popup. Emergency numbers go to the system
 * dialer when a SIM is ready, and other valid numbers start a VoIP call through LinphoneManager.
 * An empty field is refilled with the last outgoing call's address. setAddressWidget must have
 * linked the AddressText before any click gets past the first two checks.
 */
package org.linphone.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.CallStack;
import com.lanralin.snapmobileandroid.objects.Registration;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.helpers.NetworkHelper;
import com.lanralin.snapmobileandroid.utilities.uicomponents.DialpadButton;

import java.util.Arrays;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.ProxyConfig;
import org.linphone.settings.LinphonePreferences;

@SuppressLint("AppCompatCustomView")
public class CallButton extends FloatingActionButton implements View.OnClickListener, AddressAware {

    public AddressText addressText;

    public CallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void setAddressWidget(AddressText address) {
        addressText = address;
    }

    @Override
    public final void onClick(View v) {
        // Check network connectivity before starting a call
        if (!NetworkHelper.isNetworkConnected(getContext())) {
            return;
        }

        // Both values come from static fields. dialerFragment can be null, and each use below
        // checks for it.
        DialerBottomSheetFragment dialerFragment = DialerBottomSheetFragment.instance;
        boolean isCallActive = CallActivity.isCallOngoing;

        if (isCallActive && dialerFragment != null && !CallStack.getInstance().addingCall) {
            dialerFragment.showTransferPopup();
            return;
        }

        boolean shouldEmptyAddressField = true;
        // When calls are already in progress the dialer is dismissed, and false is passed as the
        // empty-field flag to newOutgoingCall.
        if (dialerFragment != null
                && LinphoneManager.getCoreIfAvailable() != null
                && LinphoneManager.getInstance().core.getCallsNb() > 0) {
            dialerFragment.dismissForNewCall();
            shouldEmptyAddressField = false;
        }

        if (addressText.getText().length() > 0) {
            Log.debug("Call Button number", addressText.getText().toString());

            // Matched on the visible text. Fewer than 7 characters are shown unformatted, so for
            // short numbers this equals the raw number. ACTION_DIAL opens the system dialer with
            // the number filled in rather than placing the call. Without a ready SIM, the number
            // falls through to the VoIP path below.
            if (User.user.emergencyNumbers.contains(addressText.getText().toString())
                    || Arrays.asList(DialerBottomSheetFragment.EMERGENCY_NUMBERS)
                    .contains(addressText.getText().toString())) {
                Context context;
                if (dialerFragment != null) {
                    context = dialerFragment.getContext();
                } else {
                    context = LinphoneActivity.instance;
                }

                if (DialerBottomSheetFragment.isSimReady(context)) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + addressText.getText()));
                    getContext().startActivity(callIntent);

                    DialpadButton.addressWidget.clear();

                    return;
                }
            }
            Log.debug("CallButton", "Number dialed: " + addressText.getUnformattedNumber());

            // This is the same character set that convertToPhoneNumber keeps, so a converted paste
            // passes, while typed text with any other character is refused. For example,
            // "555-1234" fails and shows a snackbar when the dialer fragment exists.
            if (addressText.getUnformattedNumber().matches("^[0-9*+#,;]+$")) {
                CallActivity.transferPending = false;
                Registration.getInstance().setReconnecting(false);
                LinphoneManager.getInstance().newOutgoingCall(addressText.getUnformattedNumber(), addressText.getUnformattedNumber(), shouldEmptyAddressField);
            } else {
                Log.debug("CallButton", "Invalid number dialed");
                if (null != dialerFragment)
                    Snackbar.make(dialerFragment.requireView().getRootView(), dialerFragment.requireActivity().getString(R.string.invalid_destination_number), Snackbar.LENGTH_SHORT).show();
            }

            // DialpadButton.addressWidget is cleared on both branches, whether the call started or
            // the number was refused.
            DialpadButton.addressWidget.clear();


        } else if (LinphonePreferences
                .getInstance()
                .getConfig()
                .getBool("app", "bis_feature", true)) { // fill dialer with last number dialed
            CallLog[] logs = LinphoneManager.getInstance().core.getCallLogs();

            CallLog log = null;
            // Takes the first outgoing entry in the order getCallLogs returns. If there is none,
            // the click does nothing.
            for (CallLog l : logs) {
                if (l.getDir() == Call.Dir.Outgoing) {
                    log = l;
                    break;
                }
            }

            if (log == null) {
                return;
            }

            boolean displayUsername = false;
            ProxyConfig lpc = LinphoneManager.getInstance().core.getDefaultProxyConfig();
            // Only the username is shown when the callee shares the default proxy's domain; any
            // other callee shows the full URI.
            if (lpc != null && log.getToAddress().getDomain().equals(lpc.getDomain())) {
                displayUsername = true;
            }

            if (displayUsername) {
                addressText.setNumber(log.getToAddress().getUsername());
            } else {
                addressText.setNumber(log.getToAddress().asStringUriOnly());
            }
            addressText.setSelection(addressText.getText().toString().length());

            // This must follow setNumber, whose setText fires onTextChanged and resets
            // displayedName to null.
            addressText.setDisplayedName(log.getToAddress().getDisplayName());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            // The disabled state shows the icon at about half opacity (127 of 255).
            getDrawable().setAlpha(255);
        } else {
            getDrawable().setAlpha(127);
        }
        super.setEnabled(enabled);
    }

    /**
     * Replaces this button as its own click listener, so onClick above no longer runs afterwards.
     */
    public void setExternalClickListener(OnClickListener l) {
        setOnClickListener(l);
    }
}
