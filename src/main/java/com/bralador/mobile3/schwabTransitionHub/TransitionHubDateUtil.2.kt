package com.bralador.mobile3.schwabTransitionHub

import com.bralador.mobile.Base
import com.bralador.mobile.SettingsManager
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.ArrayList
import java.util.EnumSet
import java.util.GregorianCalendar
import java.util.concurrent.TimeUnit
import kotlin.math.floor

object TransitionHubDateUtil {

    enum class THPeriod {
        PRE_TH,
        TH_1,
        TH_2,
        TH_3
    }

    /**
     * Categories of the last-dates messages.
     */
    enum class THLastDatesCategory {
        BALANCE_HISTORY,
        ALERTS,
        PUSH_NOTIFICATION,
        WATCH_LIST,
        MARGIN_APPLICATION,
        MANAGE_BENEFICIARIES,
        ORDERS,
        CONTACT_CARD
    }

    /**
     * Signed whole days from startDate to endDate, negative when endDate is earlier; dates two
     * days apart give 2.
     */
    fun intDayDifLocalDateTime(endDate: LocalDate, startDate: LocalDate): Int {
        return startDate.until(endDate, ChronoUnit.DAYS).toInt()
    }

    /**
     * Puts whole days from the selected date to cd1Millis into "~countdown~", or "0" once cd1 is
     * reached or passed, then makes a lone "1 days"/"1 months" singular. For example, 36 hours
     * left gives "1 days left", which becomes "1 day left". The \W on both sides keeps "11 days"
     * unchanged and turns the surrounding separators into spaces.
     */
    private fun processCountdown(countdownMessage: String, cd1DateLong: Long) =
        countdownMessage.replace("~countdown~",
            (cd1DateLong - DebugTrancheOverride.returnDebugTranche().selectedDate.atZone(ZoneId.systemDefault())
                .toInstant().toEpochMilli()).takeIf { it > 0 }?.run {
                // TimeUnit conversion truncates toward zero, so 47 hours gives 1.
                floor(TimeUnit.DAYS.convert(this, TimeUnit.MILLISECONDS).toDouble()).toInt().toString()
            } ?: "0")
            .replace("^1\\Wdays\\W".toRegex(), "1 day ")
            .replace("^1\\Wmonths\\W".toRegex(), "1 month ")
            .replace("\\W1\\Wdays\\W".toRegex(), " 1 day ")
            .replace("\\W1\\Wmonths\\W".toRegex(), " 1 month ")

    /**
     * A missing or zero Friday-before-cd1 yields "" instead of a message with an unresolved
     * countdown.
     */
    fun relDateFormatToFridayBefore(input: String?) =
        fridayBeforeCd1Millis()?.takeIf { it != 0L }?.let { reformatMessageWithRelativeDates(processCountdown(input ?: "", it)) } ?: ""

    fun relDateFormat(input: String?) =
        currentCd1Millis().takeIf { it != 0L }?.let { reformatMessageWithRelativeDates(processCountdown(input ?: "", it)) } ?: ""

    @JvmStatic
    fun getDateFromRelativeDateKey(relativeDateKey: String?): GregorianCalendar? {
        val relativeDateObj = getRelativeDateObjFromKey(relativeDateKey)
        val periodBefore = relativeDateObj?._periodBefore
        val cycles = relativeDateObj?._cycles
        val timeOfDay = relativeDateObj?._timeOfDay
        val cd1Date = currentTranche()?._rootDates?._cd1
        // Copies only the instant into a fresh calendar in the default zone.
        return consolidatedDate(periodBefore, cycles, timeOfDay, cd1Date)?.let { cal -> GregorianCalendar().also { it.timeInMillis = cal.timeInMillis } }
    }

    @JvmStatic
    fun getZonedDateTimeFromRelativeDateKey(relativeDateKey: String?, tranche: THTranche?): ZonedDateTime? {
        val relativeDateObj = getRelativeDateObjFromKey(relativeDateKey)
        val periodBefore = relativeDateObj?._periodBefore
        val cycles = relativeDateObj?._cycles
        val timeOfDay = getOffsetTimeFromString(relativeDateObj?._timeOfDay)
        val cd1Date = tranche?._rootDates?._cd1
        return getConsolidatedZonedDateTime(periodBefore, cycles, timeOfDay, cd1Date)
    }

    /**
     * Returns the ids whose contact card is shown: ids without an ACL string are kept, the others
     * only while the contact-card last-dates range does not apply to the first known tranche in
     * their ACL string.
     */
    fun filterCVAccountsByTrancheBlockDate(accountIds: List<String>): List<String> {

        val accountACLMap = Base.getAccountManager().accountACLMap

        return accountIds.filter {
            // Ids with no ACL entry always keep their card.
            accountACLMap[it]?.let { accountACL -> toShowAccountCVCardByACL(accountACL) } ?: true
        }
    }

    private fun toShowAccountCVCardByACL(accountACL: String) =
        // Hide the card while the contact-card last-dates range applies to the ACL's tranche
        !isWithinLastDatesMessageDateRange(
            THLastDatesCategory.CONTACT_CARD,
            getTrancheByString(
                getTrancheStringFilteredToKnownByACLString(
                    accountACL
                )
            )
        )

