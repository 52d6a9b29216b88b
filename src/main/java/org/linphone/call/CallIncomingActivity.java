/*
 * Shows the incoming-call screen for a Linphone SIP call, matching a call in the Linphone core to
 * the number passed in the launch intent. onCreate fills in the caller details, registers a core
 * listener and rings or vibrates unless another call is under way. It then starts LinphoneService
 * if needed; once the service is ready, a worker thread polls for the matching call and posts
 * updateUI, and a handler re-checks every five seconds whether any calls remain. Answering and
 * declining go through the telecom connection held in MyConnectionService when one exists, and
 * through the core otherwise. Most teardown paths end in cleanUpResources2, while onDestroy stops
 * ringing, restores the keyguard and may post a missed-call notification.
 */
package org.linphone.call;

import app.calls.IncomingCallClickListener;
import app.linphone.callbacks.LiveDataObserver;
import app.util.MiscUtils;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue;
import com.lanralin.snapmobileandroid.contactCenter.viewModels.ContactCenterViewModel;
import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment;
import com.lanralin.snapmobileandroid.helpers.AnalyticsHelper;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.CallStack;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.OnStateChangeListener;
import com.lanralin.snapmobileandroid.utilities.AudioRouteUtility;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.GlideUtility;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.utilities.HapticEngine;
import com.lanralin.snapmobileandroid.utilities.HashUtility;
import com.lanralin.snapmobileandroid.utilities.NotificationUtility;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.services.NetworkChangeReceiver;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CallSwipeButton;
import com.lanralin.snapmobileandroid.viewModels.CallHistoryDetailsViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.compatibility.Compatibility;
import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Reason;
import org.linphone.mediastream.video.capture.hwconf.Hacks;
import org.linphone.settings.LinphonePreferences;
import org.linphone.utils.LinphoneGenericActivity;
import org.linphone.utils.LinphoneUtils;
import org.slf4j.LoggerFactory;

public class CallIncomingActivity extends LinphoneGenericActivity {

	static {
		LoggerFactory.getLogger(CallIncomingActivity.class);
	}

	/**
	 * Non-null only while the service poll is running; the thread clears it itself when it
	 * finishes, and onDestroy interrupts and clears it.
	 */
	public ServiceWaitThread serviceWaitThread;
	/**
	 * Both handlers are created in onCreate on the main thread, so runnables posted to them from
	 * the worker threads run on the UI thread.
	 */
	public Handler serviceReadyHandler, callWaitHandler;

	/**
	 * Null until findIncomingCall matches a core call to the intent number; refreshCallQueueStatus
	 * may also overwrite it with the first incoming call it finds.
	 */
	public Call currentCall;
	/**
	 * callerName is used in the missed-call message; callId holds the intent's call id, which
	 * onStart checks separately against cancelled pushes.
	 */
	public String callerName, callId;

	public CircleImageView avatarView;
	public TextView incomingCallLabel, contactNameView, contactNumberView,
			swipeHangupLabel, hangupLabelFab, initialsView;
	public CallSwipeButton swipeButton;
	public FloatingActionButton declineButton;
	public CallWaitThread callWaitThread;
	public RelativeLayout swipeMenu;
	public LinearLayout singleCallMenu, multipleCallsMenu;
	/**
	 * callHandled is set by answer, decline and the swipe button and suppresses the missed-call
	 * notification in onDestroy. deviceLocked is sampled once in onCreate and chooses both the
	 * menus in updateUI and whether the phone rings.
	 */
	public boolean callHandled = false, deviceLocked;
	/**
	 * Registered in onStart and unregistered in onStop; releasedCallRunnable reads its static
	 * isNetworkAvailable flag.
	 */
	public final NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

	/**
	 * Set in onCreate, onStart and onResume and cleared in onDestroy, so isActive reports whether
	 * an instance is alive between those points.
	 */
	public static CallIncomingActivity activeInstance;
	/**
	 * Created only on the ringing path in onCreate; stopRinging2 stops, releases and nulls it, so
	 * repeated calls to stopRinging2 do nothing further.
	 */
	public MediaPlayer ringtonePlayer;
	public String action, number;
	/**
	 * Stays null unless the ringing path was reached, which stopRinging2 relies on before touching
	 * audio mode and focus.
	 */
	public AudioManager audioManager;
	public AudioFocusRequest audioFocusRequest;
	public CallHistoryDetailsViewModel historyViewModel;
	/**
	 * Added to the core at the end of onCreate and removed in onPause.
	 */
	public CoreListenerStub callStateListener;
	/**
	 * Counts keyguard disables for this instance; onCreate disables the keyguard only when it goes
	 * from 0 to 1, and onDestroy re-enables it when it drops back to 0.
	 */
	public int keyguardLockCount;

	public KeyguardManager.KeyguardLock keyguardLock;
	// Periodically checks whether the incoming call has been released
	public Handler releasedCallHandler;
	/**
	 * Static flag set by refreshCallQueueStatus; updateDeclineUi reads it to switch the decline
	 * label and icon to the ignore variant.
	 */
	public static boolean isCallQueue  = false;

	/**
	 * True only when the call exists, the ignored list exists and it holds this call's call-id.
	 * The back key adds ids to that list, so ignored calls are skipped by findIncomingCall, answer
	 * and onDestroy.
	 */
	public static boolean isIgnoredCall(Call call){
		return  call != null && User.user.ignoredCallIDs != null && User.user.ignoredCallIDs.contains(call.getCallLog().getCallId());
	}



	// Ends the activity once the core has no calls left or the network is gone
	public final Runnable releasedCallRunnable = new Runnable () {
		@Override
		public void run () {
			// In case connections are still not removed, keep checking to remove them
			Log.debug("CallIncomingActivity","Released call runnable posting");
			Core core = LinphoneManager.getCore();
			boolean isRegisterEnabled = false;
			// Registration is read from a clone of the default account's params; with no core or
			// no default account the flag stays false, so only the network check below can end the
			// activity.
			if((core!=null) &&  (core.getDefaultAccount()!=null)){
				Account mDefaultAccount = core.getDefaultAccount();
				Objects.requireNonNull(mDefaultAccount);
				AccountParams mParams = mDefaultAccount.getParams().clone();
				isRegisterEnabled = mParams.isRegisterEnabled();

			}

			// By Java precedence this reads as (registration enabled and core present and no
			// calls) or network unavailable, so losing the network ends the screen whatever the
			// core holds.
			if( (isRegisterEnabled && core!=null) && (core.getCalls().length == 0) ||  (!NetworkChangeReceiver.isNetworkAvailable)) {
				Log.debug("CallIncomingActivity","Ending activity from call handler");
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(CallIncomingActivity.this);
				// Notification ids are hashes of call-id strings: for notificationCallIds the
				// stored value is hashed, for pendingCallIds the key itself; both maps are cleared
				// afterwards, as in rejectAllNotifications.
				for(String callId: MyConnection.notificationCallIds.keySet())
				{
					Log.debug("CallIncomingActivity", "Rejecting incoming call notification for call id " + MyConnection.notificationCallIds.get(callId));
					notificationManager.cancel(HashUtility.computeStringHash(MyConnection.notificationCallIds.get(callId)));
				}
				for(String number: MyConnection.pendingCallIds.keySet()) {
					Log.debug("CallIncomingActivity", "releasedCallRunnable()");
					Log.debug("CallIncomingActivity", "Rejecting incoming call notification for call id " + number);
					notificationManager.cancel(HashUtility.computeStringHash(number));
				}

				MyConnection.notificationCallIds.clear();
				MyConnection.pendingCallIds.clear();
				// Pending posts are dropped before cleanUpResources2 finishes the activity.
				releasedCallHandler.removeCallbacks(this);
				releasedCallHandler.removeCallbacksAndMessages(null);
				cleanUpResources2(true);
			}

			// The runnable reschedules itself every 5000 ms whatever the outcome above; only
			// onDestroy removes it from the handler.
			int TOTAL_INCOMING_DELAY = 5000;
			releasedCallHandler.postDelayed(this, TOTAL_INCOMING_DELAY);
		}
	};

