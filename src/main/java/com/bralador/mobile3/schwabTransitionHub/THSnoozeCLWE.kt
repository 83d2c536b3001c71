/*
 * Holds a snooze period as Gson-mapped strings for root date, start date, duration and end date,
 * none parsed here.
 */
package com.bralador.mobile3.schwabTransitionHub

import com.google.gson.annotations.SerializedName

data class THSnoozeCLWE(
    @SerializedName("rootDate") var _rootDate: String?,
    @SerializedName("startDate") var _startDate: String?,
    @SerializedName("snoozeDuration") var _snoozeDuration: String?,
    @SerializedName("endDate") var _endDate: String?
)