    /**
     * Reads the ACL as consecutive two-character codes, so its length must be even; an odd length
     * makes the last substring throw.
     */
    private fun getTrancheStringFilteredToKnownByACLString(aclString: String): String {

        val aclArray = ArrayList<String>()

        var x = 0
        while(x < aclString.length) {
            aclArray.add(aclString.substring(x, x + 2))
            x += 2
        }

        val aclKnownTranches = ArrayList<String>()

        for (item in aclArray) {
            if (SettingsManager.knownTranche.contains(item)) {
                aclKnownTranches.add(item)
            }
        }

        // First known code in ACL order, or "" when none is known, which getTrancheByString maps
        // to null.
        return aclKnownTranches.takeIf { it.isNotEmpty() }?.run { aclKnownTranches[0] } ?: ""
    }

    @JvmStatic
    fun getTrancheByString(trancheString: String?): THTranche? =
        when(trancheString) {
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

    @JvmStatic
    fun getZonedDateTimeFromRelativeDateObjectByTrancheString(relativeDateObj: THRelativeDate?, trancheString: String?): ZonedDateTime? {
        val periodBefore = relativeDateObj?._periodBefore
        val cycles = relativeDateObj?._cycles
        val timeOfDay = getOffsetTimeFromString(relativeDateObj?._timeOfDay)
        val cd1Date = getTrancheByString(trancheString)?._rootDates?._cd1
        return getConsolidatedZonedDateTime(periodBefore, cycles, timeOfDay, cd1Date)
    }

    @JvmStatic
    fun getDateFromRelativeDateKeyRootTDate(relativeDateKey: String?): GregorianCalendar? {
        val relativeDateObj = getRelativeDateObjFromKey(relativeDateKey)
        val periodBefore = relativeDateObj?._periodBefore
        val cycles = relativeDateObj?._cycles
        val timeOfDay = relativeDateObj?._timeOfDay
        // Same as the cd1-based lookup, but offsets are measured from the tranche's tDate.
        val tDate = currentTranche()?._rootDates?._tDate
        return consolidatedDate(periodBefore, cycles, timeOfDay, tDate)?.run { GregorianCalendar().also { it.timeInMillis = this.timeInMillis } }
    }

    @JvmStatic
    fun getGregorianCalendarTransitionHub1(): GregorianCalendar? {
        val periodBefore = currentTranche()?._relativeDates?._transitionHub1?._periodBefore
        val int = currentTranche()?._relativeDates?._transitionHub1?._cycles
        val timeOfDay = currentTranche()?._relativeDates?._transitionHub1?._timeOfDay
        val tDate = currentTranche()?._rootDates?._tDate
        return consolidatedDate(periodBefore, int, timeOfDay, tDate)
    }

    @JvmStatic
    fun getGregorianCalendarTransitionHub2(): GregorianCalendar? {
        val periodBefore = currentTranche()?._relativeDates?._transitionHub2?._periodBefore
        val int = currentTranche()?._relativeDates?._transitionHub2?._cycles
        val timeOfDay = currentTranche()?._relativeDates?._transitionHub2?._timeOfDay
        val tDate = currentTranche()?._rootDates?._tDate
        return consolidatedDate(periodBefore, int, timeOfDay, tDate)
    }

    @JvmStatic
    fun getGregorianCalendarTransitionHub3(): GregorianCalendar? {
        val periodBefore = currentTranche()?._relativeDates?._transitionHub3?._periodBefore
        val int = currentTranche()?._relativeDates?._transitionHub3?._cycles
        val timeOfDay = currentTranche()?._relativeDates?._transitionHub3?._timeOfDay
        val tDate = currentTranche()?._rootDates?._tDate
        return consolidatedDate(periodBefore, int, timeOfDay, tDate)
    }

    @JvmStatic
    fun currentTHPeriod(): THPeriod {
        return try {
            // Compared against the debug-override date, not necessarily the current time.
            val selectedDate = DebugTrancheOverride.returnDebugTranche().selectedDate
            val zoneId = ZoneId.systemDefault()

            val transitionHub1 = getGregorianCalendarTransitionHub1()?.let {
                LocalDateTime.ofInstant(it.toInstant(), zoneId)
            }
            val transitionHub2 = getGregorianCalendarTransitionHub2()?.let {
                LocalDateTime.ofInstant(it.toInstant(), zoneId)
            }
            val transitionHub3 = getGregorianCalendarTransitionHub3()?.let {
                LocalDateTime.ofInstant(it.toInstant(), zoneId)
            }

            when {
                selectedDate.isBefore(transitionHub1!!) -> THPeriod.PRE_TH
                (selectedDate.isEqual(transitionHub1) || selectedDate.isAfter(transitionHub1)) && selectedDate.isBefore(transitionHub2!!) -> THPeriod.TH_1
                (selectedDate.isEqual(transitionHub2) || selectedDate.isAfter(transitionHub2)) && selectedDate.isBefore(transitionHub3!!) -> THPeriod.TH_2
                selectedDate.isEqual(transitionHub3) || selectedDate.isAfter(transitionHub3) -> THPeriod.TH_3
                else -> THPeriod.PRE_TH
            }

        } catch (e: Exception) {
            // Any failure, including a missing hub date hitting !!, reports PRE_TH.
            e.printStackTrace()
            THPeriod.PRE_TH
        }
    }

    /**
     * True for TH_1, TH_2 or TH_3, never for PRE_TH.
     */
    private fun withinAnyTHPeriod(): Boolean {
        return withinTHPeriodSet(EnumSet.of(THPeriod.TH_1,
            THPeriod.TH_2,
            THPeriod.TH_3))
    }

    private fun withinTHPeriodSet(values: EnumSet<THPeriod>): Boolean {
        return values.contains(currentTHPeriod())
    }
}
