package com.bralador.mobile3.schwabTransitionHub

import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

object TransitionHubDateUtil {
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, small enough to compute as an Int before widening.
     */
    private const val dayMillis = (1000 * 60 * 60 * 24).toLong()
    private val simpleDateFormatForSnoozeClwe = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US)
    private val defaultTimeZone: ZoneId = ZoneId.systemDefault()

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

    fun toShowSkipForNow(): Boolean {
        return try {
            // A missing end date makes isBefore receive null and throw, which the catch turns into
            // false. So this is true only while the selected date is strictly before the snooze
            // end.
            val tDate = TransitionHubDateUtil.getDateFromRelativeDateKeyRootTDate(currentTranche()?.get_features()?.get_events()?.get_snoozeCLWE()?.get_endDate())

            val cadbZonedDateTime = tDate?.let {
                LocalDateTime.ofInstant(
                    it.toInstant(),
                    defaultTimeZone
                )
            }
            // The debug tranche's selected date serves as the current time and is compared as
            // wall-clock time in the device zone.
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
        // A null message becomes an empty string, never null.
        if (message == null) {
            return ""
        }
        var reformattedMessage: String = message
        // The ET and a.m./p.m. rewrites sit inside the loop, so a message with no encoding keeps
        // EST, AM and PM as written. Each replace swaps every copy of an encoding, so a repeated
        // encoding is resolved on its first pass.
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

    private fun relativeDateEncodingList(jsonMessageString: String): MutableList<String> {
        // The lazy quantifiers stop at the first "~`" and the first '`' after it, so a stray '~'
        // earlier in the text pulls extra text into the match, which is handled below.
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
            nullableList.forEachIndexed { index, it ->
                if (index % 2 == 0) {
                    if (it.contains("~")) {
                        val confirmedDateKeyIndex = index + 1
                        val confirmedDate = nullableList.getOrNull(confirmedDateKeyIndex)
                        if (confirmedDate != null && confirmedDate.contains("`")) {
                            dateKeysList.addAll(relativeDateEncodingList(it + "~`" + nullableList[index + 1]))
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
        val dateKeysFromReturnedStringArray =
            regexMatchedReturn.split("~`").map { it.replace("`", "").replace("~", "") }
        // Anything other than exactly one "~`" separator leaves the encoding unchanged in the
        // message.
        if (dateKeysFromReturnedStringArray.size != 2)
            return regexMatchedReturn
        val dateStringGroupValue: String = dateKeysFromReturnedStringArray[1]
        // A literal " |" and the zone name are appended after the CMS pattern and cut off again at
        // the first " |", so the result holds only what the pattern produced, in New York time.
        val edtDate = SimpleDateFormat("$dateStringGroupValue '|' z", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("America/New_York")
        }
        val dateKeyToReplace: String = dateKeysFromReturnedStringArray[0]
        // Difference of the raw offsets, which ignore daylight saving. With the device on UTC and
        // New York at -5 hours it is +18,000,000 ms, which the next line truncates to 5 whole
        // hours.
        val localTimeOffset: Int = GregorianCalendar().timeZone.rawOffset - TimeZone.getTimeZone("America/New_York").rawOffset
        val offsetHourValue: Long = TimeUnit.HOURS.convert(localTimeOffset.toLong(), TimeUnit.MILLISECONDS)
        getDateFromRelativeDateKey(dateKeyToReplace)?.let {
            val hourOfDay = it.get(Calendar.HOUR_OF_DAY).toLong()
            // The calendar moves a whole day when applying the offset would cross midnight. With
            // an offset of 5, hour 20 gives 25 and goes back 24 hours, and hour 3 gives -2 and
            // goes forward 24 hours. Only the first matching branch runs.
            when {
                (hourOfDay + offsetHourValue) >= 24 -> {
                    it.add(Calendar.HOUR, -24)
                }
                ((hourOfDay - offsetHourValue) < 0) -> {
                    it.add(Calendar.HOUR, 24)
                }
            }
            val dateString = edtDate.format(it.time)
            return dateString.substringBefore(" |")
        }

        return regexMatchedReturn
    }


    fun getFormattedDateForInitEvent(dateMillis: Long): String {
        val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy, hh:mm:SS aa", Locale.ENGLISH)
        return simpleDateFormat.format(Date(dateMillis)).toString()
    }

    fun getTimeMillisFromDebugSelectedValues(relativeDateKey: String): Long? = getDateFromRelativeDateKey(relativeDateKey)?.timeInMillis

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

    @JvmStatic
    fun isWithinLastDatesMessageDateRange(category: THLastDatesCategory): Boolean = isWithinLastDatesMessageDateRange(category, currentTranche())

    @JvmStatic
    fun isWithinLastDatesMessageDateRange(category: THLastDatesCategory, tranche: THTranche?): Boolean {
        // Any exception while reading the CMS object or resolving the date yields false.
        return try {
            val transitionHubNewJson = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson
            val relativeDateObj: String? = when (category) {
                THLastDatesCategory.BALANCE_HISTORY -> {
                    transitionHubNewJson?.get_sharedFeatures()?.get_messages()?.get_balanceHistory()?.get_relativeDate()
                }
                THLastDatesCategory.ALERTS -> {
                    transitionHubNewJson?.get_sharedFeatures()?.get_messages()?.get_alerts()?.get_relativeDate()
                }
                THLastDatesCategory.PUSH_NOTIFICATION -> {
                    transitionHubNewJson?.get_sharedFeatures()?.get_messages()?.get_pushNotifications()?.get_relativeDate()
                }
                THLastDatesCategory.WATCH_LIST -> {
                    transitionHubNewJson?.get_sharedFeatures()?.get_messages()?.get_watchlist()?.get_relativeDate()
                }
                THLastDatesCategory.MARGIN_APPLICATION -> {
                    transitionHubNewJson?.get_sharedFeatures()?.get_messages()?.get_marginApplication()?.get_relativeDate()
                }
                THLastDatesCategory.MANAGE_BENEFICIARIES -> {
                    transitionHubNewJson?.get_sharedFeatures()?.get_messages()?.get_manageBeneficiaries()?.get_relativeDate()
                }
                THLastDatesCategory.ORDERS -> {
                    transitionHubNewJson?.get_sharedFeatures()?.get_messages()?.get_orders()?.get_relativeDate()
                }
                THLastDatesCategory.CONTACT_CARD -> {
                    transitionHubNewJson?.get_sharedFeatures()?.get_messages()?.get_contactCard()?.get_relativeDate()
                }
            }
            val relativeDate = getZonedDateTimeFromRelativeDateKey(relativeDateObj, tranche)
            var within = false

            if (relativeDate != null) { // without a last date the result stays false
                // The selected local time is read in the device zone and moved to New York, so the
                // comparison is by instant. The result is true from the last date onward,
                // inclusive.
                val currentDate = DebugTrancheOverride.returnDebugTranche().selectedDate.atZone(defaultTimeZone).withZoneSameInstant(ZoneId.of("America/New_York"))
                within = currentDate.isEqual(relativeDate) || currentDate.isAfter(relativeDate)
            }
            within
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Both "t_date" and "tDate" read the same tranche date, and an unknown or null key gives null.
     * The current tranche is looked up again on every call.
     */
    private fun getRelativeDateObjFromKey(relativeDateKey: String?): THRelativeDate? =
        when (relativeDateKey) {
            "transitionHub1" -> currentTranche()?.get_relativeDates()?.get_transitionHub1()
            "transitionHub2" -> currentTranche()?.get_relativeDates()?.get_transitionHub2()
            "transitionHub3" -> currentTranche()?.get_relativeDates()?.get_transitionHub3()
            "oneWeekBefore" -> currentTranche()?.get_relativeDates()?.get_oneWeekBefore()
            "thursdayBefore" -> currentTranche()?.get_relativeDates()?.get_thursdayBefore()
            "snoozeCLWEStart" -> currentTranche()?.get_relativeDates()?.get_snoozeCLWEStart()
            "tradeAuthCheckReorderLastDate" -> currentTranche()?.get_relativeDates()?.get_tradeAuthCheckReorderLastDate()
            "t_date" -> currentTranche()?.get_relativeDates()?.get_tDate()
            "thursdayBefore3AM" -> currentTranche()?.get_relativeDates()?.get_thursdayBefore3AM()
            "thursdayBefore8pm" -> currentTranche()?.get_relativeDates()?.get_thursdayBefore8pm()
            "tDate" -> currentTranche()?.get_relativeDates()?.get_tDate()
            "cd1Date" -> currentTranche()?.get_relativeDates()?.get_cd1Date()
            "fridayBefore3AM" -> currentTranche()?.get_relativeDates()?.get_fridayBefore3AM()
            "sundayBefore" -> currentTranche()?.get_relativeDates()?.get_sundayBefore()
            "fridayBefore" -> currentTranche()?.get_relativeDates()?.get_fridayBefore()
            "tenDaysBefore" -> currentTranche()?.get_relativeDates()?.get_tenDaysBefore()
            "threeFridaysBefore" -> currentTranche()?.get_relativeDates()?.get_threeFridaysBefore()
            "customDate1" -> currentTranche()?.get_relativeDates()?.get_customDate1()
            "customDate2" -> currentTranche()?.get_relativeDates()?.get_customDate2()
            "customDate3" -> currentTranche()?.get_relativeDates()?.get_customDate3()
            "customDate4" -> currentTranche()?.get_relativeDates()?.get_customDate4()
            "customDate5" -> currentTranche()?.get_relativeDates()?.get_customDate5()
            "customDate6" -> currentTranche()?.get_relativeDates()?.get_customDate6()
            "customDate7" -> currentTranche()?.get_relativeDates()?.get_customDate7()
            "customDate8" -> currentTranche()?.get_relativeDates()?.get_customDate8()
            "customDate9" -> currentTranche()?.get_relativeDates()?.get_customDate9()
            else -> null
        }

}
