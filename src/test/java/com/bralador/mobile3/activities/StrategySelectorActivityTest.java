/*
 * Drives a vertical call spread from choice to ticket in one test. The strategy selector opens on
 * the default strategy, its vertical call row is clicked, and the back press hands the choice back
 * in the result intent under "strategy". That parcelled strategy then opens the option picker for
 * AAPL with an emptied trade request. Once the picker's table holds the strategy chain adapter,
 * the first strategy-trade row is found and its ask cell is clicked. The picker's result intent
 * carries the ticket, whose two legs are checked in order against the chain node's child legs.
 */
package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralador.mobile.model.StrategySelectorList;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.tdacommon.table.TableView;
import com.bralador.mobile3.R;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.trade.StrategyChainTreeAdapter;
import com.bralador.mobile3.trade.StrategySelectorFragment;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.StrategyChainNode;
import com.bralador.xplat.core.StrategyType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A multi-leg strategy: picked in the strategy selector, then traded from the core's strategy chain. */
@RunWith(RobolectricTestRunner.class)
public class StrategySelectorActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void verticalSpreadPickedInTheSelectorIsTradedFromTheStrategyChain() throws Exception {
        StandInLogIn.logIn("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();

        // the selector: the vertical call spread row is picked, back returns it
        org.robolectric.android.controller.ActivityController<StrategySelectorActivity> closed = Robolectric.buildActivity(
                StrategySelectorActivity.class, StrategySelectorActivity.createIntent(context, StrategySelectorList.getDefaultStrategy())).setup();
        // setup() runs create, start and resume, so the list and its adapter already exist when
        // they are read below.
        StrategySelectorActivity selector = closed.get();
        ListView list = selector.findViewById(R.id.strategy_selector_list);
        ListAdapter rows = list.getAdapter();
        int vertical = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            // The loop keeps the index of the last matching row, and rows whose strategy is null
            // are skipped by the null check.
            StrategySelectorFragment.HeaderOrColumn row = (StrategySelectorFragment.HeaderOrColumn) rows.getItem(i);
            if (row.strategy != null && row.strategy.getEnum() == StrategyType.STRATEGY_VERTICAL_CALL) vertical = i;
        }
        // A row view is built from the adapter so that performItemClick has a view to hand to the
        // list's click listener, as a real tap would.
        View row = rows.getView(vertical, null, list);
        list.performItemClick(row, vertical, rows.getItemId(vertical));
        // The result intent is read only after the back press, so the test relies on the selector
        // having put its choice there by then.
        selector.onBackPressed();
        StrategySelectorList.StrategyDO strategy = shadowOf(selector).getResultIntent().getParcelableExtra("strategy");
        assertEquals(StrategyType.STRATEGY_VERTICAL_CALL, strategy.getEnum());
        closed.pause().stop().destroy(); // left before the picker is set up

        // the picker with that strategy shows the core's strategy chain
        TradeRequest request = new TradeRequest("AAPL");
        // The legs are cleared so the ticket's legs after the pick come only from the spread; the
        // asserts below then expect exactly two.
        request.getLegs().clear();
        OptionPickerActivity picker = Robolectric.buildActivity(OptionPickerActivity.class, OptionPickerActivity.createIntent(
                context, "AAPL", true, 2, request, strategy, null, 0, 0, 0, "")).setup().get();
        TableView table = picker.findViewById(R.id.table);
        // Polls until the table's adapter is the strategy chain one, since the rows read below
        // come from that adapter.
        StandInLogIn.waitFor(() -> table.getTableAdapter() instanceof StrategyChainTreeAdapter);
        TextView label = picker.findViewById(R.id.strategy_label);
        // The expected text is the upper-cased resource string, so a label shown in any other case
        // fails.
        assertEquals(context.getString(R.string.strategy_vertical_call).toUpperCase(), label.getText().toString());
        int spread = -1;
        ListAdapter chain = table.getAdapter();
        // The loop stops at the first row whose wrapper is a strategy trade, and any other kind of
        // row in the chain is passed over.
        for (int i = 0; i < chain.getCount() && spread < 0; i++) {
            Object item = table.getItem(i);
            if (item instanceof StrategyChainTreeAdapter.StrategyChainNodeWrapper
                    && ((StrategyChainTreeAdapter.StrategyChainNodeWrapper) item).isStrategyTrade()) spread = i;
        }
        // A vertical spread's node must have exactly two child legs, the two calls that become the
        // ticket's legs.
        StrategyChainNode node = ((StrategyChainTreeAdapter.StrategyChainNodeWrapper) table.getItem(spread)).getStrategyChainNode();
        assertEquals(2, node.getChildLegs().size());

        // buying the spread at its ask makes the ticket's two legs: buy the lower call, sell the higher
        View ask = cell(chain.getView(spread + table.getHeaderViewsCount(), null, table), "ask");
        // cell returns null when no view in the row carries the "ask" tag, so this assert stops
        // the test before the click instead.
        assertNotNull(ask);
        // The click is sent to the cell's android.R.id.text1 child, not to the cell view itself.
        ask.findViewById(android.R.id.text1).performClick();
        // Waiting for isFinishing makes sure the picker has set its result intent before the
        // intent is read.
        StandInLogIn.waitFor(picker::isFinishing);
        TradeRequest ticket = shadowOf(picker).getResultIntent().getParcelableExtra("tradeRequest");
        assertEquals(2, ticket.getLegs().size());
        // Leg order follows the node's child order: the first child leg must come back as the buy
        // and the second as the sell.
        assertEquals(node.getChildLegs().get(0).getOptionQuote().getBase().getSymbol(), ticket.getLegs().get(0).getTicker());
        assertEquals("Buy To Open", ticket.getLegs().get(0).getActionType());
        assertEquals(node.getChildLegs().get(1).getOptionQuote().getBase().getSymbol(), ticket.getLegs().get(1).getTicker());
        assertEquals("Sell To Open", ticket.getLegs().get(1).getActionType());
    }

    /**
     * Searches depth first, the given view included, for the first view whose table_column_name
     * tag equals the column, visiting children in index order. It returns null when nothing
     * matches, and calling column.equals(tag) keeps an untagged view from throwing.
     */
    private static View cell(View view, String column) {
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
