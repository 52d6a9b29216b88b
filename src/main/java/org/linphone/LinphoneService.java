/*
 * Runs a sticky background service whose creation builds the shared SIP core and which exposes
 * itself statically. It also stores whether an app window has the focus, in four static flags that
 * are written together. Its unregister method lets a closing screen switch off the default
 * account's registration through LinphoneManager.
 */
package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

/**
 * The background service that keeps the SIP core alive while the app's screens come and go. It also
 * holds whether one of the app's windows has the focus (the app is in the foreground).
 */
public class LinphoneService extends Service {
    private static LinphoneService instance;

    /** Whether a window of the app has the focus; the other flags are the same value under the names callers read. */
    public static boolean l, activityVisible, inForeground, applicationInForeground;

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.createAndStart(this, false);
        // instance is set only after the core is built, so isReady turns true together with the
        // core.
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then builds the core again if needed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing binds to the service; it is only started.
        return null;
    }

    /** The service runs and its core is built. */
    public static boolean isReady() {
        return instance != null && LinphoneManager.isInstantiated();
    }

    public static LinphoneService getInstance() {
        return instance;
    }

    public static LinphoneService instance() {
        return getInstance();
    }

    /** A window of the app gained or lost the focus. */
    public static void setWindowFocus(boolean hasFocus) {
        // Every setter below lands here, so the four flags are always written together with the
        // same value.
        l = activityVisible = inForeground = applicationInForeground = hasFocus;
    }

    public static void setWindowFocused(boolean hasFocus) {
        setWindowFocus(hasFocus);
    }

    public static void setHasWindowFocus(boolean hasFocus) {
        setWindowFocus(hasFocus);
    }

    public static void setDialogFocused(boolean hasFocus) {
        setWindowFocus(hasFocus);
    }

    public static void setDialerFocused(boolean hasFocus) {
        setWindowFocus(hasFocus);
    }

    public static void setAppFocused(boolean hasFocus) {
        setWindowFocus(hasFocus);
    }

    /** Stops the SIP registration of the default account (the caller's screen closed with the app in the background). */
    public static void unregisterFromLinphone(String callerClassName) {
        Log.debug("LinphoneService", "Unregistering, asked by " + callerClassName);
        // With no core, getCore returns null and setRegistering does nothing.
        LinphoneManager.setRegistering(LinphoneManager.getCore(), false);
    }
}
