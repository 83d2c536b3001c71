package com.bralador.mobile3.schwabTransitionHub

import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer.TransitionHubNewJsonObject
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters

/**
 * Computes transition-hub milestone times in epoch milliseconds. Every call reads
 * TransitionHubNewJsonObject.transitionHubNewJson afresh, so results follow whatever configuration
 * is loaded at the time of the call.
 */
object TransitionHubDateUtil {

    /**
     * Combines tranche T6's "three Fridays before" relative rule with its root cd1 date. Any
     * missing link in the JSON chain passes null along, and a null calendar returns null.
     */
    private fun threeFridayBeforeCd1DateMillisT6(): Long? {
        val json = TransitionHubNewJsonObject.transitionHubNewJson
        val date = json?._tranches?._T6?._relativeDates?._threeFridaysBefore
        val tranche = json?._tranches?._T6?._rootDates?._cd1
        val calendar = consolidatedDate(date?._periodBefore, date?._cycles, date?._timeOfDay, tranche)
        return calendar?.timeInMillis
    }

    /**
     * Same as the T6 variant, but reads tranche T7's JSON.
     */
    private fun threeFridayBeforeCd1DateMillisT7(): Long? {
        val json = TransitionHubNewJsonObject.transitionHubNewJson
        val date = json?._tranches?._T7?._relativeDates?._threeFridaysBefore
        val tranche = json?._tranches?._T7?._rootDates?._cd1
        val calendar = consolidatedDate(date?._periodBefore, date?._cycles, date?._timeOfDay, tranche)
        return calendar?.timeInMillis
    }

    /**
     * Same as the T6 variant, but reads tranche T8's JSON.
     */
    private fun threeFridayBeforeCd1DateMillisT8(): Long? {
        val json = TransitionHubNewJsonObject.transitionHubNewJson
        val date = json?._tranches?._T8?._relativeDates?._threeFridaysBefore
        val tranche = json?._tranches?._T8?._rootDates?._cd1
        val calendar = consolidatedDate(date?._periodBefore, date?._cycles, date?._timeOfDay, tranche)
        return calendar?.timeInMillis
    }

    /**
     * Same as the T6 variant, but reads tranche T9's JSON.
     */
    private fun threeFridayBeforeCd1DateMillisT9(): Long? {
        val json = TransitionHubNewJsonObject.transitionHubNewJson
        val date = json?._tranches?._T9?._relativeDates?._threeFridaysBefore
        val tranche = json?._tranches?._T9?._rootDates?._cd1
        val calendar = consolidatedDate(date?._periodBefore, date?._cycles, date?._timeOfDay, tranche)
        return calendar?.timeInMillis
    }

    /**
     * Dispatches on the debug-selectable tranche. An unrecognised tranche string yields 0L rather
     * than null, so callers can see either value for "no date".
     */
    fun fridayBeforeCd1Millis(): Long? {
        return when (DebugTrancheOverride.returnDebugTranche().selectedTranche) {
            "T0" -> fridayBeforeCd1DateMillisT0()
            "T1" -> fridayBeforeCd1DateMillisT1()
            "T2" -> fridayBeforeCd1DateMillisT2()
            "T3" -> fridayBeforeCd1DateMillisT3()
            "T4" -> fridayBeforeCd1DateMillisT4()
            "T5" -> fridayBeforeCd1DateMillisT5()
            "T6" -> fridayBeforeCd1DateMillisT6()
            "T7" -> fridayBeforeCd1DateMillisT7()
            "T8" -> fridayBeforeCd1DateMillisT8()
            "T9" -> fridayBeforeCd1DateMillisT9()
            else -> 0L
        }
    }

    /**
     * Same dispatch rule as fridayBeforeCd1Millis. An unknown tranche gives 0L.
     */
    fun sundayBeforeCd1Millis(): Long? {
        return when (DebugTrancheOverride.returnDebugTranche().selectedTranche) {
            "T0" -> sundayBeforeCd1DateMillisT0()
            "T1" -> sundayBeforeCd1DateMillisT1()
            "T2" -> sundayBeforeCd1DateMillisT2()
            "T3" -> sundayBeforeCd1DateMillisT3()
            "T4" -> sundayBeforeCd1DateMillisT4()
            "T5" -> sundayBeforeCd1DateMillisT5()
            "T6" -> sundayBeforeCd1DateMillisT6()
            "T7" -> sundayBeforeCd1DateMillisT7()
            "T8" -> sundayBeforeCd1DateMillisT8()
            "T9" -> sundayBeforeCd1DateMillisT9()
            else -> 0L
        }
    }

    /**
     * Same dispatch rule as fridayBeforeCd1Millis. An unknown tranche gives 0L.
     */
    fun threeFridayBeforeCd1Millis(): Long? {
        return when (DebugTrancheOverride.returnDebugTranche().selectedTranche) {
            "T0" -> threeFridayBeforeCd1DateMillisT0()
            "T1" -> threeFridayBeforeCd1DateMillisT1()
            "T2" -> threeFridayBeforeCd1DateMillisT2()
            "T3" -> threeFridayBeforeCd1DateMillisT3()
            "T4" -> threeFridayBeforeCd1DateMillisT4()
            "T5" -> threeFridayBeforeCd1DateMillisT5()
            "T6" -> threeFridayBeforeCd1DateMillisT6()
            "T7" -> threeFridayBeforeCd1DateMillisT7()
            "T8" -> threeFridayBeforeCd1DateMillisT8()
            "T9" -> threeFridayBeforeCd1DateMillisT9()
            else -> 0L
        }
    }

