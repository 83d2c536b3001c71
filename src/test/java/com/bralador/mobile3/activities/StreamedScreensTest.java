/*
 * Checks two screens whose rows arrive after the screen opens: the research screen in movers mode
 * and a quote's level II tab. Each test logs in on home, builds the activity, then polls with
 * StandInLogIn.waitFor while walking the decor view tree. list finds the first visible ListView
 * whose adapter's string form names the wanted adapter. lists gathers all movers lists whether
 * visible or not, and rows turns a list's attached children into "symbol description" strings. The
 * movers test also turns the view pager to two tabs and ends by asserting that no list repeats a
 * row.
 */
package com.bralador.mobile3.activities;


import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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



/** Screens fed by the binary streamer stand-in: the movers lists and the level II book. */
@RunWith(RobolectricTestRunner.class)
public class StreamedScreensTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /** The first shown list whose adapter's class is named so, laid out on a phone screen; or null. */
    private static ListView list(View root, String adapter) {
        StandInLogIn.texts(root);
        // An invisible view ends the search for its whole subtree, so a list on a hidden page is
        // never returned.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The adapter is matched through String.valueOf. For an adapter that does not override
        // toString, this gives its class name followed by @ and a hash, so "MoversAdapter" matches
        // that class by name.
        if (root instanceof ListView && ((ListView) root).getAdapter() != null
                && String.valueOf(((ListView) root).getAdapter()).contains(adapter)) return (ListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = list(((ViewGroup) root).getChildAt(i), adapter);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the trimmed text of the view with that id, or "" when it is missing or not a
     * TextView, so callers can match on it without null checks.
     */
    private static String shown(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
    }

    @Test
    public void moversScreenListsTheStreamedMovers() throws Exception {
        StandInLogIn.logInOnHome("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();
        ResearchActivity activity = Robolectric.buildActivity(ResearchActivity.class,
                ResearchActivity.Companion.createIntent(context, ResearchActivity.MODE_MOVERS)).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits until the movers list both has data and has laid-out child rows, because rows()
        // reads children rather than adapter items.
        StandInLogIn.waitFor(() -> {
            ListView movers = list(root, "MoversAdapter");
            return movers != null && movers.getAdapter().getCount() > 0 && movers.getChildCount() > 0;
        });
        // the OTCBB tab lists the over-the-counter securities, the options tab contracts; no tab lists a mover twice
        java.util.List<ListView> lists = new java.util.ArrayList<>();
        // The patterns for tabs 2 and 3, indexed by tab - 2. Tab 2's rows must mention ADR, and
        // tab 3's need a number followed by Call or Put, such as "X 150.5 Call".
        String[] shown = {".*ADR.*", ".*\\d+(\\.\\d+)? (Call|Put).*"};
        for (int tab = 2; tab <= 3; tab++) {
            ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
            // Copied into an effectively final local so the lambda below can read it.
            String rowsShown = shown[tab - 2];
            StandInLogIn.waitFor(() -> {
                // Cleared on each poll so only the lists found in the current pass are matched.
                lists.clear();
                lists(root, lists);
                // rows(l).toString() joins the rows as "[a, b]", and matches needs the whole
                // string to fit, hence the leading and trailing .* in each pattern.
                for (ListView l : lists) if (rows(l).toString().matches(rowsShown)) return true;
                return false;
            });
        }
        // lists holds what the last successful poll on tab 3 collected. That is every movers list
        // in the tree at that moment, not only the shown one, since lists() does not check
        // visibility.
        for (ListView l : lists) {
            java.util.List<String> rows = rows(l);
            // A set of the rows is smaller than the list whenever any "symbol description" string
            // repeats, and the message prints the rows.
            assertEquals(rows.toString(), new java.util.HashSet<>(rows).size(), rows.size());
        }
    }

    /**
     * Unlike list(), this collects every matching ListView whatever its visibility, and it keeps
     * descending into the children of a match.
     */
    private static void lists(View root, java.util.List<ListView> out) {
        if (root instanceof ListView && String.valueOf(((ListView) root).getAdapter()).contains("MoversAdapter")) out.add((ListView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) lists(((ViewGroup) root).getChildAt(i), out);
        }
    }

    /** The list's mover rows, each its symbol and description. */
    private static java.util.List<String> rows(ListView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are not included, and
        // children without a text_symbol view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.text_symbol) != null) rows.add(shown(row, R.id.text_symbol) + " " + shown(row, R.id.text_description));
        }
        return rows;
    }

    @Test
    public void levelIITabShowsBidAndAskRows() throws Exception {
        StandInLogIn.logInOnHome("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();
        SecurityDetailActivity activity = Robolectric.buildActivity(SecurityDetailActivity.class,
                SecurityDetailActivity.Companion.createIntent(context, "MSFT")).setup().get();
        // The level II tab is looked up by its resource title rather than a fixed index, and the
        // wait repeats until a tab with that title appears.
        TabLayout tabs = activity.getAppActionBar().getTabLayout();
        int[] index = {-1};
        StandInLogIn.waitFor(() -> {
            for (int t = 0; t < tabs.getTabCount(); t++) {
                if (context.getString(R.string.tab_level2).contentEquals(tabs.getTabAt(t).getText())) index[0] = t;
            }
            return index[0] >= 0;
        });
        ((ViewPager2) activity.findViewById(R.id.activity_quote_details_viewpager)).setCurrentItem(index[0], false);
        View root = activity.getWindow().getDecorView();
        StandInLogIn.waitFor(() -> {
            ListView book = list(root, "LevelIIAdapter");
            // Null until the level II list is visible with its adapter set, in which case the poll
            // simply tries again.
            if (book == null) return false;
            for (int i = 0; i < book.getChildCount(); i++) {
                View row = book.getChildAt(i);
                // A row passes once both its bid and ask texts hold a digit, for example "410.20"
                // and "410.25"; the poll ends at the first such row.
                if (shown(row, R.id.lvl_ii_bid).matches(".*[0-9].*") && shown(row, R.id.lvl_ii_ask).matches(".*[0-9].*")) return true;
            }
            return false;
        });
    }
}
