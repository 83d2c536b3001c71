/*
 * Drives the calendar screens against the back end that the fixture serves, and finds day cells by
 * the number they show. The first test opens the economics tab on the current month, clicks that
 * month's first Thursday and waits for a weekly release to be listed. The second test logs in and
 * opens the landing screen on last month. It walks the days until one shows ratings, expands that
 * day's counts by kind, and then walks the month again to check that days without ratings show no
 * such count. Both tests set the selected date before building the activity, because the screen
 * opens on that date.
 */
package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralador.components.calendar.DayView;
import com.bralador.mobile3.R;
import com.bralador.mobile3.calendar.CalendarEventDelegate;
import com.bralador.mobile3.home.StandInLogIn;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.time.ZoneId;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest extends BackEndFixture {
    /**
     * Searches the view tree depth first, testing each view before its children, for a DayView
     * whose text equals the day number exactly. It returns null when nothing matches. If several
     * cells show the same number, the first one in child order wins.
     */
    static DayView dayView(View root, int day) {
        if (root instanceof DayView && ((DayView) root).getText().toString().equals(String.valueOf(day))) return (DayView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                DayView found = dayView(((ViewGroup) root).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void economicsTabListsTheDaysReleases() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the economic releases: initial jobless claims come out every Thursday
        LocalDate thursday = LocalDate.now().withDayOfMonth(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.THURSDAY));
        int day = thursday.getDayOfMonth();
        String symbol = "Initial Jobless Claims";
        // the screen opens on this month, whatever day another test of the class selected
        CalendarEventDelegate.Companion.setSelectedDate(new Date());

        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class,
                CalendarActivity.Companion.createIntent(context, CalendarActivity.TAB_ID_ECONOMICS)).setup().get();
        try {
            // dayView returns null until the grid holds the cell, so clicking straight away could
            // throw a NullPointerException.
            waitFor(() -> dayView(activity.getWindow().getDecorView(), day) != null);
            dayView(activity.getWindow().getDecorView(), day).performClick();
            waitFor(() -> texts(activity.getWindow().getDecorView()).contains(symbol));
        } finally {
            // This runs whether or not a wait times out, so a failure still leaves the screen's
            // text in the output.
            System.out.println("CALENDAR:\n" + texts(activity.getWindow().getDecorView()));
        }
    }

    @Test
    public void aDayWithoutRatingChangesLeavesNoRatingsSubCounts() throws Exception {
        StandInLogIn.logInOnHome("demo", "demo123");
        try {
            Context context = RuntimeEnvironment.getApplication();
            // last month, whose days have all passed (rating changes are of past days), in the screen's zone
            LocalDate first = LocalDate.now().minusMonths(1).withDayOfMonth(1);
            // Selects the 15th at local midnight, converted to a Date through the system zone.
            CalendarEventDelegate.Companion.setSelectedDate(
                    Date.from(first.plusDays(14).atStartOfDay(ZoneId.systemDefault()).toInstant()));
            CalendarLandingActivity activity = Robolectric.buildActivity(CalendarLandingActivity.class,
                    CalendarLandingActivity.Companion.createIntent(context)).setup().get();
            View root = activity.getWindow().getDecorView();
            // matches() needs the whole string to match, so .* sits on both sides. (?s) lets it
            // run across the line breaks in the joined text. "Upgrades (3)" anywhere in the text
            // would match.
            String subCount = "(?s).*(Upgrades|Downgrades|Initiation of Coverage) \\(\\d+\\).*";
            // a day of the month with rating changes, its ratings opened to their kinds
            for (LocalDate day = first; day.getMonth() == first.getMonth(); day = day.plusDays(1)) {
                dayView(root, day.getDayOfMonth()).performClick();
                StandInLogIn.settle(); // the day's counts (or its next event day's)
                if (activity.findViewById(R.id.ratings).isShown()) break;
            }
            // The toggle is clicked only when the counts are hidden, since clicking it while they
            // are open would close them.
            if (!activity.findViewById(R.id.ratings_type_counts).isShown()) activity.findViewById(R.id.ratings_toggle_icon).performClick();
            waitFor(() -> texts(root).matches(subCount));

            // each day without rating changes (or its next event day's) shows no count of their kinds
            int without = 0;
            for (LocalDate day = first; day.getMonth() == first.getMonth(); day = day.plusDays(1)) {
                dayView(root, day.getDayOfMonth()).performClick();
                StandInLogIn.settle();
                if (activity.findViewById(R.id.ratings).isShown()) continue;
                without++;
                String shown = texts(root);
                assertFalse(day + ":\n" + shown, shown.matches(subCount));
            }
            // Without this check, a month where every day had ratings would pass without testing
            // anything.
            assertTrue(without > 0);
        } finally {
            // Logging out in finally keeps the login from carrying into later tests, even after a
            // failure.
            StandInLogIn.logOut();
        }
    }
}
