/*
 * Handles the toolbar checkmark. It fixes the start time for an immediate meeting and refuses to
 * continue without attendees. Otherwise it shows a progress dialog and runs CallHistoryClearTask
 * with the fragment and code 12 on a new thread.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.app.ProgressDialog;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import contacts.CallHistoryClearTask;

import com.lanralin.snapmobileandroid.R;

import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

class EditVideoMeetingFragment$9 implements Toolbar.OnMenuItemClickListener {
    final EditVideoMeetingFragment fragment;

    EditVideoMeetingFragment$9(EditVideoMeetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.checkmark_done) {
            if (fragment.startsNow)
                fragment.meetingsViewModel.scheduleParams.startTime = LocalTime.now().truncatedTo(ChronoUnit.MINUTES);
            if (!fragment.meetingsViewModel.scheduleParams.attendees.isEmpty()) {
                fragment.progressDialog = new ProgressDialog(fragment.getActivity());
                // Editing takes precedence, so an edited meeting shows the update message even
                // when startsNow is true.
                if (fragment.isEditing)
                    fragment.progressDialog.setMessage("Updating meeting...");
                else if (fragment.startsNow)
                    fragment.progressDialog.setMessage("Starting meeting...");
                else
                    fragment.progressDialog.setMessage("Scheduling meeting...");
                fragment.progressDialog.setIndeterminate(true);
                // A cancelable dialog can be dismissed early by the user, and the result observers
                // only check for null before dismissing it.
                fragment.progressDialog.setCancelable(true);
                fragment.progressDialog.show();
                new Thread(new CallHistoryClearTask(fragment,12)).start();
            } else {
                Toast.makeText(fragment.requireContext(), fragment.getString(R.string.need_one_attendee), Toast.LENGTH_LONG).show();
            }
        }
        // Returning false reports the click as not consumed.
        return false;
    }
}
