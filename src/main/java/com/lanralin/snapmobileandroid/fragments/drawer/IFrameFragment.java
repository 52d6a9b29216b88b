/*
 * Opens a full-height bottom sheet with a WebView that loads a per-user page after getting session
 * tokens for it. onCreateView reads a refresh token from encrypted preferences and client
 * credentials from plain preferences. It calls ApiManager.fetchSessionTokens on
 * LinphoneActivity.executor, then posts the result to the main thread. loadWebView fills the JWT
 * and cookie values into User.user.iFrameUrl and loads it. Page permission requests are granted
 * only for the page's own scheme, host and port.
 */
package com.lanralin.snapmobileandroid.fragments.drawer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.security.crypto.EncryptedSharedPreferences;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.linphone.LinphoneActivity;

public class IFrameFragment extends BottomSheetDialogFragment
{
    /**
     * Assigned in onCreateView; loadWebView runs later, once the token response is back on the
     * main thread.
     */
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_i_frame, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(User.user.iFrameName);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        webView = view.findViewById(R.id.web_view);
        // Remote WebView debugging is on only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);

        EncryptedSharedPreferences prefs = SharedPreferencesUtility.getEncryptedPreferences(getContext());
        SharedPreferences sharedPref = getContext().getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);

        String refreshToken = "";
        // When the encrypted preferences are not available, the refresh token stays empty.
        if (prefs != null)
            refreshToken = SharedPreferencesUtility.getString(prefs, "refreshtoken", "");

        String clientId = sharedPref.getString(getString(R.string.user_preferences_client_id), "");
        String clientSecret = sharedPref.getString(getString(R.string.user_preferences_client_secret), "");

        // Form body for a refresh_token grant, sent to the token endpoint below.
        String tokenUrl = "grant_type=refresh_token&refresh_token=" + refreshToken + "&format=json";
        String clientIdSecret = clientId + ":" + clientSecret;
        // The UTF-8 bytes feed the Base64 step. NO_WRAP keeps the encoded value on a single line
        // so it can be used as a header value.
        byte[] idSecretBytes = clientIdSecret.getBytes(StandardCharsets.UTF_8);

        // Basic-auth value from "clientId:clientSecret".
        String authHeader = Base64.encodeToString(idSecretBytes, Base64.NO_WRAP);

        // The token request blocks, so it runs off the main thread.
        LinphoneActivity.executor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String url = User.user.getApiHostName() + "oauth2/netsapiensJs/";
                    MutableInteger serverVolleyReturn = new MutableInteger();
                    final HashMap responseMap = ApiManager.fetchSessionTokens(url, tokenUrl, serverVolleyReturn, authHeader, VolleyUtility.getRequestQueue(getContext()));
                    // WebView must be used on the main thread, so the result is handled there.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Log.debug("IFrameFragment", "Jwt response: " + responseMap.keySet());
                            // An empty response loads nothing, and the sheet stays blank.
                            if (!responseMap.isEmpty())
                            {
                                String jwt = (String) responseMap.get("jwt");
                                String cookie = (String) responseMap.get("cookie");
                                String[] cookieParts = {"", ""};
                                if (cookie != null)
                                {
                                    // keep only the first "name=value" pair and split it
                                    if (cookie.indexOf(";") >= 0)
                                        cookie = cookie.substring(0, cookie.indexOf(";"));
                                    // For "sid=abc; Path=/", the text is cut to "sid=abc", giving
                                    // value "abc" and name "sid".
                                    cookieParts[0] = cookie.substring(cookie.indexOf("=") + 1);
                                    cookieParts[1] = cookie.substring(0, cookie.indexOf("="));
                                }

                                // Both stay empty when no cookie came back.
                                String cookieName = cookieParts[1];
                                String cookieValue = cookieParts[0];

                                loadWebView(jwt, cookieName, cookieValue);
                            }
                        }
                    });
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        return view;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null)
                {
                    //The part that changes the height of the bottomsheet
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                    if (layoutParams != null)
                        layoutParams.height = Resources.getSystem().getDisplayMetrics().heightPixels;
                    bottomSheet.setLayoutParams(layoutParams);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    // With dragging off, the sheet stays expanded and is closed only with the
                    // toolbar's close button.
                    behavior.setDraggable(false);
                }
            }
        });

        return dialog;
    }

    private void loadWebView(String jwt, String cookieName, String cookieValue)
    {
        // A scale of 1, with a wide viewport and overview mode, starts the page zoomed out to fit
        // the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        // File URLs cannot reach other files or other origins through scripts, but the WebView may
        // still load file and content URLs.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Lets media in the page start without a user tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setOffscreenPreRaster(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(false);

        // With no template URL, an empty URL is loaded.
        String url = User.user.iFrameUrl != null ? User.user.iFrameUrl : "";
        // COOKIE_NAME must be replaced before COOKIE; otherwise "COOKIE" would match the start of
        // "COOKIE_NAME" and leave "<value>_NAME".
        url = url.replaceAll("JWT_TOKEN", jwt);
        url = url.replaceAll("COOKIE_NAME", cookieName);
        url = url.replaceAll("COOKIE", cookieValue);
        // Removes every bracket and brace, so a template like "t={JWT_TOKEN}" becomes "t=<jwt>"
        // and not "t={<jwt>}".
        url = url.replaceAll("[\\[\\](){}]", "");

        // The origin of the filled-in URL, used to decide which permission requests to grant.
        final Uri pageUri = Uri.parse(url);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Writes the session cookies to persistent storage once each page has loaded.
                CookieManager.getInstance().flush();
            }
        });

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onPermissionRequest(final PermissionRequest request)
            {
                for (String permission : request.getResources())
                    Log.debug("IFrameFragment", "Permission request: " + permission);
                // Grants all requested resources at once, or denies the whole request.
                if (isSameOrigin(request.getOrigin(), pageUri))
                    request.grant(request.getResources());
                else
                    request.deny();
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage message)
            {
                // Writes the page's console output to the debug log.
                Log.debug("IFrameFragment WebChromeClient", message != null ? message.message() : "null");
                return super.onConsoleMessage(message);
            }
        });

        webView.loadUrl(url);
    }

    private static boolean isSameOrigin(Uri a, Uri b)
    {
        // Returns false when the request's URI, its scheme or its host is missing.
        if (a == null || b == null || a.getScheme() == null || a.getHost() == null)
            return false;
        return a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost().equalsIgnoreCase(b.getHost())
                && effectivePort(a) == effectivePort(b);
    }

    private static int effectivePort(Uri uri)
    {
        // An explicit port is used as given; otherwise http uses 80 and https uses 443.
        if (uri.getPort() != -1)
            return uri.getPort();
        if ("https".equalsIgnoreCase(uri.getScheme()))
            return 443;
        if ("http".equalsIgnoreCase(uri.getScheme()))
            return 80;
        // Other schemes with no port give -1, so two such URIs have equal ports.
        return -1;
    }
}
