/*
 * Exercises the news screen against the shared back end. The home view must fill with headlines,
 * and a logged-in user's My News, narrowed to one source through the sources dialog, must open as
 * a headline list. That list is a second news screen built from the intent that the home screen's
 * latest-news button starts, with extraMode set to one. Both tests print the screen's text in a
 * finally block so the output shows even when a wait fails. The log-in is undone in a finally
 * block so no session outlives the test.
 */
package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bralador.mobile3.R;
import com.bralador.mobile3.dialog.ListDialogFragment;
import com.bralador.mobile3.home.StandInLogIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest extends BackEndFixture {
    @Test
    public void newsHomeShowsTheHeadlines() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, NewsActivity.createIntent(context)).setup().get();
        try {
            // The home counts as loaded once its text runs past eight lines.
            waitFor(() -> texts(activity.getWindow().getDecorView()).split("\n").length > 8);
        } finally {
            System.out.println("NEWS:\n" + texts(activity.getWindow().getDecorView()));
        }
    }

    @Test
    public void myNewsFromTheChosenSourceOpensAsAHeadlineList() throws Exception {
        StandInLogIn.logInOnHome("demo", "demo123");
        try {
            Context context = RuntimeEnvironment.getApplication();
            ActivityController<NewsActivity> homeScreen = Robolectric.buildActivity(NewsActivity.class, NewsActivity.createIntent(context)).setup();
            NewsActivity home = homeScreen.get();
            // The My News section appears only after the log-in, so its heading marks the home as
            // ready.
            waitFor(() -> texts(home.getWindow().getDecorView()).contains("My Positions News"));

            // My News' sources: only Business Wire
            home.findViewById(R.id.news_mynews_sources).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The sources dialog is found by its fragment tag, after idling has let the fragment
            // transaction finish.
            ListDialogFragment dialog = (ListDialogFragment) home.getSupportFragmentManager().findFragmentByTag("MySourcesDialog");
            ListView sources = dialog.getListView();
            int businessWire = -1;
            for (int i = 0; i < sources.getAdapter().getCount(); i++) {
                // The chosen source's row is found by comparing each adapter item, as a
                // CharSequence, with its name. The row stays -1 if no item matches.
                if ("Business Wire".contentEquals((CharSequence) sources.getAdapter().getItem(i))) businessWire = i;
            }
            assertEquals("All Sources", ((TextView) sources.getAdapter().getView(0, null, sources)).getText().toString());
            // Item clicks with a null view reach the list's listener with just the position and
            // id: first the All Sources row, then the chosen source. The dialog's positive button,
            // android.R.id.button1, then confirms the choice.
            sources.performItemClick(null, 0, 0);
            sources.performItemClick(null, businessWire, businessWire);
            dialog.getDialogView().findViewById(android.R.id.button1).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            home.findViewById(R.id.news_mynews_latest).performClick();
            Intent list = shadowOf(home).getNextStartedActivity();
            // The latest-news button must start a news screen in mode 1, the list form.
            assertEquals(1, list.getIntExtra("extraMode", 0));
            // The home screen is paused and stopped, as it would be once the list screen covers
            // it.
            homeScreen.pause().stop();
            NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, list).setup().get();
            try {
                // the headlines, once the list shows them (not while it loads, hidden)
                StandInLogIn.untilPasses(() -> {
                    ListView headlines = activity.findViewById(R.id.quote_news_list);
                    // The list has to be shown and have more than one row both in its adapter and
                    // as laid-out children, so a list that is still hidden while it loads does not
                    // pass.
                    assertTrue(headlines != null && headlines.isShown() && headlines.getAdapter().getCount() > 1 && headlines.getChildCount() > 1);
                    // the action bar's section spinner names the list, each headline its source
                    assertEquals("Latest News", ((TextView) activity.getAppActionBar().getNavSpinner().getSelectedView()).getText().toString());
                    String shown = texts(headlines);
                    // The regex matches when any "Source: " is followed by something other than
                    // the chosen name and a newline. Requiring no match therefore leaves only rows
                    // from that one source, and a single row naming another source fails the
                    // assertion.
                    assertTrue(shown, shown.contains("Source: Business Wire\n") && !shown.matches("(?s).*Source: (?!Business Wire\n).*"));
                });
            } finally {
                System.out.println("NEWS LIST:\n" + texts(activity.getWindow().getDecorView()));
            }
        } finally {
            StandInLogIn.logOut();
        }
    }
}
