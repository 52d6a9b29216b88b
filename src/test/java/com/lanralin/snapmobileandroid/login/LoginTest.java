/*
 * Drives the login screens under Robolectric. Each test starts the test environment, builds the
 * launcher, follows the intent it starts into LoginActivity, then works the notice dialog, the
 * host ID dialog and the form by setting texts and clicking views. The tests then check what the
 * window shows, which activity starts next, what the preferences hold and what the server's outbox
 * table records. Every check that depends on asynchronous work goes through await with a
 * condition, and asserts its result. loginForm holds the shared path up to the username and
 * password form. ShadowPrompt, Pkcs7Provider and Pkcs7Cipher exist only so the biometric test can
 * run.
 */
package com.lanralin.snapmobileandroid.login;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.LinphoneManager;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void hostIdUsernameAndPasswordReachTheMainScreen() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        // Registration and the tabs both finish after logIn returns, so each is awaited instead of
        // asserted at once.
        assertTrue(await(() -> LinphoneManager.getCore().getDefaultAccount() != null
                && LinphoneManager.getCore().getDefaultAccount().getState() == RegistrationState.Ok));
        assertTrue(await(() -> main.findViewById(R.id.tabs) != null && main.findViewById(R.id.tabs).isShown()));
    }

    @Test
    public void wrongPasswordEmptyAndUnknownHostShowTheirErrors() throws Exception {
        // This test does not use loginForm because it needs the rejected host IDs before the
        // accepted one.
        TestEnvironment.start();
        LinphoneLauncherActivity launcher = Robolectric.buildActivity(LinphoneLauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // With no saved login, the launcher must forward to LoginActivity. Its intent is passed to
        // buildActivity so LoginActivity gets the same extras.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The first dialog is the notice. Its positive button accepts it, and then the host ID
        // dialog shows.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String invalidHost = login.getString(R.string.invalid_host);
        // The empty ID and "nosuch" must each show invalid_host and leave the host dialog up for
        // the next try. "acme" is accepted, so no message is checked for it and the loop ends with
        // the form shown. The dialog is looked up again on each pass because a new one may have
        // replaced it.
        for (String id : new String[] {"", "nosuch", "acme"}) {
            assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.host_id_edit_Text) != null));
            Dialog host = ShadowDialog.getLatestDialog();
            ((EditText) host.findViewById(R.id.host_id_edit_Text)).setText(id);
            host.findViewById(R.id.dialog_ok_button).performClick();
            if (!id.equals("acme")) assertTrue(id, await(() -> texts(login.getWindow().getDecorView()).contains(invalidHost)));
        }
        assertTrue(await(() -> login.findViewById(R.id.loginLayout).isShown()));
        ((EditText) login.findViewById(R.id.UserNameEditText)).setText("alice@acme");
        ((EditText) login.findViewById(R.id.PasswordEditText)).setText("wrong");
        // The click handler is called directly with a view, as a tap on the button would call it.
        login.onLoginClicked(login.findViewById(R.id.UserNameEditText));
        String loginError = login.getString(R.string.login_error);
        assertTrue(await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(loginError)));
        // An empty next-started-activity slot shows that a wrong password starts no main screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The error's "Send logs" shares the app's log file.
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // The send_logs label may sit on either the positive or the neutral button, so both are
        // checked by text and only the match is clicked.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL}) {
            if (login.getString(R.string.send_logs).contentEquals(error.getButton(button).getText())) error.getButton(button).performClick();
        }
        assertTrue(await(() -> shadowOf(login).peekNextStartedActivity() != null));
        // The started intent wraps the ACTION_SEND in EXTRA_INTENT, as a chooser does, and the
        // stream extra must carry the log file.
        Intent send = shadowOf(login).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void multiFactorCodeIsCheckedBeforeTheMainScreen() throws Exception {
        LoginActivity login = loginForm();
        ((EditText) login.findViewById(R.id.UserNameEditText)).setText("bob@acme");
        ((EditText) login.findViewById(R.id.PasswordEditText)).setText("bob-pass-2");
        login.onLoginClicked(login.findViewById(R.id.UserNameEditText));
        // This account needs a second factor, so the login stops at the code field instead of
        // starting the main screen.
        assertTrue(await(() -> login.findViewById(R.id.mfa_code) != null && login.findViewById(R.id.mfa_code).isShown()));
        ((EditText) login.findViewById(R.id.mfa_code)).setText("135790");
        login.findViewById(R.id.mfa_submit).performClick();
        String invalidCode = login.getString(R.string.invalid_code);
        assertTrue(await(() -> texts(login.getWindow().getDecorView()).contains(invalidCode)));
        // The rejected code starts nothing, and the same field is reused for the accepted code.
        assertNull(shadowOf(login).peekNextStartedActivity());

        ((EditText) login.findViewById(R.id.mfa_code)).setText("246810");
        login.findViewById(R.id.mfa_submit).performClick();
        assertTrue(await(() -> shadowOf(login).peekNextStartedActivity() != null));
        // The started intent is built into the main activity, and the voicemail tab title shows
        // for this account.
        LinphoneActivity main = Robolectric.buildActivity(LinphoneActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> texts(main.findViewById(R.id.tabs)).contains(main.getString(R.string.title_voicemail))));
        // The login keeps the password typed before the code, in the encrypted preferences only.
        assertEquals("bob-pass-2", SharedPreferencesUtility.getEncryptedPreferences(login).getString(login.getString(R.string.user_preferences_password), null));
        // containsValue scans every entry, so the password cannot sit there under any key.
        assertFalse("the plain preferences hold the password", login.getSharedPreferences(login.getString(R.string.user_preferences_file_key), 0).getAll().containsValue("bob-pass-2"));
        // Nor does the app's own file, once the login is written there.
        assertTrue(await(() -> login.getSharedPreferences("LanraLinApp", 0).contains("username")));
        assertFalse("LanraLinApp holds the password", login.getSharedPreferences("LanraLinApp", 0).contains("password"));
    }

    @Test
    public void forgotPasswordAndForgotLoginSendTheirMails() throws Exception {
        LoginActivity login = loginForm();
        ((EditText) login.findViewById(R.id.UserNameEditText)).setText("carol@acme");
        login.findViewById(R.id.forgot_password_text).performClick();
        assertTrue(await(() -> login.findViewById(R.id.assistant_username) != null));
        // The username typed on the form carries over to the forgot-password screen.
        assertEquals("carol@acme", ((EditText) login.findViewById(R.id.assistant_username)).getText().toString());
        ((EditText) login.findViewById(R.id.assistant_host_id)).setText("nosuch");
        // The Send button is found by its label inside the fragment container, since the test
        // looks it up by text and not by id.
        withText(login.findViewById(R.id.fragment_container), login.getString(R.string.send)).performClick();
        String validHost = login.getString(R.string.enter_valid_host);
        assertTrue(await(() -> texts(login.getWindow().getDecorView()).contains(validHost)));

        ((EditText) login.findViewById(R.id.assistant_host_id)).setText("acme");
        withText(login.findViewById(R.id.fragment_container), login.getString(R.string.send)).performClick();
        String passwordSent = login.getString(R.string.forgot_password_sent);
        assertTrue(await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(passwordSent)));
        // The mail lands in the outbox asynchronously, so mailed is polled until an entry matches.
        assertTrue(await(() -> mailed("password_reset_email.php", "username", "carol@acme")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Once the sent dialog closes, the form must return before the forgot-login link can be
        // clicked.
        assertTrue(await(() -> login.findViewById(R.id.forgot_login_text) != null && login.findViewById(R.id.forgot_login_text).isShown()));
        login.findViewById(R.id.forgot_login_text).performClick();
        assertTrue(await(() -> login.findViewById(R.id.assistant_email) != null));
        ((EditText) login.findViewById(R.id.assistant_host_id)).setText("acme");
        ((EditText) login.findViewById(R.id.assistant_email)).setText("carol@acme.example");
        withText(login.findViewById(R.id.fragment_container), login.getString(R.string.send)).performClick();
        String loginSent = login.getString(R.string.forgot_login_sent);
        assertTrue(await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(loginSent)));
        assertTrue(await(() -> mailed("forgotten_username_email.php", "recipient", "carol@acme.example")));
    }

    @Test
    public void oneSignInForSeveralSubscribersLetsTheUserChoose() throws Exception {
        LoginActivity login = loginForm();
        // The host's UI config offers the Microsoft sign-in; that service isn't here: the test hands
        // its token over as the button's success callback does.
        assertTrue(await(() -> login.findViewById(R.id.microsoftSSOButton).isShown()));
        login.loginFragment.setAccessToken("shared-office-idtoken");
        login.loginFragment.exchangeToken("shared-office-idtoken", false);
        assertTrue(await(() -> login.findViewById(R.id.sso_continue) != null && login.findViewById(R.id.sso_continue).isShown()));
        View chooser = login.findViewById(R.id.fragment_container);
        assertTrue(await(() -> texts(chooser).contains("Alice Adams") && texts(chooser).contains("Carol Chen")));
        // "Connect a different account" and Back: the chooser lists each subscriber once.
        String listed = texts(chooser);
        login.findViewById(R.id.sso_connect_different_account).performClick();
        assertTrue(await(() -> login.findViewById(R.id.sso_username) != null && login.findViewById(R.id.sso_username).isShown()));
        login.findViewById(R.id.sso_back).performClick();
        assertTrue(await(() -> login.findViewById(R.id.sso_continue) != null && login.findViewById(R.id.sso_continue).isShown()));
        assertTrue(await(() -> listed.equals(texts(chooser))));
        ViewGroup rows = login.findViewById(R.id.sso_accounts_rv);
        // Only the row whose text holds carol@acme gets its select view clicked. Continue must
        // then open the main screen as that subscriber, checked by the drawer header name.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("carol@acme")) rows.getChildAt(i).findViewById(R.id.account_select).performClick();
        }
        login.findViewById(R.id.sso_continue).performClick();
        assertTrue(await(() -> shadowOf(login).peekNextStartedActivity() != null));
        LinphoneActivity main = Robolectric.buildActivity(LinphoneActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        View header = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Carol Chen", ((TextView) header.findViewById(R.id.drawer_header_name)).getText().toString());
    }

    @Test
    public void googleSignInAsksCredentialManager() throws Exception {
        LoginActivity login = loginForm();
        assertTrue(await(() -> login.findViewById(R.id.googleSSOButton).isShown()));
        login.findViewById(R.id.googleSSOButton).performClick();
        // No Google account service here: Credential Manager answers with an error, which leaves the form as it is.
        assertEquals("google", login.getSharedPreferences(login.getString(R.string.user_preferences_file_key), 0).getString("login_type", null));
        // Running the main looper delivers the pending error callback before the form and the
        // absent next activity are checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(login.findViewById(R.id.loginLayout).isShown());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void microsoftSignInStartsAndReportsItsFailure() throws Exception {
        LoginActivity login = loginForm();
        assertTrue(await(() -> login.findViewById(R.id.microsoftSSOButton).isShown()));
        // Microsoft's cloud isn't here: MSAL's requests go to a closed loopback port (the stand-in server, on localhost, is not proxied).
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            login.findViewById(R.id.microsoftSSOButton).performClick();
            // MSAL starts the sign-in; it fails twice (one retry after a sign-out) and the user is told.
            String failed = login.getString(R.string.office_sso_auth_failed);
            // MSAL's first start in a process is slow on a busy machine: a second wait is allowed.
            assertTrue(await(() -> texts(login.getWindow().getDecorView()).contains(failed))
                    || await(() -> texts(login.getWindow().getDecorView()).contains(failed)));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // A failed sign-in must leave the user on the login screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    @Config(shadows = ShadowPrompt.class)
    public void biometricSwitchLetsTheNextStartLogInWithAFinger() throws Exception {
        // Security providers are global to the process, so the provider is added only when no
        // earlier test has registered it.
        if (java.security.Security.getProvider("TestPkcs7") == null) java.security.Security.addProvider(new Pkcs7Provider());
        LoginActivity login = loginForm();
        ((EditText) login.findViewById(R.id.UserNameEditText)).setText("alice@acme");
        ((EditText) login.findViewById(R.id.PasswordEditText)).setText("alice-pass-1");
        assertTrue(login.findViewById(R.id.biometric_checkbox).isShown());
        // Ticking the biometric box makes the login wait for the prompt before saving.
        login.findViewById(R.id.biometric_checkbox).performClick();
        login.onLoginClicked(login.findViewById(R.id.UserNameEditText));
        // The login is saved for the finger once the finger unlocks the key.
        assertTrue(await(() -> ShadowPrompt.callback != null));
        // succeed answers with the captured crypto object, which the app needs to save the login.
        ShadowPrompt.succeed();
        assertTrue(await(() -> shadowOf(login).peekNextStartedActivity() != null));
        // The main screen is logged out and closed, yet the next start still asks for the finger,
        // so the finger login outlives a log-out.
        TestEnvironment.logOutAndClose(Robolectric.buildActivity(LinphoneActivity.class, shadowOf(login).getNextStartedActivity()).setup().get());

        // The next start asks for the finger; one that doesn't match leaves the form.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LinphoneLauncherActivity launcher = Robolectric.buildActivity(LinphoneLauncherActivity.class).setup().get();
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> ShadowPrompt.callback != null));
        // A failure leaves the static callback set, so the later succeed answers this same prompt.
        // The app shows the host ID dialog and starts nothing.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.host_id_edit_Text) != null));
        assertNull(shadowOf(next).peekNextStartedActivity());
        // The matching finger logs Alice in.
        ShadowPrompt.succeed();
        assertTrue(await(() -> shadowOf(next).peekNextStartedActivity() != null));
        LinphoneActivity main = Robolectric.buildActivity(LinphoneActivity.class, shadowOf(next).getNextStartedActivity()).setup().get();
        View header = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Alice Adams", ((TextView) header.findViewById(R.id.drawer_header_name)).getText().toString());
    }

    /**
     * Robolectric's biometric prompt, which also keeps what the app hands the framework, so a test
     * answers a matching finger as the framework does: with the unlocked crypto object.
     */
    @Implements(android.hardware.biometrics.BiometricPrompt.class)
    public static class ShadowPrompt extends ShadowBiometricPrompt {
        /**
         * The fields are static so the test reaches them without holding the shadow instance.
         * authenticate fills them, and succeed clears callback.
         */
        static android.hardware.biometrics.BiometricPrompt.CryptoObject crypto;
        static android.hardware.biometrics.BiometricPrompt.AuthenticationCallback callback;
        static java.util.concurrent.Executor executor;

        @Implementation
        @Override
        protected void authenticate(android.hardware.biometrics.BiometricPrompt.CryptoObject crypto, android.os.CancellationSignal cancel,
                java.util.concurrent.Executor executor, android.hardware.biometrics.BiometricPrompt.AuthenticationCallback callback) {
            // The arguments are stored before delegating, so ShadowBiometricPrompt's own session
            // handling, such as failCurrentSessionOnce, still runs.
            ShadowPrompt.crypto = crypto;
            ShadowPrompt.executor = executor;
            ShadowPrompt.callback = callback;
            super.authenticate(crypto, cancel, executor, callback);
        }

        /**
         * The result is built by reflection because AuthenticationResult's constructor is not
         * public API. callback is cleared before dispatch, so a later wait for a non-null callback
         * only passes once a new prompt starts. The answer runs on the executor the app supplied,
         * as the framework would.
         */
        static void succeed() {
            android.hardware.biometrics.BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(
                    android.hardware.biometrics.BiometricPrompt.AuthenticationResult.class,
                    ReflectionHelpers.ClassParameter.from(android.hardware.biometrics.BiometricPrompt.CryptoObject.class, crypto),
                    ReflectionHelpers.ClassParameter.from(int.class, android.hardware.biometrics.BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
            android.hardware.biometrics.BiometricPrompt.AuthenticationCallback answer = callback;
            callback = null;
            executor.execute(() -> answer.onAuthenticationSucceeded(result));
        }
    }

    /**
     * The cipher Android's keystore serves for its AES keys, AES/CBC/PKCS7Padding, which the JDK
     * serves as PKCS5Padding (the same padding for AES's 16-byte blocks): for the test key store's keys.
     */
    static final class Pkcs7Provider extends java.security.Provider {
        Pkcs7Provider() {
            super("TestPkcs7", "1.0", "AES/CBC/PKCS7Padding for the test key store");
            // The class is registered by name under the full transformation string, so
            // Cipher.getInstance("AES/CBC/PKCS7Padding") builds a Pkcs7Cipher.
            put("Cipher.AES/CBC/PKCS7Padding", Pkcs7Cipher.class.getName());
        }
    }

    /**
     * Delegates each engine call to a JDK AES/CBC/PKCS5Padding cipher. Each instance wraps its own
     * JDK cipher, so no cipher state is shared between instances.
     */
    public static final class Pkcs7Cipher extends javax.crypto.CipherSpi {
        private final javax.crypto.Cipher jdk;

        public Pkcs7Cipher() throws java.security.GeneralSecurityException { jdk = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding"); }
        /**
         * Mode and padding are fixed by the registered name, so these setters ignore what they are
         * given.
         */
        @Override protected void engineSetMode(String mode) { }
        @Override protected void engineSetPadding(String padding) { }
        @Override protected int engineGetBlockSize() { return jdk.getBlockSize(); }
        @Override protected int engineGetOutputSize(int length) { return jdk.getOutputSize(length); }
        /**
         * After an encrypting init with no parameters, the JDK picks a random IV. A caller must
         * read it here to decrypt later.
         */
        @Override protected byte[] engineGetIV() { return jdk.getIV(); }
        @Override protected java.security.AlgorithmParameters engineGetParameters() { return jdk.getParameters(); }
        @Override protected void engineInit(int mode, java.security.Key key, java.security.SecureRandom random) throws java.security.InvalidKeyException {
            jdk.init(mode, key, random);
        }
        @Override protected void engineInit(int mode, java.security.Key key, java.security.spec.AlgorithmParameterSpec params, java.security.SecureRandom random)
                throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            jdk.init(mode, key, params, random);
        }
        @Override protected void engineInit(int mode, java.security.Key key, java.security.AlgorithmParameters params, java.security.SecureRandom random)
                throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            jdk.init(mode, key, params, random);
        }
        @Override protected byte[] engineUpdate(byte[] in, int offset, int length) { return jdk.update(in, offset, length); }
        @Override protected int engineUpdate(byte[] in, int offset, int length, byte[] out, int outOffset) throws javax.crypto.ShortBufferException {
            return jdk.update(in, offset, length, out, outOffset);
        }
        /**
         * doFinal adds the padding when encrypting and removes it when decrypting. A wrong key or
         * IV surfaces as BadPaddingException.
         */
        @Override protected byte[] engineDoFinal(byte[] in, int offset, int length) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return jdk.doFinal(in, offset, length);
        }
        @Override protected int engineDoFinal(byte[] in, int offset, int length, byte[] out, int outOffset)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return jdk.doFinal(in, offset, length, out, outOffset);
        }
    }

    /** The launcher's login screen with the notice accepted and the host ID entered: the username and password form. */
    private static LoginActivity loginForm() throws Exception {
        // These are the same steps as the host-ID test, with only "acme" entered, ending once the
        // form shows.
        TestEnvironment.start();
        LinphoneLauncherActivity launcher = Robolectric.buildActivity(LinphoneLauncherActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.host_id_edit_Text) != null));
        Dialog host = ShadowDialog.getLatestDialog();
        ((EditText) host.findViewById(R.id.host_id_edit_Text)).setText("acme");
        host.findViewById(R.id.dialog_ok_button).performClick();
        assertTrue(await(() -> login.findViewById(R.id.loginLayout).isShown()));
        return login;
    }

    /** The mails the server queued with this template whose field has this value. */
    private static boolean mailed(String template, String field, String value) {
        try {
            // start() hands back the environment, whose table("outbox") is read as a JSON array
            // with one object per queued mail.
            for (com.google.gson.JsonElement mail : com.google.gson.JsonParser.parseString(TestEnvironment.start().table("outbox")).getAsJsonArray()) {
                com.google.gson.JsonObject m = mail.getAsJsonObject();
                // Entries missing the template or the field are skipped instead of throwing.
                if (m.has("template") && m.get("template").getAsString().equals(template) && m.has(field) && m.get(field).getAsString().equals(value)) return true;
            }
            return false;
        } catch (Exception e) {
            // Checked exceptions are wrapped so the await lambda need not declare them, and a
            // failure reads as a test failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search returning the first view in child order whose text equals the given text.
     * A Button counts because it is a TextView. Non-group views end the loop at once, and the
     * result is null when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
