/*
 * Fetches the signed-in user's answering rules from the API, turns each JSON rule into an
 * AnsweringRule with display-ready schedule text, and publishes the list through rulesLiveData.
 * fetchRules posts request type 4, and the Volley callbacks route the reply to
 * processGetAnsweringRules. That method reads either the legacy time_range_data or
 * new_time_frame_data, handing the latter to parseDowTimeFrames, parseHolidays and
 * parseSpecificDates. Those three parsers write into shared instance fields (slot list, holiday
 * map, date labels, recurrence text, end date, time frame type), which processGetAnsweringRules
 * resets before each rule and reads after it. updateRules posts a new priority order off the
 * calling thread and then fetches again; getForwardDetails uses request type 5 and passes its
 * reply text to a caller's callback.
 */
package com.lanralin.snapmobileandroid.helpers;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.AnsweringRule;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.enums.TimeFrame;
import com.lanralin.snapmobileandroid.utilities.format.DateConverter;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import app.rules.TimeRangeFormatter;
import app.util2.LogHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;

/**
 * Serves as its own Volley success, failure and network-response listener, so every request it
 * sends comes back to the process methods below, told apart by the integer request type. All
 * parsing state lives in fields, so one instance can work through only one rule list at a time.
 */
public class AnsweringRuleHelper implements VolleyUtility.OnVolleySuccess, VolleyUtility.OnVolleyFailure, VolleyUtility.OnVolleyNetworkResponse {
    public static AnsweringRuleHelper instance;
    public final Application application;
    /**
     * Parses the API's "HH:mm" times, so "13:00" becomes a Date whose time of day is 1 PM; uses
     * the default locale.
     */
    public final SimpleDateFormat time24Format = new SimpleDateFormat("HH:mm");
    /**
     * Formats parsed times for display: 13:00 is shown as "01:00 PM", with the default locale's
     * AM/PM text.
     */
    public final SimpleDateFormat time12Format = new SimpleDateFormat("hh:mm a");
    /**
     * Used only to check date strings through parse, which throws ParseException on text it cannot
     * read; the parsed Date is discarded.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-mm-dd");
    /**
     * Maps each per-day time key to its day index, from Sunday 0 to Saturday 6. Being a
     * LinkedHashMap, it yields entries in insertion order, with the Sunday keys first.
     */
    public final LinkedHashMap dayIndexByKey = new LinkedHashMap();
    /**
     * Six forwarding parameter strings in a fixed order: sim, fnr, fna, fbu, for, foa. They are
     * reset to empty for each rule and refilled from the matching "_parameters" keys.
     */
    public final String[] parameters = new String[6];
    /**
     * Each element is a seven-entry array indexed by day, with Sunday at 0. A null entry means no
     * times that day, and several ranges on one day are joined with a newline.
     */
    public final ArrayList dowTimeSlots = new ArrayList(); // e.g. Monday: ["3:00 PM to 6:00 PM"]
    //----------Holiday Rules-----------------
    public final HashMap<String, String> holidayNames = new HashMap<>(); // e.g. "New Year's Day": "Next on Fri, 01/01/21"
    //-----------------------
    public final ArrayList specificDateLabels = new ArrayList(); // e.g. ["January 1, 2021 3:00 PM to January 5, 2021 6:00 PM"]
    /**
     * Recurrence summary such as "Every week" or "Every 10 day(s) on the 3rd Monday". Its
     * emptiness is one of the checks that lets the parsers write it only once per rule.
     */
    public StringBuffer recurrenceText = new StringBuffer("");
    /**
     * Holiday time ranges such as "12:00 AM to 05:00 PM", with any second range after a newline.
     */
    public StringBuffer holidayTimeText = new StringBuffer("");
    /**
     * Formatted end date of the recurrence, for instance "May 20,2019", or null when the
     * recurrence has no end. processGetAnsweringRules resets it to null for each rule, so the
     * parsers' null check never sees the initial empty string.
     */
    public String recurrenceEndDate = "";
    /**
     * Kind of time frame for the rule being parsed. The parsers build recurrence text only when
     * this is set and is not TYPE_CUSTOM.
     */
    public TimeFrame timeFrameType = null;
    /**
     * Holds the latest parsed or reordered rule list for observers.
     */
    public final MutableLiveData<ArrayList<AnsweringRule>> rulesLiveData = new MutableLiveData<>();


    public AnsweringRuleHelper(Application application) {
        this.application = application;
    }

    /**
     * This is a lazily created single shared instance. The first non-null Application passed in is
     * kept (logout asks with null), and later arguments are ignored.
     */
    public static AnsweringRuleHelper getInstance(Application application) {
        // A new instance is made on first use, and again whenever the kept one holds a null
        // Application.
        if (instance == null || instance.application == null) {
            instance = new AnsweringRuleHelper(application);
        }
        return instance;
    }

