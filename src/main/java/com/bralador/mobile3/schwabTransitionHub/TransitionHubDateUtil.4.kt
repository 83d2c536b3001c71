package com.bralador.mobile3.schwabTransitionHub

import com.bralador.mobile.Base
import com.bralador.mobile3.R
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date
import java.util.Locale

class TransitionHubDateUtil {

    fun getAndUpdateSnoozeCLWEActiveOnLogin(): Boolean {
        val dateString = currentTranche()?._features?._events?._snoozeCLWE?._rootDate
        val obj = getRelativeDateObjFromKey(dateString)
        val periodBefore = obj?._periodBefore
        val cycles = obj?._cycles
        val timeOfDay = obj?._timeOfDay
        val rootDateCal = consolidatedDate(periodBefore, cycles, timeOfDay, currentTranche()?._rootDates?._cd1)

        rootDateCal?.let { calendar ->
            val simpleDateFormatParser = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // Formatting and re-parsing with a day-only pattern drops the time of day, so the root
            // date becomes local midnight before the start-date offset is applied.
            val dialogDate = simpleDateFormatParser.format(calendar.time)
            val startDateObj = getRelativeDateObjFromKey(currentTranche()?._features?._events?._snoozeCLWE?._startDate)
            val startDateCycles = startDateObj?._cycles
            var dateHolder: LocalDateTime? = null

            if (startDateCycles != null) {
                // With a start-date cycles value of 3, the show date is three calendar days before
                // the root day, at the start-date time of day.
                dateHolder = LocalDateTime.ofInstant(
                    simpleDateFormatParser.parse(dialogDate)!!.toInstant(),
                    ZoneId.systemDefault()
                ).minusDays(startDateCycles.toLong())
            }

            // The parser below expects the pattern's literal T, so _timeOfDay must look like
            // "T09:30:00". Only its hours and minutes are used; the fixed date part is discarded.
            // A null start-date object yields "2000-10-10null", which makes parse throw.
            val referenceTime = "2000-10-10" + startDateObj?._timeOfDay

            val simpleDateFormatParser2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)

            // Without start-date cycles, the show date falls back to the wall-clock now. Only
            // selectedDate decides whether "now" counts as before it.
            val dialogShowDate = if (dateHolder != null) {
                dateHolder.toLocalDate()?.atTime(simpleDateFormatParser2.parse(referenceTime)!!.hours, simpleDateFormatParser2.parse(referenceTime)!!.minutes)
                    ?: LocalDateTime.now()
            } else {
                LocalDateTime.now()
            }

            // The tranche override's selectedDate stands in for the current time, so every
            // comparison here follows the override rather than the device clock.
            val currentTime = DebugTrancheOverride.returnDebugTranche().selectedDate
            if (currentTime.isBefore(dialogShowDate)) {
                Base.getSettingsManager().putBooleanSetting(
                    R.string.pref_key_snooze_clwe_active,
                    false,
                    false
                )
            }

            // Snooze stays active while the current time is before the snooze date
            val snoozeDateMillis = DebugTrancheOverride.returnDebugTranche().snoozeDate.atZone(
                ZoneId.systemDefault()).toInstant().toEpochMilli()
            // Both instants are converted in the system zone, so the check is a plain millisecond
            // comparison. It is active only strictly before the snooze date.
            val isSnoozeActive = currentTime.atZone(ZoneId.systemDefault()).toInstant()
                .toEpochMilli() < snoozeDateMillis
            Base.getSettingsManager().putBooleanSetting(
                R.string.pref_key_snooze_clwe_active,
                isSnoozeActive,
                false
            )
            return isSnoozeActive
        }

