/*
 * Runs the meeting WebView's page lifecycle. Each page start refreshes the activity's loading
 * state, places the Linphone audio call at most once per activity, and injects a window.webkit
 * object so page scripts can reach the native WebViewInterface. Each page finish refreshes the
 * loading state again and flushes cookies.
 */
package com.lanralin.snapmobileandroid.video;

import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import app.listeners.MeetingResponseLogger;

import org.linphone.LinphoneManager;
import org.linphone.core.Address;

class MeetingActivity$30 extends WebViewClient {
    /**
     * The owning activity, whose callInitiated flag and webView this client reads and writes.
     */
    public final MeetingActivity activity;

    public MeetingActivity$30(MeetingActivity meetingActivity) {
        this.activity = meetingActivity;
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        // Runs before the call logic, so the loading state changes even when the call is skipped.
        MeetingActivity.updateLoadingState(this.activity);
        // Start the audio leg of the meeting if no call has been placed yet
        if (!this.activity.callInitiated && LinphoneManager.isInstantiated() && LinphoneManager.getCore() != null) {
            // Ends any call still up before dialling, so the meeting call does not run alongside
            // an earlier one.
            LinphoneManager.getCore().terminateAllCalls();
            Address interpretUrl = LinphoneManager.getCore().interpretUrl(MeetingActivity.conferenceAddress);
            Log.debug("MeetingActivityDebug", "Initiating call to address: " + interpretUrl);
            LinphoneManager.getInstance().placeCall(interpretUrl);
            // Setting the flag only after placeCall means an unready Linphone core leaves it
            // false, and the next page start tries the call again.
            this.activity.callInitiated = true;
        }
        // Expose the Android bridge under the iOS-style message handler name
        this.activity.webView.evaluateJavascript("window.webkit = { messageHandlers: { nsWebkitAction: window.WebViewInterface} }", new MeetingResponseLogger(1));
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        MeetingActivity.updateLoadingState(this.activity);
        // Forces cookies set by the meeting page out to persistent storage now, rather than
        // waiting for the platform's own periodic sync.
        CookieManager.getInstance().flush();
    }
}
