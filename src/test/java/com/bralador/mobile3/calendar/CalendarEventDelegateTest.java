/*
 * Checks the day range that getStartEndDates builds around a selected date, comparing the returned
 * Pair's first and second calendars with expected days.
 */
package com.bralador.mobile3.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kotlin.Pair;

/** The range of days whose event counts the calendar screens ask for around a selected date. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventDelegateTest {
    @Test
    public void countsRangeRunsFromTwoWeeksBeforeTheFirstToTwoWeeksAfterTheDay() {
        // The start is 14 days before the first of the selected month and the end 14 days after
        // the day, so a selection on the 20th ends on the 4th of the next month.
        Pair<Calendar, Calendar> range = CalendarEventDelegate.Companion.getStartEndDates(
                new GregorianCalendar(2024, Calendar.SEPTEMBER, 20).getTime());
        assertEquals(new GregorianCalendar(2024, Calendar.AUGUST, 18).getTime(), range.getFirst().getTime());
        assertEquals(new GregorianCalendar(2024, Calendar.OCTOBER, 4).getTime(), range.getSecond().getTime());

        // across a year end
        range = CalendarEventDelegate.Companion.getStartEndDates(new GregorianCalendar(2024, Calendar.DECEMBER, 25).getTime());
        // From the 25th of the year's last month, the end falls 14 days on, in the next year.
        assertEquals(new GregorianCalendar(2024, Calendar.NOVEMBER, 17).getTime(), range.getFirst().getTime());
        assertEquals(new GregorianCalendar(2025, Calendar.JANUARY, 8).getTime(), range.getSecond().getTime());
    }
}
