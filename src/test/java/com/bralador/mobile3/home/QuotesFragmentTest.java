/*
 * Robolectric tests of the home screen's Quotes tab (pager page 1) against a back-end server
 * started once per class. Each test opens the home screen through home(), which first closes the
 * screens opened before, and @After closes every screen and logs out, so no quotes or session
 * reach the next test. The tests cover watchlists loading before and after log-in, the watchlist
 * picker's drop-down, where the picker, settings button and rows sit in both view modes, sorting
 * by a tapped heading, the settings popup's mode switch, and the change indicator in standard
 * rows. Waits go through StandInLogIn.waitFor and untilPasses, which advance the looper and clock
 * until a condition holds.
 */
package com.bralador.mobile3.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import androidx.viewpager2.widget.ViewPager2;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.Watchlist;
import com.bralador.mobile.tdacommon.table.TableHeaderView;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.mobile3.widget.IcsSpinner;
import com.bralador.standin.server.BackEndServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuotesFragmentTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        // Starts the shared server before any test of the class logs in.
        BackEndServer.startShared();
    }

    /**
     * Reads the names from the app-wide watchlist manager on each call, so a waitFor lambda sees
     * lists that arrive while it waits.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Watchlist list : Base.getWatchListManager().getAllLists()) {
            names.add(list.getName());
        }
        return names;
    }

    /** The home screen, open alone: the one before is closed (and the last after the test), as a resumed Quotes tab keeps getting quotes. */
    private static HomeActivity home() {
        // Closes in the order opened (false), then opens the home screen created, started and
        // resumed.
        Screens.closeAll(false);
        return Screens.open(HomeActivity.class, null);
    }

    @After
    public void logOut() throws Exception {
        Screens.closeAll(false);
        StandInLogIn.logOut();
    }

    @Test
    public void localListsBeforeLogInThenTheServersListsAfter() throws Exception {
        HomeActivity activity = home();
        ViewPager2 pager = activity.findViewById(R.id.activity_home_viewpager);
        // Switches to page 1, the Quotes tab, without animation, so no scroll has to run before
        // the tab is current.
        pager.setCurrentItem(1, false);
        // the local lists before log-in
        StandInLogIn.waitFor(() -> !names().isEmpty());
        // "Tech" is a list of the server's demo user, so its absence shows only local lists are
        // loaded so far.
        assertTrue(!names().contains("Tech"));

        StandInLogIn.logIn("demo", "demo123");
        // the server's list of demo (Edge GetWatchlists) joins the local ones
        StandInLogIn.waitFor(() -> names().contains("Tech"));
    }

    private static HomeActivity quotesTab() throws Exception {
        HomeActivity activity = home();
        ((ViewPager2) activity.findViewById(R.id.activity_home_viewpager)).setCurrentItem(1, false);
        // Runs the fragment work the page change posted, then lays the tree out so the tab's views
        // have sizes and rows.
        shadowOf(Looper.getMainLooper()).idle();
        StandInLogIn.texts(activity.getWindow().getDecorView());
        return activity;
    }

    @Test
    public void watchlistPickerOpensAndThePickedListIsShown() throws Exception {
        StandInLogIn.logIn("demo", "demo123");
        HomeActivity activity = quotesTab();
        IcsSpinner picker = activity.findViewById(R.id.watchlist_spinner);
        // the server's lists are in
        StandInLogIn.waitFor(() -> names().contains("Tech"));
        // Lets the picker take up the server's lists before it is opened.
        shadowOf(Looper.getMainLooper()).idle();
        picker.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the picker's drop-down", popup != null && popup.isShowing());
        ListView lists = (ListView) popup.getContentView();
        int tech = -1;
        for (int i = 0; i < lists.getAdapter().getCount(); i++) {
            if ("Tech".equals(((Watchlist) picker.getItemAtPosition(i)).getName())) tech = i;
        }
        // Tech must be in the drop-down and not already selected, so the click below is a real
        // change of list.
        assertTrue(tech >= 0 && tech != picker.getSelection());
        // Turns the adapter position into an index among the laid-out rows: with first visible
        // position 2 and Tech at 5, child 3 is clicked.
        lists.performItemClick(lists.getChildAt(tech - lists.getFirstVisiblePosition()), tech, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertEquals(tech, picker.getSelection());
        // the Quotes tab lists Tech's symbols
        StandInLogIn.untilPasses(() -> {
            List<String> shown = StandInLogIn.texts(activity.getWindow().getDecorView());
            for (String ticker : ((Watchlist) picker.getSelectedItem()).getTickers()) assertTrue(ticker + " in " + shown, shown.contains(ticker));
        });
    }

    @Test
    public void pickerAndItsButtonsShareTheTopRowWithTheRowsRightUnder() throws Exception {
        // Runs the checks once with the custom columns table (false) and once with the standard
        // list (true).
        for (boolean standard : new boolean[] {false, true}) {
            AccountSettings.setWatchListsStandardMode(standard);
            View root = quotesTab().getWindow().getDecorView();
            // Lays the tree out on a 480x800 screen, narrower than the 1080 wide layout
            // quotesTab() used.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            View picker = root.findViewById(R.id.watchlist_spinner);
            View settings = root.findViewById(R.id.button_settings);
            View rows = root.findViewById(standard ? R.id.quotes_list : R.id.quotes_table);
            // Index 0 of each array is x and index 1 is y, in window coordinates.
            int[] p = new int[2], s = new int[2], r = new int[2];
            picker.getLocationInWindow(p);
            settings.getLocationInWindow(s);
            rows.getLocationInWindow(r);
            String where = "picker " + p[1] + "+" + picker.getHeight() + ", settings " + s[0] + "," + s[1] + ", rows " + r[1] + "+" + rows.getHeight();
            assertTrue(where, picker.getWidth() > 200 && picker.getHeight() > 0 && settings.getWidth() > 0);
            // The settings button starts at or right of the picker's right edge, and its top is
            // above the picker's bottom, so both share one row.
            assertTrue("settings beside the picker: " + where, s[0] >= p[0] + picker.getWidth() && s[1] < p[1] + picker.getHeight());
            // Rows start at the picker's bottom or below it, by less than 80 px: with the picker
            // at y 100 and 60 high, the rows' top must lie in [160, 240).
            assertTrue("rows under the picker: " + where, r[1] >= p[1] + picker.getHeight() && r[1] < p[1] + picker.getHeight() + 80 && rows.getHeight() > 300);
        }
    }

    /** Clicks the shown view with the text, as a user taps it. */
    private static boolean click(View view, String text) {
        // contentEquals compares the CharSequence without converting it; the first match ends the
        // search, and its performClick result is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The Last column's figures of the table's rows (each row: its symbol, then its Last). */
    private static List<Double> lastPrices(HomeActivity activity, String[] tickers) {
        List<String> shown = StandInLogIn.texts(activity.findViewById(R.id.quotes_table));
        List<Double> last = new ArrayList<>();
        // Pairs each ticker text with the text right after it; commas are removed before parsing,
        // so "1,234.50" gives 1234.5. A text that does not parse throws, which untilPasses catches
        // and retries.
        for (int i = 0; i + 1 < shown.size(); i++) {
            if (java.util.Arrays.asList(tickers).contains(shown.get(i))) last.add(Double.parseDouble(shown.get(i + 1).replace(",", "")));
        }
        return last;
    }

    @Test
    public void tableHeadingsNameTheColumnsAndATappedHeadingSortsTheRows() throws Exception {
        StandInLogIn.logIn("demo", "demo123");
        AccountSettings.setWatchListsStandardMode(false);
        HomeActivity activity = quotesTab();
        TableHeaderView header = activity.findViewById(R.id.table_header);
        List<String> headings = StandInLogIn.texts(header);
        assertTrue(headings.toString(), headings.containsAll(java.util.Arrays.asList("Symbol", "Last", "Change %")));
        IcsSpinner picker = activity.findViewById(R.id.watchlist_spinner);
        // Waits for more than two tickers, so an order can be told from its reverse.
        StandInLogIn.waitFor(() -> picker.getSelectedItem() != null && ((Watchlist) picker.getSelectedItem()).getTickers().length > 2);
        String[] tickers = ((Watchlist) picker.getSelectedItem()).getTickers();
        // each row with its Last
        StandInLogIn.untilPasses(() -> assertEquals(tickers.length, lastPrices(activity, tickers).size()));

        // The first tap on Last must give ascending rows and the second descending ones.
        for (int tap = 0; tap < 2; tap++) {
            click(header, "Last");
            shadowOf(Looper.getMainLooper()).idle();
            boolean descending = tap == 1;
            // the rows follow the quotes' Last as they arrive
            StandInLogIn.untilPasses(() -> {
                List<Double> last = lastPrices(activity, tickers);
                List<Double> sorted = new ArrayList<>(last);
                java.util.Collections.sort(sorted);
                if (descending) java.util.Collections.reverse(sorted);
                assertEquals(tickers.length, last.size());
                // Both lists hold one Last per ticker, so equality means the rows are in sorted
                // order.
                assertEquals(sorted, last);
            });
        }
    }

    /** Taps the settings button and the popup's item with the title. */
    private static void settingsItem(HomeActivity activity, String title) throws Exception {
        activity.findViewById(R.id.button_settings).performClick();
        // The popup the settings button just showed, read from Robolectric's record of popup
        // menus.
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem pick = null;
        for (int i = 0; i < popup.getMenu().size(); i++) {
            // The loop does not stop at a match, so the last item with the title is picked.
            if (title.contentEquals(popup.getMenu().getItem(i).getTitle())) pick = popup.getMenu().getItem(i);
        }
        assertTrue(title + " in the settings popup", pick != null);
        // Calls the popup's item listener with the item, as picking it would, then runs what it
        // posted.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(pick);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsButtonSwitchesBetweenTheStandardListAndTheColumnsTable() throws Exception {
        // Starts from the columns table, whatever mode an earlier test stored.
        AccountSettings.setWatchListsStandardMode(false);
        HomeActivity activity = quotesTab();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quotes_table).getVisibility());
        settingsItem(activity, "Show Standard View");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quotes_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.quotes_table).getVisibility());
        // The item both switches the views and stores the mode in AccountSettings.
        assertTrue(AccountSettings.isWatchListsStandardMode());
        settingsItem(activity, "Show Custom Columns View");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quotes_table).getVisibility());
        assertFalse(AccountSettings.isWatchListsStandardMode());
    }

    @Test
    public void standardListRowsShowTheChangeIndicatorColour() throws Exception {
        StandInLogIn.logIn("demo", "demo123");
        AccountSettings.setWatchListsStandardMode(true);
        HomeActivity activity = quotesTab();
        ListView list = activity.findViewById(R.id.quotes_list);
        // a row with its quote in has its indicator coloured
        StandInLogIn.waitFor("a quote row's change indicator", () -> {
            // shownRows gives no rows while the list is hidden, so rows with stale data are not
            // checked.
            for (View row : StandInLogIn.shownRows(list)) {
                View symbol = row.findViewById(R.id.quote_symbol_view);
                TextView col = row.findViewById(R.id.quote_col_1);
                View indicator = symbol == null ? null : symbol.findViewById(R.id.quote_change_indicator);
                // A row counts once its first column has text (its quote has arrived) and its
                // indicator's background is a ColorDrawable.
                if (col != null && col.getText().length() > 0 && indicator != null
                        && indicator.getBackground() instanceof android.graphics.drawable.ColorDrawable) return true;
            }
            return false;
        });
    }
}