        // The result is false when the root date cannot be resolved, and no preference is written
        // in that case.
        return false
    }

    private fun isCurrentTimeBeforeBiometricInterceptStartDate(): Boolean {
        val dateString = currentTranche()?._features?._events?._snoozeCLWE?._rootDate
        val obj = getRelativeDateObjFromKey(dateString)
        val periodBefore = obj?._periodBefore
        val cycles = obj?._cycles
        val timeOfDay = obj?._timeOfDay
        val rootDateCal = consolidatedDate(periodBefore, cycles, timeOfDay, currentTranche()?._rootDates?._cd1)

        rootDateCal?.let { calendar ->
            val simpleDateFormatParser = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val dialogDate = simpleDateFormatParser.format(calendar.time)
            val startDateObj = getRelativeDateObjFromKey(currentTranche()?._features?._events?._snoozeCLWE?._startDate)
            val startDateCycles = startDateObj?._cycles
            var dateHolder: LocalDateTime? = null

            if (startDateCycles != null) {
                dateHolder = LocalDateTime.ofInstant(
                    simpleDateFormatParser.parse(dialogDate)!!.toInstant(),
                    ZoneId.systemDefault()
                ).minusDays(startDateCycles.toLong())
            }

            val referenceTime = "2000-10-10" + startDateObj?._timeOfDay

            val simpleDateFormatParser2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)

            val dialogShowDate = if (dateHolder != null) {
                dateHolder.toLocalDate()?.atTime(simpleDateFormatParser2.parse(referenceTime)!!.hours, simpleDateFormatParser2.parse(referenceTime)!!.minutes)
                    ?: LocalDateTime.now()
            } else {
                LocalDateTime.now()
            }

            // Besides answering, this clears the snooze-active flag whenever the current time is
            // before the show date.
            return if (
                DebugTrancheOverride.returnDebugTranche().selectedDate.isBefore(dialogShowDate)
            ) {
                Base.getSettingsManager().putBooleanSetting(
                    R.string.pref_key_snooze_clwe_active,
                    false,
                    false
                )
                true
            } else {
                false
            }
        }

        return false
    }

    fun updateSnoozeCLWEPrefsOnSkip() {
        val dateString = currentTranche()?._features?._events?._snoozeCLWE?._rootDate
        val obj = getRelativeDateObjFromKey(dateString)
        val periodBefore = obj?._periodBefore
        val cycles = obj?._cycles
        val timeOfDay = obj?._timeOfDay
        val rootDateCal = consolidatedDate(periodBefore, cycles, timeOfDay, currentTranche()?._rootDates?._cd1)

        rootDateCal?.let { calendar ->
            val simpleDateFormatParser = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val dialogDate = simpleDateFormatParser.format(calendar.time)
            val startDateObj = getRelativeDateObjFromKey(currentTranche()?._features?._events?._snoozeCLWE?._startDate)
            val startDateCycles = startDateObj?._cycles
            var dateHolder: LocalDateTime? = null

            if (startDateCycles != null) {
                dateHolder = LocalDateTime.ofInstant(
                    simpleDateFormatParser.parse(dialogDate)!!.toInstant(),
                    ZoneId.systemDefault()
                ).minusDays(startDateCycles.toLong())
            }

            val referenceTime = "2000-10-10" + startDateObj?._timeOfDay

            val simpleDateFormatParser2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)

            val dialogShowDate = if (dateHolder != null) {
                dateHolder.toLocalDate()?.atTime(simpleDateFormatParser2.parse(referenceTime)!!.hours, simpleDateFormatParser2.parse(referenceTime)!!.minutes)
                    ?: LocalDateTime.now()
            } else {
                LocalDateTime.now()
            }
            val currentTime = DebugTrancheOverride.returnDebugTranche().selectedDate
            val currentTimeMillis = currentTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

            // Skipping before the show date marks snooze inactive. Skipping after the snooze date
            // starts a new snooze period. Otherwise the running snooze stays active.
            if (currentTime.isBefore(dialogShowDate)) {
                Base.getSettingsManager().putBooleanSetting(
                    R.string.pref_key_snooze_clwe_active,
                    false,
                    false
                )
            } else if (currentTimeMillis >= DebugTrancheOverride.returnDebugTranche().snoozeDate.atZone(ZoneId.systemDefault()).toInstant()
                    .toEpochMilli()) {

                // Snooze has run out: store the end of the next snooze period
                val array = getRelativeDateObjFromKey(
                    currentTranche()?._features?._events?._snoozeCLWE?._snoozeDuration) ?: return

                // A missing duration object or missing cycles returns early and leaves all three
                // preferences unchanged.
                val durationCycles = array._cycles ?: return

                // Any period other than days or weeks gives zero, so the new snooze end equals the
                // current time.
                val snoozeDurationMillis = getSnoozeDurationMillis(array._periodBefore, durationCycles)
                val date = Date.from(Instant.ofEpochMilli(currentTimeMillis + snoozeDurationMillis)
                    .atZone(ZoneId.systemDefault()).toLocalDateTime()
                    .atZone(ZoneId.systemDefault()).toInstant())
                // MMM with Locale.US writes English month abbreviations such as "Jan", whatever
                // the device language is.
                val simpleDateFormat = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US)
                val formattedDate = simpleDateFormat.format(date)
                Base.getSettingsManager().putStringSetting(R.string.pref_snooze_clwe_override, formattedDate,false)
                // The millis preference holds the same end time as the formatted string, without
                // the string's loss of sub-second precision.
                Base.getSettingsManager().putLongSetting(R.string.pref_snooze_clwe_override_millis, currentTimeMillis + snoozeDurationMillis)

                Base.getSettingsManager().putBooleanSetting(
                    R.string.pref_key_snooze_clwe_active,
                    true,
                    false
                )
            } else {
                Base.getSettingsManager().putBooleanSetting(
                    R.string.pref_key_snooze_clwe_active,
                    true,
                    false
                )
            }
        }
    }

    /**
     * Example with weeks and 2 cycles: 1000*60*60*24*7 = 604,800,000, times 2 is 1,209,600,000.
     * The Int product is widened to Long only at the cycles factor.
     */
    private fun getSnoozeDurationMillis(periodBefore: String?, cycles: Int): Long {
        return when (periodBefore) {
            TimePeriod.days.name -> 1000 * 60 * 60 * 24 * cycles.toLong()
            TimePeriod.weeks.name -> 1000 * 60 * 60 * 24  * 7 * cycles.toLong()
            else -> 0L
        }
    }

    /**
     * Constants are matched against the config's _periodBefore strings by name, so renaming one
     * breaks that matching.
     */
    enum class TimePeriod {
        sundays,
        threeFridays,
        fridays,
        thursdays,
        days,
        weeks,
        years
    }

    /**
     * Friday-before-CD1 dates, in millis, for the single tranches
     */
    private fun fridayBeforeCd1DateMillisT0(): Long? {
        val relativeDate = transitionHubNewJson?._tranches?._T0?._relativeDates?._fridayBefore
        val periodBefore = relativeDate?._periodBefore
        val cycles = relativeDate?._cycles
        val timeOfDay = relativeDate?._timeOfDay
        val rootDateCD1 = transitionHubNewJson?._tranches?._T0?._rootDates?._cd1
        // The result is null whenever consolidatedDate yields null, for example when this
        // tranche's relative date or cd1 root date is absent.
        return consolidatedDate(periodBefore, cycles, timeOfDay, rootDateCD1)?.timeInMillis
    }

    private fun fridayBeforeCd1DateMillisT1(): Long? {
        val relativeDate = transitionHubNewJson?._tranches?._T1?._relativeDates?._fridayBefore
        val periodBefore = relativeDate?._periodBefore
        val cycles = relativeDate?._cycles
        val timeOfDay = relativeDate?._timeOfDay
        val rootDateCD1 = transitionHubNewJson?._tranches?._T1?._rootDates?._cd1
        return consolidatedDate(periodBefore, cycles, timeOfDay, rootDateCD1)?.timeInMillis
    }

    private fun fridayBeforeCd1DateMillisT5(): Long? {
        val relativeDate = transitionHubNewJson?._tranches?._T5?._relativeDates?._fridayBefore
        val periodBefore = relativeDate?._periodBefore
        val cycles = relativeDate?._cycles
        val timeOfDay = relativeDate?._timeOfDay
        val rootDateCD1 = transitionHubNewJson?._tranches?._T5?._rootDates?._cd1
        return consolidatedDate(periodBefore, cycles, timeOfDay, rootDateCD1)?.timeInMillis
    }

    private fun fridayBeforeCd1DateMillisT6(): Long? {
        val relativeDate = transitionHubNewJson?._tranches?._T6?._relativeDates?._fridayBefore
        val periodBefore = relativeDate?._periodBefore
        val cycles = relativeDate?._cycles
        val timeOfDay = relativeDate?._timeOfDay
        val rootDateCD1 = transitionHubNewJson?._tranches?._T6?._rootDates?._cd1
        return consolidatedDate(periodBefore, cycles, timeOfDay, rootDateCD1)?.timeInMillis
    }

    private fun fridayBeforeCd1DateMillisT7(): Long? {
        val relativeDate = transitionHubNewJson?._tranches?._T7?._relativeDates?._fridayBefore
        val periodBefore = relativeDate?._periodBefore
        val cycles = relativeDate?._cycles
        val timeOfDay = relativeDate?._timeOfDay
        val rootDateCD1 = transitionHubNewJson?._tranches?._T7?._rootDates?._cd1
        return consolidatedDate(periodBefore, cycles, timeOfDay, rootDateCD1)?.timeInMillis
    }

    private fun fridayBeforeCd1DateMillisT8(): Long? {
        val relativeDate = transitionHubNewJson?._tranches?._T8?._relativeDates?._fridayBefore
        val periodBefore = relativeDate?._periodBefore
        val cycles = relativeDate?._cycles
        val timeOfDay = relativeDate?._timeOfDay
        val rootDateCD1 = transitionHubNewJson?._tranches?._T8?._rootDates?._cd1
        return consolidatedDate(periodBefore, cycles, timeOfDay, rootDateCD1)?.timeInMillis
    }
}
