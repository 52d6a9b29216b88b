/*
 * Holds one of the user's SMS lines as an immutable value, next to two shared static lists:
 * smsNumbers for all lines and enabledMMSNumbers for those used for MMS. clearSmsNumbers empties
 * both lists together. Identity is the number alone, so equals, hashCode and list lookups such as
 * contains treat two entries with the same number as one line even when their carrier or
 * capabilities differ.
 */
package com.lanralin.snapmobileandroid.models;

import java.util.ArrayList;
import java.util.Objects;

/**
 * An SMS line of the user (object=smsnumber): the number, where its messages go (application and
 * dest), its carrier and whether it can send MMS and group MMS.
 */
public class SMSNumber {
    public static final ArrayList<SMSNumber> smsNumbers = new ArrayList<>();
    public static final ArrayList<SMSNumber> enabledMMSNumbers = new ArrayList<>();

    private final String number;
    private final String application;
    private final String domain;
    private final String dest;
    private final String carrier;
    private final boolean mmsCapable;
    private final boolean groupMMSCapable;

    public SMSNumber(String number, String application, String domain, String dest, String carrier, boolean mmsCapable, boolean groupMMSCapable) {
        this.number = number;
        this.application = application;
        this.domain = domain;
        this.dest = dest;
        // A null carrier is stored as "", so getCarrier never returns null; the other strings keep
        // null as given.
        this.carrier = carrier == null ? "" : carrier;
        this.mmsCapable = mmsCapable;
        this.groupMMSCapable = groupMMSCapable;
    }

    public static void clearSmsNumbers() {
        smsNumbers.clear();
        enabledMMSNumbers.clear();
    }

    public String getNumber() { return number; }
    public String getApplication() { return application; }
    public String getDomain() { return domain; }
    public String getDest() { return dest; }
    public String getCarrier() { return carrier; }
    public boolean isMMSCapable() { return mmsCapable; }
    public boolean isGroupMMSCapable() { return groupMMSCapable; }

    @Override
    public boolean equals(Object o) {
        return o instanceof SMSNumber && Objects.equals(number, ((SMSNumber) o).number);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(number);
    }

    @Override
    public String toString() {
        // Returns the bare number, which is null when the line was built with a null number.
        return number;
    }
}
