/*
 * Drives the answering-rules sheet through the real activity and checks what it shows against the
 * rule rows the server holds for user 101. Each test first calls open, which logs in, picks the
 * drawer entry and waits for the fragment's list. The tests then compare the list's attached rows
 * (shownOrder, row) with server rows (serverOrder, rule). Server checks go through server(), which
 * polls and counts a RuntimeException as "not yet", since rule() throws until its row exists. The
 * drag test builds a long press and a series of moves with touch, idling the main looper between
 * events so the list's drag handling runs.
 */
package com.lanralin.snapmobileandroid.fragments.drawer;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static com.lanralin.snapmobileandroid.fragments.ServerState.rows;
import static com.lanralin.snapmobileandroid.fragments.ServerState.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.repositories.AnsweringRuleRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** The answering rules sheet of the drawer against alice's (101) rules on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AnsweringRulesTest {
    /**
     * Both fields are set by open and replaced on every call, so the row helpers only work after a
     * test has called open.
     */
    private LinphoneActivity main;
    private RecyclerView list;

    /**
     * Default login; serverOrder and rule filter rows by user 101, so they assume this account is
     * that user.
     */
    private void open() throws Exception {
        open("alice@acme", "alice-pass-1");
    }

    private void open(String username, String password) throws Exception {
        main = TestEnvironment.logIn(username, password);
        main.openDrawer();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_answering_rules, 0);
        // The wait also requires the fragment to belong to this activity and its list to be shown;
        // a static instance left by an earlier test would otherwise pass a plain null check.
        assertTrue(await(() -> AnsweringRuleFragment.instance != null && AnsweringRuleFragment.instance.getActivity() == main && AnsweringRuleFragment.instance.rootView != null
                && AnsweringRuleFragment.instance.rootView.findViewById(R.id.answeringRuleDynamicListView).isShown()));
        list = AnsweringRuleFragment.instance.rootView.findViewById(R.id.answeringRuleDynamicListView);
    }

    /** Rule names in the server's priority order, "*" under its shown name. */
    private List<String> serverOrder() throws Exception {
        List<JsonObject> rules = rows("answerrules", r -> s(r, "user").equals("101"));
        // Ascending priority, so the lowest number comes first; List.sort is stable, so equal
        // priorities keep the server's row order.
        rules.sort((a, b) -> Integer.compare(a.get("priority").getAsInt(), b.get("priority").getAsInt()));
        List<String> names = new ArrayList<>();
        // The catch-all time frame "*" is listed as "Default", matching the name the sheet prints
        // for it.
        for (JsonObject r : rules) names.add(s(r, "time_frame").equals("*") ? "Default" : s(r, "time_frame"));
        return names;
    }

    private List<String> shownOrder() {
        List<String> names = new ArrayList<>();
        // Reads only attached children, so the result is the on-screen order of the rows currently
        // laid out, not the adapter's full data.
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.answering_rule_item_name)).getText().toString());
        return names;
    }

    /**
     * Returns null when no attached row has the name; tests wait for a non-null row before
     * clicking it.
     */
    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.answering_rule_item_name)).getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * A RuntimeException from the condition, such as rule()'s failure before its row exists,
     * counts as false so await keeps polling instead of failing.
     */
    private static boolean server(Supplier<Boolean> condition) throws Exception {
        return await(() -> {
            try {
                return condition.get();
            } catch (RuntimeException e) {
                return false;
            }
        });
    }

    private JsonObject rule(String name) {
        try {
            // get(0) throws when the user has no rule with that time frame, and checked read
            // errors are rethrown unchecked; both end up as "false" inside server().
            return rows("answerrules", r -> s(r, "user").equals("101") && s(r, "time_frame").equals(name)).get(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void touch(int action, long down, float x, float y) {
        // Every event of one gesture passes the same down time with the current event time, so the
        // list treats them as one gesture; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void listsTheRulesInPriorityOrder() throws Exception {
        open();
        List<String> expected = serverOrder();
        assertTrue(shownOrder() + " vs " + expected, await(() -> shownOrder().equals(expected)));
        for (String name : expected) {
            // The shown "Default" is mapped back to "*" to find its row; the status icon must be
            // visible exactly when the rule's enable field is "no".
            boolean disabled = s(rule(name.equals("Default") ? "*" : name), "enable").equals("no");
            assertEquals(name, disabled, row(name).findViewById(R.id.answering_rule_item_status).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void draggingARuleDownReordersThemOnTheServer() throws Exception {
        // The sheet shows the rules read last first; a drag before its own read lands would be saved in the old order.
        Object shownLast = AnsweringRuleRepository.instance == null ? null : AnsweringRuleRepository.instance.store.rulesLiveData.getValue();
        open();
        List<String> before = serverOrder();
        // The identity check against shownLast rejects the list kept from before the sheet opened.
        assertTrue(await(() -> AnsweringRuleFragment.instance.rules != null && AnsweringRuleFragment.instance.rules != shownLast && shownOrder().equals(before)));
        // A read still in flight (an earlier test's, answered late) would replace the list during the drag: none lands for a second.
        Object[] seen = {AnsweringRuleFragment.instance.rules};
        // since restarts whenever the fragment's rules reference changes, so the wait ends only
        // after 1000 ms with no new list; a late read landing at 400 ms pushes the end to at least
        // 1400 ms.
        long[] since = {System.currentTimeMillis()};
        assertTrue(await(() -> {
            if (AnsweringRuleFragment.instance.rules != seen[0]) {
                seen[0] = AnsweringRuleFragment.instance.rules;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 1000 && shownOrder().equals(before);
        }));
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // Touch point at the centre of the first row, in the list's own coordinates.
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        // Holding past the long-press timeout starts the drag; without it the moves below would be
        // read as a scroll.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Moves in eighths of the second row's height up to 1.2 heights: a 100 px row gives dy =
        // 0, 12.5, … 112.5, ten moves, ending past the second row so the first settles below it.
        for (float dy = 0; dy <= second.getHeight() * 1.2f; dy += second.getHeight() / 8f) {
            touch(MotionEvent.ACTION_MOVE, down, x, y + dy);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        touch(MotionEvent.ACTION_UP, down, x, y + second.getHeight() * 1.2f);
        List<String> expected = new ArrayList<>(before);
        // Expected order moves the first rule to second place: [A, B, C] becomes [B, C] then [B,
        // A, C].
        expected.add(1, expected.remove(0));
        // The checked exception from serverOrder is wrapped so server() treats a failed read as
        // not yet matching.
        assertTrue(server(() -> {
            try {
                return serverOrder().equals(expected);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        // After the server agrees, the sheet must show the same order once its list is read again.
        assertTrue(await(() -> shownOrder().equals(expected)));
    }

    @Test
    public void aRuleShowsItsActionsAndSchedule() throws Exception {
        open();
        assertTrue(await(() -> row("Business Hours") != null));
        // Opening a rule shows its detail sheet, found by the "answering_rule_info" tag once its
        // view exists.
        row("Business Hours").performClick();
        assertTrue(await(() -> main.getSupportFragmentManager().findFragmentByTag("answering_rule_info") != null
                && main.getSupportFragmentManager().findFragmentByTag("answering_rule_info").getView() != null));
        View info = main.getSupportFragmentManager().findFragmentByTag("answering_rule_info").getView();
        String shown = texts(info);
        // Expected fragments of the detail text; the second Friday entry shows that two time
        // ranges on one day are joined by a newline.
        for (String part : new String[] {"Business Hours", main.getString(R.string.answering_rules_sim_ring), "101 2125550101",
                main.getString(R.string.answering_rules_forward_busy), main.getString(R.string.answering_rules_forward_calls_to) + " vmail_101",
                "Monday", "09:00 AM to 05:00 PM", "Friday", "09:00 AM to 01:00 PM\n02:00 PM to 05:00 PM", "Every week"}) {
            assertTrue(part + " in\n" + shown, shown.contains(part));
        }
    }

    @Test
    public void aCustomRuleCountsItsSchedules() throws Exception {
        open("carol@acme", "carol-pass-3");
        assertTrue(await(() -> row("Lunch Cover") != null));
        row("Lunch Cover").performClick();
        assertTrue(await(() -> main.getSupportFragmentManager().findFragmentByTag("answering_rule_info") != null
                && main.getSupportFragmentManager().findFragmentByTag("answering_rule_info").getView() != null));
        String shown = texts(main.getSupportFragmentManager().findFragmentByTag("answering_rule_info").getView());
        // The counts in brackets mean this rule has one day-of-week schedule and one
        // specific-dates schedule.
        for (String part : new String[] {main.getString(R.string.time_frame_dow) + " (1)", main.getString(R.string.answering_rules_specific_dates) + " (1)"}) {
            assertTrue(part + " in\n" + shown, shown.contains(part));
        }
    }

    @Test
    public void disablingAndEnablingARuleReachTheServer() throws Exception {
        open();
        assertTrue(await(() -> row("Office Closure") != null));
        // First pass disables the rule and the second enables it again, so the server row ends as
        // it started; the assert below expects it to start enabled.
        for (String state : new String[] {"no", "yes"}) {
            row("Office Closure").performClick();
            assertTrue(await(() -> main.getSupportFragmentManager().findFragmentByTag("answering_rule_info") != null
                    && main.getSupportFragmentManager().findFragmentByTag("answering_rule_info").getView() != null));
            AnsweringRuleInfoFragment info = (AnsweringRuleInfoFragment) main.getSupportFragmentManager().findFragmentByTag("answering_rule_info");
            // Before the toggle the sheet shows the state the rule has now: "active" on the first
            // pass, "disabled" on the second.
            assertEquals(main.getString(state.equals("no") ? R.string.active : R.string.disabled), info.statusText.getText().toString());
            ((Toolbar) info.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_bar_disable, 0);
            assertEquals(main.getString(state.equals("no") ? R.string.disabled : R.string.active), info.statusText.getText().toString());
            // The status icon is checked by the drawable resource it was made from.
            assertEquals(state.equals("no") ? R.drawable.ic_ns_rule_disabled_16dp : R.drawable.ic_rule_active, shadowOf(info.statusImage.getDrawable()).getCreatedFromResId());
            assertTrue(state, server(() -> s(rule("Office Closure"), "enable").equals(state)));
            // The list row's status icon must follow the new state: visible when disabled, gone
            // when enabled.
            assertTrue(await(() -> row("Office Closure").findViewById(R.id.answering_rule_item_status).getVisibility() == (state.equals("no") ? View.VISIBLE : View.GONE)));
            // Waiting until the tag is gone keeps the next pass from finding the closing sheet
            // instead of a fresh one.
            info.dismiss();
            assertTrue(await(() -> main.getSupportFragmentManager().findFragmentByTag("answering_rule_info") == null));
        }
    }
}
