/*
 * Takes the result of a contact lookup as a Kotlin single-argument callback, settles the caller's
 * display name, then hands the push-announced call to the phone's calling system. invoke writes a
 * name into the shared callerName reference, logs the lookup, and passes number, call id and that
 * name to createTelephonyConnection. That method takes one of three paths: re-ring a connection
 * already listed for this call, do nothing when LinphoneManager has already announced the call, or
 * show the incoming-call UI and, unless LinphoneActivity is instantiated, register the call with
 * TelecomManager. The handler keeps no state of its own beyond its constructor fields.
 */
package app.calls2;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.NotificationUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function1;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;

public final class IncomingCallHandler implements Function1 {
    public final MyFirebaseMessagingService service;
    /**
     * Holds the name passed on to the telephony code; invoke overwrites it only when a match or a
     * contact exists, otherwise whatever value it already held is used unchanged.
     */
    public final AtomicReference callerName;
    public final Contact contact;
    public final String number;
    public final String callId;

    public IncomingCallHandler(MyFirebaseMessagingService service, AtomicReference callerName, Contact contact, String number, String callId) {
        this.service = service;
        this.callerName = callerName;
        this.contact = contact;
        this.number = number;
        this.callId = callId;
    }

    @Override
    public final Object invoke(Object result) {
        // A null result means no match was found in the room database, as the log text below
        // states.
        ServerContact matchedContact = (ServerContact)result;
        Context context = this.service;
        // The server match takes priority over the local contact: with both present, the server
        // contact's whole name is used.
        if (matchedContact != null) {
            this.callerName.set(matchedContact.getWholeName(context.getApplicationContext()));
        } else if (this.contact != null) {
            this.callerName.set(this.contact.getWholeName(context.getApplicationContext()));
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Room Data Fetched Here, (it == null)");
        sb.append(matchedContact == null);
        sb.append(" ");
        sb.append(matchedContact != null ? matchedContact.getFirstName() + "|" + matchedContact.getLastName() : "No match Found in room db.");
        sb.append("\nFormatPhoneNumber.removeFormat(");
        sb.append(this.number);
        sb.append(") : ");
        // Logs both the raw number and its unformatted form, so lookup mismatches caused by
        // formatting can be compared in the log.
        sb.append(FormatPhoneNumber.removeFormat(this.number));
        Log.debug("MyFirebaseMsgService", sb.toString());
        Log.debug("MyFirebaseMsgService", "pre createTelephonyConnection : I");
        // The name is read back from the reference, so it may be a value set before this callback
        // ran.
        createTelephonyConnection(context, this.number, this.callId, (String)this.callerName.get());
        Log.debug("MyFirebaseMsgService", "post createTelephonyConnection : I");
        return null;
    }

    private static void createTelephonyConnection(Context context, String number, String callId, String callerNameInput) {
        String callerName = callerNameInput;
        String iCallID = callId;
        StringBuilder msg = new StringBuilder();
        msg.append("createTelephonyConnection -- number: ");
        msg.append(number);
        msg.append(", caller name: ");
        msg.append(callerName);
        msg.append(", call id: ");
        msg.append(iCallID);
        Log.debug("MyFirebaseMsgService", msg.toString());
        Log.debug("MyFirebaseMsgService", "createTelephonyConnection  displayName=" + callerName);
        // When a connection for this call id and number already exists, it is driven back to the
        // ringing state with the new display name instead of creating a second call.
        if (MyConnectionList.findConnection(iCallID, number) != null) {
            Connection connection = MyConnectionList.findConnection(iCallID, number);
            connection.setInitialized();
            connection.setRinging();
            connection.setAudioModeIsVoip(true);
            connection.setCallerDisplayName(callerName, 1);

            Log.debug("MyFirebaseMsgService", "There is already a connection with this address with call ID " + callId + " number " + number + " callerName " + callerName + " pattern, aborting...");
        } else if (LinphoneManager.wasAnnounced(number, callId)) {
            Log.debug("MyFirebaseMsgService", "There is already an existing telephony connection for this call, likely posted in LinphoneManager. NOT adding call to telephony system.");
        } else {
            // The incoming-call UI is shown on this path whether or not the activity is
            // instantiated.
            NotificationUtility.onShowIncomingCallUi(context, number, callerName, iCallID);
            // The telecom registration happens only when LinphoneActivity.isInstantiated() returns false.
            if (!LinphoneActivity.isInstantiated()) {
                // "telecom" is the value of Context.TELECOM_SERVICE.
                TelecomManager telecomManager = (TelecomManager)context.getSystemService("telecom");

                PhoneAccount orCreatePhoneAccount = MyFirebaseMessagingService.getOrCreatePhoneAccount(context);
                PhoneAccountHandle accountHandle;
                // Without a phone account, a handle is built directly from MyConnectionService's
                // component with a fixed id.
                if (orCreatePhoneAccount != null) {
                    PhoneAccount phoneAccount = orCreatePhoneAccount;
                    accountHandle = phoneAccount.getAccountHandle();
                } else {
                    ComponentName componentName = new ComponentName(context, MyConnectionService.class);
                    accountHandle = new PhoneAccountHandle(componentName, "SNAPmobile");
                }

                Bundle bundle = new Bundle();
                Bundle extras = new Bundle();
                // The number becomes a sip URI, for example number 1001 gives sip:1001.
                Uri fromParts = Uri.fromParts("sip", number, null);
                // These keys are the literal values of TelecomManager's incoming-call address,
                // account handle and incoming-call extras constants; the nested extras bundle
                // carries caller name, number, call id and the push flag.
                bundle.putParcelable("android.telecom.extra.INCOMING_CALL_ADDRESS", fromParts);
                bundle.putParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE", accountHandle);
                extras.putString("EXTRA_CALLER_NAME", callerName);
                extras.putString("EXTRA_CALLER_NUMBER", number);
                extras.putString("EXTRAS_PUSH_CALLERNAME", callerName);
                extras.putString("EXTRAS_CALL_ID", iCallID);
                extras.putBoolean("PUSH_CALL", true);
                bundle.putParcelable("android.telecom.extra.INCOMING_CALL_EXTRAS", extras);
                telecomManager.addNewIncomingCall(accountHandle, bundle);
                Log.debug("MyFirebaseMsgService", "Call passed to telephony system with extras: " + bundle);
            }
        }

    }
}
