/*
 * Runs a fund order from start to finish through the trade ticket. The fund form fills from the
 * fund's quote, the fund information screen opens from it, and a buy for the minimum amount is
 * reviewed and placed. After the positions refresh, a second ticket sells the whole position. Each
 * placed order is read back from the server by the id the ticket passes to the account detail
 * screen. The second test posts a failed quote event for other symbols and checks that the fund
 * form stays shown. Each test stores its ticket's controller in the inherited opened field before
 * using it.
 */
package com.bralador.mobile3.trade;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;


import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.events.MDSQuoteUpdateEvent;
import com.bralador.mobile.model.ApismPositions;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AccountDetailActivity;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.mutualfunds.models.MutualFundTradeRequest;
import com.bralador.mobile3.mutualfunds.models.OrderDetails;
import com.bralador.mobile3.presenter.MutualFundTradeRequestUtil;
import com.bralador.mobile3.widget.ErrorEditText;
import com.bralador.xplat.core.ErrorResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Mutual fund orders: the trade ticket's fund form with its fund information, review and placing. */
@RunWith(RobolectricTestRunner.class)
public class MutualFundsTradeFormFragmentTest extends TicketFixture {
    @Test
    public void fundInformationThenBuyForAnAmountThenSellThePosition() throws Exception {
        // This test logs in through StandInLogIn; the second uses LogIn.as and logs out in its
        // finally block.
        StandInLogIn.logIn("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();
        // The ticket opens as a buy of the fund; the sell later reuses this same buy intent and
        // switches the action in the form.
        opened = Robolectric.buildActivity(TradeActivity.class, TradeActivity.createMutualFundTradeIntent(context,
                MutualFundTradeRequestUtil.createBuyTradeRequest("VFIAX"))).setup();
        TradeActivity activity = opened.get();
        // The amount rule is filled once the fund's data has arrived, so a non-empty value marks
        // the form as ready.
        waitFor(() -> text(ticket(activity).getView(), R.id.fragment_mutual_funds_trade_form_amount_rule_value).length() > 0);
        View form = ticket(activity).getView();
        assertEquals("VFIAX", text(form, R.id.fragment_mutual_funds_trade_form_search_symbol));
        // the fund's NAV as its price
        assertTrue(text(form, R.id.fragment_mutual_funds_trade_form_quote_price).matches("\\$[1-9][0-9,]*\\.[0-9]{2}"));
        // The fund's initial minimum, which the information screen below must show too.
        assertEquals("$3,000.00", text(form, R.id.fragment_mutual_funds_trade_form_amount_rule_value));

        // fund information: the fund's fees and minimums from the server
        // the fund's information arrives after its quote: the button opens it once it is there
        Intent[] started = new Intent[1];
        // The click is retried inside the wait: until the fund information is in, a click starts
        // nothing. The assignment keeps the first intent that is started, and the one-element
        // array lets the lambda store it.
        waitFor(() -> form.findViewById(R.id.fragment_mutual_funds_trade_form_fund_info_button).performClick()
                && (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent info = started[0];
        StandInLogIn.runDue(); // a later tap's start of the same screen
        // Drains every further start, such as those from retried clicks, so placedOrder later sees
        // only the starts made by placing the order.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        assertEquals(FundInformationActivity.class.getName(), info.getComponent().getClassName());
        opened.pause(); // the fund information covers the ticket
        // Built from the captured intent, so the screen receives the fund the ticket passed.
        ActivityController<FundInformationActivity> fund = Robolectric.buildActivity(FundInformationActivity.class, info).setup();
        assertEquals("VFIAX", text(fund.get().getWindow().getDecorView(), R.id.fragment_fund_information_symbol));
        assertEquals("$3,000.00", text(fund.get().getWindow().getDecorView(), R.id.fragment_fund_information_initial_minimum_purchase_value));
        // Torn down and the ticket resumed in lifecycle order, which leaves the ticket as the
        // running screen again.
        fund.pause().stop().destroy();
        opened.resume();

        // buy its first minimum, $3,000 (a no-transaction-fee fund: no commission in the estimated total), review, place
        ErrorEditText amount = form.findViewById(R.id.fragment_mutual_funds_trade_form_amount_field);
        amount.getEditText().setText("3000");
        // Sends the done action a keyboard would send after typing; the total is awaited
        // afterwards.
        amount.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A buy's total shows as negative. The prefix wait lets the exact figure be asserted next,
        // equal to the amount alone.
        waitFor(() -> text(form, R.id.fragment_mutual_funds_trade_form_total_value).startsWith("-$3,0"));
        assertEquals("-$3,000.00", text(form, R.id.fragment_mutual_funds_trade_form_total_value));
        form.findViewById(R.id.fragment_mutual_funds_trade_form_review_button).performClick();
        // Review replaces the form in the ticket's container, so the type of the current fragment
        // shows which step is shown.
        waitFor(() -> ticket(activity) instanceof MutualFundsTradeReviewFragment);
        View review = ticket(activity).getView();
        assertEquals("Buy $3,000.00 of VFIAX", text(review, R.id.fragment_mutual_funds_trade_review_fund_header));
        review.findViewById(R.id.fragment_mutual_funds_trade_review_place_order_button).performClick();
        // The toast is the sign that placing succeeded; only then is the order read back.
        waitFor(() -> "Order submitted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Order submitted", ShadowToast.getTextOfLatestToast());
        // Read from the server rather than the screen, so the instruction, symbol and status
        // checked are the stored ones.
        OrderDetails bought = placedOrder(activity);
        assertEquals(MutualFundTradeRequest.Instruction.BUY, bought.getOrderLegCollection().get(0).getInstruction());
        assertEquals("VFIAX", bought.getOrderLegCollection().get(0).getInstrument().getSymbol());

        // The order must be filled; its leg quantity is the share count the sell must match.
        assertEquals("FILLED", bought.getStatus().name());
        double shares = bought.getOrderLegCollection().get(0).getQuantity();
        // the account's positions refreshed as the account screens do: the fund is among them
        String account = Base.getAccountManager().getSelectedAccount().getId();
        // Requesting balances refreshes the account data that ApismPositions reads; the wait polls
        // until the fund appears among the fund positions.
        ApiFactory.getInstance().getXplatApi().getBalances(account, false);
        waitFor(() -> new ApismPositions(account).getFundPositions().stream().anyMatch(p -> "VFIAX".equals(p.getSymbol())));

        // sell: the ticket's action dropdown (open with a position), selling all shares
        closeTicket();
        // A new ticket is opened after the first is closed, so it loads the account's positions,
        // now including the fund.
        opened = Robolectric.buildActivity(TradeActivity.class, TradeActivity.createMutualFundTradeIntent(context,
                MutualFundTradeRequestUtil.createBuyTradeRequest("VFIAX"))).setup();
        TradeActivity seller = opened.get();
        // The action dropdown is enabled only once the fund position is known, so this wait gates
        // the switch to selling.
        waitFor(() -> ticket(seller).getView().findViewById(R.id.fragment_mutual_funds_trade_form_dropdown).isEnabled());
        View sellForm = ticket(seller).getView();
        Spinner action = sellForm.findViewById(R.id.fragment_mutual_funds_trade_form_dropdown);
        assertTrue(action.isEnabled());
        // Position 1 selects selling, as the sell checks below confirm.
        action.setSelection(1);
        // After the switch to selling, the share field shows the whole position, formatted the way
        // the app formats quantities.
        waitFor(() -> Format.formatQuantity(shares).equals(text(sellForm, R.id.fragment_mutual_funds_trade_form_sell_shares_value)));
        // Closing the position is the sell option checked with no further input.
        assertTrue(((RadioButton) sellForm.findViewById(R.id.fragment_mutual_funds_trade_form_sell_close_position)).isChecked());
        sellForm.findViewById(R.id.fragment_mutual_funds_trade_form_review_button).performClick();
        waitFor(() -> ticket(seller) instanceof MutualFundsTradeReviewFragment);
        ticket(seller).getView().findViewById(R.id.fragment_mutual_funds_trade_review_place_order_button).performClick();
        // Here completion of placing is awaited by the ticket finishing.
        waitFor(() -> seller.isFinishing());
        OrderDetails sold = placedOrder(seller);
        assertEquals(MutualFundTradeRequest.Instruction.SELL, sold.getOrderLegCollection().get(0).getInstruction());
        // The tolerance of 1e-9 allows for fractional fund shares held as doubles.
        assertEquals(shares, sold.getOrderLegCollection().get(0).getQuantity(), 1e-9);
    }

    @Test
    public void quoteErrorOfOtherSymbolsLeavesTheFundFormAsItIs() throws Exception {
        // The finally block below logs out, so this log-in does not carry over to other tests.
        LogIn.as("demo", "demo123");
        try {
            Context context = RuntimeEnvironment.getApplication();
            opened = Robolectric.buildActivity(TradeActivity.class, TradeActivity.createMutualFundTradeIntent(context,
                    MutualFundTradeRequestUtil.createBuyTradeRequest("VFIAX"))).setup();
            TradeActivity activity = opened.get();
            waitFor(() -> text(ticket(activity).getView(), R.id.fragment_mutual_funds_trade_form_amount_rule_value).length() > 0);
            // the quotes of two other symbols (another screen's) fail to load
            Base.postEvent(new MDSQuoteUpdateEvent(null, new ErrorResponse("Quotes are not available (503).", null),
                    java.util.Arrays.asList("MSFT", "KO")));
            // Runs the main looper until idle so the posted event has been handled before the form
            // is checked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View form = ticket(activity).getView();
            // The error container stays hidden and the form stays visible, because the failed
            // symbols are not the fund's.
            assertFalse(form.findViewById(R.id.fragment_mutual_funds_trade_unavailable_error_container).isShown());
            assertTrue(form.findViewById(R.id.fragment_mutual_funds_trade_form_container).isShown());
            assertEquals("VFIAX", text(form, R.id.fragment_mutual_funds_trade_form_search_symbol));
        } finally {
            // the next test logs in itself
            closeTicket();
            StandInLogIn.logOut();
        }
    }

    /**
     * Assumes the id names a TextView under root: another view type throws ClassCastException, and
     * a missing id throws NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The order the ticket placed, read back from the server by the id the ticket hands to the orders screen. */
    private static OrderDetails placedOrder(TradeActivity activity) {
        // Holds the last recorded start; if none was recorded it stays null and the next line
        // throws.
        Intent orders = null;
        // Drains every recorded start and keeps the last, which must be the account detail screen
        // opened after placing.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) orders = next;
        assertEquals(AccountDetailActivity.class.getName(), orders.getComponent().getClassName());
        String account = Base.getAccountManager().getSelectedAccount().getId();
        // The path joins the account and the order id, as in v3/accounts/<account>/orders/<id>.
        return ApiFactory.getInstance().getDigsApi().getOrderDetails(
                "v3/accounts/" + account + "/orders/" + orders.getExtras().get("extraOrderId"));
    }

}
