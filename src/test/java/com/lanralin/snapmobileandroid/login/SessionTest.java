/*
 * Exercises a logged-in session across restarts, token expiry, server-side revocation and logout,
 * against the same server TestEnvironment starts. The server exposes no state, so store, tokens
 * and user reach its fields by reflection. Tests edit those tables while holding the store's lock
 * and put changed values back in finally. assertLoggedOut checks both that the saved tokens are
 * gone and that a fresh launcher goes to LoginActivity.
 */
package com.lanralin.snapmobileandroid.login;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.LinphoneManager;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A session after login: the next start, token refresh, forced and explicit logout, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Test
    public void launcherGoesStraightToTheMainScreenWithTheSavedSession() throws Exception {
        // finish() closes the main screen but leaves everything the login saved on the device.
        TestEnvironment.logIn("alice@acme", "alice-pass-1").finish();
        // A new process holds nothing in memory; the launcher starts from what the login saved.
        ApiManager.accessToken = null;
        User.user = null;
        // The first queue gets a new name on the server, so the tab can show it only if it reads
        // the queues afresh with the saved token.
        JsonObject queue = ((JsonObject) field(store(), "db")).getAsJsonArray("queues").get(0).getAsJsonObject();
        synchronized (store()) {
            queue.addProperty("queue_name", "Support desk");
        }
        try {
            LinphoneLauncherActivity launcher = Robolectric.buildActivity(LinphoneLauncherActivity.class).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertEquals(LinphoneActivity.class.getName(), next.getComponent().getClassName());
            LinphoneActivity main = Robolectric.buildActivity(LinphoneActivity.class, next).setup().get();
            NavigationView drawer = main.findViewById(R.id.navigation_view);
            assertEquals("Alice Adams", ((TextView) drawer.getHeaderView(0).findViewById(R.id.drawer_header_name)).getText().toString());
            // The first tab (contact center) shows the queues as the server has them now, read with the saved token.
            assertTrue(await(() -> texts(main.findViewById(R.id.nav_host_fragment)).contains("Support desk")));
        } finally {
            // The original name is put back so later reads of the queues see the value they had
            // before this test.
            synchronized (store()) {
                queue.addProperty("queue_name", "Support");
            }
        }
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheRequestRetried() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        String expired = ApiManager.accessToken;
        synchronized (store()) {
            // The token in use is deleted from the server's access table, so the next request with
            // it fails and has to trigger a refresh.
            tokens("access").remove(expired);
        }
        openFromDrawer(main, R.id.drawer_greetings);
        // Opening greetings sends a request with the session; its content appearing means the
        // retry with the new token succeeded.
        assertTrue(await(() -> texts(dialogRoot(main, "greetings")).contains("Vacation greeting")));
        // The refreshed token must replace the old one both in memory and in the encrypted
        // preferences under accesstoken.
        assertNotEquals(expired, ApiManager.accessToken);
        assertEquals(ApiManager.accessToken, SharedPreferencesUtility.getEncryptedPreferences(main).getString("accesstoken", null));
    }

    @Test
    public void sessionThatCannotBeRenewedGoesBackToLogin() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("carol@acme", "carol-pass-3");
        JsonObject carol = user("carol@acme");
        synchronized (store()) {
            // The administrator changed the password: the sessions end and the saved password no longer works.
            tokens("access").values().removeIf(t -> t.toString().contains("carol@acme"));
            // Refresh tokens are removed as well, so renewal by refresh fails along with the retry
            // using the saved password.
            tokens("refresh").values().removeIf(t -> t.toString().contains("carol@acme"));
            carol.addProperty("password", "changed-by-admin");
        }
        try {
            openFromDrawer(main, R.id.drawer_greetings);
            // Polls the queued intent without consuming it until the main screen has started
            // LoginActivity after every renewal path failed.
            assertTrue(await(() -> {
                Intent next = shadowOf(main).peekNextStartedActivity();
                return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
            }));
            assertLoggedOut(main);
        } finally {
            synchronized (store()) {
                // The original password is restored so later logins with it still work against the
                // same server.
                carol.addProperty("password", "carol-pass-3");
            }
        }
    }

    @Test
    public void logoutFromTheDrawerEndsTheSession() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        assertTrue(await(() -> LinphoneManager.getCore().getDefaultAccount().getState() == RegistrationState.Ok));
        // The portal JWT fetched after login is revoked on the server by the logout.
        assertTrue(await(() -> jti(main) != null));
        // Kept in a local so the server can be asked about this exact value after the logout.
        String jti = jti(main);
        stubserver.StubServer server = TestEnvironment.start();
        assertFalse(server.jwtRevoked(jti));
        main.openDrawer();
        // openFromDrawer first asserts that the logout entry is visible, then triggers it.
        openFromDrawer(main, R.id.drawer_logout);
        assertTrue(await(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The drawer logout is marked with the explicit_logout extra, which the forced logout test
        // does not check.
        assertTrue(next.getBooleanExtra("explicit_logout", false));
        assertLoggedOut(main);
        // Logout must also unregister the core's default account until it reaches Cleared.
        assertTrue(await(() -> LinphoneManager.getCore().getDefaultAccount().getState() == RegistrationState.Cleared));
        assertTrue(await(() -> server.jwtRevoked(jti)));
    }

    /**
     * Returns null both when nothing is stored and when the encrypted preferences cannot be
     * opened, so await keeps polling instead of failing.
     */
    private static String jti(Context context) {
        try {
            return SharedPreferencesUtility.getEncryptedPreferences(context).getString("jwt_jti_key", null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The session's tokens are gone and the next start asks for a login again. */
    private static void assertLoggedOut(Context context) throws Exception {
        assertNull(SharedPreferencesUtility.getEncryptedPreferences(context).getString("accesstoken", null));
        assertNull(SharedPreferencesUtility.getEncryptedPreferences(context).getString("refreshtoken", null));
        // Earlier started intents are discarded, so the intent read below is the launcher's own
        // and not one left by the main screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LinphoneLauncherActivity launcher = Robolectric.buildActivity(LinphoneLauncherActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps an entry of the main screen's drawer. */
    static void openFromDrawer(LinphoneActivity main, int item) {
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        assertTrue(drawer.getMenu().findItem(item).isVisible());
        // performIdentifierAction runs the item's action as a tap would, with no flags; the
        // visibility check before it fails the test if the entry is hidden.
        drawer.getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Returns the decor view of the dialog fragment shown under this tag, or null while the
     * fragment or its dialog does not exist yet.
     */
    static android.view.View dialogRoot(LinphoneActivity main, String tag) {
        androidx.fragment.app.DialogFragment f = (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getDialog() == null ? null : f.getDialog().getWindow().getDecorView();
    }

    // ---- the stub server's state (it exposes none): its store, token tables and users

    private static Object store() throws Exception {
        // TestEnvironment.start() returns the running server, as its use elsewhere shows; its st
        // field holds the tables read below.
        return field(TestEnvironment.start(), "st");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> tokens(String table) throws Exception {
        // Each token table is keyed by the token string, as the removal of the current access
        // token shows.
        return (Map<String, Object>) field(store(), table);
    }

    private static JsonObject user(String login) throws Exception {
        for (com.google.gson.JsonElement u : ((JsonObject) field(store(), "db")).getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("login").getAsString().equals(login)) return u.getAsJsonObject();
        }
        // Fails the test when no user has this login, instead of returning null.
        throw new AssertionError(login);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field declared in a
        // superclass is not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
