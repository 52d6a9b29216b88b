/*
 * Runs the outgoing-call screen. onResume picks the first core call in an outgoing state, shows
 * its contact name and number, and chooses between a speaker toggle and an audio route picker
 * depending on Bluetooth. Audio routing goes through the telecom connection matching the call when
 * MyConnectionService has connections, and otherwise through BluetoothManager or a local speaker
 * flag. A core listener attached in onResume and detached in onPause, together with key presses
 * and buttons, decides when the screen hands off to the active-call screen or hangs up. The
 * hang-up paths terminate the call, disconnect its matching connection, reset User.user.audioRoute
 * to -1 and finish.
 */
package org.linphone.call;

import app.util.MiscUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.helpers.AnalyticsHelper;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.CallStack;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.objects.OnCallAudioRouteChanged;
import com.lanralin.snapmobileandroid.utilities.AudioRouteUtility;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.receivers.BluetoothManager;
import org.linphone.settings.LinphonePreferences;
import org.linphone.utils.LinphoneGenericActivity;
import org.linphone.utils.LinphoneUtils;

@SuppressWarnings("FieldCanBeLocal")
public class CallOutgoingActivity extends LinphoneGenericActivity
        implements View.OnClickListener {
    /**
     * Points at the visible instance: set in onCreate and onResume, cleared in onPause.
     */
    public static CallOutgoingActivity activeInstance;
    public BottomSheetDialog mAudioRouteDialog;
    public TextView mContactName;
    public TextView mContactNumber;
    public TextView mIncomingCall;
    public ToggleButton mMicroToggle;
    public ToggleButton mSpeaker;
    /**
     * The speaker toggle flips this only when no telecom connection exists. The route branches of
     * onClick and audioRouteListener set it to match the chosen route.
     */
    public boolean mSpeakerOn;
    public ImageView mRouteSpeaker;
    public ImageView mRouteReceiver;
    public ImageView mRouteBluetooth;
    /**
     * Created in onCreate, attached to the core in onResume and detached in onPause, so call
     * events reach this screen only while it is resumed.
     */
    public CoreListenerStub mListener;
    public Button mAudioRouteButton;
    public boolean mMicMuted;
    /**
     * The outgoing call this screen shows; onResume clears it and picks it again from the core
     * each time.
     */
    public Call mCall;
    /**
     * Cached result of hasEarpiece; null means it has not been computed yet.
     */
    public Boolean mHasEarpiece;

    /**
     * Attempt counter read and incremented by CallOutgoingActivity$3; onResume resets it before
     * scheduling the first check.
     */
    public int bluetoothAttempts = 0;

    /**
     * Shows the text through the LinphoneActivity instance when one exists; otherwise nothing is
     * shown. Any failure is only printed.
     */
    public static void showErrorMessage(CallOutgoingActivity context, String string)
    {
        try
        {
            if (LinphoneActivity.isInstantiated())
            {
                LinphoneActivity.instance.showMessage(0, string);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Plays tone type 95 on the DTMF stream at volume 100, the top of ToneGenerator's 0 to 100
     * range.
     */
    public static void playErrorTone(CallOutgoingActivity context)
    {
        ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_DTMF, 100);
        tone.startTone(95);
    }

    /**
     * The icon is updated first. performClick on the route icon then runs onClick's
     * route_bluetooth branch, which does the actual routing and selection.
     */
    public void clickedBluetooth(View v)
    {
        if (mAudioRouteDialog != null) mAudioRouteDialog.dismiss();
        setAudioRouteIcon(R.drawable.toggle_bluetooth);
        mRouteBluetooth.performClick();
    }

    public void clickedHeadset(View v)
    {
        if (mAudioRouteDialog != null) mAudioRouteDialog.dismiss();

        // On a tablet without an earpiece the tap only closes the dialog and leaves the route and
        // icon unchanged.
        if (!hasEarpiece() && isTablet()) return;

        setAudioRouteIcon(R.drawable.toggle_handset);
        mRouteReceiver.performClick();
    }

    public void clickedSpeaker(View v)
    {
        if (mAudioRouteDialog != null) mAudioRouteDialog.dismiss();
        // Like the other clicked handlers, this closes the picker, sets the icon and then lets
        // onClick's route_speaker branch do the routing.
        setAudioRouteIcon(R.drawable.toggle_speaker_bluetooth_avail);
        mRouteSpeaker.performClick();
    }

    /**
     * Any key other than volume up, volume down or power ends the call here, and the event is
     * still passed to the superclass afterwards. This runs only when LinphoneManager is
     * instantiated.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        final int keyCode = event.getKeyCode();
        if (LinphoneManager.isInstantiated())
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_POWER:
                    return super.dispatchKeyEvent(event);

                default:
                    // Teardown mirrors hangUp: terminate the SIP call, drop it from the call
                    // stack, disconnect and remove the matching telecom connection, reset the
                    // audio route and close.
                    mCall.terminate();
                    CallStack.getInstance().removeCall(mCall);
                    MyConnection currentConnection = MyConnectionList.findConnection(mCall.getCallLog().getCallId(), MiscUtils.getRemoteNumber(mCall));
                    if (currentConnection != null)
                    {
                        currentConnection.disconnect();
                        MyConnectionList.removeConnection(mCall.getCallLog().getCallId(), Contact.parseSipNumber(mCall.getRemoteAddress().asStringUriOnly()));
                    }
                    User.user.audioRoute = -1;
                    finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Computes the screen diagonal in inches from pixel size and dpi. For example, 1200 px at 200
     * xdpi and 1920 px at 240 ydpi give sqrt(6² + 8²) = 10, which counts as a tablet; any diagonal
     * under 7.8 does not.
     */
    public final boolean isTablet()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2.0) + Math.pow(metrics.heightPixels / metrics.ydpi, 2.0)) >= 7.8;
    }

    /**
     * Terminates the SIP call and removes it from CallStack, then disconnects and unregisters the
     * matching telecom connection before resetting the audio route and closing. Error handling in
     * the state listener calls this after it has already removed the connection, so the lookup may
     * find nothing.
     */
    public final void hangUp()
    {
        if (mCall != null)
        {
            mCall.terminate();
            CallStack.getInstance().removeCall(mCall);
        }
        MyConnection currentConnection = MyConnectionList.findConnection(mCall.getCallLog().getCallId(), MiscUtils.getRemoteNumber(mCall));
        if (currentConnection != null)
        {
            currentConnection.disconnect();
            MyConnectionList.removeConnection(mCall.getCallLog().getCallId(), Contact.parseSipNumber(mCall.getRemoteAddress().asStringUriOnly()));
        }
        User.user.audioRoute = -1;
        finish();
    }

    /**
     * Throws instead of returning null, so the state listener and onCreate fall into their catch
     * blocks when the call or its log is gone.
     */
    public final CallLog getCurrentCallLog() throws Exception
    {
        if (mCall == null || mCall.getCallLog() == null) throw new Exception("mCall object is null");
        CallLog callLog = mCall.getCallLog();
        return callLog;
    }

    /**
     * Tries four ways to reach the active-call screen, in order: the connection for this call, the
     * first connection of any call, the LinphoneActivity instance, then a new CallActivity task
     * with GoToCall set. Whichever one is used, this screen finishes afterwards.
     */
    public final void goToActiveCall()
    {
        if (mCall != null && MyConnectionList.findConnection(mCall.getCallLog().getCallId(), MiscUtils.getRemoteNumber(mCall)) != null)
        {
            MyConnection aConnection = MyConnectionList.findConnection(mCall.getCallLog().getCallId(),
                    Contact.parseSipNumber(mCall.getRemoteAddress().asStringUriOnly()));
            Log.debug("CallOutgoingActivity", "Going to active call screen through specific MyConnection instance");
            aConnection.setActiveCall(true);
        }
        else if (MyConnectionService.hasConnections())
        {
            MyConnection aConnection = MyConnectionService.getFirstConnection();
            Log.debug("CallOutgoingActivity", "Going to active call screen through non-specific MyConnection instance");
            aConnection.setActiveCall(true);
        }
        else if (LinphoneActivity.isInstantiated())
        {
            Log.debug("CallOutgoingActivity", "Going to active call screen through LinphoneActivity");
            LinphoneActivity linphoneActivity =  LinphoneActivity.instance;
            linphoneActivity.goToActiveCall();
        }
        else
        {
            Log.debug("CallOutgoingActivity", "Going to active call screen by calling CallActivity intent directly");
            Intent intent = new Intent(this, CallActivity.class);
            intent.putExtra("GoToCall", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }
        this.finish();
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id. Each route branch both routes audio and marks exactly one of the
        // three route icons as selected.
        int id = v.getId();
        if (id == R.id.micro)
        {
            // The mute flag is mirrored into User.user.micEnabled and the core, with enabled being
            // the inverse of mMicMuted.
            mMicMuted = !mMicMuted;
            mMicroToggle.setSelected(mMicMuted);
            User.user.micEnabled = !mMicMuted;
            LinphoneManager.getInstance().core.setMicEnabled(!mMicMuted);
        }
        else if (id == R.id.speaker)
        {
            // Without a telecom connection the button acts as a plain toggle, and its new value
            // decides the route.
            if (!MyConnectionService.hasConnections())
            {
                mSpeakerOn = !mSpeakerOn;
                mSpeaker.setSelected(mSpeakerOn);
            }

            boolean isSpeaker = false;
            if (!MyConnectionService.hasConnections())
            {
                isSpeaker = mSpeakerOn;
            }
            else
            {
                // With a connection the current route decides: earpiece or wired headset switches
                // to speaker, and anything else, including speaker, Bluetooth or no connection
                // found, switches to earpiece, so each tap flips between the two.
                Connection currentConnection = null;
                if (mCall != null)
                {
                    currentConnection = MyConnectionList.findConnection(mCall.getCallLog().getCallId(), MiscUtils.getRemoteNumber(mCall));
                    if (currentConnection != null && currentConnection.getCallAudioState() != null)
                    {
                        isSpeaker = (currentConnection.getCallAudioState().getRoute() == CallAudioState.ROUTE_EARPIECE
                                || currentConnection.getCallAudioState().getRoute() == CallAudioState.ROUTE_WIRED_HEADSET);
                    }
                }
            }
            if (isSpeaker)
            {
                AudioRouteUtility.routeToSpeaker(MyConnectionList.findConnection(mCall.getCallLog().getCallId(), MiscUtils.getRemoteNumber(mCall)));
            }
            else
            {
                Log.print("Toggle mSpeaker off, routing back to earpiece");
                AudioRouteUtility.routeToEarpiece(MyConnectionList.findConnection(mCall.getCallLog().getCallId(), MiscUtils.getRemoteNumber(mCall)));
            }
        }
        else if (id == R.id.outgoing_hang_up)
        {
            hangUp();
        }
        else if (id == R.id.audio_route)
        {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view;
            // The picker layout without an earpiece option is used on tablets that lack one,
            // matching the guard in clickedHeadset.
            if (!hasEarpiece() && isTablet())
                view = inflater.inflate(R.layout.call_popup_audio_output_no_earpiece, null);
            else
                view = inflater.inflate(R.layout.call_popup_audio_output, null);

            // The dialog is rebuilt on each tap and kept in mAudioRouteDialog so the clicked
            // handlers can dismiss it.
            ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.BottomSheetDialogTheme);
            mAudioRouteDialog = new BottomSheetDialog(ctw);
            mAudioRouteDialog.setContentView(view);
            mAudioRouteDialog.show();
        }
        else if (id == R.id.route_bluetooth)
        {
            AudioRouteUtility.routeToBluetooth(MyConnectionList.findConnection(mCall.getCallLog().getCallId(), MiscUtils.getRemoteNumber(mCall)));
            // Choosing Bluetooth or earpiece clears the speaker flag. toggleRouteButtons then
            // flips the visibility of all three route icons.
            mSpeakerOn = false;
            mRouteBluetooth.setSelected(true);
            mRouteSpeaker.setSelected(false);
            mRouteReceiver.setSelected(false);
            toggleRouteButtons();
        }
        else if (id == R.id.route_earpiece)
        {
            AudioRouteUtility.routeToEarpiece(MyConnectionList.findConnection(mCall.getCallLog().getCallId(), MiscUtils.getRemoteNumber(mCall)));
            mSpeakerOn = false;
            mRouteBluetooth.setSelected(false);
            mRouteSpeaker.setSelected(false);
            mRouteReceiver.setSelected(true);
            toggleRouteButtons();
        }
        else if (id == R.id.route_speaker)
        {
            AudioRouteUtility.routeToSpeaker(MyConnectionList.findConnection(mCall.getCallLog().getCallId(), MiscUtils.getRemoteNumber(mCall)));
            // Only this branch sets the speaker flag, so a later speaker toggle without
            // connections starts from "on".
            mSpeakerOn = true;
            mRouteBluetooth.setSelected(false);
            mRouteSpeaker.setSelected(true);
            mRouteReceiver.setSelected(false);
            toggleRouteButtons();
        }
    }

    /**
     * Builds the views and wires every button to onClick. It creates the core listener without
     * attaching it and makes a first choice between the route picker and the speaker toggle, which
     * onResume repeats once the call is known.
     */
    @Override
    public final void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        AnalyticsHelper.getInstance().logScreenView("CallOutgoing", CallOutgoingActivity.class.getName());
        // Marks this instance visible before the layout exists; onResume sets it again after a
        // pause has cleared it.
        activeInstance = this;
        if (getResources().getBoolean(R.bool.orientation_portrait_only))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Keeps the display on while the call is being placed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.call_outgoing);
        // Lets the activity receive key events, which dispatchKeyEvent and onKeyDown treat as a
        // hang-up for every key except volume and power.
        takeKeyEvents(true);

        mContactName = findViewById(R.id.contact_name);

        mContactNumber = findViewById(R.id.contact_number);

        mIncomingCall = findViewById(R.id.incoming_call);

        mMicMuted = false;
        mSpeakerOn = false;

        mMicroToggle = findViewById(R.id.micro);
        mMicroToggle.setOnClickListener(this);
        mSpeaker = findViewById(R.id.speaker);
        mSpeaker.setOnClickListener(this);
        mRouteSpeaker = findViewById(R.id.route_speaker);
        mRouteSpeaker.setOnClickListener(this);
        mRouteReceiver = findViewById(R.id.route_earpiece);
        mRouteReceiver.setOnClickListener(this);
        mRouteBluetooth = findViewById(R.id.route_bluetooth);
        mRouteBluetooth.setOnClickListener(this);
        mAudioRouteButton = findViewById(R.id.audio_route);
        mAudioRouteButton.setOnClickListener(this);
        FloatingActionButton decline = findViewById(R.id.outgoing_hang_up);
        decline.setOnClickListener(this);

        mListener = new CallOutgoingActivity$2(this);
        // Cleared again in onPause, so the flag is set only while this screen is resumed.
        LinphoneManager.getInstance().setOutgoingCallActive(true);

        try
        {
            // The ternary binds looser than &&, so with a call and telecom connections the
            // connection's active flag decides; otherwise hasBluetoothDevice does. mCall is
            // normally still null here because onResume assigns it, so the Bluetooth check is the
            // usual path.
            if (mCall != null && MyConnectionService.hasConnections()
                    ? MyConnectionList.findConnection(getCurrentCallLog().getCallId(),
                            Contact.parseSipNumber(mCall.getRemoteAddress().asStringUriOnly())).isActiveCall()
                    : AudioRouteUtility.hasBluetoothDevice())
            {
                // Read before routing so that, without connections, BluetoothManager is asked to
                // route only when audio is not already on Bluetooth.
                boolean bluetoothAvailable = BluetoothManager.getInstance().isBluetoothAudioOn();
                if (MyConnectionService.hasConnections())
                {
                    Log.debug("CallOutgoingActivity", "onCreate asking for audio to be routed to Bluetooth via telephony");
                    AudioRouteUtility.routeToBluetooth(MyConnectionList.findConnection(mCall.getCallLog().getCallId(), Contact.parseSipNumber(mCall.getRemoteAddress().asStringUriOnly())));
                }
                else
                {
                    if (!bluetoothAvailable)
                    {
                        Log.debug("CallOutgoingActivity", "onCreate asking for audio to be routed to Bluetooth via BluetoothManager");
                        if (BluetoothManager.getInstance() != null)
                        {
                            BluetoothManager.getInstance().routeAudioToBluetooth();
                        }
                    }
                }
                //Show audio route button, and hide speaker button
                try {
                    mAudioRouteButton.setVisibility(View.VISIBLE);
                    mSpeaker.setVisibility(View.GONE);
                    Log.debug("CallOutgoingActivity","Bluetooth device available, showing audio route button and hiding speaker button");
                }
                catch (NullPointerException e) {
                    Log.error("Bluetooth: Audio routes mMenu disabled on tablets for now (2)");
                }
            }
            else
            {
                //Hide audio route button, and show speaker button
                try {
                    mAudioRouteButton.setVisibility(View.GONE);
                    mSpeaker.setVisibility(View.VISIBLE);
                    Log.debug("CallOutgoingActivity","Bluetooth device NOT available, hiding audio route button and showing speaker button");
                }
                catch (NullPointerException e) {
                    Log.error("Bluetooth: Audio routes mMenu disabled on tablets for now (3)");
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including the getCurrentCallLog exception, is only logged; onResume
            // makes the same visibility choice again.
            android.util.Log.d("CallOutgoingActivity", "onCreate: " + e.getMessage());
        }
    }

    /**
     * Applies the same hang-up as dispatchKeyEvent to keys other than volume and power, then
     * passes the event on to the superclass.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (LinphoneManager.isInstantiated())
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_POWER:
                    break;

                default:
                    mCall.terminate();
                    CallStack.getInstance().removeCall(mCall);
                    MyConnection currentConnection = MyConnectionList.findConnection(mCall.getCallLog().getCallId(), MiscUtils.getRemoteNumber(mCall));
                    if (currentConnection != null)
                    {
                        currentConnection.disconnect();
                        MyConnectionList.removeConnection(mCall.getCallLog().getCallId(), Contact.parseSipNumber(mCall.getRemoteAddress().asStringUriOnly()));
                    }
                    User.user.audioRoute = -1;
                    finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Detaching the listener here pairs with onResume, so a paused screen no longer reacts to call
     * state changes.
     */
    @Override
    public final void onPause()
    {
        Core lc = LinphoneManager.getCore();
        if (lc != null)
        {
            lc.removeListener(mListener);
        }

        LinphoneManager.getInstance().setOutgoingCallActive(false);
        activeInstance = null;
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results arrive in the same order as permissions, so index i pairs each name with its
        // grant result.
        for (int i = 0; i < permissions.length; i++)
        {
            Log.info("[Permission] " + permissions[i] + " is " + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        }
    }

    /**
     * Re-attaches the listener and finds the call again on every resume. It then fills the contact
     * fields, applies dark tinting for a light primary colour and settles the audio route and its
     * icons.
     */
    @Override
    public final void onResume()
    {
        super.onResume();
        Core lc = LinphoneManager.getCore();
        if (lc != null)
        {
            lc.addListener(mListener);
        }
        activeInstance = this;
        // mCall is recomputed on every resume from the core's current calls.
        mCall = null;
        String number;
        if (LinphoneManager.getCore() != null)
        {
            // Scans calls in core order. The first call in an outgoing state becomes mCall, but a
            // StreamsRunning call met earlier sends the user to the active-call screen and stops
            // here.
            for (int i = 0; i < LinphoneManager.getInstance().core.getCallsNb(); i++)
            {
                Call call = LinphoneManager.getInstance().core.getCalls()[i];
                org.linphone.core.Call.State state = call.getState();
                if (Call.State.OutgoingInit == state
                        || Call.State.OutgoingProgress == state
                        || Call.State.OutgoingRinging == state
                        || Call.State.OutgoingEarlyMedia == state)
                {
                    Address address = call.getRemoteAddress();
                    Log.debug("CallOutgoingActivity", "Found call with address " + Contact.parseSipNumber(address.asStringUriOnly()));

                    mCall = call;
                    // The chosen call is pushed onto CallStack; the hang-up paths remove it again.
                    CallStack.getInstance().addCall(mCall);
                    break;
                }
                if (Call.State.StreamsRunning == state)
                {
                    goToActiveCall();
                    return;
                }
            }
        }
        // Without an outgoing call there is nothing to show, so the screen closes with the audio
        // route reset.
        if (mCall == null)
        {
            Log.error("Couldn't find outgoing call");
            User.user.audioRoute = -1;
            finish();
            return;
        }
        try
        {
            Address address = mCall.getRemoteAddress();
            // The name line shows the matching contact's whole name, else the address display
            // name, else null passed to the formatter. The number line shows the parsed SIP
            // number.
            Contact aContact = ContactUtility.findContact(Contact.parseSipNumber(address.asStringUriOnly()));
            String display = null;
            if (aContact != null)
            {
                display = aContact.getWholeName(this);
            }
            else if ((number = LinphoneUtils.getAddressDisplayName(address)) != null)
            {
                display = number;
            }
            mContactName.setText(FormatPhoneNumber.formatPhoneNumber(display));

            mContactNumber.setText(FormatPhoneNumber.formatPhoneNumber(Contact.parseSipNumber(address.asStringUriOnly())));
            Log.debug("CallOutgoingActivity onResume", "Call: " + mCall != null ? Contact.parseSipNumber(mCall.getRemoteAddress().asStringUriOnly()) : "null");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //change white text to dark if primary color is light
        if (CallActivity.isLightColor(getColor(R.color.primary)))
        {
            if (mContactName != null)
            {
                mContactName.setTextColor(ContextCompat.getColor(this, R.color.black));
            }
            if (mContactNumber != null)
            {
                mContactNumber.setTextColor(ContextCompat.getColor(this, R.color.black));
            }
            if (mIncomingCall != null)
            {
                mIncomingCall.setTextColor(ContextCompat.getColor(this, R.color.black));
            }
            if (mRouteSpeaker != null)
            {
                mRouteSpeaker.setColorFilter(ContextCompat.getColor(this, R.color.black));
            }
            if (mRouteReceiver != null)
            {
                mRouteReceiver.setColorFilter(ContextCompat.getColor(this, R.color.black));
            }
            if (mRouteBluetooth != null)
            {
                mRouteBluetooth.setColorFilter(ContextCompat.getColor(this, R.color.black));
            }
            // Button icons are swapped for their light drawables tinted black. If a drawable fails
            // to load, only the text changes, except on the route button, whose top icon is then
            // cleared and whose text colour stays as it was.
            if (mMicroToggle != null)
            {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.toggle_mute_light);
                if (drawable != null)
                {
                    drawable.setTint(ContextCompat.getColor(this, R.color.black));
                    mMicroToggle.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                }
                mMicroToggle.setTextColor(ContextCompat.getColor(this, R.color.black));
            }
            if (mSpeaker != null)
            {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.toggle_speaker_bluetooth_avail_light);
                if (drawable != null)
                {
                    drawable.setTint(ContextCompat.getColor(this, R.color.black));
                    mSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                }
                mSpeaker.setTextColor(ContextCompat.getColor(this, R.color.black));
            }
            if (mAudioRouteButton != null)
            {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.toggle_bluetooth_light);
                if (drawable != null)
                {
                    drawable.setTint(ContextCompat.getColor(this, R.color.black));
                    mAudioRouteButton.setTextColor(ContextCompat.getColor(this, R.color.black));
                }
                mAudioRouteButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
        }

        // Same decision as in onCreate, but now mCall is set: with telecom connections the
        // matching connection must exist and be active; without them a Bluetooth device must be
        // present.
        if (mCall != null && MyConnectionService.hasConnections()
                ? MyConnectionList.findConnection(mCall.getCallLog().getCallId(), MiscUtils.getRemoteNumber(mCall)) != null
                        && MyConnectionList.findConnection(mCall.getCallLog().getCallId(), MiscUtils.getRemoteNumber(mCall)).isActiveCall()
                : AudioRouteUtility.hasBluetoothDevice())
        {
            // Only consulted in the no-connection branch, to avoid re-routing audio that is
            // already on Bluetooth.
            boolean bluetoothAvailable = BluetoothManager.getInstance().isBluetoothAudioOn();
            if (MyConnectionService.hasConnections())
            {
                Log.debug("CallOutgoingActivity", "setAudioRoute 12");
                if (mCall != null)
                {
                    Connection tmpConn = MyConnectionList.findConnection(mCall.getCallLog().getCallId(), MiscUtils.getRemoteNumber(mCall));
                    if (tmpConn != null)
                    {
                        Log.debug("CallOutgoingActivity", "setAudioRoute 22");
                        // The listener keeps User.user.audioRoute and the route icons in step with
                        // what telecom reports after the Bluetooth request.
                        MyConnectionList.registerAudioRouteListener(audioRouteListener);
                        User.user.audioRoute = CallAudioState.ROUTE_BLUETOOTH;
                        tmpConn.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
                        // The counter is reset before each schedule so every resume gets a fresh
                        // three attempts.
                        bluetoothAttempts = 0;
                        Handler mHandler = new Handler();
                        // Re-checks the Bluetooth route up to three times, once a second
                        mHandler.postDelayed(new CallOutgoingActivity$3(this, mHandler), 1000);
                    }
                }
            }
            else
            {
                if (!bluetoothAvailable)
                {
                    BluetoothManager.getInstance().routeAudioToBluetooth();
                }
            }
            //Show audio route button, and hide speaker button
            try {
                mAudioRouteButton.setVisibility(View.VISIBLE);
                mSpeaker.setVisibility(View.GONE);
                Log.debug("CallOutgoingActivity","Bluetooth device available, showing audio route button and hiding speaker button");
            }
            catch (NullPointerException e) {
                Log.error("Bluetooth: Audio routes mMenu disabled on tablets for now (2)");
            }
        }
        else
        {
            //Hide audio route button, and show speaker button
            try {
                mAudioRouteButton.setVisibility(View.GONE);
                mSpeaker.setVisibility(View.VISIBLE);
                Log.debug("CallOutgoingActivity","Bluetooth device NOT available, hiding audio route button and showing speaker button");
            }
            catch (NullPointerException e) {
                Log.error("Bluetooth: Audio routes mMenu disabled on tablets for now (3)");
            }
        }
        // Without telecom connections, the icon selection is derived here from BluetoothManager
        // and the speaker flag.
        if (!MyConnectionService.hasConnections())
        {
            try {
                mRouteSpeaker.setSelected(false);
                if (BluetoothManager.getInstance().isUsingBluetoothAudioRoute())
                {
                    mSpeakerOn = false;
                    mRouteReceiver.setSelected(false);
                    mRouteBluetooth.setSelected(true);
                }
                else
                {
                    // The default selection is the speaker on a tablet without an earpiece and the
                    // earpiece otherwise. A set mSpeakerOn, which survives pauses, overrides the
                    // default.
                    if (!hasEarpiece() && isTablet())
                        mRouteSpeaker.setSelected(true);
                    else
                        mRouteReceiver.setSelected(true);
                    mRouteBluetooth.setSelected(false);
                    if (mSpeakerOn)
                    {
                        mRouteSpeaker.setSelected(true);
                        mRouteReceiver.setSelected(false);
                        mRouteBluetooth.setSelected(false);
                    }
                }
            }
            catch (NullPointerException e) {
                Log.error("Bluetooth: Audio routes mMenu disabled on tablets for now (4)");
            }
        }
    }

    /**
     * Registered with MyConnectionList in onResume. It stores each reported route in
     * User.user.audioRoute and mirrors it onto the three route icons and the route button's icon.
     */
    public final OnCallAudioRouteChanged audioRouteListener = new OnCallAudioRouteChanged() {
        @Override
        public final void onCallAudioRouteChanged(int route) {

            Log.debug("CallOutgoingActivity onCallAudioRouteChanged", "Audio route is now "+MyConnection.audioRouteName(route));
            User.user.audioRoute = route;

            // Case order inside a switch does not affect matching, so ROUTE_SPEAKER still reaches
            // its own case even though it follows default. Every unlisted route, such as wired
            // headset, is shown as earpiece.
            switch (route) {

                // Bluetooth audio route
                case CallAudioState.ROUTE_BLUETOOTH:
                    mSpeakerOn = false;
                    mRouteBluetooth.setSelected(true);
                    mRouteSpeaker.setSelected(false);
                    mRouteReceiver.setSelected(false);
                    setAudioRouteIcon(R.drawable.toggle_bluetooth);
                    break;

                // Earpiece and any other audio route
                default:
                    mSpeakerOn = false;
                    mRouteBluetooth.setSelected(false);
                    mRouteSpeaker.setSelected(false);
                    mRouteReceiver.setSelected(true);
                    setAudioRouteIcon(R.drawable.toggle_handset);
                    break;

                // Speaker audio route
                case CallAudioState.ROUTE_SPEAKER:
                    mSpeakerOn = true;
                    mRouteBluetooth.setSelected(false);
                    mRouteSpeaker.setSelected(true);
                    mRouteReceiver.setSelected(false);
                    setAudioRouteIcon(R.drawable.toggle_speaker_bluetooth_avail);
                    break;
            }

        }
    };

    /**
     * Checks permissions each time the screen starts and asks only for the missing ones that this
     * call needs.
     */
    @SuppressWarnings("unused")
    @Override
    public final void onStart()
    {
        super.onStart();

        List<String> permissionsToHave = new ArrayList<>();

        int recordAudio = getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
        Log.info("[Permission] Record audio permission is " + (recordAudio == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));

        int camera = getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName());
        Log.info("[Permission] Camera permission is " + (camera == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));

        if (recordAudio != PackageManager.PERMISSION_GRANTED)
        {
            Log.info("[Permission] Asking for record audio");
            permissionsToHave.add(Manifest.permission.RECORD_AUDIO);
        }

        // Camera is needed only when the core's video policy auto-initiates video or the
        // preference asks to start video calls from the call dialog; a missing core counts as no
        // auto-initiate.
        boolean autoInitiateVideoCalls = (LinphonePreferences.instance().getCore() != null) && LinphonePreferences.instance().getCore().getVideoActivationPolicy().getAutomaticallyInitiate();
        boolean initiateVideoCallsFromCallDialog = LinphonePreferences.instance().shouldInitiateVideoCall();
        if (autoInitiateVideoCalls || initiateVideoCallsFromCallDialog)
        {
            if (camera != PackageManager.PERMISSION_GRANTED)
            {
                Log.info("[Permission] Asking for camera");
                permissionsToHave.add(Manifest.permission.CAMERA);
            }
        }

        // Nothing is requested when the needed permissions are already granted. Request code 0 is
        // not checked in onRequestPermissionsResult, which only logs.
        if (permissionsToHave.size() > 0)
        {
            ActivityCompat.requestPermissions(
                    this, permissionsToHave.toArray(new String[permissionsToHave.size()]), 0);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus)
    {
        Log.debug("CallOutgoingActivity", "onWindowFocusChanged, hasFocus: " + hasFocus);

        // Forwards the focus state to LinphoneService.
        LinphoneService.setWindowFocused(hasFocus);
    }

    /**
     * Looks up AudioManager.getDevicesForStream and DEVICE_OUT_EARPIECE by reflection and tests
     * whether the voice-call device mask contains the earpiece id. For example, a mask of 6 with
     * an id of 2 gives 6 & 2 = 2, which is true; a mask of 4 gives 0, which is false.
     */
    public final boolean hasEarpiece()
    {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The first result is cached for the activity's lifetime, including a false produced by
        // any reflection failure.
        if (mHasEarpiece != null) return mHasEarpiece;

        //noinspection TryWithIdenticalCatches
        try
        {
            Method getDevices = AudioManager.class.getMethod("getDevicesForStream", new Class[]{int.class});
            Field devicesOutEarpiece = AudioManager.class.getField("DEVICE_OUT_EARPIECE");
            int earpieceId = devicesOutEarpiece.getInt(null);

            /* Does this device have an attached earpiece? */
            int deviceHasEarpiece = ((Integer) getDevices.invoke(
                    mAudioManager, new Object[]{AudioManager.STREAM_VOICE_CALL})).intValue();
            deviceHasEarpiece = deviceHasEarpiece & earpieceId;

            // Comparing for equality rather than non-zero requires every bit of the earpiece id to
            // be present in the mask.
            if (deviceHasEarpiece == earpieceId)
            {
                mHasEarpiece = true;
            }
            else
            {
                mHasEarpiece = false;
            }
        }
        catch (NoSuchMethodException e)
        {
            mHasEarpiece = false;
        }
        catch (IllegalAccessException e)
        {
            mHasEarpiece = false;
        }
        catch (InvocationTargetException e)
        {
            mHasEarpiece = false;
        }
        catch (NoSuchFieldException e)
        {
            mHasEarpiece = false;
        }
        catch (Throwable t)
        {
            mHasEarpiece = false;
        }

        return mHasEarpiece;
    }

    /**
     * Uses the speaker icon's visibility as the shared state for all three icons. If it is
     * visible, all three are hidden and the route button is unselected; if it is invisible or
     * gone, all three are shown and the button is selected.
     */
    public final void toggleRouteButtons()
    {
        if (mRouteSpeaker.getVisibility() == View.VISIBLE)
        {
            mRouteSpeaker.setVisibility(View.INVISIBLE);
            mRouteBluetooth.setVisibility(View.INVISIBLE);
            mRouteReceiver.setVisibility(View.INVISIBLE);

            mAudioRouteButton.setSelected(false);
        }
        else
        {
            mRouteSpeaker.setVisibility(View.VISIBLE);
            mRouteBluetooth.setVisibility(View.VISIBLE);
            mRouteReceiver.setVisibility(View.VISIBLE);

            mAudioRouteButton.setSelected(true);
        }
    }

    /**
     * Tints the icon and text black when CallActivity.isLightColor(primary) is true and white
     * otherwise. If the drawable cannot be loaded, only the text colour changes.
     */
    public final void setAudioRouteIcon(int res)
    {
        // Does nothing when the layout has no route button.
        if (mAudioRouteButton != null)
        {
            Drawable drawable = ContextCompat.getDrawable(this, res);
            int textColorId = R.color.white;
            //change white text to dark if primary color is light
            if (CallActivity.isLightColor(getColor(R.color.primary)))
            {
                textColorId = R.color.black;
            }
            if (drawable != null)
            {
                drawable.setTint(ContextCompat.getColor(this, textColorId));
                mAudioRouteButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
            mAudioRouteButton.setTextColor(ContextCompat.getColor(this, textColorId));
        }
    }
}
