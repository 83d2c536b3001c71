/*
 * Turns ISO-8601 strings with whole seconds and a Z or +hh:mm offset into calendars. The first
 * parse finds the instant, then the New York offset for that instant is put onto the original
 * wall-clock text, which is parsed again. iso8601GregorianCalendarNY puts the result into a New
 * York calendar.
 */
package com.bralador.mobile3.schwabTransitionHub

import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

object ISO8601 {
    // Re-expresses the timestamp with the New York offset in effect at that instant
    @Throws(ParseException::class)
    fun toCalendarUsingGregorianCalendar(iso8601string: String): Calendar {
        val cal: Calendar = GregorianCalendar.getInstance()
        // The literal strings null and nullnull skip parsing, so the calendar keeps the current
        // time set by getInstance.
        if (iso8601string != "null" && iso8601string != "nullnull") {
            val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH)
            val cdt2: Date = isoFormat.parse(
                iso8601string.replace(
                    "Z",
                    "+00:00"
                )
            )
            val instant: Instant = cdt2.toInstant()
            val easternZoneId = ZoneId.of("America/New_York")
            val offset: ZoneOffset = easternZoneId.rules.getOffset(instant)

            // The last six characters, which are the offset once Z becomes +00:00, are swapped
            // while the wall-clock digits stay, so the instant moves: a winter 12:00:00Z becomes
            // 12:00:00-05:00, which is 17:00 UTC.
            val iso8601stringNY =
                iso8601string
                    .replace("Z", "+00:00")
                    .substring(
                        0,
                        iso8601string.replace("Z", "+00:00").length - 6
                    ) +
                    offset.toString()


            val isoFormat2 =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH)
            val cdt2Final: Date = isoFormat2.parse(iso8601stringNY)

            cal.time = cdt2Final
        }
        return cal
    }

    fun iso8601GregorianCalendarNY(input: String): GregorianCalendar {
        val gc: GregorianCalendar = GregorianCalendar()
        gc.timeInMillis = toCalendarUsingGregorianCalendar(input).timeInMillis
        // Only the zone changes, not the instant, so field reads such as HOUR_OF_DAY give New York
        // local time.
        gc.setTimeZone(TimeZone.getTimeZone("America/New_York"))
        return gc
    }
}
