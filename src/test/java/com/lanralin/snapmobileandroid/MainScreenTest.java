/*
 * Drives the main screen after a real login through TestEnvironment and checks what it shows.
 * Tests reach shared screen state through TabFragment's static tabLayout and getInstance(). They
 * wait with TestEnvironment.await, which idles the main looper until a condition holds, and they
 * read the screen with texts or textViews. withUiConfig edits the server's UI config in place by
 * reflection for the length of one step. open taps a drawer entry and returns the window of the
 * dialog it shows. setNetwork fakes connectivity changes through the ConnectivityManager shadow
 * and a broadcast.
 */
package com.lanralin.snapmobileandroid;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The main screen after login: its tabs, its drawer, the toolbar's agent status chip and the network banner. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void tabsFollowTheUiConfigAndOpenTheirPages() throws Exception {
        Map<String, String> config = new LinkedHashMap<>();
        config.put("MOBILE_ANDROID_SHOW_VOICEMAIL", "no");
        // The config goes back to its old values as soon as login returns. Whatever the screen
        // shows afterwards must therefore come from what the app fetched during login.
        LinphoneActivity main = withUiConfig(config, () -> TestEnvironment.logIn("alice@acme", "alice-pass-1"));
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.isShown()));
        TabLayout tabs = TabFragment.tabLayout;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        // With voicemail switched off, these six tabs remain in this order. "More" at index 5 is a
        // tab that opens the drawer, not a page.
        assertEquals(Arrays.asList(main.getString(R.string.title_contact_center), main.getString(R.string.title_contacts),
                main.getString(R.string.title_chat), main.getString(R.string.title_meetings), main.getString(R.string.title_call_history),
                main.getString(R.string.title_more)), titles);

        // Each tab opens its own page (the chat page titled in the toolbar); "More" opens the drawer and keeps the page.
        tabs.getTabAt(3).select();
        // pageShown finds the page through the pager's fragment tag. The check is on the fragment
        // actually displayed, not only on the selected tab.
        assertTrue(await(() -> pageShown(main) instanceof com.lanralin.snapmobileandroid.video.fragments.VideoMeetingsFragment));
        tabs.getTabAt(4).select();
        assertTrue(await(() -> pageShown(main) instanceof com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment));
        tabs.getTabAt(2).select();
        assertTrue(await(() -> pageShown(main) instanceof com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment
                && String.valueOf(main.getSupportActionBar().getTitle()).equals(main.getString(R.string.title_chat))));
        androidx.drawerlayout.widget.DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        tabs.getTabAt(5).select();
        // The drawer slides in as frames are drawn: let a second pass and draw one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        main.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
        // Selecting "More" leaves the pager on index 2, the chat page selected just before it.
        assertTrue(await(() -> TabFragment.getInstance().viewPager.getCurrentItem() == 2));
    }

    /** On a phone's screen, drawn as a device draws text. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabTitlesShowWholeAndToolbarActionsReadLight() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.isShown()));
        TabLayout tabs = TabFragment.tabLayout;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The first shown text view inside the tab's view is taken as its title. get(0) throws
            // if the tab shows none.
            TextView title = textViews(tabs.getTabAt(i).view, new ArrayList<>()).get(0);
            // Each title must sit on exactly one line with zero ellipsized characters. The failure
            // message is the title text.
            assertTrue(title.getText().toString(), title.getLayout().getLineCount() == 1 && title.getLayout().getEllipsisCount(0) == 0);
        }
        // The contacts page's actions, as the toolbar's title.
        tabs.getTabAt(1).select();
        // Waits until the contacts page has put two action items in the toolbar.
        // ActionMenuItemView is the view a toolbar uses for a menu item shown as an action.
        assertTrue(await(() -> textViews(main.toolbar, new ArrayList<>()).stream().filter(t -> t instanceof ActionMenuItemView).count() == 2));
        // Every shown toolbar action must be drawn in plain white.
        for (TextView action : textViews(main.toolbar, new ArrayList<>())) if (action instanceof ActionMenuItemView) assertEquals(Color.WHITE, action.getCurrentTextColor());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        Map<String, String> config = new LinkedHashMap<>();
        config.put("MOBILE_ANDROID_IFRAME_NAME", "Wallboard");
        config.put("MOBILE_ANDROID_IFRAME_URL", "https://wallboard.acme.example/?jwt=JWT_TOKEN");
        LinphoneActivity main = withUiConfig(config, () -> TestEnvironment.logIn("alice@acme", "alice-pass-1"));
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        // The drawer entry takes its title from the configured iframe name.
        assertEquals("Wallboard", drawer.getMenu().findItem(R.id.drawer_iframe).getTitle().toString());

        // The expected line is the version label, ": " and the installed package's versionName.
        String version = main.getString(R.string.version) + ": " + main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertTrue(texts(open(main, R.id.drawer_about, "about")).contains(version));
        View greetings = open(main, R.id.drawer_greetings, "greetings");
        // Greetings and answering rules arrive from the server after the dialog opens, so these
        // checks wait. The about text is checked at once.
        assertTrue(await(() -> texts(greetings).contains("Vacation greeting")));
        View rules = open(main, R.id.drawer_answering_rules, "answering_rules");
        assertTrue(await(() -> texts(rules).contains("Business Hours")));
        View page = open(main, R.id.drawer_iframe, "iframe");
        assertTrue(texts(page).contains("Wallboard"));
        WebView web = page.findViewById(R.id.web_view);
        assertTrue(await(() -> shadowOf(web).getLastLoadedUrl() != null));
        // The loaded URL keeps the configured prefix, but the JWT_TOKEN placeholder has been
        // replaced by a token value.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://wallboard.acme.example/?jwt=ey"));
    }

    @Test
    public void agentStatusChipShowsOnTheContactCenterTabOnly() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        View chip = main.findViewById(R.id.user_agent_status_chip);
        // The chip must be shown with non-blank text. The lit status LED marks a registration that
        // is up.
        assertTrue(await(() -> chip.isShown() && texts(chip).trim().length() > 0));
        assertTrue(main.findViewById(R.id.status_led).isActivated());
        TabFragment.tabLayout.getTabAt(1).select();
        assertTrue(await(() -> !chip.isShown()));
        TabFragment.tabLayout.getTabAt(0).select();
        assertTrue(await(chip::isShown));
    }

    @Test
    public void bannerShowsWhileTheNetworkIsLost() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("carol@acme", "carol-pass-3");
        View banner = main.findViewById(R.id.network_banner);
        // The banner is hidden while the network is up.
        assertFalse(banner.isShown());
        setNetwork(main, false);
        assertTrue(await(banner::isShown));
        // While offline, the registration light is hidden, not just unlit.
        assertFalse(main.findViewById(R.id.status_led).isShown());
        setNetwork(main, true);
        assertTrue(await(() -> !banner.isShown()));
        // The core registers again, and the registration light comes back lit.
        View led = main.findViewById(R.id.status_led);
        assertTrue(await(() -> led.isShown() && led.isActivated()));
    }

    private static void setNetwork(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both cases report Wi-Fi with subtype 0 and mark the network available. Only the detailed
        // state and the state change between connected and disconnected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The shadow call changes only what later queries return. This broadcast is what reaches
        // receivers listening for CONNECTIVITY_ACTION.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The shown text views of a tree. */
    private static List<TextView> textViews(View view, List<TextView> found) {
        // Only shown text views are added, but the walk still goes into hidden groups. Their
        // children fail isShown as well, so nothing under a hidden parent is added.
        if (view.isShown() && view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) textViews(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    /** The page the tab pager shows now. */
    private static androidx.fragment.app.Fragment pageShown(LinphoneActivity main) {
        TabFragment tabs = TabFragment.getInstance();
        // FragmentStateAdapter tags each page fragment "f" plus its item id. The lookup gives null
        // until the page is attached, which the callers' await tolerates.
        return tabs.getChildFragmentManager().findFragmentByTag("f" + tabs.adapter.getItemId(tabs.viewPager.getCurrentItem()));
    }

    /** Taps a drawer entry and returns the window of the screen it opens. */
    private static View open(LinphoneActivity main, int item, String tag) throws Exception {
        // Dialogs left open by an earlier open call are dismissed first. The tag lookup below then
        // sees only the new one.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) ((DialogFragment) f).dismissNow();
        }
        // The drawer opens first, as it would for a user. performIdentifierAction then runs the
        // item's handler the way a tap would.
        main.openDrawer();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        assertTrue(await(() -> {
            DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        }));
        // The decor view returned belongs to the dialog's window, not the activity's.
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /**
     * A step that may throw checked exceptions and returns what it produced, such as the screen
     * after login.
     */
    interface Step<T> { T run() throws Exception; }

    /** Runs a step while the server's UI config (as its administrator set it) holds these values. */
    private static <T> T withUiConfig(Map<String, String> values, Step<T> step) throws Exception {
        // Reaches the server's private fields "st" and "db" by reflection. Renaming either field
        // breaks this helper only at run time.
        Object store = field(TestEnvironment.start(), "st");
        JsonObject config = ((JsonObject) field(store, "db")).getAsJsonObject("uiconfig");
        Map<String, JsonElement> before = new HashMap<>();
        // Changes are made, and later undone, while holding the store's monitor. Server code that
        // synchronizes on the same object sees either all of them or none.
        synchronized (store) {
            values.forEach((key, value) -> {
                // The old value is saved before it is overwritten. A key that was absent saves
                // null.
                before.put(key, config.get(key));
                config.addProperty(key, value);
            });
        }
        try {
            return step.run();
        } finally {
            synchronized (store) {
                before.forEach((key, value) -> {
                    // Keys that were absent are removed, not set to null. The config gets back its
                    // exact earlier shape even when the step threw.
                    if (value == null) config.remove(key);
                    else config.add(key, value);
                });
            }
        }
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
