/*
 * Sends the HTTP requests of the login through one shared Volley queue. These are a token-less GET
 * that looks up the server configuration of a host ID, and bearer-token POST form reads of the
 * subscriber and the UI configs. Every request goes through send, which builds a StringRequest;
 * the raw answer goes to the network-response callback before the success or failure listener
 * runs. For password or login recovery, requestPasswordRecovery resets requestSent and looks up
 * the typed host ID, and OnPasswordRecoverySuccess or OnPasswordRecoveryError then reports to the
 * LoginActivity. On a readable answer the success handler also points ApiManager.baseUrl at the
 * found server and raises requestSent, which isRequestSent reports afterwards.
 */
package com.lanralin.snapmobileandroid.login;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The requests of the login: the host-ID lookup (the server configuration of a host ID), the
 * subscriber and UI configuration reads right after the token grant, and the host check before a
 * password or login recovery mail. Answers come back on the main thread.
 */
public final class LoginManager {
    /**
     * Created on the first send and kept from then on; it is built from the application context,
     * so it never holds an activity.
     */
    private static RequestQueue queue;
    /**
     * Reset at the start of every recovery lookup and set only by OnPasswordRecoverySuccess once
     * the answer yields an API hostname, so it stays false after a failed lookup or an unreadable
     * answer.
     */
    private static boolean requestSent;

    private LoginManager() {
    }

    /**
     * Base address of the host-ID lookup, the host ID is appended: the system property
     * "snapmobile.license_url" when set, else the license_server_url resource.
     */
    public static String lookupUrl(Context context) {
        String url = System.getProperty("snapmobile.license_url");
        return url != null ? url : context.getString(R.string.license_server_url);
    }

    /** Looks up the configuration of the host ID being logged in to ({@code User.user.serverName}). */
    public static void getLicense(Context context, VolleyUtility.OnVolleySuccess success, VolleyUtility.OnVolleyFailure failure,
                                  VolleyUtility.OnVolleyNetworkResponse response) {
        lookUp(context, User.user.serverName, success, failure, response);
    }

    private static void lookUp(Context context, String hostId, VolleyUtility.OnVolleySuccess success, VolleyUtility.OnVolleyFailure failure,
                               VolleyUtility.OnVolleyNetworkResponse response) {
        // The host ID is trimmed and URI-encoded before it is appended, so " acme 1 " becomes
        // "acme%201"; a null ID appends nothing and requests the bare base address.
        send(context, Request.Method.GET, lookupUrl(context) + Uri.encode(hostId == null ? "" : hostId.trim()), null, success, failure, response);
    }

    /** Reads the subscriber the access token belongs to (a JSON array of one). */
    public static void fetchSubscribers(Context context, String apiHostname, VolleyUtility.OnVolleySuccess success,
                                        VolleyUtility.OnVolleyFailure failure, VolleyUtility.OnVolleyNetworkResponse response) {
        // Passing form parameters makes send add the bearer token, and form adds format=json.
        send(context, Request.Method.POST, apiHostname, form("object", "subscriber", "action", "read"), success, failure, response);
    }

    /** Reads every UI configuration entry of the user's domain. */
    public static void fetchUiConfigs(Context context, String apiHostname, VolleyUtility.OnVolleySuccess success,
                                      VolleyUtility.OnVolleyFailure failure, VolleyUtility.OnVolleyNetworkResponse response) {
        Map<String, String> params = form("object", "uiconfig", "action", "read");
        // A missing or empty domain asks for every domain with the wildcard "*".
        params.put("domain", User.user.domain == null || User.user.domain.isEmpty() ? "*" : User.user.domain);
        params.put("config_name", "*");
        send(context, Request.Method.POST, apiHostname, params, success, failure, response);
    }

