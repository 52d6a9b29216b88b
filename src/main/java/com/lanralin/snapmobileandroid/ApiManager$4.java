/*
 * Background task that trades Basic client credentials and a refresh token for session tokens,
 * then hands the result to the main thread. It builds the token URL from the user's API hostname
 * and calls fetchSessionTokens. It then posts a ContactMatchTask carrying the resulting map, the
 * context and the callback to a main-looper Handler. If the request throws, the exception is only
 * printed, nothing is posted and the callback never runs.
 */
package com.lanralin.snapmobileandroid;

import app.bridge.CallbackAdapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import contacts.ContactMatchTask;

import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;

class ApiManager$4 implements Runnable {
    /**
     * Grant type, refresh token and format, appended to the URL by fetchSessionTokens.
     */
    public final String query;
    public final String basicAuth;
    public final Context context;
    public final CallbackAdapter callback;

    public ApiManager$4(String str, String str2, Context context, CallbackAdapter callbackAdapter) {
        this.query = str;
        this.basicAuth = str2;
        this.context = context;
        this.callback = callbackAdapter;
    }

    @Override
    public final void run() {

        Context context = this.context;

        try {
            String str = User.user.getApiHostName() + "oauth2/netsapiensJs/";
            MutableInteger mutableInteger = new MutableInteger();
            HashMap fetchSessionTokens = ApiManager.fetchSessionTokens(str, this.query,
                    mutableInteger, this.basicAuth, VolleyUtility.getUserAgent(context));

            Handler handler = new Handler(Looper.getMainLooper());
            CallbackAdapter callbackAdapter = this.callback;
            // run executes on the executor thread, so a Handler on the main looper moves the
            // callback work onto the UI thread.
            handler.post(new ContactMatchTask(fetchSessionTokens, context, callbackAdapter, 4));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
