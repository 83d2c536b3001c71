package com.bralador.mobile3.trade;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;


import com.bralador.mobile.XplatTradeConverter;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AccountDetailActivity;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.OptionPairs;
import com.bralador.xplat.core.OptionQuote;
import com.bralador.xplat.standin.StandInCore;
import com.bralador.xplat.standin.StandInQuoteApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The option order ticket: a single-leg call's quote, quantity, review and placing through the core; a straddle placed as one order. */
@RunWith(RobolectricTestRunner.class)
public class OptionTradeFragmentTest extends TicketFixture {
    @Test
    public void callIsBoughtToOpenAfterReview() throws Exception {
        LogIn.as("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();
        double cash = totalCash(context, Double.NaN);
        OptionQuote call = ((StandInQuoteApi) StandInCore.getInstance().getQuoteApi()).chain("AAPL").getChain()
                .getOptionSeriesMonth().get(1).getOptionPairs().get(5).getCall();
        String symbol = call.getBase().getSymbol();
        opened = Robolectric.buildActivity(TradeActivity.class, TradeActivity.createIntent(context, new TradeRequest(symbol, "buy"))).setup();
        TradeActivity activity = opened.get();
        waitFor(() -> activity.findViewById(R.id.trade_price) != null
                && ((TextView) activity.findViewById(R.id.trade_price)).getText().length() > 0);
        assertTrue(ticket(activity) instanceof OptionTradeFragment);
        assertTrue(text(activity, R.id.symbol_name).startsWith(call.getOptionDescription()));
        assertEquals("Buy To Open", text(activity, R.id.selection));

        // three contracts at a limit 5% over the ticket's price, the ask (filled though the market moves before the order is in):
        // the estimated total is price x 100 x 3
        TextView contracts = activity.findViewById(R.id.trade_contract_qty);
        contracts.setText("3");
        double price = Math.round(Double.parseDouble(text(activity, R.id.trade_price).replace(",", "")) * 105) / 100.0;
        type(activity, R.id.trade_price, Utils.formatNumber(price));
        StandInLogIn.untilPasses(() -> assertEquals(Format.formatCurrency(price * 100 * 3), text(activity, R.id.activity_trade_estimated_total)));

        activity.findViewById(R.id.trade_order_button).performClick();
        waitFor(() -> ticket(activity) instanceof TradeReviewFragment);
        assertTrue(ticket(activity) instanceof TradeReviewFragment);
        // the review's option fee text, whose link text opens the fee schedule
        TextView fees = activity.findViewById(R.id.option_fees_disclaimer_id);
        waitFor(() -> fees.getText().length() > 0);
        ClickableSpan[] links = ((Spanned) fees.getText()).getSpans(0, fees.length(), ClickableSpan.class);
        assertEquals(fees.getText().toString(), 1, links.length);
        assertEquals("options fee schedule", fees.getText().subSequence(((Spanned) fees.getText()).getSpanStart(links[0]),
                ((Spanned) fees.getText()).getSpanEnd(links[0])).toString());
        activity.findViewById(R.id.trade_order_button).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Order submitted", ShadowToast.getTextOfLatestToast());
        closeTicket();

        // the order's account opens on its orders: the order is listed as bought to open, at its fill
        ActivityController<AccountDetailActivity> screen = Robolectric.buildActivity(AccountDetailActivity.class,
                StandInLogIn.started(AccountDetailActivity.class)).setup();
        AccountDetailActivity orders = screen.get();
        String bought = context.getString(R.string.order_action_buy) + context.getString(R.string.orders_to)
                + context.getString(R.string.order_option_open) + " 3 ";
        ListView list = orders.findViewById(R.id.orders_list);
        String[] listed = new String[1];
        waitFor(() -> (listed[0] = rows(list).stream().filter(row -> row.contains(bought)).findFirst().orElse(null)) != null);
        java.util.regex.Matcher fill = java.util.regex.Pattern.compile("@ \\$([0-9,.]+)").matcher(listed[0]);
        assertTrue(listed[0], fill.find());
        double filled = Double.parseDouble(fill.group(1).replace(",", ""));
        assertTrue(listed[0], filled <= price);
        screen.pause().stop().destroy();
        // the fill paid for 100 shares a contract
        totalCash(context, cash - filled * 100 * 3);
    }

    @Test
    public void optionLegSentToTheCoreCarriesItsUnderlyingsQuote() throws Exception {
        LogIn.as("demo", "demo123");
        OptionQuote call = ((StandInQuoteApi) StandInCore.getInstance().getQuoteApi()).chain("AAPL").getChain()
                .getOptionSeriesMonth().get(1).getOptionPairs().get(5).getCall();
        opened = Robolectric.buildActivity(TradeActivity.class, TradeActivity.createIntent(RuntimeEnvironment.getApplication(),
                new TradeRequest(call.getBase().getSymbol(), "buy"))).setup();
        TradeActivity activity = opened.get();
        waitFor(() -> activity.findViewById(R.id.trade_price) != null
                && ((TextView) activity.findViewById(R.id.trade_price)).getText().length() > 0);
        // the core's answer is on the ticket: its leg on the option's symbol, with the quotes of the option and of AAPL
        OptionTradeFragment form = (OptionTradeFragment) ticket(activity);
        waitFor(() -> form.mTradeRequest.getLegs().get(0).getSymbol() != null
                && form.mTradeRequest.getLegs().get(0).getSymbol().getQuote() != null && Symbol.createSymbol("AAPL").getQuote() != null);
        TradeRequest request = form.mTradeRequest;
        // the order's leg is on the option, and its equity quote is AAPL's, as the core answers it
        com.bralador.xplat.core.OrderLeg leg = new XplatTradeConverter().convertOrderLegXplat(request).get(0);
        assertEquals(call.getBase().getSymbol(), leg.getOptionQuote().getBase().getSymbol());
        assertEquals("AAPL", leg.getEquityQuote().getBase().getSymbol());
    }

    @Test
    public void straddleIsOneOrderAtItsNetDebitFilledOnlyWithinIt() throws Exception {
        LogIn.as("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();
        OptionPairs pair = ((StandInQuoteApi) StandInCore.getInstance().getQuoteApi()).chain("AAPL").getChain()
                .getOptionSeriesMonth().get(1).getOptionPairs().get(6);
        ArrayList<TradeRequest.TradeLeg> legs = new ArrayList<>();
        legs.add(new TradeRequest.TradeLeg(pair.getCall().getBase().getSymbol(), "Buy To Open"));
        legs.add(new TradeRequest.TradeLeg(pair.getPut().getBase().getSymbol(), "Buy To Open"));

        // at the ticket's own price, the net mid of its first answer: below the net ask, so it stays open
        // (the net prices shown follow the market minute by minute while the market is open; the price stays:
        // a ticket whose market moved past the price before it was read is opened again)
        TradeActivity[] atMid = new TradeActivity[1];
        String[] mids = new String[1];
        StandInLogIn.untilPasses(() -> {
            closeTicket();
            atMid[0] = straddle(context, legs);
            String mid = mids[0] = text(atMid[0], R.id.trade_price);
            String spread = text(atMid[0], R.id.net_bid) + " < " + mid + " (net mid " + text(atMid[0], R.id.net_mid) + ") < " + text(atMid[0], R.id.net_ask);
            assertTrue(spread, Double.parseDouble(text(atMid[0], R.id.net_bid)) < Double.parseDouble(mid)
                    && Double.parseDouble(mid) < Double.parseDouble(text(atMid[0], R.id.net_ask)));
        });
        String mid = mids[0];
        place(atMid[0]);
        double cash = totalCash(context, Double.NaN);
        // above the net ask: filled at once, at the market's net price
        TradeActivity aboveAsk = straddle(context, legs);
        double limit = Double.parseDouble(text(aboveAsk, R.id.net_ask)) + 1;
        type(aboveAsk, R.id.trade_price, Utils.formatNumber(limit));
        Intent placed = place(aboveAsk);

        // each is one order of both legs, at its net debit
        ActivityController<AccountDetailActivity> screen = Robolectric.buildActivity(AccountDetailActivity.class, placed).setup();
        ListView list = screen.get().findViewById(R.id.orders_list);
        String call = Symbol.createSymbol(pair.getCall().getBase().getSymbol()).getDisplayTicker();
        String put = Symbol.createSymbol(pair.getPut().getBase().getSymbol()).getDisplayTicker();
        List<String> rows = new ArrayList<>();
        // the list, once it shows the straddles' rows
        waitFor(() -> {
            rows.clear();
            for (String row : rows(list)) if (row.contains(call) || row.contains(put)) rows.add(row);
            return rows.size() >= 2;
        });
        String listed = StandInLogIn.texts(list).toString();
        screen.pause().stop().destroy();
        assertEquals(listed, 2, rows.size());
        String debit = "Straddle, " + context.getString(R.string.order_type_debit) + " Limit @ ";
        assertTrue(rows.get(1), rows.get(1).startsWith("OPEN — " + debit + Utils.formatCurrency(Double.parseDouble(mid)) + " "));
        assertTrue(rows.get(0), rows.get(0).contains(" — " + debit + Utils.formatCurrency(limit) + " "));
        for (String row : rows) {
            assertTrue(row, row.contains(call) && row.contains(put));
        }
        java.util.regex.Matcher fill = java.util.regex.Pattern.compile("^FILLED @ ([0-9.]+) .*Call @ ([0-9.]+)\\s.*Put @ ([0-9.]+)\\s",
                java.util.regex.Pattern.DOTALL).matcher(rows.get(0));
        assertTrue(rows.get(0), fill.find());
        double net = Double.parseDouble(fill.group(1));
        assertTrue(rows.get(0), net <= limit);
        assertEquals(net, Double.parseDouble(fill.group(2)) + Double.parseDouble(fill.group(3)), 0.005);
        // the fill paid the net for 100 shares a contract
        totalCash(context, cash - net * 100 * 3);
    }

    /** The option ticket of the legs for 3 contracts, as the strategy chain opens it. */
    private TradeActivity straddle(Context context, ArrayList<TradeRequest.TradeLeg> legs) throws Exception {
        opened = Robolectric.buildActivity(TradeActivity.class, TradeActivity.createIntent(context, new TradeRequest(legs))).setup();
        TradeActivity activity = opened.get();
        waitFor(() -> activity.findViewById(R.id.trade_contract_qty) != null);
        type(activity, R.id.trade_contract_qty, "3");
        waitFor(() -> text(activity, R.id.strategy_name).length() > 0 && text(activity, R.id.net_ask).length() > 0);
        assertEquals("Straddle", text(activity, R.id.strategy_name));
        return activity;
    }

    /** Reviews and places the ticket's order, then closes the ticket; gives the screen it opens, the order's account. */
    private Intent place(TradeActivity activity) throws Exception {
        pressOrder(activity);
        assertTrue(ticket(activity) instanceof TradeReviewFragment);
        activity.findViewById(R.id.trade_order_button).performClick();
        waitFor(activity::isFinishing);
        // placed: the ticket closes on the order's account (the app shows no second "Order submitted" within 5 s)
        Intent orders = StandInLogIn.started(AccountDetailActivity.class);
        assertNotNull(orders);
        closeTicket();
        return orders;
    }

    /** The Total Cash the selected account's balances show, once it is the expected figure (NaN: the first shown); the screen is closed. */
    private static double totalCash(Context context, double expected) throws Exception {
        ActivityController<AccountDetailActivity> balances = Robolectric.buildActivity(AccountDetailActivity.class,
                AccountDetailActivity.Companion.createIntent(context, AccountDetailActivity.TAB_INDEX_BALANCES, false, false)).setup();
        double[] shown = new double[1];
        StandInLogIn.untilPasses(() -> {
            List<String> texts = StandInLogIn.texts(balances.get().getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Total Cash"));
            shown[0] = Double.parseDouble(texts.get(texts.indexOf("Total Cash") + 1).replaceAll("[$,]", ""));
            if (!Double.isNaN(expected)) assertEquals(expected, shown[0], 0.005);
        });
        balances.pause().stop().destroy();
        return shown[0];
    }

    /** The texts of each row that the orders list shows. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (android.view.View row : StandInLogIn.shownRows(list)) rows.add(String.join(" ", StandInLogIn.texts(row)));
        return rows;
    }

    private static String text(TradeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
