/*
 * Holds one holiday record as Gson maps it from JSON, with each @SerializedName tying a Kotlin
 * property to its snake_case JSON key so the two names can differ. Every constructor parameter has
 * a default, so Kotlin also generates a no-argument constructor. When Gson uses that constructor,
 * keys missing from the JSON leave each String field null and nextOn as an empty list. All fields
 * are var, so the record can be changed after parsing.
 */
package com.lanralin.snapmobileandroid.models

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy cover every constructor property, nextOn included.
 * Because the fields are mutable, changing one after storing an instance in a HashSet or as a
 * HashMap key changes its hash and can hide it from lookups.
 */
data class Holidays (
        @SerializedName("id")
        var id:String? = null,
        @SerializedName("entry_order")
        var entryOrder:String? = null,
        @SerializedName("holiday_uuid")
        var holidayUuid:String? = null,
        @SerializedName("holiday_name")
        var holidayName:String? = null,
        @SerializedName("holiday_orig_date")
        var holidayOrigDate:String? = null,
        @SerializedName("specific_observation")
        var specificObservation:String? = null,
        @SerializedName("country")
        var country:String? = null,
        @SerializedName("region")
        var region:String? = null,
        @SerializedName("calendarific_locations")
        var calendarificLocations:String? = null,
        @SerializedName("time1")
        var time1:String? = null,
        @SerializedName("time2")
        var time2:String? = null,
        @SerializedName("time3")
        var time3:String? = null,
        @SerializedName("time4")
        var time4:String? = null,
        @SerializedName("monday_observance")
        var mondayObservance:String? = null,
        @SerializedName("tuesday_observance")
        var tuesdayObservance:String? = null,
        @SerializedName("wednesday_observance")
        var wednesdayObservance:String? = null,
        @SerializedName("thursday_observance")
        var thursdayObservance:String? = null,
        @SerializedName("friday_observance")
        var fridayObservance:String? = null,
        @SerializedName("saturday_observance")
        var saturdayObservance:String? = null,
        @SerializedName("sunday_observance")
        var sundayObservance:String? = null,
        @SerializedName("workweek")
        var workweek:String? = null,
        @SerializedName("recurrence")
        var recurrence:String? = null,
        @SerializedName("recurrence_end_option")
        var recurrenceEndOption:String? = null,
        @SerializedName("recurrence_end_date")
        var recurrenceEndDate:String? = null,
        @SerializedName("expiration")
        var expiration:String? = null,
        @SerializedName("domain")
        var domain:String? = null,
        @SerializedName("next_on")
        var nextOn:ArrayList<String> = arrayListOf()
) {
    // Replaces the generated toString but keeps its shape, naming every property in declaration
    // order. A property added to the constructor will not be printed until it is added here as
    // well.
    override fun toString(): String {
        // Null fields print as the text null. nextOn prints through ArrayList's own format, for
        // example [a, b], or [] when empty.
        return "Holidays(id=$id, entryOrder=$entryOrder, holidayUuid=$holidayUuid, " +
                "holidayName=$holidayName, holidayOrigDate=$holidayOrigDate, " +
                "specificObservation=$specificObservation, country=$country, " +
                "region=$region, calendarificLocations=$calendarificLocations, " +
                "time1=$time1, time2=$time2, time3=$time3, time4=$time4, " +
                "mondayObservance=$mondayObservance, tuesdayObservance=$tuesdayObservance, " +
                "wednesdayObservance=$wednesdayObservance, thursdayObservance=$thursdayObservance, " +
                "fridayObservance=$fridayObservance, saturdayObservance=$saturdayObservance, " +
                "sundayObservance=$sundayObservance, workweek=$workweek, recurrence=$recurrence, " +
                "recurrenceEndOption=$recurrenceEndOption, recurrenceEndDate=$recurrenceEndDate, " +
                "expiration=$expiration, domain=$domain, nextOn=$nextOn)"
    }
}