    /**
     * 10 × 24 × 60 × 60 × 1000 = 864000000. These are fixed 24-hour days, so across a
     * daylight-saving change the wall-clock time shifts by an hour.
     */
    fun tenDaysBeforeTMillis(): Long {
        val millis: Long = currentTdateMillis()
        // ten days in milliseconds
        val minusTenDays: Long = millis - 864000000L
        return minusTenDays
    }

    /**
     * 7 × 86400000 = 604800000. Like the ten-day version, it ignores daylight-saving shifts.
     */
    fun sevenDaysBeforeTMillis(): Long {
        val millis: Long = currentTdateMillis()
        // seven days in milliseconds
        val minusSevenDays: Long = millis - 604800000L
        return minusSevenDays
    }

    // Start of the Friday strictly before the given date, in the system time zone.
    private fun getLastFridayMillis(localDate: LocalDate): Long {
        // previous() is strict: a Friday input returns the Friday seven days earlier, and a
        // Saturday input returns the day before.
        return localDate.with(TemporalAdjusters.previous(DayOfWeek.FRIDAY))
            .atStartOfDay()
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()
    }

    /**
     * Takes cd1 as an instant and reads its calendar date in the device zone, not the zone cd1 was
     * parsed in. A cd1 just after midnight, seen from a zone behind that one, lands on the
     * previous day, and the Friday is found from that day.
     */
    private fun tDateT0(): Long {
        val currentDate = Instant.ofEpochMilli(cd1DateT0())
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
        return getLastFridayMillis(currentDate)
    }

    private fun tDateT1(): Long {
        val currentDate = Instant.ofEpochMilli(cd1DateT1())
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
        return getLastFridayMillis(currentDate)
    }

    private fun tDateT2(): Long {
        val currentDate = Instant.ofEpochMilli(cd1DateT2())
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
        return getLastFridayMillis(currentDate)
    }

    private fun tDateT3(): Long {
        val currentDate = Instant.ofEpochMilli(cd1DateT3())
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
        return getLastFridayMillis(currentDate)
    }

    private fun tDateT4(): Long {
        val currentDate = Instant.ofEpochMilli(cd1DateT4())
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
        return getLastFridayMillis(currentDate)
    }

    private fun tDateT5(): Long {
        val currentDate = Instant.ofEpochMilli(cd1DateT5())
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
        return getLastFridayMillis(currentDate)
    }

    private fun tDateT6(): Long {
        val currentDate = Instant.ofEpochMilli(cd1DateT6())
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
        return getLastFridayMillis(currentDate)
    }

    private fun tDateT7(): Long {
        val currentDate = Instant.ofEpochMilli(cd1DateT7())
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
        return getLastFridayMillis(currentDate)
    }

    private fun tDateT8(): Long {
        val currentDate = Instant.ofEpochMilli(cd1DateT8())
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
        return getLastFridayMillis(currentDate)
    }

    private fun tDateT9(): Long {
        val currentDate = Instant.ofEpochMilli(cd1DateT9())
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
        return getLastFridayMillis(currentDate)
    }

    /**
     * Joins the root date and the time-of-day strings with nothing between them, so the time part
     * must already carry any separator the parser needs. Kotlin's String?.plus renders a missing
     * part as the text "null", so absent JSON still reaches the parser as a string.
     */
    private fun cd1DateT0(): Long {
        val timestampLong: Long = ISO8601.iso8601GregorianCalendarNY(
            TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0?._rootDates?._cd1 +
                TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0?._relativeDates?._cd1Date?._timeOfDay
        ).timeInMillis
        return timestampLong
    }

    /**
     * Same as cd1DateT0, for tranche T1.
     */
    private fun cd1DateT1(): Long {
        val timestampLong: Long = ISO8601.iso8601GregorianCalendarNY(
            TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1?._rootDates?._cd1 +
                TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1?._relativeDates?._cd1Date?._timeOfDay
        ).timeInMillis
        return timestampLong
    }

    private fun cd1DateT2(): Long {
        val timestampLong: Long = ISO8601.iso8601GregorianCalendarNY(
            TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2?._rootDates?._cd1 +
                TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2?._relativeDates?._cd1Date?._timeOfDay
        ).timeInMillis
        return timestampLong
    }

    private fun cd1DateT3(): Long {
        val timestampLong: Long = ISO8601.iso8601GregorianCalendarNY(
            TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3?._rootDates?._cd1 +
                TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3?._relativeDates?._cd1Date?._timeOfDay
        ).timeInMillis
        return timestampLong
    }

    private fun cd1DateT4(): Long {
        val timestampLong: Long = ISO8601.iso8601GregorianCalendarNY(
            TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4?._rootDates?._cd1 +
                TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4?._relativeDates?._cd1Date?._timeOfDay
        ).timeInMillis
        return timestampLong
    }

    private fun cd1DateT5(): Long {
        val timestampLong: Long = ISO8601.iso8601GregorianCalendarNY(
            TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5?._rootDates?._cd1 +
                TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5?._relativeDates?._cd1Date?._timeOfDay
        ).timeInMillis
        return timestampLong
    }

    /**
     * Same as cd1DateT0, for tranche T6. tDateT6 depends on this value.
     */
    private fun cd1DateT6(): Long {
        val timestampLong: Long = ISO8601.iso8601GregorianCalendarNY(
            TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6?._rootDates?._cd1 +
                TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6?._relativeDates?._cd1Date?._timeOfDay
        ).timeInMillis
        return timestampLong
    }

    private fun cd1DateT7(): Long {
        val timestampLong: Long = ISO8601.iso8601GregorianCalendarNY(
            TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7?._rootDates?._cd1 +
                TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7?._relativeDates?._cd1Date?._timeOfDay
        ).timeInMillis
        return timestampLong
    }

}
