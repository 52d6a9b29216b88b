/*
 * Background thread that posts the typed username and password, the SSO id token and the vendor to
 * the server's SSO-enroll endpoint over HTTPS. It then hands the outcome to the UI thread. A 200,
 * 201 or 202 status schedules the token-exchange runnable. Any other status, or any exception on
 * the way, schedules the runnable that restores the form with an error.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

class SSOEnrollFragment$4 extends Thread {

    public final String username;
    public final String password;
    public final String idToken;

    public final SSOEnrollFragment fragment;

    public SSOEnrollFragment$4(SSOEnrollFragment fragment, String username, String password, String idToken) {
        this.fragment = fragment;
        this.username = username;
        this.password = password;
        this.idToken = idToken;
    }

    @Override
    public void run() {
        try {
            // Reads the hostname from the static User.user, so a missing user throws and lands in
            // the catch below as an enroll failure.
            final String APIHostName = User.user.getApiHostName();

            String urlString = APIHostName + "oauth2/ssoEnroll/";

            String vendor = this.fragment.isGoogle ? "google" : "office";

            // Every value is URL-encoded as UTF-8 for the form body. A null idToken throws here
            // and shows the enroll-failed message.
            String encodedQuery = "username=" + URLEncoder.encode(this.username, "utf-8") + "&password=" + URLEncoder.encode(this.password, "utf-8") + "&idtoken=" + URLEncoder.encode(this.idToken, "utf-8") + "&vendor=" + URLEncoder.encode(vendor, "utf-8");
            // The query holds the password and id token, so only the address is logged
            Log.printTagged("Subscriber POST", urlString);

            // Holds the response status so it can be logged and then tested.
            MutableInteger intObject = new MutableInteger();

            byte[] requestBody = encodedQuery.getBytes("utf-8");

            // The cast assumes an https address; an http hostname makes it throw, which the outer
            // catch reports as a failure.
            HttpsURLConnection conn = (HttpsURLConnection) new URL(urlString).openConnection();

            // Installs a TLS context with the platform's default key and trust managers; if that
            // fails, the connection keeps its default socket factory and the request still goes
            // ahead.
            try {
                SSLContext sc = SSLContext.getInstance("TLS");

                sc.init(null, null, new SecureRandom());

                conn.setSSLSocketFactory(sc.getSocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The bearer token is read from ApiManager's static field at send time.
            conn.setRequestProperty("Authorization", "Bearer " + ApiManager.accessToken);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestMethod("POST");
            // Fixed-length mode sends a Content-Length equal to the encoded body's byte count and
            // streams without buffering; it must be set before connect().
            conn.setFixedLengthStreamingMode(requestBody.length);
            conn.connect();

            // try-with-resources closes the stream even if the write throws.
            try (OutputStream outputStream = conn.getOutputStream()) {
                outputStream.write(requestBody);
                outputStream.flush();
            }

            // getResponseCode() blocks until the server replies or the 30-second read timeout
            // expires.
            intObject.value = conn.getResponseCode();

            Log.printTagged("HTTPS Response Code", "" + intObject.value);
            Log.printTagged("HTTPS response code hint", conn.getHeaderFields().toString());

            // Only these three codes count as success; for example a 204 or a redirect code goes
            // to the error runnable.
            if (intObject.value == 200 || intObject.value == 201 || intObject.value == 202) {
                this.fragment.getActivity().runOnUiThread(new SSOEnrollFragment$4$1(this));
            } else {
                this.fragment.getActivity().runOnUiThread(new SSOEnrollFragment$4$2(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the fragment has been detached, getActivity() is null, so nothing is posted and
            // the failure is only printed.
            if (this.fragment.getActivity() != null) {
                this.fragment.getActivity().runOnUiThread(new SSOEnrollFragment$4$2(this));
            }
        }
    }
}
