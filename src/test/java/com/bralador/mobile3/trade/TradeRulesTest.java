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
public class TradeRulesTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /** The ticket a test opened: closed after it (one ticket at a time, as in the app). */
    private ActivityController<TradeActivity> opened;

    @After
    public void closeTicket() {
        if (opened != null && !opened.get().isDestroyed()) opened.pause().stop().destroy();
    }

    private TradeActivity ticket(String symbol) throws Exception {
        if (!Base.getAccountManager().isLoggedIn()) LogIn.as("demo", "demo123");
        Context context = RuntimeEnvironment.getApplication();
        opened = Robolectric.buildActivity(TradeActivity.class,
                TradeActivity.createIntent(context, new TradeRequest(symbol, "buy"))).setup();
        // the ticket's fields come with the core's first answer on the symbol's quote
        for (int i = 0; i < 50 && ((Spinner) opened.get().findViewById(R.id.trade_action)).getAdapter() == null; i++) {
            StandInLogIn.idleFor(100);
        }
        StandInLogIn.idleFor(300);
        return opened.get();
    }

    /** Picks the row showing the text, as a user does in the spinner's list. */
    private static void select(TradeActivity activity, int spinnerId, String text) throws Exception {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                spinner.setSelection(i);
                StandInLogIn.idleFor(300);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the spinner");
    }

    private static void type(TradeActivity activity, int fieldId, String text) throws Exception {
        ((TextView) activity.findViewById(fieldId)).setText(text);
        StandInLogIn.idleFor(300);
    }

    private static String pressOrder(TradeActivity activity) throws Exception {
        activity.findViewById(R.id.trade_order_button).performClick();
        StandInLogIn.idleFor(300);
        return ShadowToast.getTextOfLatestToast();
    }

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
    }
}
