/*
 * Opens the home screen, logs in as demo, and follows the daily market update module through three
 * phases on the same activity. First the headline and byline must be filled. Then a tap on the
 * headline must start the web page screen with the story's address. Finally the module's toggle
 * must hide and show its content while saving the choice as a setting. The toggle is found by
 * climbing from the headline view, so all three phases rely on one view tree.
 */
package com.bralador.mobile3.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Dashboard's daily market update: the core's newest story, opened as a page; the module folds. */
@RunWith(RobolectricTestRunner.class)
public class DailyMarketUpdateFragmentTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void afterLogInTheDashboardShowsTheNewestStoryAndOpensIt() throws Exception {
        // An explicit main-action intent aimed at HomeActivity, as a launcher would start it.
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        StandInLogIn.logIn("demo", "demo123");
        // the story is shown
        StandInLogIn.waitFor(() -> {
            TextView shown = activity.findViewById(R.id.daily_market_update_headline);
            return shown != null && shown.isShown() && shown.getText().length() > 0;
        });
        TextView headline = activity.findViewById(R.id.daily_market_update_headline);
        // the newest of the back end's stories: the last trading day's update
        assertTrue(headline.getText().toString(), headline.getText().toString().matches("Stocks (climb|slip) \\w+day: S&P 500 (up|down) \\d+\\.\\d\\d%"));
        TextView byline = activity.findViewById(R.id.news_author);
        assertEquals("Market Desk", byline.getText().toString());

        headline.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // Other screens may have been started earlier, so started intents are drained until one is
        // WebViewActivity. The regex strips the package from the class name before the comparison.
        while (page != null && !"WebViewActivity".equals(page.getComponent().getShortClassName().replaceAll(".*\\.", ""))) {
            page = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue("a page was opened", page != null);
        // The page's address travels in the extraKey extra and must end in a year-month-day path
        // segment.
        assertTrue(page.getStringExtra("extraKey"), page.getStringExtra("extraKey").matches("http://127\\.0\\.0\\.1:18080/research/dailymarketupdate/\\d{4}-\\d\\d-\\d\\d"));

        // the module's toggle collapses and expands it, and the state is kept in the settings
        android.view.View module = headline;
        while (module.findViewById(R.id.dashboard_toggle_icon) == null) module = (android.view.View) module.getParent();
        android.view.View toggle = module.findViewById(R.id.dashboard_toggle_icon);
        android.view.View content = module.findViewById(R.id.daily_market_toggle_view);
        assertEquals(android.view.View.VISIBLE, content.getVisibility());
        toggle.performClick();
        assertEquals(android.view.View.GONE, content.getVisibility());
        // Collapsing stores false under the module's preference key; expanding stores true again.
        assertFalse(Base.getSettingsManager().getBooleanSetting(R.string.pref_dashboard_daily_market_update, true, false));
        toggle.performClick();
        assertEquals(android.view.View.VISIBLE, content.getVisibility());
        assertTrue(Base.getSettingsManager().getBooleanSetting(R.string.pref_dashboard_daily_market_update, false, false));
    }
}
