/*
 * Click listener for JoinMeetingOrLoginFragment that navigates through its navigation controller:
 * index 0 moves to the login screen and any other index to the guest login screen.
 */
package app.listeners;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.JoinMeetingOrLoginFragment;

public final class NavigateOnClickListener implements View.OnClickListener {
    public final int index;
    public final JoinMeetingOrLoginFragment fragment;

    public NavigateOnClickListener(JoinMeetingOrLoginFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                // findNavController throws IllegalStateException if the fragment is not hosted
                // within a navigation host.
                NavHostFragment.findNavController(fragment).navigate(R.id.fromJoinMeetingOrLoginFragmentToLoginFragment, null);
                return;
            default:
                NavHostFragment.findNavController(fragment).navigate(R.id.fromJoinMeetingOrLoginFragmentToGuestLoginFragment, null);
        }
    }
}
