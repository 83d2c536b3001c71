/*
 * Checks that the calendar's cv_toggle switches between a seven-day week and the selected month,
 * and that event days are marked. Dated DayViews are collected in layout order, skipping any
 * hidden subtree, and their dates are turned into LocalDates in the system zone, the same zone
 * used to set the selected date. The helpers measure and lay out the decor view at 1080 pixels
 * wide before counting. They repeat this inside each wait, so cells that appear after a toggle are
 * laid out as well. The tests cover a mid-month week, a week that crosses a year boundary, and the
 * last month of the calendar's range.
 */
package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.bralador.components.calendar.DayView;
import com.bralador.mobile3.R;
import com.bralador.mobile3.calendar.CalendarEventDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The calendar screen's week and month views: the toggle switches them, each marks its days with events. */
@RunWith(RobolectricTestRunner.class)
public class CalendarWeekMonthTest extends BackEndFixture {
    /** The shown day cells with a date, in layout order. */
    private static List<DayView> days(View root, List<DayView> out) {
        // A view that is not VISIBLE is skipped together with all its descendants, so a hidden
        // week or month container adds no cells.
        if (root.getVisibility() != View.VISIBLE) return out;
        // Cells without a date are left out, so a full month counts exactly its own days.
        if (root instanceof DayView && ((DayView) root).getDate() != null) out.add((DayView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) days(((ViewGroup) root).getChildAt(i), out);
        }
        return out;
    }

    private static LocalDate local(DayView day) {
        // Converts the cell's date to a LocalDate through the system zone, so it compares equal to
        // dates selected at local midnight.
        return day.getDate().getTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Waits until the month view lays out at least 28 days, and returns them. */
    private static List<DayView> monthShown(View root) throws Exception {
        // The layout runs inside the predicate, so each poll lays out whatever cells were added
        // since the last one.
        waitFor(() -> {
            layout(root);
            return days(root, new ArrayList<>()).size() >= 28;
        });
        // Collects the cells again into a new list after the wait, because the list built inside
        // the predicate is discarded.
        return days(root, new ArrayList<>());
    }

    private static void layout(View root) {
        // The width is exactly 1080 and the height at most 1920. layout then uses the height that
        // was measured.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
    }

    @Test
    public void weekShowsTheSelectedDaysWeekAndMonthItsWholeMonth() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a Wednesday in the middle of this month: the economic releases come out each Thursday
        LocalDate wednesday = LocalDate.now().withDayOfMonth(10).with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY));
        CalendarEventDelegate.Companion.setSelectedDate(Date.from(wednesday.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class,
                CalendarActivity.Companion.createIntent(context, CalendarActivity.TAB_ID_ECONOMICS)).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> !days(root, new ArrayList<>()).isEmpty());
        ToggleButton toggle = activity.findViewById(R.id.cv_toggle);
        // When checked, the toggle is showing the month view.
        assertTrue("opens on the month", toggle.isChecked());

        toggle.performClick();
        layout(root);
        waitFor(() -> {
            layout(root);
            List<DayView> week = days(root, new ArrayList<>());
            // The wait also requires at least one marked day, so the assertions on Thursday's mark
            // do not run before the events have loaded.
            return week.size() == 7 && week.stream().anyMatch(d -> d.getEventCount() > 0);
        });
        List<DayView> week = days(root, new ArrayList<>());
        assertEquals(7, week.size());
        assertTrue(week.stream().anyMatch(d -> local(d).equals(wednesday)));
        // findFirst().get() throws NoSuchElementException if the Thursday is not among the shown
        // cells.
        DayView thursday = week.stream().filter(d -> local(d).equals(wednesday.plusDays(1))).findFirst().get();
        assertTrue("Thursday's releases are marked", thursday.getEventCount() > 0);
        thursday.performClick();
        waitFor(() -> texts(root).contains("Initial Jobless Claims"));

        toggle.performClick();
        List<DayView> month = monthShown(root);
        assertTrue(month.stream().allMatch(d -> local(d).getMonth() == wednesday.getMonth()));
        // Together with the check above, this means the cells are exactly the month's days, for
        // example 30 for April.
        assertEquals(wednesday.lengthOfMonth(), month.size());
    }

    @Test
    public void monthAfterTheWeekOpensOnTheSelectedMonthOfItsYear() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a January 1st that is not a Sunday: its week starts on a Sunday of the December before
        LocalDate newYear = LocalDate.now().plusYears(1).withDayOfYear(1);
        if (newYear.getDayOfWeek() == DayOfWeek.SUNDAY) newYear = newYear.plusYears(1);
        CalendarEventDelegate.Companion.setSelectedDate(Date.from(newYear.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class,
                CalendarActivity.Companion.createIntent(context, CalendarActivity.TAB_ID_ECONOMICS)).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> !days(root, new ArrayList<>()).isEmpty());
        ToggleButton toggle = activity.findViewById(R.id.cv_toggle);

        toggle.performClick();
        waitFor(() -> {
            layout(root);
            return days(root, new ArrayList<>()).size() == 7;
        });
        toggle.performClick();
        List<DayView> month = monthShown(root);
        // This is an effectively final copy for the lambdas, since newYear may be reassigned.
        LocalDate selected = newYear;
        // The month view must show January of the new year, not the December that the week started
        // in.
        assertTrue(month.stream().allMatch(d -> local(d).getMonth() == selected.getMonth() && local(d).getYear() == selected.getYear()));
        assertEquals(selected.lengthOfMonth(), month.size());
    }

    @Test
    public void theRangesLastMonthIsShownForADateInIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the calendar's range ends with the December five years ahead
        LocalDate lastMonth = LocalDate.now().plusYears(5).withMonth(12).withDayOfMonth(15);
        CalendarEventDelegate.Companion.setSelectedDate(Date.from(lastMonth.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class,
                CalendarActivity.Companion.createIntent(context, CalendarActivity.TAB_ID_ECONOMICS)).setup().get();
        View root = activity.getWindow().getDecorView();
        // There is no toggle here, because the screen opens directly on the month view.
        List<DayView> month = monthShown(root);
        assertTrue(month.stream().allMatch(d -> local(d).getMonth() == lastMonth.getMonth() && local(d).getYear() == lastMonth.getYear()));
        assertEquals(lastMonth.lengthOfMonth(), month.size());
    }
}
