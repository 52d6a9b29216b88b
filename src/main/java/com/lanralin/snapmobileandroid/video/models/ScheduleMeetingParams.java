/*
 * Holds the schedule sheet's editable state and turns it into an RRULE string. Start date and time
 * default to now, rounded down to the minute. Recurrence fields left at 0 or unset fall back to
 * values derived from startDate. attendees is filled by whoever edits the meeting.
 */
package com.lanralin.snapmobileandroid.video.models;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;

/**
 * What the schedule-meeting sheet collects besides the meeting itself: start, recurrence and
 * attendees. frequency: 0 none, 1 daily, 2 weekly, 3 monthly, 4 yearly. monthlyMode: -1 unset, 0
 * on day monthDay, 1 on the weekOrdinal-th weekday (weekday in java.util.Calendar numbering,
 * Sunday 1).
 */
public class ScheduleMeetingParams {
    /**
     * Indexed with Sunday at 0, matching the startDay computation below.
     */
    private static final String[] DAY_CODES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    public int frequency = 0;
    public int interval = 1;
    public int monthlyMode = -1;
    public int monthDay;
    public int weekday;
    public int weekOrdinal;
    public boolean sunday, monday, tuesday, wednesday, thursday, friday, saturday;
    public boolean requireInvitation, restrictPublic;
    public LocalDate startDate = LocalDate.now();
    public LocalDate endDate;
    /**
     * Seconds and nanos are zeroed so the time formats as whole minutes.
     */
    public LocalTime startTime = LocalTime.now().withSecond(0).withNano(0);
    /**
     * Locale.US keeps the digits ASCII whatever the device language.
     */
    public final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    public final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.US);
    public ArrayList<Attendee> attendees = new ArrayList<>();

    /**
     * The recurrence as an RRULE value, e.g. "FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,WE" or
     * "FREQ=MONTHLY;INTERVAL=1;BYDAY=+2TU;UNTIL=20301231T045959Z" (the end of the end date in
     * timeZone, in UTC); "" when the meeting does not recur.
     */
    public String buildRrule(String timeZone) {
        // Frequency 0, or any value outside 1 to 4, means no recurrence.
        if (frequency < 1 || frequency > 4) return "";
        StringBuilder rule = new StringBuilder("FREQ=").append(new String[]{"", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"}[frequency])
                .append(";INTERVAL=").append(Math.max(1, interval));
        // DayOfWeek runs from Monday 1 to Sunday 7, so % 7 gives Monday 1 and Sunday 0.
        int startDay = startDate.getDayOfWeek().getValue() % 7;   // Sunday 0
        if (frequency == 2) {
            boolean[] days = {sunday, monday, tuesday, wednesday, thursday, friday, saturday};
            StringBuilder byDay = new StringBuilder();
            // Counting i from 1 to 7 with % 7 lists Monday first and Sunday last. Sunday plus
            // Monday gives "MO,SU".
            for (int i = 1; i <= 7; i++) {
                if (days[i % 7]) byDay.append(byDay.length() > 0 ? "," : "").append(DAY_CODES[i % 7]);
            }
            // With no weekday ticked, the rule repeats on the start date's weekday.
            rule.append(";BYDAY=").append(byDay.length() > 0 ? byDay : DAY_CODES[startDay]);
        } else if (frequency == 3 && monthlyMode == 1) {
            // An unset ordinal comes from the start day. Day 9 gives (9 + 6) / 7 = 2, so the
            // second such weekday.
            int ordinal = weekOrdinal > 0 ? weekOrdinal : (startDate.getDayOfMonth() + 6) / 7;
            // weekday is in Calendar numbering, so Tuesday 3 minus 1 gives index 2, "TU". Weekday
            // 0 falls back to the start date's weekday.
            rule.append(";BYDAY=+").append(ordinal).append(DAY_CODES[weekday > 0 ? weekday - 1 : startDay]);
        } else if (frequency == 3) {
            rule.append(";BYMONTHDAY=").append(monthDay > 0 ? monthDay : startDate.getDayOfMonth());
        }
        if (endDate != null) {
            // ZoneId.of throws on an unknown zone id.
            ZoneId zone = timeZone == null || timeZone.isEmpty() ? ZoneId.systemDefault() : ZoneId.of(timeZone);
            // With endDate 2030-12-31 in a UTC-5 zone, 23:59:59 local becomes 20310101T045959Z.
            rule.append(";UNTIL=").append(endDate.atTime(23, 59, 59).atZone(zone).withZoneSameInstant(ZoneOffset.UTC)
                    .format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'", Locale.US)));
        }
        return rule.toString();
    }
}
