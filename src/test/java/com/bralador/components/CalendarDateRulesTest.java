/*
 * Checks the calendar helpers that the month and week pages use. Each helper is a static function
 * that changes the Calendar passed in, and the test then reads the fields of that same object. The
 * second test puts its dates around the daylight-saving change in New York, where one day is 23
 * hours long, to show that page counts still come out as whole numbers.
 */
package com.bralador.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The date rules the calendar view's month and week pages rest on (ExtensionsKt). */
@RunWith(RobolectricTestRunner.class)
public class CalendarDateRulesTest {
    /**
     * Clears every field before setting the date so that no milliseconds or leftover values
     * remain, and sets 15:30 so that a helper which failed to reset the time of day would show it
     * in the assertions.
     */
    private static Calendar day(int year, int month, int day) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
        c.clear();
        c.set(year, month, day, 15, 30);
        return c;
    }

    @Test
    public void weekAndMonthBoundsLandOnWholeDays() {
        Calendar wednesday = day(2024, Calendar.FEBRUARY, 14);
        // Wednesday the 14th moves back to Sunday the 11th at midnight; the week runs Sunday to
        // Saturday, so endOfWeek below lands on the 17th.
        ExtensionsKtKt.startOfWeek(wednesday);
        assertEquals(11, wednesday.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.SUNDAY, wednesday.get(Calendar.DAY_OF_WEEK));
        assertEquals(0, wednesday.get(Calendar.HOUR_OF_DAY));

        Calendar end = day(2024, Calendar.FEBRUARY, 14);
        ExtensionsKtKt.endOfWeek(end);
        assertEquals(17, end.get(Calendar.DAY_OF_MONTH));

        Calendar leap = day(2024, Calendar.FEBRUARY, 3);
        ExtensionsKtKt.endOfMonth(leap);
        assertEquals(29, leap.get(Calendar.DAY_OF_MONTH));

        Calendar lastOfJanuary = day(2023, Calendar.JANUARY, 31);
        // The month after a 31st has only 28 days in a common year, so the day is clamped to 28
        // instead of rolling over into the next month.
        ExtensionsKtKt.addMonths(lastOfJanuary, 1);
        assertEquals(Calendar.FEBRUARY, lastOfJanuary.get(Calendar.MONTH));
        assertEquals(28, lastOfJanuary.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void pagesBetweenDatesCountAcrossDaylightSavingChanges() {
        // 2024-03-10 has 23 hours in New York: the page counts must still be whole
        Calendar march = day(2024, Calendar.MARCH, 1);
        ExtensionsKtKt.startOfMonth(march);
        Calendar april = day(2024, Calendar.APRIL, 20);
        ExtensionsKtKt.startOfMonth(april);
        assertEquals(1, ExtensionsKtKt.monthsSince(april, march));
        assertEquals(-1, ExtensionsKtKt.monthsSince(march, april));

        Calendar before = day(2024, Calendar.MARCH, 6);
        ExtensionsKtKt.startOfWeek(before);
        Calendar after = day(2024, Calendar.MARCH, 13);
        ExtensionsKtKt.startOfWeek(after);
        // Both weeks start at Sunday midnight, 7 days minus the lost hour apart, 167 hours in all;
        // dividing milliseconds by a 168-hour week would give 0, so the expected 1 shows that
        // whole weeks are counted.
        assertEquals(1, ExtensionsKtKt.weeksSince(after, before));

        Calendar morning = day(2024, Calendar.MARCH, 10);
        morning.set(Calendar.HOUR_OF_DAY, 1);
        assertTrue(ExtensionsKtKt.isSameDate(morning, day(2024, Calendar.MARCH, 10)));
        assertFalse(ExtensionsKtKt.isSameDate(morning, day(2023, Calendar.MARCH, 10)));
    }
}
