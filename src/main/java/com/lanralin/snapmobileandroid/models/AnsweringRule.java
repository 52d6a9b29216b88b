/*
 * Turns the flat flags and destinations of one answering rule into arrays ready for display. The
 * constructor copies the time-frame, holiday and date collections and flattens the holidays into
 * "name: date" lines. It then packs each enabled action into icons and parameters in a fixed order
 * and pulls the delayed simultaneous-ring entries out of the sim destination. The class is
 * Serializable, but application is transient and is null after deserialization.
 */
package com.lanralin.snapmobileandroid.models;

import android.app.Application;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.enums.TimeFrame;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * An answering rule (object=answerrule) for one time frame: its priority, whether it is disabled
 * or its time frame is active now, and the actions it takes. icons lists the drawable of each
 * enabled action in display order, ended by 0; parameters[i] is the destination of icons[i].
 * timeFrames holds per rule one array of seven day-of-week texts, holidays maps a holiday name to
 * its next date, specificDates are HTML lines.
 */
public class AnsweringRule implements Serializable {
    public final String name;
    public final int priority;
    public boolean isDisabled;
    public final boolean isActive;
    public final TimeFrame type;
    /**
     * At most eight actions can be enabled, so the ninth slot always stays 0 and ends the list.
     */
    public final int[] icons = new int[9];
    public final String[] parameters = new String[9];
    /** Simultaneous-ring entries that ring after a delay: "name;...=seconds", joined by ", ". */
    public final String delayParams;
    public final ArrayList<String[]> timeFrames;
    public final HashMap<String, String> holidays;
    public final String[] holidayTimeFrames;
    public final List<String> specificDates;
    public final String recurrence;
    public final String timeFrameEndDate;
    public final String holidayTimeFrameSchedule;
    public final transient Application application;

    /**
     * actionParameters holds the destinations of sim, fnr, fna, fbu, for and foa in that order;
     * foa is true when forwarding on an active call is enabled.
     */
    public AnsweringRule(String name, int priority, boolean disabled, boolean active, boolean sim, boolean fnr, boolean fna,
                         boolean fbu, boolean forwardAlways, boolean screen, boolean dnd, String[] actionParameters,
                         ArrayList<String[]> timeFrames, HashMap<String, String> holidays, ArrayList<String> specificDates,
                         boolean foa, TimeFrame type, Application application, String recurrence, String timeFrameEndDate,
                         String holidayTimeFrameSchedule) {
        this.name = name;
        this.priority = priority;
        this.isDisabled = disabled;
        this.isActive = active;
        this.type = type;
        this.application = application;
        this.recurrence = recurrence;
        this.timeFrameEndDate = timeFrameEndDate;
        this.holidayTimeFrameSchedule = holidayTimeFrameSchedule;
        // Copied, so later changes to the caller's collections do not reach the rule; null becomes
        // an empty collection.
        this.timeFrames = timeFrames == null ? new ArrayList<>() : new ArrayList<>(timeFrames);
        this.holidays = holidays == null ? new HashMap<>() : new HashMap<>(holidays);
        this.specificDates = specificDates == null ? new ArrayList<>() : new ArrayList<>(specificDates);
        this.holidayTimeFrames = new String[this.holidays.size()];
        int h = 0;
        // The order follows HashMap iteration, which is unspecified, so the lines can come out in
        // any order.
        for (String holiday : this.holidays.keySet()) holidayTimeFrames[h++] = holiday + ": " + this.holidays.get(holiday);

        // With no destinations, every action gets "" through add. A non-null array must reach the
        // index of each enabled action, which is index 5 when foa is set.
        String[] p = actionParameters == null ? new String[6] : actionParameters;
        int n = 0;
        // The display order is do-not-disturb, forward always, offline, on active call, busy,
        // unanswered, simultaneous ring, then screening. For example, fna and sim alone give icons
        // [unanswered, simring, 0, ...] and parameters [p[2], p[0]].
        if (dnd) n = add(n, R.drawable.ic_ns_rule_dnd, "");
        if (forwardAlways) n = add(n, R.drawable.ic_ns_rule_forward, p[4]);
        if (fnr) n = add(n, R.drawable.ic_ns_rule_offline, p[1]);
        if (foa) n = add(n, R.drawable.ic_ns_rule_on_active, p[5]);
        if (fbu) n = add(n, R.drawable.ic_ns_rule_busy, p[3]);
        if (fna) n = add(n, R.drawable.ic_ns_rule_unanswered, p[2]);
        if (sim) n = add(n, R.drawable.ic_ns_rule_simring, p[0]);
        // Screening comes last, so the next index is not kept.
        if (screen) add(n, R.drawable.ic_ns_rule_screen, "");
        StringBuilder delays = new StringBuilder();
        if (sim && p[0] != null) {
            // The destinations are split on commas and spaces, and only entries containing "="
            // carry a delay: "1001, 1002=10" gives "1002=10".
            for (String entry : p[0].split("[, ]+")) {
                if (entry.contains("=")) delays.append(delays.length() > 0 ? ", " : "").append(entry);
            }
        }
        this.delayParams = delays.toString();
    }

    private int add(int n, int icon, String parameter) {
        icons[n] = icon;
        // null is stored as "", so every filled slot of parameters is non-null.
        parameters[n] = parameter == null ? "" : parameter;
        return n + 1;
    }

    public String getName() {
        return name;
    }

    /** The rule's place in the evaluation order. */
    public int getOrder() {
        return priority;
    }

    /** The same rule on the server: same time frame name and priority. */
    public boolean isSameAnsweringRule(AnsweringRule other) {
        // Actions, time frames and the disabled state are not compared.
        return other != null && Objects.equals(name, other.name) && priority == other.priority;
    }
}
