/*
 * Turns the transition-hub JSON from CmsTransitionHubSerializer into dates, show/hide flags and
 * date-filled message text for the tranche chosen by DebugTrancheOverride. A relative-date entry
 * (period, cycles, time of day) is looked up by key and joined to a root date such as the
 * tranche's cd1 or a derived tDate. The result is parsed and stepped back by consolidatedDate, or
 * by its java.time twin getConsolidatedZonedDateTime. Results are compared with the override's
 * selectedDate to pick a THPeriod, decide visibility and fill message placeholders. Snooze methods
 * derive one dialog date from the snoozeCLWE event and store outcomes in SettingsManager
 * preferences.
 */
package com.bralador.mobile3.schwabTransitionHub

import com.bralador.mobile.Base
import com.bralador.mobile.SettingsManager
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile3.R
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer.TransitionHubNewJsonObject
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.EnumSet
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic
import kotlin.math.floor

/**
 * Has no var fields. The state it depends on lives in the transition-hub JSON singleton, the debug
 * tranche override and the settings manager, so results change as soon as any of those do. Tranche
 * data is re-read on each call rather than cached.
 */
object TransitionHubDateUtil {
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, the length of one day.
     */
    private const val dayMillis = (1000 * 60 * 60 * 24).toLong()
    /**
     * Same 'yyyy-MMM-dd HH:mm:ss' pattern, with US month abbreviations, as the snooze override
     * text written in updateSnoozeCLWEPrefsOnSkip.
     */
    private val simpleDateFormatForSnoozeClwe = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US)

    /**
     * Returns true while selectedDate is earlier than the snoozeCLWE end date. When that date
     * cannot be resolved, the null reaches LocalDateTime.isBefore, which throws, and the catch
     * turns the result into false; any other exception ends the same way.
     */
    fun toShowSkipForNow(): Boolean {
        return try {
            // The endDate field holds a relative-date key, not a date: getRelativeDateObjFromKey
            // resolves it, and the current tranche's _rootDates._tDate is used as the root instead
            // of cd1.
            val tDate = TransitionHubDateUtil.getDateFromRelativeDateKeyRootTDate(currentTranche()?._features?._events?._snoozeCLWE?._endDate)

            // selectedDate is a LocalDateTime, so the instant is rendered as wall-clock time in
            // defaultTimeZone, the device zone read at object initialization, before the two are
            // compared.
            val cadbZonedDateTime = tDate?.let {
                LocalDateTime.ofInstant(
                    it.toInstant(),
                    defaultTimeZone
                )
            }
            val selectedDate = DebugTrancheOverride.returnDebugTranche().selectedDate
            (selectedDate.isBefore(cadbZonedDateTime))
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Replaces every relative date encoding (~dateKey~`datePattern`) in the message
     * with the date of that key formatted by the pattern in Eastern Time,
     * and writes EST as ET and AM/PM as a.m./p.m.
     *
     *  Arguments:
     *  - message - (String?) the portion of a text
     *    that contains variable date values
     *
     *  Return value:
     *  - (String) the reformatted text
     */
    private fun reformatMessageWithRelativeDates(message: String?): String {
        // A null message yields an empty string, so callers never receive null from here.
        if (message == null) {
            return ""
        }
        var reformattedMessage: String = message
        // Each found encoding is replaced everywhere in the text, so a key listed twice is
        // harmless because the second pass finds nothing. The EST and AM/PM rewrites run inside
        // the loop, so a message with no encodings keeps its EST, AM and PM. They match only with
        // a space before and a space, period or comma after; for example '8:00 PM EST.' becomes
        // '8:00 p.m. ET.'.
        relativeDateEncodingList(message).forEach { foundDateKey ->
            reformattedMessage = reformattedMessage.replace(
                foundDateKey,
                processDateReplacement(foundDateKey)
            )
                .replace(" EST ", " ET ")
                .replace(" EST.", " ET.")
                .replace(" EST,", " ET,")
                .replace(" AM ", " a.m. ")
                .replace(" PM ", " p.m. ")
                .replace(" AM.", " a.m.")
                .replace(" PM.", " p.m.")
                .replace(" AM,", " a.m.,")
                .replace(" PM,", " p.m.,")
        }
        return reformattedMessage
    }

    /**
     * Collects the '~key~`pattern`' encodings of a message in the order found, or an empty list
     * when there are none. Example: in 'a ~ b ~tDate~`h:mm`' the match '~ b ~tDate~`h:mm`' has
     * three tildes. Splitting on '~`' gives '~ b ~tDate' and 'h:mm`'. The first loses its leading
     * character, and the recursive scan of ' b ~tDate~`h:mm`' returns '~tDate~`h:mm`'.
     */
    private fun relativeDateEncodingList(jsonMessageString: String): MutableList<String> {
        // Lazy quantifiers stop each match at the first '~`' and the next backtick after it, so
        // two adjacent encodings such as '~a~`p` ~b~`q`' come back as two separate matches. A
        // stray '~' earlier in the text still becomes the start of a match, which the checks below
        // handle.
        val matchPattern = Pattern.compile("~.*?~`.*?`")
        val matcher = matchPattern.matcher(jsonMessageString)
        val dateKeysList = mutableListOf<String>()

        while (matcher.find()) {
            val dateKey: String = matcher.group(0)
            // A single encoding holds exactly two '~' and two '`'
            var tildePattern: Int = dateKey.toCharArray().fold(0) { total, next -> if (next == '~') total + 1 else total }
            if (tildePattern == 2) {
                tildePattern = dateKey.toCharArray().fold(0) { total, next -> if (next == '`') total + 1 else total }
                if (tildePattern == 2) {
                    dateKeysList.add(dateKey)
                    matcher.regionStart()
                    continue
                }
            }
            // Otherwise the match spans several encodings; split them apart and check each one
            val nullableList = dateKey.split("~`")
            // Only even-index pieces are examined. A piece containing '~' is paired with the
            // following piece, and if that one holds a backtick, the pair is rejoined without the
            // piece's first character and rescanned. Each rescanned string is shorter than the
            // match it came from, so the recursion ends.
            nullableList.forEachIndexed { index, it ->
                if (index % 2 == 0) {
                    if (it.contains("~")) {
                        val confirmedDateKeyIndex = index + 1
                        val confirmedDate = nullableList.getOrNull(confirmedDateKeyIndex)
                        if (confirmedDate != null && confirmedDate.contains("`")) {
                            dateKeysList.addAll(relativeDateEncodingList(it.substring(1) + "~`" + nullableList[index + 1]))
                        }
                    }
                }
            }
            matcher.regionStart()
        }
        return dateKeysList
    }

    /**
     * Returns the date of the date key in a relative date encoding,
     * formatted with the date pattern of that encoding in Eastern Time.
     *
     * Date keys captured in the CMS message look like this:
     * ~thursdayBefore~`EEEEEEE, MMMMMM d, yyyy h:mm aa`
     *
     * The text between the "~" characters is the date key,
     * and the text between the "`" characters is the date pattern.
     *
     * Arguments:
     * - regexMatchedReturn: (String) the matched encoding
     *
     * Return value:
     * - (String) the formatted date, or the input unchanged if it cannot be resolved
     * */
    private fun processDateReplacement(regexMatchedReturn: String): String {
        // Splitting on '~`' and stripping the remaining '~' and '`' turns '~thursdayBefore~`h:mm
        // aa`' into ['thursdayBefore', 'h:mm aa'].
        val dateKeysFromReturnedStringArray =
            regexMatchedReturn.split("~`").map { it.replace("`", "").replace("~", "") }
        // An encoding containing '~`' more than once does not split into exactly two parts. It is
        // returned as is and so stays visible in the message.
        if (dateKeysFromReturnedStringArray.size != 2)
            return regexMatchedReturn
        val dateStringGroupValue: String = dateKeysFromReturnedStringArray[1]
        // The CMS pattern is extended with a literal '|' and a zone-name field, and the formatter
        // is pinned to America/New_York with English names. The suffix is cut off again after
        // formatting, so the result shows only what the CMS pattern asks for.
        val edtDate = SimpleDateFormat("$dateStringGroupValue '|' z", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("America/New_York")
        }
        val dateKeyToReplace: String = dateKeysFromReturnedStringArray[0]
        // Raw offsets ignore daylight saving. Example: a device whose raw offset is five hours
        // ahead of New York gives localTimeOffset = 18,000,000 ms, and the TimeUnit conversion
        // below makes offsetHourValue 5; a device three hours behind gives −3.
        val localTimeOffset: Int = GregorianCalendar().timeZone.rawOffset - TimeZone.getTimeZone("America/New_York").rawOffset
        val offsetHourValue: Long = TimeUnit.HOURS.convert(localTimeOffset.toLong(), TimeUnit.MILLISECONDS)
        // The calendar's hour of day is read in the device zone. With offsetHourValue 5, hour 20
        // gives 25 ≥ 24 and the date moves back 24 hours. Hour 3 gives 3 − 5 = −2 and the date
        // moves forward 24 hours. Hour 10 is left alone, and a zero offset leaves every hour
        // unchanged. The calendar is the fresh copy made by getDateFromRelativeDateKey.
        getDateFromRelativeDateKey(dateKeyToReplace)?.let {
            val hourOfDay = it.get(Calendar.HOUR_OF_DAY).toLong()
            when {
                (hourOfDay + offsetHourValue) >= 24 -> {
                    it.add(Calendar.HOUR, -24)
                }
                ((hourOfDay - offsetHourValue) < 0) -> {
                    it.add(Calendar.HOUR, 24)
                }
            }
            // Formats in New York time and keeps only the text before ' |', dropping the added
            // zone name.
            val dateString = edtDate.format(it.time)
            return dateString.substringBefore(" |")
        }

        // Reached when the key is unknown or its entry or the tranche's cd1 is incomplete; the
        // encoding then stays in the text unchanged.
        return regexMatchedReturn
    }


    /**
     * Formats in the device's default time zone as month/day/year, a 12-hour hh:mm:ss clock and an
     * English AM/PM marker.
     */
    fun getFormattedDateForInitEvent(dateMillis: Long): String {
        val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy, hh:mm:ss aa", Locale.ENGLISH)
        return simpleDateFormat.format(Date(dateMillis)).toString()
    }

    /**
     * Millis of the date a key resolves to, with the current tranche's cd1 as root. Null when the
     * key is unknown or the entry is incomplete.
     */
    fun getTimeMillisFromDebugSelectedValues(msgSubject: String): Long? = getDateFromRelativeDateKey(msgSubject)?.timeInMillis

    /**
     * This wrapper and the six after it check one last-dates category against the current tranche.
     */
    @JvmStatic
    fun toShowManageBeneficiaries(): Boolean = isWithinLastDatesMessageDateRange(THLastDatesCategory.MANAGE_BENEFICIARIES)

    @JvmStatic
    fun toShowMarginApplication(): Boolean = isWithinLastDatesMessageDateRange(THLastDatesCategory.MARGIN_APPLICATION)

    @JvmStatic
    fun toShowWatchList(): Boolean = isWithinLastDatesMessageDateRange(THLastDatesCategory.WATCH_LIST)

    @JvmStatic
    fun toShowPushNotification(): Boolean = isWithinLastDatesMessageDateRange(THLastDatesCategory.PUSH_NOTIFICATION)

    @JvmStatic
    fun toShowAlerts(): Boolean = isWithinLastDatesMessageDateRange(THLastDatesCategory.ALERTS)

    @JvmStatic
    fun toShowBalanceHistory(): Boolean = isWithinLastDatesMessageDateRange(THLastDatesCategory.BALANCE_HISTORY)

    @JvmStatic
    fun toShowOrders(): Boolean = isWithinLastDatesMessageDateRange(THLastDatesCategory.ORDERS)

    /**
     * Current-tranche form of the overload below.
     */
    @JvmStatic
    fun isWithinLastDatesMessageDateRange(category: THLastDatesCategory): Boolean = isWithinLastDatesMessageDateRange(category, currentTranche())

    /**
     * True from the category's last date onward, inclusive; false when that date cannot be built
     * or anything throws. The category's _relativeDate is a key whose period, cycles and time of
     * day are read from currentTranche(). Only the cd1 root comes from the passed tranche, so with
     * another tranche the result combines both.
     */
    @JvmStatic
    fun isWithinLastDatesMessageDateRange(category: THLastDatesCategory, tranche: THTranche?): Boolean {
        return try {
            val transitionHubNewJson = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson
            // The when is exhaustive over THLastDatesCategory, so adding a category requires a
            // branch here. Missing JSON sections give null and so false.
            val relativeDateObj: String? = when (category) {
                THLastDatesCategory.BALANCE_HISTORY -> {
                    transitionHubNewJson?._sharedFeatures?._messages?._balanceHistory?._relativeDate
                }
                THLastDatesCategory.ALERTS -> {
                    transitionHubNewJson?._sharedFeatures?._messages?._alerts?._relativeDate
                }
                THLastDatesCategory.PUSH_NOTIFICATION -> {
                    transitionHubNewJson?._sharedFeatures?._messages?._pushNotifications?._relativeDate
                }
                THLastDatesCategory.WATCH_LIST -> {
                    transitionHubNewJson?._sharedFeatures?._messages?._watchlist?._relativeDate
                }
                THLastDatesCategory.MARGIN_APPLICATION -> {
                    transitionHubNewJson?._sharedFeatures?._messages?._marginApplication?._relativeDate
                }
                THLastDatesCategory.MANAGE_BENEFICIARIES -> {
                    transitionHubNewJson?._sharedFeatures?._messages?._manageBeneficiaries?._relativeDate
                }
                THLastDatesCategory.ORDERS -> {
                    transitionHubNewJson?._sharedFeatures?._messages?._orders?._relativeDate
                }
                THLastDatesCategory.CONTACT_CARD -> {
                    transitionHubNewJson?._sharedFeatures?._messages?._contactCard?._relativeDate
                }
            }
            // Null when the key is unknown, an entry field is missing, the tranche has no cd1, or
            // the period steps fail.
            val relativeDate = getZonedDateTimeFromRelativeDateKey(relativeDateObj, tranche)
            var within = false

            if (relativeDate != null) { // without a last date the result stays false
                // selectedDate is read as device-zone wall time and moved to New York. isEqual and
                // isAfter compare instants, so the zone change does not alter the outcome.
                val currentDate = DebugTrancheOverride.returnDebugTranche().selectedDate.atZone(defaultTimeZone).withZoneSameInstant(ZoneId.of("America/New_York"))
                within = currentDate.isEqual(relativeDate) || currentDate.isAfter(relativeDate)
            }
            within
        } catch (e: Exception) {
            // Parse failures from the time-of-day string, which getOffsetTimeFromString lets
            // through, end here as false.
            e.printStackTrace()
            false
        }
    }

    /**
     * Maps a CMS key to the matching entry of the current tranche by exact, case-sensitive match.
     * 't_date' and 'tDate' both select _tDate, and null or any unlisted key gives null. Each
     * branch calls currentTranche() again.
     */
    private fun getRelativeDateObjFromKey(relativeDateKey: String?): THRelativeDate? =
        when (relativeDateKey) {
            "transitionHub1" -> currentTranche()?._relativeDates?._transitionHub1
            "transitionHub2" -> currentTranche()?._relativeDates?._transitionHub2
            "transitionHub3" -> currentTranche()?._relativeDates?._transitionHub3
            "oneWeekBefore" -> currentTranche()?._relativeDates?._oneWeekBefore
            "thursdayBefore" -> currentTranche()?._relativeDates?._thursdayBefore
            "snoozeCLWEStart" -> currentTranche()?._relativeDates?._snoozeCLWEStart
            "tradeAuthCheckReorderLastDate" -> currentTranche()?._relativeDates?._tradeAuthCheckReorderLastDate
            "t_date" -> currentTranche()?._relativeDates?._tDate
            "thursdayBefore3AM" -> currentTranche()?._relativeDates?._thursdayBefore3AM
            "thursdayBefore8pm" -> currentTranche()?._relativeDates?._thursdayBefore8pm
            "tDate" -> currentTranche()?._relativeDates?._tDate
            "cd1Date" -> currentTranche()?._relativeDates?._cd1Date
            "fridayBefore3AM" -> currentTranche()?._relativeDates?._fridayBefore3AM
            "sundayBefore" -> currentTranche()?._relativeDates?._sundayBefore
            "fridayBefore" -> currentTranche()?._relativeDates?._fridayBefore
            "tenDaysBefore" -> currentTranche()?._relativeDates?._tenDaysBefore
            "threeFridaysBefore" -> currentTranche()?._relativeDates?._threeFridaysBefore
            "customDate1" -> currentTranche()?._relativeDates?._customDate1
            "customDate2" -> currentTranche()?._relativeDates?._customDate2
            "customDate3" -> currentTranche()?._relativeDates?._customDate3
            "customDate4" -> currentTranche()?._relativeDates?._customDate4
            "customDate5" -> currentTranche()?._relativeDates?._customDate5
            "customDate6" -> currentTranche()?._relativeDates?._customDate6
            "customDate7" -> currentTranche()?._relativeDates?._customDate7
            "customDate8" -> currentTranche()?._relativeDates?._customDate8
            "customDate9" -> currentTranche()?._relativeDates?._customDate9
            else -> null
        }

    /**
     * Ordered by the three transition-hub start dates. currentTHPeriod places selectedDate in one
     * of these and also falls back to PRE_TH when a boundary is missing or the lookup throws.
     */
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
        /**
         * Has no toShow wrapper; it is checked per account through
         * filterCVAccountsByTrancheBlockDate.
         */
        CONTACT_CARD
    }

    /**
     * Whole days from startDate to endDate, negative when endDate comes first; a start on a Monday
     * and an end on the following Wednesday gives 2.
     */
    fun intDayDifLocalDateTime(endDate: LocalDate, startDate: LocalDate): Int {
        return startDate.until(endDate, ChronoUnit.DAYS).toInt()
    }

    /**
     * Replaces '~countdown~' with the truncated whole days from selectedDate, taken as device-zone
     * time, to the given millis; a zero or negative gap becomes '0'. The regexes then singularize
     * '1 days' and '1 months' anywhere in the text. \W matches any non-word character, and those
     * matched on both sides become spaces, so ' 1 days,' becomes ' 1 day '. '21 days' is untouched
     * because '2' is a word character.
     */
    private fun processCountdown(countdownMessage: String, cd1DateLong: Long) =
        countdownMessage.replace("~countdown~",
            (cd1DateLong - DebugTrancheOverride.returnDebugTranche().selectedDate.atZone(ZoneId.systemDefault())
                .toInstant().toEpochMilli()).takeIf { it > 0 }?.run {
                // TimeUnit.DAYS.convert truncates, so a gap of 47 hours counts as 1 day and 23
                // hours as 0.
                floor(TimeUnit.DAYS.convert(this, TimeUnit.MILLISECONDS).toDouble()).toInt().toString()
            } ?: "0")
            .replace("^1\\Wdays\\W".toRegex(), "1 day ")
            .replace("^1\\Wmonths\\W".toRegex(), "1 month ")
            .replace("\\W1\\Wdays\\W".toRegex(), " 1 day ")
            .replace("\\W1\\Wmonths\\W".toRegex(), " 1 month ")

    /**
     * Uses the Friday-before-cd1 millis as the countdown target. Null or 0, which includes an
     * unknown selected tranche, yields an empty string. The countdown is filled before the date
     * encodings are expanded.
     */
    fun relDateFormatToFridayBefore(input: String?) =
        fridayBeforeCd1Millis()?.takeIf { it != 0L }?.let { reformatMessageWithRelativeDates(processCountdown(input ?: "", it)) } ?: ""

    /**
     * Same as above with cd1 itself as the countdown target. currentCd1Millis reports an unknown
     * tranche as 0, which becomes an empty string.
     */
    fun relDateFormat(input: String?) =
        currentCd1Millis().takeIf { it != 0L }?.let { reformatMessageWithRelativeDates(processCountdown(input ?: "", it)) } ?: ""

    /**
     * Root is the current tranche's cd1 value, passed as a date string rather than the 'cd1'
     * keyword. The result is copied into a new default-zone GregorianCalendar, and callers such as
     * processDateReplacement shift that copy.
     */
    @JvmStatic
    fun getDateFromRelativeDateKey(relativeDateKey: String?): GregorianCalendar? {
        val relativeDateObj = getRelativeDateObjFromKey(relativeDateKey)
        val periodBefore = relativeDateObj?._periodBefore
        val cycles = relativeDateObj?._cycles
        val timeOfDay = relativeDateObj?._timeOfDay
        val cd1Date = currentTranche()?._rootDates?._cd1
        return consolidatedDate(periodBefore, cycles, timeOfDay, cd1Date)?.let { cal -> GregorianCalendar().also { it.timeInMillis = cal.timeInMillis } }
    }

    /**
     * java.time counterpart. The definition is read from currentTranche() but cd1 from the given
     * tranche, and the time of day becomes an OffsetTime carrying New York's offset. Returns null
     * when any part is missing; a malformed time string throws from getOffsetTimeFromString,
     * outside any catch here.
     */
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
            // Accounts with no ACL entry keep their card; for the rest the ACL's tranche decides.
            accountACLMap[it]?.let { accountACL -> toShowAccountCVCardByACL(accountACL) } ?: true
        }
    }

    /**
     * If the ACL names no known tranche, the empty string maps to a null tranche. No last date can
     * then be built, the range check returns false, and the card is shown.
     */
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
     * Reads the ACL as back-to-back two-character codes, so its length must be even; with an odd
     * length the last substring call throws. Returns the first code, in ACL order, that
     * SettingsManager.knownTranche contains, or an empty string. Example: 'SET3T1' splits into SE,
     * T3, T1 and yields T3 when T3 is known.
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

        return aclKnownTranches.takeIf { it.isNotEmpty() }?.run { aclKnownTranches[0] } ?: ""
    }

    /**
     * Exact, case-sensitive mapping of 'T0'..'T9' to tranche entries. Anything else, including the
     * empty string from the ACL lookup, gives null.
     */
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

    /**
     * Variant where the caller supplies the relative-date entry itself, so only cd1 is taken from
     * the named tranche.
     */
    @JvmStatic
    fun getZonedDateTimeFromRelativeDateObjectByTrancheString(relativeDateObj: THRelativeDate?, trancheString: String?): ZonedDateTime? {
        val periodBefore = relativeDateObj?._periodBefore
        val cycles = relativeDateObj?._cycles
        val timeOfDay = getOffsetTimeFromString(relativeDateObj?._timeOfDay)
        val cd1Date = getTrancheByString(trancheString)?._rootDates?._cd1
        return getConsolidatedZonedDateTime(periodBefore, cycles, timeOfDay, cd1Date)
    }

    /**
     * Same lookup as getDateFromRelativeDateKey but rooted at the current tranche's
     * _rootDates._tDate. If that field holds 'tDate' or 't_date', consolidatedDate derives the
     * date from cd1 through the shared tDate rule; otherwise it is parsed as a date string.
     */
    @JvmStatic
    fun getDateFromRelativeDateKeyRootTDate(relativeDateKey: String?): GregorianCalendar? {
        val relativeDateObj = getRelativeDateObjFromKey(relativeDateKey)
        val periodBefore = relativeDateObj?._periodBefore
        val cycles = relativeDateObj?._cycles
        val timeOfDay = relativeDateObj?._timeOfDay
        val tDate = currentTranche()?._rootDates?._tDate
        return consolidatedDate(periodBefore, cycles, timeOfDay, tDate)?.run { GregorianCalendar().also { it.timeInMillis = this.timeInMillis } }
    }

    /**
     * Start of transition hub 1 for the current tranche, rooted at its tDate. The calendar comes
     * straight from consolidatedDate and is null when any field is missing.
     */
    @JvmStatic
    fun getGregorianCalendarTransitionHub1(): GregorianCalendar? {
        val periodBefore = currentTranche()?._relativeDates?._transitionHub1?._periodBefore
        val int = currentTranche()?._relativeDates?._transitionHub1?._cycles
        val timeOfDay = currentTranche()?._relativeDates?._transitionHub1?._timeOfDay
        val tDate = currentTranche()?._rootDates?._tDate
        return consolidatedDate(periodBefore, int, timeOfDay, tDate)
    }

    /**
     * Same as hub 1, read from the _transitionHub2 entry.
     */
    @JvmStatic
    fun getGregorianCalendarTransitionHub2(): GregorianCalendar? {
        val periodBefore = currentTranche()?._relativeDates?._transitionHub2?._periodBefore
        val int = currentTranche()?._relativeDates?._transitionHub2?._cycles
        val timeOfDay = currentTranche()?._relativeDates?._transitionHub2?._timeOfDay
        val tDate = currentTranche()?._rootDates?._tDate
        return consolidatedDate(periodBefore, int, timeOfDay, tDate)
    }

    /**
     * Same as hub 1, read from the _transitionHub3 entry.
     */
    @JvmStatic
    fun getGregorianCalendarTransitionHub3(): GregorianCalendar? {
        val periodBefore = currentTranche()?._relativeDates?._transitionHub3?._periodBefore
        val int = currentTranche()?._relativeDates?._transitionHub3?._cycles
        val timeOfDay = currentTranche()?._relativeDates?._transitionHub3?._timeOfDay
        val tDate = currentTranche()?._rootDates?._tDate
        return consolidatedDate(periodBefore, int, timeOfDay, tDate)
    }

    /**
     * Places selectedDate against the three hub starts, each rendered as device-zone local time.
     * Before hub 1 is PRE_TH, [hub 1, hub 2) is TH_1, [hub 2, hub 3) is TH_2, and from hub 3 on is
     * TH_3. Example: hubs on days 0, 10 and 20 with selectedDate on day 12 give TH_2.
     */
    @JvmStatic
    fun currentTHPeriod(): THPeriod {
        return try {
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
                // A missing hub 1 makes the !! throw at once. A missing hub 2 or 3 throws only
                // once selectedDate has reached the preceding boundary. Either way the catch
                // returns PRE_TH.
                selectedDate.isBefore(transitionHub1!!) -> THPeriod.PRE_TH
                (selectedDate.isEqual(transitionHub1) || selectedDate.isAfter(transitionHub1)) && selectedDate.isBefore(transitionHub2!!) -> THPeriod.TH_1
                (selectedDate.isEqual(transitionHub2) || selectedDate.isAfter(transitionHub2)) && selectedDate.isBefore(transitionHub3!!) -> THPeriod.TH_2
                selectedDate.isEqual(transitionHub3) || selectedDate.isAfter(transitionHub3) -> THPeriod.TH_3
                else -> THPeriod.PRE_TH
            }

        } catch (e: Exception) {
            e.printStackTrace()
            THPeriod.PRE_TH
        }
    }

    /**
     * True for any period but PRE_TH, so also false whenever currentTHPeriod fell back after an
     * error.
     */
    private fun withinAnyTHPeriod(): Boolean {
        return withinTHPeriodSet(EnumSet.of(THPeriod.TH_1,
            THPeriod.TH_2,
            THPeriod.TH_3))
    }

    private fun withinTHPeriodSet(values: EnumSet<THPeriod>): Boolean {
        return values.contains(currentTHPeriod())
    }

    /**
     * Read once at object initialization, unlike the ZoneId.systemDefault() calls elsewhere, which
     * read the zone on every call.
     */
    private val defaultTimeZone: ZoneId = ZoneId.systemDefault()

    // Resolves the root date (cd1, tDate or a literal date), appends the time of day
    // and steps the result back by the given period.
    private fun consolidatedDate(
        periodBefore: String?, cycles: Int?, timeOfDay: String?,
        rootDate: String?
    ): GregorianCalendar? {
        var consolidatedRootDate: String? = null
        // All four inputs are required, and any null gives null at once. This is how an unknown
        // key, an incomplete entry or a missing tranche reaches callers.
        if (cycles != null && timeOfDay != null && periodBefore != null && rootDate != null) {
            // The literal root 'cd1' is replaced with the current tranche's cd1, whichever tranche
            // the other inputs came from.
            consolidatedRootDate = if (rootDate == "cd1") {
                currentTranche()?._rootDates?._cd1
            } else {
                rootDate
            }
            // For 'tDate' or 't_date' the root date is derived first: a recursive call applies the
            // shared tDate rule from the JSON to the current tranche's cd1. The result is cut to
            // midnight and formatted as yyyy-MM-dd, so that rule's own time of day is discarded
            // and this call's timeOfDay applies.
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

                // Formatted with the default locale in the default zone. If the shared tDate rule
                // is incomplete, tranDate is null and format throws; callers such as
                // currentTHPeriod and toShowSkipForNow catch it and return their fallback.
                consolidatedRootDate =
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
                        tranDate?.time
                    )
            }
            // Date and time strings are joined with nothing in between, so any separator has to
            // come from timeOfDay itself.
            val dateObject = ISO8601.iso8601GregorianCalendarNY("$consolidatedRootDate$timeOfDay")
            // The parsed instant is copied into a default-zone calendar. The hour, minute and
            // second that the weekday branches copy are therefore device-local wall-clock values.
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
        // Same inputs as consolidatedDate but with an already parsed OffsetTime. Returns null when
        // any input is missing or when parsing or stepping throws.
        if (cycles != null && timeOfDay != null && periodBefore != null && rootDate != null) {
            try {
                // 'yyyy-M-d' parses one- or two-digit months and days, so both zero-padded CMS
                // dates and the unpadded tDate string formatted below are accepted.
                val dtf = DateTimeFormatter.ofPattern("yyyy-M-d")
                var consolidatedRootDate: String? = if (rootDate == "cd1") {
                    currentTranche()?._rootDates?._cd1
                } else {
                    rootDate
                }
                // The derived tDate keeps only its date: the recursive result is formatted with
                // the same pattern and reparsed below.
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
                // A tDate that could not be derived ends here as null.
                val localDateString = consolidatedRootDate ?: return null
                val localDate = LocalDate.parse(localDateString, dtf)
                // atTime with an OffsetTime yields an OffsetDateTime. toZonedDateTime keeps that
                // fixed offset as the zone, so later day steps do not adjust for daylight saving.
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

        // Weekday periods move to the previous matching weekday. With cycles 0, a date already on
        // that weekday stays; otherwise each cycle steps strictly back one occurrence. Example for
        // thursdays: a Monday root with cycles 1 lands 4 days earlier, and a Thursday root lands 7
        // days earlier with cycles 1 or stays with cycles 0. A negative cycles value skips the
        // loop and leaves the date unchanged.
        return if (periodBefore == TimePeriod.thursdays.name) {
            var localDate =
                LocalDateTime.ofInstant(gregorianCalObj.toInstant(), ZoneId.systemDefault())
                    .toLocalDate()

            if (cycles == 0)
                localDate = localDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.THURSDAY))
            else {
                for (i in 0..<cycles) {
                    localDate = localDate.with(TemporalAdjusters.previous(DayOfWeek.THURSDAY))
                }
            }

            // Builds a new calendar at that day's midnight and copies hour, minute and second from
            // the original, leaving milliseconds at zero.
            val fourThursdaysBeforeGeorgianCal =
                GregorianCalendar.from(localDate.atStartOfDay(ZoneId.systemDefault()))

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
            gregorianCalObj.timeInMillis =
                gregorianCalObj.timeInMillis - cycles * 86400000L
            gregorianCalObj
        } else if (periodBefore == TimePeriod.weeks.name) {
            gregorianCalObj.timeInMillis =
                gregorianCalObj.timeInMillis - cycles * 604800000L
            gregorianCalObj
        } else if (periodBefore == TimePeriod.years.name) {
            gregorianCalObj.timeInMillis =
                gregorianCalObj.timeInMillis - cycles * 31536000000L
            gregorianCalObj
        } else {
            // Any other period name gives null, which consolidatedDate passes on to its caller.
            null
        }
    }

    private fun getZonedDateTimeFromPeriodBefore(
        zonedDateTime: ZonedDateTime,
        periodBefore: String?, cycles: Int
    ): ZonedDateTime? {
        // Works on a fixed-offset ZonedDateTime and keeps its time of day through every step.
        var originalDate = zonedDateTime
        try {
            // Weekday rules match the GregorianCalendar version: cycles 0 allows the same day, and
            // otherwise each cycle moves strictly to the previous occurrence. threeFridays uses
            // Friday.
            if (periodBefore == TimePeriod.thursdays.name || periodBefore == TimePeriod.fridays.name || periodBefore == TimePeriod.sundays.name || periodBefore == TimePeriod.threeFridays.name) {
                val dayOfWeek = if (periodBefore == TimePeriod.thursdays.name) {
                    DayOfWeek.THURSDAY
                } else if (periodBefore == TimePeriod.fridays.name || periodBefore == TimePeriod.threeFridays.name) {
                    DayOfWeek.FRIDAY
                } else if (periodBefore == TimePeriod.sundays.name) {
                    DayOfWeek.SUNDAY
                } else {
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
                // Calendar-day subtraction; with a fixed offset this equals the 24-hour spans of
                // the GregorianCalendar version.
                originalDate = originalDate.minusDays(cycles.toLong())
            } else if (periodBefore == TimePeriod.weeks.name) {
                originalDate = originalDate.minusWeeks(cycles.toLong())
            }
            // Unlike the GregorianCalendar version, 'years' and unknown period names fall through
            // unchanged instead of giving null.
            return originalDate
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Removes every 'T' and parses the rest as an ISO offset time, such as '20:00:00-05:00', so an
     * offset must be present. The offset is then replaced with New York's, keeping the clock time.
     * A parse failure throws DateTimeParseException to the caller.
     */
    private fun getOffsetTimeFromString(timeString: String?): OffsetTime? {
        val offsetTime = if (timeString != null) {
            val timeNoT = timeString.replace("T", "")
            val endUseOffSet = OffsetTime.parse(timeNoT)
            overrideOffsetTimeToNYZone(endUseOffSet)
        } else {
            null
        }
        return offsetTime
    }

    /**
     * Uses New York's offset at the instant of selectedDate, not at the date the time is later
     * attached to. With selectedDate during daylight saving, '20:00:00-05:00' becomes
     * '20:00:00-04:00', even if it is later combined with a standard-time date.
     */
    private fun overrideOffsetTimeToNYZone(offsetTime: OffsetTime): OffsetTime {
        val timeZoneInstant =
            DebugTrancheOverride.returnDebugTranche().selectedDate.atZone(defaultTimeZone)
                .toInstant()
        val correctZone = ZoneId.of("America/New_York")
        val correctZoneRules = correctZone.rules
        val correctZoneOffSet = correctZoneRules.getOffset(timeZoneInstant)
        return offsetTime.withOffsetSameLocal(correctZoneOffSet)
    }

    /**
     * Maps the override's selectedTranche string 'T0'..'T9' to its tranche. Any other value, or a
     * missing JSON, gives null, and the lookups built on it then return null or their fallback.
     */
    @JvmStatic
    fun currentTranche(): THTranche? {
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

    /**
     * Builds the dialog date: the snoozeCLWE _rootDate key is resolved against cd1 and cut to its
     * calendar day. That day is moved back by the _startDate entry's cycles in days and set to
     * that entry's hour and minute. Returns whether selectedDate is still before the override's
     * snoozeDate and stores that in pref_key_snooze_clwe_active. With no root date it returns
     * false and stores nothing.
     */
    fun getAndUpdateSnoozeCLWEActiveOnLogin(): Boolean {
        val dateString = currentTranche()?._features?._events?._snoozeCLWE?._rootDate
        val relativeDate = getRelativeDateObjFromKey(dateString)
        val periodBefore = relativeDate?._periodBefore
        val cycles = relativeDate?._cycles
        val timeOfDay = relativeDate?._timeOfDay
        val rootDateCal = consolidatedDate(periodBefore, cycles, timeOfDay, currentTranche()?._rootDates?._cd1)

        rootDateCal?.let { calendar ->
            val simpleDateFormatParser = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val dialogDate = simpleDateFormatParser.format(calendar.time)
            val startDateObj = getRelativeDateObjFromKey(currentTranche()?._features?._events?._snoozeCLWE?._startDate)
            val startDateCycles = startDateObj?._cycles
            var dateHolder: LocalDateTime? = null

            // Only the start entry's cycles and time of day are read, not its period, so cycles
            // counts days here.
            if (startDateCycles != null) {
                dateHolder = LocalDateTime.ofInstant(
                    simpleDateFormatParser.parse(dialogDate)!!.toInstant(),
                    ZoneId.systemDefault()
                ).minusDays(startDateCycles.toLong())
            }

            // Only the hours and minutes of this parse are used. The time must start with 'T' and
            // HH:mm:ss for the pattern to match, and trailing text such as an offset is ignored;
            // 'T09:30:00-05:00' yields hour 9 and minute 30.
            val referenceTime = "2000-10-10" + startDateObj?._timeOfDay

            val simpleDateFormatParser2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)

            // If the start entry has no cycles, the real clock's now is used instead of a derived
            // date.
            val dialogShowDate = if (dateHolder != null) {
                dateHolder.toLocalDate()?.atTime(simpleDateFormatParser2.parse(referenceTime)!!.hours, simpleDateFormatParser2.parse(referenceTime)!!.minutes)
                    ?: LocalDateTime.now()
            } else {
                LocalDateTime.now()
            }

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
            val isSnoozeActive = currentTime.atZone(ZoneId.systemDefault()).toInstant()
                .toEpochMilli() < snoozeDateMillis
            // The stored flag ends up equal to the returned value on every path that reaches here.
            Base.getSettingsManager().putBooleanSetting(
                R.string.pref_key_snooze_clwe_active,
                isSnoozeActive,
                false
            )
            return isSnoozeActive
        }

        return false
    }

    /**
     * Same dialog date as getAndUpdateSnoozeCLWEActiveOnLogin. Returns true, and stores false in
     * pref_key_snooze_clwe_active, while selectedDate is before it. Returns false without writing
     * when no root date resolves or the dialog date has been reached.
     */
    private fun isCurrentTimeBeforeBiometricInterceptStartDate(): Boolean {
        val dateString = currentTranche()?._features?._events?._snoozeCLWE?._rootDate
        val relativeDate = getRelativeDateObjFromKey(dateString)
        val periodBefore = relativeDate?._periodBefore
        val cycles = relativeDate?._cycles
        val timeOfDay = relativeDate?._timeOfDay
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

    /**
     * Same dialog date as the two methods above, then three outcomes. Before that date, the flag
     * is stored false. At or after the override's snoozeDate, a new snooze end (selectedDate plus
     * the configured duration) is stored as text and millis and the flag set true. In between, the
     * flag is set true. Nothing is written when the root date does not resolve.
     */
    fun updateSnoozeCLWEPrefsOnSkip() {
        val dateString = currentTranche()?._features?._events?._snoozeCLWE?._rootDate
        val relativeDate = getRelativeDateObjFromKey(dateString)
        val periodBefore = relativeDate?._periodBefore
        val cycles = relativeDate?._cycles
        val timeOfDay = relativeDate?._timeOfDay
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
            // selectedDate as epoch millis in the device zone; the base for the new snooze end.
            val currentTimeMillis = currentTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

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

                // The duration is itself a relative-date key. A missing entry or missing cycles
                // returns before any preference is written in this branch.
                val durationCycles = array._cycles ?: return

                // Example: periodBefore 'days' with cycles 3 gives 259,200,000 ms. Periods other
                // than days and weeks give 0, so the stored end equals selectedDate.
                val snoozeDurationMillis = getSnoozeDurationMillis(array._periodBefore, durationCycles)
                // Converting to local time and back in the same zone returns the same instant,
                // except in a repeated hour when clocks go back, where atZone picks the earlier
                // offset.
                val date = Date.from(Instant.ofEpochMilli(currentTimeMillis + snoozeDurationMillis)
                    .atZone(ZoneId.systemDefault()).toLocalDateTime()
                    .atZone(ZoneId.systemDefault()).toInstant())
                // Device-zone text with US month abbreviations; the millis preference below stores
                // the unconverted sum.
                val simpleDateFormat = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US)
                val formattedDate = simpleDateFormat.format(date)
                Base.getSettingsManager().putStringSetting(R.string.pref_snooze_clwe_override, formattedDate,false)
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
     * Converts a duration entry to millis: days × 86,400,000 or weeks × 604,800,000, so 2 weeks
     * gives 1,209,600,000. Any other period, including years and the weekday names, gives 0.
     */
    private fun getSnoozeDurationMillis(periodBefore: String?, cycles: Int): Long {
        return when (periodBefore) {
            TimePeriod.days.name -> 1000 * 60 * 60 * 24 * cycles.toLong()
            TimePeriod.weeks.name -> 1000 * 60 * 60 * 24  * 7 * cycles.toLong()
            else -> 0L
        }
    }

    /**
     * Matched against CMS strings through .name, so the constant names, lower case included, must
     * equal the JSON values exactly; renaming one stops that period from matching.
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
        // Reads the T0 entry directly rather than through currentTranche(), so the value does not
        // depend on the selected tranche. Null when the entry or the cd1 root is missing.
        val relativeDate = transitionHubNewJson?._tranches?._T0?._relativeDates?._fridayBefore
        val periodBefore = relativeDate?._periodBefore
        val cycles = relativeDate?._cycles
        val timeOfDay = relativeDate?._timeOfDay
        val rootDateCD1 = transitionHubNewJson?._tranches?._T0?._rootDates?._cd1
        return consolidatedDate(periodBefore, cycles, timeOfDay, rootDateCD1)?.timeInMillis
    }

    private fun fridayBeforeCd1DateMillisT1(): Long? {
        // Same steps for T1; the T2 to T4 variants appear further down, and fridayBeforeCd1Millis
        // dispatches to all ten.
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

    // Private helpers that read a tranche's relative dates and root date from the transition hub
    // JSON and turn them into a time in milliseconds.

    /**
     * Will return the Millisecond for the T9 tranche associated rootDate CD1.
     */
    private fun fridayBeforeCd1DateMillisT9(): Long? {
        // Reaches the same singleton as the imported transitionHubNewJson, just through the full
        // qualified path.
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9
        val relativeDate = tranche?._relativeDates?._fridayBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T0 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT0(): Long? {
        // Sunday-before entries use the tranche's own cd1 as root, so the entry's period rule
        // alone decides which weekday results.
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0
        val relativeDate = tranche?._relativeDates?._sundayBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T1 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT1(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1
        val relativeDate = tranche?._relativeDates?._sundayBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T5 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT5(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5
        val relativeDate = tranche?._relativeDates?._sundayBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T6 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT6(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6
        val relativeDate = tranche?._relativeDates?._sundayBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T7 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT7(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7
        val relativeDate = tranche?._relativeDates?._sundayBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T8 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT8(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8
        val relativeDate = tranche?._relativeDates?._sundayBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T9 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT9(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9
        val relativeDate = tranche?._relativeDates?._sundayBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T0 tranche associated rootDate CD1.
     */
    private fun threeFridayBeforeCd1DateMillisT0(): Long? {
        // The property is _threeFridaysBefore. The T0 tranche still supplies its own cd1 root
        // date, as in the Sunday lookup.
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0
        val relativeDate = tranche?._relativeDates?._threeFridaysBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T1 tranche associated rootDate CD1.
     */
    private fun threeFridayBeforeCd1DateMillisT1(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1
        // getGregorianCalendarFromPeriodBefore treats this entry's threeFridays period exactly
        // like fridays, with cycles setting the distance.
        val relativeDate = tranche?._relativeDates?._threeFridaysBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T2 tranche associated rootDate CD1.
     */
    private fun fridayBeforeCd1DateMillisT2(): Long? {
        // T2 to T4 helpers sit here, after the other tranches, and are reached through the same
        // dispatchers.
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2
        val relativeDate = tranche?._relativeDates?._fridayBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T2 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT2(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2
        val relativeDate = tranche?._relativeDates?._sundayBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T2 tranche associated rootDate CD1.
     */
    private fun threeFridayBeforeCd1DateMillisT2(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2
        val relativeDate = tranche?._relativeDates?._threeFridaysBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T3 tranche associated rootDate CD1.
     */
    private fun fridayBeforeCd1DateMillisT3(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3
        val relativeDate = tranche?._relativeDates?._fridayBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T3 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT3(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3
        val relativeDate = tranche?._relativeDates?._sundayBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T3 tranche associated rootDate CD1.
     */
    private fun threeFridayBeforeCd1DateMillisT3(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3
        val relativeDate = tranche?._relativeDates?._threeFridaysBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T4 tranche associated rootDate CD1.
     */
    private fun fridayBeforeCd1DateMillisT4(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4
        val relativeDate = tranche?._relativeDates?._fridayBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T4 tranche associated rootDate CD1.
     */
    private fun sundayBeforeCd1DateMillisT4(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4
        val relativeDate = tranche?._relativeDates?._sundayBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T4 tranche associated rootDate CD1.
     */
    private fun threeFridayBeforeCd1DateMillisT4(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4
        val relativeDate = tranche?._relativeDates?._threeFridaysBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }

    /**
     * Will return the Millisecond for the T5 tranche associated rootDate CD1.
     */
    private fun threeFridayBeforeCd1DateMillisT5(): Long? {
        val tranche = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5
        val relativeDate = tranche?._relativeDates?._threeFridaysBefore
        val rootDate = tranche?._rootDates?._cd1
        val calendar = consolidatedDate(relativeDate?._periodBefore, relativeDate?._cycles, relativeDate?._timeOfDay, rootDate)
        return calendar?.timeInMillis
    }


    private fun threeFridayBeforeCd1DateMillisT6(): Long? {
        // Local alias for the JSON singleton; 'tranche' here holds the cd1 root date string, not a
        // tranche object.
        val json = TransitionHubNewJsonObject.transitionHubNewJson
        val date = json?._tranches?._T6?._relativeDates?._threeFridaysBefore
        val tranche = json?._tranches?._T6?._rootDates?._cd1
        val calendar = consolidatedDate(date?._periodBefore, date?._cycles, date?._timeOfDay, tranche)
        return calendar?.timeInMillis
    }

    private fun threeFridayBeforeCd1DateMillisT7(): Long? {
        val json = TransitionHubNewJsonObject.transitionHubNewJson
        val date = json?._tranches?._T7?._relativeDates?._threeFridaysBefore
        val tranche = json?._tranches?._T7?._rootDates?._cd1
        val calendar = consolidatedDate(date?._periodBefore, date?._cycles, date?._timeOfDay, tranche)
        return calendar?.timeInMillis
    }

    private fun threeFridayBeforeCd1DateMillisT8(): Long? {
        val json = TransitionHubNewJsonObject.transitionHubNewJson
        val date = json?._tranches?._T8?._relativeDates?._threeFridaysBefore
        val tranche = json?._tranches?._T8?._rootDates?._cd1
        val calendar = consolidatedDate(date?._periodBefore, date?._cycles, date?._timeOfDay, tranche)
        return calendar?.timeInMillis
    }

    private fun threeFridayBeforeCd1DateMillisT9(): Long? {
        val json = TransitionHubNewJsonObject.transitionHubNewJson
        val date = json?._tranches?._T9?._relativeDates?._threeFridaysBefore
        val tranche = json?._tranches?._T9?._rootDates?._cd1
        val calendar = consolidatedDate(date?._periodBefore, date?._cycles, date?._timeOfDay, tranche)
        return calendar?.timeInMillis
    }

    /**
     * Dispatches on the selected tranche name. An unrecognized name gives 0L rather than null,
     * which relDateFormatToFridayBefore treats like a missing date.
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
     * Same dispatch for the Sunday-before entries; unrecognized names give 0L.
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
     * Same dispatch for the threeFridaysBefore entries; unrecognized names give 0L.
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
     * Subtracts a fixed span from the derived tDate instant, so across a daylight-saving change
     * the local clock time moves by an hour. With an unknown tranche the base is 0 and the result
     * is negative.
     */
    fun tenDaysBeforeTMillis(): Long {
        val millis: Long = currentTdateMillis()
        // ten days in milliseconds
        val minusTenDays: Long = millis - 864000000L
        return minusTenDays
    }

    /**
     * With an unknown tranche currentTdateMillis is 0, giving −604,800,000.
     */
    fun sevenDaysBeforeTMillis(): Long {
        val millis: Long = currentTdateMillis()
        // seven days in milliseconds
        val minusSevenDays: Long = millis - 604800000L
        return minusSevenDays
    }

    // Start of the Friday strictly before the given date, in the system time zone.
    private fun getLastFridayMillis(localDate: LocalDate): Long {
        return localDate.with(TemporalAdjusters.previous(DayOfWeek.FRIDAY))
            .atStartOfDay()
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()
    }

    /**
     * tDate here is derived, not read from the JSON: the Friday strictly before T0's cd1 day, at
     * device-zone midnight. A cd1 on a Monday gives the Friday three days earlier, and a cd1 on a
     * Friday gives the Friday seven days earlier.
     */
    private fun tDateT0(): Long {
        val currentDate = Instant.ofEpochMilli(cd1DateT0())
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
        return getLastFridayMillis(currentDate)
    }

    /**
     * Same derivation for T1; T2 to T9 below differ only in their cd1 source.
     */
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
     * cd1 instant for T0: the root cd1 string followed directly by the cd1Date entry's timeOfDay,
     * parsed by ISO8601.iso8601GregorianCalendarNY. A null part enters the string as the text
     * 'null' through Kotlin's nullable string concatenation.
     */
    private fun cd1DateT0(): Long {
        val timestampLong: Long = ISO8601.iso8601GregorianCalendarNY(
            TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0?._rootDates?._cd1 +
                TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0?._relativeDates?._cd1Date?._timeOfDay
        ).timeInMillis
        return timestampLong
    }

    /**
     * Same construction for T1.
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
    /**
     * Dispatches to the cd1 helper of the selected tranche; an unrecognized name gives 0, which
     * relDateFormat treats as no date.
     */
    @JvmStatic
    fun currentCd1Millis(): Long {
        return when (DebugTrancheOverride.returnDebugTranche().selectedTranche) {
            "T0" -> cd1DateT0()
            "T1" -> cd1DateT1()
            "T2" -> cd1DateT2()
            "T3" -> cd1DateT3()
            "T4" -> cd1DateT4()
            "T5" -> cd1DateT5()
            "T6" -> cd1DateT6()
            "T7" -> cd1DateT7()
            "T8" -> cd1DateT8()
            "T9" -> cd1DateT9()
            else -> 0
        }
    }

    /**
     * Dispatches to the derived tDate; 0 for an unrecognized name, which showTransitionHubModule
     * reads as the epoch's day.
     */
    @JvmStatic
    fun currentTdateMillis(): Long {
        return when (DebugTrancheOverride.returnDebugTranche().selectedTranche) {
            "T0" -> tDateT0()
            "T1" -> tDateT1()
            "T2" -> tDateT2()
            "T3" -> tDateT3()
            "T4" -> tDateT4()
            "T5" -> tDateT5()
            "T6" -> tDateT6()
            "T7" -> tDateT7()
            "T8" -> tDateT8()
            "T9" -> tDateT9()
            else -> 0
        }
    }

    // Cycles of the current tranche's transition hub 1 date; 90 when none is set.
    @JvmStatic
    fun getStartBoundForTransitionHub1(): Int {
        // Compares currentTranche() with each entry using ==, so the first equal entry decides.
        // With no selected tranche, currentTranche() is null and matches the first missing entry
        // or none; either way the result is 90.
        return when {
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8?._relativeDates?._transitionHub1?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9 -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9?._relativeDates?._transitionHub1?._cycles
            else -> 90
        } ?: 90
    }

    /**
     * Same construction as cd1DateT0 written with a string template; a null cd1 likewise becomes
     * the text 'null'.
     */
    private fun cd1DateT8(): Long =
        ISO8601.iso8601GregorianCalendarNY(
            "${CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8?._rootDates?._cd1}" +
                    CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8?._relativeDates?._cd1Date?._timeOfDay
        ).timeInMillis

    private fun cd1DateT9(): Long =
        ISO8601.iso8601GregorianCalendarNY(
            "${CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9?._rootDates?._cd1}" +
                    CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9?._relativeDates?._cd1Date?._timeOfDay
        ).timeInMillis

    // Finds which configured tranche is current and reads its Transition Hub 2 cycle count,
    // falling back to the default when no tranche matches or the value is missing.
    @JvmStatic
    fun getStartBoundForTransitionHub2(): Int {
        // Starts at the default so a non-matching tranche keeps it. A matching tranche with no
        // cycles overwrites it with null, which the final elvis restores.
        var startBound: Int? = DEFAULT_START_BOUND
        when {
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9?._relativeDates?._transitionHub2?._cycles
        }
        return startBound ?: DEFAULT_START_BOUND
    }

    /**
     * Used only by getStartBoundForTransitionHub2.
     */
    private const val DEFAULT_START_BOUND = 25

    // Transition hub 3 cycles of the current tranche; 7 when the tranche has none configured
    @JvmStatic
    fun getStartBoundForTransitionHub3(): Int {
        // A match with no cycles sets null and the elvis below returns 7 again; no match keeps 7.
        var startBound: Int? = 7
        if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8?._relativeDates?._transitionHub3?._cycles
        } else if (currentTranche() == TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9) {
            startBound = TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9?._relativeDates?._transitionHub3?._cycles
        }
        return startBound ?: 7
    }

    /**
     * Shows the module only when all of these hold. DebugTrancheOverride.isActiveTranche() is true
     * and the period is TH_1 to TH_3. selectedDate's day is on or before the derived tDate day.
     * The selected account, or the primary one when none is selected, is the primary account.
     * MyFirebaseRemoteConfig.enabledDashboardMessages() is true. The && chain stops at the first
     * false condition, so later checks may not run.
     */
    @JvmStatic
    fun showTransitionHubModule(): Boolean {
        val tdate = Instant.ofEpochMilli(currentTdateMillis()).atZone(ZoneId.systemDefault()).toLocalDate()
        val compareDate = DebugTrancheOverride.returnDebugTranche().selectedDate.toLocalDate()
        // Days from selectedDate's day to tDate's day: 2 when tDate is two days later, −1 on the
        // day after tDate.
        val daysDiff = intDayDifLocalDateTime(tdate, compareDate)
        var accountIsSelectedAccount = false
        var selectedAccount = Base.getAccountManager().selectedAccount
        if (selectedAccount == null) {
            selectedAccount = Base.getAccountManager().primaryAccount
        }
        // Compared with == against primaryAccount; with no selection the fallback is the primary
        // account itself, so this check passes.
        if (selectedAccount == Base.getAccountManager().primaryAccount) {
            accountIsSelectedAccount = true
        }

        return DebugTrancheOverride.isActiveTranche() && withinAnyTHPeriod() && (daysDiff >= 0) && accountIsSelectedAccount && MyFirebaseRemoteConfig.enabledDashboardMessages()
    }

    /**
     * True only in TH_2 or TH_3, and only when the override's customer ACL contains 'SE', 'CS' or
     * 'CP'; a null ACL gives false.
     */
    @JvmStatic
    fun isThSpecificRoute(): Boolean {
        val cusAcl = DebugTrancheOverride.returnDebugTranche().selectedCusAcl
        val aclSE = cusAcl?.contains("SE") ?: false
        val aclCS = cusAcl?.contains("CS") ?: false
        val aclCP = cusAcl?.contains("CP") ?: false
        if (aclSE || aclCS || aclCP) {
            val thPeriods = EnumSet.of(THPeriod.TH_2, THPeriod.TH_3)
            return withinTHPeriodSet(thPeriods)
        }
        return false
    }

    /**
     * Hub 1 start as month/day/year text in the device zone. The pattern pairs 24-hour HH with an
     * am/pm marker, so 8 p.m. prints as '20:00:00 PM'. Null when hub 1 cannot be built.
     */
    @JvmStatic
    fun getStartDateForTransitionCenter(): String? =
            getGregorianCalendarTransitionHub1()?.let{ SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)}

    /**
     * Hub 2 start in the same format and zone; null when hub 2 cannot be built.
     */
    @JvmStatic
    fun getCredentialCreationDateForTransitionCenter(): String? =
            getGregorianCalendarTransitionHub2()?.let{ SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)}

    /**
     * Allows the intercept only when all of these hold. The entitlement overrides contain 'SE' and
     * none of CS, CP, AM, AP or MI. The tranche is active and snooze is not active. selectedDate
     * has reached the intercept start date. MyFirebaseRemoteConfig.enabledBiometricIntercept() is
     * true, clweEnabled is set, and the BIOMETRIC_INTERCEPT_KEY_FOR_ANDROID setting is on.
     */
    @JvmStatic
    fun toBiometricIntercept(): Boolean {
        val biometricOn = Base.getSettingsManager().getBooleanSetting("BIOMETRIC_INTERCEPT_KEY_FOR_ANDROID", false, false)
        var biometricInterceptAllowed = false

        val overridens = Base.getSettingsManager().customerEntitlementOverride
        val mutableListOfOverrides = overridens.toMutableList()
        val isSe = mutableListOfOverrides.contains("SE")
        val isCS = mutableListOfOverrides.contains("CS")
        val isCP = mutableListOfOverrides.contains("CP")
        val isAM = mutableListOfOverrides.contains("AM")
        val isAP = mutableListOfOverrides.contains("AP")
        val isMI = mutableListOfOverrides.contains("MI")

        if (!isCS && !isCP && !isAM && !isAP && !isMI) {
            val isActiveTranche = DebugTrancheOverride.isActiveTranche()
            // Runs whenever no excluded code is present, before the SE check, so it rewrites
            // pref_key_snooze_clwe_active even when the intercept is refused for other reasons.
            val isSnoozeActive = getAndUpdateSnoozeCLWEActiveOnLogin()
            // The start-date check, which can also write the snooze preference, runs only after
            // SE, the active tranche and the inactive snooze have passed.
            if (isSe && isActiveTranche && !isSnoozeActive && !isCurrentTimeBeforeBiometricInterceptStartDate() && MyFirebaseRemoteConfig.enabledBiometricIntercept()) {
                // granularFeatureToggle must be set by the time the earlier checks pass, since !!
                // throws on null and nothing here catches it.
                if (TransitionHubNewJsonObject.granularFeatureToggle!!.clweEnabled && biometricOn) {
                    biometricInterceptAllowed = true
                }
            }
        }
        return biometricInterceptAllowed
    }

    /**
     * Formats the trade-auth reorder last date like the transition-center dates; null when it
     * cannot be built.
     */
    @JvmStatic
    fun getTradeAuthCheckReorderLastDate(): String? =
            tradeAuthCheckReorderLastDate()?.let{ SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)}

    /**
     * Root comes from the entry's own _root, so it may be the 'cd1' or 'tDate'/'t_date' keyword,
     * or a literal date, as consolidatedDate handles each.
     */
    private fun tradeAuthCheckReorderLastDate(): GregorianCalendar? {
        val periodBefore = currentTranche()?._relativeDates?._tradeAuthCheckReorderLastDate?._periodBefore
        val cycles = currentTranche()?._relativeDates?._tradeAuthCheckReorderLastDate?._cycles
        val timeOfDay = currentTranche()?._relativeDates?._tradeAuthCheckReorderLastDate?._timeOfDay
        val rootDate = currentTranche()?._relativeDates?._tradeAuthCheckReorderLastDate?._root
        return consolidatedDate(periodBefore, cycles, timeOfDay, rootDate)
    }

    /**
     * customDate1 to customDate9 share this shape: build the date from the current tranche's
     * entry, then format it as 'MM/dd/yyyy, HH:mm:ss aa' in the US locale and device zone.
     */
    @JvmStatic
    fun getCustomDate1(): String? =
            customDate1()?.let{ SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)}

    /**
     * As with the trade-auth date, the root is the entry's own _root, resolved by
     * consolidatedDate.
     */
    private fun customDate1(): GregorianCalendar? {
        val periodBefore = currentTranche()?._relativeDates?._customDate1?._periodBefore
        val cycles = currentTranche()?._relativeDates?._customDate1?._cycles
        val timeOfDay = currentTranche()?._relativeDates?._customDate1?._timeOfDay
        val rootDate = currentTranche()?._relativeDates?._customDate1?._root
        return consolidatedDate(periodBefore, cycles, timeOfDay, rootDate)
    }

    @JvmStatic
    fun getCustomDate2(): String? =
            customDate2()?.let{ SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)}

    /**
     * Same as customDate1, read from the customDate2 entry.
     */
    private fun customDate2(): GregorianCalendar? {
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate2?._periodBefore,
            currentTranche()?._relativeDates?._customDate2?._cycles,
            currentTranche()?._relativeDates?._customDate2?._timeOfDay,
            currentTranche()?._relativeDates?._customDate2?._root
        )
    }

    @JvmStatic
    fun getCustomDate3(): String? {
        // Null when customDate3 lacks any of its four fields or uses an unknown period.
        val trancheEffectiveDate = customDate3()?.let {
            SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)
        }
        return trancheEffectiveDate
    }

    /**
     * Same as customDate1, read from the customDate3 entry.
     */
    private fun customDate3(): GregorianCalendar? {
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate3?._periodBefore,
            currentTranche()?._relativeDates?._customDate3?._cycles,
            currentTranche()?._relativeDates?._customDate3?._timeOfDay,
            currentTranche()?._relativeDates?._customDate3?._root
        )
    }

    @JvmStatic
    fun getCustomDate4(): String? {
        val trancheEffectiveDate = customDate4()?.let {
            SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)
        }
        return trancheEffectiveDate
    }

    private fun customDate4(): GregorianCalendar? {
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate4?._periodBefore,
            currentTranche()?._relativeDates?._customDate4?._cycles,
            currentTranche()?._relativeDates?._customDate4?._timeOfDay,
            currentTranche()?._relativeDates?._customDate4?._root
        )
    }

    @JvmStatic
    fun getCustomDate5(): String? {
        val trancheEffectiveDate = customDate5()?.let {
            SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)
        }
        return trancheEffectiveDate
    }

    private fun customDate5(): GregorianCalendar? {
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate5?._periodBefore,
            currentTranche()?._relativeDates?._customDate5?._cycles,
            currentTranche()?._relativeDates?._customDate5?._timeOfDay,
            currentTranche()?._relativeDates?._customDate5?._root
        )
    }

    @JvmStatic
    fun getCustomDate6(): String? {
        val trancheEffectiveDate = customDate6()?.let {
            SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)
        }
        return trancheEffectiveDate
    }

    /**
     * Same as customDate1, read from the customDate6 entry.
     */
    private fun customDate6(): GregorianCalendar? {
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate6?._periodBefore,
            currentTranche()?._relativeDates?._customDate6?._cycles,
            currentTranche()?._relativeDates?._customDate6?._timeOfDay,
            currentTranche()?._relativeDates?._customDate6?._root
        )
    }

    @JvmStatic
    fun getCustomDate7(): String? {
        val trancheEffectiveDate = customDate7()?.let {
            SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)
        }
        return trancheEffectiveDate
    }

    private fun customDate7(): GregorianCalendar? {
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate7?._periodBefore,
            currentTranche()?._relativeDates?._customDate7?._cycles,
            currentTranche()?._relativeDates?._customDate7?._timeOfDay,
            currentTranche()?._relativeDates?._customDate7?._root
        )
    }

    @JvmStatic
    fun getCustomDate8(): String? {
        val trancheEffectiveDate = customDate8()?.let {
            SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)
        }
        return trancheEffectiveDate
    }

    private fun customDate8(): GregorianCalendar? {
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate8?._periodBefore,
            currentTranche()?._relativeDates?._customDate8?._cycles,
            currentTranche()?._relativeDates?._customDate8?._timeOfDay,
            currentTranche()?._relativeDates?._customDate8?._root
        )
    }

    @JvmStatic
    fun getCustomDate9(): String? {
        val trancheEffectiveDate = customDate9()?.let {
            SimpleDateFormat("MM/dd/yyyy, HH:mm:ss aa", Locale.US).format(it.time)
        }
        return trancheEffectiveDate
    }

    /**
     * getRelativeDateObjFromKey also exposes customDate1 to customDate9 by key, so message
     * encodings can use the same entries.
     */
    private fun customDate9(): GregorianCalendar? {
        return consolidatedDate(
            currentTranche()?._relativeDates?._customDate9?._periodBefore,
            currentTranche()?._relativeDates?._customDate9?._cycles,
            currentTranche()?._relativeDates?._customDate9?._timeOfDay,
            currentTranche()?._relativeDates?._customDate9?._root
        )
    }
}
