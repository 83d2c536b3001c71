package com.bralador.mobile3.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.bralador.mobile.model.Trade;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AccountDetailActivity;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.home.StandInLogIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The order ticket's checks: a bad quantity or price is refused with the core's message and the ticket stays open. */
@RunWith(RobolectricTestRunner.class)
public class TradeRulesTest extends TicketFixture {
    @Test
    public void badQuantityOrPriceIsRefused() throws Exception {
        TradeActivity activity = ticket("AAPL");
        type(activity, R.id.trade_quantity, "0");
        assertEquals("Enter a quantity greater than zero.", pressOrder(activity));

        type(activity, R.id.trade_quantity, "5");
        select(activity, R.id.trade_order_type, "Limit");
        type(activity, R.id.trade_price, "0");
        assertEquals("Enter a limit price greater than zero.", pressOrder(activity));

        // a buy stop limit whose limit is below its stop
        select(activity, R.id.trade_order_type, "Stop Limit");
        type(activity, R.id.trade_activation_price, "200.00");
        type(activity, R.id.trade_price, "150.00");
        assertEquals("For a buy stop limit order the limit price must be at or above the stop price.", pressOrder(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.trade_ticket_container) instanceof EquityTradeFragment);

        // an order past the account's buying power is reviewed, then refused when placed: back on the ticket with the refusal
        select(activity, R.id.trade_order_type, "Limit");
        type(activity, R.id.trade_price, "150.00");
        type(activity, R.id.trade_quantity, "100000");
        pressOrder(activity);
        assertTrue(ticket(activity) instanceof TradeReviewFragment);
        pressOrder(activity);
        StandInLogIn.waitFor(() -> ticket(activity) instanceof EquityTradeFragment
                && activity.getSupportFragmentManager().findFragmentByTag(BaseTradeFragment.TAG_SUBMIT_ERROR_EVENT) != null);
        MessageDialogFragment refused = (MessageDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BaseTradeFragment.TAG_SUBMIT_ERROR_EVENT);
        assertTrue(String.valueOf(refused.getMessage()).length() > 0);
        // the ticket shows the stock's buying power as the Balances screen has it (a marginable stock's),
        // and the order's $15,000,000.00 is past it
        List<String> power = StandInLogIn.texts(activity.findViewById(R.id.buying_power_recycler_view));
        closeTicket(); // before the Balances screen is set up: a resumed ticket keeps asking quotes
        List<String> balances = marginableBuyingPower();
        assertEquals(balances.toString() + power, figure(balances, "Cash buying power"), figure(power, "Cash buying power"));
        // the margin part moves with the positions' prices (minute by minute while the market is open)
        double margin = amount(figure(balances, "Margin buying power"));
        assertEquals(balances.toString() + power, margin, amount(figure(power, "Margin buying power")), margin * 0.01);
        assertTrue(balances.toString(), 100000 * 150.00 > amount(figure(balances, "Cash buying power")) + margin);
    }

    @Test
    public void quantityTypedOverTheWholeFieldReplacesIt() throws Exception {
        TradeActivity activity = ticket("AAPL");
        type(activity, R.id.trade_quantity, "9999999");
        // the user selects the whole quantity and types 5 over it
        Editable quantity = ((EditText) activity.findViewById(R.id.trade_quantity)).getText();
        quantity.replace(0, quantity.length(), "5");
        assertEquals("5", quantity.toString());
    }

    @Test
    public void positionActionsShowTheirOwnLabels() {
        assertEquals("Add", Trade.PositionAction.Add.getDisplayValueString());
        assertEquals("Reduce", Trade.PositionAction.Reduce.getDisplayValueString());
        assertEquals("Close", Trade.PositionAction.Close.getDisplayValueString());
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Add", context.getString(TradeRequest.PositionAction.Add.getDisplayValue()));
        assertEquals("Reduce", context.getString(TradeRequest.PositionAction.Reduce.getDisplayValue()));
        assertEquals("Close", context.getString(TradeRequest.PositionAction.Close.getDisplayValue()));
    }

    /** The Marginable Buying Power rows of the selected account's Balances screen, each label before its figure. */
    private static List<String> marginableBuyingPower() throws Exception {
        ActivityController<AccountDetailActivity> screen = Robolectric.buildActivity(AccountDetailActivity.class,
                AccountDetailActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 0, false, false)).setup();
        List<String> shown = new ArrayList<>();
        StandInLogIn.waitFor(() -> {
            shown.clear();
            shown.addAll(StandInLogIn.texts(screen.get().getWindow().getDecorView()));
            return shown.contains("Marginable Buying Power") && shown.contains("Non-Marginable Buying Power");
        });
        screen.pause().stop().destroy();
        return shown.subList(shown.indexOf("Marginable Buying Power"), shown.indexOf("Non-Marginable Buying Power"));
    }

    private static String figure(List<String> rows, String label) {
        return rows.get(rows.indexOf(label) + 1);
    }

    private static double amount(String figure) {
        return Double.parseDouble(figure.replaceAll("[$,]", ""));
    }
}
