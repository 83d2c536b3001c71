/*
 * Opens the security detail screen for a listed symbol and for one the market does not list,
 * against the back end set up by BackEndFixture, and checks the shown texts. The second test logs
 * in first, then opens the News and Options tabs and expects their empty-state messages. The
 * @After method logs out so that this state does not leak into later tests.
 */
package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static com.bralador.mobile3.home.StandInLogIn.waitFor;

import android.content.Context;
import android.view.View;

import com.bralador.mobile3.home.StandInLogIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SecurityDetailActivityTest extends BackEndFixture {
    @After
    public void logOut() throws Exception {
        StandInLogIn.logOut();
    }

    @Test
    public void showsTheSymbolsQuoteDetails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SecurityDetailActivity activity = Robolectric.buildActivity(SecurityDetailActivity.class,
                SecurityDetailActivity.Companion.createIntent(context, "AAPL")).setup().get();
        try {
            // The finally block prints the screen's texts whether the wait succeeds or times out.
            waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Apple Inc"));
        } finally {
            System.out.println("SECURITY SCREEN:\n" + texts(activity.getWindow().getDecorView()));
        }
    }

    @Test
    public void symbolTheMarketDoesNotListShowsNoPriceNewsOrOptions() throws Exception {
        StandInLogIn.logIn("demo", "demo123");
        SecurityDetailActivity activity = Robolectric.buildActivity(SecurityDetailActivity.class,
                SecurityDetailActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "QQZZXWV")).setup().get();
        View root = activity.getWindow().getDecorView();
        // the quote's answer replaces "Loading …" with no price
        waitFor(() -> texts(root).contains("$0.00\n0.00 (0.00%)"));
        tab(root, "News");
        waitFor(() -> texts(root).contains("No news list available"));
        tab(root, "Options");
        waitFor(() -> texts(root).contains("No options available"));
    }

    /** Taps the tab named so. */
    private static void tab(View view, String name) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // The first view with matching text may be a label inside the tab, so the loop climbs
        // through its parents until it reaches a clickable view.
        View tab = found.get(0);
        while (!tab.isClickable()) tab = (View) tab.getParent();
        tab.performClick();
    }
}
