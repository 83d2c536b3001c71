package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.bralador.mobile3.R;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

/** The security detail screen's tabs: overview sections, ratings, ETF correlations and portfolio. */
@RunWith(RobolectricTestRunner.class)
public class SecurityDetailTabsTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }


    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** Opens the symbol's screen on the tab with that title and waits until its texts pass. */
    private static String tab(String symbol, int title, Predicate<String> shown) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SecurityDetailActivity activity = Robolectric.buildActivity(SecurityDetailActivity.class,
                SecurityDetailActivity.Companion.createIntent(context, symbol)).setup().get();
        TabLayout tabs = activity.getAppActionBar().getTabLayout();
        int index = -1;
        for (int i = 0; i < 100 && index < 0; i++) {
            StandInLogIn.idleFor(50);
            for (int t = 0; t < tabs.getTabCount(); t++) {
                if (context.getString(title).contentEquals(tabs.getTabAt(t).getText())) index = t;
            }
        }
        assertTrue("tab " + context.getString(title) + " of " + symbol, index >= 0);
        ((ViewPager2) activity.findViewById(R.id.activity_quote_details_viewpager)).setCurrentItem(index, false);
        View root = activity.getWindow().getDecorView();
        String text = "";
        for (int i = 0; i < 200; i++) {
            StandInLogIn.idleFor(50);
            layout(root);
            text = texts(root);
            if (shown.test(text)) break;
        }
        System.out.println(symbol + " TAB " + context.getString(title) + ":\n" + text);
        assertTrue(text, shown.test(text));
        return text;
    }

    @Test
    public void equityOverviewHasItsDividendsAndEarnings() throws Exception {
        tab("KO", R.string.tab_overview, t -> t.contains(RuntimeEnvironment.getApplication().getString(R.string.overview_dividends_label))
                && t.matches("(?s).*\nAnnual dividends\n\\$[0-9.]+/[0-9.]+%\n.*")
                && t.matches("(?s).*\nEarnings estimate\n[0-9.]+\n.*\nEarnings date\n[^\n]+\n.*"));
    }

    @Test
    public void equityRatingsListTheProvidersRatings() throws Exception {
        // the research reports are an entitlement of the logged-in user
        StandInLogIn.logIn("demo", "demo123");
        tab("AAPL", R.string.tab_ratings, t -> t.contains("Morningstar"));
    }

    @Test
    public void indexEtfsListTheCorrelatedEtfs() throws Exception {
        // the five sector ETFs whose daily moves follow the index most closely
        tab("$SPX.X", R.string.tab_etfs, t -> t.contains("ETFs vs. ") && t.matches("(?s).*\nXL[A-Z]+ [^\n]+ Select Sector SPDR\n.*"));
    }

    @Test
    public void etfPortfolioListsItsHoldingsAndSectors() throws Exception {
        String shown = tab("SPY", R.string.tab_portfolio, t -> t.contains("SECTOR") && t.contains("% ASSETS"));
        // the figures' date: the last trading day
        assertTrue(shown, shown.matches("(?s).*Top 10 Holdings +As of [A-Z][a-z]+ \\d\\d 20\\d\\d\n.*"));
    }
}
