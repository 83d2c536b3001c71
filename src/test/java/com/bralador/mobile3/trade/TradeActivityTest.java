package com.bralador.mobile3.trade;

import com.bralador.mobile3.activities.TradeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile3.R;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.trade.TradeReviewFragment;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.standin.StandInCore;
import com.bralador.xplat.standin.StandInTradingApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The equity order ticket: entry, the rules' refusal of a bad quantity, review, place. */
@RunWith(RobolectricTestRunner.class)
public class TradeActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        // Robolectric's legacy AbsSpinner shadow calls onItemSelected on every setSelection, even of
        // the position already selected (a real Spinner does not): TradeActivity would loop.
        System.setProperty("standin.server.log", "true");
        BackEndServer.startShared();
    }

    @Test
    public void equityOrderIsRefusedWithABadQuantityThenReviewedAndPlaced() throws Exception {
        System.out.println("DBG T0 " + System.currentTimeMillis());
        LogIn.as("demo", "demo123");
        System.out.println("DBG TL " + System.currentTimeMillis());
        Context context = RuntimeEnvironment.getApplication();
        TradeActivity activity = Robolectric.buildActivity(TradeActivity.class,
                TradeActivity.createIntent(context, new TradeRequest("MSFT", "buy"))).setup().get();
        StandInLogIn.idleFor(500);
        System.out.println("DBG T1 " + System.currentTimeMillis());

        System.out.println("DBG finishing=" + activity.isFinishing() + " frag=" + activity.getSupportFragmentManager().findFragmentById(R.id.trade_ticket_container) + " canTrade=" + com.bralador.mobile.Base.getEntitlementsManager().canTrade() + " toast=" + ShadowToast.getTextOfLatestToast());
        TextView quantity = activity.findViewById(R.id.trade_quantity);
        quantity.setText("0");
        StandInLogIn.idleFor(300);
        System.out.println("DBG T2 " + System.currentTimeMillis());
        activity.findViewById(R.id.trade_order_button).performClick();
        StandInLogIn.idleFor(100);
        System.out.println("DBG T3 " + System.currentTimeMillis());
        assertEquals("Enter a quantity greater than zero.", ShadowToast.getTextOfLatestToast());

        quantity.setText("7");
        StandInLogIn.idleFor(300);
        System.out.println("DBG T4 " + System.currentTimeMillis());
        activity.findViewById(R.id.trade_order_button).performClick();
        StandInLogIn.idleFor(300);
        System.out.println("DBG T5 " + System.currentTimeMillis());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.trade_ticket_container) instanceof TradeReviewFragment);

        activity.findViewById(R.id.trade_order_button).performClick();
        StandInLogIn.idleFor(1000);
        System.out.println("DBG T6 " + System.currentTimeMillis());
        StandInTradingApi trading = (StandInTradingApi) StandInCore.getInstance().getTradingApi();
        assertEquals(1, trading.getSubmittedOrderIds().size());
        String orderId = trading.getSubmittedOrderIds().get(0);

        String account = com.bralador.mobile.Base.getAccountManager().getSelectedAccount().getId();
        HttpResponse orders = StandInCore.getInstance().request(new NetworkRequest(Method.GET,
                StandInCore.getInstance().getServiceUrl("orders") + "/v1/accounts/" + account + "/orders/" + orderId,
                null, null, null, null, 10000, 0));
        JSONObject order = new JSONObject(orders.getData());
        assertEquals("MSFT", order.getString("symbol"));
        assertEquals(7, order.getInt("quantity"));
        assertEquals("BUY", order.getString("instruction"));
        assertTrue(activity.isFinishing());
    }
}
