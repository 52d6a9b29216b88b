/*
 * Drives the app under Robolectric through whole voice-call journeys, from login to hang-up, and
 * checks both the screens and the SIP core's call state. Each test begins with start, which logs
 * in, creates the service and keeps the core in a field. Helpers then find views by id, text or
 * dial-pad character in the visible view tree, open the activity the app last asked to start, and
 * ring incoming calls through their notification. Every activity controller a test builds goes
 * into the shared screens list, so closeFinished can tear down finished screens mid-test and
 * endCalls can tear down the rest afterwards. endCalls also ends all calls and clears the
 * LinphoneManager singleton, so the next test builds its own core.
 */
package org.linphone.call;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.HashUtility;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.services.PushTest;
import com.lanralin.snapmobileandroid.utilities.uicomponents.DialpadButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.MediaEncryption;
import org.linphone.views.AddressText;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Voice calls: dialing, answering, the call screen's controls, transfer, and the ways in from outside the app. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Every ActivityController built by opened or ring, in creation order. closeFinished removes
     * and destroys the finished ones; endCalls destroys whatever is left.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set only by start, so it stays null in a test that never logs in; endCalls checks for that
     * before terminating calls.
     */
    private Core core;

    /** Logs in; the system has started the app's service (as the launcher asks). */
    private LinphoneActivity start() throws Exception {
        // The core is read only after the service has been created, so the field holds whatever
        // LinphoneManager returns at that point.
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        Robolectric.buildService(LinphoneService.class).create();
        core = LinphoneManager.getCore();
        return main;
    }

    @After
    public void endCalls() {
        // Calls are ended first, and the main looper is then idled, so callbacks queued by the
        // hang-ups run before any screen is destroyed.
        if (core != null) core.terminateAllCalls();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // A RuntimeException from tearing down one screen is swallowed. The remaining screens are
        // still torn down, and the singleton below is still reset.
        for (ActivityController<?> c : screens) try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        // The next test is a fresh process: its own core, built on its own application.
        try {
            // Reflection sets LinphoneManager's private static instance field to null. If the
            // field cannot be found or set, the test fails with an AssertionError, so no core can
            // leak into the next test.
            java.lang.reflect.Field f = LinphoneManager.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the app started last, opened as the system would. */
    static <T extends Activity> T opened(Class<T> type, List<ActivityController<?>> screens) throws Exception {
        // A one-element array lets the lambda pass the matched intent out, because a local
        // captured by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        // Each check drains started intents from the application's queue, discarding those for
        // other activity classes until one for type turns up. A discarded intent is gone for later
        // calls as well.
        java.util.function.BooleanSupplier started = () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (i != null && !type.getName().equals(i.getComponent().getClassName())) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            next[0] = i;
            return i != null;
        };
        // The queue is checked once at once, and only then waited on. The assertion message is the
        // class's simple name, so a failure names the screen that never started.
        assertTrue(type.getSimpleName(), started.getAsBoolean() || await(started));
        // Screens that already finished are destroyed before the new one is built. For example,
        // the outgoing screen that finished when its call connected is gone before the call screen
        // is set up.
        closeFinished(screens);
        // setup takes the activity through create, start and resume to visible, using the very
        // intent the app started.
        ActivityController<T> c = Robolectric.buildActivity(type, next[0]).setup();
        screens.add(c);
        return c.get();
    }

    /** The system ends the screens that finished. */
    static void closeFinished(List<ActivityController<?>> screens) {
        // Iterates over a copy because entries are removed inside the loop; removing from screens
        // while iterating it directly would throw ConcurrentModificationException.
        for (ActivityController<?> c : new ArrayList<>(screens)) {
            if (c.get().isFinishing()) {
                screens.remove(c);
                c.pause().stop().destroy();
            }
        }
    }

    /**
     * Depth-first search for the first shown view with this id. A hidden view ends the search of
     * its whole subtree, so a match inside an invisible parent yields null, which lets callers
     * await a view becoming visible.
     */
    private static View shown(View v, int id) {
        if (v == null || !v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = shown(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the row showing this text. */
    static boolean tapText(View v, String text) {
        if (v == null || !v.isShown()) return false;
        // contentEquals compares characters whatever the CharSequence type, so styled text on the
        // label still matches the plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            return v != null && v.performClick();
        }
        // Children are tried in order and the search stops at the first successful tap. A label
        // with no clickable ancestor lets the search go on to later siblings.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tapText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static void press(View v, String keys) {
        // Every character is looked up afresh and clicked in order; "5#" clicks the 5 key and then
        // the # key. A character with no matching key makes key return null, and the click then
        // throws.
        for (char c : keys.toCharArray()) key(v, c).performClick();
    }

    private static View key(View v, char c) {
        // Matches on the first character of the button's text field only, and unlike shown it does
        // not check visibility.
        if (v instanceof DialpadButton && ((DialpadButton) v).text.charAt(0) == c) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = key(((ViewGroup) v).getChildAt(i), c);
            if (f != null) return f;
        }
        return null;
    }

    /** The main screen's dial pad button opens the dialer sheet. */
    private static View openDialer(LinphoneActivity main) throws Exception {
        // A dialer sheet left open (a call was placed from it) is closed first.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments()) {
            // Closes any dialer sheet still showing through its own close button, so the fab click
            // below opens a fresh sheet and dialerSheet does not hand back the stale one.
            if (f instanceof DialerBottomSheetFragment && ((DialerBottomSheetFragment) f).getDialog().isShowing()) f.requireView().findViewById(R.id.close).performClick();
        }
        // Idling runs the dismissal before the fab is looked for, since the sheet may cover the
        // main screen until then.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Waits until the dial-pad button is actually shown; shown returns null while it or any
        // ancestor is hidden.
        assertTrue(await(() -> shown(main.getWindow().getDecorView(), R.id.fab_dialpad) != null));
        shown(main.getWindow().getDecorView(), R.id.fab_dialpad).performClick();
        return dialerSheet();
    }

    private static View dialerSheet() throws Exception {
        // The latest dialog must be showing and contain a numpad. That tells the dialer sheet
        // apart from other dialogs such as the transfer popup or an alert.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.numpad) != null));
        // Returns the sheet's decor view, so press, key and findViewById search the whole sheet.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * The text gathered from the activity's whole window, used both for contains checks and as the
     * assertion message when a check fails.
     */
    private static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Returns the first posted notification whose title equals the given text, or null when none
     * does. This lets tests check for a notice, or its absence, without knowing its id.
     */
    private static Notification notification(String title) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    /** An incoming call rings: the notification's tap opens the incoming-call screen. */
    private CallIncomingActivity ring(String from, Map<String, String> headers) throws Exception {
        // A null headers map delivers the call with no extra SIP headers.
        Call call = core.deliverIncomingCall(from, headers);
        assertNotNull(call);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The ringing notice is looked up by the HashUtility hash of the call's Call-ID, which the
        // test expects to be its notification id; if none is posted there, the assertNotNull
        // fails.
        Notification n = shadowOf(nm).getNotification(HashUtility.computeStringHash(call.getCallLog().getCallId()));
        assertNotNull(n);
        // The saved intent behind the content PendingIntent is what a tap would start. Building
        // the incoming screen from it gives the activity the same extras.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        ActivityController<CallIncomingActivity> c = Robolectric.buildActivity(CallIncomingActivity.class, tap).setup();
        screens.add(c);
        return c.get();
    }

    @Test
    public void typedNumberIsCalledThroughTheOutgoingScreenToTheCallScreenThenHungUpAndRedialed() throws Exception {
        LinphoneActivity main = start();
        View dialer = openDialer(main);
        press(dialer, "102");
        dialer.findViewById(R.id.call).performClick();
        // Pressing call places the call at once: exactly one call exists before any screen opens,
        // and its remote username is the typed digits.
        assertEquals(1, core.getCallsNb());
        Call call = core.getCalls()[0];
        assertEquals("102", call.getRemoteAddress().getUsername());

        CallOutgoingActivity outgoing = opened(CallOutgoingActivity.class, screens);
        assertTrue(screen(outgoing), screen(outgoing).contains("Bob Brown"));
        // The outgoing screen finishes by itself once the call's streams run; both must hold
        // together before the call screen is looked for.
        assertTrue(await(() -> call.getState() == Call.State.StreamsRunning && outgoing.isFinishing()));

        CallActivity inCall = opened(CallActivity.class, screens);
        assertTrue(await(() -> screen(inCall).contains("Bob Brown")));
        inCall.findViewById(R.id.call_hang_up).performClick();
        // Hanging up locally ends the call and finishes the call screen; the call log then records
        // the call as a success.
        assertTrue(await(() -> core.getCallsNb() == 0 && inCall.isFinishing()));
        assertEquals(Call.Status.Success, call.getCallLog().getStatus());

        // Redial: the call button with an empty field brings back the last number dialed.
        AddressText address = dialer.findViewById(R.id.address);
        // The dialer field is empty after the call, which is what makes the next press recall the
        // last number.
        assertEquals("", address.getText().toString());
        dialer.findViewById(R.id.call).performClick();
        // The first press on an empty field only fills in "102"; no call is placed, so the core
        // still has no calls.
        assertEquals("102", address.getText().toString());
        assertEquals(0, core.getCallsNb());
    }

    /** Dials from the main screen's dialer through the outgoing screen; returns the call screen once connected. */
    private CallActivity dial(LinphoneActivity main, String number) throws Exception {
        View dialer = openDialer(main);
        press(dialer, number);
        dialer.findViewById(R.id.call).performClick();
        // The newest call is the last one in the core's array. It is taken before the outgoing
        // screen is opened, so later waits watch this call.
        Call call = core.getCalls()[core.getCallsNb() - 1];
        opened(CallOutgoingActivity.class, screens);
        assertTrue(await(() -> call.getState() == Call.State.StreamsRunning));
        // opened destroys the outgoing screen, which finished when the call connected, before it
        // builds the call screen.
        return opened(CallActivity.class, screens);
    }

    @Test
    public void aSuggestedContactIsCalledFromTheDialerOnTheNumberPicked() throws Exception {
        LinphoneActivity main = start();
        View dialer = openDialer(main);
        press(dialer, "102");
        // Typing 102 brings up a suggestion row for Bob Brown. await retries the tap until the row
        // is shown and clickable.
        assertTrue(await(() -> tapText(dialer, "Bob Brown")));
        // Bob has an extension and a cell number: the user picks the cell.
        android.widget.ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // Bob's two numbers fill the picker list; item 1 is the cell number, 2125550102, which
        // becomes the callee's username.
        assertEquals(2, numbers.getAdapter().getCount());
        shadowOf(numbers).performItemClick(1);
        assertEquals(1, core.getCallsNb());
        assertEquals("2125550102", core.getCalls()[0].getRemoteAddress().getUsername());
        CallOutgoingActivity outgoing = opened(CallOutgoingActivity.class, screens);
        assertTrue(screen(outgoing), screen(outgoing).contains("Bob Brown"));
    }

    @Test
    public void anIncomingCallIsAnsweredAndTheCallScreenMutesSpeaksHoldsSendsDigitsAndRecords() throws Exception {
        LinphoneActivity main = start();
        // Carol calls from 103 with no extra headers. The call is the core's only one, at index 0.
        CallIncomingActivity incoming = ring("sip:103@acme.example", null);
        Call call = core.getCalls()[0];
        assertTrue(await(() -> screen(incoming).contains("Carol") && screen(incoming).contains("Incoming call")));
        incoming.findViewById(R.id.answer_button).performClick();
        // Answering finishes the incoming screen at once, before the call screen is opened.
        assertTrue(incoming.isFinishing());
        CallActivity inCall = opened(CallActivity.class, screens);
        assertTrue(await(() -> call.getState() == Call.State.StreamsRunning && screen(inCall).contains("Carol")));

        // The mute button toggles: the first click turns the core's mic off and selects the
        // button, and the second turns the mic back on.
        inCall.findViewById(R.id.call_micro).performClick();
        assertFalse(core.isMicEnabled());
        assertTrue(inCall.findViewById(R.id.call_micro).isSelected());
        inCall.findViewById(R.id.call_micro).performClick();
        assertTrue(core.isMicEnabled());

        AudioManager audio = (AudioManager) inCall.getSystemService(Context.AUDIO_SERVICE);
        // The speaker button drives the system AudioManager's speakerphone and marks itself
        // selected while the speaker is on.
        inCall.findViewById(R.id.call_speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(inCall.findViewById(R.id.call_speaker).isSelected());
        inCall.findViewById(R.id.call_speaker).performClick();
        assertFalse(audio.isSpeakerphoneOn());

        // Hold puts the call in Paused with the button selected; a second click resumes it to
        // StreamsRunning and deselects the button.
        inCall.findViewById(R.id.call_pause).performClick();
        assertTrue(await(() -> call.getState() == Call.State.Paused && inCall.findViewById(R.id.call_pause).isSelected()));
        inCall.findViewById(R.id.call_pause).performClick();
        assertTrue(await(() -> call.getState() == Call.State.StreamsRunning && !inCall.findViewById(R.id.call_pause).isSelected()));

        // The call screen's dial pad opens the same bottom sheet. Its digits go to the running
        // call as DTMF, and getSentDtmfs accumulates them in order, so "5#" reads back as "5#".
        inCall.findViewById(R.id.call_dialpad).performClick();
        View keypad = dialerSheet();
        press(keypad, "5#");
        assertEquals("5#", call.getSentDtmfs());
        keypad.findViewById(R.id.close).performClick();

        // Recording shows a progress dialog until the change completes. Then the recording
        // indicator is visible, and the first entry of the call list read back through ApiManager
        // reports recording as "yes".
        inCall.findViewById(R.id.call_record).performClick();
        assertTrue(await(() -> !inCall.progressDialog.isShowing()));
        assertEquals(View.VISIBLE, inCall.findViewById(R.id.recording).getVisibility());
        JSONArray calls = ApiManager.getApiArray("call", "read", "user=101&domain=acme.example", true, "test");
        assertEquals("yes", calls.getJSONObject(0).getString("recording"));
        // A second click stops recording: the indicator goes INVISIBLE, not GONE, and the same
        // read reports "no".
        inCall.findViewById(R.id.call_record).performClick();
        assertTrue(await(() -> !inCall.progressDialog.isShowing()));
        assertEquals(View.INVISIBLE, inCall.findViewById(R.id.recording).getVisibility());
        calls = ApiManager.getApiArray("call", "read", "user=101&domain=acme.example", true, "test");
        assertEquals("no", calls.getJSONObject(0).getString("recording"));

        // A hang-up from the far end finishes the call screen with no action from the user.
        core.deliverRemoteHangUp(call, null);
        assertTrue(await(inCall::isFinishing));
    }

    @Test
    public void aDeclinedCallEndsAndAnUnansweredOneLeavesAMissedCallNotice() throws Exception {
        LinphoneActivity main = start();
        CallIncomingActivity incoming = ring("sip:102@acme.example", null);
        Call declined = core.getCalls()[0];
        assertTrue(await(() -> screen(incoming).contains("Bob Brown")));
        incoming.findViewById(R.id.decline_button).performClick();
        // Declining marks the call log Declined and finishes the incoming screen, and a declined
        // call posts no missed-call notice.
        assertEquals(Call.Status.Declined, declined.getCallLog().getStatus());
        assertTrue(incoming.isFinishing());
        assertNull(notification("Missed call"));

        // A second call rings once the first is over, so it is again the only call, at index 0.
        CallIncomingActivity ringing = ring("sip:2125550111@acme.example", null);
        Call missed = core.getCalls()[0];
        assertTrue(await(() -> screen(ringing).contains("Dan Diaz")));
        // The far end hangs up while the call is still ringing, which leaves it unanswered.
        core.deliverRemoteHangUp(missed, null);
        assertTrue(await(ringing::isFinishing));
        // The finished ringing screen is destroyed before the notices are read, as the system
        // would do.
        closeFinished(screens);
        Notification notice = notification("Missed call");
        assertNotNull(notice);
        // The notice's text names the caller's number, 2125550111, rather than the contact name
        // shown on the ringing screen.
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Missed call from 2125550111"));

        // The call-history tab counts it on its badge; opening the tab clears the badge and the notice.
        TabLayout.Tab history = TabFragment.tabLayout.getTabAt(TabFragment.getInstance().adapter.getPageTabPosition(5));
        assertTrue(await(() -> history.getBadge() != null && history.getBadge().getNumber() == 1));
        history.select();
        // Selecting the tab removes both the badge and the missed-call notice.
        assertTrue(await(() -> notification("Missed call") == null && history.getBadge() == null));
    }

    @Test
    public void aQueueCallRingsWithItsQueueNameAndASecondCallIsTakenWhileTheFirstIsHeld() throws Exception {
        start();
        // The two served headers mark the call as coming from a queue. The ringing screen then
        // names the queue as "via Customer support", and its decline button reads "Ignore".
        CallIncomingActivity queued = ring("sip:2125550121@acme.example", Map.of("P-Served-Application", "CallQueue", "P-Served-Queue", "Support@acme.example"));
        Call first = core.getCalls()[0];
        assertTrue(await(() -> screen(queued).contains("via Customer support") && screen(queued).contains("Ignore")));
        queued.findViewById(R.id.answer_button).performClick();
        CallActivity inCall = opened(CallActivity.class, screens);
        assertTrue(await(() -> first.getState() == Call.State.StreamsRunning && screen(inCall).contains("via Customer support")));

        // A second call while the first is running opens the incoming screen with its
        // multiple-calls menu, and that call is the core's second, at index 1.
        CallIncomingActivity waiting = ring("sip:102@acme.example", null);
        Call second = core.getCalls()[1];
        assertTrue(await(() -> waiting.findViewById(R.id.multiple_calls_menu).isShown() && screen(waiting).contains("Incoming call")));
        // Hold-and-accept pauses the first call and runs the second. The call screen's list then
        // shows both calls, two rows, one of them Bob's.
        waiting.findViewById(R.id.hold_and_accept_button).performClick();
        assertTrue(await(() -> second.getState() == Call.State.StreamsRunning && first.getState() == Call.State.Paused));
        assertTrue(await(() -> inCall.callList.getChildCount() == 2 && screen(inCall).contains("Bob Brown")));
    }

    @Test
    public void aCallIsAddedThenTransferredAfterConsultingAndAnotherBlindly() throws Exception {
        LinphoneActivity main = start();
        CallActivity inCall = dial(main, "102");
        Call first = core.getCalls()[0];

        // The add-call dialer closed without dialing: the main screen's dialer call button offers a transfer.
        inCall.findViewById(R.id.call_add).performClick();
        dialerSheet().findViewById(R.id.close).performClick();
        openDialer(main).findViewById(R.id.call).performClick();
        // With a call running and an empty field, the dialer's call button opens the transfer
        // popup and places no call. The test waits until that popup holds the assisted option.
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.call_transfer_popup_assisted_transfer) != null));
        // A blind transfer to the empty field puts no one through and keeps the call.
        ShadowDialog.getLatestDialog().findViewById(R.id.call_transfer_popup_blind_transfer).performClick();
        // Idling lets any work started by the blind-transfer click run, so the check below sees
        // its result.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(Call.State.StreamsRunning, first.getState());
        // The popup is dismissed so it cannot be the latest dialog when the next sheet is awaited.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(1, core.getCallsNb());

        // Add a call: the keypad dials a second call from the call screen.
        inCall.findViewById(R.id.call_add).performClick();
        View dialer = dialerSheet();
        press(dialer, "2125550111");
        // The digits dial the new call: none goes to the first call as DTMF.
        assertEquals("", first.getSentDtmfs());
        dialer.findViewById(R.id.call).performClick();
        // Pressing call on the add-call sheet places a second call alongside the first, which is
        // then at index 1.
        assertEquals(2, core.getCallsNb());
        Call second = core.getCalls()[1];
        assertTrue(await(() -> second.getState() == Call.State.StreamsRunning && inCall.callList.getChildCount() == 2));
        // Ending the second call leaves the first as the only call, so the main dialer's digits
        // can go to it as DTMF.
        second.terminate();
        assertTrue(await(() -> core.getCallsNb() == 1));
        // With the add-call dialer closed, digits typed in the main screen's dialer go to the first call.
        View keys = openDialer(main);
        // With one call running, the main screen's dialer sends "7" to it as DTMF instead of
        // collecting a number to dial.
        press(keys, "7");
        assertEquals("7", first.getSentDtmfs());
        keys.findViewById(R.id.close).performClick();

        // Assisted transfer: consult 103, then put 102 through to them.
        inCall.findViewById(R.id.call_transfer).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.call_number_input)).setText("103");
        ShadowDialog.getLatestDialog().findViewById(R.id.call_number_go).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.call_transfer_popup_assisted_transfer).performClick();
        // Assisted transfer first places a consult call to 103 as the second call, while the first
        // stays up.
        assertEquals(2, core.getCallsNb());
        Call consult = core.getCalls()[1];
        assertEquals("103", consult.getRemoteAddress().getUsername());
        assertTrue(await(() -> consult.getState() == Call.State.StreamsRunning));
        // While the consult runs, the transfer button reads "Complete transfer". Pressing it again
        // puts the first call through to 103 and ends both calls.
        assertEquals("Complete transfer", inCall.transferButton.getText().toString());
        inCall.findViewById(R.id.call_transfer).performClick();
        assertTrue(await(() -> core.getCallsNb() == 0));
        assertEquals("103", first.getTransferTarget().getUsername());

        // Blind transfer of a new call to 103.
        CallActivity again = dial(main, "102");
        // All earlier calls are over, so the new call is again at index 0.
        Call third = core.getCalls()[0];
        again.findViewById(R.id.call_transfer).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.call_number_input)).setText("103");
        ShadowDialog.getLatestDialog().findViewById(R.id.call_number_go).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.call_transfer_popup_blind_transfer).performClick();
        // A blind transfer hands the call to 103 at once, ending it and finishing its call screen
        // without a consult call.
        assertTrue(await(() -> core.getCallsNb() == 0 && again.isFinishing()));
        assertEquals("103", third.getTransferTarget().getUsername());
    }

    @Test
    public void callsAreDeclinedFromTheNotificationEndedByTheHeadsetAndDialedFromAnotherApp() throws Exception {
        LinphoneActivity main = start();
        Context app = RuntimeEnvironment.getApplication();
        // The call is delivered straight to the core; no incoming screen is built, so only the
        // notification can act on it.
        Call ringing = core.deliverIncomingCall("sip:102@acme.example", null);
        Notification n = notification("Incoming call");
        // The ringing notice's second action is sent, and the call log must then read Declined
        // with the notice removed.
        n.actions[1].actionIntent.send();
        assertTrue(await(() -> ringing.getCallLog().getStatus() == Call.Status.Declined));
        assertNull(notification("Incoming call"));

        // Headset button: ends the call in progress.
        CallActivity inCall = dial(main, "102");
        Call call = core.getCalls()[0];
        // An ordered broadcast of a headset-hook key-down ends the running call and finishes its
        // call screen.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)), null);
        assertTrue(await(() -> core.getCallsNb() == 0 && inCall.isFinishing()));

        // Another app dials: the number opens in the app's dialer, which calls it.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "2125550111"), null);
        opened(LinphoneActivity.class, screens);
        assertTrue(await(() -> core.getCallsNb() == 1));
        assertEquals("2125550111", core.getCalls()[0].getRemoteAddress().getUsername());
    }

    @Test
    public void theFarEndsUpdateIsAnsweredAndItsRequestForVideoIsAllowedOnTheCallScreen() throws Exception {
        LinphoneActivity main = start();
        // Video is on in the SIP settings.
        core.getConfig().setBool("video", "enabled", true);
        CallActivity inCall = dial(main, "103");
        Call call = core.getCalls()[0];
        // An update asking for no video: the app leaves it to the core, which answers it.
        core.deliverCallUpdate(call, false);
        assertEquals(Call.State.StreamsRunning, call.getState());
        // The main screen has read the domain's users: the ask names the caller from them.
        assertTrue(await(() -> ContactUtility.findContact("103") != null));
        core.deliverCallUpdate(call, true);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(await(() -> texts(ask.getWindow().getDecorView()).contains("Allow camera for Carol Chen")));
        // Allowing video enables it on the call's current parameters and selects the call screen's
        // video button.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> call.getState() == Call.State.StreamsRunning && call.getCurrentParams().isVideoEnabled() && inCall.videoButton.isSelected()));
    }

    @Test
    public void theZrtpCodeIsShownAndAConfirmedCallIsNotAskedAgain() throws Exception {
        LinphoneActivity main = start();
        CallActivity inCall = dial(main, "102");
        Call call = core.getCalls()[0];
        // A ZRTP encryption change carrying the token "4fk2" both updates the status line and
        // opens the authentication dialog.
        core.deliverEncryptionChange(call, MediaEncryption.ZRTP, "4fk2");
        // The status line reads light on the call screen's blue.
        TextView status = (TextView) ((ViewGroup) inCall.statusFragment.getView()).getChildAt(1);
        assertTrue(await(() -> status.getText().toString().equals("StreamsRunning · ZRTP")));
        assertEquals(android.graphics.Color.WHITE, status.getCurrentTextColor());
        AlertDialog zrtp = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(await(() -> texts(zrtp.getWindow().getDecorView()).contains("Authentication code: 4fk2")));
        // Confirming the code marks the call's authentication token verified.
        zrtp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(call::getAuthenticationTokenVerified));
        // The same change delivered again opens no new dialog: the latest dialog is still the
        // confirmed one, which no longer shows.
        core.deliverEncryptionChange(call, MediaEncryption.ZRTP, "4fk2");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(instrumentedPackages = "com.google.firebase.crashlytics", shadows = PushTest.CrashReports.class)
    public void aPushedCallAndItsSipCallShowOneNoticeThatEndsWithTheCall() throws Exception {
        start();
        // The record-audio permission is granted before the push arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The push carries the call id push-call-4, the caller's number and an empty caller name,
        // and it alone posts the incoming-call notice.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("acme@fcm.googleapis.com")
                .addData("alert", "call").addData("callId", "push-call-4").addData("phonenumber", "2125550111").addData("callername", "").build());
        assertTrue(await(() -> notification("Incoming call") != null));
        // The INVITE carries the pushed call's Call-ID.
        Call call = core.deliverIncomingCall("sip:2125550111@acme.example", Map.of("Call-ID", "push-call-4"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // After the SIP call arrives, exactly one notice is titled "Incoming call", so the pushed
        // notice and the SIP call's notice are one.
        assertEquals(1, shadowOf(nm).getAllNotifications().stream().filter(n -> "Incoming call".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))).count());
        core.deliverRemoteHangUp(call, null);
        // The remote hang-up removes that single notice.
        assertTrue(await(() -> notification("Incoming call") == null));
    }

    @Test
    public void theDebugPopupSwitchesTheSipCoresLogsOnAndOff() throws Exception {
        // The SIP settings name the number that opens the debug popup.
        java.nio.file.Files.writeString(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), ".linphonerc").toPath(), "app/debug_popup_magic=#1234#\n");
        View dialer = openDialer(start());
        // Typing the configured code on the dialer opens the debug popup; its first item switches
        // the core's logs.
        press(dialer, "#1234#");
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Call call = core.deliverIncomingCall("sip:102@acme.example", null);
        // With logs on, the incoming call's state change is logged under the SipCore tag.
        assertTrue(ShadowLog.getLogsForTag("SipCore").stream().anyMatch(l -> l.msg.contains("IncomingReceived")));

        press(dialer, "#1234#");
        // The same code and item switch the logs off again, so the hang-up logs nothing containing
        // "End".
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        core.deliverRemoteHangUp(call, null);
        assertFalse(ShadowLog.getLogsForTag("SipCore").stream().anyMatch(l -> l.msg.contains("End")));
    }

    @Test
    public void debugLogsSwitchedOnAtAnEarlierStartAreOnAtTheNextStart() throws Exception {
        // The debug popup saved its switch in the SIP settings.
        java.nio.file.Files.writeString(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), ".linphonerc").toPath(), "app/debug=1\n");
        start();
        core.deliverIncomingCall("sip:102@acme.example", null);
        // The first incoming call after start is logged under SipCore without opening the debug
        // popup.
        assertTrue(ShadowLog.getLogsForTag("SipCore").stream().anyMatch(l -> l.msg.contains("IncomingReceived")));
    }
}
