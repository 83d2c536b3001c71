/*
 * Opens the trade ticket on a call from the AAPL option chain, enters three contracts and puts
 * OptionReviewFragment in front of the ticket with the request the ticket built. It then checks
 * the review's order text and its detail rows. The helpers requestOf, show and value come from
 * EquityReviewFragmentTest, so the review is built and read the same way as the equity review.
 */
package com.bralador.mobile3.trade;

import static com.bralador.mobile3.trade.EquityReviewFragmentTest.requestOf;
import static com.bralador.mobile3.trade.EquityReviewFragmentTest.show;
import static com.bralador.mobile3.trade.EquityReviewFragmentTest.value;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.OptionQuote;
import com.bralador.xplat.standin.StandInCore;
import com.bralador.xplat.standin.StandInQuoteApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The other-version option review screen (trade model Trade.Option) shown in the ticket's place for a single-leg call order. */
@RunWith(RobolectricTestRunner.class)
public class OptionReviewFragmentTest extends TicketFixture {

    @Test
    public void optionReviewShowsTheSingleLegOrderWithoutTheDateOfADayOrder() throws Exception {
        // Logs in only when the account manager has no session, so a session left by an earlier
        // test is reused.
        if (!Base.getAccountManager().isLoggedIn()) StandInLogIn.logIn("demo", "demo123");
        // Indexes 1 and 5 pick the second series month and its sixth strike pair, so the chain
        // must have at least that many.
        OptionQuote call = ((StandInQuoteApi) StandInCore.getInstance().getQuoteApi()).chain("AAPL").getChain()
                .getOptionSeriesMonth().get(1).getOptionPairs().get(5).getCall();
        String symbol = call.getBase().getSymbol();
        opened = Robolectric.buildActivity(TradeActivity.class,
                TradeActivity.createIntent(RuntimeEnvironment.getApplication(), new TradeRequest(symbol, "buy"))).setup();
        TradeActivity activity = opened.get();
        // The request is read only after the price field shows text, which means the ticket has
        // its first quote.
        StandInLogIn.waitFor(() -> activity.findViewById(R.id.trade_price) != null
                && ((TextView) activity.findViewById(R.id.trade_price)).getText().length() > 0);
        type(activity, R.id.trade_contract_qty, "3");
        TradeRequest request = requestOf(activity);
        // The option ticket's default duration is Day, and the row count checked below depends on
        // it.
        assertEquals("Day", request.getTifType());

        ViewGroup review = show(activity, new OptionReviewFragment(), request, "option-buying-power");

        String detail = ((TextView) review.findViewById(R.id.order_detail)).getText().toString();
        // The expected text is the order type, a blank line, the symbol's quote description, then
        // the instruction line, with the price formatted as the ticket formats it.
        assertEquals("LIMIT\n\n" + Symbol.createSymbol(symbol).getQuote().getDescription() + "\nBuy to Open 3 contracts @ "
                + Utils.formatNumber(request.getPrice()), detail);
        // a Day order has no expiration date row: account, duration, instruction, routing
        ViewGroup rows = review.findViewById(R.id.ticket_review_equity_inner);
        assertEquals(4, rows.getChildCount());
        assertEquals(request.getAccount().getDisplayName(), value(rows, 0));
        // Row 1 is the duration and row 3 the routing; row 2, the instruction, is not checked.
        assertEquals("Day", value(rows, 1));
        assertEquals("Smart", value(rows, 3));
    }
}
