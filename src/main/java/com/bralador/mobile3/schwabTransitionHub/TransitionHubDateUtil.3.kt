package com.bralador.mobile3.schwabTransitionHub

import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Turns CMS relative-date settings (root date, period, cycles, time of day) into concrete
 * date-times for the active tranche.
 */
object TransitionHubDateUtil {

    /**
     * Read once when the object is first used, so later changes to the device zone are not seen
     * here; the other methods call ZoneId.systemDefault() on each use.
     */
    private val defaultTimeZone: ZoneId = ZoneId.systemDefault()

    enum class TimePeriod {
        sundays, threeFridays, fridays, thursdays, days, weeks, years
    }

    // Resolves the root date (cd1, tDate or a literal date), appends the time of day
    // and steps the result back by the given period.
    private fun consolidatedDate(
        periodBefore: String?, cycles: Int?, timeOfDay: String?,
        rootDate: String?
    ): GregorianCalendar? {
        var consolidatedRootDate: String? = null
        // All four inputs are required; if any is null the result is null.
        if (cycles != null && timeOfDay != null && periodBefore != null && rootDate != null) {
            consolidatedRootDate = if (rootDate == "cd1") {
                currentTranche()?._rootDates?._cd1
            } else {
                rootDate
            }
            // A tDate root is first built from the shared tDate settings, rooted on the tranche's
            // cd1. The recursive call passes cd1, never "tDate", so it recurses only one level.
            if (rootDate == "tDate" || rootDate == "t_date") {
                val periodBeforeTDate =
                    CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._sharedRelativeDates?._tDate?._periodBefore
                val cyclesTDate =
                    CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._sharedRelativeDates?._tDate?._cycles
                val timeOfDayTDate =
                    CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._sharedRelativeDates?._tDate?._timeOfDay
                val rootDateTDate = currentTranche()?._rootDates?._cd1

                val tranDate = consolidatedDate(
                    periodBeforeTDate,
                    cyclesTDate,
                    timeOfDayTDate,
                    rootDateTDate
                )
                tranDate?.set(Calendar.HOUR_OF_DAY, tranDate.getActualMinimum(Calendar.HOUR_OF_DAY))
                tranDate?.set(Calendar.MINUTE, tranDate.getActualMinimum(Calendar.MINUTE))
                tranDate?.set(Calendar.SECOND, tranDate.getActualMinimum(Calendar.SECOND))
                tranDate?.set(Calendar.MILLISECOND, tranDate.getActualMinimum(Calendar.MILLISECOND))

                // Only the calendar date of tDate is kept. The caller's timeOfDay replaces its
                // time below.
                consolidatedRootDate =
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
                        tranDate?.time
                    )
            }
            // The root date and timeOfDay are joined with no separator between them.
            val dateObject = ISO8601.iso8601GregorianCalendarNY("$consolidatedRootDate$timeOfDay")
            // Copied into a calendar in the default zone and locale, so the hour, minute and
            // second read later are device-local fields.
            val originalDate = GregorianCalendar().apply {
                timeInMillis = dateObject.timeInMillis
            }
            return getGregorianCalendarFromPeriodBefore(originalDate, periodBefore, cycles)
        }
        return null
    }

    private fun getConsolidatedZonedDateTime(
        periodBefore: String?, cycles: Int?, timeOfDay: OffsetTime?,
        rootDate: String?
    ): ZonedDateTime? {
        if (cycles != null && timeOfDay != null && periodBefore != null && rootDate != null) {
            try {
                // Single-letter M and d accept both padded and unpadded values such as
                // "2024-03-05" or "2024-3-5"; formatting gives the unpadded form.
                val dtf = DateTimeFormatter.ofPattern("yyyy-M-d")
                var consolidatedRootDate: String? = if (rootDate == "cd1") {
                    currentTranche()?._rootDates?._cd1
                } else {
                    rootDate
                }
                if (rootDate == "tDate" || rootDate == "t_date") {
                    val periodBeforeTDate =
                        CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._sharedRelativeDates?._tDate?._periodBefore
                    val cyclesTDate =
                        CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._sharedRelativeDates?._tDate?._cycles
                    val offsetTimeTDate = getOffsetTimeFromString(
                        CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._sharedRelativeDates?._tDate?._timeOfDay
                    )
                    val rootDateTDate = currentTranche()?._rootDates?._cd1

                    val tranZonedDateTime = getConsolidatedZonedDateTime(
                        periodBeforeTDate,
                        cyclesTDate,
                        offsetTimeTDate,
                        rootDateTDate
                    )
                    consolidatedRootDate = if (tranZonedDateTime != null) {
                        tranZonedDateTime.format(dtf)
                    } else {
                        null
                    }
                }
                // A tDate that could not be built ends here with null.
                val localDateString = consolidatedRootDate ?: return null
                val localDate = LocalDate.parse(localDateString, dtf)
                // atTime with an OffsetTime gives an OffsetDateTime, so the zone of the result is
                // a fixed offset, not a region. Weekday steps keep that offset even across a
                // daylight-saving change.
                val localDateTime = localDate.atTime(timeOfDay)
                val originalDate = localDateTime.toZonedDateTime()

                return getZonedDateTimeFromPeriodBefore(originalDate, periodBefore, cycles)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    private fun getGregorianCalendarFromPeriodBefore(
        gregorianCalObj: GregorianCalendar,
        periodBefore: String?, cycles: Int
    ): GregorianCalendar? {

        return if (periodBefore == TimePeriod.thursdays.name) {
            var localDate =
                LocalDateTime.ofInstant(gregorianCalObj.toInstant(), ZoneId.systemDefault())
                    .toLocalDate()

            // With cycles 0 the date stays put if it already falls on the weekday. Otherwise it
            // steps back one occurrence per cycle. From a Monday, cycles 1 gives the Thursday 4
            // days earlier; from a Thursday it gives the Thursday 7 days earlier.
            if (cycles == 0)
                localDate = localDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.THURSDAY))
            else {
                for (i in 0..<cycles) {
                    localDate = localDate.with(TemporalAdjusters.previous(DayOfWeek.THURSDAY))
                }
            }

            val fourThursdaysBeforeGeorgianCal =
                GregorianCalendar.from(localDate.atStartOfDay(ZoneId.systemDefault()))

            // atStartOfDay gives midnight, so the source hour, minute and second are copied back
            // in the device zone. Milliseconds stay at zero.
            fourThursdaysBeforeGeorgianCal.set(
                Calendar.HOUR_OF_DAY,
                gregorianCalObj.get(Calendar.HOUR_OF_DAY)
            )
            fourThursdaysBeforeGeorgianCal.set(
                Calendar.MINUTE,
                gregorianCalObj.get(Calendar.MINUTE)
            )
            fourThursdaysBeforeGeorgianCal.set(
                Calendar.SECOND,
                gregorianCalObj.get(Calendar.SECOND)
            )
            fourThursdaysBeforeGeorgianCal
        } else if (periodBefore == TimePeriod.fridays.name) {
            var localDate =
                LocalDateTime.ofInstant(gregorianCalObj.toInstant(), ZoneId.systemDefault())
                    .toLocalDate()

            if (cycles == 0)
                localDate = localDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.FRIDAY))
            else {
                for (i in 0..<cycles) {
                    localDate = localDate.with(TemporalAdjusters.previous(DayOfWeek.FRIDAY))
                }
            }

            val fridayBeforeGeorgianCal =
                GregorianCalendar.from(localDate.atStartOfDay(ZoneId.systemDefault()))

            fridayBeforeGeorgianCal.set(Calendar.HOUR_OF_DAY, gregorianCalObj.get(Calendar.HOUR_OF_DAY))
            fridayBeforeGeorgianCal.set(Calendar.MINUTE, gregorianCalObj.get(Calendar.MINUTE))
            fridayBeforeGeorgianCal.set(Calendar.SECOND, gregorianCalObj.get(Calendar.SECOND))
            fridayBeforeGeorgianCal
        } else if (periodBefore == TimePeriod.sundays.name) {
            var localDate =
                LocalDateTime.ofInstant(gregorianCalObj.toInstant(), ZoneId.systemDefault())
                    .toLocalDate()

            if (cycles == 0)
                localDate = localDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))
            else {
                for (i in 0..<cycles) {
                    localDate = localDate.with(TemporalAdjusters.previous(DayOfWeek.SUNDAY))
                }
            }

            val sundayBeforeGeorgianCal =
                GregorianCalendar.from(localDate.atStartOfDay(ZoneId.systemDefault()))

            sundayBeforeGeorgianCal.set(Calendar.HOUR_OF_DAY, gregorianCalObj.get(Calendar.HOUR_OF_DAY))
            sundayBeforeGeorgianCal.set(Calendar.MINUTE, gregorianCalObj.get(Calendar.MINUTE))
            sundayBeforeGeorgianCal.set(Calendar.SECOND, gregorianCalObj.get(Calendar.SECOND))
            sundayBeforeGeorgianCal
        } else if (periodBefore == TimePeriod.threeFridays.name) {
            var localDate =
                LocalDateTime.ofInstant(gregorianCalObj.toInstant(), ZoneId.systemDefault())
                    .toLocalDate()

            // Uses Friday with the same stepping as fridays. The count of Fridays comes only from
            // cycles.
            if (cycles == 0)
                localDate = localDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.FRIDAY))
            else {
                for (i in 0..<cycles) {
                    localDate = localDate.with(TemporalAdjusters.previous(DayOfWeek.FRIDAY))
                }
            }

            val threeFridaysBeforeGeorgianCal =
                GregorianCalendar.from(localDate.atStartOfDay(ZoneId.systemDefault()))

            threeFridaysBeforeGeorgianCal.set(Calendar.HOUR_OF_DAY, gregorianCalObj.get(Calendar.HOUR_OF_DAY))
            threeFridaysBeforeGeorgianCal.set(Calendar.MINUTE, gregorianCalObj.get(Calendar.MINUTE))
            threeFridaysBeforeGeorgianCal.set(Calendar.SECOND, gregorianCalObj.get(Calendar.SECOND))
            threeFridaysBeforeGeorgianCal
        } else if (periodBefore == TimePeriod.days.name) {
            // Fixed 24-hour spans are used, so across a daylight-saving change the wall-clock hour
            // shifts by one. Example: cycles 2 subtracts 172,800,000 ms. This mutates and returns
            // the calendar that was passed in.
            gregorianCalObj.timeInMillis =
                gregorianCalObj.timeInMillis - cycles * 86400000L
            gregorianCalObj
        } else if (periodBefore == TimePeriod.weeks.name) {
            gregorianCalObj.timeInMillis =
                gregorianCalObj.timeInMillis - cycles * 604800000L
            gregorianCalObj
        } else if (periodBefore == TimePeriod.years.name) {
            // A year is counted as 365 days, so across a leap day the result lands one calendar
            // day later than the same date.
            gregorianCalObj.timeInMillis =
                gregorianCalObj.timeInMillis - cycles * 31536000000L
            gregorianCalObj
        } else {
            // Unknown period names give null.
            null
        }
    }

    private fun getZonedDateTimeFromPeriodBefore(
        zonedDateTime: ZonedDateTime,
        periodBefore: String?, cycles: Int
    ): ZonedDateTime? {
        var originalDate = zonedDateTime
        try {
            if (periodBefore == TimePeriod.thursdays.name || periodBefore == TimePeriod.fridays.name || periodBefore == TimePeriod.sundays.name || periodBefore == TimePeriod.threeFridays.name) {
                val dayOfWeek = if (periodBefore == TimePeriod.thursdays.name) {
                    DayOfWeek.THURSDAY
                } else if (periodBefore == TimePeriod.fridays.name || periodBefore == TimePeriod.threeFridays.name) {
                    DayOfWeek.FRIDAY
                } else if (periodBefore == TimePeriod.sundays.name) {
                    DayOfWeek.SUNDAY
                } else {
                    // Unreachable, because the outer check admits only the four weekday names.
                    null
                }
                if (cycles == 0)
                    originalDate = originalDate.with(TemporalAdjusters.previousOrSame(dayOfWeek))
                else {
                    for (i in 0..<cycles) {
                        originalDate = originalDate.with(TemporalAdjusters.previous(dayOfWeek))
                    }
                }
            } else if (periodBefore == TimePeriod.days.name) {
                // Any other name, including years, returns the date unchanged rather than null.
                originalDate = originalDate.plusDays(cycles.toLong())
            } else if (periodBefore == TimePeriod.weeks.name) {
                originalDate = originalDate.plusWeeks(cycles.toLong())
            }
            return originalDate
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun getOffsetTimeFromString(timeString: String?): OffsetTime? {
        val offsetTime = if (timeString != null) {
            // Removes every "T", so a value such as "T09:30-05:00" parses as an ISO offset time.
            val timeNoT = timeString.replace("T", "")
            val endUseOffSet = OffsetTime.parse(timeNoT)
            // The parsed offset is discarded and the clock time kept.
            overrideOffsetTimeToNYZone(endUseOffSet)
        } else {
            null
        }
        return offsetTime
    }

    private fun overrideOffsetTimeToNYZone(offsetTime: OffsetTime): OffsetTime {
        // The selected debug date is read in the device zone to pick the instant for the New York
        // offset lookup.
        val timeZoneInstant =
            DebugTrancheOverride.returnDebugTranche().selectedDate.atZone(defaultTimeZone)
                .toInstant()
        val correctZone = ZoneId.of("America/New_York")
        val correctZoneRules = correctZone.rules
        // This is -05:00 or -04:00, depending on whether daylight saving is in effect at that
        // instant.
        val correctZoneOffSet = correctZoneRules.getOffset(timeZoneInstant)
        return offsetTime.withOffsetSameLocal(correctZoneOffSet)
    }

    @JvmStatic
    fun currentTranche(): THTranche? {
        // Only "T0" to "T9" map to a tranche. Any other value gives null, and then cd1 lookups
        // resolve to null.
        return when (DebugTrancheOverride.returnDebugTranche().selectedTranche) {
            "T0" -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0
            "T1" -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1
            "T2" -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2
            "T3" -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3
            "T4" -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4
            "T5" -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5
            "T6" -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6
            "T7" -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7
            "T8" -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8
            "T9" -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9
            else -> null
        }
    }
}
