package com.lanralin.snapmobileandroid.login;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.LinphoneManager;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void hostIdUsernameAndPasswordReachTheMainScreen() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        assertTrue(await(() -> LinphoneManager.getCore().getDefaultAccount() != null
                && LinphoneManager.getCore().getDefaultAccount().getState() == RegistrationState.Ok));
        assertTrue(await(() -> main.findViewById(R.id.tabs) != null && main.findViewById(R.id.tabs).isShown()));
    }

    @Test
    public void wrongPasswordEmptyAndUnknownHostShowTheirErrors() throws Exception {
        TestEnvironment.start();
        LinphoneLauncherActivity launcher = Robolectric.buildActivity(LinphoneLauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String invalidHost = login.getString(R.string.invalid_host);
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
        login.onLoginClicked(login.findViewById(R.id.UserNameEditText));
        String loginError = login.getString(R.string.login_error);
        assertTrue(await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(loginError)));
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The error's "Send logs" shares the app's log file.
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL}) {
            if (login.getString(R.string.send_logs).contentEquals(error.getButton(button).getText())) error.getButton(button).performClick();
        }
        assertTrue(await(() -> shadowOf(login).peekNextStartedActivity() != null));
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
        assertTrue(await(() -> login.findViewById(R.id.mfa_code) != null && login.findViewById(R.id.mfa_code).isShown()));
        ((EditText) login.findViewById(R.id.mfa_code)).setText("135790");
        login.findViewById(R.id.mfa_submit).performClick();
        String invalidCode = login.getString(R.string.invalid_code);
        assertTrue(await(() -> texts(login.getWindow().getDecorView()).contains(invalidCode)));
        assertNull(shadowOf(login).peekNextStartedActivity());

        ((EditText) login.findViewById(R.id.mfa_code)).setText("246810");
        login.findViewById(R.id.mfa_submit).performClick();
        assertTrue(await(() -> shadowOf(login).peekNextStartedActivity() != null));
        LinphoneActivity main = Robolectric.buildActivity(LinphoneActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> texts(main.findViewById(R.id.tabs)).contains(main.getString(R.string.title_voicemail))));
    }

    @Test
    public void forgotPasswordAndForgotLoginSendTheirMails() throws Exception {
        LoginActivity login = loginForm();
        ((EditText) login.findViewById(R.id.UserNameEditText)).setText("carol@acme");
        login.findViewById(R.id.forgot_password_text).performClick();
        assertTrue(await(() -> login.findViewById(R.id.assistant_username) != null));
        assertEquals("carol@acme", ((EditText) login.findViewById(R.id.assistant_username)).getText().toString());
        ((EditText) login.findViewById(R.id.assistant_host_id)).setText("nosuch");
        withText(login.findViewById(R.id.fragment_container), login.getString(R.string.send)).performClick();
        String validHost = login.getString(R.string.enter_valid_host);
        assertTrue(await(() -> texts(login.getWindow().getDecorView()).contains(validHost)));

        ((EditText) login.findViewById(R.id.assistant_host_id)).setText("acme");
        withText(login.findViewById(R.id.fragment_container), login.getString(R.string.send)).performClick();
        String passwordSent = login.getString(R.string.forgot_password_sent);
        assertTrue(await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(passwordSent)));
        assertTrue(await(() -> mailed("password_reset_email.php", "username", "carol@acme")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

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
        ViewGroup rows = login.findViewById(R.id.sso_accounts_rv);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("carol@acme")) rows.getChildAt(i).findViewById(R.id.account_select).performClick();
        }
        login.findViewById(R.id.sso_continue).performClick();
        assertTrue(await(() -> shadowOf(login).peekNextStartedActivity() != null));
        LinphoneActivity main = Robolectric.buildActivity(LinphoneActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        View header = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Carol Chen", ((TextView) header.findViewById(R.id.drawer_header_name)).getText().toString());
    }

    /** The launcher's login screen with the notice accepted and the host ID entered: the username and password form. */
    private static LoginActivity loginForm() throws Exception {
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
            for (com.google.gson.JsonElement mail : com.google.gson.JsonParser.parseString(TestEnvironment.start().table("outbox")).getAsJsonArray()) {
                com.google.gson.JsonObject m = mail.getAsJsonObject();
                if (m.has("template") && m.get("template").getAsString().equals(template) && m.has(field) && m.get(field).getAsString().equals(value)) return true;
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
