package com.bralador.mobile3.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.standin.StandInCore;
import com.bralador.xplat.standin.StandInTradingApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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
        until(() -> ticket(activity) instanceof EquityTradeFragment);
        assertTrue(ticket(activity) instanceof EquityTradeFragment);
        MessageDialogFragment refused = (MessageDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BaseTradeFragment.TAG_SUBMIT_ERROR_EVENT);
        // it names the buying power the ticket shows for the stock: its cash and margin buying power
        java.util.List<String> power = StandInLogIn.texts(activity.findViewById(R.id.buying_power_recycler_view));
        String message = String.valueOf(refused.getMessage());
        assertTrue(message + power, message.contains("exceeds your buying power: cash buying power "
                + power.get(power.indexOf("Cash buying power") + 1) + " and margin buying power "));
        double margin = Double.parseDouble(message.replaceAll(".*margin buying power \\$([0-9,.]+)\\.$", "$1").replace(",", ""));
        // the margin part moves with the positions' prices (minute by minute while the market is open)
        assertEquals(Double.parseDouble(power.get(power.indexOf("Margin buying power") + 1).replaceAll("[$,]", "")), margin, margin * 0.01);
    }
}
