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
import java.time.LocalDate;
import java.time.ZoneId;

import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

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
    public void earningsTabListsTheDaysEarnings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a day of this month with earnings, as the back end has them
        LocalDate today = LocalDate.now();
        String answer = new String(new URL("http://127.0.0.1:18080/calendar_events/v1/earnings?from=" + today.withDayOfMonth(1)
                + "&to=" + today.withDayOfMonth(today.lengthOfMonth())).openStream().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject first = new JSONObject(answer).getJSONArray("items").getJSONObject(0);
        String symbol = first.optString("Symbol", first.optString("symbol"));
        int day = Instant.ofEpochMilli(first.optLong("Date", first.optLong("date"))).atZone(ZoneId.systemDefault()).getDayOfMonth();

        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class,
                CalendarActivity.Companion.createIntent(context)).setup().get();
        try {
            waitFor(() -> dayView(activity.getWindow().getDecorView(), day) != null);
            dayView(activity.getWindow().getDecorView(), day).performClick();
            waitFor(() -> texts(activity.getWindow().getDecorView()).contains(symbol));
        } finally {
            System.out.println("CALENDAR:\n" + texts(activity.getWindow().getDecorView()));
        }
    }
}
