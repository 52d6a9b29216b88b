/*
 * Shows one call queue, passed in the arguments under "my_queue", as three tabs (waiting callers,
 * agents and the user's stats) over a ViewPager2 whose pages come from QueueDetailsPagerAdapter.
 * On creation it asks the activity-scoped QueueDetailsViewModel to load the queue's agents. It
 * then observes the view model's waiting-call and active-agent counts and writes them into the tab
 * titles through setTabTitle. While resumed it puts the activity into detail mode (queue name as
 * title, back button, no bottom navigation) and adds a QueueDetailsMenuProvider, whose
 * login/logout icon and action rely on isAvailableForCalls. onDestroy restores the back button and
 * bottom navigation.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.adapters.QueueDetailsPagerAdapter;
import com.lanralin.snapmobileandroid.contactCenter.models.CallQueueAgent;
import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue;
import com.lanralin.snapmobileandroid.contactCenter.viewModels.QueueDetailsViewModel;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import org.linphone.LinphoneActivity;

/**
 * The most recently created fragment is kept in the static field instance, and the other public
 * fields are read directly by QueueDetailsMenuProvider.
 */
public class QueueDetailsFragment extends Fragment {
    public static QueueDetailsFragment instance;
    public QueueDetailsViewModel viewModel;
    public MenuProvider menuProvider;
    public MyQueue queue;

    public TabLayout tabLayout;
    public ViewPager2 viewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            if (getArguments() != null)
                queue = (MyQueue) getArguments().getSerializable("my_queue");

