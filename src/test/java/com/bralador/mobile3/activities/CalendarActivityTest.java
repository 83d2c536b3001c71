package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static com.bralador.mobile3.activities.SearchActivityTest.waitFor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralador.components.calendar.DayView;

import org.json.JSONObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.time.ZoneId;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest extends BackEndFixture {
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

        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class,
                CalendarActivity.Companion.createIntent(context, CalendarActivity.TAB_ID_ECONOMICS)).setup().get();
        try {
            waitFor(() -> dayView(activity.getWindow().getDecorView(), day) != null);
            dayView(activity.getWindow().getDecorView(), day).performClick();
            waitFor(() -> texts(activity.getWindow().getDecorView()).contains(symbol));
        } finally {
            System.out.println("CALENDAR:\n" + texts(activity.getWindow().getDecorView()));
        }
    }
}
