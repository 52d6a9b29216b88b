package com.lanralin.snapmobileandroid.video;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static com.lanralin.snapmobileandroid.video.MeetingsTest.awaitFragment;
import static com.lanralin.snapmobileandroid.video.MeetingsTest.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanralin.snapmobileandroid.databinding.ItemContactDetailsBinding;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import org.robolectric.shadows.ShadowDialog;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.iotumVideo.fragments.MeetingRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Premium video (Carol's UI config): her meeting room on the Meetings tab. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRoomTest {
    @Test
    public void meetingRoomTabShowsMyRoomAndStartsAMeetingInIt() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = TestEnvironment.logIn("carol@acme", "carol-pass-3");
        MeetingRoom room = openTab(main, MeetingRoom.class);
        String link = server.url() + "/video?id=room-103";
        TextView shown = room.getView().findViewById(R.id.txt_meeting_link);
        assertTrue(await(() -> link.contentEquals(shown.getText())));
        clickText(room.getView(), main.getString(R.string.dial_in));
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing()));
        String sheet = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(sheet, sheet.contains("Carol Chen " + main.getString(R.string.user_meeting_room))
                && sheet.contains("+12125550170") && sheet.matches("(?s).*" + main.getString(R.string.access_code) + " \\d{6}\n.*")
                && sheet.matches("(?s).*" + main.getString(R.string.moderator_pin) + " \\d{4}\n.*"));
        ShadowDialog.getLatestDialog().dismiss();

        clickText(room.getView(), main.getString(R.string.start_meeting));
        assertEquals(link, browserOpened(main).getDataString());
    }

    @Test
    public void meetingWithAContactStartsAConferenceWithThem() throws Exception {
        StubServer server = TestEnvironment.start();
        LinphoneActivity main = TestEnvironment.logIn("carol@acme", "carol-pass-3");
        TabLayout tabs = TabFragment.tabLayout;
        for (int i = 0; i < tabs.getTabCount(); i++) if (main.getString(R.string.title_contacts).contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        assertTrue(await(() -> main.findViewById(R.id.contact_data_view) != null && texts(main.findViewById(R.id.contact_data_view)).contains("Bob Brown")));
        RecyclerView contacts = main.findViewById(R.id.contact_data_view);
        for (int i = 0; i < contacts.getChildCount(); i++) if (texts(contacts.getChildAt(i)).contains("Bob Brown")) contacts.getChildAt(i).performClick();
        // The meeting button of Bob's extension row.
        assertTrue(await(() -> meetingButton(main.getWindow().getDecorView()) != null));
        meetingButton(main.getWindow().getDecorView()).performClick();

        Intent open = browserOpened(main);
        JsonObject conference = JsonParser.parseString(server.table("conferences")).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(conference.toString(), conference.get("participants").toString().contains("bob@acme.example"));
        assertEquals(conference.get("meeting_link").getAsString(), open.getDataString());
    }

    /** The link the activity opened in the browser (passing over other screens it started, e.g. a permission request). */
    private static Intent browserOpened(LinphoneActivity main) throws Exception {
        Intent[] open = new Intent[1];
        assertTrue(await(() -> (open[0] = shadowOf(main).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(open[0].getAction())));
        return open[0];
    }

    private static View meetingButton(View view) {
        ViewDataBinding row = DataBindingUtil.getBinding(view);
        if (row instanceof ItemContactDetailsBinding && ((ItemContactDetailsBinding) row).starRelativeLayout.isShown()) return ((ItemContactDetailsBinding) row).starRelativeLayout;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = meetingButton(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the Meetings tab and waits for its page. */
    static <T extends androidx.fragment.app.Fragment> T openTab(LinphoneActivity main, Class<T> page) throws Exception {
        assertTrue(await(() -> TabFragment.tabLayout != null && TabFragment.tabLayout.isShown()));
        TabLayout tabs = TabFragment.tabLayout;
        for (int i = 0; i < tabs.getTabCount(); i++) if (main.getString(R.string.title_meetings).contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        // The pager's scroll animation doesn't run here: it is ended where it was heading.
        ViewPager2 pager = TabFragment.getInstance().viewPager;
        pager.setCurrentItem(pager.getCurrentItem(), false);
        return awaitFragment(main, page);
    }
}