    /**
     * ******************** Time frames *******************
     */
    public final void parseDowTimeFrames(Object timeFrameObject) {
        // Reads the "dow" array of new_time_frame_data. These 28 puts rebuild the key map on every
        // call, and putting the same keys again leaves it at 28 entries in the same order. For
        // each dow entry, a fresh seven-day array is filled through TimeRangeFormatter and
        // appended to dowTimeSlots, so a rule gets one array per entry. JSON errors are rethrown
        // unchecked; they escape processGetAnsweringRules' catch and land in
        // processVolleyResponse, so no list is published for that reply.
        dayIndexByKey.put("sunday_time1", 0);
        dayIndexByKey.put("sunday_time2", 0);
        dayIndexByKey.put("sunday_time3", 0);
        dayIndexByKey.put("sunday_time4", 0);

        dayIndexByKey.put("monday_time1", 1);
        dayIndexByKey.put("monday_time2", 1);
        dayIndexByKey.put("monday_time3", 1);
        dayIndexByKey.put("monday_time4", 1);

        dayIndexByKey.put("tuesday_time1", 2);
        dayIndexByKey.put("tuesday_time2", 2);
        dayIndexByKey.put("tuesday_time3", 2);
        dayIndexByKey.put("tuesday_time4", 2);

        dayIndexByKey.put("wednesday_time1", 3);
        dayIndexByKey.put("wednesday_time2", 3);
        dayIndexByKey.put("wednesday_time3", 3);
        dayIndexByKey.put("wednesday_time4", 3);

        dayIndexByKey.put("thursday_time1", 4);
        dayIndexByKey.put("thursday_time2", 4);
        dayIndexByKey.put("thursday_time3", 4);
        dayIndexByKey.put("thursday_time4", 4);

        dayIndexByKey.put("friday_time1", 5);
        dayIndexByKey.put("friday_time2", 5);
        dayIndexByKey.put("friday_time3", 5);
        dayIndexByKey.put("friday_time4", 5);

        dayIndexByKey.put("saturday_time1", 6);
        dayIndexByKey.put("saturday_time2", 6);
        dayIndexByKey.put("saturday_time3", 6);
        dayIndexByKey.put("saturday_time4", 6);


        // Sets array of values for a specific day
        // Sunday: ["3:00 PM to 4:00 PM", "4:00 PM to 5:00 PM"]
        try {
            // Throws JSONException, rethrown below, if there is no "dow" array;
            // processGetAnsweringRules calls this only after checking has("dow").
            JSONArray dowArray = ((JSONObject) timeFrameObject).getJSONArray("dow");
            for (int i = 0; i < dowArray.length(); i++) {
                // A new array for each entry, so arrays already added to dowTimeSlots are not
                // overwritten by later entries.
                String[] dowTimeFrame = new String[7];
                Arrays.fill(dowTimeFrame, null);
                try {
                    JSONObject dowObject = dowArray.getJSONObject(i);
                    // TimeRangeFormatter is given this helper, the entry and the day array, and is
                    // called with each key and its day index from dayIndexByKey, in order.
                    dayIndexByKey.forEach(new TimeRangeFormatter(this, dowObject, dowTimeFrame));
                    // Recurrence text comes from the first entry that yields any: once
                    // recurrenceText, recurrenceEndDate or holidayTimeText is set, later entries
                    // skip this block. An entry whose recurrence is neither "custom" nor "weekly"
                    // writes nothing, so the next entry still gets a turn.
                    if (timeFrameType != null && timeFrameType != TimeFrame.TYPE_CUSTOM && recurrenceText.toString().contentEquals("") && recurrenceEndDate == null && holidayTimeText.toString().contentEquals("")) {


                        String recurrenceValue = "";
                        String intervalCount = "";
                        String intervalUnit = "";
                        String everyMonthValue = "";
                        String endRecurrenceOnValue = "";
                        String endRecurrenceOnDate = "";
                        String startDate = "";

                        if (dowObject.has("recurrence")) {
                            recurrenceValue = dowObject.getString("recurrence");
                        }
                        if (dowObject.has("recurrence_custom_interval")) {
                            intervalUnit = dowObject.getString("recurrence_custom_interval");
                        }
                        if (dowObject.has("recurrence_custom_count")) {
                            intervalCount = dowObject.getString("recurrence_custom_count");
                        }
                        if (dowObject.has("recurrence_custom_m_y_option")) {
                            everyMonthValue = dowObject.getString("recurrence_custom_m_y_option");
                        }
                        if (dowObject.has("recurrence_end_option")) {
                            endRecurrenceOnValue = dowObject.getString("recurrence_end_option");
                        }
                        if (dowObject.has("recurrence_end_date")) {
                            endRecurrenceOnDate = dowObject.getString("recurrence_end_date");
                        }
                        if (dowObject.has("recurrence_start_date")) {
                            startDate = dowObject.getString("recurrence_start_date");
                        }
                        Calendar cal = Calendar.getInstance();
                        switch (recurrenceValue) {
                            case "custom":
                                // With count "10" and interval "days", replacing every "s" gives
                                // "Every 10 day(s)".
                                recurrenceText.append("Every ").append(intervalCount).append(" ").append(intervalUnit.replace("s", "(s)")); //10 day(s)
                                if (endRecurrenceOnValue.contentEquals("never")) {
                                    recurrenceEndDate = null;
                                }
                                if (endRecurrenceOnValue.contentEquals("onADate")) {
                                    // Dates come as "yyyyMMdd". For "20190520" this gives year
                                    // 2019, month 5 minus 1 for Calendar's zero-based months, and
                                    // day 20, formatted "May 20,2019" in an English locale.
                                    cal.set(Integer.parseInt(endRecurrenceOnDate.substring(0, 4)), Integer.parseInt(endRecurrenceOnDate.substring(4, 6)) - 1, Integer.parseInt(endRecurrenceOnDate.substring(6)));
                                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy", Locale.getDefault());
                                    recurrenceEndDate = sdf.format(cal.getTime()); // "on May 20,2019";
                                }
                                // Any non-empty month option adds " on the ", even a value that
                                // none of the branches below match.
                                if (!everyMonthValue.isEmpty()) {
                                    recurrenceText.append(" on the ");
                                }
                                // For a custom recurrence, the start date must be eight digits in
                                // "yyyyMMdd" form, since an empty or shorter string makes
                                // substring throw. The monthly wording is derived from this start
                                // date, not from the end date.
                                cal.set(Integer.parseInt(startDate.substring(0, 4)), Integer.parseInt(startDate.substring(4, 6)) - 1, Integer.parseInt(startDate.substring(6)));
                                if (everyMonthValue.contentEquals("monthly-same-day")) {
                                    // A start of "20190503" gives "3rd day", so the text reads
                                    // "... on the 3rd day".
                                    recurrenceText.append(ordinalSuffix(cal.get(Calendar.DAY_OF_MONTH))).append(" day");
                                } else if (everyMonthValue.contentEquals("monthly-ordinal-weekday")) {
                                    String day = "";
                                    // Week-of-month count: days 1 to 7 give 1, days 8 to 14 give
                                    // 2, and so on. Start "20190520" gives 3 and, being a Monday,
                                    // the text "3rd Monday". Days 29 to 31 give 5, which is shown
                                    // as "last".
                                    switch (cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)) {
                                        case 1:
                                            day = "1st";
                                            break;
                                        case 2:
                                            day = "2nd";
                                            break;
                                        case 3:
                                            day = "3rd";
                                            break;
                                        case 4:
                                            day = "4th";
                                            break;
                                        default:
                                            day = "last";
                                    }
                                    recurrenceText.append(day).append(" ");

                                    switch (cal.get(Calendar.DAY_OF_WEEK)) {
                                        case Calendar.SUNDAY:
                                            day = "Sunday";
                                            break;
                                        case Calendar.MONDAY:
                                            day = "Monday";
                                            break;
                                        case Calendar.TUESDAY:
                                            day = "Tuesday";
                                            break;
                                        case Calendar.WEDNESDAY:
                                            day = "Wednesday";
                                            break;
                                        case Calendar.THURSDAY:
                                            day = "Thursday";
                                            break;
                                        case Calendar.FRIDAY:
                                            day = "Friday";
                                            break;
                                        case Calendar.SATURDAY:
                                            day = "Saturday";
                                            break;
                                        default:
                                            day = "";
                                            break;
                                    }
                                    recurrenceText.append(day);
                                } else if (everyMonthValue.contentEquals("monthly-first-last-weekday")) {
                                    String day = "";
                                    // This option always writes "last" followed by the weekday of
                                    // the start date; where that date falls in its month is not
                                    // checked.
                                    recurrenceText.append("last ");
                                    switch (cal.get(Calendar.DAY_OF_WEEK)) {
                                        case Calendar.SUNDAY:
                                            day = "Sunday";
                                            break;
                                        case Calendar.MONDAY:
                                            day = "Monday";
                                            break;
                                        case Calendar.TUESDAY:
                                            day = "Tuesday";
                                            break;
                                        case Calendar.WEDNESDAY:
                                            day = "Wednesday";
                                            break;
                                        case Calendar.THURSDAY:
                                            day = "Thursday";
                                            break;
                                        case Calendar.FRIDAY:
                                            day = "Friday";
                                            break;
                                        case Calendar.SATURDAY:
                                            day = "Saturday";
                                            break;
                                        default:
                                            day = "";
                                            break;
                                    }
                                    recurrenceText.append(day);
                                }
                                break;
                            case "weekly":
                                recurrenceText.append("Every week");
                                // A weekly recurrence never carries an end date.
                                recurrenceEndDate = null;
                                break;
                            default:
                                break;
                        }

                    }

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                dowTimeSlots.add(dowTimeFrame); // ----- ex: [3:00 - 6:00, 5:00 - 9:00]
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads "specific_dates" entries, each with yyyyMMdd start and end dates and HHmm start and
     * end times, and appends one HTML label per entry to specificDateLabels. A JSON or parse error
     * in any entry ends the loop; labels already added stay, and the caller still builds the rule.
     */
    public final void parseSpecificDates(Object timeFrameObject) {
        try {
            JSONArray holidaysArray = ((JSONObject) timeFrameObject).getJSONArray("specific_dates");
            for (int i = 0; i < holidaysArray.length(); i++) {
                JSONObject holidayObject = (JSONObject) holidaysArray.get(i);
                String startDate = "";
                String endDate = "";
                String startTime = "";
                String endTime = "";

                if (holidayObject.has("start_date")) {
                    startDate = holidayObject.getString("start_date");
                }
                if (holidayObject.has("end_date")) {
                    endDate = holidayObject.getString("end_date");
                }
                if (holidayObject.has("start_time")) {
                    startTime = holidayObject.getString("start_time");
                }
                if (holidayObject.has("end_time")) {
                    endTime = holidayObject.getString("end_time");
                }
                // Times must be at least two characters long, and "0930" becomes "09:30". A
                // missing time stays empty, so substring(0, 2) throws an unchecked exception that
                // passes out of this method's catch.
                Date from = time24Format.parse(startTime.substring(0, 2) + ":" + startTime.substring(2));
                Date to = time24Format.parse(endTime.substring(0, 2) + ":" + endTime.substring(2));

                // Turns "20210101" into "2021-01-01", the form the label formatter receives; dates
                // of any other length are passed on unchanged.
                if(startDate != null && startDate.length() == 8)
                    startDate = startDate.substring(0, 4) + "-" + startDate.substring(4, 6) + "-" + startDate.substring(6);

                if(endDate != null && endDate.length() == 8)
                    endDate = endDate.substring(0, 4) + "-" + endDate.substring(4, 6) + "-" + endDate.substring(6);

                // Trigger parse exception
                dateFormat.parse(String.format(startDate));
                // If either parse fails, ParseException is thrown before the label is added, so an
                // unreadable date leaves no label for that entry and stops all later ones.
                dateFormat.parse(String.format(endDate));


                // Bold start date and time, a <br>, then the bold end date and time, with both
                // times in time12Format.
                specificDateLabels.add("<b>" + DateConverter.formatLongDate(startDate) + "</b> " + time12Format.format(from) + " to <br><b>" + DateConverter.formatLongDate(endDate) + "</b> " + time12Format.format(to));
                // The same once-per-rule guard as in parseDowTimeFrames.
                if (timeFrameType != null && timeFrameType != TimeFrame.TYPE_CUSTOM && recurrenceText.toString().contentEquals("") && recurrenceEndDate == null && holidayTimeText.toString().contentEquals("")) {


                    String recurrenceValue = "";
                    String endRecurrenceOnValue = "";
                    String endRecurrenceOnDate = "";

                    if (holidayObject.has("recurrence")) {
                        recurrenceValue = holidayObject.getString("recurrence");
                    }
                    if (holidayObject.has("recurrence_end_option")) {
                        endRecurrenceOnValue = holidayObject.getString("recurrence_end_option");
                    }
                    if (holidayObject.has("recurrence_end_date")) {
                        endRecurrenceOnDate = holidayObject.getString("recurrence_end_date");
                    }

                    if (recurrenceValue.contentEquals("annual-month-day")) {
                        recurrenceText.append("Every Year");
                        // Here both "onDate" and "onADate" count as the end-on-a-date option; any
                        // other value means no end date.
                        if (endRecurrenceOnValue.contentEquals("onDate") || endRecurrenceOnValue.contentEquals("onADate")) {
                            Calendar cal = Calendar.getInstance();
                            cal.set(Integer.parseInt(endRecurrenceOnDate.substring(0, 4)), Integer.parseInt(endRecurrenceOnDate.substring(4, 6)) - 1, Integer.parseInt(endRecurrenceOnDate.substring(6)));
                            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy", Locale.getDefault());
                            recurrenceEndDate = sdf.format(cal.getTime()); // "on May 20,2019"
                        } else {
                            recurrenceEndDate = null;
                        }
                    }

                }


            }

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "holidays": every entry adds its name to holidayNames, and the first entry that passes
     * the guard also supplies holidayTimeText and the recurrence text for the rule. A repeated
     * holiday name replaces the earlier value. Errors end the loop through the catch, keeping
     * whatever was already stored.
     */
    public final void parseHolidays(Object timeFrameObject) {
        try {
            JSONArray holidaysArray = ((JSONObject) timeFrameObject).getJSONArray("holidays");
            for (int i = 0; i < holidaysArray.length(); i++) {
                JSONObject holidayObject = (JSONObject) holidaysArray.get(i);
                if (holidayObject.has("next_on") && holidayObject.getJSONArray("next_on").length() > 0) {
                    Calendar calendar = Calendar.getInstance(); // creates calendar
                    // next_on holds epoch seconds as a string, so 1609459200 times 1000 gives the
                    // millisecond value that Calendar takes. Only the array's first value is used.
                    calendar.setTimeInMillis(Long.parseLong(holidayObject.getJSONArray("next_on").getString(0)) * 1000); // next_on is in seconds

                    SimpleDateFormat df = new SimpleDateFormat("E, dd/MM/yy"); // formats to Fri, 01/01/21
                    // The label uses the device's time zone and default locale for the weekday and
                    // date.
                    holidayNames.put(holidayObject.getString("holiday_name"), "Next on " + df.format(calendar.getTime())); // maps holiday name to its next date
                } else {
                    holidayNames.put(holidayObject.getString("holiday_name"), ""); // holiday without a next date
                }

                // This block always appends either "Every Year" or "Never", so only the first
                // holiday entry that reaches it sets the rule's times and recurrence.
                if (timeFrameType != null && timeFrameType != TimeFrame.TYPE_CUSTOM && recurrenceText.toString().contentEquals("") && recurrenceEndDate == null && holidayTimeText.toString().contentEquals("")) {

                    // time1/time2 and time3/time4 form two optional ranges, each start and end in
                    // "HHmm". The second range goes on a new line. getString throws if time1 or
                    // time2 is absent, which ends the holiday loop through the catch below.
                    if (holidayObject.getString("time1") != null && !holidayObject.getString("time1").isEmpty()) {
                        String start = holidayObject.getString("time1");
                        String end = holidayObject.getString("time2");
                        // "0000" parses as midnight and is shown as "12:00 AM". With
                        // SimpleDateFormat's default lenient parsing, "2400" rolls over to
                        // midnight of the next day and is also shown as "12:00 AM".
                        Date time1 = time24Format.parse(start.substring(0, 2) + ":" + start.substring(2));
                        Date time2 = time24Format.parse(end.substring(0, 2) + ":" + end.substring(2));
                        holidayTimeText.append(time12Format.format(time1)).append(" to ").append(time12Format.format(time2));
                    }
                    // optString returns an empty string instead of throwing when time3 is absent,
                    // so the second range is optional; once time3 is present, time4 is required.
                    if (holidayObject.optString("time3") != null && !holidayObject.optString("time3").isEmpty()) {
                        String start = holidayObject.getString("time3");
                        String end = holidayObject.getString("time4");
                        Date time3 = time24Format.parse(start.substring(0, 2) + ":" + start.substring(2));
                        Date time4 = time24Format.parse(end.substring(0, 2) + ":" + end.substring(2));
                        holidayTimeText.append("\n").append(time12Format.format(time3)).append(" to ").append(time12Format.format(time4));
                    }
                    String recurrenceValue = "";
                    String endRecurrenceOnValue = "";
                    String endRecurrenceOnDate = "";

                    if (holidayObject.has("recurrence")) {
                        recurrenceValue = holidayObject.getString("recurrence");
                    }
                    if (holidayObject.has("recurrence_end_option")) {
                        endRecurrenceOnValue = holidayObject.getString("recurrence_end_option");
                    }
                    if (holidayObject.has("recurrence_end_date")) {
                        endRecurrenceOnDate = holidayObject.getString("recurrence_end_date");
                    }


                    if (recurrenceValue.contentEquals("yearlyOnHoliday")) {
                        recurrenceText.append("Every Year");
                        // Unlike parseSpecificDates, only "onDate" sets an end date here.
                        if (endRecurrenceOnValue.contentEquals("onDate")) {
                            Calendar cal = Calendar.getInstance();
                            cal.set(Integer.parseInt(endRecurrenceOnDate.substring(0, 4)), Integer.parseInt(endRecurrenceOnDate.substring(4, 6)) - 1, Integer.parseInt(endRecurrenceOnDate.substring(6)));
                            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy",  Locale.getDefault());
                            recurrenceEndDate = sdf.format(cal.getTime()); // "on May 20,2019"
                        } else {
                            recurrenceEndDate = null;

                        }

                    } else {
                        // Any recurrence other than yearlyOnHoliday, including none, is shown as
                        // "Never".
                        recurrenceText.append("Never");
                    }

                }

            }

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    public final void fetchRules(Context applicationContext) {
        // Reads the rule list for the current user's domain and extension. The reply reaches
        // processGetAnsweringRules through processVolleyResponse and ends up in rulesLiveData.
        HashMap<String, String> params = LogHelper.hashMapOf("object", "answerrule", "action", "read");
        params.put("domain", User.getDomain());
        params.put("user", User.getExtension());
        params.put("format", "json");
        // Request type 4: read answering rules
        VolleyUtility.postRequestWithCode(applicationContext, User.user.getApiHostName(), params, this, this, this, 4, null);
    }

    /**
     * Builds one AnsweringRule per element of the reply, in reply order, and publishes the list.
     * For each rule it resets the shared parsing fields, reads the schedule from either
     * time_range_data or new_time_frame_data, and passes the results to the constructor. A JSON or
     * parse error stops the loop, but rules built before it are still published. Must run on the
     * main thread, because it ends with LiveData.setValue.
     */
    public final void processGetAnsweringRules(JSONArray response) {
        Context applicationContext = application;
        SimpleDateFormat dateFormat = this.dateFormat;
        DateFormat time24Format = this.time24Format;
        HashMap<String, String> holidayNames = this.holidayNames;
        ArrayList<String> specificDateLabels = this.specificDateLabels;
        ArrayList<String[]> dowTimeSlots = this.dowTimeSlots;
        String[] parameters = this.parameters;
        ArrayList<AnsweringRule> arrAnsweringRule = new ArrayList<>();
        // Reset so that an empty reply leaves no type left over from an earlier call.
        timeFrameType = null;
        try {
            for (int i = 0; i < response.length(); i++) {
                // Reset per rule so that one rule's holidays, dates, slots and recurrence do not
                // carry into the next. timeFrameType starts at TYPE_NONE and is replaced below
                // before any parser runs.
                holidayNames.clear();
                specificDateLabels.clear();
                dowTimeSlots.clear();
                recurrenceText = new StringBuffer("");
                recurrenceEndDate = null;
                holidayTimeText = new StringBuffer("");
                timeFrameType = TimeFrame.TYPE_NONE;
                JSONObject jsonObj = response.getJSONObject(i);

                // time_frame holds the rule name; "*" marks the default rule, which is renamed
                // further down.
                String ruleName = jsonObj.getString("time_frame");
                JSONArray time_range_data = null;
                if (jsonObj.has("time_range_data")) {
                    time_range_data = jsonObj.getJSONArray("time_range_data");
                }
                Object holidayOperation = null;
                //"new_time_frame_data":{"type":"dow","dow":[{"days":"0","tod_from":"1300","tod_to":"1800"}
                //"new_time_frame_data":{"type":"holiday","holidays":[{"holiday_name":"New Years day","time1":"0000","time2":"2400"}
                if (jsonObj.has("new_time_frame_data")) {
                    // A non-object value, such as false, leaves holidayOperation null, so the rule
                    // falls back to time_range_data.
                    Object op = jsonObj.get("new_time_frame_data");
                    if (op instanceof JSONObject) {
                        // For the default rule "*", an object in new_time_frame_data is read as
                        // an object, the same as for any other rule.
                        if (ruleName.contentEquals("*")) {
                            holidayOperation = jsonObj.getJSONObject("new_time_frame_data");
                        } else {
                            holidayOperation = jsonObj.getJSONObject("new_time_frame_data");
                        }
                    }
                }
                // All six slots are cleared first, so a key missing from this rule does not keep
                // the previous rule's value.
                parameters[0] = "";
                parameters[1] = "";
                parameters[2] = "";
                parameters[3] = "";
                parameters[4] = "";
                parameters[5] = "";
                if (jsonObj.has("sim_parameters")) {
                    parameters[0] = jsonObj.getString("sim_parameters");
                }
                if (jsonObj.has("fnr_parameters")) {
                    parameters[1] = jsonObj.getString("fnr_parameters");
                }
                if (jsonObj.has("fna_parameters")) {
                    parameters[2] = jsonObj.getString("fna_parameters");
                }
                if (jsonObj.has("fbu_parameters")) {
                    parameters[3] = jsonObj.getString("fbu_parameters");
                }
                if (jsonObj.has("for_parameters")) {
                    parameters[4] = jsonObj.getString("for_parameters");
                }
                if (jsonObj.has("foa_parameters")) {
                    parameters[5] = jsonObj.getString("foa_parameters");
                }
                // A missing "active" counts as inactive. foaDisabled, like the controls further
                // down, is true only when its value is exactly "e".
                boolean timeFrameEnable = jsonObj.has("active") && jsonObj.getBoolean("active");
                boolean foaDisabled = jsonObj.has("foa_control") && jsonObj.getString("foa_control").contentEquals("e");

                // No usable new_time_frame_data (missing, or false for the default rule): parse time_range_data instead
                if (holidayOperation == null || (holidayOperation instanceof Boolean && !(Boolean) holidayOperation)) {

                    // Stores the time settings for each day of week, cleared for every rule
                    Log.debug("AnsweringRuleHelper", "\n\nparsing timeframes start ************** Parsing timeRangeData ::" + ruleName);
                    Log.debug("AnsweringRuleHelper", "\n\nparsing timeframes start ************** Parsing timeRangeData data::" + time_range_data);

                    // Without time_range_data as well, nothing is added for the schedule and
                    // timeFrameType stays TYPE_NONE.
                    if (time_range_data != null) {
                        //Hour should be in 24-hour format (HH:MM) from Interface API and converted into 12-hour format (HH:MM) for display purpose
                        String[] dowTimeFrame = new String[7];
                        for (int j = 0; j < 7; j++) {
                            dowTimeFrame[j] = null;
                        }
                        // The legacy path keeps exactly one day array, at index 0 of dowTimeSlots,
                        // and fills it in place; the set(0, ...) below stores the same array
                        // again.
                        dowTimeSlots.add(dowTimeFrame);
                        for (int j = 0; j < time_range_data.length(); j++) {
                            JSONObject time_range_data_object = time_range_data.getJSONObject(j);

                            // No specific days
                            if (time_range_data_object.getString("days").contentEquals("*")) {
                                // "days":"*","date_from":"now","date_to":"*"

                                // No start and end date range
                                // Skip to next
                                if (time_range_data_object.getString("days").contentEquals("*")) {
                                    // Entries with days "*" never reach the day-of-week code: they
                                    // either add a date-range label or, when date_from is "now",
                                    // are skipped.
                                    if (!time_range_data_object.getString("date_from").contentEquals("now")) {
                                        String dateFromStr = time_range_data_object.getString("date_from");
                                        String dateToStr = time_range_data_object.getString("date_to");

                                        // Trigger parse exception
                                        dateFormat.parse(String.format(dateFromStr));
                                        // A date that does not parse throws ParseException, which
                                        // ends parsing of this and every later rule in the reply.
                                        dateFormat.parse(String.format(dateToStr));

                                        specificDateLabels.add(DateConverter.formatLongDate(dateFromStr) + " to " + DateConverter.formatLongDate(dateToStr)); // ex: January 1, 2021 to December 25, 2021
                                    }
                                    continue;
                                }
                            }

                            // DOW Timeframe
                            // "days":"0","tod_from":"1600","tod_to":"1800",

                            String tod_from_str = time_range_data_object.getString("tod_from"); //"HH:mm"
                            // "days" must be a single index from 0 to 6, with Sunday first. For
                            // example, days "1", tod_from "1300" and tod_to "1800" set Monday to
                            // "01:00 PM to 06:00 PM".
                            String tod_to_str = time_range_data_object.getString("tod_to"); //"HH:mm"
                            // Legacy times may be "HH:mm" or "HHmm"; the latter gets a colon
                            // inserted before parsing.
                            Date tod_from_parsed = time24Format.parse(toColonTime(tod_from_str));

                            Date tod_to_parsed = time24Format.parse(toColonTime(tod_to_str));
                            String day_time = dowTimeFrame[time_range_data_object.getInt("days")]; //day of week
                            if (day_time == null) {
                                dowTimeFrame[time_range_data_object.getInt("days")] = time12Format.format(tod_from_parsed) + " to " + time12Format.format(tod_to_parsed); //hh:mm a
                            } else {
                                // A second range for a day that already has one is appended after
                                // a newline, e.g. "09:00 AM to 12:00 PM\n01:00 PM to 05:00 PM".
                                dowTimeFrame[time_range_data_object.getInt("days")] = dowTimeFrame[time_range_data_object.getInt("days")] + "\n" + time12Format.format(tod_from_parsed) + " to " + time12Format.format(tod_to_parsed);
                            }
                            dowTimeSlots.set(0, dowTimeFrame);
                        }

                        // Decide on the Time Frame Type. DOW > SD: a rule with both is shown as
                        // day-of-week, with its dates listed under it.
                        if (hasAnySlot(dowTimeFrame)) {
                            timeFrameType = TimeFrame.TYPE_DOW;
                        } else if (!specificDateLabels.isEmpty()) {
                            timeFrameType = TimeFrame.TYPE_SD;
                        } else {
                            timeFrameType = TimeFrame.TYPE_ALWAYS;
                        }
                    }

                } else {
                    // Parse the type
                    if (holidayOperation instanceof JSONObject) {
                        // The declared type only sets timeFrameType; every section present is
                        // parsed whatever the type says. A "custom" type keeps the parsers from
                        // writing recurrence text.
                        String typeString = ((JSONObject) holidayOperation).getString("type");

                        switch (typeString) {
                            case "custom":
                                timeFrameType = TimeFrame.TYPE_CUSTOM;
                                break;
                            case "sdate":
                                timeFrameType = TimeFrame.TYPE_SD;
                                break;
                            case "holiday":
                                timeFrameType = TimeFrame.TYPE_HOLIDAYS;
                                break;
                            case "dow":
                                timeFrameType = TimeFrame.TYPE_DOW;
                                break;
                            default:
                                timeFrameType = TimeFrame.TYPE_ALWAYS;
                        }

                        // Parse each kind of time frame that is present
                        if (((JSONObject) holidayOperation).has("dow")) {
                            // Order matters for the recurrence text: dow, then holidays, then
                            // specific dates, and whichever writes first blocks the others through
                            // the shared guard.
                            parseDowTimeFrames(holidayOperation);
                        }
                        if (((JSONObject) holidayOperation).has("holidays")) {
                            parseHolidays(holidayOperation);
                        }
                        if (((JSONObject) holidayOperation).has("specific_dates")) {
                            parseSpecificDates(holidayOperation);
                        }
                    } // if operation is instance of JSONObject
                } // end else

                if (ruleName.contentEquals("*")) {
                    if (applicationContext.getApplicationContext() != null) {
                        // The default rule is shown under a localized name.
                        ruleName = applicationContext.getApplicationContext().getString(R.string.answering_rules_default_name);
                    }
                }
                // priority is required: a missing key throws JSONException and ends the loop.
                int priority = jsonObj.getInt("priority");

                // Only the exact value "no" marks the rule disabled, and a missing "enable" key
                // throws.
                boolean disableRule = jsonObj.getString("enable").contentEquals("no");
                boolean simControl = jsonObj.has("sim_control") && jsonObj.getString("sim_control").contentEquals("e");
                boolean fnrControl = jsonObj.has("fnr_control") && jsonObj.getString("fnr_control").contentEquals("e");
                boolean fnaControl = jsonObj.has("fna_control") && jsonObj.getString("fna_control").contentEquals("e");
                boolean fbuControl = jsonObj.has("fbu_control") && jsonObj.getString("fbu_control").contentEquals("e");
                boolean forControl = jsonObj.has("for_control") && jsonObj.getString("for_control").contentEquals("e");
                boolean scrControl = jsonObj.has("scr_control") && jsonObj.getString("scr_control").contentEquals("e");
                boolean dndControl = jsonObj.has("dnd_control") && jsonObj.getString("dnd_control").contentEquals("e");

                // dowTimeSlots is passed as a new list built from its current elements; the
                // recurrence and holiday-time buffers are turned into strings at this point.
                AnsweringRule objAnsweringRule = new AnsweringRule(ruleName, priority, disableRule, timeFrameEnable, simControl, fnrControl, fnaControl, fbuControl, forControl, scrControl, dndControl, parameters, new ArrayList<String[]>(dowTimeSlots), holidayNames, specificDateLabels, foaDisabled, timeFrameType, application, recurrenceText != null ? recurrenceText.toString() : null, recurrenceEndDate, holidayTimeText != null ? holidayTimeText.toString() : null);
                arrAnsweringRule.add(objAnsweringRule);
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

        android.util.Log.d("AnsweringRuleHelper", "processGetAnsweringRules: Finished");

        // Log arrAnsweringRule
        for (int i = 0; i < arrAnsweringRule.size(); i++) {
            // Debug logging only; the published list is not changed here.
            AnsweringRule rule = arrAnsweringRule.get(i);
            Log.debug("AnsweringRuleHelper", "printRuleInfo: Index: " + i +
                    " Name: " + rule.getName() +
                    " Priority: " + rule.priority +
                    " Order: " + rule.getOrder() +
                    "\ntimeFrames::" + (rule.timeFrames != null ? rule.timeFrames.size() : "null") +
                    "\nholidays::" + (rule.holidays != null ? rule.holidays.size() : "null") +
                    "\nholidayTimeFrames::" + (rule.holidayTimeFrames != null ? rule.holidayTimeFrames.length : "null") +
                    "\nspecificDates::" + (rule.specificDates != null ? rule.specificDates.size() : "null")
            );



        }

        // Publish the parsed rules
        rulesLiveData.setValue(arrAnsweringRule);
    }

    public final void updateRules(final ArrayList<AnsweringRule> answeringRuleList, final Context applicationContext) {
        // Publishes the new order at once and posts it in the background as a form-encoded body,
        // with one priority[i] entry per rule and i following list order. The post runs on
        // LinphoneActivity's executor. Whether or not it succeeds, the finally block calls
        // fetchRules, so the order the server returns replaces the one published here.
        android.util.Log.d("AnsweringRuleHelper", "reorderAnsweringRulesVolley: Started");
        LinphoneActivity.executor.submit(new Runnable() {
            @Override
            public void run() {
                String strURL = User.user.getApiHostName();

                String params = "object=answerrule&action=reorder&domain=" + User.getDomain() + "&user=" + User.getExtension();
                for (int i = 0; i < answeringRuleList.size(); i++) {
                    // With rules whose priorities are 2, 0 and 1 in list order, this appends
                    // "&priority[0]=2&priority[1]=0&priority[2]=1".
                    params += ("&priority[" + i + "]=" + answeringRuleList.get(i).priority);
                }

                android.util.Log.d("AnsweringRuleHelper", "doInBackground: API CALL: " + params);

                MutableInteger statusCodeMutableInteger = new MutableInteger();
                try {

                    ApiManager.postApiDataWithDefaults(strURL, params, statusCodeMutableInteger, VolleyUtility.userAgent(application.getApplicationContext()));

                } catch (Exception e) {
                    // Exceptions are only printed, and the re-fetch in finally still runs.
                    e.printStackTrace();
                    System.err.println(R.string.general_exception_dob_reorder_answering_rules);

                } finally {
                    // Reload the rules after reordering
                    fetchRules(applicationContext);
                }

            }
        });

        android.util.Log.d("AnsweringRuleHelper", "reorderAnsweringRulesVolley: Finished");
        // The reordered list is published at once (posted, as callers may be off the main thread),
        // before the background post finishes, and is replaced when the re-fetch returns.
        rulesLiveData.postValue(answeringRuleList);
    }

    /**
     * Adds an English ordinal suffix. Numbers from 4 to 20 always take "th", which covers 11, 12
     * and 13; otherwise the last digit decides, so 21 gives "21st", 22 gives "22nd" and 0 gives
     * "0th".
     */
    public static String ordinalSuffix(int num) {
        if (num > 3 && num < 21) {
            return num + "th";
        }
        switch (num % 10) {
            case 1:
                return num + "st";
            case 2:
                return num + "nd";
            case 3:
                return num + "rd";
            default:
                return num + "th";
        }
    }

    /**
     * True when at least one day has a time string; used to choose TYPE_DOW over the date and
     * always types.
     */
    private static boolean hasAnySlot(String[] slots) {
        for (String slot : slots) {
            if (slot != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * "1300" becomes "13:00", and "13:00" is returned unchanged.
     */
    private static String toColonTime(String time) {
        // Values under three characters are left as they are, so their parse still fails with a
        // ParseException, which the caller catches.
        return time.contains(":") || time.length() < 3 ? time : time.substring(0, 2) + ":" + time.substring(2);
    }

    /**
     * Receives the plan description text that getForwardDetails reads.
     */
    public interface AnsweringRuleForwardDetailsCallBack {
        void onSuccess(String message);
    }

    /**
     * Reads the dial rule matching matchrule in the user's dialplan. The callback travels with the
     * request as its extra argument and is invoked from processVolleyResponse under type 5. When
     * the application context is null, nothing is sent and the callback is never called.
     */
    public final void getForwardDetails(String matchrule, AnsweringRuleForwardDetailsCallBack callback) {
        if (application.getApplicationContext() != null) {
            HashMap<String, String> params = LogHelper.hashMapOf("object", "dialrule", "action", "read");
            params.put("format", "json");
            params.put("domain", User.getDomain());
            params.put("user", User.getExtension());
            params.put("dialplan", User.getDialplan());
            params.put("matchrule", matchrule);

            // Request type 5: read forward details
            VolleyUtility.postRequestWithCode(application.getApplicationContext(), User.user.getApiHostName(), params, this, this, this, 5, callback);
        }
    }

    /**
     * Called with each successful reply. Parsing errors are printed and do not reach any caller;
     * for type 4, this means rulesLiveData keeps its previous value.
     */
    @Override
    public final void processVolleyResponse(String response, int requestType, Object callback) {
        Log.debug("AnsweringRuleHelper", "Process volley response AnsweringRule: Request type: " + requestType);

        // Type 4 is the rule list and type 5 is the forward details. These numbers must match
        // those passed to postRequestWithCode.
        if (requestType == 4) {
            // Exceptions rethrown by parseDowTimeFrames, and substring errors from the parsers,
            // also end up in this catch.
            try {
                processGetAnsweringRules(new JSONArray(response));
            } catch (Exception e) {
                android.util.Log.d("AnsweringRuleHelper", "Error processing answering rules");
                e.printStackTrace();
            }
        } else if (requestType == 5) {
            // Only the last read entry's plan_description is passed on, with its first 16
            // characters removed, and an empty array gives "". A JSONException partway through
            // keeps the last value read. A description shorter than 16 characters makes substring
            // throw to the outer catch, so the callback is not called.
            try {
                JSONArray jsonObj = new JSONArray(response);
                AnsweringRuleForwardDetailsCallBack onSuccessCallback = (AnsweringRuleForwardDetailsCallBack) callback;
                String planDescription = "";
                try {
                    for (int count = 0; count < jsonObj.length(); count++) {
                        planDescription = jsonObj.getJSONObject(count).getString("plan_description").substring(16);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onSuccessCallback.onSuccess(planDescription);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void processVolleyFailure(VolleyError error, int requestType, Object callback) {
        // Logs a failure only when the error carries a network response. The callback is not
        // called, so getForwardDetails callers get no reply on failure.
        if (error != null && error.networkResponse != null) {
            if (error.networkResponse.headers != null) {
                Log.error("Volley Error AnsweringRuleFragment, requestType: " + requestType, error.getMessage() + " " + error.networkResponse.headers);
            } else if (error.getMessage() != null) {
                Log.error("Volley error AnsweringRuleFragment, requestType: " + requestType, error.getMessage());
            }
        }
    }

    @Override
    public final void processVolleyNetworkResponse(NetworkResponse response, int requestType, Object callback) {
        // Logs the status code and headers of each network response; no state changes.
        Log.debug("Volley response AnsweringRule, requestType: " + requestType, response.statusCode + response.headers.toString());
    }
}
