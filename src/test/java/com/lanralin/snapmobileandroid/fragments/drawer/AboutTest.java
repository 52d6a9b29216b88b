/*
 * Tests the items of alice's (101) navigation drawer and compares their effects with the test
 * server's state. The about sheet's versions and link are checked, and a log submission must add a
 * push row and start a mail chooser. The custom web page must load with a token the server issued
 * to alice, and profile edits must be saved. open logs in and then calls sheet. sheet taps a
 * drawer item and waits until the fragment with the given tag has a view. The profile test logs in
 * once and calls sheet in each round.
 */
package com.lanralin.snapmobileandroid.fragments.drawer;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static com.lanralin.snapmobileandroid.fragments.ServerState.rows;
import static com.lanralin.snapmobileandroid.fragments.ServerState.s;
import static com.lanralin.snapmobileandroid.fragments.ServerState.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.fragments.ServerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** About, feedback, the custom web page and the profile, from alice's (101) drawer. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Set by open or by a direct logIn; sheet needs it set first.
     */
    private LinphoneActivity main;

    private View open(int item, String tag) throws Exception {
        main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        return sheet(item, tag);
    }

    private View sheet(int item, String tag) throws Exception {
        main.openDrawer();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        assertTrue(await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null));
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void aboutShowsTheVersionsAndOpensThePrivacyPolicy() throws Exception {
        View about = open(R.id.drawer_about, "about");
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        // The message argument shows all of the sheet's texts if the version line is missing.
        assertTrue(texts(about), texts(about).contains(main.getString(R.string.version) + ": " + version));
        assertTrue(texts(about), texts(about).contains(main.getString(R.string.voice_version) + ": 1"));
        about.findViewById(R.id.fragment_about_corp).performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // Tapping the corp link starts a VIEW intent to an https address, read from the activity's
        // shadow.
        assertTrue(browse.getDataString().startsWith("https://"));
    }

    @Test
    public void submittedLogsReachTheServerAndAreMailedToFeedback() throws Exception {
        // Counted before login: the submission is expected to add exactly one push row with an
        // empty device_token.
        int before = rows("push", p -> s(p, "device_token").isEmpty()).size();
        View about = open(R.id.drawer_about, "about");
        about.findViewById(R.id.fragment_about_submit_layout).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_Text) != null));
        android.app.Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialog_edit_Text)).setText("my-problem");
        name.findViewById(R.id.dialog_ok_button).performClick();
        assertTrue(await(() -> {
            try {
                return rows("push", p -> s(p, "device_token").isEmpty()).size() == before + 1;
            } catch (Exception e) {
                return false;
            }
        }));
        // The new row is taken at index before, which assumes the table grows at its end.
        assertEquals("sip:101m@acme.example", s(rows("push", p -> s(p, "device_token").isEmpty()).get(before), "device"));
        Intent[] chooser = new Intent[1];
        // The chooser is started through the application, so it is read from the application's
        // shadow. The one-element array lets the lambda store it, because lambdas can capture only
        // effectively final locals.
        assertTrue(await(() -> (chooser[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the SEND intent as its EXTRA_INTENT.
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@acme.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The attachment is named after the text typed in the dialog, plus ".txt".
        assertTrue(String.valueOf(mail.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("my-problem.txt"));
    }

    @Test
    public void theCustomWebPageOpensWithASessionOfTheUser() throws Exception {
        View page = open(R.id.drawer_iframe, "iframe");
        assertEquals("Wallboard", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        WebView web = page.findViewById(R.id.web_view);
        assertTrue(await(() -> shadowOf(web).getLastLoadedUrl() != null));
        String url = shadowOf(web).getLastLoadedUrl();
        // The token must have three dot-separated base64url segments, header, claims and
        // signature, and further query parameters must follow it.
        assertTrue(url, url.matches("https://localhost/wallboard\\?jwt=[\\w-]+\\.[\\w-]+\\.[\\w-]+&.*"));
        // The token is one the server issued to alice.
        String claims = new String(java.util.Base64.getUrlDecoder().decode(url.replaceAll(".*jwt=[^.]+\\.([^.]+)\\..*", "$1")));
        // The jti claim is pulled out by regex and must be a key in the server's map of issued
        // tokens.
        assertTrue(claims, claims.contains("\"sub\":\"101@acme.example\"") && ServerState.jwtIssued(claims.replaceAll(".*\"jti\":\"([^\"]+)\".*", "$1")));
    }

    @Test
    public void editedProfileIsSavedOnTheServer() throws Exception {
        main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        // The second round writes back "Alice", so the user row ends as it began and the save is
        // seen to change the name both ways.
        for (String first : new String[] {"Alicia", "Alice"}) {
            View profile = sheet(R.id.drawer_edit_profile, "edit_profile");
            ((EditText) profile.findViewById(R.id.profile_first_name)).setText(first);
            ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_bar_submit, 0);
            assertTrue(await(() -> {
                try {
                    // The server row must show the new name; read exceptions count as not yet.
                    return s(user("101"), "first_name").equals(first);
                } catch (Exception e) {
                    return false;
                }
            }));
            TextView header = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.drawer_header_name);
            // The drawer header shows the first name followed by "Adams", refreshed after saving.
            assertTrue(await(() -> header.getText().toString().equals(first + " Adams")));
            // Saving closes the editor, so the next round's sheet call opens a fresh one.
            assertTrue(await(() -> main.getSupportFragmentManager().findFragmentByTag("edit_profile") == null));
        }
    }
}
