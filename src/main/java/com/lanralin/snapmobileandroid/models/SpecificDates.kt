/*
 * Holds one specific-date entry as Gson reads it from JSON, with each property bound to a
 * snake_case key through @SerializedName; every value, including dates, times and recurrence
 * settings, stays the raw string from the payload, and nothing here parses or checks it.
 */
package com.lanralin.snapmobileandroid.models

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor, so Gson can
 * build instances through it and a key missing from the JSON leaves null, or an empty nextOn list,
 * in place.
 */
data class SpecificDates(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("entry_order")
    var entryOrder: String? = null,
    @SerializedName("start_date")
    var startDate: String? = null,
    @SerializedName("start_time")
    var startTime: String? = null,
    @SerializedName("end_date")
    var endDate: String? = null,
    @SerializedName("end_time")
    var endTime: String? = null,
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
    @SerializedName("rrule")
    var rrule: String? = null,
    @SerializedName("next_on")
    var nextOn: ArrayList<String> = arrayListOf()
)