    /**
     * Checks the host ID typed on the forgot-password (or forgot-login) screen and points the API
     * at its server; the mail itself is then sent by the activity.
     */
    public static void requestPasswordRecovery(Activity activity, OnPasswordRecoverySuccess success, OnPasswordRecoveryError failure,
                                               OnPasswordRecoveryNetworkError response) {
        // Cleared before the lookup, so isRequestSent cannot report the success of an earlier
        // attempt while this one is pending.
        requestSent = false;
        LoginActivity login = success.activity;
        // The host comes from the screen chosen by the isConfirm flag of the success handler: the
        // forgot-password input when true, the forgot-login input otherwise. The activity and that
        // fragment must already exist.
        String host = (success.isConfirm ? login.forgotPasswordFragment.hostInput : login.forgotLoginFragment.hostInput).getText().toString();
        lookUp(activity, host, success, failure, response);
    }

    /** The last recovery host check found a server to send the mail through. */
    public static boolean isRequestSent() {
        return requestSent;
    }

    private static Map<String, String> form(String... pairs) {
        Map<String, String> params = new HashMap<>();
        // Arguments are key, value pairs, and an odd count reads past the end and throws. A
        // repeated key overwrites the earlier value, and format=json is put last, so it always
        // wins.
        for (int i = 0; i < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
        params.put("format", "json");
        return params;
    }

    /** API calls (with form parameters) carry the bearer token; the lookup (without) carries none. */
    private static void send(Context context, int method, String url, Map<String, String> params, VolleyUtility.OnVolleySuccess success,
                             VolleyUtility.OnVolleyFailure failure, VolleyUtility.OnVolleyNetworkResponse response) {
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        String userAgent = VolleyUtility.userAgent(context);
        // Both listeners get the HTTP method as their code and null as the extra.
        queue.add(new StringRequest(method, url, answer -> success.processVolleyResponse(answer, method, null),
                error -> failure.processVolleyFailure(error, method, null)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form body of a POST; the lookup passes null and sends
                // no body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Only calls with form parameters carry the token, read from
                // ApiManager.accessToken each time Volley asks for the headers.
                if (params != null) headers.put("Authorization", "Bearer " + ApiManager.accessToken);
                headers.put("User-Agent", userAgent);
                headers.put("Accept", "*/*");
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
                // Runs on a Volley worker thread for each answer Volley accepts, before the
                // success listener; StringRequest still does the string parse.
                response.processVolleyNetworkResponse(networkResponse, method, null);
                return super.parseNetworkResponse(networkResponse);
            }
        });
    }

    /** A known host ID: the API server of its configuration receives the recovery mail. */
    public static class OnPasswordRecoverySuccess implements VolleyUtility.OnVolleySuccess {
        final LoginActivity activity;
        final boolean isConfirm;

        public OnPasswordRecoverySuccess(LoginActivity activity, boolean isConfirm) {
            this.activity = activity;
            this.isConfirm = isConfirm;
        }

        @Override
        public void processVolleyResponse(String response, int code, Object extra) {
            try {
                ApiManager.baseUrl = "https://" + new JSONObject(response).getJSONObject("server").getString("ns_api_hostname").replace(" ", "");
                requestSent = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached even when the answer cannot be read, so a successful lookup always shows a
            // valid host; isRequestSent then tells whether a server was found.
            activity.showForgotResult(true, isConfirm);
        }
    }

    /** An unknown host ID is invalid; any other failure leaves the host valid but no server to mail through. */
    public static class OnPasswordRecoveryError implements VolleyUtility.OnVolleyFailure {
        final LoginActivity activity;
        final boolean isConfirm;

        public OnPasswordRecoveryError(LoginActivity activity, boolean isConfirm) {
            this.activity = activity;
            this.isConfirm = isConfirm;
        }

        @Override
        public void processVolleyFailure(VolleyError error, int code, Object extra) {
            // Only HTTP 404 marks the host ID unknown. A timeout or lost connection has no
            // networkResponse and, like any other status, reports the host valid while requestSent
            // stays false.
            activity.showForgotResult(error == null || error.networkResponse == null || error.networkResponse.statusCode != 404, isConfirm);
        }
    }

    /** Raw responses of the recovery host check need no handling. */
    public static class OnPasswordRecoveryNetworkError implements VolleyUtility.OnVolleyNetworkResponse {
        @Override
        public void processVolleyNetworkResponse(NetworkResponse response, int code, Object extra) {
        }
    }
}
