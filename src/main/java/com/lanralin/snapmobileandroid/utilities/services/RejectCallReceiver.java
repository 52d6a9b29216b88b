/*
 * Handles a reject broadcast carrying a call id and a number. It cancels that call's notifications
 * and those of stale calls from the same number, and declines every ringing SIP call. It
 * unregisters the default account when no activity exists, then rejects and removes the matching
 * Telecom connection.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.utilities.HashUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Reason;

public class RejectCallReceiver extends BroadcastReceiver {

	/**
	 * Set true on every broadcast; nothing in this class sets it back to false.
	 */
	public static boolean isRejecting = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		isRejecting = true;

		if(intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();

			String callId = bundle.getString("callId");
			String number = bundle.getString("number");

			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

			//Cancel the notifications of out-of-date calls from the same number
			for (String outOfDateCallId : new ArrayList<String>(MyConnection.outOfDateCallids.keySet()))
			{
				// The loop walks a copy of the key set, so removing map entries inside it is
				// allowed; each stale id whose stored number matches has its notification
				// cancelled and its connection removed with an empty number.
				if (MyConnection.outOfDateCallids.get(outOfDateCallId).equals(number))
				{
					Log.debug("RejectCallReceiver", "MyConnection.outOfDateCallids notificationManager.cancel " + outOfDateCallId);
					notificationManager.cancel(HashUtility.computeStringHash(outOfDateCallId));
					MyConnection.outOfDateCallids.remove(outOfDateCallId);
					MyConnectionService.connectionList.removeConnection(outOfDateCallId, "");
				}
			}
			notificationManager.cancel(HashUtility.computeStringHash(number));
			notificationManager.cancel(HashUtility.computeStringHash(callId));

			// The call's connection stays listed until it is rejected below.
			Log.debug("RejectCallReceiver", "Rejecting incoming call notification for call id " + number);
		}

		Log.debug("RejectCallReceiver", "onReceive cancelNotificationAndStopRinging");
		synchronized(this) {
			Core lc = LinphoneManager.getCore();
			if(lc != null) {
				for(Call call : lc.getCalls()) {
					// Only calls still ringing are declined; connected calls are left alone.
					if(call.getState() == Call.State.IncomingEarlyMedia || call.getState() == Call.State.IncomingReceived) {
						call.decline(Reason.Declined);
					}
				}
			}
		}

		try {
			// Unregistering runs only when the main activity has not been created; any failure is
			// printed and ignored, so the connection is still rejected below.
			if(!LinphoneActivity.isInstantiated()) {
				unregisterAccount();
				Log.debug("RejectCallReceiver", "onReceive unregisterFromLinphone");
			}
		} catch ( Exception e) {
			e.printStackTrace();
		}

		String callId = intent.getExtras().getString("callId");
		String number = intent.getExtras().getString("number");
		// The Telecom connection is rejected first and then dropped from the shared list under the
		// same key pair.
		MyConnection connection = MyConnectionService.connectionList.get(callId, number);
		if(!(connection == null))
		{
			Log.debug("RejectCallReceiver", "Telephony call rejected");
			connection.rejectCall();
			MyConnectionService.connectionList.removeConnection(callId, number);
		}


	}

	/**
	 * Disables registration on the default account, which unregisters it, but only while the core
	 * has no calls; without a core or a default account it only logs.
	 */
	public static void unregisterAccount() {
		Core lc = LinphoneManager.getCore();
		Log.debug("RejectCallReceiver", "unregisterAccount: lc");
		if(lc != null) {
			Log.debug("RejectCallReceiver", "unregisterAccount: lc != null");
			Account account = lc.getDefaultAccount();
			Log.debug("RejectCallReceiver", "unregisterAccount: defaultAccount");

			if (account == null) {
				Log.debug("RejectCallReceiver", "unregisterAccount: defaultAccount is null");
			} else {
				Log.debug("RejectCallReceiver", "unregisterAccount: defaultAccount not null");

				// Account params are edited on a clone and applied with setParams.
				AccountParams accountParams = account.getParams().clone();
				Log.debug("RejectCallReceiver", "unregisterAccount: accountParams");

				Log.debug("RejectCallReceiver", "unregisterAccount: isRegisterEnabled: " + accountParams.isRegisterEnabled());

				if (lc.getCallsNb() == 0) {
					Log.debug("RejectCallReceiver", "unregisterAccount: disabling & unregistering");
					accountParams.setRegisterEnabled(false);
					account.setParams(accountParams); //Disable will unregister
					// Runs one core iteration so the unregister request is processed right away.
					lc.iterate();
				}
			}
		}
	}
}
