/*
 * Supplies the pages of a ViewPager2 tab strip, building each page from feature flags that User
 * reads through the stored Context. Pages sit in a fixed order (call center, contacts, voicemail,
 * chat, one meetings page, call history), and a disabled feature takes no slot. getPageTabPosition
 * gives each page the count of enabled pages before it, or -1 when its feature is off.
 * getItemCount counts the same flags and adds one trailing blank page, and createFragment compares
 * the requested position against every computed slot. Nothing is cached, so the count and the
 * positions follow the flags as they are at the time of each call.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanralin.snapmobileandroid.contactCenter.fragments.ContactCenterFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.DialerFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.VoicemailFragment;
import com.lanralin.snapmobileandroid.iotumVideo.fragments.MeetingRoom;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingsFragment;

import java.util.ArrayList;

/**
 * Positions are never stored; when the pager asks for the count or for a fragment, both answers
 * are derived anew from User flags.
 */
public class TabFragmentAdapter extends FragmentStateAdapter {

    // Page identifiers passed to getPageTabPosition
    private static final int CALLCENTER = 0;
    private static final int CONTACTCENTER = 1;
    private static final int VOICEMAIL = 2;
    private static final int CHAT = 3;
    private static final int IOTUMVIDEO = 4;
    private static final int CALL_HISTORY = 5;
    private static final int MORE_POPUP = 6;
    private static final int DIALER = 7;
    /**
     * Only a switch key for getPageTabPosition; the page it names is placed by counting flags, not
     * at position 15.
     */
    private static final int VIDEO = 15;

    /**
     * Handed to every User flag lookup, and read again on each count and position call.
     */
    public final Context context;

    public TabFragmentAdapter(@NonNull FragmentManager fm, @NonNull Lifecycle lifecycle, Context context) {
        super(fm, lifecycle);
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        // Flags go in page order; at most one of the two meetings entries can be true, so the
        // meetings slot is counted once.
        ArrayList<Boolean> booleanArray = new ArrayList<>();

        boolean isCallCenterEnabled = User.callCenterEnabled(context);
        boolean isContactsEnabled = User.contactsEnabled(context);
        boolean isVoicemailEnabled = User.voicemailEnabled(context);
        boolean isChatEnabled = User.chatEnabled(context);
        boolean isVideoEnabled = User.videoEnabled(context);
        boolean isIotumVideoEnabled = User.iotumVideoEnabled(context);
        boolean callHistoryEnabled = User.callHistoryEnabled(context);


        booleanArray.add(isCallCenterEnabled);
        booleanArray.add(isContactsEnabled);
        booleanArray.add(isVoicemailEnabled);
        booleanArray.add(isChatEnabled);
        // Premium video's page takes the video meetings page's place after chat.
        booleanArray.add(isVideoEnabled && !isIotumVideoEnabled);
        booleanArray.add(isIotumVideoEnabled);
        booleanArray.add(callHistoryEnabled);

        // Example: call center off, contacts and voicemail on, chat off, video on, iotum video off
        // and call history on gives 4 enabled pages. That reports 5 pages, positions 0 to 4, with
        // the blank page last.
        int pages = countEnabled(booleanArray);
        // With nothing enabled the pager still gets two pages: the DIALER slot, which is 0 only
        // when User.allMainTabsDisabled holds, and the blank page that MORE_POPUP then places at
        // 1.
        if (pages > 0) {
            return pages + 1;
        } else
            return 2;
    }

    @Override
    public final Fragment createFragment(int position) {
        // Each slot is -1 when its feature is off, and the pager never asks for -1, so disabled
        // pages cannot match below.
        int CALL_CENTER_PAGE = getPageTabPosition(CALLCENTER);
        int CONTACT_PAGE = getPageTabPosition(CONTACTCENTER);
        int VOICEMAIL_PAGE = getPageTabPosition(VOICEMAIL);
        int CHAT_PAGE = getPageTabPosition(CHAT);
        int IOTUM_VIDEO_PAGE = getPageTabPosition(IOTUMVIDEO);
        int callHistoryPage = getPageTabPosition(CALL_HISTORY);
        // MORE_POPUP's count takes the one meetings page (video or iotum video) once, so the slot is
        // the last page. Example: four tabs plus video on gives 5.
        int MORE_PAGE = getPageTabPosition(MORE_POPUP);
        int DIALER_PAGE = getPageTabPosition(DIALER);

        Log.d("TabFragmentAdapter", "createFragment: Constants Redefined : " +
                "\nCALL_CENTER_PAGE : " + CALL_CENTER_PAGE +
                "\nCONTACT_PAGE : " + CONTACT_PAGE +
                "\nCHAT_PAGE : " + CHAT_PAGE +
                "\nIOTUM_VIDEO_PAGE : " + IOTUM_VIDEO_PAGE +
                "\ncallHistoryPage : " + callHistoryPage +
                "\nVOICEMAIL_PAGE : " + VOICEMAIL_PAGE +
                "\nDIALER_PAGE : " + DIALER_PAGE +
                "\nMORE_PAGE : " + MORE_PAGE
        );

        // The checks run in page order and the first match wins, so a position shared by two slots
        // goes to the earlier check.
        if (position == CALL_CENTER_PAGE)
            return new ContactCenterFragment();
        if (position == CONTACT_PAGE)
            return new ContactFragment();
        if (position == VOICEMAIL_PAGE)
            return new VoicemailFragment();
        if (position == CHAT_PAGE)
            return new ChatAndSMSFragment();
        // IOTUMVIDEO and VIDEO compute the same index, the number of enabled pages among the first
        // four. Placing this check before the VIDEO one is what hands that slot to MeetingRoom
        // when both flags are set.
        if (User.iotumVideoEnabled(context)) {
            if (position == IOTUM_VIDEO_PAGE)
                return new MeetingRoom();
        }
        // VIDEO's slot is not held in a local, so its flags are read again here.
        if (position == getPageTabPosition(VIDEO))
            return new VideoMeetingsFragment();
        if (position == callHistoryPage)
            return new CallHistoryFragment();
        // The trailing page is a plain Fragment with no content of its own.
        if (position == MORE_PAGE) {
            return new Fragment();
        }
        if (position == DIALER_PAGE)
            return new DialerFragment();

        // Reached only for a position that matches no slot, such as when the flags changed after
        // the pager took its count; a blank page is returned instead of failing.
        Log.wtf("SNAPmobile Log Helper", "TabFragmentAdapter " + "Returning undefined fragment! Position: " + position);
        return new Fragment();

    }

