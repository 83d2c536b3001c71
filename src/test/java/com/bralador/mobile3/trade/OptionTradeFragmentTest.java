package com.bralador.mobile3.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;


import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AccountDetailActivity;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.xplat.core.OptionQuote;
import com.bralador.xplat.standin.StandInCore;
import com.bralador.xplat.standin.StandInQuoteApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The single-leg option order ticket: the call's quote, quantity, review and placing through the core. */
@RunWith(RobolectricTestRunner.class)
public class OptionTradeFragmentTest extends TicketFixture {
    @Test
    public void callIsBoughtToOpenAfterReview() throws Exception {
        StandInLogIn.logIn("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();
        double cash = totalCash(context);
        OptionQuote call = ((StandInQuoteApi) StandInCore.getInstance().getQuoteApi()).chain("AAPL").getChain()
                .getOptionSeriesMonth().get(1).getOptionPairs().get(5).getCall();
        String symbol = call.getBase().getSymbol();
        TradeActivity activity = Robolectric.buildActivity(TradeActivity.class,
                TradeActivity.createIntent(context, new TradeRequest(symbol, "buy"))).setup().get();
        until(() -> activity.findViewById(R.id.trade_price) != null
                && ((TextView) activity.findViewById(R.id.trade_price)).getText().length() > 0);
        assertTrue(ticket(activity) instanceof OptionTradeFragment);
        assertTrue(text(activity, R.id.symbol_name).startsWith(call.getOptionDescription()));
        assertEquals("Buy To Open", text(activity, R.id.selection));

        // three contracts at the ticket's limit price: the estimated total is price x 100 x 3
        TextView contracts = activity.findViewById(R.id.trade_contract_qty);
        contracts.setText("3");
        StandInLogIn.untilPasses(() -> {
            double limit = Double.parseDouble(text(activity, R.id.trade_price).replace(",", ""));
            assertEquals(Format.formatCurrency(limit * 100 * 3), text(activity, R.id.activity_trade_estimated_total));
        });
        double price = Double.parseDouble(text(activity, R.id.trade_price).replace(",", ""));

        activity.findViewById(R.id.trade_order_button).performClick();
        until(() -> ticket(activity) instanceof TradeReviewFragment);
        assertTrue(ticket(activity) instanceof TradeReviewFragment);
        // the review's option fee text, whose link text opens the fee schedule
        TextView fees = activity.findViewById(R.id.option_fees_disclaimer_id);
        until(() -> fees.getText().length() > 0);
        ClickableSpan[] links = ((Spanned) fees.getText()).getSpans(0, fees.length(), ClickableSpan.class);
        assertEquals(fees.getText().toString(), 1, links.length);
        assertEquals("options fee schedule", fees.getText().subSequence(((Spanned) fees.getText()).getSpanStart(links[0]),
                ((Spanned) fees.getText()).getSpanEnd(links[0])).toString());
        activity.findViewById(R.id.trade_order_button).performClick();
        until(activity::isFinishing);
        assertEquals("Order submitted", ShadowToast.getTextOfLatestToast());

        // the order's account opens on its orders: the order is listed as bought to open, at its fill
        AccountDetailActivity orders = Robolectric.buildActivity(AccountDetailActivity.class,
                StandInLogIn.started(AccountDetailActivity.class)).setup().get();
        String bought = context.getString(R.string.order_action_buy) + context.getString(R.string.orders_to)
                + context.getString(R.string.order_option_open) + " 3 ";
        StandInLogIn.waitFor(() -> StandInLogIn.texts(orders.findViewById(R.id.orders_list)).toString().contains(bought));
        String listed = StandInLogIn.texts(orders.findViewById(R.id.orders_list)).toString();
        java.util.regex.Matcher fill = java.util.regex.Pattern.compile("@ \\$([0-9,.]+)").matcher(listed);
        assertTrue(listed, fill.find());
        double filled = Double.parseDouble(fill.group(1).replace(",", ""));
        assertTrue(listed, filled <= price);
        // the fill paid for 100 shares a contract
        assertEquals(cash - filled * 100 * 3, totalCash(context), 0.005);
    }

    /** The Total Cash the selected account's balances show. */
    private static double totalCash(Context context) throws Exception {
        AccountDetailActivity balances = Robolectric.buildActivity(AccountDetailActivity.class,
                AccountDetailActivity.Companion.createIntent(context, 0, false, false)).setup().get();
        StandInLogIn.waitFor(() -> StandInLogIn.texts(balances.getWindow().getDecorView()).contains("Total Cash"));
        List<String> shown = StandInLogIn.texts(balances.getWindow().getDecorView());
        balances.finish();
        return Double.parseDouble(shown.get(shown.indexOf("Total Cash") + 1).replaceAll("[$,]", ""));
    }

    private static String text(TradeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
