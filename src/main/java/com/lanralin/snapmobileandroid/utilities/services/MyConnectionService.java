/*
 * Bridges Android Telecom and the SIP core for self-managed calls. The system calls
 * onCreateIncomingConnection or onCreateOutgoingConnection, which build a MyConnection, store it
 * in the shared connectionList under its call id and caller number, and attach coreListener to the
 * core. That listener watches call state changes. When the core has no calls left, it disconnects
 * every Telecom connection this service holds; otherwise it schedules a debug log. Failed creation
 * also tears connections down, and onUnbind can too; onUnbind then detaches the listener and
 * clears the static instance.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import org.linphone.LinphoneManager;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

public class MyConnectionService extends ConnectionService
{

	/**
	 * Set by both create methods and cleared in onUnbind, so it is non-null only after a
	 * connection request and before unbinding.
	 */
	public static MyConnectionService instance;

    /**
     * Shared store of MyConnection objects, keyed by call id and caller number; the reject
     * receiver also reads and removes entries through this field.
     */
    public static final MyConnectionList connectionList = MyConnectionList.getInstance();

    public final Handler handler =  new Handler();

    /**
     * Logs how many Telecom connections this service holds; coreListener posts it with a delay,
     * and it is cancelled when calls end or the service unbinds.
     */
    public final Runnable connectionLogger = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "At " + new Date() + " there are " + getAllConnections().size() + " telephony connections");
        }
    };

    /**
     * Returns null when the shared list is empty, otherwise one of its connections.
     */
    public static MyConnection getFirstConnection()
    {
        ConcurrentHashMap<String, MyConnection> connections = MyConnectionService.connectionList.getConnections();

        if (connections.isEmpty())
        {
            return null;
        }
        else
        {
            Collection<MyConnection> conns = connections.values();
            // ConcurrentHashMap has no defined iteration order, so "first" means first in the
            // map's current order, not the earliest added.
            return (MyConnection)conns.toArray()[0];
        }
    }

    public static boolean hasConnections(){
        return connectionList != null && connectionList.size() > 0;
    }

    /**
     * Attached to the core by both create methods and removed in onUnbind; it reacts to every call
     * state change rather than to a particular state.
     */
    public final CoreListenerStub coreListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(
                Core lc,
                Call call,
                Call.State cstate,
                String msg) {

            Log.d(TAG, "onCallStateChanged: state : " + call.getState() + " call.getReason() : " + call.getReason() + " message : " + msg);

            // An empty call array means every SIP call is over, so every Telecom connection is
            // disconnected and any pending log post is dropped.
            if (lc != null && lc.getCalls().length == 0) {
                Log.d(TAG,"No calls detected in call handler. Number of connections is " + getAllConnections().size());
                destroyConnections2();
                handler.removeCallbacksAndMessages(null);
            } else if (lc != null) {
                Log.d(TAG, "Number of calls detected in call handler is " + lc.getCalls().length + ", starting repeating log");
                // The runnable does not re-post itself, so each state change while calls exist
                // schedules one more log line ten seconds later.
                handler.postDelayed(connectionLogger, 10000L);
            }
        }
    };
	// Telecom Service Objects --------------------------------------------------------------------------------------------------

	@Override
	public void onConnectionServiceFocusGained()
	{
		Log.d(TAG, "onConnectionServiceFocusGained");
	}

	@Override
	public void onConnectionServiceFocusLost()
	{
		Log.d(TAG, "onConnectionServiceFocusLost");
	}

	/**
	 * Builds a log string from the handle and request, writing null for either one that is
	 * missing; both failure callbacks use it.
	 */
	public static String describeRequest(PhoneAccountHandle handle, ConnectionRequest request)
	{
		String returnStr = "Handle - ";
		if (handle != null)
		{
			returnStr += handle.toString();
		} else {
			returnStr += "null";
		}
		if (request != null)
		{
			returnStr += "Request: " + request.toString();
		} else {
			returnStr += "null";
		}
		return returnStr;
	}

	private static final String TAG = "MyConnectionService";

	// Incoming connections -----------------------------------------------------------------------------------------------------

	/**
	 * Creates a self-managed connection for an incoming call and adds it to the connection list.
	 */
	@Override
	public Connection onCreateIncomingConnection(
			PhoneAccountHandle connectionManagerPhoneAccountHandle,
			@NonNull ConnectionRequest request)
	{
		connectionList.size();
		Log.d(TAG, "onCreateIncomingConnection");
		Log.d(TAG, "setUpIncomingConnection ");
		Log.d(TAG, "Incoming myConnectionList is now " + connectionList.size());

		// Exposes this service through the static field from the first connection request on.
		instance = this;


		Log.d(TAG, "setUpIncomingConnection : LinphoneManager.isInstantiated() : " + LinphoneManager.isInstantiated() + " getLc() != null : " + (LinphoneManager.getInstance().core != null));

		// The listener is attached only when the core exists, and each create request passes the
		// same listener object to addListener again.
		if (LinphoneManager.isInstantiated() && (LinphoneManager.getInstance().core != null)) {
			LinphoneManager.getInstance().core.addListener(coreListener);
		}

        // Incoming call details arrive nested in the bundle stored under
        // EXTRA_INCOMING_CALL_EXTRAS, while outgoing requests have their extras read directly.
        Bundle extras = request.getExtras().getParcelable(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS);
        String callerNumber = extras.getString("EXTRA_CALLER_NUMBER");
        String callIdKey = extras.getString("EXTRAS_CALL_ID");

        Log.d(TAG, "onCreateIncomingConnection, Display name: " + extras.getString("EXTRA_CALLER_NAME") + ", Call ID: " + extras.getString("EXTRAS_CALL_ID"));

        Log.d(TAG, "onCreateIncomingConnection pre new MyConnection callId= " + callIdKey);
        MyConnection connection = new MyConnection(getApplicationContext(), callerNumber, extras.getString("EXTRAS_PUSH_CALLERNAME"), callIdKey);
        Log.d(TAG, "onCreateIncomingConnection connection created");
		connection.setAddress(request.getAddress(), TelecomManager.PRESENTATION_ALLOWED);
		Log.d(TAG, "onCreateIncomingConnection setAddress");
        connection.setCallerDisplayName(extras.getString("EXTRA_CALLER_NAME"), TelecomManager.PRESENTATION_ALLOWED);
		Log.d(TAG, "onCreateIncomingConnection setCallerDisplayName");
		// Self-managed means the app, not the system dialer, shows the call UI; hold and mute are
		// offered as capabilities.
		connection.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
		Log.d(TAG, "onCreateIncomingConnection setConnectionProperties");
		connection.setConnectionCapabilities(Connection.CAPABILITY_HOLD |
				Connection.CAPABILITY_SUPPORT_HOLD |
				Connection.CAPABILITY_MUTE);
		Log.d(TAG, "onCreateIncomingConnection setConnectionCapabilities");

		connection.setVideoState(request.getVideoState());
		Log.d(TAG, "onCreateIncomingConnection setVideoState");

        connection.setAudioModeIsVoip(true);
        Log.d(TAG, "onCreateIncomingConnection setAudioModeIsVoip(true) ");
		// The connection is marked initialized and then ringing, the state Telecom expects for an
		// incoming call awaiting an answer.
		connection.setInitialized();
		connection.setRinging();
		Log.d(TAG, "Incoming connection initialized .setRinging");

        Log.d(TAG, "Incoming connection initialized, adding to queue");
        String callIdKeyToUse = callIdKey != null ? callIdKey : null;
        Log.d(TAG, "Incoming connection adding as callIdKey " + callIdKeyToUse);
        Log.d(TAG, "Incoming connection adding as callerNumber " + callerNumber);
        // This id and number pair is the key the reject receiver later uses to find and remove
        // this connection.
        connectionList.add(callIdKeyToUse, callerNumber, connection);

		Log.d(TAG, "Incoming connection initialized, adding to queue");
		Log.d(TAG, "Incoming myConnectionList is now " + connectionList.size());

		Log.d(TAG, "Incoming connection added to queue");
        // Reading the entry back with the same key pair only feeds the log lines below; Telecom is
        // given the local object.
        MyConnection connectionTest = connectionList.get(callIdKeyToUse, callerNumber);
        if (connectionTest != null) {
            Log.d(TAG, "Completed read back from myConnectionList test, not NULL");
        } else {
            Log.d(TAG, "Completed read back from myConnectionList test,  NULL");
        }

		Log.d(TAG, "Completed read back from myConnectionList");


		return connection;
	}

	/**
	 * Telecom could not create the incoming connection, so every connection this service still
	 * holds is disconnected and destroyed.
	 */
	@Override
	public void onCreateIncomingConnectionFailed(final PhoneAccountHandle connectionManagerPhoneAccountHandle,
	                                             final ConnectionRequest request)
	{
		Log.d(TAG + " -- onCreateIncomingConnectionFailed", describeRequest(connectionManagerPhoneAccountHandle, request));
		Log.d(TAG, "destroyConnections() cause why not...");
		destroyConnections2();
	}

	@Override
	public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccountHandle,
	                                             ConnectionRequest request)
	{

		if (connectionList.size() == 0) {
			Log.d(TAG, "Destroying telephony connections if they exist from " + "onCreateOutgoingConnection");
		}

			instance = this;

			Log.d(TAG, "setUpOutgoingConnection : LinphoneManager.isInstantiated() : " + LinphoneManager.isInstantiated() + " getLc() != null : " + (LinphoneManager.getInstance().core != null));

			if (LinphoneManager.isInstantiated() && (LinphoneManager.getInstance().core != null)) {
				LinphoneManager.getInstance().core.addListener(coreListener);
			}

            Bundle extras = request.getExtras();
            String callerNumber = extras.getString("EXTRA_CALLER_NUMBER");
            String callIdKey = extras.getString("EXTRAS_CALL_ID");

            Log.d(TAG, "onCreateOutgoingConnection full extras: " + extras.toString() + ", address " + request.getAddress());

            MyConnection connection = new MyConnection(getApplicationContext(), callerNumber, extras.getString("EXTRAS_PUSH_CALLERNAME"), callIdKey);
            connection.setAddress(request.getAddress(), TelecomManager.PRESENTATION_ALLOWED);
            connection.setCallerDisplayName(request.getExtras().getString("EXTRA_CALLER_NAME"), TelecomManager.PRESENTATION_ALLOWED);
            connection.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
            connection.setConnectionCapabilities(Connection.CAPABILITY_HOLD |
					Connection.CAPABILITY_SUPPORT_HOLD |
					Connection.CAPABILITY_MUTE);
            connection.setVideoState(request.getVideoState());
            connection.setAudioModeIsVoip(true);


			// Caller number verification status exists only from Android 11 (API 30); older
			// devices skip it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				Log.d(TAG, "Setting outgoing connection verification status to passed");
				connection.setCallerNumberVerificationStatus(Connection.VERIFICATION_STATUS_PASSED);
			}

			connection.setInitialized();
			// Outgoing connections enter the dialing state instead of ringing.
			connection.setDialing();
			Log.d(TAG, "Outgoing connection initialized, adding to queue");

            String callIdKeyToUse = callIdKey != null ? callIdKey : null;
            connectionList.add(callIdKeyToUse, callerNumber, connection);

        // Returns the entry stored under the key pair just added, and Telecom then tracks it as
        // this call's connection.
        return connectionList.get(callIdKeyToUse, callerNumber);
	}


	@Override
	public void onCreateOutgoingConnectionFailed(
			final PhoneAccountHandle connectionManagerPhoneAccountHandle, final ConnectionRequest request)
	{
		Log.d(TAG + " -- onCreateOutgoingConnectionFailed", describeRequest(connectionManagerPhoneAccountHandle, request));
		Log.d(TAG, "destroyConnections() cause why not...");
		destroyConnections2();
	}

	/**
	 * Walks the connections Telecom holds for this service, not connectionList, whose entries stay
	 * in place. Each one is first marked disconnected with a local cause, so Telecom records why
	 * it ended, and is then destroyed.
	 */
	public void destroyConnections2()
	{
	    Log.d(TAG, "MyConnectionService : destroyConnections() size = " + getAllConnections().size());
		for (Connection existingConnection : getAllConnections())
		{
			if (existingConnection != null)
			{
				String tag = TAG + "destroyConnections";
                Log.d(tag, "Destroying connection: " + existingConnection.getAddress());
				existingConnection.setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
				existingConnection.destroy();
			}
		}
	}

	/**
	 * Connections are torn down only when the core exists and has no calls, so a live call keeps
	 * its connection. The listener is removed only if the core exists, while pending log posts and
	 * the static instance are cleared either way.
	 */
	@Override
	public boolean onUnbind(Intent intent)
	{
	    Log.d(TAG, "onUnbind, intent: " + (intent !=null ? intent.toString() : "null"));

		Log.d(TAG, "Destroying telephony connections if they exist from " + "onUnbind");

        Core lc = LinphoneManager.getCore();
        if (lc != null) {
            if (LinphoneManager.getInstance().core.getCalls().length == 0) {
                destroyConnections2();
            }
            LinphoneManager.getInstance().core.removeListener(coreListener);
            Log.d(TAG, "Call state listener removed");
        } else {
            Log.e(TAG, "Cannot remove call state listener");
        }

        handler.removeCallbacksAndMessages(null);

		instance = null;
		return super.onUnbind(intent);
	}

}
