/*
 * Carries display preferences for times and dates (hour-minute separator, month-day format, comma
 * before the year, 24-hour clock) from JSON into a Parcelable. The constructor reads the four
 * values in the same order writeToParcel writes them, so the two must change together.
 */
package com.lanralin.snapmobileandroid.iotumVideo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeFormat implements Parcelable {

    @SerializedName("hm_separator")
    @Expose
    private String hmSeparator;
    @SerializedName("md_format")
    @Expose
    private String mdFormat;
    @SerializedName("md_y_comma")
    @Expose
    private Boolean mdYComma;
    @SerializedName("time_24hr")
    @Expose
    private Boolean time24hr;

    /**
     * Nulls survive the round trip because readValue returns null where writeValue wrote one.
     */
    public TimeFormat(Parcel in) {
        hmSeparator = (String) in.readValue(String.class.getClassLoader());
        mdFormat = (String) in.readValue(String.class.getClassLoader());
        mdYComma = (Boolean) in.readValue(Boolean.class.getClassLoader());
        time24hr = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android finds this field by its exact name when rebuilding instances.
     */
    public static final Creator<TimeFormat> CREATOR = new Creator<TimeFormat>() {
        @Override
        public TimeFormat createFromParcel(Parcel in) {
            return new TimeFormat(in);
        }

        @Override
        public TimeFormat[] newArray(int size) {
            return new TimeFormat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(hmSeparator);
        dest.writeValue(mdFormat);
        dest.writeValue(mdYComma);
        dest.writeValue(time24hr);
    }
}
