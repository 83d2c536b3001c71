/*
 * Fills the recent searches database directly, then opens the search screen with an empty field.
 * It checks the order of the listed recents and that tapping the top one returns it. Thirteen
 * additions with one repeated symbol leave twelve distinct symbols, and only the ten newest are
 * expected to remain.
 */
package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.symbolAt;
import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bralador.mobile.api.model.MarkitLookupDO;
import com.bralador.mobile3.R;
import com.bralador.mobile3.search.RecentsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search screen's recent searches: newest first, each symbol once, the ten newest kept. */
@RunWith(RobolectricTestRunner.class)
public class SearchRecentsTest {
    /**
     * Builds a look-up result carrying the symbol, a name derived from it, and the field i set to
     * "E".
     */
    private static MarkitLookupDO.ResultDO result(String symbol) {
        MarkitLookupDO.ResultDO r = new MarkitLookupDO.ResultDO();
        r.s = symbol;
        r.n = symbol + " name";
        r.i = "E";
        return r;
    }

    @Test
    public void anEmptyFieldListsTheRecentSearchesAndOpensOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RecentsDatabase recents = new RecentsDatabase(context);
        List<String> viewed = Arrays.asList("AAPL", "MSFT", "AMZN", "GOOGL", "TSLA", "NVDA", "META", "SPY", "QQQ", "IBM", "T", "F", "AAPL");
        for (String symbol : viewed) {
            recents.addRecent(result(symbol));
            // The short sleep keeps the additions apart in time so that their order is not
            // ambiguous.
            Thread.sleep(3);
        }
        recents.close();

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent(context)).setup().get();
        RecyclerView list = activity.findViewById(R.id.search_list);
        // Recents start at position 1, both in this wait and in the loop below.
        waitFor(() -> list.getAdapter().getItemCount() > 1 && symbolAt(list, 1) != null);
        List<String> shown = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled to and the list is laid out at a fixed 1080 by 4000 size, so
            // that the row gets a bound view holder that symbolAt can read.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            shown.add(symbolAt(list, i));
        }
        // AAPL viewed again moves to the top; MSFT and AMZN, the oldest beyond ten, are gone
        assertEquals(Arrays.asList("AAPL", "F", "T", "IBM", "QQQ", "SPY", "META", "NVDA", "TSLA", "GOOGL"), shown);

        // Position 1 holds the newest recent, the repeated symbol.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        MarkitLookupDO.ResultDO chosen = (MarkitLookupDO.ResultDO) shadowOf(activity).getResultIntent()
                .getSerializableExtra(SearchActivity.EXTRA_RESULT);
        assertEquals("AAPL", chosen.s);
    }
}
