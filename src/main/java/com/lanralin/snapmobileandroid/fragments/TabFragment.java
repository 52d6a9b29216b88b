/*
 * onCreateView builds the pager, its adapter and the tab mediator, and publishes itself and the
 * tab bar through statics. Activity code and other pages use them to read the current page kind
 * and set badges without holding a reference. A pager position is mapped to a page kind by asking
 * the adapter where each kind sits, so kind numbers stay the same whichever tabs the adapter
 * includes. onDestroyView clears the statics; static calls made while no view exists return -1 or
 * do nothing.
 */
package com.lanralin.snapmobileandroid.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.adapters.TabFragmentAdapter;
import com.lanralin.snapmobileandroid.models.User;

import org.linphone.LinphoneActivity;

/**
 * Start screen of the main navigation: the tab bar over the pager of tab pages built by
 * TabFragmentAdapter. It also keeps the state the pages share: the options menu, the tab bar and
 * the screen states.
 */
public class TabFragment extends Fragment {
    /** Screen state of a list page: nothing requested yet, loading, data shown. */
    public enum State { START, LOADING, DATA }

    /** The tab pages' options menu, set by the page that inflates it. */
    public static Menu menu;
    public static TabLayout tabLayout;
    /**
     * -1 until the first onCreateView reads it from the adapter.
     */
    public static int callHistoryTabPosition = -1;
    private static TabFragment instance;
    /** Page kinds as TabFragmentAdapter numbers them: call center, contacts, voicemail, chat, meetings, call history, more, dialer. */
    private static final int[] TITLES = {R.string.title_contact_center, R.string.title_contacts, R.string.title_voicemail,
            R.string.title_chat, R.string.title_meetings, R.string.title_call_history, R.string.title_more, R.string.title_dialer};
    /** Badge numbers used by callers: 0 voicemail, 1 chat, 2 call history. */
    private static final int[] BADGE_KINDS = {2, 3, 5};
    public TabFragmentAdapter adapter;
    public ViewPager2 viewPager;
    /**
     * Position of the last real page shown; as an instance field it outlives onDestroyView, and it
     * is used to restore the pager and to go back after the "more" slot is picked.
     */
    private int shownPosition;
    /**
     * Position last handled by onPageSelected; reset to -1 on every onCreateView so the new
     * pager's first report is always handled.
     */
    private int selectedPosition;

    public static TabFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tabs);
        adapter = new TabFragmentAdapter(getChildFragmentManager(), getLifecycle(), requireContext());
        selectedPosition = -1;
        // Registered before the adapter, so it runs before the page is resumed: the toolbar is
        // reset to the tab's title and the resumed page puts its own filter or chip back.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The pager reports the same page again after a layout; by then the page is resumed
                // and its filter spinner must stay.
                if (position == selectedPosition) return;
                selectedPosition = position;
                LinphoneActivity activity = (LinphoneActivity) requireActivity();
                int kind = kind(position);
                // The "more" slot has no page of its own: it opens the drawer and the shown tab stays.
                if (kind == 6) {
                    activity.openDrawer();
                    // Posted so the current selection finishes before the pager is moved back; the
                    // move back then reaches this callback as a different position and refreshes
                    // the toolbar as a normal page.
                    viewPager.post(() -> viewPager.setCurrentItem(shownPosition, false));
                    return;
                }
                shownPosition = position;
                activity.refreshToolbar();
                activity.hideAgentStatusChip();
                activity.setToolbarTitle(kind >= 0 ? getString(TITLES[kind]) : "");
            }
        });
        viewPager.setAdapter(adapter);
        // Swiping is off, so pages change only through the tabs or setCurrentItem.
        viewPager.setUserInputEnabled(false);
        // The position depends on which pages the adapter built.
        callHistoryTabPosition = adapter.getPageTabPosition(5);
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            int kind = kind(position);
            if (kind >= 0) tab.setText(TITLES[kind]);
        }).attach();
        // Restores the last shown page without animation; this is 0 on the first creation.
        viewPager.setCurrentItem(shownPosition, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared only while this is still the published instance, so a newer fragment's reference
        // is kept.
        if (instance == this) instance = null;
        tabLayout = null;
        super.onDestroyView();
    }

    /** Page kind at a pager position, matched in the order TabFragmentAdapter.createFragment uses (the video meetings page is a meetings page); -1 if none. */
    public int kind(int position) {
        // Kinds 0 to 4 are tried first, so if two kinds share a position the lower number wins. If
        // getPageTabPosition(15) returns 3 and no kind 0 to 4 does, position 3 reports kind 4.
        for (int k = 0; k < 5; k++) if (adapter.getPageTabPosition(k) == position) return k;
        if (adapter.getPageTabPosition(15) == position) return 4;
        if (adapter.getPageTabPosition(5) == position) return 5;
        int more = adapter.getPageTabPosition(6);
        // A position no kind claims gives -1, and the mediator leaves that tab without text.
        return position == more ? 6 : adapter.getPageTabPosition(7) == position ? 7 : -1;
    }

    /** Kind of the page shown now, -1 while the tab screen is not shown. */
    public static int currentKind() {
        // Returns -1 before the first onCreateView, after onDestroyView, and for a position no
        // kind claims.
        return instance == null || instance.viewPager == null ? -1 : instance.kind(instance.viewPager.getCurrentItem());
    }

    /** Shows count on the tab of a badge number (0 voicemail, 1 chat, 2 call history); 0 removes the badge. */
    public static void updateBadge(int badge, int count, Context context) {
        // The statics are read once into locals, so the posted action still uses them if
        // onDestroyView clears the statics before it runs.
        TabFragment fragment = instance;
        TabLayout tabs = tabLayout;
        // An out-of-range badge number or no tab screen makes the call do nothing; context is not
        // used.
        if (fragment == null || tabs == null || badge < 0 || badge >= BADGE_KINDS.length) return;
        // Posted to the tab bar, so callers need not be on the main thread; the badge changes on a
        // later pass of the main loop.
        tabs.post(() -> {
            // Badge 1 maps to kind 3; if the adapter gives a position with no tab, getTabAt
            // returns null and the update is skipped.
            TabLayout.Tab tab = tabs.getTabAt(fragment.adapter.getPageTabPosition(BADGE_KINDS[badge]));
            if (tab == null) return;
            if (count > 0) tab.getOrCreateBadge().setNumber(count);
            else tab.removeBadge();
        });
    }

    /**
     * Same as updateBadge, under a second name.
     */
    public static void updateTabBadge(int badge, int count, Context context) {
        updateBadge(badge, count, context);
    }

    /**
     * Does nothing while the fragment is detached or hosted by another activity type.
     */
    public void refreshToolbar() {
        if (getActivity() instanceof LinphoneActivity) ((LinphoneActivity) getActivity()).refreshToolbar();
    }
}
