/*
 * Drives the option chain picker end to end against a shared back end. It opens the picker with an
 * empty trade request and checks the series and strike rows of the chain table. It then expands
 * another series, narrows the strike count through the header spinner, and taps a call's ask to
 * confirm that the picker returns a one-leg request. The static helpers read the adapter's data
 * rows without header and footer rows, build a row view for a data index, and search a row view
 * for a cell tagged with a column name. They are package-visible so other tests can reuse them.
 */
package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.bralador.mobile.model.StrategySelectorList;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.tdacommon.table.TableView;
import com.bralador.mobile3.R;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.trade.OptionChainTreeAdapter;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.OptionPairs;
import com.bralador.xplat.core.OptionSeriesMonths;
import com.bralador.xplat.core.PutCallIndicator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The option chain picker of the trade ticket, against the core's QuoteApi stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OptionPickerActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void chainShowsSeriesAndStrikesAndThePickedCallBecomesTheTicketsLeg() throws Exception {
        StandInLogIn.logIn("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();
        // the ticket's "select option chain" link: an empty request of the symbol, mode 2
        TradeRequest request = new TradeRequest("AAPL");
        // With no legs left, the leg added by the pick is the only one the final check sees.
        request.getLegs().clear();
        Intent intent = OptionPickerActivity.createIntent(context, "AAPL", true, 2, request,
                StrategySelectorList.getDefaultStrategy(), null, 0, 0, 0, "");
        OptionPickerActivity activity = Robolectric.buildActivity(OptionPickerActivity.class, intent).setup().get();
        TableView table = activity.findViewById(R.id.table);
        // 16 rows are six series header rows plus ten strike rows for the one open series (6 +
        // 10).
        List<Object> rows = waitForRows(table, 16);

        // six weekly series, the first one open with the default 10 strikes of calls and puts
        List<Integer> months = new ArrayList<>();
        // The positions of the series headers are kept so that a later series can be clicked by
        // its row index.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i) instanceof OptionSeriesMonths) months.add(i);
        assertEquals(6, months.size());
        assertEquals(16, rows.size());
        // Row 1 is the first strike row, directly under the open first series at row 0.
        OptionPairs pair = ((OptionChainTreeAdapter.OptionPairWrapper) rows.get(1)).getOptionPair();
        assertEquals(PutCallIndicator.CALL, pair.getCall().getPutCallIndicator());
        assertEquals(PutCallIndicator.PUT, pair.getPut().getPutCallIndicator());
        assertTrue(pair.getCall().getBase().getAsk() > 0);

        // picking the second series opens it in place of the first (one series open at a time)
        rowView(table, months.get(1)).performClick();
        // untilPasses retries because the reload after the click is asynchronous. With the first
        // series closed, row 0 is its header, row 1 is the second series header and row 2 is its
        // first strike.
        StandInLogIn.untilPasses(() -> {
            List<Object> opened = currentRows(table);
            assertTrue(opened.get(1) instanceof OptionSeriesMonths);
            assertTrue(opened.get(2) instanceof OptionChainTreeAdapter.OptionPairWrapper);
        });

        // picking 4 strikes reloads the chain with the 4 strikes nearest the money, same series open
        Spinner strikes = table.getTableHeader().findViewById(R.id.strike_spinner);
        // Position 0 must mean four strikes, since ten rows are then expected: six headers plus
        // four strike rows (6 + 4).
        strikes.setSelection(0);
        rows = waitForRows(table, 10);
        assertEquals(10, rows.size());
        // A strike row at index 2 shows that the second series is still the open one after the
        // reload.
        assertTrue(rows.get(2) instanceof OptionChainTreeAdapter.OptionPairWrapper);

        // the ask of a call in the second series fills the ticket's open leg box and closes the picker
        OptionPairs picked = ((OptionChainTreeAdapter.OptionPairWrapper) rows.get(3)).getOptionPair();
        View askCell = cell(rowView(table, 3), "call_ask");
        askCell.findViewById(android.R.id.text1).performClick();
        // The result intent is read only after the picker has begun finishing.
        StandInLogIn.waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        TradeRequest ticket = result.getParcelableExtra("tradeRequest");
        assertEquals(1, ticket.getLegs().size());
        assertEquals(picked.getCall().getBase().getSymbol(), ticket.getLegs().get(0).getTicker());
        assertEquals("Buy To Open", ticket.getLegs().get(0).getActionType());
    }

    /**
     * Returns rows only while the table's adapter is an OptionChainTreeAdapter, and otherwise an
     * empty list, so waits keep polling until the chain is loaded. Header and footer views are
     * subtracted from the count, so index 0 is the first data row.
     */
    static List<Object> currentRows(TableView table) {
        List<Object> rows = new ArrayList<>();
        ListAdapter adapter = table.getAdapter();
        if (adapter == null || !(table.getTableAdapter() instanceof OptionChainTreeAdapter)) return rows;
        for (int i = 0; i < adapter.getCount() - table.getHeaderViewsCount() - table.getFooterViewsCount(); i++) {
            rows.add(table.getItem(i));
        }
        return rows;
    }

    /**
     * Waits until exactly count rows are present, then reads them afresh for the caller.
     */
    private static List<Object> waitForRows(TableView table, int count) throws InterruptedException {
        StandInLogIn.waitFor(() -> currentRows(table).size() == count);
        return currentRows(table);
    }

    /**
     * Adapter positions include header views, so the data index is shifted by the header count.
     * Passing null as convertView makes the adapter inflate a new view.
     */
    static View rowView(TableView table, int row) {
        return table.getAdapter().getView(row + table.getHeaderViewsCount(), null, table);
    }

    /**
     * Depth-first search, starting with view itself, for the first view whose table_column_name
     * tag equals column. Returns null when none matches.
     */
    static View cell(View view, String column) {
        if (column.equals(view.getTag(R.id.table_column_name))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), column);
                if (found != null) return found;
            }
        }
        return null;
    }
}
