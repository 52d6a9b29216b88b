/*
 * Shows one answering rule in a bottom sheet: onCreate reads the rule from the fragment arguments,
 * and onCreateView builds a status card, a heading for the rule type, one row per action icon, the
 * schedule rows and, for day-of-week, specific-date and holiday rules, a recurrence section, then
 * sets up the toolbar. The helpers addInfoRow, addHolidayRows and addDetailRow each inflate
 * item_answering_rule_info and append it to the layout they are given. They share the
 * calendarIconShown flag so that only the first schedule row shows a calendar icon. Separate
 * listener classes handle the close button, the enable/disable menu item, the holiday toggle and
 * the dialog's show event, and they read and write this fragment's public fields. The window focus
 * listener is attached in onCreateView and onResume and detached in onPause, onDismiss and
 * onDestroy.
 */
package com.lanralin.snapmobileandroid.fragments.drawer;

import app.ui.handlers.RuleInfoOrHistoryConsumer;
import app.ui.handlers.RuleInfoPairConsumer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.AnsweringRule;
import com.lanralin.snapmobileandroid.utilities.enums.TimeFrame;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.linphone.LinphoneService;

import app.util2.LogHelper;

public class AnsweringRuleInfoFragment extends BottomSheetDialogFragment {
    /**
     * Set from the arguments in onCreate and read everywhere after that; MenuItemClickListener
     * flips its isDisabled flag in place.
     */
    public AnsweringRule answeringRule;
    public View rootView;
    /**
     * Kept as fields so updateStatus can redraw the status after the rule is toggled from the
     * menu, long after onCreateView has returned.
     */
    public TextView statusText;
    public ImageView statusImage;
    /**
     * Icon and label of the enable/disable menu item, rebuilt here and in MenuItemClickListener;
     * they always name the action opposite to the rule's current state.
     */
    public ImageSpan iconSpan;
    public SpannableString menuTitle;
    public Integer holidayExpandState = 0;
    /**
     * Stays null until onCreateView loads the days_of_the_week array.
     */
    public String[] daysOfWeek = null;
    /**
     * Shared by every schedule row builder. The first row that finds it false shows its calendar
     * icon and sets it; later rows keep an invisible icon so their titles stay aligned. It is
     * never reset, so rows rebuilt after a holiday toggle all get invisible icons.
     */
    public boolean calendarIconShown = false;

