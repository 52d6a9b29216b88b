/*
 * Chooses the first screen: it starts the background service and the shared SIP core first, so a
 * saved SIP account is restored before any screen needs it. It then reads the logged-in flag. A
 * logged-in user is reloaded into User.user, and the API base URL and access token are set from it
 * before the main screen opens. Otherwise the login opens. Either way the launcher finishes
 * itself.
 */
package org.linphone;

import android.content.Intent;
import android.os.Bundle;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import org.linphone.utils.ThemableActivity;

/**
 * The app's entry. It starts the service and the SIP core (which rebuilds a logged-in user's SIP
 * account), then opens, for a logged-in user, the main screen with the saved user and API server and
 * with the extras it was opened with (e.g. from a chat notification), or else the login.
 */
public class LinphoneLauncherActivity extends ThemableActivity {
    /** The launcher while it is up. */
    public static LinphoneLauncherActivity c;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c = this;
        startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
        // Only the first createAndStart in the process builds the core, so this call does nothing
        // when the service got there first.
        LinphoneManager.createAndStart(this, false);
        if (getSharedPreferences(getString(R.string.user_preferences_file_key), MODE_PRIVATE).getBoolean("loggedin", false)) {
            User.user = GsonUtility.loadUser(this);
            ApiManager.baseUrl = "https://" + User.user.unformattedDomain.replace(" ", "");
            VolleyUtility.loadAccessToken(this);
            openMainScreen();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /** Opens the main screen (the user is logged in). */
    public void openMainScreen() {
        Intent main = new Intent(this, LinphoneActivity.class);
        // Extras are copied only when present, so a plain launch opens the main screen without
        // extras.
        if (getIntent().getExtras() != null) main.putExtras(getIntent().getExtras());
        startActivity(main);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if no newer launcher has replaced c in the meantime.
        if (c == this) c = null;
        super.onDestroy();
    }
}
