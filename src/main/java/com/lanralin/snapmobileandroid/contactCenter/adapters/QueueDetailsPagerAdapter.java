/*
 * Builds the three pages of a ViewPager2 showing one queue's details, choosing the page by
 * position. Every page receives the same queue, passed in its arguments bundle under the key
 * "queue": the first two pages get the whole serialized object, the third only the queue name.
 */
package com.lanralin.snapmobileandroid.contactCenter.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanralin.snapmobileandroid.contactCenter.fragments.MyStatsFragment;
import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueAgentsFragment;
import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueCallersWaitingFragment;
import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue;

public class QueueDetailsPagerAdapter extends FragmentStateAdapter {

    /**
     * Set once in the constructor and read each time a page is created.
     */
    public final MyQueue queue;

    public QueueDetailsPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, MyQueue queue) {
        super(fragmentManager, lifecycle);
        this.queue = queue;
    }

    @Override
    public final int getItemCount() {
        // Fixed at three pages; changing this count requires matching branches in createFragment.
        return 3;
    }

    @Override
    public final Fragment createFragment(int position) {

        MyQueue queue = this.queue;

        if (position == 0) {
            // Data goes through setArguments rather than a constructor so the FragmentManager can
            // recreate the page with its arguments restored.
            Fragment queueCallersWaitingFragment = new QueueCallersWaitingFragment();

            Bundle queueCallersWaitingFragmentBundle = new Bundle();
            queueCallersWaitingFragmentBundle.putSerializable("queue", queue);
            queueCallersWaitingFragment.setArguments(queueCallersWaitingFragmentBundle);
            return queueCallersWaitingFragment;
        } else if (position == 1) {
            Fragment queueAgentsFragment = new QueueAgentsFragment();

            Bundle queueAgentsFragmentFragmentBundle = new Bundle();
            queueAgentsFragmentFragmentBundle.putSerializable("queue", queue);
            queueAgentsFragment.setArguments(queueAgentsFragmentFragmentBundle);

            return queueAgentsFragment;
        } else {
            // Reached by any position other than 0 or 1, which with three pages is position 2.
            String queueName = queue.queueName;

            Fragment myStatsFragment = new MyStatsFragment();
            Bundle myStatsFragmentBundle = new Bundle();
            // Same key as the other pages but a String value, so this page must read it with
            // getString.
            myStatsFragmentBundle.putString("queue", queueName);
            myStatsFragment.setArguments(myStatsFragmentBundle);

            return myStatsFragment;
        }
    }
}
