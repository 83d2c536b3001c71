package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.viewpager2.widget.ViewPager2;

import com.bralador.mobile.Base;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdacommon.table.TableView;
import com.bralador.mobile3.R;
import com.bralador.mobile3.calendar.CalendarEventDelegate;
import com.bralador.mobile3.trade.OptionChainTreeAdapter;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.OptionPairs;
import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The security detail screen's tabs: overview sections, ratings, ETF correlations and portfolio. */
@RunWith(RobolectricTestRunner.class)
public class SecurityDetailTabsTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }


    /** One log-in a test class (a second one in the same JVM is refused): the tests share it. */
    private static void logIn() throws Exception {
        if (!Base.getAccountManager().isLoggedIn()) StandInLogIn.logIn("demo", "demo123");
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** The screen the last tab(...) opened. */
    private static SecurityDetailActivity opened;
    private static ActivityController<SecurityDetailActivity> openedScreen;

    /** Waits until the opened screen's texts pass. */
    private static String shown(Predicate<String> shown) throws Exception {
        View root = opened.getWindow().getDecorView();
        String[] text = {""};
        StandInLogIn.untilPasses(() -> {
            layout(root);
            text[0] = texts(root);
            assertTrue(text[0], shown.test(text[0]));
        });
        return text[0];
    }

    /** Opens the symbol's screen on the tab with that title and waits until its texts pass. */
    private static String tab(String symbol, int title, Predicate<String> shown) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        openedScreen = Robolectric.buildActivity(SecurityDetailActivity.class,
                SecurityDetailActivity.Companion.createIntent(context, symbol)).setup();
        SecurityDetailActivity activity = openedScreen.get();
        opened = activity;
        TabLayout tabs = activity.getAppActionBar().getTabLayout();
        // the screen's tabs come with the symbol's quote
        int[] index = {-1};
        StandInLogIn.waitFor(() -> {
            for (int t = 0; t < tabs.getTabCount(); t++) {
                if (context.getString(title).contentEquals(tabs.getTabAt(t).getText())) index[0] = t;
            }
            return index[0] >= 0;
        });
        ((ViewPager2) activity.findViewById(R.id.activity_quote_details_viewpager)).setCurrentItem(index[0], false);
        String text = shown(shown);
        System.out.println(symbol + " TAB " + context.getString(title) + ":\n" + text);
        return text;
    }

    @Test
    public void equityOverviewHasItsDividendsAndEarnings() throws Exception {
        logIn(); // the earnings calendar is for a logged-in user
        String shown = tab("KO", R.string.tab_overview, t -> t.contains(RuntimeEnvironment.getApplication().getString(R.string.overview_dividends_label))
                && t.matches("(?s).*\nAnnual dividends\n\\$[0-9.]+/[0-9.]+%\n.*")
                && t.matches("(?s).*\nEarnings estimate\n[0-9.]+\n.*\nEarnings date\n[^\n]+\n.*"));
        // the upcoming earnings are those the earnings calendar lists for KO on their date, at the same estimate
        Matcher next = Pattern.compile("(?s)\nUpcoming Earnings\nEarnings estimate\n([0-9.]+)\n.*?Earnings date\n([^\n]+)\n").matcher(shown);
        assertTrue(shown, next.find());
        LocalDate date = LocalDate.parse(next.group(2), DateTimeFormatter.ofPattern("MMMM dd yyyy", Locale.US));
        openedScreen.pause().stop().destroy();
        CalendarEventDelegate.Companion.setSelectedDate(Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        ActivityController<CalendarActivity> calendar = Robolectric.buildActivity(CalendarActivity.class,
                CalendarActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), CalendarActivity.TAB_ID_EARNINGS)).setup();
        StandInLogIn.untilPasses(() -> {
            String listed = String.join("\n", StandInLogIn.texts(calendar.get().getWindow().getDecorView()));
            assertTrue(date + ":\n" + listed, listed.matches("(?s).*\nKO\nCoca-Cola Co\nConfirmed\n[^\n]+\n[^\n]+\n" + Pattern.quote(next.group(1)) + "\n.*"));
        });
        calendar.pause().stop().destroy();
    }

    @Test
    public void equityRatingsListTheProvidersRatings() throws Exception {
        // the research reports are an entitlement of the logged-in user
        logIn();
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

    @Test
    public void equityOptionsTabShowsTheChainsStrikes() throws Exception {
        // the quote's options tab: the option chain of the symbol (for a logged-in user), its first series open
        logIn();
        tab("AAPL", R.string.tab_options, t -> t.contains("days to expiration")
                // a strike's row: the call's bid, ask, volume and open interest, the strike, then the put's
                && t.matches("(?s).*\nStrike\n.*days to expiration\n(.*\n)?([0-9.]+\n){2}([0-9,]+\n){2}\\d+\\.\\d\\d\n[0-9.]+\n.*"));
    }

    @Test
    public void optionsTabAsksALoggedOutUserToLogInAndShowsTheChainOnceLoggedIn() throws Exception {
        if (Base.getAccountManager().isLoggedIn()) {
            Base.getAccountManager().logout();
            StandInLogIn.waitFor(() -> !Base.getAccountManager().isLoggedIn());
        }
        String message = RuntimeEnvironment.getApplication().getString(R.string.options_logged_in);
        tab("AAPL", R.string.tab_options, t -> t.contains(message));
        // a log-in while the tab is open brings the chain in place of the message, a log-out the message back
        logIn();
        shown(t -> t.contains("days to expiration") && !t.contains(message));
        Base.getAccountManager().logout();
        shown(t -> t.contains(message) && !t.contains("days to expiration"));
    }

    @Test
    public void anOptionPickedInTheChainOpensThatOptionsQuote() throws Exception {
        // on the quote's chain a price cell opens the option's quote (on the ticket's chain it makes a leg)
        logIn();
        tab("AAPL", R.string.tab_options, t -> t.contains("days to expiration"));
        TableView table = opened.findViewById(R.id.table);
        List<Object> rows = OptionPickerActivityTest.currentRows(table);
        OptionPairs pair = ((OptionChainTreeAdapter.OptionPairWrapper) rows.get(1)).getOptionPair();
        OptionPickerActivityTest.cell(OptionPickerActivityTest.rowView(table, 1), "call_bid").findViewById(android.R.id.text1).performClick();
        Intent[] started = new Intent[1];
        StandInLogIn.waitFor(() -> (started[0] = StandInLogIn.started(SecurityDetailActivity.class)) != null);
        Intent quote = started[0];
        String option = pair.getCall().getBase().getSymbol();
        assertEquals(option, quote.getStringExtra("extraSymbol"));
        // the option's own quote screen: the call at the row's strike, with its days to expiration
        openedScreen.pause().stop().destroy();
        opened = Robolectric.buildActivity(SecurityDetailActivity.class, quote).setup().get();
        String strike = new DecimalFormat("0.##").format(pair.getStrike());
        // (the first series is a weekly one, marked W, in the weeks without the month's expiration)
        shown(t -> t.startsWith("AAPL ") && t.substring(0, t.indexOf('\n')).matches(".* " + Pattern.quote(strike) + "( W)? Call") && t.contains("Days to expiration"));
    }

    @Test
    public void chartTabShowsItsPeriodsAndTheSettingsPanelOpensChartOptions() throws Exception {
        tab("AAPL", R.string.tab_chart, t -> t.contains("1D\n5D\n1M\n3M\n6M\n1Y\n5Y\n"));
        // a period tapped is the only one checked, and the chart's saved period (5Y is 7)
        opened.findViewById(R.id.btn_chart_5y).performClick();
        for (int id : new int[] {R.id.btn_chart_1d, R.id.btn_chart_5d, R.id.btn_chart_1m, R.id.btn_chart_3m, R.id.btn_chart_6m, R.id.btn_chart_1y}) {
            assertTrue(!((RadioButton) opened.findViewById(id)).isChecked());
        }
        assertTrue(((RadioButton) opened.findViewById(R.id.btn_chart_5y)).isChecked() && ChartSettings.loadSettings(opened).getPeriod() == 7);
        // the Chart Settings action opens the panel of six worded buttons; Style opens the chart options on styles
        shadowOf(opened).clickMenuItem(R.id.action_chart_settings);
        shown(t -> t.contains("\nFrequency\nIndicators\nStyle\nComparisons\nCrosshairs Off\nReset Chart\n"));
        opened.findViewById(R.id.btn_chart_style).performClick();
        Intent options = StandInLogIn.started(ChartOptionsActivity.class);
        assertEquals(ChartOptionsActivity.STYLE, options.getIntExtra("OPTION", 0));
    }
}
