/*
 * Click handler for the day toggle buttons of the meeting setup screen. Each instance is bound to
 * one day index. On click, it recolours that day's background image from the flag's old value,
 * flips the matching boolean in the fragment's scheduleParams, then calls syncViewModel so the
 * fragment's view model follows the change.
 */
package app.ui.setup;

import android.view.View;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.fragments.SetupMeetingFragment;

public final class SetupMeetingToggleListener implements View.OnClickListener {
    /**
     * 0 is Sunday through 5 for Friday; any other value, not only 6, lands on Saturday.
     */
    public final int dayIndex;
    public final SetupMeetingFragment fragment;
    /**
     * Argument order differs from field order: the fragment comes first.
     */
    public SetupMeetingToggleListener(SetupMeetingFragment fragment, int dayIndex) { this.dayIndex = dayIndex; this.fragment = fragment; }
    @Override
    public final void onClick(View view) {
        // Each case flips one day's flag and recolours its button
        switch (dayIndex) {
            // Colour is chosen from the flag before it flips. A set flag turns the image to the
            // underline colour and a clear one to secondary, so Sunday going from true to false
            // shows the underline colour.
            case 0:
                if (fragment.scheduleParams.sunday) {
                    fragment.sundayBackground.setImageResource(R.color.editTextUnderlineColor);
                } else {
                    fragment.sundayBackground.setImageResource(R.color.secondary);
                }
                // The flip comes after the recolour. Flipping first would make the check above
                // read the new state and show the opposite colour.
                fragment.scheduleParams.sunday = !fragment.scheduleParams.sunday;
                // syncViewModel runs only after the flip, so it sees the new value.
                fragment.syncViewModel();
                return;
            case 1:
                if (fragment.scheduleParams.monday) {
                    fragment.mondayBackground.setImageResource(R.color.editTextUnderlineColor);
                } else {
                    fragment.mondayBackground.setImageResource(R.color.secondary);
                }
                fragment.scheduleParams.monday = !fragment.scheduleParams.monday;
                fragment.syncViewModel();
                return;
            case 2:
                if (fragment.scheduleParams.tuesday) {
                    fragment.tuesdayBackground.setImageResource(R.color.editTextUnderlineColor);
                } else {
                    fragment.tuesdayBackground.setImageResource(R.color.secondary);
                }
                fragment.scheduleParams.tuesday = !fragment.scheduleParams.tuesday;
                fragment.syncViewModel();
                return;
            case 3:
                if (fragment.scheduleParams.wednesday) {
                    fragment.wednesdayBackground.setImageResource(R.color.editTextUnderlineColor);
                } else {
                    fragment.wednesdayBackground.setImageResource(R.color.secondary);
                }
                fragment.scheduleParams.wednesday = !fragment.scheduleParams.wednesday;
                fragment.syncViewModel();
                return;
            case 4:
                if (fragment.scheduleParams.thursday) {
                    fragment.thursdayBackground.setImageResource(R.color.editTextUnderlineColor);
                } else {
                    fragment.thursdayBackground.setImageResource(R.color.secondary);
                }
                fragment.scheduleParams.thursday = !fragment.scheduleParams.thursday;
                fragment.syncViewModel();
                return;
            case 5:
                if (fragment.scheduleParams.friday) {
                    fragment.fridayBackground.setImageResource(R.color.editTextUnderlineColor);
                } else {
                    fragment.fridayBackground.setImageResource(R.color.secondary);
                }
                fragment.scheduleParams.friday = !fragment.scheduleParams.friday;
                fragment.syncViewModel();
                return;
            // Saturday is the default branch, so an out-of-range index toggles Saturday instead of
            // being ignored.
            default:
                if (fragment.scheduleParams.saturday) {
                    fragment.saturdayBackground.setImageResource(R.color.editTextUnderlineColor);
                } else {
                    fragment.saturdayBackground.setImageResource(R.color.secondary);
                }
                fragment.scheduleParams.saturday = !fragment.scheduleParams.saturday;
                fragment.syncViewModel();
                return;
        }
    }
}
