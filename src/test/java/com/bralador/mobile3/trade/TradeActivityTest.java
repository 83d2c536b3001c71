/*
 * Drives the equity order ticket the way a user does, through TicketFixture's helpers for opening
 * the ticket, picking spinner rows, typing into fields and pressing the order button. The first
 * test checks the buying power shown for one account and then switches to another. It fills a
 * limit buy and presses the order button twice: once to move from the form to the review step, and
 * once to place the order. It then reads the placed order back from the core's orders service and
 * compares its fields with what was typed. The second test opens a ticket with no symbol,
 * recreates the activity and checks that the restored search fragment still runs a look-up.
 */
package com.bralador.mobile3.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.util.Format;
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

import java.util.Date;
import java.util.List;

/** The equity order ticket: account, symbol, action, quantity, order type, price, duration and session; review; place. */
@RunWith(RobolectricTestRunner.class)
public class TradeActivityTest extends TicketFixture {
    /**
     * Opens a ticket on a symbol, checks buying power on one account, and places the order on the
     * other account so the order's account is known when it is read back by id.
     */
    @Test
    public void equityLimitOrderIsReviewedAndPlaced() throws Exception {
        TradeActivity activity = ticket("MSFT");
        // the account, from the ticket's header
        Spinner accounts = activity.getAppActionBar().getNavSpinner();
        // the cash account (Roth IRA) buys with its cash for trading
        accounts.setSelection(Base.getAccountManager().getAccounts().indexOf(Base.getAccountManager().getAccountById("490000002")));
        // Buying power rows fill in asynchronously after the account change, so the assertion is
        // retried until it passes. A zero currency figure counts as not yet loaded.
        StandInLogIn.untilPasses(() -> {
            List<String> buyingPower = StandInLogIn.texts(activity.findViewById(R.id.buying_power_recycler_view));
            assertTrue(buyingPower.toString(), buyingPower.contains(activity.getString(R.string.cash_for_trading))
                    && !buyingPower.contains(Format.formatCurrency(0.0)));
        });
        // The nav spinner is selected by the account's index in the account manager's list, so
        // this relies on the spinner's rows being in that list's order.
        int account = Base.getAccountManager().getAccounts().indexOf(Base.getAccountManager().getAccountById("490000001"));
        accounts.setSelection(account);
        // The spinner change reaches the account manager asynchronously; without this wait the
        // order could go to the previously selected account.
        StandInLogIn.waitFor(() -> "490000001".equals(Base.getAccountManager().getSelectedAccount().getId()));

        // Each select or type call runs due tasks so the ticket reacts before the next field is
        // set, for example the price field appearing once "Limit" is chosen.
        select(activity, R.id.trade_action, "Buy");
        type(activity, R.id.trade_quantity, "7");
        select(activity, R.id.trade_order_type, "Limit");
        type(activity, R.id.trade_price, "300.00");
        select(activity, R.id.trade_expiration, "GTC+EXT");

        // First press: pressOrder returns once the ticket's fragment changes, here from the form
        // to the review.
        pressOrder(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.trade_ticket_container) instanceof TradeReviewFragment);
        // the GTC order's expiration date: the day it stands until, from the core
        Date expires = ((TradeReviewFragment) ticket(activity)).getTradeRequest().getGtdDate();
        // The expiry date comes from the core, so the test only checks that it lies after the
        // current time and that the review shows it in the standard date format.
        assertTrue(expires + " is not ahead", expires.after(new Date()));
        assertTrue(StandInLogIn.texts(ticket(activity).getView()).toString().contains(Format.formatStandardDate(expires)));

        // Second press places the order; pressOrder returns when the ticket finishes or shows a
        // toast.
        pressOrder(activity);
        StandInTradingApi trading = (StandInTradingApi) StandInCore.getInstance().getTradingApi();
        // The trading API keeps the ids of submitted orders; the test expects this placement to be
        // the only one it holds.
        assertEquals(1, trading.getSubmittedOrderIds().size());
        String orderId = trading.getSubmittedOrderIds().get(0);
        // Reads the order directly from the orders service by account and id, using the fixture's
        // time budget (cast to int) as the request timeout.
        HttpResponse orders = StandInCore.getInstance().request(new NetworkRequest(Method.GET,
                StandInCore.getInstance().getServiceUrl("orders") + "/v1/accounts/490000001/orders/" + orderId,
                null, null, null, null, (int) StandInLogIn.BUDGET_MS, 0));
        JSONObject order = new JSONObject(orders.getData());
        assertEquals("MSFT", order.getString("symbol"));
        assertEquals(7, order.getInt("quantity"));
        assertEquals("BUY", order.getString("instruction"));
        assertEquals("LIMIT", order.getString("orderType"));
        // A 0.001 tolerance absorbs floating-point error in the parsed price.
        assertEquals(300.0, order.getDouble("price"), 0.001);
        // The ticket's "GTC+EXT" choice is expected to be stored with the duration "GTC".
        assertEquals("GTC", order.getString("duration"));
        // After a successful placement the ticket activity finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void symbolTypedInTheSearchOfARecreatedTicketIsLookedUp() throws Exception {
        // Logs in only when needed, because earlier tests in the same process may already hold a
        // session.
        if (!Base.getAccountManager().isLoggedIn()) LogIn.as("demo", "demo123");
        // a ticket opened without a symbol shows the symbol search
        opened = Robolectric.buildActivity(TradeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradeActivity.class)).setup();
        // With no symbol in the intent, the ticket's container starts on the search fragment.
        assertTrue(ticket(opened.get()) instanceof SearchFragment);
        // turned: the ticket is made again and its fragment manager restores the search
        opened.recreate();
        // recreate replaces the activity instance, so the test fetches it again instead of using
        // the old reference.
        TradeActivity activity = opened.get();
        assertTrue(ticket(activity) instanceof SearchFragment);

        ((TextView) activity.findViewById(R.id.quote_header_trade_symbol_empty)).setText("MSF");
        // Typing into the empty header's symbol field starts the look-up; the results appear in
        // this list.
        RecyclerView list = activity.findViewById(R.id.search_list);
        // Passes only when three things hold together: the list is visible, the progress indicator
        // has gone, and a row reads "MSFT". This proves the recreated search is wired to the
        // look-up and is not a stale view.
        StandInLogIn.waitFor("the look-up's results in the shown search", () -> list.getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.quote_search_progress).getVisibility() == View.GONE
                && StandInLogIn.texts(list).contains("MSFT"));
    }
}
