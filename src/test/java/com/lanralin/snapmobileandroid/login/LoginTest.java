package com.lanralin.snapmobileandroid.login;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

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
    }
}