        // The view model comes from the activity's ViewModelProvider, so any other fragment of the
        // same activity that asks for QueueDetailsViewModel gets the same object.
        viewModel = new ViewModelProvider(requireActivity()).get(QueueDetailsViewModel.class);
        // Starts loading the agents for this queue, and the counts reach the tabs through the
        // LiveData observed below.
        viewModel.getAgents(requireContext(), queue.queueName);
        // Observed with the fragment as lifecycle owner rather than its view, so a count can
        // arrive before onCreateView has built tabLayout, in which case setTabTitle skips it. A
        // count of 4 titles the second tab with the agents label plus " (4)", while 0 or less
        // leaves the plain label and null changes nothing.
        viewModel.getQueueNumOfActiveAgents().observe(this, numOfAgents -> {
            if (numOfAgents != null) {
                if (numOfAgents > 0)
                    setTabTitle(this, 1, getString(R.string.agents) + " (" + numOfAgents + ")");
                else
                    setTabTitle(this, 1, getString(R.string.agents));
            }
        });
        // Same rule for the first tab: 2 waiting callers shows the waiting label plus " (2)", zero
        // or less shows the label alone, and null is ignored.
        viewModel.getQueueWaitingCalls().observe(this, numOfCallers -> {
            if (numOfCallers != null) {
                if (numOfCallers > 0)
                    setTabTitle(this, 0, getString(R.string.waiting) + " (" + numOfCallers + ")");
                else
                    setTabTitle(this, 0, getString(R.string.waiting));
            }
        });

        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queue_details, container, false);
        configureActivity();

        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.view_pager);
        // A limit of 3 keeps all three pages alive once they are created, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new QueueDetailsPagerAdapter(getChildFragmentManager(), getLifecycle(), queue));
        // Swiping is off, so pages change only through the tab listener below calling
        // setCurrentItem.
        viewPager.setUserInputEnabled(false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Moves the tab indicator along with the pager's scroll offset.
                tabLayout.setScrollPosition(i, v, false);
            }

            @Override
            public void onPageSelected(int position) {
                String title;
                // Resets the selected tab to its plain label, which drops any count suffix set by
                // the observers, so "(4)" disappears until the next count arrives. Position 2 and
                // anything beyond get the stats label.
                if (position == 0) title = getString(R.string.waiting);
                else if (position == 1) title = getString(R.string.agents);
                else title = getString(R.string.my_stats);

                if (tabLayout.getTabAt(position) != null) {
                    TabLayout.Tab tab = tabLayout.getTabAt(position);
                    tab.setText(title);
                }
            }
        });
        // With saving off, the pager does not restore its own page state, and the adapter is built
        // fresh each time the view is created.
        viewPager.setSaveEnabled(false);
        // Tabs are added in the order waiting, agents, stats, and this order must match the
        // pager's page positions and the indices 0 and 1 used by the observers.
        populateTabsList();

        // Registered only after the tabs exist, so adding them does not call setCurrentItem.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return view;
    }

    private void populateTabsList() {
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText(getString(R.string.waiting));
        tabLayout.addTab(tab1);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText(getString(R.string.agents));
        tabLayout.addTab(tab2);

        TabLayout.Tab tab3 = tabLayout.newTab();
        tab3.setText(getString(R.string.my_stats));
        tabLayout.addTab(tab3);
    }

    /**
     * Static so it can be aimed at any fragment. It does nothing while tabLayout or the tab at
     * that position is missing, and any exception is only logged.
     */
    public static void setTabTitle(QueueDetailsFragment fragment, int position, String title) {
        try {
            if (fragment.tabLayout != null && fragment.tabLayout.getTabAt(position) != null) {
                TabLayout.Tab tab = fragment.tabLayout.getTabAt(position);
                tab.setText(title);
            }
        } catch (Exception e) {
            Log.d("ContactCenterFragment", "refreshTabTitle: Not able to update tab title, NPE thrown.");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        // Runs on every resume as well as in onCreateView, so the title, back button and hidden
        // navigation are applied again each time the fragment returns to the foreground.
        configureActivity();

        // A single provider is created and reused, so the same object can later be removed in
        // onPause.
        if (menuProvider == null) {
            menuProvider = new QueueDetailsMenuProvider(this);
        }
        MenuHost menuHost = requireActivity();
        // Tied to the view lifecycle owner, so the host also drops the provider when the
        // fragment's view is destroyed.
        menuHost.addMenuProvider(menuProvider, getViewLifecycleOwner());

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The provider is removed only once TabFragment.menu has been set, which
        // QueueDetailsMenuProvider.onCreateMenu does when it inflates its menu.
        if (TabFragment.menu != null) {
            if (menuProvider == null) {
                menuProvider = new QueueDetailsMenuProvider(this);
            }
            MenuHost menuHost = requireActivity();
            menuHost.removeMenuProvider(menuProvider);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the back button and hidden bottom navigation that configureActivity set.
        super.onDestroy();
        ((LinphoneActivity) requireActivity()).hideBackButton();
        ((LinphoneActivity) requireActivity()).showBottomNavigation();
    }

    /**
     * Requires the host activity to be a LinphoneActivity and queue to be set, because the casts
     * and queue.queueName depend on them.
     */
    private void configureActivity() {
        ((LinphoneActivity) requireActivity()).setToolbarTitle(queue.queueName);
        ((LinphoneActivity) requireActivity()).showBackButton();
        ((LinphoneActivity) requireActivity()).hideBottomNavigation();
    }

    // Checks if the user is logged in or out of the queue
    public static boolean isAvailableForCalls(QueueDetailsFragment fragment) {
        // A queue without an agent counts as logged out; a missing agent status or entry option
        // throws.
        CallQueueAgent agent = fragment.queue.agent;
        if (agent == null) return false;
        String status = agent.status;
        String entryOption = agent.entryOption;

        boolean isAvailable = status.equalsIgnoreCase("available");

        String presence = "";
        // Presence comes from the contact that matches the agent's user. With no matching contact
        // it stays empty, which never equals "inactive".
        Contact contact = ContactUtility.findContact(agent.user);
        if (contact != null) {
            presence = contact.getPresenceString();
        }

        // Status "available" or entry option "immediate" means logged in, unless presence is
        // "inactive". Status "unavailable" with entry "immediate" and presence "inactive" gives
        // false, while the same with any other presence gives true.
        if (isAvailable || entryOption.equalsIgnoreCase("immediate")) {
            if (presence.equalsIgnoreCase("inactive")) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
