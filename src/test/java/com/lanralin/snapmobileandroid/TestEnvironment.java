/*
 * Prepares the JVM so the app can run under Robolectric against the local server, and provides the
 * shared steps the tests build on. start installs an in-memory key store provider and lets
 * HttpURLConnection send PATCH. It also starts the server once per JVM and points the license
 * lookup and default TLS trust at it; every other helper calls start first. logIn drives the
 * launcher, notice dialog, host-ID dialog and login screen, and returns the main activity that
 * login starts. logOutAndClose ends a session, while await and texts are the polling and reading
 * tools used throughout.
 */
package com.lanralin.snapmobileandroid;

import android.security.keystore.KeyGenParameterSpec;

import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.R;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a device and the network give the app in a test: the phone system's server (the stand-in,
 * started once per test JVM, the app's host-ID lookup pointed at it) and an in-memory
 * "AndroidKeyStore" provider, which Robolectric lacks, for the encrypted preferences.
 */
public final class TestEnvironment {
    /**
     * Held for the whole JVM once started. The shutdown hook stops it when the JVM exits.
     */
    private static StubServer server;

    /**
     * synchronized so two callers can't start two servers or register the provider twice.
     */
    public static synchronized StubServer start() throws Exception {
        // One provider per JVM, but each Robolectric sandbox (a test class with its own @Config) has its own Android classes.
        if (Security.getProvider("AndroidKeyStore") != null && !(Security.getProvider("AndroidKeyStore") instanceof KeyStoreProvider)) Security.removeProvider("AndroidKeyStore");
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new KeyStoreProvider());
        // Runs on every call. After the first pass no TRACE entry is left, so later passes change
        // nothing.
        allowPatch();
        // A spinner reports a selection as a device does (on layout, only when it changes), not on every setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        if (server == null) {
            server = StubServer.start();
            // The hook holds a method reference to this one server. Later calls reuse the same
            // server object and add no second hook.
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        // Each sandbox starts its own server; the JVM-wide host-ID lookup and TLS trust are pointed at this one.
        System.setProperty("snapmobile.license_url", server.url() + "/license/");
        // The trustStore properties serve clients that build their own TLS setup from system
        // properties. The default SSLContext and HttpsURLConnection factory set below serve
        // clients that use the defaults.
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", server.trustStorePassword());
        java.security.KeyStore trusted = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = java.nio.file.Files.newInputStream(server.trustStore())) { trusted.load(in, server.trustStorePassword().toCharArray()); }
        javax.net.ssl.TrustManagerFactory trust = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        // The factory trusts the certificates in the server's PKCS12 store, loaded with its
        // password.
        trust.init(trusted);
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        // No key managers and default randomness, so the client presents no certificate of its
        // own.
        tls.init(null, trust.getTrustManagers(), null);
        javax.net.ssl.SSLContext.setDefault(tls);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return server;
    }

    /**
     * A user's way in: opens the launcher, accepts the notice, types the host ID, the username and
     * the password, taps log in and opens the main screen the login starts.
     */
    public static org.linphone.LinphoneActivity logIn(String username, String password) throws Exception {
        start();
        // Started screens are kept for the whole process: a screen an earlier session opened (the
        // login screen a logout starts) is not the main screen this login opens.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Answers an earlier test left on the main looper are dropped with it; a new process has no chat read running.
        com.lanralin.snapmobileandroid.objects.ConversationsList.isUpdating = false;
        // Nor an earlier session's requests: once this login's token is stored, a read of the earlier
        // user's that was still queued would leave with it, be refused, and its logout cancel this login's requests.
        java.util.concurrent.ThreadPoolExecutor background = (java.util.concurrent.ThreadPoolExecutor) org.linphone.LinphoneActivity.executor;
        // Waits at most thirty seconds until the shared executor runs no task. The result is
        // ignored, so a busy executor only delays the login.
        await(() -> background.getActiveCount() == 0);
        // The filter accepts every request, so everything still queued is cancelled. The null
        // check skips this before the first queue exists.
        if (VolleyUtility.requestQueue != null) VolleyUtility.requestQueue.cancelAll((com.android.volley.RequestQueue.RequestFilter) request -> true);
        VolleyUtility.pendingRequests.clear();
        android.app.Activity launcher = org.robolectric.Robolectric.buildActivity(org.linphone.LinphoneLauncherActivity.class).setup().get();
        com.lanralin.snapmobileandroid.login.LoginActivity login = org.robolectric.Robolectric.buildActivity(
                com.lanralin.snapmobileandroid.login.LoginActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The host-ID dialog then becomes the latest dialog, recognised by its edit field.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.host_id_edit_Text) != null);
        android.app.Dialog host = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) host.findViewById(R.id.host_id_edit_Text)).setText("acme");
        host.findViewById(R.id.dialog_ok_button).performClick();
        // The login form appears only after the host ID has been checked with the server.
        await(() -> login.findViewById(R.id.loginLayout).isShown());
        ((android.widget.EditText) login.findViewById(R.id.UserNameEditText)).setText(username);
        ((android.widget.EditText) login.findViewById(R.id.PasswordEditText)).setText(password);
        // Called directly with the username field as the view, as the button's click handler would
        // be.
        login.onLoginClicked(login.findViewById(R.id.UserNameEditText));
        // peek leaves the intent in place for the next line. A false result from await after
        // thirty seconds becomes an explicit failure.
        if (!await(() -> shadowOf(login).peekNextStartedActivity() != null)) throw new AssertionError("login didn't finish");
        // The intent the login started opens the main screen and is taken from the list here.
        return org.robolectric.Robolectric.buildActivity(org.linphone.LinphoneActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * Android's HttpURLConnection sends PATCH; the JDK's, which serves URL connections under
     * Robolectric, refuses it. Its list of methods gets PATCH in the place of TRACE, which the app never sends.
     */
    private static void allowPatch() throws ReflectiveOperationException {
        // Writes into the JDK's private static "methods" array, and the change holds JVM-wide for
        // all later tests. setAccessible throws InaccessibleObjectException unless java.base opens
        // java.net to this code.
        java.lang.reflect.Field field = java.net.HttpURLConnection.class.getDeclaredField("methods");
        field.setAccessible(true);
        String[] methods = (String[]) field.get(null);
        // Swaps the entry in place and keeps the array length. From then on PATCH is accepted and
        // TRACE is refused.
        for (int i = 0; i < methods.length; i++) if (methods[i].equals("TRACE")) methods[i] = "PATCH";
    }

    /** How a test ends as the user leaves: logged out (which wipes the cached contacts and calls) and the main screen closed. */
    public static void logOutAndClose(org.linphone.LinphoneActivity main) throws InterruptedException {
        // Skips the logout when the screen is already finishing, for example after a test logged
        // out itself.
        if (!main.isFinishing()) {
            ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_logout, 0);
            await(() -> main.isFinishing());
        }
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy are run in that order directly, so the activity's teardown code
        // runs without its Robolectric controller.
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnDestroy(main);
    }

    /** Runs the main looper, as the device would, until the condition holds or thirty seconds pass. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms against a wall-clock deadline, not looper time. Each pass first runs
        // all main-looper tasks that are due, so the condition sees the effects of posted work. On
        // timeout it returns false without throwing, and callers assert on that.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Every text shown in a view tree (a screen, a dialog's window, a snackbar), one per line. */
    public static String texts(android.view.View view) {
        // A null or hidden view adds nothing, and neither do its children.
        if (view == null || !view.isShown()) return "";
        StringBuilder out = new StringBuilder();
        // Depth-first order: each TextView's text comes before its children's, so a screen's texts
        // read top of the tree first.
        if (view instanceof android.widget.TextView) out.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Keys by alias, shared by every Store and Generator in this class loader. Being static, keys
     * last across the tests of one sandbox.
     */
    static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    /**
     * Registers the services by class name. The JCA builds Store and Generator reflectively, which
     * is why they are public with no-argument constructors.
     */
    static final class KeyStoreProvider extends Provider {
        KeyStoreProvider() {
            super("AndroidKeyStore", "1.0", "in-memory test key store");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }
    }

    public static final class Store extends KeyStoreSpi {
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        /**
         * No certificates are ever kept, so chains, certificates and certificate aliases are
         * always null.
         */
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * The date is the time of the call, not the time the key was stored.
         */
        @Override public Date engineGetCreationDate(String alias) { return new Date(); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        /**
         * Only Key objects can be stored. Encoded key bytes and certificates are refused.
         */
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Storing and loading do nothing, because the entries live only in KEYS.
         */
        @Override public void engineStore(java.io.OutputStream stream, char[] password) { }
        @Override public void engineLoad(java.io.InputStream stream, char[] password) { }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private String alias;
        @Override protected void engineInit(SecureRandom random) { }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Only this init form sets the alias that engineGenerateKey stores the key under.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }
        @Override protected void engineInit(int keySize, SecureRandom random) { }
        @Override protected SecretKey engineGenerateKey() {
            // 32 random bytes make a 256-bit AES key.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Stored under the alias so that engineGetKey later returns the same key.
            KEYS.put(alias, key);
            return key;
        }
    }
}