    /**
     * Returns how many entries are true, and 0 for an empty list. Entries are unboxed, so a null
     * entry would throw NullPointerException.
     */
    public static int countEnabled(ArrayList<Boolean> booleanArray) {
        int count = 0;
        for (Boolean bool : booleanArray) {
            if (bool)
                count++;
        }
        return count;
    }

    /**
     * Returns the zero-based position of a page, or -1 when its feature is off or the key is
     * unknown. An enabled page's position is the number of enabled pages that come before it in
     * the fixed order.
     */
    public final int getPageTabPosition(int capability) {
        Log.d("TabFragmentAdapter", "getPageTabPosition: page : " + capability);
        switch (capability) {
            case VIDEO:
                // Right after chat, the place of the iotum video page, which wins it when both are on.
                if (User.videoEnabled(context)) {
                    ArrayList<Boolean> booleanArray = new ArrayList<>();
                    booleanArray.add(User.callCenterEnabled(context));
                    booleanArray.add(User.contactsEnabled(context));
                    booleanArray.add(User.voicemailEnabled(context));
                    booleanArray.add(User.chatEnabled(context));
                    return countEnabled(booleanArray);
                } else
                    return -1;
            case CALLCENTER:
                // Call center is always first, so it is 0 whenever enabled.
                return User.callCenterEnabled(context) ? 0 : -1;
            case CONTACTCENTER:
                if (User.contactsEnabled(context)) {
                    ArrayList<Boolean> booleanArray = new ArrayList<>();
                    booleanArray.add(User.callCenterEnabled(context));
                    return countEnabled(booleanArray);
                } else
                    return -1;
            case VOICEMAIL:
                if (User.voicemailEnabled(context)) {
                    ArrayList<Boolean> booleanArray = new ArrayList<>();
                    booleanArray.add(User.callCenterEnabled(context));
                    booleanArray.add(User.contactsEnabled(context));
                    return countEnabled(booleanArray);
                } else
                    return -1;
            case CHAT:
                if (User.chatEnabled(context)) {
                    ArrayList<Boolean> booleanArray = new ArrayList<>();
                    booleanArray.add(User.callCenterEnabled(context));
                    booleanArray.add(User.contactsEnabled(context));
                    booleanArray.add(User.voicemailEnabled(context));
                    return countEnabled(booleanArray);
                } else
                    return -1;
            case IOTUMVIDEO:
                if (User.iotumVideoEnabled(context)) {
                    ArrayList<Boolean> booleanArray = new ArrayList<>();
                    booleanArray.add(User.callCenterEnabled(context));
                    booleanArray.add(User.contactsEnabled(context));
                    booleanArray.add(User.voicemailEnabled(context));
                    booleanArray.add(User.chatEnabled(context));
                    return countEnabled(booleanArray);
                } else
                    return -1;
            case CALL_HISTORY:
                // Example: call center off, contacts and voicemail on, chat off, video on and
                // iotum video off gives false, true, true, false, true, so call history sits at 3.
                if (User.callHistoryEnabled(context)) {
                    ArrayList<Boolean> booleanArray = new ArrayList<>();
                    booleanArray.add(User.callCenterEnabled(context));
                    booleanArray.add(User.contactsEnabled(context));
                    booleanArray.add(User.voicemailEnabled(context));
                    booleanArray.add(User.chatEnabled(context));
                    // The meetings page before it counts once: iotum video when on, else video.
                    if (User.iotumVideoEnabled(context))
                        booleanArray.add(User.iotumVideoEnabled(context));
                    else
                        booleanArray.add(User.videoEnabled(context));
                    return countEnabled(booleanArray);
                } else
                    return -1;
            case MORE_POPUP:
                ArrayList<Boolean> booleanArray = new ArrayList<>();
                booleanArray.add(User.callCenterEnabled(context));
                booleanArray.add(User.contactsEnabled(context));
                booleanArray.add(User.voicemailEnabled(context));
                booleanArray.add(User.chatEnabled(context));
                booleanArray.add(User.callHistoryEnabled(context));
                booleanArray.add(User.videoEnabled(context) && !User.iotumVideoEnabled(context));
                booleanArray.add(User.iotumVideoEnabled(context));
                int pages = countEnabled(booleanArray);
                // Counting every enabled page gives the index just past the last one. With none
                // enabled the blank page moves to 1, leaving 0 for the dialer slot.
                return pages > 0 ? pages : pages + 1;
            case DIALER:
                // The dialer is a page only when User.allMainTabsDisabled is true, and then it
                // takes position 0.
                return User.allMainTabsDisabled(context) ? 0 : -1;
        }
        // Reached only for keys not handled above.
        return -1;
    }

}
