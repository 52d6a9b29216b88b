/*
 * Holds one weekly schedule record that Gson reads from JSON: up to four time strings for each
 * weekday, then recurrence settings, expiration, domain and a list of upcoming occurrences. Each
 * SerializedName maps a snake_case JSON key to its camelCase property, so renaming a property
 * leaves the wire format unchanged. Every constructor parameter has a default, so Kotlin also
 * generates a no-argument constructor, and keys missing from the JSON keep those defaults.
 */
package com.lanralin.snapmobileandroid.models

import com.google.gson.annotations.SerializedName

/**
 * Every field except nextOn is a nullable String, and this class neither parses nor checks times,
 * dates or counts, so readers must handle null and whatever text the server sends. nextOn defaults
 * to an empty list when its key is absent. Because this is a data class, equals and hashCode
 * compare all forty-one properties. copy() is shallow, so a copy shares the same nextOn ArrayList
 * with the original.
 */
data class DaysOfWeek(
@SerializedName("id")
var id: String? = null,
@SerializedName("entry_order")
var entryOrder: String? = null,
@SerializedName("sunday_time1")
var sundayTime1: String? = null,
@SerializedName("sunday_time2")
var sundayTime2: String? = null,
@SerializedName("sunday_time3")
var sundayTime3: String? = null,
@SerializedName("sunday_time4")
var sundayTime4: String? = null,
@SerializedName("monday_time1")
var mondayTime1: String? = null,
@SerializedName("monday_time2")
var mondayTime2: String? = null,
@SerializedName("monday_time3")
var mondayTime3: String? = null,
@SerializedName("monday_time4")
var mondayTime4: String? = null,
@SerializedName("tuesday_time1")
var tuesdayTime1: String? = null,
@SerializedName("tuesday_time2")
var tuesdayTime2: String? = null,
@SerializedName("tuesday_time3")
var tuesdayTime3: String? = null,
@SerializedName("tuesday_time4")
var tuesdayTime4: String? = null,
@SerializedName("wednesday_time1")
var wednesdayTime1: String? = null,
@SerializedName("wednesday_time2")
var wednesdayTime2: String? = null,
@SerializedName("wednesday_time3")
var wednesdayTime3: String? = null,
@SerializedName("wednesday_time4")
var wednesdayTime4: String? = null,
@SerializedName("thursday_time1")
var thursdayTime1: String? = null,
@SerializedName("thursday_time2")
var thursdayTime2: String? = null,
@SerializedName("thursday_time3")
var thursdayTime3: String? = null,
@SerializedName("thursday_time4")
var thursdayTime4: String? = null,
@SerializedName("friday_time1")
var fridayTime1: String? = null,
@SerializedName("friday_time2")
var fridayTime2: String? = null,
@SerializedName("friday_time3")
var fridayTime3: String? = null,
@SerializedName("friday_time4")
var fridayTime4: String? = null,
@SerializedName("saturday_time1")
var saturdayTime1: String? = null,
@SerializedName("saturday_time2")
var saturdayTime2: String? = null,
@SerializedName("saturday_time3")
var saturdayTime3: String? = null,
@SerializedName("saturday_time4")
var saturdayTime4: String? = null,
@SerializedName("recurrence_start_date")
var recurrenceStartDate: String? = null,
@SerializedName("recurrence")
var recurrence: String? = null,
@SerializedName("recurrence_custom_count")
var recurrenceCustomCount: String? = null,
@SerializedName("recurrence_custom_interval")
var recurrenceCustomInterval: String? = null,
@SerializedName("recurrence_custom_m_y_option")
var recurrenceCustomMYOption: String? = null,
@SerializedName("recurrence_end_option")
var recurrenceEndOption: String? = null,
@SerializedName("recurrence_end_date")
var recurrenceEndDate: String? = null,
@SerializedName("expiration")
var expiration: String? = null,
@SerializedName("domain")
var domain: String? = null,
@SerializedName("next_on")
var nextOn: ArrayList<String> = arrayListOf(),
)