    /**
     * One shared instance, so the lifecycle methods can remove exactly the listener that was
     * added; it forwards each window focus change to LinphoneService.
     */
    public final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener =
            new ViewTreeObserver.OnWindowFocusChangeListener() {
        @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                Log.debug("AnsweringRuleInfoFragment", "hasFocus: " + hasFocus);
                LinphoneService.setWindowFocused(hasFocus);
            }
        };


    /**
     * Adds a summary row whose info text reads "<info> (<count>)", e.g. a count of 3 gives "<info>
     * (3)". Custom rules use it to show how many items of each kind exist instead of listing them.
     */
    public void addInfoRow(LayoutInflater inflater, ViewGroup container, String info, Integer count, LinearLayout layout) {

        View infoView = inflater.inflate(R.layout.item_answering_rule_info, container, false);
        TextView TitleTextView = (TextView) infoView.findViewById(R.id.TitleTextView);
        TextView InfoTextView = (TextView) infoView.findViewById(R.id.InfoTextView);
        ImageView ImageView = (ImageView) infoView.findViewById(R.id.AnsweringRuleImageView);
        LinearLayout linearLayout = (LinearLayout) infoView.findViewById(R.id.labelsLayout);
        AppCompatImageView arrowImgV = (AppCompatImageView) infoView.findViewById(R.id.arrowImgV);

        // For the calendar image view we only want to show it the first time it is rendering.
        // For all others make them invisible so the TitleTextView can still be center aligned with image
        ImageView.setImageResource(R.drawable.ic_ns_calendar);
        if (!calendarIconShown) {
            ImageView.setVisibility(View.VISIBLE);
            calendarIconShown = true;
        }else {
            ImageView.setVisibility(View.INVISIBLE);
        }
        // Only the info text is shown; the labels area and the arrow are hidden.
        linearLayout.setVisibility(View.GONE);

        InfoTextView.setVisibility(View.VISIBLE);
        arrowImgV.setVisibility(View.GONE);

        InfoTextView.setText(info + " (" + count + ")");
        layout.addView(infoView);
    }

    /**
     * Builds the holiday rows, one per entry via the consumer, which is passed collapsed. With more
     * than five holidays it appends a toggle row labelled "Show More" when collapsed is true and
     * "Show Less" otherwise. Clicking the toggle clears the layout and calls this again with
     * collapsed flipped.
     */
    public void addHolidayRows(LayoutInflater inflater, ViewGroup container, LinearLayout layout, Boolean collapsed) {
        holidayExpandState = 1;
        // The consumer builds each holiday row and receives the collapsed flag; an empty list adds
        // no rows.
        if (!answeringRule.holidays.isEmpty()) {
            answeringRule.holidays.forEach(new RuleInfoPairConsumer(inflater, container, layout, this, collapsed));
        }

        // The toggle row appears only for six or more holidays; with exactly five there is none.
        if (answeringRule.holidays.size() > 5) {
            View infoView = inflater.inflate(R.layout.item_answering_rule_info, container, false);
            TextView TitleTextView = (TextView) infoView.findViewById(R.id.TitleTextView);
            TextView SubTitleTextView = (TextView) infoView.findViewById(R.id.SubTitleTextView);
            ImageView ImageView = (ImageView) infoView.findViewById(R.id.AnsweringRuleImageView);
            AppCompatImageView arrowImgV = (AppCompatImageView) infoView.findViewById(R.id.arrowImgV);
            arrowImgV.setVisibility(View.GONE);

            ImageView.setImageResource(R.drawable.ic_ns_calendar);
            // The toggle row shows the calendar icon only if no earlier schedule row has claimed
            // it.
            if (!calendarIconShown) {
                ImageView.setVisibility(View.VISIBLE);
                calendarIconShown = true;
            }else {
                ImageView.setVisibility(View.INVISIBLE);
            }

            TitleTextView.setVisibility(View.VISIBLE);
            TitleTextView.setTextSize(14);
            TitleTextView.setTextColor(getContext().getColor(R.color.blue));
            SubTitleTextView.setVisibility(View.GONE);
            SubTitleTextView.setTextSize(12);
            SubTitleTextView.setTextColor(getContext().getColor(R.color.mediumEmphasisTextColor));
            TitleTextView.setText(collapsed ? "Show More" : "Show Less");
            // The listener captures the current collapsed value; a click rebuilds the rows with
            // its opposite.
            TitleTextView.setOnClickListener(new ShowMoreClickListener(inflater, container, layout, this, collapsed));
            layout.addView(infoView);
        }

    }

    /**
     * Adds a key/value row for the recurrence section, with the key as title and the value as
     * subtitle. A value that is empty or made only of whitespace code points, such as "  ", is
     * replaced with the pref_none string. The value must not be null.
     */
    public void addDetailRow(LayoutInflater inflater, ViewGroup container, String key, String value, LinearLayout layout) {
        if (value.isEmpty() ||
                value.codePoints().allMatch(Character::isWhitespace)) {
            value = getString(R.string.pref_none);
        }
        View infoView = inflater.inflate(R.layout.item_answering_rule_info, container, false);
        TextView TitleTextView = (TextView) infoView.findViewById(R.id.TitleTextView);
        TextView SubTitleTextView = (TextView) infoView.findViewById(R.id.SubTitleTextView);
        ImageView ImageView = (ImageView) infoView.findViewById(R.id.AnsweringRuleImageView);

        ImageView.setImageResource(R.drawable.ic_ns_calendar);
        // Always invisible, so detail rows never take the calendar icon and leave
        // calendarIconShown unchanged.
        ImageView.setVisibility(View.INVISIBLE);

        TitleTextView.setVisibility(View.VISIBLE);
        TitleTextView.setTextSize(14);
        TitleTextView.setTextColor(getContext().getColor(R.color.highEmphasisTextColor));
        SubTitleTextView.setVisibility(View.VISIBLE);
        SubTitleTextView.setTextSize(12);
        SubTitleTextView.setTextColor(getContext().getColor(R.color.mediumEmphasisTextColor));
        TitleTextView.setText(key);
        SubTitleTextView.setText(value);
        layout.addView(infoView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply arguments that hold a Serializable AnsweringRule under
        // "answering_rule"; every later step depends on this field being set.
        this.answeringRule = (AnsweringRule) getArguments().getSerializable("answering_rule");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_answering_rule_info, container, false);
        daysOfWeek = getResources().getStringArray(R.array.days_of_the_week);

        // Lets the root view take focus as soon as it is inflated.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        LinearLayout ActiveSettingLayout = (LinearLayout) rootView.findViewById(R.id.ActiveSettingLayout);
        LinearLayout ScheduleLayout = (LinearLayout) rootView.findViewById(R.id.ScheduleLayout);
        LinearLayout RecurrenceLayout = (LinearLayout) rootView.findViewById(R.id.RecurrenceLayout);
        CardView statusCardView = (CardView) rootView.findViewById(R.id.answering_rule_info_status_cardview);
        TextView title = (TextView) rootView.findViewById(R.id.answering_rule_info_title);
        TextView times = (TextView) rootView.findViewById(R.id.answering_rule_info_times);
        View recurrenceSeparator = rootView.findViewById(R.id.recurrenceSeparator);
        View scheduleSeparator = rootView.findViewById(R.id.scheduleSeparator);

        statusText = (TextView) rootView.findViewById(R.id.answering_rule_info_status_text);
        statusImage = (ImageView) rootView.findViewById(R.id.answering_rule_info_status_image);

        // updateStatus uses statusText and statusImage, so it must come after both lookups above.
        updateStatus();
        // The card is hidden only for a rule that is neither active nor disabled; a disabled rule
        // keeps the card and shows the disabled status.
        if (!answeringRule.isActive && !answeringRule.isDisabled) {
            statusCardView.setVisibility(View.GONE);
        }

        title.setText(answeringRule.getName());

        // Set main text title which shows days / dates/ holiday on the top
        switch (answeringRule.type) {
            case TYPE_DOW:
                times.setText(R.string.time_frame_dow);
                break;
            case TYPE_HOLIDAYS:
                times.setText(R.string.time_frame_holidays);
                break;
            case TYPE_SD:
                times.setText(R.string.answering_rules_specific_dates);
                break;
            // TYPE_UNKNOWN shares the custom heading; TYPE_DEFAULT and any other value read as
            // "always".
            case TYPE_CUSTOM:
            case TYPE_UNKNOWN:
                times.setText(R.string.answering_rules_custom);
                break;
            case TYPE_DEFAULT:
            default:
                times.setText(R.string.answering_rules_always);
                break;
        }


        /*
         * Set first big section which shows what action to do for each rule icon
         * Forward, ring, screen, do not disturb...
         */
        for (int i = 0; i < answeringRule.icons.length; ++i) {
            // icons and parameters are parallel arrays: parameters[i] holds the target for
            // icons[i], and the icon resource id picks the row's title.
            if (answeringRule.icons[i] != 0) {
                View infoView = inflater.inflate(R.layout.item_answering_rule_info, container, false);
                TextView titleTextView = (TextView) infoView.findViewById(R.id.TitleTextView);
                TextView subTitleTextView = (TextView) infoView.findViewById(R.id.SubTitleTextView);
                ImageView ruleImageView = (ImageView) infoView.findViewById(R.id.AnsweringRuleImageView);
                // Nine buckets for delays of 5 to 45 seconds in steps of 5; bucket k collects
                // names for a delay of 5*(k+1) seconds.
                String[] flightNumber = {"", "", "", "", "", "", "", "", ""};
                // delayParams is split on ", ". Each entry's value is the text after its first
                // "=". An entry whose value matches a bucket adds the text from its start up to,
                // but not including, the character just before its first ";". For example,
                // "abcd;x=10, wxyz;x=5" adds "abc, " to bucket 1 and "wxy, " to bucket 0. Values
                // outside the nine buckets are skipped, and matching entries need a ";" at index 1
                // or later. This parsing runs for every icon.
                String[] diff = answeringRule.delayParams.split(", ");
                for (int j = 0; j < diff.length; j++) {
                    String val = diff[j].substring(diff[j].indexOf("=") + 1, diff[j].length());
                    switch (val) {
                        case "5":
                            flightNumber[0] = flightNumber[0] + diff[j].substring(0, diff[j].indexOf(";") - 1) + ", ";
                            break;
                        case "10":
                            flightNumber[1] = flightNumber[1] + diff[j].substring(0, diff[j].indexOf(";") - 1) + ", ";
                            break;
                        case "15":
                            flightNumber[2] = flightNumber[2] + diff[j].substring(0, diff[j].indexOf(";") - 1) + ", ";
                            break;
                        case "20":
                            flightNumber[3] = flightNumber[3] + diff[j].substring(0, diff[j].indexOf(";") - 1) + ", ";
                            break;
                        case "25":
                            flightNumber[4] = flightNumber[4] + diff[j].substring(0, diff[j].indexOf(";") - 1) + ", ";
                            break;
                        case "30":
                            flightNumber[5] = flightNumber[5] + diff[j].substring(0, diff[j].indexOf(";") - 1) + ", ";
                            break;
                        case "35":
                            flightNumber[6] = flightNumber[6] + diff[j].substring(0, diff[j].indexOf(";") - 1) + ", ";
                            break;
                        case "40":
                            flightNumber[7] = flightNumber[7] + diff[j].substring(0, diff[j].indexOf(";") - 1) + ", ";
                            break;
                        case "45":
                            flightNumber[8] = flightNumber[8] + diff[j].substring(0, diff[j].indexOf(";") - 1) + ", ";
                            break;
                    }
                }
                // Each non-empty bucket, in ascending order, adds a line "After N seconds ring
                // <names>" with the trailing ", " cut off; the example above gives "\nAfter 5
                // seconds ring wxy\nAfter 10 seconds ring abc".
                String[] details = {""};
                if (flightNumber[0].length() > 0) {
                    details[0] = details[0] + "\nAfter 5 seconds ring " + flightNumber[0].substring(0, flightNumber[0].length() - 2);
                }
                if (flightNumber[1].length() > 0) {
                    details[0] = details[0] + "\nAfter 10 seconds ring " + flightNumber[1].substring(0, flightNumber[1].length() - 2);
                }
                if (flightNumber[2].length() > 0) {
                    details[0] = details[0] + "\nAfter 15 seconds ring " + flightNumber[2].substring(0, flightNumber[2].length() - 2);
                }
                if (flightNumber[3].length() > 0) {
                    details[0] = details[0] + "\nAfter 20 seconds ring " + flightNumber[3].substring(0, flightNumber[3].length() - 2);
                }
                if (flightNumber[4].length() > 0) {
                    details[0] = details[0] + "\nAfter 25 seconds ring " + flightNumber[4].substring(0, flightNumber[4].length() - 2);
                }
                if (flightNumber[5].length() > 0) {
                    details[0] = details[0] + "\nAfter 30 seconds ring " + flightNumber[5].substring(0, flightNumber[5].length() - 2);
                }
                if (flightNumber[6].length() > 0) {
                    details[0] = details[0] + "\nAfter 35 seconds ring " + flightNumber[6].substring(0, flightNumber[6].length() - 2);
                }
                if (flightNumber[7].length() > 0) {
                    details[0] = details[0] + "\nAfter 40 seconds ring " + flightNumber[7].substring(0, flightNumber[7].length() - 2);
                }
                if (flightNumber[8].length() > 0) {
                    details[0] = details[0] + "\nAfter 45 seconds ring " + flightNumber[8].substring(0, flightNumber[8].length() - 2);
                }

                // Set proper title depending on type of action
                // Forward, ring, screen, etc
                titleTextView.setVisibility(View.VISIBLE);
                ruleImageView.setVisibility(View.VISIBLE);
                // The five forward kinds show "forward calls to" followed by parameters[i].
                // Do-not-disturb and screen show only a title. Sim ring shows parameters[i]
                // followed by the delay lines built above. An unknown icon gets an empty title but
                // still shows its image.
                switch (answeringRule.icons[i]) {
                    case R.drawable.ic_ns_rule_forward:
                        titleTextView.setText(R.string.answering_rules_forward_always);
                        subTitleTextView.setVisibility(View.VISIBLE);
                        subTitleTextView.setText(getString(R.string.answering_rules_forward_calls_to) + " " +
                                answeringRule.parameters[i]);
                        break;
                    case R.drawable.ic_ns_rule_offline:
                        titleTextView.setText(R.string.answering_rules_forward_offline);
                        subTitleTextView.setVisibility(View.VISIBLE);
                        subTitleTextView.setText(getString(R.string.answering_rules_forward_calls_to) + " " +
                                answeringRule.parameters[i]);
                        break;
                    case R.drawable.ic_ns_rule_on_active:
                        titleTextView.setText(R.string.answering_rules_forward_on_active);
                        subTitleTextView.setVisibility(View.VISIBLE);
                        subTitleTextView.setText(getString(R.string.answering_rules_forward_calls_to) + " " +
                                answeringRule.parameters[i]);
                        break;
                    case R.drawable.ic_ns_rule_unanswered:
                        titleTextView.setText(R.string.answering_rules_forward_unanswered);
                        subTitleTextView.setVisibility(View.VISIBLE);
                        subTitleTextView.setText(getString(R.string.answering_rules_forward_calls_to) + " " +
                                answeringRule.parameters[i]);
                        break;
                    case R.drawable.ic_ns_rule_busy:
                        titleTextView.setText(R.string.answering_rules_forward_busy);
                        subTitleTextView.setVisibility(View.VISIBLE);
                        subTitleTextView.setText(getString(R.string.answering_rules_forward_calls_to) + " " +
                                answeringRule.parameters[i]);
                        break;
                    case R.drawable.ic_ns_rule_dnd:
                        titleTextView.setText(R.string.answering_rules_do_not_disturb);
                        break;
                    case R.drawable.ic_ns_rule_screen:
                        titleTextView.setText(R.string.answering_rules_screen);
                        break;
                    case R.drawable.ic_ns_rule_simring:
                        titleTextView.setText(R.string.answering_rules_sim_ring);
                        subTitleTextView.setVisibility(View.VISIBLE);
                        subTitleTextView.setText(answeringRule.parameters[i] + details[0]);
                        break;
                    default:
                        titleTextView.setText("");
                        break;
                }
                ruleImageView.setImageResource(answeringRule.icons[i]);
                ActiveSettingLayout.addView(infoView);
            } else {
                // The icons end at the first empty slot
                break;
            }
        }
        // Logs the rule type and name.
        LogHelper.appendAndLog(new StringBuilder("Type is::").append(answeringRule.type).append(":: for ::"),
                answeringRule.name, "AnsweringRuleInfoFragment");

        // Set up the List to display schedule information below the divider line
        if (answeringRule.type == TimeFrame.TYPE_CUSTOM) {
            /*
             * For a custom rule show the count of each time type
             * instead of listing the items inline
             */
            //Custom
            if(!answeringRule.timeFrames.isEmpty()) {
                // Only non-empty kinds get a count row, so a custom rule with no schedule items
                // adds nothing here.
                String weekSchedule = getString(R.string.time_frame_dow);
                addInfoRow(inflater, container, weekSchedule , answeringRule.timeFrames.size(), ScheduleLayout);
            }
            if(!answeringRule.specificDates.isEmpty()) {
                String specificDate = getString(R.string.answering_rules_specific_dates);
                addInfoRow(inflater, container, specificDate, answeringRule.specificDates.size(), ScheduleLayout);
            }
            if(!answeringRule.holidays.isEmpty()) {
                String holidays = getString(R.string.time_frame_holidays);
                addInfoRow(inflater, container, holidays, answeringRule.holidays.size(), ScheduleLayout);
            }
            // Custom rules hide the separator below the schedule and never show the recurrence
            // section.
            scheduleSeparator.setVisibility(View.GONE);
        } else {
            // Add each item inline in schedule
            // Day of week
            if(!answeringRule.timeFrames.isEmpty()) {
                answeringRule.timeFrames.forEach(new RuleInfoOrHistoryConsumer (this,inflater, container, ScheduleLayout, 0));
            }
            // Holidays
            addHolidayRows(inflater, container, ScheduleLayout, true);
            // Specific dates
            for (int j = 0; j < answeringRule.specificDates.size(); j++) {
                // Null entries are skipped; each remaining date string is parsed as HTML markup
                // with flags 0 before display.
                if(answeringRule.specificDates.get(j) != null) {
                    View infoView = inflater.inflate(R.layout.item_answering_rule_info, container, false);
                    TextView TitleTextView = (TextView) infoView.findViewById(R.id.TitleTextView);
                    TextView InfoTextView = (TextView) infoView.findViewById(R.id.InfoTextView);
                    ImageView ImageView = (ImageView) infoView.findViewById(R.id.AnsweringRuleImageView);

                    ImageView.setImageResource(R.drawable.ic_ns_calendar);
                    // The icon shows on the first date only if no day-of-week or holiday row has
                    // already taken it; if the first entry is null, no date row shows it.
                    if (j == 0 && !calendarIconShown) {
                        ImageView.setVisibility(View.VISIBLE);
                        calendarIconShown = true;
                    }else {
                        ImageView.setVisibility(View.INVISIBLE);
                    }

                    TitleTextView.setVisibility(View.VISIBLE);
                    TitleTextView.setTextSize(14);
                    TitleTextView.setTextColor(getContext().getColor(R.color.highEmphasisTextColor));
                    InfoTextView.setVisibility(View.GONE);
                    AppCompatImageView arrowImgV = (AppCompatImageView) infoView.findViewById(R.id.arrowImgV);
                    arrowImgV.setVisibility(View.GONE);
                    TitleTextView.setText(Html.fromHtml(answeringRule.specificDates.get(j),0));
                    ScheduleLayout.addView(infoView);
                }
            }

            // Only these three types get a recurrence section; the default type reaches here with
            // none.
            boolean isRecurring = (answeringRule.type == TimeFrame.TYPE_DOW ||
                    answeringRule.type == TimeFrame.TYPE_SD || answeringRule.type == TimeFrame.TYPE_HOLIDAYS) ;
            if (!isRecurring) {
                recurrenceSeparator.setVisibility(View.GONE);
            } else {
                recurrenceSeparator.setVisibility(View.VISIBLE);

                // Display the schedule for recurrence
                String timeFrameSchedule = answeringRule.holidayTimeFrameSchedule;
                // The time row appears only when the schedule text is not null and not blank.
                if (timeFrameSchedule != null && !timeFrameSchedule.trim().isEmpty()) {
                    String time = getString(R.string.time);
                    addDetailRow(inflater, container, time, answeringRule.holidayTimeFrameSchedule, RecurrenceLayout);
                }

                String recurrence = getString(R.string.time_frame_recurrence);
                // A null recurrence is shown as the "never" string instead of being passed to
                // addDetailRow.
                addDetailRow(inflater, container, recurrence, answeringRule.recurrence == null ? getString(R.string.never) : answeringRule.recurrence, RecurrenceLayout);

                // End date for recurrence
                // Display only if not never
                String endOnDate = answeringRule.timeFrameEndDate;
                // The end-date row appears only for a non-blank end date; a missing end date adds
                // no row at all.
                if (endOnDate != null && !endOnDate.trim().isEmpty()) {
                    String startsOn = getString(R.string.time_frame_ends_on);
                    addDetailRow(inflater, container, startsOn, answeringRule.timeFrameEndDate == null ? getString(R.string.never) : answeringRule.timeFrameEndDate, RecurrenceLayout);
                }
            }
        }

        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_white);
        // The close icon dismisses the sheet, which runs the cleanup in onDismiss.
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        toolbar.inflateMenu(R.menu.answering_rules_info);
        toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this));
        Menu menu = toolbar.getMenu();

        // The item offers the opposite of the current state: a disabled rule shows "enable" with a
        // check icon, and any other rule shows "disable".
        if (answeringRule.isDisabled) {
            iconSpan = new ImageSpan(getContext(), R.drawable.ic_check_black_24dp);
            menuTitle = new SpannableString("    " + getString(R.string.answering_rules_enable));
        } else {
            iconSpan = new ImageSpan(getContext(), R.drawable.ic_rule_disable);
            menuTitle = new SpannableString("    " + getString(R.string.answering_rules_disable));
        }
        // The four leading spaces give the span a character to replace; the icon covers index 0
        // only, which leaves three spaces before the text.
        menuTitle.setSpan(iconSpan, 0, 1, 0); // AppBar icon at the start
        menu.findItem(R.id.action_bar_disable).setTitle(menuTitle);

        // Attached here and attached again in onResume; the other lifecycle methods remove it.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);

        return rootView;
    }

    /**
     * Redraws the text and image from isDisabled alone. It runs once during onCreateView and again
     * after each toggle from the menu.
     */
    public void updateStatus() {
        Context context = statusText.getContext();
        statusText.setText(context.getString(answeringRule.isDisabled ? R.string.disabled : R.string.active));
        statusImage.setImageResource(answeringRule.isDisabled ? R.drawable.ic_ns_rule_disabled_16dp : R.drawable.ic_rule_active);
    }

    @Override
    public void onDestroy() {
        // Remove focus listener
        Log.debug("AnsweringRuleInfoFragment", "onDestroy");
        // Removal is wrapped in try/catch because the observer call can throw, for example on a
        // null root view or an observer that is no longer alive; the exception is printed and the
        // lifecycle call goes on.
        try{
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Remove focus listener
        try{
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener has just been removed and will not report the loss of focus, so
        // LinphoneService is told directly that the window is no longer focused.
        LinphoneService.setWindowFocused(false);
        super.onDismiss(dialog);

        FragmentActivity activity = getActivity();
        // The host activity is told about the dismissal only if it implements OnDismissListener,
        // and it receives the same dialog.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onPause() {
        // Remove focus listener
        try{
            // Detached while paused so focus changes are not forwarded; onResume attaches it
            // again.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Removing first keeps at most one registration, since onCreateView may already have
            // added the listener before the first onResume.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            rootView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // ShowListener expands the sheet to the full display height each time the dialog is shown.
        dialog.setOnShowListener(new ShowListener(this));
        return dialog;
    }
}
