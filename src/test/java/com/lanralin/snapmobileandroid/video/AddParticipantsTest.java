package com.lanralin.snapmobileandroid.video;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static com.lanralin.snapmobileandroid.video.MeetingsTest.awaitFragment;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.fragments.AddParticipantsFragment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.ViewParticipantsFragment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A chat group's participants: adding a coworker from the group's menu. */
@RunWith(RobolectricTestRunner.class)
public class AddParticipantsTest {
    @Test
    public void addedCoworkerJoinsTheGroupOnTheServer() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = TestEnvironment.logIn("alice@acme", "alice-pass-1");
        // A conversation with Bob, to which Alice adds Carol.
        ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), "object=message&action=create&domain=acme.example&user=101&format=json"
                + "&session_id=g-lunch&destination=102&message=Lunch%3F", new MutableInteger(), "test");
        TabLayout tabs = TabFragment.tabLayout;
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.getTabCount() > 0));
        for (int i = 0; i < tabs.getTabCount(); i++) if (main.getString(R.string.title_chat).contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).view.performClick();
        assertTrue(await(() -> main.findViewById(R.id.chat_list) != null && main.findViewById(R.id.chat_list).isShown()));
        tap(main.findViewById(R.id.chat_list), "Lunch?");
        Menu menu = main.toolbar.getMenu();
        String participants = main.getString(R.string.participants);
        assertTrue(await(() -> item(menu, participants) >= 0));
        menu.performIdentifierAction(item(menu, participants), 0);

        ViewParticipantsFragment members = awaitFragment(main, ViewParticipantsFragment.class);
        members.getView().findViewById(R.id.view_participants_add).performClick();
        AddParticipantsFragment add = awaitFragment(main, AddParticipantsFragment.class);
        System.out.println("DBG add=" + texts(add.getView()));
        RecyclerView users = add.getView().findViewById(R.id.all_users_rv);
        assertTrue(await(() -> texts(users).contains("Carol Chen")));
        tap(users, "Carol Chen");
        add.getView().findViewById(R.id.add_participants_done).performClick();
        assertTrue(await(() -> server.table("sessions").matches("(?s).*\"session_id\":\"g-lunch\"[^}]*\"103@acme.example\".*")));
    }

    private static int item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i).getItemId();
        return -1;
    }

    /** Taps the row showing the text once the list has laid it out. */
    private static void tap(RecyclerView list, String text) throws Exception {
        assertTrue(text, await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            return texts(list).contains(text);
        }));
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) list.getChildAt(i).performClick();
    }
}
