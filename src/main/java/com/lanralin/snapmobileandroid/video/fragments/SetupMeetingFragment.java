/*
 * Builds the form for creating or editing a scheduled video meeting and keeps its values in an
 * activity-scoped VideoMeetingsViewModel. onCreate takes the meeting, calendar and schedule
 * parameters from the view model; when editing a meeting that has a recurrence rule, it parses
 * that rule into new ScheduleMeetingParams. onCreateView inflates the layout and binds the
 * dropdown adapters. onViewCreated attaches the listeners and then either fills the form from the
 * existing meeting or sets defaults for a new one. Most handlers write into meeting or
 * scheduleParams and call syncViewModel, which hands the same objects back to the view model;
 * onPause does the same and also hands back calendar.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import app.ui.setup.SetupMeetingToggleListener;
import app.util.MiscUtils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.card.MaterialCardView;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.PixelDensityConverter;
import com.lanralin.snapmobileandroid.video.models.ScheduleMeetingParams;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;
import com.lanralin.snapmobileandroid.video.persistence.VideoMeetingsViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements both picker callbacks so that DatePickerFragment and TimePickerFragment, given this
 * instance through their listener fields, report the picked values straight back to onDateSet and
 * onTimeSet.
 */
public class SetupMeetingFragment
        extends Fragment
        implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {


    /**
     * When true, onCreateView hides the date, time, time-zone, duration and recurrence rows. For a
     * new meeting it also moves the default start to the next whole hour instead of the current
     * one.
     */
    public final boolean hideScheduling;
    /**
     * Decides two things: whether onCreate rebuilds the schedule parameters from the meeting's
     * rule, and whether onViewCreated fills the form from the meeting or from defaults.
     */
    public final boolean editingExisting;
    public VideoMeetingsViewModel viewModel;
    /**
     * Replaced in onCreate by the view model's calendar and recreated in onResume if that was
     * null. The picker callbacks write the chosen date and time fields into it.
     */
    public Calendar calendar = Calendar.getInstance();
    public VideoMeeting meeting;
    /**
     * Holds the recurrence, start and end values. It is either the view model's own object or one
     * rebuilt from the meeting's rule in onCreate, and syncViewModel puts it back into the view
     * model.
     */
    public ScheduleMeetingParams scheduleParams;
    public TextView dateText;
    public TextView endingDateText;
    public TextView timeText;
    public EditText meetingNameEdit;
    public EditText descriptionEdit;
    public AutoCompleteTextView timeZoneDropdown;
    public AutoCompleteTextView durationDropdown;
    public AutoCompleteTextView recurrenceDropdown;
    public AutoCompleteTextView endingDropdown;
    public AutoCompleteTextView monthlyRecurrenceDropdown;
    public AutoCompleteTextView allowAudioDropdown;
    public AutoCompleteTextView allowVideoDropdown;
    public Spinner recurrencePeriodDropdown;
    public CircleImageView sundayBackground;
    public CircleImageView mondayBackground;
    public CircleImageView tuesdayBackground;
    public CircleImageView wednesdayBackground;
    public CircleImageView thursdayBackground;
    public CircleImageView fridayBackground;
    public CircleImageView saturdayBackground;
    public RadioButton conferenceRadio;
    public RadioButton presentationRadio;
    /**
     * Number labels for the recurrence-period spinner. The spinner's position i stands for an
     * interval of i + 1. The local array named monthlyOptions in onCreateView is a separate list
     * of monthly-mode labels.
     */
    public ArrayList dailyOptions;
    public ArrayList weeklyOptions;
    public ArrayList monthlyOptions;
    public RelativeLayout mainLayout;
    public CheckBox hostsCanEditCheckBox;
    public CheckBox requirePassCheckBox;
    public CheckBox hideViewersListCheckBox;
    public CheckBox requireInvitationCheckBox;
    public CheckBox waitForHostCheckBox;
    public CheckBox enableChatCheckBox;
    public MaterialCardView dateCard;
    public MaterialCardView timeCard;
    public MaterialCardView endingDateCard;
    public LinearLayout recurrencePeriodLayout;
    public LinearLayout endingDateLayout;
    public LinearLayout weekdaysLayout;
    public LinearLayout monthlyRecurrenceLayout;
    public TextView recurrencePeriodText;

    /**
     * Mirrors of the checkbox states. Each click handler flips its mirror rather than reading the
     * checkbox, then copies the value into meeting or scheduleParams. For that to work, the mirror
     * must equal the box's checked state, which onViewCreated sets up.
     */
    public boolean enableChat = true;
    public boolean hostsCanEdit = true;
    public boolean requirePass = false;
    public boolean hideViewersList = false;
    public boolean requireInvitation = false;
    public boolean waitForHost = false;
    public boolean recordMeeting = false;



    /**
     * The two date cards share one picker and one callback. The card that opens the picker sets
     * its own flag and clears the other, and onDateSet uses the flags to decide which field the
     * date goes to.
     */
    public boolean pickingStartDate = false;

    public boolean pickingEndDate = false;

    /**
     * Kept in a field so onDestroyView can remove the exact listener instance it registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Becomes true once onViewCreated has turned meeting.duration from minutes into a dropdown
     * position. A second pass through onViewCreated then reuses the value as a position instead of
     * converting it again.
     */
    private boolean durationConverted = false;

    /**
     * Both flags are final and fixed for the life of the instance; they steer onCreate,
     * onCreateView and onViewCreated.
     */
    public SetupMeetingFragment(boolean hideScheduling, boolean editingExisting) {
        this.hideScheduling = hideScheduling;
        this.editingExisting = editingExisting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping the provider to the activity returns the one VideoMeetingsViewModel instance
        // that the activity holds. Other fragments in the same activity therefore see the meeting
        // being edited here.
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        viewModel = provider.get(VideoMeetingsViewModel.class);

        // These fields hold references, so edits to meeting and calendar are visible through the
        // view model even before syncViewModel runs.
        meeting = viewModel.meeting;
        calendar = viewModel.calendar;

        if (editingExisting) {
            // A meeting with an empty rule takes the shared schedule parameters from the view
            // model as they are (fresh ones with its attendees, set as its edit opens). A meeting with a rule rebuilds them from that rule, so edits held
            // in the view model are replaced each time the fragment is created.
            if (meeting.rrule.equals("")) {
                scheduleParams = viewModel.scheduleParams;
            } else {
                String rrule = viewModel.meeting.rrule;
                Map<String, String> ruleMap = new HashMap<>();
                // Splits the rule on semicolons, ignoring spaces around them. For example,
                // "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE" gives FREQ to WEEKLY, INTERVAL to 2 and
                // BYDAY to MO,WE. Each pair is then split on "=", again ignoring spaces.
                String[] nameValuePairs = rrule.split(" *; *");
                for (String nameValuePair : nameValuePairs) {
                    // A segment with a colon, such as "RRULE:FREQ=DAILY", is cut at each colon and
                    // every piece is parsed on its own. Here that yields RRULE mapped to itself
                    // and FREQ mapped to DAILY.
                    if (nameValuePair.contains(":")) {
                        String[] pairs = nameValuePair.split(":");
                        for (String pair : pairs) {
                            String[] nameValue = pair.split(" *= *");
                            if (nameValue.length > 1) {
                                ruleMap.put(nameValue[0], nameValue[1]);
                            } else {
                                // A piece without "=" is stored with itself as its value, so
                                // containsKey can still test whether it was present. If a name
                                // appears twice, the later value wins, because put overwrites.
                                ruleMap.put(nameValue[0], nameValue[0]);
                            }
                        }
                    } else {
                        String[] nameValue = nameValuePair.split(" *= *");
                        if (nameValue.length > 1) {
                            ruleMap.put(nameValue[0], nameValue[1]);
                        } else {
                            ruleMap.put(nameValue[0], nameValue[0]);
                        }
                    }
                }
                // Starts from a new object, so anything the rule does not mention keeps
                // ScheduleMeetingParams' own defaults rather than earlier edits.
                ScheduleMeetingParams params = new ScheduleMeetingParams();
                // Frequency codes are 1 daily, 2 weekly, 3 monthly, 4 yearly and 0 for anything
                // else. They match the positions handled by the recurrence dropdown's item
                // listener. onViewCreated also uses the code directly as an index into the
                // meeting_recurrence array.
                if (ruleMap.containsKey("FREQ")) {
                    String freq = ruleMap.get("FREQ");
                    if (freq != null) {
                        switch (freq) {
                            case "DAILY":
                                params.frequency = 1;
                                break;
                            case "WEEKLY":
                                params.frequency = 2;
                                break;
                            case "MONTHLY":
                                params.frequency = 3;
                                // BYMONTHDAY takes priority: it sets mode 0 and the day number,
                                // and the break skips the BYDAY branch. A non-numeric value makes
                                // parseInt throw.
                                if (ruleMap.containsKey("BYMONTHDAY") && ruleMap.get("BYMONTHDAY") != null) {
                                    params.monthlyMode = 0;
                                    params.monthDay = Integer.parseInt(ruleMap.get("BYMONTHDAY"));
                                    break;
                                }
                                if (ruleMap.containsKey("BYDAY")) {
                                    // second character is the ordinal, the rest the weekday code
                                    String byDayValue = ruleMap.get("BYDAY");
                                    // With "+2TU", the ordinal is 2 and the weekday is "TU", which
                                    // maps to 3. The numbering follows Calendar.DAY_OF_WEEK
                                    // (Sunday 1 to Saturday 7), as weekdayOrdinalLabel expects. A
                                    // code not listed, SU included, keeps the starting value 1,
                                    // Sunday.
                                    int ordinal = Integer.parseInt(byDayValue.substring(1, 2));
                                    String weekdayStr = byDayValue.substring(2);
                                    int weekday = 1;
                                    switch (weekdayStr) {
                                        case "MO":
                                            weekday = 2;
                                            break;
                                        case "TU":
                                            weekday = 3;
                                            break;
                                        case "WE":
                                            weekday = 4;
                                            break;
                                        case "TH":
                                            weekday = 5;
                                            break;
                                        case "FR":
                                            weekday = 6;
                                            break;
                                        case "SA":
                                            weekday = 7;
                                            break;
                                    }
                                    params.weekday = weekday;
                                    params.weekOrdinal = ordinal;
                                }
                                // Reached whenever BYMONTHDAY is absent, so mode 1 is set even
                                // when BYDAY is missing too; weekday and weekOrdinal then keep
                                // their defaults.
                                params.monthlyMode = 1;
                                break;
                            case "YEARLY":
                                params.frequency = 4;
                                break;
                            default:
                                params.frequency = 0;
                                break;
                        }
                    }
                }
                // A present but non-numeric INTERVAL makes parseInt throw NumberFormatException,
                // which is not caught here.
                if (ruleMap.containsKey("INTERVAL")) {
                    String interval = ruleMap.get("INTERVAL");
                    if (interval != null) {
                        params.interval = Integer.parseInt(interval);
                    }
                }
                // Reads BYDAY again for the weekday circles, one comma-separated code at a time.
                // MO to SA set their own flags, and any other code, SU included, sets sunday. For
                // "MO,WE" only monday and wednesday become true.
                if (ruleMap.containsKey("BYDAY")) {
                    for (String day : ruleMap.get("BYDAY").split(",")) {
                        switch (day) {
                            case "MO":
                                params.monday = true;
                                break;
                            case "TU":
                                params.tuesday = true;
                                break;
                            case "WE":
                                params.wednesday = true;
                                break;
                            case "TH":
                                params.thursday = true;
                                break;
                            case "FR":
                                params.friday = true;
                                break;
                            case "SA":
                                params.saturday = true;
                                break;
                            default:
                                params.sunday = true;
                                break;
                        }

                    }
                }
                // Only the part before "T" is kept and read as yyyyMMdd. The time of day and any
                // zone suffix in UNTIL are dropped, so endDate is a plain local date.
                if (ruleMap.containsKey("UNTIL")) {
                    String until = ruleMap.get("UNTIL");
                    String[] dates = until.split("T");
                    LocalDate endDate = LocalDate.parse(dates[0],
                            DateTimeFormatter.ofPattern("yyyyMMdd", Locale.getDefault()));
                    params.endDate = endDate;
                }
                // The people picked for the meeting stay with the rebuilt parameters.
                params.attendees = viewModel.scheduleParams.attendees;
                scheduleParams = params;

            }
            // A meeting that is not open to the public by its id requires an invitation.
            scheduleParams.requireInvitation = !meeting.allowPublicWithId;
        } else {
            // A new meeting uses the view model's parameter object as it is, so values left there
            // by an earlier visit to this screen carry over.
            scheduleParams = viewModel.scheduleParams;
        }

        // The spinner ranges are 1 to 365 days, 1 to 48 weeks and 1 to 12 months.
        dailyOptions = createNumberList(365);
        weeklyOptions = createNumberList(48);
        monthlyOptions = createNumberList(12);
    }

    /**
     * Returns the strings "1" to num, in order, as a raw list. A num of 0 or less gives an empty
     * list.
     */
    public static ArrayList createNumberList(int num) {
        ArrayList dailyOptions = new ArrayList();
        for(int i = 1; i <= num; i++) {
            dailyOptions.add(String.valueOf(i));
        }
        return dailyOptions;
    }

    /**
     * Chooses the English ordinal suffix. Only 1, 21 and 31 get "st", 2 and 22 get "nd", and 3 and
     * 23 get "rd", so 11, 12 and 13 correctly fall through to "th". The number, the "On the "
     * prefix and the suffix are then joined by MiscUtils.appendIntAndString.
     */
    public static String dayOfMonthLabel(int i) {
        String label;
        switch (i) {
            case 1:
            case 21:
            case 31:
                label = "st";
                break;
            case 2:
            case 22:
                label = "nd";
                break;
            case 3:
            case 23:
                label = "rd";
                break;
            default:
                label = "th";
                break;
        }
        label = MiscUtils.appendIntAndString(i, "On the ", label);
        return label;
    }

    /**
     * The first argument is the week occurrence (1 to 5) and the second is the
     * Calendar.DAY_OF_WEEK number, Sunday first. For example, (2, 3) gives "On the second
     * Tuesday". A value outside these ranges adds nothing for that part, so (0, 0) yields just "On
     * the ".
     */
    public static String weekdayOrdinalLabel(int i, int suffix) {

        String result = "";
        switch (i) {
            case 1:
                result = "first ";
                break;
            case 2:
                result = "second ";
                break;
            case 3:
                result = "third ";
                break;
            case 4:
                result = "fourth ";
                break;
            case 5:
                result = "fifth ";
                break;
        }

        switch (suffix) {
            case 1:
                result += "Sunday";
                break;
            case 2:
                result += "Monday";
                break;
            case 3:
                result += "Tuesday";
                break;
            case 4:
                result += "Wednesday";
                break;
            case 5:
                result += "Thursday";
                break;
            case 6:
                result += "Friday";
                break;
            case 7:
                result += "Saturday";
                break;
            default:
                result += "";
                break;
        }

        result = "On the " + result;
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View view = inflater.inflate(R.layout.fragment_setup_meeting, container, false);

        mainLayout = view.findViewById(R.id.main_layout);

        // detect if virtual keyboard is shown or not
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the visible area of the window
                view.getWindowVisibleDisplayFrame(r);
                //get screen height and calculate the difference with the useable area from the r
                int height = view.getRootView().getHeight();
                int diff = height - r.height();
                //if it is more than 50dp then the keyboard is opened
                if (diff > Math.round(PixelDensityConverter.dpToPx(50, requireContext()))) {
                    // While the keyboard is open, the bottom padding grows by 350dp so the lower
                    // fields can scroll above it. Otherwise the padding falls back to 20, a raw
                    // pixel value that is not converted from dp.
                    mainLayout.setPaddingRelative(0, 0, 0,
                            PixelDensityConverter.dpToPx(350, requireContext()));
                } else {
                    mainLayout.setPaddingRelative(0,0,0, 20);
                }
            }
        };
        // Registered on the root view's tree observer and removed again in onDestroyView, so a
        // destroyed view is not left with a listener that calls requireContext.
        view.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        recurrencePeriodLayout = view.findViewById(R.id.meeting_recurrence_period_layout);
        recurrencePeriodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        recurrencePeriodText = view.findViewById(R.id.meeting_recurrence_period_text);
        weekdaysLayout = view.findViewById(R.id.recurrence_weekdays_layout);

        meetingNameEdit = view.findViewById(R.id.meeting_name);
        descriptionEdit = view.findViewById(R.id.meeting_description);
        LinearLayout dateTimeLayout = view.findViewById(R.id.date_time_layout);

        dateCard = view.findViewById(R.id.meeting_date_card);
        timeCard = view.findViewById(R.id.meeting_time_card);
        dateText = view.findViewById(R.id.meeting_date_edit_text);
        // The date and time fields get the high-emphasis colour at 0.87 alpha. The same styling is
        // applied again whenever a picker or the edit path writes into them.
        dateText.setTextColor(ContextCompat.getColor(requireContext(),
                R.color.highEmphasisTextColor));
        dateText.setAlpha(0.87f);
        timeText = view.findViewById(R.id.meeting_time_edit_text);
        timeText.setTextColor(ContextCompat.getColor(requireContext(),
                R.color.highEmphasisTextColor));
        timeText.setAlpha(0.87f);

        timeZoneDropdown = view.findViewById(R.id.meeting_timezone_dropdown);
        LinearLayout tzDurationLayout = view.findViewById(R.id.tz_duration_layout);
        durationDropdown = view.findViewById(R.id.meeting_duration_dropdown);
        recurrenceDropdown = view.findViewById(R.id.meeting_recurrence_dropdown);
        LinearLayout recurrenceLayout = view.findViewById(R.id.meeting_recurrence_layout);
        monthlyRecurrenceDropdown = view.findViewById(R.id.monthly_recurrence_dropdown);
        monthlyRecurrenceLayout = view.findViewById(R.id.monthly_recurrence_layout);
        endingDateText = view.findViewById(R.id.meeting_ending_date_edit_text);
        recurrencePeriodDropdown = view.findViewById(R.id.meeting_recurrence_period_dropdown);
        endingDateLayout = view.findViewById(R.id.meeting_ending_date_layout);
        endingDropdown = view.findViewById(R.id.meeting_ending_dropdown);
        endingDateCard = view.findViewById(R.id.meeting_ending_date_card);

        conferenceRadio = view.findViewById(R.id.conference_radio_button);
        presentationRadio = view.findViewById(R.id.presentation_radio_button);
        allowAudioDropdown = view.findViewById(R.id.allow_audio_dropdown);
        allowVideoDropdown = view.findViewById(R.id.allow_video_dropdown);

        // Hiding only changes visibility. The hidden views are still bound and given listeners
        // below, so later code can touch them without null checks.
        if (hideScheduling) {
            dateTimeLayout.setVisibility(View.GONE);
            tzDurationLayout.setVisibility(View.GONE);
            recurrenceLayout.setVisibility(View.GONE);
        }
        // The list holds every ID from TimeZone.getAvailableIDs, and choosing one stores that ID
        // string in meeting.timeZone.
        ArrayList<String> tzNames = new ArrayList<>(Arrays.asList(TimeZone.getAvailableIDs()));
        ArrayAdapter<String> timeZoneAdapter = new ArrayAdapter<String>(
                requireContext(), R.layout.dropdown_item, tzNames);
        timeZoneDropdown.setAdapter(timeZoneAdapter);

        ArrayAdapter<String> durationAdapter = new ArrayAdapter<String>(
                requireContext(), R.layout.dropdown_item,
                getResources().getStringArray(R.array.meeting_durations));
        durationDropdown.setAdapter(durationAdapter);

        ArrayAdapter<String> recurrenceAdapter = new ArrayAdapter<String>(
                requireContext(), R.layout.dropdown_item,
                getResources().getStringArray(R.array.meeting_recurrence));
        recurrenceDropdown.setAdapter(recurrenceAdapter);

        // The default monthly choices are built from today: index 0 is the day of the month and
        // index 1 is the weekday with its occurrence in the month. This order must match
        // monthlyMode, where 0 means day of month and 1 means weekday ordinal.
        String[] monthlyOptions = {dayOfMonthLabel(Calendar.getInstance()
                .get(Calendar.DAY_OF_MONTH)), weekdayOrdinalLabel(Calendar.getInstance()
                 .get(Calendar.DAY_OF_WEEK_IN_MONTH), Calendar.getInstance()
                 .get(Calendar.DAY_OF_WEEK))
        };

        ArrayAdapter<String> monthlyRecurrenceAdapter = new ArrayAdapter<String>(
                requireContext(), R.layout.dropdown_item, monthlyOptions);
        monthlyRecurrenceDropdown.setAdapter(monthlyRecurrenceAdapter);


        // Ending options
        ArrayAdapter<String> endsAdapter = new ArrayAdapter<String>(
                requireContext(), R.layout.dropdown_item,
                getResources().getStringArray(R.array.meeting_ends));
        // The dropdown rows use the same layout as the closed field.
        endsAdapter.setDropDownViewResource(R.layout.dropdown_item);

        endingDropdown.setAdapter(endsAdapter);

        ArrayAdapter<String> allowCameraAdapter = new ArrayAdapter<String>(
                requireContext(), R.layout.dropdown_item,
                getResources().getStringArray(R.array.allow_camera_and_mic_for));
        // One adapter serves both dropdowns. Positions 0, 1 and 2 stand for "everyone",
        // "presenters" and "host" in setAudioOrVideoShare, so the order of
        // allow_camera_and_mic_for must stay in step with that mapping.
        allowAudioDropdown.setAdapter(allowCameraAdapter);
        allowVideoDropdown.setAdapter(allowCameraAdapter);

        // These click handlers open the full suggestion list on a tap, so the user does not have
        // to type to see the choices.
        timeZoneDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("SetupMeetingFragment", "Time zone clicked");
                timeZoneDropdown.showDropDown();
            }
        });
        durationDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                durationDropdown.showDropDown();
            }
        });
        recurrenceDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recurrenceDropdown.showDropDown();
            }
        });
        allowAudioDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allowAudioDropdown.showDropDown();
            }
        });
        allowVideoDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allowVideoDropdown.showDropDown();
            }
        });
        monthlyRecurrenceDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthlyRecurrenceDropdown.showDropDown();
            }
        });
        endingDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endingDropdown.showDropDown();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Stores the trimmed text on every change without calling syncViewModel. The view model
        // still sees it because meeting is the shared object, and onPause writes it back as well.
        meetingNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                meeting.name = charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                meeting.description = charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        timeZoneDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter items are the time-zone ID strings, so the chosen item's text is the
                // ID itself.
                meeting.timeZone =
                        adapterView.getItemAtPosition(i).toString();
                syncViewModel();
            }
        });

        durationDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the dropdown position, not minutes. The edit path turns stored minutes
                // into this position first, and new meetings start at position 3.
                meeting.duration = i;
                syncViewModel();
            }
        });
        recurrenceDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The positions follow the frequency codes used in onCreate, and each show method
                // writes the matching code into scheduleParams.frequency. Position 0 and any
                // unexpected position both fall back to the non-recurring layout.
                switch (i) {
                    case 0:
                        recurrenceDropdown.setSelection(i);
                        showDoesNotRecurScreen();
                        break;
                    case 1:
                        showDailyRecurrenceScreen();
                        break;
                    case 2:
                        showWeeklyRecurrenceScreen();
                        break;
                    case 3:
                        showMonthlyRecurrenceScreen();
                        break;
                    case 4:
                        showYearlyRecurrenceScreen();
                        break;
                    default:
                        recurrenceDropdown.setSelection(i);
                        showDoesNotRecurScreen();
                        break;
                }
            }
        });
        monthlyRecurrenceDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position becomes the mode directly: 0 is day of month and 1 is weekday
                // ordinal, matching the order of the two labels in the adapter.
                scheduleParams.monthlyMode = i;
                syncViewModel();
            }
        });

        RelativeLayout sundayButton = view.findViewById(R.id.sunday_circle_button);
        RelativeLayout mondayButton = view.findViewById(R.id.monday_circle_button);
        RelativeLayout tuesdayButton = view.findViewById(R.id.tuesday_circle_button);
        RelativeLayout wednesdayButton = view.findViewById(R.id.wednesday_circle_button);
        RelativeLayout thursdayButton = view.findViewById(R.id.thursday_circle_button);
        RelativeLayout fridayButton = view.findViewById(R.id.friday_circle_button);
        RelativeLayout saturdayButton = view.findViewById(R.id.saturday_circle_button);
        sundayBackground = view.findViewById(R.id.sunday_circle_background);
        mondayBackground = view.findViewById(R.id.monday_circle_background);
        tuesdayBackground = view.findViewById(R.id.tuesday_circle_background);
        wednesdayBackground = view.findViewById(R.id.wednesday_circle_background);
        thursdayBackground = view.findViewById(R.id.thursday_circle_background);
        fridayBackground = view.findViewById(R.id.friday_circle_background);
        saturdayBackground = view.findViewById(R.id.saturday_circle_background);

        // Each listener gets a day index from 0 for Sunday to 6 for Saturday, the same order as
        // the background fields above.
        sundayButton.setOnClickListener(new SetupMeetingToggleListener(this, 0));
        mondayButton.setOnClickListener(new SetupMeetingToggleListener(this, 1));
        tuesdayButton.setOnClickListener(new SetupMeetingToggleListener(this, 2));
        wednesdayButton.setOnClickListener(new SetupMeetingToggleListener(this, 3));
        thursdayButton.setOnClickListener(new SetupMeetingToggleListener(this, 4));
        fridayButton.setOnClickListener(new SetupMeetingToggleListener(this, 5));
        saturdayButton.setOnClickListener(new SetupMeetingToggleListener(this, 6));

        endingDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 1 (an end date) only reveals the date card; endDate is set later, when
                // the picker returns. Any other position clears endDate and hides the card.
                switch (i) {
                    case 1:
                        endingDateCard.setVisibility(View.VISIBLE);
                        break;
                    default:
                        scheduleParams.endDate = null;
                        endingDateCard.setVisibility(View.GONE);
                        syncViewModel();
                        break;
                }
            }
        });

        dateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags must be set before the picker opens, because the result arrives
                // asynchronously in onDateSet, which reads them.
                pickingStartDate = true;
                pickingEndDate = false;
                DatePickerFragment df = new DatePickerFragment();
                df.dateSetListener = SetupMeetingFragment.this;
                df.show(getParentFragmentManager(), "date_picker");
            }
        });

        timeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No flag is needed here because the time picker only ever sets the start time.
                TimePickerFragment tf = new TimePickerFragment();
                tf.timeSetListener = SetupMeetingFragment.this;
                tf.show(getParentFragmentManager(), "time_picker");
            }
        });

        endingDateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickingEndDate = true;
                pickingStartDate = false;
                DatePickerFragment df = new DatePickerFragment();
                df.dateSetListener = SetupMeetingFragment.this;
                df.show(getParentFragmentManager(), "date_picker");
            }
        });

        conferenceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each radio handler writes the type and then forces both buttons into opposite
                // states. Checking conference unchecks presentation, and presentation's listener
                // fires with b false, writing "conference" again. Its own setChecked calls change
                // nothing further, so the exchange stops there.
                meeting.type = (b) ? "conference" : "presentation";
                syncViewModel();
                conferenceRadio.setChecked(b);
                presentationRadio.setChecked(!b);
            }
        });
        presentationRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                meeting.type = (b) ? "presentation" : "conference";
                syncViewModel();
                presentationRadio.setChecked(b);
                conferenceRadio.setChecked(!b);
            }
        });

        allowAudioDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The audio and video dropdowns share one mapping; the boolean picks which meeting
                // field receives the value.
                setAudioOrVideoShare(i, true);
                syncViewModel();
            }
        });
        allowVideoDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                setAudioOrVideoShare(i, false);
                syncViewModel();
            }
        });

        enableChatCheckBox = view.findViewById(R.id.checkbox_enable_chat);
        enableChatCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mirror is flipped first, so the value written to meeting is the checkbox's
                // new state.
                enableChat = !enableChat;
                meeting.enableChat = enableChat;
                syncViewModel();
            }
        });
        hostsCanEditCheckBox = view.findViewById(R.id.checkbox_hosts_can_edit);
        hostsCanEditCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hostsCanEdit = !hostsCanEdit;
                meeting.hostsCanEdit = hostsCanEdit;
                syncViewModel();
            }
        });
        hideViewersListCheckBox = view.findViewById(R.id.checkbox_hide_viewers_list);
        hideViewersListCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideViewersList = !hideViewersList;
                meeting.hideViewersList = hideViewersList;
                syncViewModel();
            }
        });
        waitForHostCheckBox = view.findViewById(R.id.checkbox_wait_for_host);
        waitForHostCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waitForHost = !waitForHost;
                meeting.waitForHost = waitForHost;
                syncViewModel();
            }
        });

        requireInvitationCheckBox = view.findViewById(R.id.checkbox_require_invitation);
        requireInvitationCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireInvitation = !requireInvitation;
                // Unlike the other options, the invitation setting is stored on scheduleParams,
                // not on meeting.
                scheduleParams.requireInvitation = requireInvitation;
                syncViewModel();
            }
        });
        CheckBox recordMeetingCheckBox = view.findViewById(R.id.checkbox_record_meeting);
        recordMeetingCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordMeeting = !recordMeeting;
                meeting.recordEnabled = recordMeeting;
                syncViewModel();
            }
        });
        requirePassCheckBox = view.findViewById(R.id.checkbox_require_pass);
        requirePassCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requirePass = !requirePass;
                meeting.passwordRequired = requirePass;
                syncViewModel();
            }
        });

        if (editingExisting) {
            // The edit path expects startLocal in "yyyy-MM-dd HH:mm:ss" form; any other form makes
            // LocalDateTime.parse throw DateTimeParseException.
            if (meeting != null) {
                meetingNameEdit.setText(meeting.getName());
                descriptionEdit.setText(meeting.getDescription());
                LocalDateTime dateTime = LocalDateTime.parse(meeting.startLocal,
                        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss",
                                Locale.getDefault()));
                // The meeting's own start replaces whatever start date and time scheduleParams
                // held before.
                scheduleParams.startDate = dateTime.toLocalDate();
                scheduleParams.startTime = dateTime.toLocalTime();
                // Both fields are shown in the device's short localized style, the same style the
                // picker callbacks use.
                DateTimeFormatter timeFormatter =
                        DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
                                .withLocale(Locale.getDefault());
                DateTimeFormatter dateFormatter =
                        DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
                                .withLocale(Locale.getDefault());
                if (timeText != null) {
                    timeText.setTextColor(ContextCompat.getColor(requireContext(),
                            R.color.highEmphasisTextColor));
                    timeText.setAlpha(0.87f)
                                    ;
                    timeText.setText(dateTime.toLocalTime().format(timeFormatter));
                }
                if (dateText != null) {
                    dateText.setTextColor(ContextCompat.getColor(requireContext(),
                            R.color.highEmphasisTextColor));
                    dateText.setAlpha(0.87f);
                    dateText.setText(dateTime.toLocalDate().format(dateFormatter));
                }
                timeZoneDropdown.setText(meeting.getTimeZone());
                ArrayList<String> tzNames = new ArrayList<>(Arrays.asList(TimeZone.getAvailableIDs()));
                ArrayAdapter<String> tzAdapterEditing = new ArrayAdapter<String>(
                        requireContext(), R.layout.dropdown_item, tzNames);
                // The time-zone adapter is replaced by a new one built from the same ID list.
                timeZoneDropdown.setAdapter(tzAdapterEditing);

                String[] durationList = getResources().getStringArray(R.array.meeting_durations);
                int duration = meeting.duration;
                int durationIndex;
                // This turns minutes back into a dropdown position, assuming 15-minute steps up to
                // an hour and 30-minute steps after that. 30 minutes gives 30 / 15 - 1 = 1, 60
                // gives 3, and 90 gives 90 / 30 + 1 = 4. The position then replaces the minutes in
                // meeting.duration, so a value already below the list's length is a position: the
                // view was built before, or the same meeting object is edited again. Minutes from
                // 10 to 14 give -1, and indexing with it throws.
                if (durationConverted || duration < durationList.length)
                    durationIndex = duration;
                else if (duration < 61)
                    durationIndex = duration / 15 - 1;
                else
                    durationIndex = duration / 30 + 1;
                meeting.duration = durationIndex;
                durationConverted = true;
                // Passing false as the filter argument sets the text without filtering the list,
                // so no dropdown pops up while the form is being filled.
                durationDropdown.setText(durationList[durationIndex], false);
                // The recurrence part of the form is restored only for meetings that have a rule.
                // frequency must lie between 0 and 4 to index meeting_recurrence.
                if (!meeting.rrule.isEmpty()) {
                    String[] recurrenceList = getResources().getStringArray(R.array.meeting_recurrence);
                    recurrenceDropdown.setText(recurrenceList
                            [this.scheduleParams.frequency]);
                    ArrayAdapter<String> recurrenceAdapter = new ArrayAdapter<String>(
                            requireContext(), R.layout.dropdown_item,
                            getResources().getStringArray(R.array.meeting_recurrence));
                    recurrenceDropdown.setAdapter(recurrenceAdapter);

                    // Each show method sets frequency to the value it already holds and updates
                    // the visible rows. The weekly branch then colours the circle of each day that
                    // the rule's BYDAY marked.
                    int freq = this.scheduleParams.frequency;
                    switch (freq) {
                        case 1:
                            showDailyRecurrenceScreen();
                            break;
                        case 2:
                            showWeeklyRecurrenceScreen();
                            if (this.scheduleParams.monday) {
                                if (mondayBackground != null)
                                    mondayBackground.setImageResource(R.color.secondary);
                            }
                            if (this.scheduleParams.tuesday) {
                                if (tuesdayBackground != null)
                                    tuesdayBackground.setImageResource(R.color.secondary);
                            }
                            if (this.scheduleParams.wednesday) {
                                if (wednesdayBackground != null)
                                    wednesdayBackground.setImageResource(R.color.secondary);
                            }
                            if (this.scheduleParams.thursday) {
                                if (thursdayBackground != null)
                                    thursdayBackground.setImageResource(R.color.secondary);
                            }
                            if (this.scheduleParams.friday) {
                                if (fridayBackground != null)
                                    fridayBackground.setImageResource(R.color.secondary);
                            }
                            if (this.scheduleParams.saturday) {
                                if (saturdayBackground != null)
                                    saturdayBackground.setImageResource(R.color.secondary);
                            }
                            if (this.scheduleParams.sunday) {
                                if (sundayBackground != null)
                                    sundayBackground.setImageResource(R.color.secondary);
                            }
                            break;
                        case 3:
                            showMonthlyRecurrenceScreen();
                            // The monthly labels are rebuilt from the parsed rule rather than from
                            // today. The text then chosen follows monthlyMode, so for example
                            // "+2TU" shows "On the second Tuesday".
                            String[] arr = {dayOfMonthLabel(scheduleParams.monthDay),
                                    weekdayOrdinalLabel(scheduleParams.weekOrdinal,
                                            scheduleParams.weekday)};
                            ArrayAdapter<String> monthlyAdapter = new ArrayAdapter<String>(
                                    requireContext(), R.layout.dropdown_item, arr);
                            monthlyRecurrenceDropdown.setAdapter(monthlyAdapter);
                            int monthlyIndex = scheduleParams.monthlyMode;
                            if (monthlyIndex == 0) {
                                monthlyRecurrenceDropdown.setText(dayOfMonthLabel(
                                        scheduleParams.monthDay));
                            } else {
                                monthlyRecurrenceDropdown.setText(
                                        weekdayOrdinalLabel(scheduleParams.weekOrdinal,
                                                scheduleParams.weekday));
                            }

                            break;
                        case 4:
                            showYearlyRecurrenceScreen();
                            break;
                        default:
                            showDoesNotRecurScreen();
                    }

                    // The spinner lists start at "1", so an interval of 3 is position 2. The
                    // period listeners map position i back to an interval of i + 1.
                    recurrencePeriodDropdown.setSelection(this.scheduleParams.interval - 1);

                    LocalDate endingDate = this.scheduleParams.endDate;
                    // A stored end date selects the second ending option, at position 1, and shows
                    // the date card with the date in the short localized style.
                    if (!(endingDate == null) && !endingDate.format(this.scheduleParams.dateFormatter).equals("")) {
                        String[] endingList = getResources().getStringArray(R.array.meeting_ends);
                        endingDropdown.setText(endingList[1]);
                        ArrayAdapter<String> endingAdapter = new ArrayAdapter<String>(
                                requireContext(), R.layout.dropdown_item,
                                getResources().getStringArray(R.array.meeting_ends));
                        endingAdapter.setDropDownViewResource(R.layout.dropdown_item);
                        endingDropdown.setAdapter(endingAdapter);
                        endingDateCard.setVisibility(View.VISIBLE);

                        DateTimeFormatter endingDateFormatter =
                                DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
                                        .withLocale(Locale.getDefault());
                        if (endingDateText != null) {
                            endingDateText.setTextColor(ContextCompat.getColor(requireContext(),
                                    R.color.highEmphasisTextColor));
                            endingDateText.setAlpha(0.87f);
                            endingDateText.setText(
                                    endingDate.format(endingDateFormatter));
                        }
                    }

                }
                // Any type other than "conference" is shown as presentation. setChecked fires the
                // radio listeners, which write the type and call syncViewModel.
                if (meeting.getType().equals("conference")) {
                    conferenceRadio.setChecked(true);
                    presentationRadio.setChecked(false);
                } else {
                    conferenceRadio.setChecked(false);
                    presentationRadio.setChecked(true);
                }

                // A null share is treated as "everyone". The text is mapped to its dropdown
                // position and written back through setAudioOrVideoShare, so both share fields end
                // up non-null. This mapping must stay the reverse of the one in
                // setAudioOrVideoShare.
                String audioShare = (meeting.audioShare != null) ? meeting.audioShare : "everyone";
                int audioPosition;
                switch (audioShare) {
                    case "presenters":
                        audioPosition = 1;
                        break;
                    case "host":
                        audioPosition = 2;
                        break;
                    default:
                        audioPosition = 0;
                }
                setAudioOrVideoShare(audioPosition, true);

                String videoShare = (meeting.videoShare != null) ? meeting.videoShare : "everyone";
                int videoPosition;
                switch (videoShare) {
                    case "presenters":
                        videoPosition = 1;
                        break;
                    case "host":
                        videoPosition = 2;
                        break;
                    default:
                        videoPosition = 0;
                }
                setAudioOrVideoShare(videoPosition, false);
                // Each mirror is set before its checkbox. setChecked does not call the
                // OnClickListeners, so filling the form does not flip the mirrors.
                enableChat = meeting.enableChat;
                enableChatCheckBox.setChecked(enableChat);
                hostsCanEdit = meeting.hostsCanEdit;
                hostsCanEditCheckBox.setChecked(hostsCanEdit);
                hideViewersList = meeting.hideViewersList;
                hideViewersListCheckBox.setChecked(hideViewersList);
                waitForHost = meeting.waitForHost;
                waitForHostCheckBox.setChecked(waitForHost);
                // The invitation checkbox is seeded from the schedule parameters, which onCreate
                // sets from the meeting and its click handler writes.
                requireInvitation = scheduleParams.requireInvitation;
                requireInvitationCheckBox.setChecked(requireInvitation);

                requirePass = meeting.passwordRequired;
                requirePassCheckBox.setChecked(requirePass);
                syncViewModel();
            }

        } else {
            // New meetings start today, at the current whole hour (or the next one when scheduling
            // is hidden), with duration position 3, which is the position the edit path derives
            // from 60 minutes.
            DateTimeFormatter dateFormatter =
                    DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
                    .withLocale(Locale.getDefault());
            LocalDate today = LocalDate.now();
            if (scheduleParams != null)
                scheduleParams.startDate = today;
            syncViewModel();
            dateText.setText(today.format(dateFormatter));
            // This time uses the fixed "h:mm a" pattern, so 15:00 shows as "3:00 PM" in English
            // locales, while the picker callback uses the localized short style.
            DateTimeFormatter timeFormatter =
                    DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault());
            // At 14:35 the start is 14:00, or 15:00 when hideScheduling is true, because the hour
            // is added before truncating.
            LocalTime now = LocalTime.now().plusHours((hideScheduling) ? 1 : 0)
                    .truncatedTo(ChronoUnit.HOURS);
            scheduleParams.startTime = now;
            syncViewModel();
            timeText.setText(now.format(timeFormatter));
            durationDropdown.setText(getResources()
                    .getStringArray(R.array.meeting_durations)[3], false);
            meeting.duration = 3;

            monthlyRecurrenceDropdown.setText(dayOfMonthLabel(Calendar.getInstance()
                    .get(Calendar.DAY_OF_MONTH))); // default to On the day-th

            // The option checkboxes take their states from the meeting's current values.
            enableChat = meeting.enableChat;
            enableChatCheckBox.setChecked(enableChat);
            hostsCanEdit = meeting.hostsCanEdit;
            hostsCanEditCheckBox.setChecked(hostsCanEdit);
            hideViewersList = meeting.hideViewersList;
            hideViewersListCheckBox.setChecked(hideViewersList);
            waitForHost = meeting.waitForHost;
            waitForHostCheckBox.setChecked(waitForHost);
            requireInvitation = meeting.passwordRequired;
            requireInvitationCheckBox.setChecked(requireInvitation);
            requirePass = meeting.passwordRequired;
            requirePassCheckBox.setChecked(requirePass);

        }

    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while getView still returns the view that the listener
        // was added to.
        if (getView() != null && keyboardLayoutListener != null) {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the view model handed over no calendar, a new one is created here. It reaches the
        // view model only in onPause, because syncViewModel does not copy calendar.
        if (calendar == null)
            calendar = Calendar.getInstance();
        else {
            syncViewModel();
        }
    }

    @Override
    public void onPause() {
        // Writes all three shared values back, including calendar, which syncViewModel leaves out.
        if (viewModel != null) {
            viewModel.meeting = meeting;
            viewModel.calendar = calendar;
            viewModel.scheduleParams = scheduleParams;
        }
        super.onPause();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month + 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        DateTimeFormatter formatter =
                DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
                        .withLocale(Locale.getDefault());

        // DatePicker months count from 0, so month + 1 gives the LocalDate month; a month of 0
        // with day 5 becomes the 5th of January.
        LocalDate startDate = LocalDate.of(year, month + 1, dayOfMonth);
        dateText.setTextColor(ContextCompat.getColor(requireContext(),
                R.color.highEmphasisTextColor));
        dateText.setAlpha(0.87f);
        // The flag that opened the picker decides the target and is then cleared. With neither
        // flag set, the date goes only into calendar and no text or parameter changes.
        if (pickingStartDate) {
            dateText.setText(startDate.format(formatter));
            pickingStartDate = false;

            scheduleParams.startDate = startDate;
            syncViewModel();
        } else if (pickingEndDate) {
            endingDateText.setText(startDate.format(formatter));
            pickingEndDate = false;
            scheduleParams.endDate = startDate;
            syncViewModel();
        }

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The seconds and milliseconds are cleared so the calendar holds exactly the picked
        // minute, matching startTime below.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        DateTimeFormatter formatter =
                DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
                        .withLocale(Locale.getDefault());
        LocalTime startTime = LocalTime.of(hourOfDay, minute, 0, 0);

        timeText.setTextColor(ContextCompat.getColor(getContext(),
                R.color.highEmphasisTextColor));
        timeText.setAlpha(0.87f);
        timeText.setText(startTime.format(formatter));

        scheduleParams.startTime = startTime;
        syncViewModel();
    }

    /**
     * Maps 0, 1 and 2 to "everyone", "presenters" and "host" and writes the result into either
     * audioShare or videoShare. Any other selection only logs and leaves both fields unchanged.
     */
    public final void setAudioOrVideoShare(int selection, boolean isAudio) {
        String shareSetting;
        switch (selection) {
            case 0:
                shareSetting = "everyone";
                if (isAudio) {
                    meeting.audioShare = shareSetting;
                } else {
                    meeting.videoShare = shareSetting;
                }
                return;
            case 1:
                shareSetting = "presenters";
                if (isAudio) {
                    meeting.audioShare = shareSetting;
                } else {
                    meeting.videoShare = shareSetting;
                }
                return;
            case 2:
                shareSetting = "host";
                if (isAudio) {
                    meeting.audioShare = shareSetting;
                } else {
                    meeting.videoShare = shareSetting;
                }
                return;
            default:
                Log.d("SetupMeetingFragment", "setAudioOrVideoShare: " + "ERROR");
        }
    }

    /**
     * Each show method installs a new adapter and a new selection listener on the shared period
     * spinner, replacing the ones set by any earlier call. In the daily case position i means
     * every i + 1 days; the ending row is shown and the weekday and monthly rows are hidden.
     */
    public final void showDailyRecurrenceScreen() {
        Log.d("SetupMeetingFragment", "showDailyRecurrenceScreen: ");
        recurrencePeriodLayout.setVisibility(View.VISIBLE);
        recurrencePeriodText.setText(R.string.day);

        ArrayAdapter<String> adapterDaily = new ArrayAdapter<String>(
                requireContext(), R.layout.dropdown_item, dailyOptions);
        recurrencePeriodDropdown.setAdapter(adapterDaily);

        recurrencePeriodDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                scheduleParams.interval = i + 1;
                syncViewModel();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        endingDateLayout.setVisibility(View.VISIBLE);
        weekdaysLayout.setVisibility(View.GONE);
        monthlyRecurrenceLayout.setVisibility(View.GONE);

        scheduleParams.frequency = 1;
        syncViewModel();
    }
    


    /**
     * Same as the daily screen with the week list, but the weekday circles are shown so days can
     * be toggled; frequency becomes 2.
     */
    public final void showWeeklyRecurrenceScreen() {

        Log.d("SetupMeetingFragment", "showWeeklyRecurrenceScreen: ");
        recurrencePeriodLayout.setVisibility(View.VISIBLE);
        recurrencePeriodText.setText(R.string.week);

        ArrayAdapter<String> adapterWeekly = new ArrayAdapter<String>(
                requireContext(), R.layout.dropdown_item, weeklyOptions);
        recurrencePeriodDropdown.setAdapter(adapterWeekly);

        recurrencePeriodDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                scheduleParams.interval = i + 1;
                syncViewModel();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        endingDateLayout.setVisibility(View.VISIBLE);
        weekdaysLayout.setVisibility(View.VISIBLE);
        monthlyRecurrenceLayout.setVisibility(View.GONE);

        scheduleParams.frequency = 2;
        syncViewModel();
    }

    /**
     * A monthlyMode of -1 becomes 0 (day of month). Any other value is kept, so a mode parsed from
     * the rule or picked earlier survives switching back to monthly.
     */
    public final void showMonthlyRecurrenceScreen() {

        Log.d("SetupMeetingFragment", "showMonthlyRecurrenceScreen: ");
        recurrencePeriodLayout.setVisibility(View.VISIBLE);
        recurrencePeriodText.setText(R.string.month);

        ArrayAdapter<String> adapterMonthly = new ArrayAdapter<String>(
                requireContext(), R.layout.dropdown_item, monthlyOptions);
        recurrencePeriodDropdown.setAdapter(adapterMonthly);

        recurrencePeriodDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                scheduleParams.interval = i + 1;
                syncViewModel();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        endingDateLayout.setVisibility(View.VISIBLE);
        weekdaysLayout.setVisibility(View.GONE);
        monthlyRecurrenceLayout.setVisibility(View.VISIBLE);

        scheduleParams.frequency = 3;
        if (scheduleParams.monthlyMode == -1) {
            scheduleParams.monthlyMode = 0;
        }

        syncViewModel();
    }

    /**
     * Yearly has no period spinner, so interval is fixed at 1 and the period row is hidden. Only
     * the ending row stays visible.
     */
    public final void showYearlyRecurrenceScreen() {

        Log.d("SetupMeetingFragment", "showYearlyRecurrenceScreen: ");
        endingDateLayout.setVisibility(View.VISIBLE);
        recurrencePeriodLayout.setVisibility(View.GONE);
        weekdaysLayout.setVisibility(View.GONE);
        monthlyRecurrenceLayout.setVisibility(View.GONE);

        scheduleParams.frequency = 4;
        scheduleParams.interval = 1;

        syncViewModel();
    }

    /**
     * All four optional rows are hidden and frequency becomes 0. Interval, endDate and the weekday
     * flags keep their values.
     */
    public final void showDoesNotRecurScreen() {
        Log.d("SetupMeetingFragment", "showDoesNotRecurScreen: ");

        recurrencePeriodLayout.setVisibility(View.GONE);
        endingDateLayout.setVisibility(View.GONE);
        weekdaysLayout.setVisibility(View.GONE);
        monthlyRecurrenceLayout.setVisibility(View.GONE);

        scheduleParams.frequency = 0;
        syncViewModel();
    }

    /**
     * Hands the current references to the view model without copying them or calendar. It needs
     * viewModel from onCreate, so it cannot run before that.
     */
    public final void syncViewModel() {
        viewModel.meeting = meeting;
        viewModel.scheduleParams = scheduleParams;
    }

}