	/**
	 * Raw list of MyQueue objects, replaced with a copy each time the queue LiveData observed in
	 * onResume emits; showQueueName casts each element back.
	 */
	public ArrayList queues = new ArrayList<>();


	public static boolean isActive(){
		return activeInstance != null;
	}

	/**
	 * Stops ringing first, pushes the call onto CallStack, then answers through the telecom
	 * connection if one is registered. Otherwise it walks the core's calls in order: ignored calls
	 * are declined, connected calls are paused, and the first incoming call whose number matches
	 * is accepted before CallActivity is launched. Both paths clear the ignored list, mark the
	 * call handled and finish.
	 */
	public void answer() {
	    Log.debug("CallIncomingActivity", "answer");
		stopRinging2();
		HapticEngine.vibrate(HapticEngine.VibrationType.INCOMING_CALL_ANSWER, this);

		MyConnection mConnection = null;
		if(currentCall!=null){
			// Connections are looked up by the call log's call-id together with the remote number.
			mConnection = MyConnectionService.connectionList.getConnection(currentCall.getCallLog().getCallId(),MiscUtils.getRemoteNumber(currentCall));
		}
		if(currentCall != null)
			CallStack.getInstance().add(currentCall);
		if (mConnection != null) {
			Log.debug("CallIncomingActivity", "Call answered");
			mConnection.onAnswer();

		} else {
			Log.debug("CallIncomingActivity", "incoming call connection is null");
            try {
                if(LinphoneManager.getCore() !=null) {
					Core mLinphoneCore = LinphoneManager.getInstance().core;
					// The loop breaks right after accepting, so calls after the matching one are
					// neither paused nor declined.
					for (Call call : mLinphoneCore.getCalls()) {
						if (call != null ){
							Log.debug("CallIncomingActivity","Call Address: " + Contact.parseSipNumber(call.getRemoteAddress().asStringUriOnly()) + ", Ignored Call: " + User.user.ignoredCallIDs.toString());
							if(isIgnoredCall(call)){
								call.decline(Reason.Declined);
							} else if (Call.State.Connected == call.getState()) {
								// Any call already connected is put on pause before the matching
								// incoming call is accepted.
								call.pause();
							} else if ((Call.State.IncomingReceived == call.getState() || Call.State.IncomingEarlyMedia == call.getState()) &&!isIgnoredCall(call)) {

								if(isCurrentCall(call)) {
									Log.debug("CallIncomingActivity", "Call with address " + Contact.parseSipNumber(call.getRemoteAddress().asStringUriOnly()) + " answered");
									android.util.Log.d("CallIncomingActivity", "answerCallWithoutTelephony: CallAccept");
									call.accept();
									break;
								}
							}
						}
					}
                }
				// Tells onDestroy not to post a missed-call notification; onDestroy then resets
				// the flag.
				User.user.answeredCall = true;
                // Only the core path opens CallActivity; on the telecom path answering is left to
                // the connection's onAnswer.
                Intent intent = new Intent(this,CallActivity.class);
				intent.putExtra("GoToCall", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

		}
		// Cleared on both paths, so ignored calls count as ignored only until this screen answers
		// one call.
		User.user.ignoredCallIDs.clear();
		callHandled = true;
		finish();
	}

	/**
	 * Declines in the core, destroys and removes the telecom connection if present, then calls
	 * cleanUpResources2(true), which looks up the same call again. The alreadyAcceptedOrDeclined
	 * guard makes repeated taps or a swipe plus a button tap decline once.
	 */
	public void decline2() {
		// onResume sets the flag back to false, so the guard holds only within one resumed period;
		// onDestroy also reads it to decide whether to check for a missed call.
		if(alreadyAcceptedOrDeclined) return;
		alreadyAcceptedOrDeclined = true;

		HapticEngine.vibrate(HapticEngine.VibrationType.INCOMING_CALL_REJECT, this);

		Log.debug("CallIncomingActivity", "decline(), finishing...");

		if (currentCall != null) {

			currentCall.decline(Reason.Declined);

			// Lookup uses MiscUtils.getRemoteNumber, while removal uses the parsed SIP number of
			// the remote address.
			MyConnection mConnection = MyConnectionService.connectionList.getConnection(currentCall.getCallLog().getCallId(),MiscUtils.getRemoteNumber(currentCall));
			if (mConnection != null) {
				Log.debug("Telephony", "Call rejected");
				mConnection.selfDestroy();
				MyConnectionService.connectionList.removeConnection(currentCall.getCallLog().getCallId()
						, Contact.parseSipNumber(currentCall.getRemoteAddress().asStringUriOnly()));
			}

		}
		callHandled = true;
		cleanUpResources2(true);

	}

	public boolean alreadyAcceptedOrDeclined;
	/**
	 * Polls LinphoneService.isReady every 30 ms, then posts onServiceReady to the main thread. An
	 * interrupt is only logged and the loop keeps polling.
	 */
	public class ServiceWaitThread extends Thread {
		public void run() {
			while (!LinphoneService.isReady()) {
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.d("CallIncomingActivity", "ServiceWaitThread has been interrupted");
				}
			}

			// Posting through the handler keeps onServiceReady, which touches views and creates a
			// Handler, on the main thread.
			serviceReadyHandler.post(new Runnable() {
				public void run() {
					onServiceReady();
				}
			});
			serviceWaitThread = null;
		}
	}

	/**
	 * Retries findIncomingCall every 50 ms within a 6000 ms budget, so at most 120 sleeps before
	 * giving up, and stops early if the activity is finishing. It then posts updateUI, which
	 * returns at once when no call was found.
	 */
	public class CallWaitThread extends Thread {
		public void run() {
			// Check to make sure the callstatewatcher has found the call in case it didn't finish in time.
			int timeAllocated = 6000;
			//We have to wait until the call is fully present before the UI can be drawn.
			//Additionally, we don't need to wait the full 6 seconds to check when the call is present.
			//Check the presence of a call every 50ms.
			while(!findIncomingCall() && !isFinishing() && timeAllocated > 0) {
				try {
					Thread.sleep(50);
					timeAllocated -= 50;
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.d("CallIncomingActivity", "CallWaitThread has been interrupted");
				}
			}
			// After 120 sleeps the budget is exactly 0, so this branch runs; an exit caused by
			// isFinishing with time left skips the forced decline.
			if (timeAllocated < 1 && !findIncomingCall()){
				Log.d("CallIncomingActivity", "Forced decline of a call after 6s of not getting a valid inbound call. ");
				decline2();
			}
			callWaitHandler.post(new Runnable() {
				public void run() {
					updateUI();
				}
			});
			callWaitThread = null;
		}
	}

	/**
	 * With telecom support and at least one connection, true when the first connection is routed
	 * to Bluetooth or a Bluetooth device is present; otherwise only device presence counts.
	 */
	public boolean isAudioRouteActive() {
		if (Compatibility.isTelecomSupported(this) && MyConnectionService.hasConnections()) {
			return MyConnectionService.getFirstConnection().isBluetoothRouted() || AudioRouteUtility.hasBluetoothDevice();
		} else {
			return AudioRouteUtility.hasBluetoothDevice();
		}
	}


	/**
	 * Sets up the lock-screen behaviour, loads user and contacts, binds the views and intent
	 * extras, builds the core listener, starts or waits for LinphoneService, then decides whether
	 * to ring. The listener is added to the core and the contact is loaded into the history view
	 * model last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.i("CallIncomingActivity", "onCreate,[SMA-2095] Telephony connections: " + MyConnectionService.connectionList.getConnections());

		AnalyticsHelper.getInstance().logScreenView("CallIncoming",
				CallIncomingActivity.class.getName());
		super.onCreate(savedInstanceState);

		// Created here so that they are bound to the main looper.
		serviceReadyHandler = new Handler();
		callWaitHandler = new Handler();

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		KeyguardManager keyguardManager2 = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		assert keyguardManager2 != null;
		keyguardLock = keyguardManager2.newKeyguardLock("CallIncomingActivity");
		// Sampled before the keyguard is disabled below, so it reflects the lock state at the
		// moment the call screen opened.
		deviceLocked = keyguardManager.isKeyguardLocked();

		Log.debug("CallIncomingActivity", "Is device locked: " + deviceLocked);
		// keyguardLockCount is an instance field starting at 0, so each new instance disables the
		// keyguard once; onDestroy re-enables it.
		if (keyguardLockCount++ == 0) {
			//Disables the keyguard, which reenables itself upon this activity's termination
			keyguardLock.disableKeyguard();
		}
		// Lets the screen appear over the lock screen and wake the display.
		setShowWhenLocked(true);
		setTurnScreenOn(true);

		// The user and contacts may be absent when the process was started just for this call, so
		// they are restored from storage here.
		if (User.user == null) User.user = GsonUtility.loadUser(this);
		// Phone contacts load on the background executor, so the first contact lookup below may
		// not see them yet; server contacts are restored synchronously.
		if(PhoneContact.myPhoneContacts == null|| PhoneContact.myPhoneContacts.isEmpty()) {
			LinphoneActivity.backgroundExecutor.submit(new Runnable() {
				@Override
				public void run() {
					ContactUtility.loadPhoneContacts(CallIncomingActivity.this);
				}
			});
		}
		if(ServerContact.serverContacts== null ||ServerContact.serverContacts.isEmpty()) {
			GsonUtility.restoreContacts(this);
		}

		setContentView(R.layout.call_incoming);

		contactNameView = findViewById(R.id.contact_name);
		contactNumberView = findViewById(R.id.contact_number);
		incomingCallLabel = findViewById(R.id.incoming_call);
		initialsView = findViewById(R.id.incoming_call_initials);
		swipeHangupLabel = findViewById(R.id.swipe_button_hangup_label);
		hangupLabelFab = findViewById(R.id.hangup_label_fab);
		FloatingActionButton answerButton = findViewById(R.id.answer_button);
		declineButton = findViewById(R.id.decline_button);
		RelativeLayout holdAndAcceptButton = findViewById(R.id.hold_and_accept_button);
		FloatingActionButton declineSecondCallButton = findViewById(R.id.decline_second_call_button);
		RelativeLayout endAndAcceptButton = findViewById(R.id.end_and_accept_button);
		avatarView = findViewById(R.id.background_circle);
		swipeMenu = findViewById(R.id.swipe_menu);
		singleCallMenu = findViewById(R.id.menu);
		multipleCallsMenu = findViewById(R.id.multiple_calls_menu);
		swipeButton = findViewById(R.id.swipe_btn);
		// A swipe to the answer side (true) answers and the other side declines; callHandled is
		// set before either.
		swipeButton.setOnStateChangeListener(new OnStateChangeListener() {
			@Override
			public void onStateChange(boolean state) {
				callHandled = true;
				if (state) {
					answer();
				} else {
					decline2();
				}
			}
		});

		swipeButton.setEnabledDrawable(ContextCompat.getDrawable(this, R.drawable.ic_answer_call));
		swipeButton.setDisabledDrawable(ContextCompat.getDrawable(this, R.drawable.ic_call_reject));

		// The default is overwritten whenever extras exist; Bundle.getString returns null for a
		// missing key, so callerName can end up null.
		callerName = getString(R.string.unknown);
		if (getIntent() != null && getIntent().getExtras() != null) {
			action = getIntent().getExtras().getString("action");
			number = getIntent().getExtras().getString("number");
			callerName = getIntent().getExtras().getString("callername");
			callId = getIntent().getExtras().getString("callId");
		}
		Log.debug("CallIncomingActivity","Call Contact Log I :" +
				"\nintent keySet : " + (getIntent().getExtras() != null ? new Gson().toJson(getIntent().getExtras().keySet()) : "null") +
				"\nAction: " + action + "\nNumber: " + number + "\nCall ID: " + callId);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		applyDarkTextColors();
		// Shows the connecting text until onServiceReady sets the incoming text, after which
		// refreshCallQueueStatus may replace it again.
		incomingCallLabel.setText(getString(R.string.connecting));

		// This first lookup uses the raw intent number; updateUI repeats it with the call's remote
		// address once the call is found.
		Contact contact = ContactUtility.findContact(number);
		// If there is a known contact display it and their presence (if available)
		if (contact != null) {
			// Contact name
			contactNameView.setVisibility(View.VISIBLE);
			if (contact.getGravitarURL() != null && !contact.getGravitarURL().isEmpty() &&
					GlideUtility.isGravatarEnabled(this)) {
				this.initialsView.setVisibility(View.GONE);

				GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(this);
				request.url = contact.getGravitarURL();
				// Returning false on success lets Glide set the image; returning true on failure
				// marks it handled, and a dimmed black circle with initials is shown instead.
				request.requestListener = new RequestListener<Drawable>() {
					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						return false;
					}

					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						avatarView.setAlpha(0.26f);
						avatarView.setImageDrawable(ContextCompat.getDrawable(CallIncomingActivity.this,
								R.color.black));
						initialsView.setVisibility(View.VISIBLE);
						initialsView.setText(contact.getInitials(CallIncomingActivity.this));
						return true;
					}
				};
				request.imageView = avatarView;
				GlideUtility.load(request);
			} else {
				// Without a usable gravatar the circle is dimmed to 26 percent and the contact's
				// initials are drawn over it.
				avatarView.setAlpha(0.26f);
				// Initials from first and last name
				this.initialsView.setVisibility(View.VISIBLE);
				this.initialsView.setText(contact.getInitials(this));
			}
		} else {
			// Initials don't exist, display generic avatar
			this.initialsView.setVisibility(View.GONE);
			this.avatarView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_person_24));
		}

		contactNumberView.setText(FormatPhoneNumber.format(number));

		// When the shown call ends or is released, its connection is destroyed and the screen
		// closes with disconnect. Otherwise the screen closes when the core has no calls, or,
		// without disconnecting, when no call is still in an incoming state.
		callStateListener = new CoreListenerStub() {
			@Override
			public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
				if (call != null) {
					Log.debug("onCallStateChanged CallIncomingActivity"
							, "Call address: " + Contact.parseSipNumber(call.getRemoteAddress().asStringUriOnly()) + ", State: " + state + ", Message: " + message);
				}

				// While currentCall is still null this only matches if the callback gets a null
				// call, so the early checks here depend on findIncomingCall having run.
				if (call == currentCall) {
					if (Call.State.End == state || Call.State.Released == state) {
						MyConnection mConnection = MyConnectionService.connectionList.getConnection(call.getCallLog().getCallId(),MiscUtils.getRemoteNumber(call));
						if (mConnection != null) {
							Log.debug("Telephony", "Call rejected");
							mConnection.selfDestroy();
							MyConnectionService.connectionList.removeConnection(call.getCallLog().getCallId()
										, Contact.parseSipNumber(call.getRemoteAddress().asStringUriOnly()));
						}
						Log.debug("CallIncomingActivity", "Call ended or was released, finishing...");
						cleanUpResources2(true);
					}
				}
				// The return keeps the later check from calling cleanUpResources2 a second time.
				if(LinphoneManager.getCore()!=null && LinphoneManager.getInstance().core.getCallsNb() == 0) {
					Log.debug("CallIncomingActivity", "No active calls on the core, finishing...");
					cleanUpResources2(true);
					return;
				}
				// abort stays true unless some call is IncomingReceived or IncomingEarlyMedia; for
				// example one Connected call and nothing ringing gives cleanUpResources2(false),
				// which leaves connections in place.
				boolean abort = true;
				if(LinphoneManager.getCore()!=null && LinphoneManager.getInstance().core.getCallsNb() != 0){
					for (Call call1 : LinphoneManager.getInstance().core.getCalls()) {
						if (call1.getState() == Call.State.IncomingEarlyMedia || call1.getState() == Call.State.IncomingReceived) {
							abort = false;
							break;
						}
					}
				}
				if (abort && LinphoneManager.getCore()!=null) {
					Log.debug("CallIncomingActivity", "No incoming calls, finishing...");
					cleanUpResources2(false);
				}
			}
		};


		// If the service is already running, onServiceReady runs synchronously here; otherwise the
		// service is started and ServiceWaitThread calls it later through serviceReadyHandler.
		if(LinphoneService.isReady()){
			Log.debug("CallIncomingActivity", "LinphoneService already created on incoming call start, continuing");
			onServiceReady();
		} else {
			Log.debug("CallIncomingActivity", "Must start LinphoneService on incoming call start");
			try {
				Intent startIntent = new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class);
				startService(startIntent);
				serviceWaitThread = new ServiceWaitThread();
				serviceWaitThread.start();
			} catch (Exception e) {
				Log.i("CallIncomingActivity","starting Linphone service error: " + e.toString());
			}

		}

		// An early match attempt; its result is not used, and CallWaitThread keeps retrying later.
		findIncomingCall();
		answerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer();
			}
		});
		declineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				decline2();
			}
		});
		// The three multiple-call buttons share one listener type, told apart by the index passed
		// with the activity.
		holdAndAcceptButton.setOnClickListener(new IncomingCallClickListener(this, 0));
		endAndAcceptButton.setOnClickListener(new IncomingCallClickListener(this, 1));
		declineSecondCallButton.setOnClickListener(new IncomingCallClickListener(this, 2));

		activeInstance = this;
		Log.debug("CallIncomingActivity","Starting to ring");
		TelephonyManager telephonyManager;
		// Starts true, so without READ_PHONE_STATE the device neither rings nor vibrates. With the
		// permission, another call means the telephony line is off-hook or the core holds more
		// than one call, since the incoming call itself counts as one.
		boolean onOtherCall = true;
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			Core mLinphoneCore = LinphoneManager.getCore();
			boolean onLinphoneCall = mLinphoneCore != null && mLinphoneCore.getCalls().length > 1;
			onOtherCall = telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK || onLinphoneCall;
			Log.debug("CallIncomingActivity", "on linphone call is " + onLinphoneCall + ", on any call is " + onOtherCall);

		}

		if (onOtherCall) {
			Log.debug("CallIncomingActivity", "Currently on call, not starting ringtone or vibration...");
		} else {
			Log.debug("CallIncomingActivity", "In foreground when call received is " + NotificationUtility.inForeground + ", is device locked is " + deviceLocked);
			// A locked device with the app in the background stays silent.
			if (!NotificationUtility.inForeground && deviceLocked) {
				Log.debug("CallIncomingActivity", "Should not ring because of device state when call received, aborting...");
			} else {
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// The audio mode is switched to ringtone before the ringer mode is checked.
				audioManager.setMode(AudioManager.MODE_RINGTONE);

				// Vibration needs vibrate or normal ringer mode, the core config flag
				// incoming_call_vibration and the shared preference vibration.enable, both of
				// which default to true.
				if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {

					boolean shouldVibrate = LinphonePreferences.getInstance().getConfig() != null && LinphonePreferences.getInstance().getConfig().getBool("app", "incoming_call_vibration", true);
					SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
					if (shouldVibrate && SharedPreferencesUtility.getBoolean(mSharedPreference, "vibration.enable",
							true)) {
						HapticEngine.vibrate(HapticEngine.VibrationType.INCOMING_CALL, this);
					}

				}
				try {
					// Replaces the handler created earlier; ServiceWaitThread posts to whichever
					// instance the field holds when it finishes polling.
					serviceReadyHandler = new Handler();


					ringtonePlayer = new MediaPlayer();

					// requestAudioFocus uses audioManager, so it has to come after audioManager is
					// set above.
					requestAudioFocus();
					ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
					// The configured ringtone from the app section of the core config is used when
					// non-empty, with the system default ringtone URI as fallback; a missing
					// config here throws and is caught below.
					String ringtone = Settings.System.DEFAULT_RINGTONE_URI.toString();
					String configuredRingtone = LinphonePreferences.getInstance().getConfig().getString("app", "ringtone", ringtone);
					// Fall back to the system default ringtone when none is configured
					if (configuredRingtone != null && !configuredRingtone.isEmpty()) {
						ringtone = configuredRingtone;
					}
					try {
						// content URIs go through the content resolver; anything else is treated
						// as a file path. An IOException is only logged, and prepare then fails
						// into the outer catch.
						if (ringtone.startsWith("content://")) {
							ringtonePlayer.setDataSource(this, Uri.parse(ringtone));
						} else {
							FileInputStream mFileInputStream = new FileInputStream(ringtone);
							ringtonePlayer.setDataSource(mFileInputStream.getFD());
							mFileInputStream.close();
						}

					} catch (IOException ioe) {
						Log.d(ioe.getMessage(), "[Manager] Cannot set ringtone");
					}
					AudioAttributes audioAttributes = new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
							.build();

					// Plays at the user's ring volume as a fraction of its maximum; for example
					// level 5 of 7 gives about 0.714 on both channels.
					float ringVolumeFraction = (float) audioManager.getStreamVolume(AudioManager.STREAM_RING)
							/ (float) (audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));

					ringtonePlayer.setAudioAttributes(audioAttributes);
					ringtonePlayer.setVolume(ringVolumeFraction, ringVolumeFraction);
					ringtonePlayer.prepare();
					// Loops until stopRinging2 stops and releases the player.
					ringtonePlayer.setLooping(true);
					Log.debug("CallIncomingActivity", "SMA-2484 : setting audioAttributes");
					// In vibrate mode the player is prepared but never started, so only the
					// vibration is felt.
					if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
						ringtonePlayer.start();
					}

				} catch (Exception e) {
					Log.d(e.getMessage(), "[Manager] Cannot handle incoming call");
				}
			}
		}

		// Without a core the listener is never added, and the screen then relies on
		// releasedCallRunnable and the lifecycle checks to close.
		if(LinphoneManager.getCore()!=null) {
			Core mLinphoneCore = LinphoneManager.getInstance().core;
			mLinphoneCore.addListener(callStateListener);
		}

		// Errors from the history view model go to LiveDataObserver with code 1; the contact is
		// loaded by the normalized intent number.
		historyViewModel = new ViewModelProvider(this).get(CallHistoryDetailsViewModel.class);
		historyViewModel.errorLiveData.observe(this, new LiveDataObserver(this, 1));

		if (historyViewModel != null) {
			historyViewModel.loadContact(FormatPhoneNumber.normalize(number));
		}
	}

	/**
	 * If no answer or decline happened in this resumed period, a missed-call notification is
	 * posted only when no other call is still ringing, nothing was ignored or answered, and the
	 * shown call ended as missed or aborted. Cleanup then always stops ringing, restores the
	 * keyguard, cancels the poll handler and threads, and may unregister from Linphone.
	 */
	@Override
	public void onDestroy() {
		Log.i("Incoming Call Activity","onDestroy ");
		if (!alreadyAcceptedOrDeclined) {

			Log.i("Incoming Call Activity","onDestroy !mAlreadyAcceptedOrDeniedCall");

			boolean connectionActive = false;

			// Only notify of missed call if no connection is active
		if (LinphoneManager.getCore()!=null) {

			Log.i("Incoming Call Activity","Existing call count = " + LinphoneManager.getInstance().core.getCalls().length);

			// The calls array is fetched again on each pass, with the index bounded by getCallsNb.
			for(int i = 0; i < LinphoneManager.getInstance().core.getCallsNb(); i++){
				Call call = LinphoneManager.getInstance().core.getCalls()[i];

				if(!isIgnoredCall(call) && (Call.State.IncomingReceived == call.getState() || Call.State.IncomingEarlyMedia == call.getState())) {
					Log.i("Incoming Call Activity", "Existing call state = " + call.getState());
					connectionActive = true;
				}
			}

			}

			Log.debug("CallIncomingActivity", "onDestroy call status: " + (currentCall != null ? currentCall.getCallLog().getStatus() : "null") + ", reason: " + (currentCall != null ? currentCall.getReason() : "null"));
			// A non-ignored call still incoming means the ringing goes on elsewhere, so no
			// missed-call notice is shown for it.
			if (!connectionActive) {
				if (!(((User.user.ignoredCallIDs != null) && (!User.user.ignoredCallIDs.isEmpty())) || User.user.answeredCall || contactNameView == null || contactNumberView == null)) {
					if (currentCall != null && (currentCall.getCallLog().getStatus() == Call.Status.Missed || currentCall.getCallLog().getStatus() == Call.Status.Aborted) && (currentCall.getState() == Call.State.End || currentCall.getState() == Call.State.Error || currentCall.getState() == Call.State.Released) && !callHandled) {
						String title = getString(R.string.missed_call);
						String message = getString(R.string.missed_call_from) + " " + callerName;
						String fromUid = MiscUtils.getRemoteNumber(currentCall);
						String messageId = currentCall.getCallLog().getCallId();
						Log.debug("CallIncomingActivity", "Missed call notification, title: " + title + ", message: " + message + ", from uid: " + fromUid + ", call id: " + messageId);
						NotificationUtility.showMissedCallNotification(this, title, message, fromUid, messageId);
						CallHistoryFragment.showMissedCallBadge(this);
					}
				}
			}
			// Reset so the next incoming call starts with the flag clear.
			if (User.user.answeredCall) {
				User.user.answeredCall = false;
			}
		}
		else{

			Log.i("Incoming Call Activity","onDestroy NOT !mAlreadyAcceptedOrDeniedCall" );
		}
		Log.i("Incoming Call Activity"," on Destroy stopRinging");
		// Runs on every destroy so the player, vibration and audio focus are released even when no
		// answer or decline path ran.
		stopRinging2();
		// The count check keeps it from going below zero and re-enables the keyguard only when the
		// last disable is undone.
		if (keyguardLock != null && keyguardLockCount > 0 && --keyguardLockCount == 0) {
			keyguardLock.reenableKeyguard();
		}
		activeInstance = null;
		// Kills the handler if it exists
		if (releasedCallHandler != null ) {
			Log.i("Incoming Call Activity","releasedCallHandler removing");
			releasedCallHandler.removeCallbacks(releasedCallRunnable);
			releasedCallHandler.removeCallbacksAndMessages(null);
		}
		// Interrupting only wakes the sleep; the wait loop also ends once isFinishing is true.
		if (callWaitThread != null) {
			Log.i("Incoming Call Activity","mCallWaitThread removing");
			callWaitThread.interrupt();
			callWaitThread = null;
		}
		if (serviceWaitThread != null) {
			Log.i("Incoming Call Activity","mServiceThread removing");
			serviceWaitThread.interrupt();
			serviceWaitThread = null;
		}
		// When the push service's callHandled flag is set, or the app is not in the foreground,
		// LinphoneService is asked to unregister for this class name; the push flag is reset so it
		// applies once.
		if (MyFirebaseMessagingService.callHandled) {
			Log.i("Incoming Call Activity","MyFirebaseMessagingService.isNotificationCall unregisterFromLinphone");
			LinphoneService.unregisterFromLinphone(CallIncomingActivity.class.getName());
			MyFirebaseMessagingService.callHandled = false;
		} else if(!LinphoneService.applicationInForeground){
			Log.i("Incoming Call Activity","!LinphoneService.applicationInForeground");
			LinphoneService.unregisterFromLinphone(CallIncomingActivity.class.getName());
		} else {
			Log.i("Incoming Call Activity","!MyFirebaseMessagingService.isNotificationCall");
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.debug("CallIncomingActivity button press", "Keycode: " + keyCode);

		if(KeyEvent.KEYCODE_BACK == keyCode){
			if(currentCall!=null) {
				User.user.ignoredCallIDs.add(currentCall.getCallLog().getCallId());
			}
			Log.debug("Call ID", User.user.ignoredCallIDs.toString());
			MyConnection mConnection = null;
            if(currentCall!=null) {
                mConnection = MyConnectionService.connectionList.getConnection(currentCall.getCallLog().getCallId(),MiscUtils.getRemoteNumber(currentCall));
            }
			if (mConnection != null) {
				Log.debug("Telephony", "Call rejected");
				mConnection.selfDestroy();
				MyConnectionService.connectionList.removeConnection(currentCall.getCallLog().getCallId()
						, Contact.parseSipNumber(currentCall.getRemoteAddress().asStringUriOnly()));

			}
			Log.i("Incoming Call Activity"," onKeyDown stopRinging");
			stopRinging2();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		Log.debug("CallIncomingActivity onKeyUp button press", "Keycode: " + keyCode);

		// Volume down silences by fully stopping the player and vibration, not by lowering the
		// stream volume, so the ringtone does not come back.
		if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode){
			Log.debug("CallIncomingActivity", "Volume down pressed -- muting ringtone stream");

			try {
				Log.i("Incoming Call Activity"," onKeyUp stopRinging");
				stopRinging2();
			} catch (SecurityException e) {
				e.printStackTrace();
				// If do not disturb is on, user is unable to change the stream volume without going to settings
				// Ignore it but log it
				Log.d("CallIncomingActivity", "onKeyUp error, user has Do Not Disturb enabled, cannot set stream volume");
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * onResume does not add the listener again, so after a pause, ended calls are noticed through
	 * releasedCallRunnable and the onResume call-count check.
	 */
	@Override
	public void onPause() {
		Core mLinphoneCore = LinphoneManager.getCore();
		if(mLinphoneCore!=null) {
			mLinphoneCore.removeListener(callStateListener);
		}
		Log.debug("CallIncomingActivity", "onPause");
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Results are only logged; the call goes ahead whether permissions were granted or not.
		for (int i = 0; i < permissions.length; i++) {
			String result;
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				result = "granted";
			} else {
				result = "denied";
			}
			Log.info("[Permission] " + permissions[i] + " is " + result);
		}
	}

	/**
	 * Routes to Bluetooth if available, closes the screen when the core has no calls although a
	 * call was found, resets the decline guard and starts loading call queues, whose result
	 * refreshes the queue label.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.debug("CallIncomingActivity","onResume");
		activeInstance = this;

		if (isAudioRouteActive() && currentCall != null) {
			// Load bluetooth device if connected
			MyConnection mConnection = MyConnectionService.connectionList.getConnection(currentCall.getCallLog().getCallId(),MiscUtils.getRemoteNumber(currentCall));
			AudioRouteUtility.routeToBluetooth(mConnection);
		}

		Core mLinphoneCore = LinphoneManager.getCore();
		// The currentCall check keeps the screen from closing before any call was matched, when
		// the core may simply not hold it yet.
		if (mLinphoneCore != null && mLinphoneCore.getCallsNb() == 0 && currentCall != null) {
			Log.debug("CallIncomingActivity","onResume() finishing, no calls");
			cleanUpResources2(true);
		}

		// Allows a new answer or decline after each resume.
		alreadyAcceptedOrDeclined = false;

		ContactCenterViewModel viewModel = new ViewModelProvider(this).get(ContactCenterViewModel.class);
		viewModel.queueRepository.loadQueues(this);

		viewModel.queueRepository.getQueues().observe(this, new Observer<List<MyQueue>>() {
			@Override
			public void onChanged(List<MyQueue> queues) {
				if (queues != null) {
					Log.debug("CallIncomingActivity", "All call queues fetched, size is " + queues.size());
					ArrayList<MyQueue> myQueues = new ArrayList<>(queues);
					CallIncomingActivity.this.queues = myQueues;
					refreshCallQueueStatus();
				}
			}
		});

	}

	/**
	 * Requests missing microphone permission, and camera permission when video starts
	 * automatically or is enabled, in one request with code 0. It then registers the network
	 * receiver and closes the screen if the push service already marked this call-id as cancelled.
	 */
	@Override
	public void onStart() {
		super.onStart();
		activeInstance = this;
		// check permissions
		ArrayList<String> permissionsToCheck = new ArrayList<String>();
		PackageManager pkgManager = getPackageManager();
		int recordAudio = pkgManager.checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
		Log.info("[Permission] Record audio permission is " + (recordAudio == PackageManager.PERMISSION_GRANTED ?
				"granted" : "denied"));
		int camera = pkgManager.checkPermission(Manifest.permission.CAMERA, getPackageName());
		Log.info("[Permission] Camera permission is " + (camera == PackageManager.PERMISSION_GRANTED ?
				"granted" : "denied"));
		if (recordAudio != PackageManager.PERMISSION_GRANTED) {
			Log.info("[Permission] Asking for record audio");
			permissionsToCheck.add(Manifest.permission.RECORD_AUDIO);
		}

		// Only ask for camera permission if video calls are initiated automatically or video is enabled
		if (((LinphonePreferences.getCore() != null) && LinphonePreferences.getCore().getVideoActivationPolicy().getAutomaticallyInitiate()) || LinphonePreferences.isVideoEnabled()) {
			// If not granted, this will ask for it
			if (camera != PackageManager.PERMISSION_GRANTED) {
				Log.info("[Permission] Asking for camera");
				permissionsToCheck.add(Manifest.permission.CAMERA);
			}
		}
		// Ask for every permission missing in one single request
		if (permissionsToCheck.size() > 0) {
			// toArray fills a presized array with the collected permission names.
			int size = permissionsToCheck.size();
			String[] permissions = permissionsToCheck.toArray(new String[size]);
			ActivityCompat.requestPermissions(this, permissions, 0);
		}
		IntentFilter mIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		// The exported-flag overload exists from API 33; older versions use the two-argument form.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			registerReceiver(networkReceiver, mIntentFilter,RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(networkReceiver, mIntentFilter);
		}
		LinphoneActivity.incomingCallShown = true;
		// The cancelled id is removed before cleanup, so the cancellation is used up once.
		if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().getString("callId")!=null) {
			if(MyFirebaseMessagingService.isCallCancelled(getIntent().getExtras().getString("callId"),this)){
				MyFirebaseMessagingService.removeCallId(getIntent().getExtras().getString("callId"),this);
				Log.debug("CallIncomingActivity","call has been cancelled, finishing...");
				cleanUpResources2(true);
			}
		}
		Log.debug("CallIncomingActivity","onStart");
	}


	@Override
	public void onStop() {
		super.onStop();
		Log.debug("CallIncomingActivity","onStop");
		try {
			// unregisterReceiver throws if the receiver is not registered, so the call is wrapped
			// and any exception only printed.
			if(networkReceiver!=null){
				unregisterReceiver(networkReceiver);
			}

		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.debug("CallIncomingActivity","onWindowFocusChanged, hasFocus: " + hasFocus);
		LinphoneService.setHasWindowFocus(hasFocus);
	}

	/**
	 * Runs once LinphoneService is ready, from onCreate or posted by ServiceWaitThread. It may
	 * switch presence to online, routes audio to Bluetooth, shows the incoming text and starts
	 * both the call wait thread and the five-second release check.
	 */
	public void onServiceReady() {
		Log.debug("CallIncomingActivity","onServiceReady");
		if(LinphoneManager.shouldChangeStatusToOnline()){
			Log.debug("CallIncomingActivity", "Changing status to online");
			LinphoneManager.getInstance().changeStatusToOnline();
		}


		LinphoneManager.getCore();
		if (isAudioRouteActive() && currentCall != null) {
			// Load bluetooth device if connected
			MyConnection mConnection = MyConnectionService.connectionList.getConnection(currentCall.getCallLog().getCallId(),MiscUtils.getRemoteNumber(currentCall));
			AudioRouteUtility.routeToBluetooth(mConnection);
		}


		if (incomingCallLabel == null)
			incomingCallLabel = findViewById(R.id.incoming_call);
		incomingCallLabel.setText(getString(R.string.firebase_incoming_call));

		// Some phones may take longer to connect the call due to telecom implentations. We will routinely
		// check if the call status has changed every 50 ms
		callWaitThread = new CallWaitThread();
		// Some telecom implementations need time before the call appears, so matching continues in
		// the background instead of blocking the UI thread.
		callWaitThread.start();

		// Once the service is started, regularly check whether any calls remain on the core
		releasedCallHandler = new Handler();
		// The first release check runs after five seconds, and the runnable then keeps posting
		// itself.
		releasedCallHandler.postDelayed(releasedCallRunnable,5000);

	}

	/**
	 * Runs on the main thread once CallWaitThread has finished. Locked devices get the swipe bar,
	 * or the multiple-call menu when there are more calls than this one; unlocked devices get the
	 * button menu or the multiple-call menu. It then redraws caller details, applies any action
	 * from the intent and refreshes the queue label.
	 */
	protected void updateUI() {
		Log.debug("CallIncomingActivity","updateUI");

		// A missing call means matching timed out or the call was already answered, so nothing is
		// drawn.
		if (currentCall == null) {
			Log.debug("CallIncomingActivity","Call is null when entering updateUi() function... Likely caused by this function being called after the user answered the call!");
			return;
		}
		if (isAudioRouteActive() && currentCall != null) {
			// Load bluetooth device if connected
			MyConnection mConnection = MyConnectionService.connectionList.getConnection(currentCall.getCallLog().getCallId(),MiscUtils.getRemoteNumber(currentCall));
			AudioRouteUtility.routeToBluetooth(mConnection);
		}
		// If device locked
		if (deviceLocked) {
			//We have to hide the normal swipe bar and display the incall menu
			singleCallMenu.setVisibility(View.GONE);
						// More than one call on the core means another call exists besides the
						// incoming one, which needs the multiple-call choices.
						if (LinphoneManager.getInstance().core.getCallsNb() > 1) {
				//We need to display multiple calls menu
				swipeMenu.setVisibility(View.GONE);
				multipleCallsMenu.setVisibility(View.VISIBLE);
			} else {
				multipleCallsMenu.setVisibility(View.GONE);
				swipeMenu.setVisibility(View.VISIBLE);
			}

		} else {
			//We have to hide the incall menu and display the normal swipe bar
			swipeMenu.setVisibility(View.GONE);
			if (LinphoneManager.getInstance().core.getCallsNb() > 1) {
				Log.debug("CallIncomingActivity", "#SMA-2254 : Log I :" +
						"\nLinphoneManager.getLc().getCallsNb() : " + LinphoneManager.getInstance().core.getCallsNb()  + "\n" +
						((LinphoneManager.getInstance().core.getCurrentCall() == null)? "Current Call is Null": (LinphoneManager.getInstance().core.getCurrentCall().getState().name() + " : Call is from" +
								" : " + LinphoneManager.getInstance().core.getCurrentCall().getCallLog().getFromAddress().asStringUriOnly()))
				);
				// A one-element array lets the lambda append to it, since lambdas can only capture
				// effectively final locals.
				String[] callLogs = {""};

				Arrays.stream(LinphoneManager.getInstance().core.getCalls()).forEach(call -> callLogs[0] += "\n" + "$$$$$$$$$$$" +
						"\nCall from Address from : " + call.getRemoteAddress().asStringUriOnly() +
						"\nCall from Address to : " + call.getToAddress().asStringUriOnly()
				);
				Log.debug("CallIncomingActivity", "#SMA-2254 : Log II : Call List details : \n" + callLogs[0]);
				singleCallMenu.setVisibility(View.GONE);
				multipleCallsMenu.setVisibility(View.VISIBLE);
			} else {
				multipleCallsMenu.setVisibility(View.GONE);
				singleCallMenu.setVisibility(View.VISIBLE);
			}
		}

		// The contact and number shown here come from the call's remote address, replacing the
		// intent-based values drawn in onCreate.
		Address address = currentCall.getRemoteAddress();
		Contact contact = ContactUtility.findContact(Contact.parseSipNumber(address.asStringUriOnly()));

		AtomicReference<String> displayName = new AtomicReference<>(LinphoneUtils.getDisplayName(address));

		// Contact name
		contactNameView.setVisibility(View.VISIBLE);

		if (contact != null) {
			if (contact.getGravitarURL() != null && !contact.getGravitarURL().isEmpty() &&
					GlideUtility.isGravatarEnabled(this)) {
				this.initialsView.setVisibility(View.GONE);
				avatarView.setAlpha(1f);

				// Glide is started only while the activity is at least STARTED; otherwise the
				// initials fallback is shown directly.
				if(this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
					GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(this);
					request.url = contact.getGravitarURL();
					request.requestListener = new RequestListener<Drawable>() {
						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							return false;
						}

						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							avatarView.setAlpha(0.26f);
							avatarView.setImageDrawable(ContextCompat.getDrawable(CallIncomingActivity.this,
									R.color.black));
							initialsView.setVisibility(View.VISIBLE);
							initialsView.setText(contact.getInitials(CallIncomingActivity.this));
							return true;
						}
					};
					request.imageView = avatarView;
					GlideUtility.load(request);
				} else {
					avatarView.setAlpha(0.26f);
					avatarView.setImageDrawable(ContextCompat.getDrawable(CallIncomingActivity.this,
							R.color.black));
					initialsView.setVisibility(View.VISIBLE);
					initialsView.setText(contact.getInitials(CallIncomingActivity.this));
				}

			} else {
				avatarView.setAlpha(0.26f);
				avatarView.setImageDrawable(ContextCompat.getDrawable(CallIncomingActivity.this,
						R.color.black));
				initialsView.setVisibility(View.VISIBLE);
				initialsView.setText(contact.getInitials(CallIncomingActivity.this));
			}
		} else {
			// Avatar
			this.initialsView.setVisibility(View.GONE);
			this.avatarView.setImageResource(R.drawable.gravitar_default);
		}

		if (historyViewModel != null) {
			historyViewModel.loadContact(Contact.parseSipNumber(address.asStringUriOnly()));
		}

		contactNumberView.setText(FormatPhoneNumber.format(Contact.parseSipNumber(address.asStringUriOnly())));


		Log.debug("CallIncomingActivity onResume", Contact.parseSipNumber(currentCall.getRemoteAddress().asStringUriOnly()));
		applyDarkTextColors();

		// Handle action if exists after UI updated
		if (action != null && !action.equals("")) {
			// The intent action is applied once the call is known: answer or reject trigger the
			// usual paths, and any other value is ignored.
			switch (action) {
				case "answer":
					answer();
					break;
				case "reject":
					decline2();
					break;
			}
		}
		// Called last so the queue label and decline controls match the call that was just drawn.
		refreshCallQueueStatus();
	}

	/**
	 * Shows the incoming label with a headset icon and the queue name. A null or empty address
	 * falls back to the plain incoming text. Otherwise the part before @ is compared to each
	 * queue's name and its description is used, for example sales@domain matching queue sales
	 * gives that queue's description.
	 */
	public void showQueueName(String address) {
		if (address == null || address.equals("")) {
			if( incomingCallLabel!=null) incomingCallLabel.setText(getString(R.string.call_incoming));
			updateDeclineUi();
			return;
		}
		Log.debug("CallIncomingActivity", "queue address: " + address);
		String name = "";
		if (address.equals(""))
			name = "";
		else {
			// With no queues loaded the full address, including anything after @, is shown; the @
			// part is stripped only when queues exist.
			if (queues != null && !queues.isEmpty()) {
				if (address.contains("@"))
					address = address.substring(0, address.indexOf("@"));
				// Without a matching queue the address itself is shown
				name = address;
				// Queues with a null description are skipped, so the stripped address stays as the
				// label.
				for (Object q : queues) {
					MyQueue queue = (MyQueue) q;
					if (queue != null) {
						String description = queue.description;
						Log.debug("CallIncomingActivity", "Each queue: " + queue);
						if (description != null && queue.queueName.equals(address)) {
							name = description;
							break;
						}
					}
				}
			} else
				name = address;

		}

		Log.debug("CallIncomingActivity", "found queue name: " + name);
		if (incomingCallLabel != null) {
			int queueId;
			// The headset icon is black on a light primary colour and white otherwise, matching
			// the text colour chosen in applyDarkTextColors.
			if (CallActivity.isLightColor(getColor(R.color.primary))) {
				queueId = R.drawable.ic_headset_mic_black;
			} else {
				queueId = R.drawable.ic_headset_mic_white;
			}

			// The text starts with two spaces: the span replaces the first with the icon and the
			// second stays as a gap.
			ImageSpan is = new ImageSpan(this, queueId);
			SpannableString sb = new SpannableString(
					"  " + getString(R.string.incoming_call_via) + " " + name);
			sb.setSpan(is, 0, 1, 0);
			incomingCallLabel.setText(sb);
		}
	}

	/**
	 * Switches the three labels to black only when the primary colour is light; otherwise the
	 * layout's colours stay.
	 */
	public void applyDarkTextColors() {
		int color = getColor(R.color.primary);

		if (CallActivity.isLightColor(color)) {
			if (contactNameView != null) {
				contactNameView.setTextColor(ContextCompat.getColor(this, R.color.black));
			}
			if (contactNumberView != null) {
				contactNumberView.setTextColor(ContextCompat.getColor(this, R.color.black));
			}
			if (incomingCallLabel != null) {
				incomingCallLabel.setTextColor(ContextCompat.getColor(this, R.color.black));
			}
		}
	}

	/**
	 * Ends the screen for the current call. With disconnect the telecom connection for that
	 * call-id and remote address is destroyed and removed from the list, and errors during removal
	 * are swallowed. In every case call notifications are cancelled and the activity finishes.
	 */
	public void cleanUpResources2(boolean disconnect) {

		Log.debug("CallIncomingActivity","cleanUpResources");

		// These locals shadow the fields of the same names, so the intent's values play no part
		// here.
		String callId = "";
		String number = "";
		if (currentCall != null) {
			CallLog callLog = currentCall.getCallLog();
			if (callLog != null) {
				callId = callLog.getCallId();
			}
			Address address = currentCall.getRemoteAddress();
			if (address != null) {
				number = address.asStringUriOnly();
			}
		}

		// Both empty means no call was matched, so there is no connection to release; the ignored
		// list is left as it is on this path.
		if ("".equals(callId) && "".equals(number)) {
			Log.debug("Telephony", "callId and number are empty, returning early from cleanUpResources()");
			Log.debug("CallIncomingActivity","calling cancelAllCalls()");
			rejectAllNotifications();
			Log.debug("CallIncomingActivity","calling finish()");
			finish();
			return;
		}

		if (disconnect) {

			Log.debug("Telephony","MyConnectionService.getConnection calling");
			Log.debug("Telephony", "callId = " + callId);
			Log.debug("Telephony", "number = " + number);

			MyConnection mConnection = MyConnectionService.connectionList.getConnection(callId,number);
			if (mConnection != null) {
				Log.debug("Telephony", "Call rejected");
				mConnection.selfDestroy();
			}else {
				Log.debug("Telephony","connection is null so can't connection.selfDestroy ore remove from List");
			}

			// Removal is attempted even when the lookup found nothing.
			try {
				MyConnectionService.connectionList.removeConnection(callId, number);
			} catch (Exception e){
			}

		}

		// Clearing here keeps ignored ids from affecting the next incoming call.
		User.user.ignoredCallIDs.clear();
		rejectAllNotifications();
		Log.debug("CallIncomingActivity", "finish()");
		finish();
	}

	/**
	 * Can be called any number of times: it releases the player if any, cancels vibration when
	 * VIBRATE is granted, resets the audio mode on devices that need the hack, abandons audio
	 * focus and clears the push-handled flag.
	 */
	public void stopRinging2(){
		Log.debug("CallIncomingActivity","stopRinging()");
		if (ringtonePlayer != null) {
			ringtonePlayer.stop();
			ringtonePlayer.reset();
			ringtonePlayer.release();
			ringtonePlayer = null;
		}

		try {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.cancel();
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		// audioManager is set only when ringing was set up.
		if (Hacks.needGalaxySAudioHack() && audioManager != null) {
			// The mode goes back to normal only when Hacks reports the device needs it; elsewhere
			// MODE_RINGTONE set in onCreate is left as is.
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
		// Focus is given up through both the legacy and request-based APIs, and only when a
		// request was made on the ringing path.
		if (audioManager != null && audioFocusRequest != null) {
			audioManager.abandonAudioFocus(null);
			audioManager.abandonAudioFocusRequest(audioFocusRequest);
		} else {
			Log.debug("CallIncomingActivity","stopRinging mAudioManager == null or request == null");
		}

		Log.debug("CallIncomingActivity","stopRinging() end");
		// Cleared on every stop.
		MyFirebaseMessagingService.pushHandled = false;
	}

	/**
	 * A match needs the intent number to equal the parsed SIP number of the remote address
	 * exactly; a null intent number never matches, so matching times out and CallWaitThread
	 * declines.
	 */
	public boolean isCurrentCall(Call call) {
		Log.debug("CallIncomingActivity","isCurrentCall, this connection's number is " + number + " and call's address is " + Contact.parseSipNumber(call.getRemoteAddress().asStringUriOnly()));

		return number!=null && number.equals(Contact.parseSipNumber(call.getRemoteAddress().asStringUriOnly()));
	}

	/**
	 * Sets currentCall to the first non-ignored call in IncomingReceived or IncomingEarlyMedia
	 * state whose number matches the intent, and returns whether one was found.
	 */
	public boolean findIncomingCall(){
		if(LinphoneManager.getCore()!=null) {
			Log.debug("CallIncomingActivity", "Number active calls: " + LinphoneManager.getInstance().core.getCallsNb());
			// The calls array is fetched again on each pass, with the index bounded by getCallsNb.
			for (int i = 0; i < LinphoneManager.getInstance().core.getCallsNb(); i++) {
				Call call = LinphoneManager.getInstance().core.getCalls()[i];
				if (!isIgnoredCall(call) &&
						((Call.State.IncomingReceived == call.getState()) || (Call.State.IncomingEarlyMedia == call.getState()))) {

					if (isCurrentCall(call)) {
						Log.debug("CallIncomingActivity", "Found call with address " + call.getRemoteAddress().asStringUriOnly());
						currentCall = call;
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Asks for exclusive transient focus tagged as ring-stream audio and keeps the request for
	 * stopRinging2 to abandon; the listener only logs focus changes.
	 */
	public void requestAudioFocus() {
		AudioAttributes mAudioAttributes = new AudioAttributes.Builder()
				.setLegacyStreamType(AudioManager.STREAM_RING)
				.build();
		// Exclusive transient focus asks other apps to pause, not just duck, while the phone
		// rings.
		audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
				.setAudioAttributes(mAudioAttributes)
				.setOnAudioFocusChangeListener(
						new AudioManager.OnAudioFocusChangeListener() {
							@Override
							public void onAudioFocusChange(int focusChange) {
								switch (focusChange) {
									case AudioManager.AUDIOFOCUS_GAIN:
										Log.debug("Request Audio Focus Listener","New audio focus, unknown duration");
										break;

									case AudioManager.AUDIOFOCUS_LOSS:
										Log.debug("Request Audio Focus Listener","Lost audio focus, unknown duration");
										break;

									case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
										Log.debug("Request Audio Focus Listener","Transient loss of audio focus");
										break;

									case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
										Log.debug("Request Audio Focus Listener","Transient loss of audio focus, can still lower volume");
										break;

									default:
										break;
								}
							}
						}).build();

		// The result is only logged; ringing goes ahead even when focus is denied.
		int res = audioManager.requestAudioFocus(audioFocusRequest);
		Log.message("[Manager] Audio focus requested: " + (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
	}


	/**
	 * Takes the first core call in an incoming state as currentCall, without checking the number
	 * or the ignored list. If its P-Served-Application header equals CallQueue, queue mode is set
	 * and the P-Served-Queue header is shown as the queue name. Otherwise the plain incoming text
	 * is restored, and the decline controls are updated at the end.
	 */
	public void refreshCallQueueStatus() {
		boolean found = false;
		if (LinphoneManager.getCore() != null) {
			// Only the first incoming call is examined, since the loop breaks after it.
			for (Call call : LinphoneManager.getCore().getCalls()) {
				if (call != null && ((Call.State.IncomingReceived == call.getState()) || (Call.State.IncomingEarlyMedia == call.getState()))) {
					Log.debug("CallIncomingActivity", "Found call with address " + call.getRemoteAddress().asStringUriOnly());
					currentCall = call;
					try {
						// getToHeader reads a custom header from the call's incoming request; a
						// missing header gives no queue mode.
						String val = call.getToHeader("P-Served-Application");
						if (val != null && val.equals("CallQueue")) {
							found = true;
							isCallQueue = true;
							String destinationAddress = currentCall.getToHeader("P-Served-Queue");
							showQueueName(destinationAddress);
						}
					}
					catch (Exception exception) {
						// On an exception found is still set, so the label below is not reset and
						// only the decline controls switch back to normal.
						exception.printStackTrace();
						// On failure the label is left unchanged
						found = true;
						isCallQueue = false;
					}
					break;
				}
			}
		}
		if (!found) {
			isCallQueue = false;
			if (incomingCallLabel != null) {
				incomingCallLabel.setText(getString(R.string.call_incoming));
			}
		}
		// Runs even when showQueueName has already called it, so the controls always match the
		// final isCallQueue value.
		updateDeclineUi();
	}


	/**
	 * Queue calls get the ignore label and a close icon, and other calls the reject label and
	 * reject icon, on both the swipe bar and the button menu.
	 */
	public void updateDeclineUi() {
		// Both label views are used without null checks, so this needs the layout bound in
		// onCreate.
		final String hangupText = isCallQueue ? getString(R.string.ignore) : getString(R.string.firebase_reject);
		swipeHangupLabel.setText(hangupText);
		hangupLabelFab.setText(hangupText);

		final Drawable declineIcon;
		if (isCallQueue) {
			declineIcon = ContextCompat.getDrawable(this, R.drawable.ic_close);

		} else {
			declineIcon = ContextCompat.getDrawable(this, R.drawable.ic_reject_call_white);
		}

		if (swipeButton != null) {
			swipeButton.setHangupDrawableForCallQueueStatus(declineIcon);
		}

		if (declineButton != null) {
			declineButton.setBackgroundDrawable(declineIcon);
		}
	}

	/**
	 * Cancels every call notification tracked by MyConnection, using the hash of the stored
	 * call-id for notificationCallIds and of the key for pendingCallIds, then empties both maps.
	 */
	public void rejectAllNotifications() {

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		for(String callId: MyConnection.notificationCallIds.keySet())
		{
			Log.debug("CallIncomingActivity", "Rejecting incoming call notification for call id " + MyConnection.notificationCallIds.get(callId));
			notificationManager.cancel(HashUtility.computeStringHash(MyConnection.notificationCallIds.get(callId)));
		}
		for(String number: MyConnection.pendingCallIds.keySet()) {
			Log.debug("CallIncomingActivity", "Rejecting incoming call notification for call id " + number);
			notificationManager.cancel(HashUtility.computeStringHash(number));
		}

		MyConnection.notificationCallIds.clear();
		MyConnection.pendingCallIds.clear();
	}
}
