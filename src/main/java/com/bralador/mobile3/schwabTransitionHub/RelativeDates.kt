/*
 * Holds a set of named THRelativeDate entries that Gson reads from JSON, with one nullable
 * property per key. Each @SerializedName annotation ties an underscore-prefixed property to its
 * JSON key. Renaming a property leaves parsing intact, but changing an annotation string stops
 * that key from being read.
 */
package com.bralador.mobile3.schwabTransitionHub

import com.google.gson.annotations.SerializedName

/**
 * All 25 properties are nullable vars. A key missing from the JSON leaves its property null, so
 * callers must null-check each one. Because this is a data class, equals, hashCode, toString and
 * copy cover every constructor property, so two instances are equal only when all 25 dates are
 * equal.
 */
data class RelativeDates (
    @SerializedName("cd1Date")
    var _cd1Date :THRelativeDate?,
    @SerializedName("tDate")
    var _tDate :THRelativeDate?,
    @SerializedName("oneWeekBefore")
    var _oneWeekBefore :THRelativeDate?,
    @SerializedName("threeFridaysBefore")
    var _threeFridaysBefore :THRelativeDate?,
    @SerializedName("fridayBefore")
    var _fridayBefore :THRelativeDate?,
    @SerializedName("thursdayBefore")
    var _thursdayBefore :THRelativeDate?,

    @SerializedName("thursdayBefore3AM")
    var _thursdayBefore3AM :THRelativeDate?,
    @SerializedName("fridayBefore3AM")
    var _fridayBefore3AM :THRelativeDate?,
    @SerializedName("sundayBefore")
    var _sundayBefore :THRelativeDate?,
    @SerializedName("transitionHub1")
    var _transitionHub1 :THRelativeDate?,
    @SerializedName("transitionHub2")
    var _transitionHub2 :THRelativeDate?,
    @SerializedName("transitionHub3")
    var _transitionHub3 :THRelativeDate?,
    @SerializedName("tenDaysBefore")
    var _tenDaysBefore :THRelativeDate?,
    @SerializedName("snoozeCLWEStart")
    var _snoozeCLWEStart :THRelativeDate?,
    @SerializedName("thursdayBefore8pm")
    var _thursdayBefore8pm :THRelativeDate?,
    @SerializedName("tradeAuthCheckReorderLastDate")
    var _tradeAuthCheckReorderLastDate :THRelativeDate?,
    @SerializedName("customDate1")
    var _customDate1 :THRelativeDate?,
    @SerializedName("customDate2")
    var _customDate2 :THRelativeDate?,
    @SerializedName("customDate3")
    var _customDate3 :THRelativeDate?,
    @SerializedName("customDate4")
    var _customDate4 :THRelativeDate?,
    @SerializedName("customDate5")
    var _customDate5 :THRelativeDate?,
    @SerializedName("customDate6")
    var _customDate6 :THRelativeDate?,
    @SerializedName("customDate7")
    var _customDate7 :THRelativeDate?,
    @SerializedName("customDate8")
    var _customDate8 :THRelativeDate?,
    @SerializedName("customDate9")
    var _customDate9 :THRelativeDate?
){
}
