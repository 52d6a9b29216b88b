/*
 * Web chrome client for the meeting page. It copies browser console messages into the app log and
 * answers every page permission request by logging, then granting, exactly the resources the page
 * asked for.
 */
package com.lanralin.snapmobileandroid.video;

import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

class MeetingActivity$31 extends WebChromeClient {
    public MeetingActivity$31() {
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.debug("MeetingActivityDebug WebChromeClient", consoleMessage != null ? consoleMessage.message() : "null");
        // Returning the default result leaves the platform's own console handling unchanged.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        for (String str : permissionRequest.getResources()) {
            Log.debug("MeetingActivityDebug", "Permission request: " + str);
        }
        // Grants the same array that was logged, so the page gets no more and no less than it
        // requested.
        permissionRequest.grant(permissionRequest.getResources());
    }
}
