/*
 * Names the three phone number kinds a contact can hold, each with an int code, and lets a kind be
 * passed through a Parcel.
 */
package com.lanralin.snapmobileandroid.helpers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which number field of a contact a number goes into; value is the code the edit screen reads
 * (1 work, 2 cell, 3 home).
 */
public enum NumberType implements Parcelable {
    MOBILE_NUMBER(2), WORK_NUMBER(1), HOME_NUMBER(3);

    public final int value;

    NumberType(int value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal, not value, so the declared order of the constants decides what
        // createFromParcel returns.
        dest.writeInt(ordinal());
    }

    public static final Creator<NumberType> CREATOR = new Creator<NumberType>() {
        @Override
        public NumberType createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public NumberType[] newArray(int size) {
            return new NumberType[size];
        }
    };
}
