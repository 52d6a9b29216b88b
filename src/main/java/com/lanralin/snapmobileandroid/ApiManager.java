/*
 * Static HTTP client for the REST API, sharing the bearer access token and refresh token held in
 * static fields. postApiData, getApiArray and getApiObject each open an HTTPS connection with a
 * fresh TLS context, send a POST whose parameters sit in the URL query, and read the body. On a
 * 401 with repeat set, they call refreshAccessToken and saveTokens, then retry once with repeat
 * false. Token refresh reads client credentials and the refresh token from shared preferences,
 * using a Context found through the Linphone service or activity. Other methods queue MMS uploads
 * through Volley, start a JWT refresh on a background executor and upload filtered logcat output.
 */
package com.lanralin.snapmobileandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import app.bridge.CallbackAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

public abstract class ApiManager {

    /**
     * Bearer token sent by postApiData, getApiArray, getApiObject, submitLogcat and the MMS
     * request; saveTokens replaces it, so requests started afterwards use the new value.
     */
    public static String accessToken;
    public static String refreshToken;
    /**
     * When null or empty, getApiArray and refreshAccessToken fall back to the stored API hostname;
     * getApiObject always concatenates it directly.
     */
    public static String baseUrl;
    public static String extraHeader;
    public static int voicemailGreeting;

    /**
     * Returns the response text: the normal stream for 200, 201 and 202, and the error stream
     * otherwise. responseCode is an out parameter. With repeat true, a 401 triggers one refresh
     * and retry, whose text and status replace this call's.
     */
    public static String postApiData(String urlString, String params, MutableInteger responseCode, int readTimeout, int connectTimeout, boolean repeat, String userAgent) throws IOException {
        HttpsURLConnection urlConnection;
        String baseUrl = urlString + ((!params.equals("")) ? "?" + params.replace(" ", "%20") : "");
        URL url = new URL(baseUrl);
        urlConnection = (HttpsURLConnection) url.openConnection();

        // A failure building the TLS context is only printed, and the connection keeps its default
        // socket factory.
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            urlConnection.setSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }

        urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
        urlConnection.setRequestProperty("User-Agent", userAgent);
        urlConnection.setRequestProperty("Accept", "*/*");
        urlConnection.setReadTimeout(readTimeout);
        urlConnection.setConnectTimeout(connectTimeout);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);

        urlConnection.setRequestMethod("POST");

        urlConnection.connect();

        // Reading the status sends the request and waits, within the timeouts set above.
        responseCode.value = urlConnection.getResponseCode();

        InputStream is;
        // The error stream read for other codes may be null, which the finally block allows for.
        if (responseCode.value == HttpsURLConnection.HTTP_OK || responseCode.value == HttpsURLConnection.HTTP_CREATED || responseCode.value == HttpsURLConnection.HTTP_ACCEPTED)
            is = urlConnection.getInputStream();
        else
            is = urlConnection.getErrorStream();

        // Then Read it.
        String line;
        String result = new String();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            // Lines are joined without separators, so a multi-line body comes back as a single
            // line.
            while ((line = br.readLine()) != null)
                result += line;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The error stream may be null (for example, a response with no body).
            if (is != null)
                is.close();
            urlConnection.disconnect();
        }

        // The retry passes repeat false, so one call makes at most two requests. If saveTokens
        // returns false, the 401 body is returned as it is.
        if (responseCode.value == 401 && repeat) {
            JSONObject jsonObject = refreshAccessToken(userAgent);
            if (saveTokens(jsonObject)) {
                Log.debug("ApiManager", "response.value == 401 && repeat");
                return postApiData(urlString, params, responseCode, readTimeout, connectTimeout, false, userAgent);
            }
        }
        Log.debug("Notification return value", result);
        return result;
    }

    /**
     * Uses 30-second read and connect timeouts and allows one retry after a 401.
     */
    public static String postApiDataWithDefaults(String urlString, String params, MutableInteger responseCode, String userAgent) throws IOException {
        Log.debug("ApiManager", "SMA-1992 : Log I : Overloaded getApiData calling getApiData ");
        return postApiData(urlString, params, responseCode, 30000, 30000, true, userAgent);
    }

    /**
     * Always returns a JSONArray, or null when the body is empty or the request fails before
     * parsing. Unlike postApiData, only 200 and 202 read the normal stream here.
     */
    public static JSONArray getApiArray(String domain, String action, String query, boolean repeat, String userAgent) {
        String apiHostName;
        // With no baseUrl, the stored apiHostname is used as the whole endpoint prefix; otherwise
        // /ns-api/ is appended to baseUrl.
        if (baseUrl == null || baseUrl.equals("")) {
            apiHostName = User.user.apiHostname;
        } else {
            apiHostName = baseUrl + "/ns-api/";
        }

        // This local shadows the static baseUrl and holds the full URL from here on. query is
        // appended after & unchanged, so it must already be URL-encoded.
        String baseUrl = apiHostName + "?format=json&object=" + domain + "&action=" + action;
        baseUrl += "&" + query;
        HttpsURLConnection urlConnection = null;
        JSONArray results = null;
        int responseCode = -1;

        try {
            URL url = new URL(baseUrl);
            urlConnection = (HttpsURLConnection) url.openConnection();

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            urlConnection.setSSLSocketFactory(sc.getSocketFactory());

            urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
            urlConnection.setRequestProperty("User-Agent", userAgent);
            urlConnection.setRequestProperty("Accept", "*/*");
            // Reads time out after 5 seconds and connects after 20, shorter than postApiData's
            // defaults.
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(20000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.connect();

            //get the response code
            responseCode = urlConnection.getResponseCode();

            InputStream in = null;
            if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_ACCEPTED)
                in = urlConnection.getInputStream();
            else
                in = urlConnection.getErrorStream();

            String result = new String();
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            while ((line = br.readLine()) != null) {
                result += line;
            }

            // An empty body leaves results null. A non-empty body is peeked with JSONTokener to
            // choose how to parse it.
            if (!"".equals(result)) {
                // The API can give us an array or object. We need to get this back as an array no matter what
                JSONTokener tokener = new JSONTokener(result);
                boolean isArray = false;
                // If the peek throws, isArray stays false. The object parse below then throws for
                // malformed text, and the outer catch leaves the empty array already assigned as
                // the result.
                try {
                    isArray = tokener.nextValue() instanceof org.json.JSONArray;
                } catch (Exception e) {
                    Log.print("Ignore below exception");
                    e.printStackTrace();
                }

                // For example, [{"a":1}] is returned as it is, while {"a":1} comes back as the
                // one-element array [{"a":1}].
                if (isArray) {
                    results = new JSONArray(result);
                } else {
                    results = new JSONArray();
                    JSONObject jsonObject = new JSONObject(result);
                    results.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // responseCode is set before reading, so a 401 is retried even when reading or parsing the
        // body failed.
        if (responseCode == 401 && repeat) {
            JSONObject jsonObject = refreshAccessToken(userAgent);
            if (saveTokens(jsonObject))
                return getApiArray(domain, action, query, false, userAgent);
        }

        return results;
    }

    /**
     * Like getApiArray, but always uses baseUrl plus /ns-api/ and parses the body as one
     * JSONObject. A body that is not an object, or any failure, returns null; the same single
     * retry follows a 401.
     */
    public static JSONObject getApiObject(String domain, String action, String query, boolean repeat, String userAgent) {
        String baseUrl = ApiManager.baseUrl + "/ns-api/" + "?format=json&object=" + domain + "&action=" + action;
        baseUrl += "&" + query;
        HttpsURLConnection urlConnection = null;
        JSONObject results = null;
        int responseCode = -1;

        try {
            URL url = new URL(baseUrl);
            urlConnection = (HttpsURLConnection) url.openConnection();

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            urlConnection.setSSLSocketFactory(sc.getSocketFactory());

            urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
            urlConnection.setRequestProperty("User-Agent", userAgent);
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(20000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.connect();

            responseCode = urlConnection.getResponseCode();

            InputStream in = null;
            if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_ACCEPTED)
                in = urlConnection.getInputStream();
            else
                in = urlConnection.getErrorStream();

            String result = new String();
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            while ((line = br.readLine()) != null) {
                result += line;
            }

            results = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (responseCode == 401 && repeat) {
            JSONObject jsonObject = refreshAccessToken(userAgent);
            if (saveTokens(jsonObject))
                return getApiObject(domain, action, query, false, userAgent);
        }

        return results;
    }

    /*
    Posts with Basic authorization and returns the session cookie ("cookie")
    and the token from the response body ("jwt").
     */
    public static HashMap fetchSessionTokens(String urlString, String params, MutableInteger responseCode, String base64Data, String userAgent) throws IOException {
        HttpsURLConnection urlConnection;
        HashMap<String, String> hashValues = new HashMap<String, String>();

        // Builds the query the same way as postApiData: only spaces are encoded, and empty params
        // add no question mark.
        String baseUrl = urlString + ((params.equals("")) ? "" : "?" + params.replace(" ", "%20"));
        URL url = new URL(baseUrl);
        urlConnection = (HttpsURLConnection) url.openConnection();

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            urlConnection.setSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Basic rather than Bearer: the caller passes the encoded client id and secret, as
        // refreshJwtToken does.
        urlConnection.setRequestProperty("Authorization", "Basic " + base64Data);
        urlConnection.setRequestProperty("User-Agent", userAgent);
        urlConnection.setRequestProperty("Accept", "*/*");
        urlConnection.setReadTimeout(30000);
        urlConnection.setConnectTimeout(30000);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);

        urlConnection.setRequestMethod("POST");

        urlConnection.connect();

        // There is no 401 retry here; the status is only handed back through responseCode.
        responseCode.value = urlConnection.getResponseCode();

        try {
            // Only the first Set-Cookie value is kept. When that header is absent, the lookup
            // gives null, the resulting exception is printed and no cookie entry is added.
            if (urlConnection.getHeaderFields() != null && urlConnection.getHeaderFields().size() > 0) {
                hashValues.put("cookie", urlConnection.getHeaderFields().get("Set-Cookie").get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        InputStream is;
        if (responseCode.value == HttpsURLConnection.HTTP_OK || responseCode.value == HttpsURLConnection.HTTP_CREATED || responseCode.value == HttpsURLConnection.HTTP_ACCEPTED)
            is = urlConnection.getInputStream();
        else
            is = urlConnection.getErrorStream();

        // Then Read it.
        String line;
        String result = new String();

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null)
                result += line;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null)
                is.close();
            urlConnection.disconnect();
        }

        Log.debug("Notification return value", (result != null) ? result : "");

        // jwt is added only when the body is JSON with a token field, so the map may hold only the
        // cookie, or nothing.
        try {
            JSONObject jsonObject = new JSONObject(result);
            hashValues.put("jwt", jsonObject.getString("token"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hashValues;
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex digits, hashing the string's bytes in the
     * platform's default charset. BigInteger drops leading zeros, so the loop pads them back: a
     * digest starting with byte 0x0a gives 31 characters, and one prepended zero restores "0a".
     */
    public static String md5Hash(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(string.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);

            while (md5.length() < 32) {
                md5 = "0" + md5;
            }

            return md5;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Joins all lines without separators and always closes the reader. A read error is printed,
     * and the text read so far is returned.
     */
    public static String readStreamToString(InputStream in) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Sends a refresh_token grant and returns the parsed reply, or null when no Context is found
     * or the request or parse fails. It calls postApiData with repeat false, so a 401 here cannot
     * start another refresh.
     */
    public static JSONObject refreshAccessToken(String userAgent) {
        JSONObject results = null;
        String url;

        Context context = null;

        // The service's application context is preferred; the activity is used only when the
        // service is not ready.
        if (LinphoneService.isReady()) {
            context = LinphoneService.getInstance().getApplicationContext();
        } else if (LinphoneActivity.isInstantiated()) {
            context = LinphoneActivity.instance;
        }

        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
            SharedPreferences spSecured = SharedPreferencesUtility.getEncryptedPreferences(context);

            String clientId = SharedPreferencesUtility.getString(sp, context.getString(R.string.user_preferences_client_id), "");
            String clientSecret = SharedPreferencesUtility.getString(sp, context.getString(R.string.user_preferences_client_secret), "");
            // Empty when encrypted preferences are unavailable, in which case the grant is sent
            // with an empty refresh token.
            String refreshToken = (spSecured != null) ? SharedPreferencesUtility.getString(spSecured, "refreshtoken", "") : "";
            String username = SharedPreferencesUtility.getString(sp, context.getString(R.string.user_preferences_username), "");

            // This branch is taken when baseUrl is set; otherwise the stored hostname preference
            // is used.
            if (ApiManager.baseUrl != null && !ApiManager.baseUrl.equals("")) {
                url = ApiManager.baseUrl + "/ns-api/" + "oauth2/token/";
            } else {
                url = SharedPreferencesUtility.getString(sp, context.getString(R.string.user_preferences_api_hostname), "") + "oauth2/token/";
            }

            // The values are concatenated without encoding, and postApiData turns only spaces into
            // %20, so other reserved characters go out as they are.
            String params = "grant_type=refresh_token" + "&client_id=" + clientId + "&client_secret=" + clientSecret + "&refresh_token=" + refreshToken + "&username=" + username;

            MutableInteger responseCode = new MutableInteger();
            String response = null;
            try {
                response = postApiData(url, params, responseCode, 30000, 30000, false, userAgent);
                results = new JSONObject(response);
            } catch (Exception e) {
                Log.error("ApiManager", "Unable to get new access token!");
            }
        }

        return results;
    }

    /*
    Requests a new JWT with the stored refresh token on the background executor;
    the result is handed to the callback on the main thread.
     */
    public static void refreshJwtToken(Context context, CallbackAdapter callback) {
        android.util.Log.d("ApiManager", "refreshJwtToken: I");
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        // As in refreshAccessToken, unavailable encrypted preferences give an empty refresh token.
        SharedPreferences spSecured = SharedPreferencesUtility.getEncryptedPreferences(context);
        String refreshToken = (spSecured != null) ? spSecured.getString("refreshtoken", "") : "";
        android.util.Log.d("ApiManager", "JWT Token I : refreshToken loaded");
        // Joins client id and secret with a colon, e.g. abc and xyz give abc:xyz. The result is
        // Base64-encoded with NO_WRAP so no line break lands in the header.
        String credentials = sp.getString(context.getString(R.string.user_preferences_client_id), "") + ":" + sp.getString(context.getString(R.string.user_preferences_client_secret), "");
        final String base64Data = Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String getParams = "grant_type=refresh_token&refresh_token=" + refreshToken + "&format=json";
        Runnable runnable = new ApiManager$4(getParams, base64Data, context, callback);
        // The network call runs on LinphoneActivity's executor instead of the calling thread.
        LinphoneActivity.executor.submit(runnable);
    }

    /**
     * Queues one MMS upload. The success and error listeners both get the media Uri, and the error
     * listener also gets the upload details, so each can update the open chat views. The action
     * argument becomes the request's session_id.
     */
    public static void uploadMmsImage(String sourceNumber, String destinationNumbers, String encodedData,
                                      String action, Context context, String fileExtension, String mediaType,
                                      Uri mediaUri, String userAgent,
                                      String fromAttendeeId, String instanceId) {
        // A new request queue is created for each upload.
        RequestQueue queue = Volley.newRequestQueue(context);
        ApiManager$1 successListener = new ApiManager$1(mediaUri);
        ApiManager$2 errorListener = new ApiManager$2(mediaUri, sourceNumber, destinationNumbers, encodedData, action, fileExtension, mediaType);

        // The request goes straight to the API hostname; every other value travels as a form
        // parameter built by ApiManager$3.
        Request mmsRequest = new ApiManager$3(User.getApiHostname(), successListener, errorListener, fileExtension, encodedData, action, mediaType, fromAttendeeId, instanceId, sourceNumber, destinationNumbers, userAgent);
        // No timeout: the upload may take long.
        mmsRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(mmsRequest);
    }

    // Uploads this app's logcat output, preceded by the two given lines
    public static void submitLogcat(String urlString, String accountGuid, String devToken) {
        Log.debug("ApiManager", "submitLog: " + urlString);

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(20000);

            String tag = "com.lanralin:D";
            // -d dumps the current buffer and exits, and *:S silences every tag except the given
            // one, kept at Debug level and above.
            Process process = Runtime.getRuntime().exec(
                    "logcat " +
                            tag +
                            " *:S -d"
            );

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));


            String line = "";
            StringBuilder log = new StringBuilder();
            // The body is plain text: the account GUID line, the token line, then each log line,
            // each ending in a newline.
            log.append(accountGuid + "\n");
            log.append(devToken + "\n");
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line + "\n");
            }

            String jsonDocument = log.toString();

            new OutputStreamWriter(urlConnection.getOutputStream());
            byte[] outputBytes = jsonDocument.getBytes("UTF-8");
            // Writing the body before connect opens the connection implicitly, so the later
            // connect call has no further effect.
            OutputStream os = urlConnection.getOutputStream();
            os.write(outputBytes);
            os.close();

            urlConnection.connect();

            StringBuilder result = new StringBuilder();

            // Only a 200 has its body read; any other status logs just the response message.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                String responseLine = null;
                while ((responseLine = br.readLine()) != null) {
                    result.append(responseLine + "\n");
                }
                br.close();
                Log.debug("ApiManager", "SubmitLog: " + result.toString());
            } else {
                Log.debug("ApiManager", "SubmitLog: " + urlConnection.getResponseMessage());
            }
        } catch (Exception e) {
            // Every failure, including starting logcat, is logged and swallowed.
            Log.debug("ApiManager", "submitLog: error");
            e.printStackTrace();
        }
    }

    /**
     * Stores the tokens from a token reply in User.user, the static fields and encrypted
     * preferences. It returns true only when all three keys are present, the scope is not
     * mfa_required and encrypted preferences were available; the 401 retries depend on this
     * result.
     */
    public static boolean saveTokens(JSONObject jsonObject) {
        String scope = "";
        String accessToken = "";
        String refreshToken = "";

        Context context = null;

        if (LinphoneService.isReady()) {
            context = LinphoneService.getInstance().getApplicationContext();
        } else if (LinphoneActivity.isInstantiated()) {
            context = LinphoneActivity.instance;
        }

        // A null argument or a missing key throws here and returns false before anything is
        // stored.
        try {
            scope = jsonObject.getString("scope");
            accessToken = jsonObject.getString("access_token");
            refreshToken = jsonObject.getString("refresh_token");
            // An MFA-required reply is rejected before any token is stored, so no retry follows.
            if (scope.equals("mfa_required")) {
                Log.debug("ApiManager", "Scope is MFA required, kicking to login");
                return false;
            }

            // Save the access token to memory
            User.user.accessToken = accessToken;

            // Save the refresh token to memory
            User.user.refreshToken = refreshToken;

            ApiManager.accessToken = accessToken;
            ApiManager.refreshToken = refreshToken;

            Log.debug("ApiManager", "New refresh token received");

            // The in-memory tokens are already replaced at this point, so a false return below
            // still leaves the new tokens in use for this process.
            SharedPreferences spSecured = SharedPreferencesUtility.getEncryptedPreferences(context);

            if (spSecured != null) {
                SharedPreferences.Editor editor = spSecured.edit();
                editor.putString("accesstoken", accessToken);
                editor.putString("refreshtoken", refreshToken);
                // apply updates the preferences in memory at once and writes them to disk in the
                // background.
                editor.apply();

                return true;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
