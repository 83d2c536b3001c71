package com.bralador.mobile3.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.Balances;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The other-version equity review screen (trade model Trade.Equity) shown in the ticket's place for the order the
 * ticket holds. (One test per class: a ticket opened in a later test method of the same JVM got no first validation.)
 */
@RunWith(RobolectricTestRunner.class)
public class EquityReviewFragmentTest extends TicketFixture {

    @Test
    public void equityReviewShowsTheTicketsLimitOrder() throws Exception {
        TradeActivity activity = ticket("MSFT");
        select(activity, R.id.trade_action, "Buy");
        type(activity, R.id.trade_quantity, "10");
        select(activity, R.id.trade_order_type, "Limit");
        type(activity, R.id.trade_price, "250.50");
        select(activity, R.id.trade_expiration, "GTC+EXT");
        TradeRequest request = requestOf(activity);

        StandInLogIn.waitFor(() -> Base.getAccountManager().getBalances(request.getAccount()).getBuyingPowerByName("stock-buying-power") != null);
        double before = buyingPower(request);
        ViewGroup review = show(activity, new EquityReviewFragment(), request, "stock-buying-power");
        double after = buyingPower(request);

        String detail = ((TextView) review.findViewById(R.id.order_detail)).getText().toString();
        assertEquals("Limit \nBuy 10 Shares MSFT \nLimit: " + Utils.formatCurrency(250.50), detail);
        // estimated total 10 x 250.50, then the account's stock buying power: it moves with the positions' prices, so the
        // review shows the one the app held when it was shown (the app may have refreshed the balances since, not twice)
        String total = ((TextView) review.findViewById(R.id.order_total).findViewById(android.R.id.text2)).getText().toString();
        assertTrue(total + " buying power " + before + " or " + after, total.equals(Utils.formatCurrency(2505.0) + "\n"
                + Utils.formatCurrency(before)) || total.equals(Utils.formatCurrency(2505.0) + "\n" + Utils.formatCurrency(after)));
        // rows: description (the symbol's quote), account, duration, its date, instruction, routing
        ViewGroup rows = review.findViewById(R.id.ticket_review_equity_inner);
        assertEquals(6, rows.getChildCount());
        assertEquals(Symbol.createSymbol("MSFT").getQuote().getActualDescription(), value(rows, 0));
        assertEquals(request.getAccount().getDisplayName(), value(rows, 1));
        assertEquals("GTC+EXT", value(rows, 2));
        assertEquals(Utils.formatStandardDate(request.getGtdDate()), value(rows, 3));
        assertEquals(request.getInstructionType(), value(rows, 4));
        assertEquals("Smart", value(rows, 5));
    }

    private static double buyingPower(TradeRequest request) {
        return Base.getAccountManager().getBalances(request.getAccount()).getBuyingPowerByName("stock-buying-power").getCurrent();
    }

    static TradeRequest requestOf(TradeActivity activity) {
        return ((BaseTradeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.trade_ticket_container)).getTradeRequest();
    }

    /** Shows the review for the request in the ticket's place, as the ticket shows its review, once the account's balances (its buying power) are in. */
    static ViewGroup show(TradeActivity activity, BaseReviewFragment review, TradeRequest request, String buyingPower) throws Exception {
        Balances balances = Base.getAccountManager().getBalances(request.getAccount());
        StandInLogIn.waitFor(() -> balances.getBuyingPowerByName(buyingPower) != null);
        review.setTradeRequest(request);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.trade_ticket_container, review).commitNow();
        StandInLogIn.runDue();
        return (ViewGroup) review.getView();
    }

    static String value(ViewGroup rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(android.R.id.text2)).getText().toString();
    }
}
