/*
 * Supplies the queue-details app bar menu for a QueueDetailsFragment. It inflates a login/logout
 * button whose icon reflects the fragment's current availability, and pressing the button toggles
 * the user's login state in that queue through the fragment's view model.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.MenuProvider;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

class QueueDetailsMenuProvider implements MenuProvider {
    public final QueueDetailsFragment fragment;

    public QueueDetailsMenuProvider(QueueDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.queue_details_app_bar, menu);
        // Publishing the menu in TabFragment.menu is what lets QueueDetailsFragment.onPause remove
        // this provider.
        TabFragment.menu = menu;

        MenuItem loginLogout = menu.findItem(R.id.login_logout_btn);
        // A logged-in user sees the logout icon and a logged-out user sees the login icon.
        if (QueueDetailsFragment.isAvailableForCalls(fragment))
            loginLogout.setIcon(AppCompatResources.getDrawable(fragment.getContext(),R.drawable.ic_ns_logout_white));
        else
            loginLogout.setIcon(AppCompatResources.getDrawable(fragment.getContext(),R.drawable.ic_ns_login_white));
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.login_logout_btn) return false;
        if (fragment.getContext() == null) return false;
        // This branch runs only when isAvailableForCalls is true, which requires a non-null agent,
        // so the agent access below is covered, while the login branch has no such guarantee and
        // checks for null. In both branches the cached agent's entry option is changed alongside
        // the view model request.
        if (QueueDetailsFragment.isAvailableForCalls(fragment)) {
            fragment.viewModel.userManualLogout(fragment.getContext(), fragment.queue.queueName);
            fragment.queue.agent.entryOption = "manual";
            menuItem.setIcon(AppCompatResources.getDrawable(fragment.getContext(), R.drawable.ic_ns_login_white));
        } else {
            fragment.viewModel.userImmediateLogin(fragment.getContext(), fragment.queue.queueName);
            if (fragment.queue.agent != null) fragment.queue.agent.entryOption = "immediate";
            menuItem.setIcon(AppCompatResources.getDrawable(fragment.getContext(), R.drawable.ic_ns_logout_white));
        }
        return false;
    }
}
