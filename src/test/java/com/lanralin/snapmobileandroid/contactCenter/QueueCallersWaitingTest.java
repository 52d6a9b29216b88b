/*
 * Logs in as alice and checks the callers-waiting page of a queue's details against what the
 * portal socket delivers. Support's row counts one caller, and its first tab lists that caller
 * with their number. Going back and opening Sales then shows the empty view, and the tab label
 * carries no count.
 */
package com.lanralin.snapmobileandroid.contactCenter;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.contactCenter.ContactCenterTest.details;
import static com.lanralin.snapmobileandroid.contactCenter.ContactCenterTest.row;
import static com.lanralin.snapmobileandroid.contactCenter.ContactCenterTest.subtitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;

/** A queue's callers waiting, as the portal socket sends them (a process of its own: no earlier session's socket). */
@RunWith(RobolectricTestRunner.class)
public class QueueCallersWaitingTest {
    @Test
    public void callersWaitingListsTheCallersTheServerHoldsInTheQueue() throws Exception {
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        View root = main.getWindow().getDecorView();
        // Row subtitles begin with this label followed by the count and a space, so Support with
        // one caller starts with the label plus " 1 ".
        String waiting = main.getString(R.string.waiting);
        // Support's row says one caller waits; its details' first page lists them, as the portal socket sends them.
        assertTrue(await(() -> row(root, "Support") != null && subtitle(row(root, "Support")).startsWith(waiting + " 1 ")));
        row(root, "Support").performClick();
        // The row lookup searches the whole window, so it finds the caller's row once the details
        // page has filled its list.
        assertTrue(await(() -> details(main) != null && row(root, "Ivy Ito") != null));
        assertEquals("2125550121", subtitle(row(root, "Ivy Ito")));
        assertTrue(await(() -> (waiting + " (1)").equals(details(main).tabLayout.getTabAt(0).getText().toString())));

        // Sales has nobody waiting: its page shows none of Support's callers.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(await(() -> row(root, "Sales") != null));
        row(root, "Sales").performClick();
        // The check on queueName stops a still-showing Support page from passing. The empty view
        // is looked up under the list's grandparent, and it must actually be shown.
        assertTrue(await(() -> details(main) != null && "Sales".equals(details(main).queue.queueName)
                && details(main).getView().findViewById(R.id.callers_waiting_list) != null && ((View) details(main).getView().findViewById(R.id.callers_waiting_list).getParent().getParent()).findViewById(R.id.empty_view).isShown()));
        // The lookup is window-wide, so Support's caller must be gone from every view, not just
        // Sales' list.
        assertEquals(null, row(root, "Ivy Ito"));
        assertEquals(waiting, details(main).tabLayout.getTabAt(0).getText().toString());
    }
}
