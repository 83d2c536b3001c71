/*
 * Tests the symbol search screen against the back end set up by BackEndFixture, and provides view
 * helpers that other tests import. Typing part of a symbol must list look-up results. Tapping the
 * wanted symbol must finish the screen with it as the result and record it in the recent searches
 * database. A ticker the market does not list must end the search with an empty, hidden list.
 * find, texts and symbolAt read the view tree or list so that tests can wait on what is displayed.
 */
package com.bralador.mobile3.activities;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralador.mobile.api.model.MarkitLookupDO;
import com.bralador.mobile3.R;
import com.bralador.mobile3.search.RecentsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends BackEndFixture {
    /**
     * Depth-first search, starting with root itself, for the first view of the given type. Returns
     * null if there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under root, joined by newlines. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden text
        // never counts.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out so that they add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Returns null while the position has no bound view holder or the row has no quote_symbol
     * view, which lets callers poll until layout is done.
     */
    static String symbolAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView symbol = holder == null ? null : holder.itemView.findViewById(R.id.quote_symbol);
        return symbol == null ? null : symbol.getText().toString();
    }

    @Test
    public void typingListsTheLookupResultsAndOpeningOneKeepsItInRecents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent(context)).setup().get();
        EditText field = find(activity.getWindow().getDecorView(), EditText.class);
        RecyclerView list = activity.findViewById(R.id.search_list);

        field.setText("MSF");
        // All three conditions must hold: results are counted, the list is shown, and the first
        // row is actually bound to a view.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getVisibility() == View.VISIBLE && symbolAt(list, 0) != null);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows without a bound holder give null and never match. If the symbol appears more
            // than once, the last matching row is used.
            if ("MSFT".equals(symbolAt(list, i))) row = i;
        }
        assertTrue("MSFT is among the results", row >= 0);

        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // RESULT_OK together with the extra below is how the caller receives the chosen symbol.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MarkitLookupDO.ResultDO chosen = (MarkitLookupDO.ResultDO) shadowOf(activity).getResultIntent()
                .getSerializableExtra(SearchActivity.EXTRA_RESULT);
        assertEquals("MSFT", chosen.s);

        // try-with-resources closes the cursor. The first row must be the symbol that was just
        // opened.
        try (Cursor recents = new RecentsDatabase(context).getRecents()) {
            assertTrue(recents.moveToFirst());
            assertEquals("MSFT", recents.getString(recents.getColumnIndex("symbol")));
        }
    }

    @Test
    public void aTickerTheMarketDoesNotListIsNotFound() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent(context)).setup().get();
        RecyclerView list = activity.findViewById(R.id.search_list);
        // the recents are listed until a look-up's answer hides the list
        assertEquals(View.VISIBLE, list.getVisibility());
        find(activity.getWindow().getDecorView(), EditText.class).setText("QQZZXWV");
        // the look-up's answer ends the search: no result, so the list is hidden
        waitFor(() -> activity.findViewById(R.id.quote_search_progress).getVisibility() == View.GONE && list.getVisibility() == View.GONE);
        // The adapter must also hold no items, not merely have its list hidden.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
