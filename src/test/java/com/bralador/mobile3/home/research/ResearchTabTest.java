package com.bralador.mobile3.home.research;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bralador.mobile.model.Watchlist;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.CalendarActivity;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.mobile3.activities.ResearchActivity;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.widget.IcsSpinner;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The Research tab: the market overview (svc:mod) and today's calendar event counts (XC.CalendarEventsApi). */
@RunWith(RobolectricTestRunner.class)
public class ResearchTabTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /** The first shown category row of the events card: its layout, count and calendar tab. */
    private static int[] shownCategory(HomeActivity activity) {
        int[][] categories = {{R.id.earning_layout, R.id.earnings_count, 0}, {R.id.dividend_layout, R.id.dividends_count, 1},
                {R.id.ratings_layout, R.id.ratings_count, 2}, {R.id.splits_layout, R.id.splits_count, 3},
                {R.id.ipos_layout, R.id.ipos_count, 4}, {R.id.conference_layout, R.id.conference_count, 5},
                {R.id.economics_layout, R.id.economics_count, 6}};
        for (int[] category : categories) {
            if (activity.findViewById(category[0]).isShown()) return category;
        }
        return null;
    }

    @Test
    public void showsTheOverviewAndTodaysEventCountsWhichOpenTheCalendar() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        StandInLogIn.logIn("demo", "demo123");
        ViewPager2 pager = activity.findViewById(R.id.activity_home_viewpager);
        for (int i = 0; i < pager.getAdapter().getItemCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.findViewById(R.id.calendar_event_counts_view) != null) break;
        }
        View research = activity.findViewById(R.id.calendar_event_counts_view).getRootView();
        // weekdays outside the regular session (FUTURES) show the pre-market tabs in place of the post-market summary
        View summary = activity.findViewById(R.id.fragment_new_research_post_market_data_container);
        View progress = activity.findViewById(R.id.count_progress_bar);
        StandInLogIn.waitFor(() -> progress.getVisibility() == View.GONE && (summary.getVisibility() == View.GONE || texts(research).contains("The Dow ")));
        String shown = texts(research);
        // the overview's post-market summary (or the pre-market tabs)
        if (summary.getVisibility() == View.GONE) {
            assertTrue(activity.findViewById(R.id.fragment_new_research_pre_market_tabs_container).isShown());
            // the pre-market tabs are named, and each row draws its name, value and change side by side
            assertTrue(shown, shown.contains("Previous Close\nIndex Futures\nGlobal Markets\n"));
            View row = ((RecyclerView) activity.findViewById(R.id.fragment_new_research_pre_market_list)).getChildAt(0);
            for (int id : new int[]{R.id.item_research_pre_market_tab_data_text, R.id.item_research_pre_market_tab_data_value, R.id.item_research_pre_market_tab_data_change}) {
                assertTrue(row.findViewById(id).getWidth() > 0);
            }
        } else {
            assertTrue(shown, shown.matches("(?s).*The Dow (rose|fell) [0-9.]+ points, or [0-9.]+%, to [0-9.]+\\.\n.*"));
            // the three index tabs side by side, each named with its last value
            assertTrue(shown, shown.matches("(?s).*\nDow Jones\n[0-9,.]+\n.*\nS&P 500\n[0-9,.]+\n.*\nNasdaq\n[0-9,.]+\n.*"));
            assertTrue(activity.findViewById(R.id.fragment_new_research_tab_total_nasdaq).getWidth() > 0);
        }
        // the total of today's events shows beside "All events" on a day with events
        assertEquals(shown, shownCategory(activity) != null, shown.matches("(?s).*\nAll events \\(\\d+\\)\n.*"));

        // the user picks the Tech watch list
        IcsSpinner picker = activity.findViewById(R.id.wl_spinner);
        picker.performClick();
        ListView lists = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int tech = -1;
        for (int i = 0; i < lists.getAdapter().getCount(); i++) {
            if ("Tech".equals(((Watchlist) picker.getItemAtPosition(i)).getName())) tech = i;
        }
        lists.performItemClick(lists.getChildAt(tech - lists.getFirstVisiblePosition()), tech, 0);
        // the list's counts are in
        StandInLogIn.settle();
        StandInLogIn.waitFor(() -> progress.getVisibility() == View.GONE);
        int[] shownCategory = shownCategory(activity);
        if (shownCategory == null) {
            // a day without events of its symbols: the no-events view, whose upcoming events open on their next day with events
            assertTrue(texts(research), texts(research).contains("\nNo events " + Format.DF_DAY_DATE.format(new Date()) + ".\n"));
            activity.findViewById(R.id.upcoming_events).performClick();
            StandInLogIn.waitFor(() -> shownCategory(activity) != null);
            shownCategory = shownCategory(activity);
            assertTrue(((TextView) activity.findViewById(R.id.upcoming_events_date)).getText().length() > 0);
        }
        // a category with events is shown with its count and opens the calendar on its tab
        TextView count = activity.findViewById(shownCategory[1]);
        assertTrue(count.getText().toString(), count.getText().toString().matches("[A-Za-z ]+ \\(\\d+\\)"));
        activity.findViewById(shownCategory[0]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(shownCategory[2], calendar.getIntExtra("extraCurrentTab", -1));

        // the footer's buttons are worded; Movers opens the movers screen
        Button movers = activity.findViewById(R.id.fragment_new_research_movers_button);
        assertEquals("Movers", movers.getText().toString());
        movers.performClick();
        Intent moversScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResearchActivity.class.getName(), moversScreen.getComponent().getClassName());
    }
}
