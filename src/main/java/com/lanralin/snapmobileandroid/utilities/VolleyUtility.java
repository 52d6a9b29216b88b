/*
 * Sends the app's authenticated HTTP calls through one shared Volley queue and keeps them working
 * when tokens run out. Each sender builds a Volley request with a bearer token and a user-agent
 * header, then reports the raw response, the result or the error to the caller's callbacks
 * together with a code and an extra. getRequest, deleteRequest and both postRequest methods also
 * save a retry record in the static pendingRequests list on failure, and react to a 401 either by
 * asking LinphoneActivity to redo MFA or by starting refreshAuthTokens. That method tries a
 * refresh-token grant, then Google silent sign-in or the stored password, and can end in
 * kickToLogin, which wipes stored credentials, cancels the queue and empties the list. When new
 * tokens arrive, handleTokenResponse or refreshGoogleToken stores them and retryPendingRequests
 * reposts the saved records by HTTP method before clearing the list; most short methods at the end
 * forward to these under other names.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.security.crypto.EncryptedSharedPreferences;

import app.bridge.CallbackAdapter;
import contacts.ErrorHandlingTask;
import viewmodel.VolleyStateCallbacks;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jaredrummler.android.device.DeviceName;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.VoicemailFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.helpers.VoicemailHelper;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.models.CallHistory;
import com.lanralin.snapmobileandroid.models.Domain;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
import com.lanralin.snapmobileandroid.objects.ConversationsList;
import com.lanralin.snapmobileandroid.objects.VolleyNetworkRequestParams;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.AccountParams;

public class VolleyUtility {

    /**
     * Created lazily by refreshSsoToken only so it can call the instance method
     * refreshGoogleToken; no other code here reads it.
     */
    public static VolleyUtility instance;
    /**
     * Shared by every sender and created on first use from whichever Context the first caller
     * passes; each sender repeats the null check, so it does not matter which method runs first.
     */
    public static RequestQueue requestQueue;
    /**
     * Retry records of failed calls. The error listeners of getRequest, deleteRequest, postRequest
     * and postRequestWithCode add to it, retryPendingRequests reposts and then clears it, and
     * kickToLogin clears it without reposting. Every add is guarded by contains, so one record
     * object is listed at most once.
     */
    public static final ArrayList<VolleyNetworkRequestParams> pendingRequests = new ArrayList<>();
    /** The same list as pendingRequests, under the name the error listeners use. */
    public static final ArrayList<VolleyNetworkRequestParams> failedRequests = pendingRequests;

    /**
     * The code and extra are the values the sender was given or fixes itself (704 for getRequest,
     * 3 with messageId for deleteRequest, -1 with null for postRequest), which lets one callback
     * object tell several requests apart.
     */
    public interface OnVolleySuccess {
        void processVolleyResponse(String response, int code, Object extra);
    }

    /**
     * Receives the raw NetworkResponse from inside parseNetworkResponse, which Volley runs on its
     * network thread before the parsed result reaches the success listener.
     */
    public interface OnVolleyNetworkResponse {
        void processVolleyNetworkResponse(NetworkResponse response, int code, Object extra);
    }

    /**
     * Gets the VolleyError with the same code and extra the success callback would have had; the
     * senders that handle statuses call it before their own 401, 403 or 404 handling starts.
     */
    public interface OnVolleyFailure {
        void processVolleyFailure(VolleyError volleyError, int code, Object extra);
    }

    /**
     * getRequest calls it once, just before the request is queued, so it always fires before any
     * response or error.
     */
    public interface OnVolleyProgress {
        void onProgress();
    }

    /**
     * Posts a JSON body of the form {"participants": [...]} built from params.get("participants"),
     * with results handed to CallbackAdapter and failures to ErrorHandlingTask instead of the
     * interfaces above. Every entry of params is also turned into a JSON-array string in
     * stringParams, for example participants=["a","b"]; that map goes into the record and
     * getParams, but a JsonObjectRequest sends its JSON body, so getParams is not what goes on the
     * wire.
     */
    public static void postParticipants(Context context, String endpoint, HashMap<String, ArrayList> params, final VolleyStateCallbacks progressCallback, final VolleyStateCallbacks successCallback, final VolleyStateCallbacks errorCallback, final VolleyStateCallbacks networkResponseCallback) {
        if(context == null) return;
        if (isValidUrl(endpoint)) {

            if(requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }

            // Fills ApiManager.accessToken from encrypted storage when it is empty, so getHeaders
            // below has a token to send.
            loadAccessToken(context);
            final HashMap<String, String> stringParams = new HashMap<>();

            for (Map.Entry<String, ArrayList> entry : params.entrySet()) {
                String key = entry.getKey();
                ArrayList value = entry.getValue();
                stringParams.put(key, new JSONArray(value).toString());
            }

            // Progress is reported before the body is built and before anything is queued.
            progressCallback.onProgress();
            // This record carries code 703 and keeps stringParams, not the JSON body; it is handed
            // to ErrorHandlingTask together with errorCallback and the context.
            VolleyNetworkRequestParams requestParams = new VolleyNetworkRequestParams(endpoint, stringParams, successCallback, errorCallback, networkResponseCallback, 703, null);
            JSONObject body = new JSONObject();

            try {
                ArrayList value = params.get("participants");
                body.put("participants", new JSONArray(value));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // Returns a JSONObject in the response
            JsonObjectRequest request = new JsonObjectRequest(endpoint, body, new CallbackAdapter(successCallback, 10), new ErrorHandlingTask(requestParams, errorCallback, context)) {

                @Override
                public Map<String, String> getParams() {
                    return stringParams;
                }

                // Built anew each time Volley asks, which it does on every attempt, so a token
                // stored in ApiManager before a retry attempt is the one sent.
                @Override
                public Map getHeaders() {
                    HashMap params = new HashMap();
                    params.put("Authorization", "Bearer " + ApiManager.accessToken);
                    params.put("User-Agent", userAgent(context));
                    params.put("Accept", "*/*");
                    params.put("Content-Type", "application/json");
                    return params;
                }

                // Order matters here: the raw response goes to networkResponseCallback first, then
                // the status switch runs, then the bytes are decoded with the charset from
                // Content-Type, utf-8 when none is named, and parsed as one JSON object. Bad
                // encoding or malformed JSON becomes a ParseError, which Volley delivers to the
                // error listener instead of the success one.
                @Override
                public Response parseNetworkResponse(NetworkResponse response) {
                    networkResponseCallback.processVolleyNetworkResponse(response, 703, null);
                    Map<String, String> headers = response.headers;

                    // Status handling runs before the body is parsed, so it happens even when
                    // parsing later fails; any status other than 401, 403 or 404 goes straight to
                    // parsing.
                    switch(response.statusCode) {
                        case 401:
                            // handle 401 refresh tokens
                            if(headers != null && !headers.isEmpty() && headers.get("Warning") != null && headers.get("Warning").equals("Invalid Scope")) {
                                // requireNonNull throws if LinphoneActivity.instance is not set, and
                                // this runs on Volley's parsing path.
                                Objects.requireNonNull(LinphoneActivity.instance).reauthenticateMfa();
                            } else {
                                // A 401 without the Invalid Scope warning starts the refresh-token
                                // grant, and true makes a successful refresh repost
                                // pendingRequests.
                                refreshAuthTokens(context, true);
                            }
                            break;
                        case 403:
                            // handle 403 Forbidden
                            kickToLogin(context);
                            break;
                        // A 404 goes to refreshSsoToken, which logs out password and office logins
                        // at once and tries Google silent sign-in for any other login type.
                        case 404:
                            refreshSsoToken(context);
                            break;
                    }

                    try {
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(headers, "utf-8"));
                        JSONObject json = new JSONObject(jsonString);
                        // The cache entry is derived from the response headers; Volley returns
                        // null here when those headers forbid caching.
                        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                        return Response.success(json, cacheEntry);

                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }
            };

            // Each request gets its own policy object, because DefaultRetryPolicy keeps the
            // per-request retry count and current timeout.
            request.setRetryPolicy(defaultRetryPolicy());
            requestQueue.add(request);
        }
    }

    /**
     * Sends a GET whose body string reaches successCallback with code 704 and a null extra. Volley
     * builds a body from getParams only for methods such as POST, PUT and PATCH, so extraParams is
     * kept for the retry record but is not sent, and any query has to be in endpoint already.
     */
    public static void getRequest(Context context, String endpoint, HashMap<String, String> extraParams, final OnVolleyProgress progressCallback, final OnVolleySuccess successCallback, final OnVolleyFailure errorCallback, final OnVolleyNetworkResponse networkResponseCallback) {
        if(context == null) return;
        if (isValidUrl(endpoint)) {
            // One header map per request, filled by getHeaders; each call overwrites the same
            // three keys, so repeated attempts send identical headers.
            final HashMap<String, String> params = new HashMap<>();
            if(requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }

            // The header token is read once, here, when the request is built, so Volley's own
            // retry attempts keep this value; a repost from retryPendingRequests is a new call
            // that reads the token again.
            final String access_token = SharedPreferencesUtility.getAccessToken(context);
            loadAccessToken(context);

            final VolleyNetworkRequestParams requestParams = new VolleyNetworkRequestParams(endpoint, extraParams, successCallback, errorCallback, networkResponseCallback, 704, null);
            // Method GET in the record is what routes a retry back into getRequest in
            // retryPendingRequests.
            requestParams.method = Request.Method.GET;

            progressCallback.onProgress();
            // Request a string response from the provided endpoint
            final StringRequest getRequest = new StringRequest(Request.Method.GET, endpoint,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            successCallback.processVolleyResponse(response, 704, null);
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // The record is stored before the caller hears of the failure and
                            // whatever the status, including failures that carry no response at
                            // all, such as timeouts.
                            if(!pendingRequests.contains(requestParams)) {
                                pendingRequests.add(requestParams);
                            }

                            errorCallback.processVolleyFailure(error, 704, null);

                            NetworkResponse networkResponse = error.networkResponse;
                            // Only a 401 gets handling in this listener; a 403 or 404 that arrives
                            // as an error reaches the caller's callback and nothing more.
                            if (networkResponse != null && networkResponse.statusCode == 401) {
                                Map<String, String> headers = networkResponse.headers;
                                if (headers != null && !headers.isEmpty() && headers.get("Warning") != null && headers.get("Warning").equals("Invalid Scope")) {
                                    Objects.requireNonNull(LinphoneActivity.instance).reauthenticateMfa();
                                } else {
                                    refreshAuthTokens(context, true);
                                }
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    String token = "Bearer " + access_token;
                    params.put("Authorization", token);
                    params.put("User-Agent", userAgent(context));
                    params.put("Accept", "*/*");
                    return params;
                }

                @Override
                public Map<String, String> getParams() {
                    return extraParams;
                }

                // Same status handling as postParticipants, except that a 401 with Invalid Scope
                // also stores the retry record before asking for MFA; StringRequest then decodes
                // the body as a string.
                @Override
                public Response parseNetworkResponse(NetworkResponse response) {
                    networkResponseCallback.processVolleyNetworkResponse(response, 704, null);
                    Map<String, String> headers = response.headers;

                    switch(response.statusCode) {
                        case 401:
                            // handle 401 refresh tokens
                            if(headers != null && !headers.isEmpty() && headers.get("Warning") != null && headers.get("Warning").equals("Invalid Scope")) {
                                if(!pendingRequests.contains(requestParams)) {
                                    pendingRequests.add(requestParams);
                                }
                                Objects.requireNonNull(LinphoneActivity.instance).reauthenticateMfa();
                            } else {
                                refreshAuthTokens(context, true);
                            }
                            break;
                        case 403:
                            // handle 403 Forbidden
                            kickToLogin(context);
                            break;
                        case 404:
                            refreshSsoToken(context);
                            break;
                    }

                    return super.parseNetworkResponse(response);
                }
            };
            getRequest.setRetryPolicy(defaultRetryPolicy());
            requestQueue.add(getRequest);
        }
    }

    /**
     * Sends a PATCH to endpoint and gives every callback code 3 with messageId as the extra.
     * getParams is not overridden, so extraParams goes only into the retry record and the request
     * has no body. Nothing happens, and no callback runs, when context or any callback is null or
     * isValidUrl rejects the endpoint.
     */
    public static void deleteRequest(Context context, String endpoint, HashMap<String, String> extraParams, final OnVolleySuccess successCallback, final OnVolleyFailure errorCallback, final OnVolleyNetworkResponse networkResponseCallback, final String messageId) {
        if(context == null || successCallback == null || errorCallback == null || networkResponseCallback == null) return;
        if (isValidUrl(endpoint)) {
            if(requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }

            SharedPreferencesUtility.getAccessToken(context);
            loadAccessToken(context);

            final VolleyNetworkRequestParams requestParams = new VolleyNetworkRequestParams(endpoint, extraParams, successCallback, errorCallback, networkResponseCallback, 3, messageId);
            // Method PATCH routes a retry back into this method, with the record's extra cast back
            // to String as messageId.
            requestParams.method = Request.Method.PATCH;

            // Request a string response from the provided endpoint
            final StringRequest getRequest = new StringRequest(Request.Method.PATCH, endpoint,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            successCallback.processVolleyResponse(response, 3, messageId);
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // A failed call is put in the retry list. retryPendingRequests reposts
                            // it through deleteRequest, so a retried entry goes out as a PATCH.
                            if(!pendingRequests.contains(requestParams)) {
                                pendingRequests.add(requestParams);
                            }

                            // The caller learns of the failure after the record is saved and
                            // before any token handling starts.
                            errorCallback.processVolleyFailure(error, 3, messageId);

                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null && networkResponse.statusCode == 401) {
                                Map<String, String> params = networkResponse.headers;
                                if (params != null && !params.isEmpty() && networkResponse.headers.get("Warning") != null && networkResponse.headers.get("Warning").equals("Invalid Scope")) {
                                    if(!pendingRequests.contains(requestParams)) {
                                        pendingRequests.add(requestParams);
                                    }
                                    Objects.requireNonNull(LinphoneActivity.instance).reauthenticateMfa();
                                } else {
                                    refreshAuthTokens(context, true);
                                }
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap params = new HashMap();
                    params.put("Authorization", "Bearer " + ApiManager.accessToken);
                    params.put("User-Agent", userAgent(context));
                    params.put("Accept", "*/*");
                    return params;
                }


                // Runs on Volley's network thread; the caller's raw-response callback gets code 3
                // and messageId before the status switch.
                @Override
                public Response parseNetworkResponse(NetworkResponse response) {
                    networkResponseCallback.processVolleyNetworkResponse(response, 3, messageId);
                    Map<String, String> headers = response.headers;

                    switch(response.statusCode) {
                        case 401:
                            // handle 401 refresh tokens
                            if(headers != null && !headers.isEmpty() && headers.get("Warning") != null && headers.get("Warning").equals("Invalid Scope")) {
                                if(!pendingRequests.contains(requestParams)) {
                                    pendingRequests.add(requestParams);
                                }
                                Objects.requireNonNull(LinphoneActivity.instance).reauthenticateMfa();
                            } else {
                                refreshAuthTokens(context, true);
                            }
                            break;
                        case 403:
                            // handle 403 Forbidden
                            kickToLogin(context);
                            break;
                        case 404:
                            refreshSsoToken(context);
                            break;
                    }

                    return super.parseNetworkResponse(response);
                }
            };
            getRequest.setRetryPolicy(defaultRetryPolicy());
            requestQueue.add(getRequest);
        }
    }

    /**
     * Form POST: Volley encodes the params map as a UTF-8 application/x-www-form-urlencoded body,
     * and every callback gets code -1 with a null extra. A null context, params or callback
     * returns before anything is queued.
     */
    public static void postRequest(final Context context, String endpoint, final HashMap<String, String> params, final OnVolleySuccess successCallback, final OnVolleyFailure errorCallback, final OnVolleyNetworkResponse networkResponseCallback) {
        if(context == null || params == null || successCallback == null || errorCallback == null || networkResponseCallback == null) return;
        if (isValidUrl(endpoint)) {

            if(requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }

            loadAccessToken(context);

            // The record keeps code -1 and no extra, and its method field is not set here;
            // retryPendingRequests routes every record whose method is neither GET nor PATCH
            // through postRequestWithCode, which hands the same -1 and null back.
            final VolleyNetworkRequestParams requestParams = new VolleyNetworkRequestParams(endpoint, params, successCallback, errorCallback, networkResponseCallback, -1, null);

            // Request a string response from the provided endpoint
            final StringRequest postRequest = new StringRequest(Request.Method.POST, endpoint,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            successCallback.processVolleyResponse(response, -1, null);
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            if(!pendingRequests.contains(requestParams)) {
                                pendingRequests.add(requestParams);
                            }

                            errorCallback.processVolleyFailure(error, -1, null);

                            // networkResponse and errorResponse both hold error.networkResponse. The status
                            // stays 0 when the failure had no response, for example a timeout, and
                            // then no 401, 403 or 404 handling runs.
                            NetworkResponse networkResponse = error.networkResponse;
                            int statusCode = 0;
                            NetworkResponse errorResponse = error.networkResponse;

                            if (networkResponse != null) {
                                statusCode = networkResponse.statusCode;

                                switch(statusCode) {
                                    // The negated test below is true only when the headers exist,
                                    // are not empty, carry a Warning, and that Warning equals
                                    // Invalid Scope, the same test parseNetworkResponse writes
                                    // without the negation.
                                    case 401:
                                        // handle 401 refresh token
                                        if(!(errorResponse.headers == null || errorResponse.headers.isEmpty() || errorResponse.headers.get("Warning") == null) && errorResponse.headers.get("Warning").equals("Invalid Scope")) {
                                            if(!pendingRequests.contains(requestParams)) {
                                                pendingRequests.add(requestParams);
                                            }
                                            Objects.requireNonNull(LinphoneActivity.instance).reauthenticateMfa();
                                        } else {
                                            refreshAuthTokens(context, true);
                                        }
                                        break;
                                    case 403:
                                        // handle 403 Forbidden
                                        kickToLogin(context);
                                        break;
                                    case 404:
                                        refreshSsoToken(context);
                                        break;
                                }
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap params = new HashMap();
                    params.put("Authorization", "Bearer " + ApiManager.accessToken);
                    params.put("User-Agent", userAgent(context));
                    params.put("Accept", "*/*");
                    return params;
                }

                // This is the map Volley encodes into the body, read when the request is sent
                // rather than when it is built.
                @Override
                public Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Response parseNetworkResponse(NetworkResponse response) {
                    networkResponseCallback.processVolleyNetworkResponse(response, -1, null);
                    Map<String, String> headers = response.headers;

                    switch(response.statusCode) {
                        case 401:
                            // handle 401 refresh tokens
                            if(headers != null && !headers.isEmpty() && headers.get("Warning") != null && headers.get("Warning").equals("Invalid Scope")) {
                                if(!pendingRequests.contains(requestParams)) {
                                    pendingRequests.add(requestParams);
                                }
                                Objects.requireNonNull(LinphoneActivity.instance).reauthenticateMfa();
                            } else {
                                refreshAuthTokens(context, true);
                            }
                            break;
                        case 403:
                            // handle 403 Forbidden
                            kickToLogin(context);
                            break;
                        case 404:
                            refreshSsoToken(context);
                            break;
                    }

                    return super.parseNetworkResponse(response);
                }
            };

            postRequest.setRetryPolicy(defaultRetryPolicy());
            requestQueue.add(postRequest);
        }
    }

    /**
     * Same flow as postRequest, but the caller's code and extra are passed to every callback and
     * saved in the retry record. retryPendingRequests uses this method for entries not made by
     * getRequest or deleteRequest, so those keep their code and extra and go out as POST.
     */
    public static void postRequestWithCode(Context context, String endpoint, HashMap<String, String> params, final OnVolleySuccess successCallback, final OnVolleyFailure errorCallback, final OnVolleyNetworkResponse networkResponseCallback, final int code, final Object extra) {
        if(context == null || params == null || successCallback == null || errorCallback == null || networkResponseCallback == null) return;
        if (isValidUrl(endpoint)) {

            if(requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }

            SharedPreferencesUtility.getAccessToken(context);
            loadAccessToken(context);

            final VolleyNetworkRequestParams requestParams = new VolleyNetworkRequestParams(endpoint, params, successCallback, errorCallback, networkResponseCallback, code, extra);

            // Request a string response from the provided endpoint
            final StringRequest postRequest = new StringRequest(Request.Method.POST, endpoint,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            successCallback.processVolleyResponse(response, code, extra);
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            if(!pendingRequests.contains(requestParams)) {
                                pendingRequests.add(requestParams);
                            }

                            // The failure reaches the caller with its own code and extra before
                            // any token handling starts, so the callback cannot see whether a
                            // refresh follows.
                            errorCallback.processVolleyFailure(error, code, extra);

                            NetworkResponse networkResponse = error.networkResponse;
                            int statusCode = 0;
                            NetworkResponse errorResponse = error.networkResponse;

                            if (networkResponse != null) {
                                statusCode = networkResponse.statusCode;

                                switch(statusCode) {
                                    case 401:
                                        // handle 401 refresh token
                                        if(!(errorResponse.headers == null || errorResponse.headers.isEmpty() || errorResponse.headers.get("Warning") == null) && errorResponse.headers.get("Warning").equals("Invalid Scope")) {
                                            if(!pendingRequests.contains(requestParams)) {
                                                pendingRequests.add(requestParams);
                                            }
                                            Objects.requireNonNull(LinphoneActivity.instance).reauthenticateMfa();
                                        } else {
                                            refreshAuthTokens(context, true);
                                        }
                                        break;
                                    case 403:
                                        // handle 403 Forbidden
                                        kickToLogin(context);
                                        break;
                                    case 404:
                                        refreshSsoToken(context);
                                        break;
                                }
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap params = new HashMap();
                    params.put("Authorization", "Bearer " + ApiManager.accessToken);
                    params.put("User-Agent", userAgent(context));
                    params.put("Accept", "*/*");
                    return params;
                }

                @Override
                public Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Response parseNetworkResponse(NetworkResponse response) {
                    networkResponseCallback.processVolleyNetworkResponse(response, code, extra);
                    Map<String, String> headers = response.headers;

                    switch(response.statusCode) {
                        case 401:
                            // handle 401 refresh tokens
                            if(headers != null && !headers.isEmpty() && headers.get("Warning") != null && headers.get("Warning").equals("Invalid Scope")) {
                                if(!pendingRequests.contains(requestParams)) {
                                    pendingRequests.add(requestParams);
                                }
                                Objects.requireNonNull(LinphoneActivity.instance).reauthenticateMfa();
                            } else {
                                refreshAuthTokens(context, true);
                            }
                            break;
                        case 403:
                            // handle 403 Forbidden
                            kickToLogin(context);
                            break;
                        case 404:
                            refreshSsoToken(context);
                            break;
                    }

                    return super.parseNetworkResponse(response);
                }
            };

            postRequest.setRetryPolicy(defaultRetryPolicy());
            requestQueue.add(postRequest);
        }
    }

    /**
     * A form POST like postRequest but with no retry record and no status handling: a failure only
     * reaches errorCallback, and a 401 does not start a token refresh. Only context and
     * successCallback are checked for null; a null params map makes Volley send no body.
     */
    public static void postWithResponse(Context context, String endpoint, final HashMap<String, String> params, final OnVolleySuccess successCallback, final OnVolleyFailure errorCallback, final OnVolleyNetworkResponse networkResponseCallback) {
        if(context == null || successCallback == null) return;
        if (isValidUrl(endpoint)) {

            if(requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }

            loadAccessToken(context);

            // Request a string response from the provided endpoint
            final StringRequest postRequest = new StringRequest(Request.Method.POST, endpoint,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            successCallback.processVolleyResponse(response, -1, null);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            errorCallback.processVolleyFailure(error, -1, null);
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap params = new HashMap();
                    params.put("Authorization", "Bearer " + ApiManager.accessToken);
                    params.put("User-Agent", userAgent(context));
                    params.put("Accept", "*/*");
                    return params;
                }

                @Override
                public Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Response parseNetworkResponse(NetworkResponse response) {
                    // The raw response is reported before StringRequest decodes the body into the
                    // string given to successCallback.
                    networkResponseCallback.processVolleyNetworkResponse(response, -1, null);
                    return super.parseNetworkResponse(response);
                }
            };

            postRequest.setRetryPolicy(defaultRetryPolicy());
            requestQueue.add(postRequest);
        }
    }

    /**
     * First timeout 3000 ms, with Volley's default retry count of 1 and backoff multiplier of 1.0:
     * a call that times out is tried once more with a 6000 ms timeout (3000 + 3000 × 1.0) before
     * the error listener runs.
     */
    public static DefaultRetryPolicy defaultRetryPolicy() {
        return new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Builds the User-Agent value from a fixed app prefix, the package versionName and a device
     * name; if the package lookup throws, the version stays empty and the result has two spaces in
     * a row.
     */
    public static String userAgent(Context context) {

        String version = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Keeps the maker from appearing twice: manufacturer Acme with model Acme X1 gives Acme
        // X1, and with model X1 also gives Acme X1; the match is case-sensitive, so manufacturer
        // acme with model Acme X1 gives acme Acme X1.
        String deviceName = model.startsWith(manufacturer) ? model : manufacturer + " " + model;

        // DeviceName.getDeviceName receives the device codename, the model and the composed name
        // as a fallback, and its result ends the string.
        return "SNAPmobile " + version + " " + DeviceName.getDeviceName(Build.DEVICE, model, deviceName);
    }

    /**
     * Rejects null, the empty string, the bare paths oauth2/token/ and /ns-api/ exactly, and
     * anything containing null; so a hostname that was null before concatenation, giving
     * nulloauth2/token/, is refused. Every caller here returns without sending and without any
     * callback when this is false.
     */
    public static boolean isValidUrl(String endpoint) {
        return endpoint != null && !endpoint.equals("") && !endpoint.equals("oauth2/token/") && !endpoint.equals("/ns-api/") && !endpoint.contains("null");
    }

    /**
     * Reads scope first. mfa_required hands the whole reply to the active LoginActivity, or to
     * nothing if none is active, and stores no tokens; any other scope stores access_token and
     * refresh_token in ApiManager and the encrypted store, then reposts pendingRequests when the
     * flag is true. A reply lacking scope, access_token or refresh_token throws JSONException
     * before anything is stored, which the catch only prints.
     */
    public static void handleTokenResponse(Context context, JSONObject json, boolean refreshPendingRequests) {
        try {
            String scope = json.getString("scope");
            if(scope.equals("mfa_required")) {
                if(LoginActivity.isActive()) {
                    LoginActivity.activeInstance.handleMfaResponse(json);
                }
            } else {
                String accessToken = json.getString("access_token");
                String refreshToken = json.getString("refresh_token");

                ApiManager.accessToken = accessToken;
                ApiManager.refreshToken = refreshToken;

                Log.i("VolleyUtility", "New refresh token received");

                // Without an encrypted store the new tokens live only in ApiManager, and the two
                // keys are written by separate apply calls.
                EncryptedSharedPreferences encryptedSharedPreferences = SharedPreferencesUtility.getEncryptedPreferences(context);

                if (encryptedSharedPreferences != null) {
                    encryptedSharedPreferences.edit().putString("accesstoken", accessToken).apply();
                    encryptedSharedPreferences.edit().putString("refreshtoken", refreshToken).apply();
                }

                if(refreshPendingRequests) {
                    retryPendingRequests(context);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills ApiManager.accessToken from the accesstoken key of the encrypted store only when it is
     * null or empty; a token already in memory is never replaced, which is why onTokenRefresh
     * nulls it first.
     */
    public static void loadAccessToken(Context context) {
        String accessToken = ApiManager.accessToken;
        if (accessToken == null || accessToken.equals("")) {
            EncryptedSharedPreferences encryptedSharedPreferences = SharedPreferencesUtility.getEncryptedPreferences(context);
            if(encryptedSharedPreferences != null) {
                ApiManager.accessToken = SharedPreferencesUtility.getPrefString(encryptedSharedPreferences, "accesstoken", "");
            }
        }
    }

    /**
     * Logs the user out: clears login flags and stored credentials, stops the messaging service,
     * destroys the user, turns off registration of the default account, cancels every queued
     * request, drops pendingRequests and opens LoginActivity.
     */
    public static void kickToLogin(final Context context) {
        Log.i("VolleyUtility", "kickToLoginCalled");

        // Returns with nothing changed when the core exists and getCallsNb() on
        // LinphoneManager.getInstance().p is not zero, or when LinphoneActivity is not
        // instantiated and LinphoneService.l is false.
        if((LinphoneManager.getCore() != null && LinphoneManager.getInstance().p.getCallsNb() != 0) || (!LinphoneActivity.isInstantiated() && !LinphoneService.l)) {
            Log.d("VolleyUtility", "Active call detected or app in foreground! Not kicking to Login yet...");
            return;
        }

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);

        // Two flags in two stores are both set false: logged_in in the default preferences and
        // loggedin in the user preferences file.
        defaultPreferences.edit().putBoolean("logged_in", false).apply();
        preferences.edit().putBoolean("loggedin", false).apply();

        // A null or failing encrypted store throws inside this try and is caught, so the three
        // token and password writes are skipped but the rest of the logout still runs.
        try {
            EncryptedSharedPreferences encryptedSharedPrefs = SharedPreferencesUtility.getEncryptedPreferences(context);
            encryptedSharedPrefs.edit().putString("accesstoken", null).apply();
            encryptedSharedPrefs.edit().putString("refreshtoken", null).apply();
            encryptedSharedPrefs.edit().putString(context.getString(R.string.user_preferences_password), null).apply();
        } catch(Exception e) {
            e.printStackTrace();
        }

        preferences.edit().putString("username", null).apply();

        Intent intent = new Intent();
        intent.setClass(context, MyFirebaseMessagingService.class);
        // The messaging service is stopped by class through an explicit Intent, whether or not it
        // is running.
        context.stopService(intent);

        User.user.destroyUser(context.getApplicationContext(), false);
        preferences.edit().remove(context.getString(R.string.user_preferences_password)).apply();
        LinphoneService.getInstance();

        // Only when a core exists are the default account's params cloned, changed and set back;
        // requireNonNull throws if the core has no default account.
        if(LinphoneManager.getCore() != null) {
            // disable registration of the default account
            AccountParams params = Objects.requireNonNull(LinphoneManager.getCore().getDefaultAccount()).getParams().clone();
            params.setRegisterEnabled(false);
            Objects.requireNonNull(LinphoneManager.getCore().getDefaultAccount()).setParams(params);
        }

        // Puts ContactFragment's static screen state back to START.
        ContactFragment.screenState = TabFragment.State.START;

        if(requestQueue != null) {
            // cancel every request currently in the queue
            requestQueue.cancelAll((RequestQueue.RequestFilter) queued -> true);
        }

        // Cleared after cancelling the queue; Volley does not deliver callbacks for cancelled
        // requests, so their error listeners do not put records back.
        if(pendingRequests != null) {
            pendingRequests.clear();
        }

        try {
            // Started with whatever Context was passed in; if that throws, the tokens and flags
            // above are already cleared and only the screen change is lost.
            Intent LoginActivityIntent = new Intent(context, LoginActivity.class);
            context.startActivity(LoginActivityIntent);
        } catch(Exception e) {
            Log.i("VolleyUtility", "Cannot kick to LoginActivity, but deleted all tokens and login info");
            e.printStackTrace();
        }
    }

    /**
     * Reposts every saved request with its original method, keeping its code and extra, then clears the list and
     * reloads conversations, contacts, the three voicemail tabs, call history and open chat
     * counts.
     */
    public static void retryPendingRequests(Context context) {
        if(context == null) return;

        // Each record is sent again through the sender matching its stored method. The senders
        // only build and queue requests, so nothing is added to the list while the loop runs; a
        // reposted call that fails again adds a fresh record from its own error listener later.
        for(VolleyNetworkRequestParams request : pendingRequests) {
            if(request != null) {
                if(request.method == Request.Method.GET) {
                    // A retried GET gets a no-op progress callback, since the record keeps no
                    // progress callback.
                    getRequest(context, request.url, request.params, () -> {}, request.success, request.failure, request.response);
                } else if(request.method == Request.Method.PATCH) {
                    // deleteRequest takes the extra as messageId, so a PATCH record whose extra is
                    // not a String throws ClassCastException at this cast.
                    deleteRequest(context, request.url, request.params, request.success, request.failure, request.response, (String) request.extra);
                } else {
                    postRequestWithCode(context, request.url, request.params, request.success, request.failure, request.response, request.code, request.extra);
                }
            }
        }

        // Cleared only after the loop, so no record is removed while the list is being iterated.
        pendingRequests.clear();

        // After a token change the app reloads its data: conversations, then server contacts for
        // Domain.getInstance().getResidential().
        ConversationsList.reload(context);
        ServerContact.getInstance().getServerContactsVolley(context, Domain.getInstance().getResidential());

        // Reset each voicemail tab's loaded flag, refresh the tab and fetch its voicemails again
        VoicemailFragment.newVoicemailsLoaded = false;
        VoicemailFragment vmInstance = VoicemailFragment.getInstance();
        if(vmInstance != null)
            vmInstance.refreshTab(0);

        // Tabs 0, 1 and 2 go with vmail/new, vmail/save and trash in turn; each tab's flag is
        // reset and the tab refreshed before its fetch starts.
        VoicemailHelper.getInstance().fetchVoicemails(context, "vmail/new", "false", 0);

        VoicemailFragment.savedVoicemailsLoaded = false;
        vmInstance = VoicemailFragment.getInstance();
        if(vmInstance != null)
            vmInstance.refreshTab(1);

        VoicemailHelper.getInstance().fetchVoicemails(context, "vmail/save", "false", 0);

        VoicemailFragment.trashLoaded = false;
        vmInstance = VoicemailFragment.getInstance();
        if(vmInstance != null)
            vmInstance.refreshTab(2);

        VoicemailHelper.getInstance().fetchVoicemails(context, "trash", "false", 0);
        CallHistory.getInstance().getCallHistoryTask("0");

        // Any open chat screen, fragment or bubble activity, gets its message count zeroed and
        // sent to ConversationSession.updateCount for its current session.
        if (ChatAndSMSDetailsFragment.instance != null) {
            ChatAndSMSDetailsFragment.messageCount = 0;
            ConversationSession.getInstance().updateCount(ChatAndSMSDetailsFragment.sessionId, ChatAndSMSDetailsFragment.messageCount, true);
        }

        if (ChatAndSmsDetailsBubbleActivity.instance != null) {
            ChatAndSmsDetailsBubbleActivity.messageCount = 0;
            ConversationSession.getInstance().updateCount(ChatAndSmsDetailsBubbleActivity.currentSessionId, ChatAndSmsDetailsBubbleActivity.messageCount, true);
        }

        // The three voicemail tabs are marked LOADING last, after the fetches above have been
        // started.
        vmInstance = VoicemailFragment.getInstance();
        if(vmInstance != null) {
            vmInstance.setTabState(0, TabFragment.State.LOADING);
            vmInstance.setTabState(1, TabFragment.State.LOADING);
            vmInstance.setTabState(2, TabFragment.State.LOADING);
        }
    }

    /**
     * Gets new tokens through Google silent sign-in. A stored login_type of password or office
     * logs out at once instead; any other value, or none, tries sign-in. When the task has already
     * succeeded its result is used at once, otherwise a listener waits, and an ApiException from
     * sign-in also logs out.
     */
    public static void refreshSsoToken(final Context context) {
        if(context == null) return;

        String prefString = SharedPreferencesUtility.getPrefString(context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE), "login_type", null);

        if(prefString != null && (prefString.equals("password") || prefString.equals("office"))) {
            VolleyUtility.kickToLogin(context);
            return;
        }

        final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        final GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestId().build();
        Task<GoogleSignInAccount> task = GoogleSignIn.getClient(context, options).silentSignIn();

        if(task.isSuccessful()) {
            GoogleSignInAccount account = task.getResult();
            String idToken = account.getIdToken();

            // The time of this sign-in is saved before the token exchange starts, so it is written
            // even if refreshGoogleToken later fails.
            sharedPreferences.edit().putLong("accessedSSO", System.currentTimeMillis()).apply();

            if(instance == null) instance = new VolleyUtility();
            instance.refreshGoogleToken(context, idToken);
        } else {

            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    try {
                        // getResult(ApiException.class) rethrows a failed sign-in as ApiException,
                        // which the catch turns into a logout.
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        String idToken = account.getIdToken();

                        sharedPreferences.edit().putLong("accessedSSO", System.currentTimeMillis()).apply();

                        if(instance == null) instance = new VolleyUtility();
                        instance.refreshGoogleToken(context, idToken);

                    } catch (ApiException e) {

                        // The ApiException status code indicates the detailed failure reason.
                        Log.d("Refresh Google SSO Token", "Code: " + e.getStatusCode() + ", Message: " + e.getMessage());
                        VolleyUtility.kickToLogin(context);
                    }
                }
            });
        }
    }

    /**
     * First step of the token recovery chain: posts a refresh_token grant and passes a reply to
     * handleTokenResponse. If that post fails, a login_type of google, in any case, goes to
     * refreshSsoToken, anything else posts a password grant, and a failed password grant logs out.
     * The flag decides reposting only for a successful refresh-token reply; a successful password
     * reply always reposts.
     */
    public static void refreshAuthTokens(final Context context, boolean refreshPendingRequests) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        EncryptedSharedPreferences encryptedSharedPreferences = SharedPreferencesUtility.getEncryptedPreferences(context);
        final String clientId = SharedPreferencesUtility.getPrefString(sharedPreferences, context.getString(R.string.user_preferences_client_id), "");
        final String clientSecret = SharedPreferencesUtility.getPrefString(sharedPreferences, context.getString(R.string.user_preferences_client_secret), "");
        // refresh_token is null when no encrypted store is available, and empty when the store has
        // no such key.
        final String refreshToken = encryptedSharedPreferences != null ?
                SharedPreferencesUtility.getPrefString(encryptedSharedPreferences, "refreshtoken", "") : null;
        final String username = SharedPreferencesUtility.getPrefString(sharedPreferences, context.getString(R.string.user_preferences_username), "");
        String apiHostname;

        // Worked cases: a baseUrl of "" gives exactly oauth2/token/, and the check below returns;
        // a null or non-empty baseUrl takes the stored API hostname, so a hostname h ending in a
        // slash gives h + oauth2/token/.
        if(ApiManager.baseUrl != null && ApiManager.baseUrl.equals("")) {
            apiHostname = ApiManager.baseUrl + "oauth2/token/";
        } else {
            apiHostname = SharedPreferencesUtility.getPrefString(sharedPreferences, context.getString(R.string.user_preferences_api_hostname), "");
            apiHostname = apiHostname + "oauth2/token/";
        }

        if(apiHostname.equals("oauth2/token/")) return; // empty endpoint.

        final HashMap params = new HashMap();
        params.put("grant_type", "refresh_token");
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("refresh_token", refreshToken);
        params.put("username", username);

        // Only the parameter names are logged here, not their values.
        Log.i("VolleyUtility", "Refreshing tokens with params: " + params.keySet());

        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        // Besides the bare path, this also refuses a stored hostname containing null; either way
        // the chain stops without a logout.
        if (!isValidUrl(apiHostname)) return;
        Log.i("VolleyUtility", "Fetching new auth tokens with params: " + params.keySet());

        StringRequest request = new StringRequest(Request.Method.POST, apiHostname,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if(response != null) {
                            Log.i("VolleyUtility", "Successfully fetched new auth tokens");
                            try {
                                // A reply that is not JSON throws in the JSONObject constructor
                                // and is only printed; no fallback runs, because this is the
                                // success listener.
                                handleTokenResponse(context, new JSONObject(response), refreshPendingRequests);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(error != null && error.networkResponse != null && error.networkResponse.headers != null) {
                            Log.d("Auth Refresh Volley Error", error.getMessage() +" " + error.networkResponse.headers.toString() + ", code: " + error.networkResponse.statusCode);
                        } else if(error != null && error.getMessage() != null) {
                            Log.d("Auth Refresh Volley error", error.getMessage());
                        }

                        // if the auth token refresh for SSO users fails, try SSO again
                        boolean isSSO = context != null && SharedPreferencesUtility.getPrefString(context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE), "login_type", "").equalsIgnoreCase("google");

                        // A missing login_type reads as an empty string and takes the password
                        // path.
                        if(isSSO) {
                            Log.i("Refresh Auth Tokens Failed", "Trying to retrieve with Google SSO");
                            VolleyUtility.refreshSsoToken(context);
                        } else {
                            // try to retrieve tokens using the password before kicking to login
                            Log.i("Refresh Auth Tokens Failed", "Trying to retrieve with password");
                            if(requestQueue == null) {
                                requestQueue = Volley.newRequestQueue(context);
                            }

                            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
                            String apiHostname;

                            if(ApiManager.baseUrl != null && ApiManager.baseUrl.equals("")) {
                                apiHostname = ApiManager.baseUrl + "oauth2/token/";
                            } else {
                                apiHostname = SharedPreferencesUtility.getPrefString(sharedPreferences, context.getString(R.string.user_preferences_api_hostname), "");
                                apiHostname = apiHostname + "oauth2/token/";
                            }

                            // A rejected endpoint ends the chain here, with no password attempt
                            // and no logout.
                            if (!isValidUrl(apiHostname)) return;

                            StringRequest stringRequest = new StringRequest(Request.Method.POST, apiHostname,
                                    new Response.Listener<String>()
                                    {
                                        @Override
                                        public void onResponse(String response) {
                                            if(response != null) {
                                                Log.i("VolleyUtility", "Successfully fetched new auth tokens with password");
                                                try {
                                                    // Always true here: a password login reposts
                                                    // pendingRequests whatever flag started the chain.
                                                    handleTokenResponse(context, new JSONObject(response), true);
                                                } catch(Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    },
                                    new Response.ErrorListener()
                                    {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            if(error != null && error.networkResponse != null && error.networkResponse.headers != null) {
                                                Log.d("Auth Refresh Password Volley Error", error.getMessage() + " " + error.networkResponse.headers.toString());
                                            } else if(error != null && error.getMessage() != null) {
                                                Log.d("Auth Refresh Password Volley error", error.getMessage());
                                            }

                                            // if we cannot refresh with the password, kick to login
                                            Log.i("Refresh Auth Tokens With Password Failed", "Kicking to login");
                                            VolleyUtility.kickToLogin(context);
                                        }
                                    }
                            ) {
                                @Override
                                public Map<String, String> getHeaders() {
                                    HashMap params = new HashMap();
                                    params.put("Authorization", "Bearer " + ApiManager.accessToken);
                                    params.put("User-Agent", userAgent(context));
                                    params.put("Accept", "*/*");
                                    return params;
                                }

                                // The password grant reads its fields when Volley builds the body,
                                // not when the request is made. Without an encrypted store the
                                // password is an empty string; with one but no stored password it
                                // is null.
                                @Override
                                public Map<String, String> getParams() {
                                    HashMap params = new HashMap();
                                    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
                                    EncryptedSharedPreferences encryptedSharedPreferences = null;

                                    try {
                                        encryptedSharedPreferences = SharedPreferencesUtility.getEncryptedPreferences(context);
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }

                                    String clientId = SharedPreferencesUtility.getPrefString(sharedPreferences, context.getString(R.string.user_preferences_client_id), "");
                                    String clientSecret = SharedPreferencesUtility.getPrefString(sharedPreferences, context.getString(R.string.user_preferences_client_secret), "");
                                    String username = SharedPreferencesUtility.getPrefString(sharedPreferences, context.getString(R.string.user_preferences_username), null);
                                    String password = null;

                                    if(encryptedSharedPreferences != null) {
                                        password = SharedPreferencesUtility.getPrefString(encryptedSharedPreferences, context.getString(R.string.user_preferences_password), null);
                                    } else {
                                        password = "";
                                    }

                                    params.put("client_id", clientId);
                                    params.put("client_secret", clientSecret);
                                    params.put("grant_type", "password");
                                    params.put("username", username);
                                    params.put("password", password);

                                    Log.i("VolleyUtility", "Fetching new tokens with password: " + params.keySet());

                                    return params;
                                }

                                @Override
                                public Response parseNetworkResponse(NetworkResponse response) {

                                    if(response.statusCode == 403) {
                                        // 403 Forbidden, kick to login
                                        VolleyUtility.kickToLogin(context);
                                    }

                                    return super.parseNetworkResponse(response);
                                }
                            };

                            stringRequest.setRetryPolicy(defaultRetryPolicy());
                            requestQueue.add(stringRequest);
                        }
                    }
                }
        ) {
            // The header still carries the current access token from ApiManager; the grant itself
            // travels in the form body.
            @Override
            public Map<String, String> getHeaders() {
                HashMap params = new HashMap();
                params.put("Authorization", "Bearer " + ApiManager.accessToken);
                params.put("User-Agent", userAgent(context));
                params.put("Accept", "*/*");
                return params;
            }

            // Sent as a form body with grant_type, client_id, client_secret, refresh_token and
            // username.
            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public Response parseNetworkResponse(NetworkResponse response) {

                if(response.statusCode == 403) {
                    // 403 Forbidden, kick to login
                    VolleyUtility.kickToLogin(context);
                }

                return super.parseNetworkResponse(response);
            }
        };
        request.setRetryPolicy(defaultRetryPolicy());
        requestQueue.add(request);
    }

    /**
     * Exchanges a Google ID token for API tokens with a google grant, stores the reply's
     * access_token and refresh_token as handleTokenResponse does but without reading scope, then
     * always reposts pendingRequests; any error reply logs the user out.
     */
    public final void refreshGoogleToken(final Context context, String googleToken) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);

        final String username = SharedPreferencesUtility.getPrefString(sharedPreferences, context.getString(R.string.user_preferences_username), null);

        // User.getApiHostname() is used when it is non-null and non-empty, otherwise the
        // api_hostname preference; if that is missing too, the null becomes the text null in the
        // concatenation below, isValidUrl refuses nulloauth2/token/, and the method returns with
        // no request and no logout.
        String apiHostname = !Objects.equals(User.getApiHostname(), "") && User.getApiHostname() != null ? User.getApiHostname() : SharedPreferencesUtility.getPrefString(sharedPreferences, "api_hostname", null);
        final String clientId = SharedPreferencesUtility.getPrefString(sharedPreferences, context.getString(R.string.user_preferences_client_id), "");
        final String clientSecret = SharedPreferencesUtility.getPrefString(sharedPreferences, context.getString(R.string.user_preferences_client_secret), "");
        final String idToken = googleToken;

        apiHostname = apiHostname + "oauth2/token/";
        final HashMap params = new HashMap();
        params.put("grant_type", "google");
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("idtoken", idToken);
        params.put("username", username);

        Log.i("Volley token refresh params", params.keySet().toString());

        if(!isValidUrl(apiHostname)) return;

        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiHostname,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if(response != null) {
                            Log.i("Volley Response Tokens from Google SSO token", "Tokens received");

                            EncryptedSharedPreferences encryptedSharedPreferences = null;

                            try {
                                encryptedSharedPreferences = SharedPreferencesUtility.getEncryptedPreferences(context);
                                // A reply that is not JSON or lacks either token throws before
                                // anything is stored or reposted, and is only printed.
                                JSONObject json = new JSONObject(response);

                                String accessToken = json.getString("access_token");
                                String refreshToken = json.getString("refresh_token");

                                ApiManager.accessToken = accessToken;
                                ApiManager.refreshToken = refreshToken;

                                // Without an encrypted store the tokens live only in ApiManager,
                                // but the repost below still runs.
                                if(encryptedSharedPreferences != null) {
                                    encryptedSharedPreferences.edit().putString("accesstoken", accessToken).apply();
                                    encryptedSharedPreferences.edit().putString("refreshtoken", refreshToken).apply();
                                }

                                // retry pending requests.
                                VolleyUtility.retryPendingRequests(context);

                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Restore SSO Account Failed", "Kicking to login");
                        // if we cannot restore with the google token, kick to login
                        VolleyUtility.kickToLogin(context);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap params = new HashMap();
                params.put("Authorization", "Bearer " + ApiManager.accessToken);
                params.put("User-Agent", userAgent(context));
                params.put("Accept", "*/*");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                return params;
            }
        };

        stringRequest.setRetryPolicy(defaultRetryPolicy());
        requestQueue.add(stringRequest);
    }

    // The names callers use for the requests and helpers above; each delegates to one of them.

    private static HashMap<String, String> asHashMap(Map<String, String> params) {
        // A HashMap or null passes through as the same object and any other Map is copied, so the
        // senders get a HashMap or null; postRequest and postRequestWithCode return on null, while
        // deleteRequest accepts it.
        return params == null || params instanceof HashMap ? (HashMap<String, String>) params : new HashMap<>(params);
    }

    /**
     * Form POST with code -1 and a null extra, exactly as postRequest does.
     */
    public static void sendRequest(Context context, String endpoint, Map<String, String> params, OnVolleySuccess success, OnVolleyFailure failure, OnVolleyNetworkResponse response) {
        postRequest(context, endpoint, asHashMap(params), success, failure, response);
    }

    /**
     * This overload, makeRequest and get below all send the same form POST through
     * postRequestWithCode with the caller's code and extra.
     */
    public static void sendRequest(Context context, String endpoint, Map<String, String> params, OnVolleySuccess success, OnVolleyFailure failure, OnVolleyNetworkResponse response, int code, Object extra) {
        postRequestWithCode(context, endpoint, asHashMap(params), success, failure, response, code, extra);
    }

    public static void makeRequest(Context context, String endpoint, Map<String, String> params, OnVolleySuccess success, OnVolleyFailure failure, OnVolleyNetworkResponse response, int code, Object extra) {
        postRequestWithCode(context, endpoint, asHashMap(params), success, failure, response, code, extra);
    }

    /**
     * Sends a POST, not a GET, because it forwards to postRequestWithCode.
     */
    public static void get(Context context, String endpoint, Map<String, String> params, OnVolleySuccess success, OnVolleyFailure failure, OnVolleyNetworkResponse response, int code, Object extra) {
        postRequestWithCode(context, endpoint, asHashMap(params), success, failure, response, code, extra);
    }

    /** A PATCH (see deleteRequest) whose callbacks get the given code and no extra. */
    public static void sendRestRequest(Context context, String endpoint, Map<String, String> params, OnVolleySuccess success, OnVolleyFailure failure, OnVolleyNetworkResponse response, int code) {
        // Wraps each callback so it gets the caller's code and a null extra instead of
        // deleteRequest's 3 and messageId; the wrappers also go into the retry record, so a
        // retried PATCH reports the same code. Example: code 12 makes success receive (response,
        // 12, null).
        deleteRequest(context, endpoint, asHashMap(params), (r, c, x) -> success.processVolleyResponse(r, code, null),
                (e, c, x) -> failure.processVolleyFailure(e, code, null), (n, c, x) -> response.processVolleyNetworkResponse(n, code, null), null);
    }

    public static void sendGetRequest(Context context, String endpoint, HashMap<String, String> params, OnVolleySuccess success, OnVolleyFailure failure, OnVolleyNetworkResponse response, OnVolleyProgress progress) {
        // Argument order differs from getRequest: progress is last here and first there.
        getRequest(context, endpoint, params, progress, success, failure, response);
    }

    public static void sendPostRequest(Context context, String endpoint, HashMap<String, ArrayList> params, VolleyStateCallbacks success, VolleyStateCallbacks failure, VolleyStateCallbacks response, VolleyStateCallbacks progress) {
        // Same kind of reordering: progress moves from last here to second in postParticipants.
        postParticipants(context, endpoint, params, progress, success, failure, response);
    }

    public static String getUserAgent(Context context) { return userAgent(context); }

    /**
     * This and the next four methods return the user-agent string, the same value as getUserAgent.
     */
    public static String getRequestQueue(Context context) { return userAgent(context); }

    public static String getRequestTag(Context context) { return userAgent(context); }

    public static String getToken(Context context) { return userAgent(context); }

    public static String getInstance(Context context) { return userAgent(context); }

    public static String getApiConfig(Context context) { return userAgent(context); }

    public static void requestFreshTokens(Context context, boolean refreshPendingRequests) {
        // Forwards unchanged; the flag only affects a successful refresh-token reply, since the
        // password fallback always reposts.
        refreshAuthTokens(context, refreshPendingRequests);
    }

    /** After tokens were stored elsewhere (a new MFA login): load them and repost the pending requests. */
    public static void onTokenRefresh(Context context) {
        // Cleared so loadAccessToken, which never replaces a token already set, reads the stored
        // one.
        ApiManager.accessToken = null;
        loadAccessToken(context);
        // The stored refresh token replaces the one in memory, with the old in-memory value passed
        // as the default for an absent key.
        ApiManager.refreshToken = SharedPreferencesUtility.getString(SharedPreferencesUtility.getEncryptedPreferences(context), "refreshtoken", ApiManager.refreshToken);
        retryPendingRequests(context);
    }

    /** Back online: repost the requests that failed meanwhile. */
    public static void onNetworkRestored(Context context) {
        // Reposts the list as it stands, using whatever tokens ApiManager holds at this moment.
        retryPendingRequests(context);
    }

    /** A login reply that cannot go on (e.g. MFA without a vendor) is shown as a login error. */
    public static void handleLoginError(LoginActivity activity) {
        activity.showLoginError(false, false);
    }
}
