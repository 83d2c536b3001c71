/*
 * Drives the account's orders screens under Robolectric against a back end started once for the
 * class. Orders are placed and read straight over HTTP with the session's token, then found,
 * opened, canceled, edited or deleted through the screens, and the back end is queried again to
 * confirm. logIn has to run before call, because call reads the access token of the current
 * session. Each screen is opened with openOver on top of the last one. After each test,
 * closeScreens closes them all and switches use_digs_order_status back off, so the DIGS tests turn
 * it on after logging in.
 */
package com.bralador.mobile3.trade;

import static com.bralador.mobile3.home.Screens.openOver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.OrderStatus;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AccountDetailActivity;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.mobile3.activities.OrderDetailActivity;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.home.Screens;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.standin.StandInAuthorizationApi;
import com.bralador.xplat.standin.StandInCore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The orders of an account: the status list, an order's detail, cancel, edit and saved orders. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Every back-end path uses this account, and logIn selects it in the app, so orders placed
     * over HTTP appear in the screen's list.
     */
    private static final String ACCOUNT = "490000001";

    /** The screens the test opened (each over the last, which stops following quotes) close top first, as a user leaves them (the orders screen drops its cached list). */
    @After
    public void closeScreens() {
        Screens.closeAll(true);
        // Work queued while the screens close runs before the flag is reset.
        StandInLogIn.runDue();
        // Resets the flag to off, so a test that turned DIGS on does not carry it into the next
        // test.
        digsOrderStatus(false);
    }

    /** The remote config's use_digs_order_status, as a fetch brings and activates it. */
    private static void digsOrderStatus(boolean on) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // The value is stored as if fetched and takes effect only through activate, as a real
        // fetch would.
        config.putFetched("use_digs_order_status", String.valueOf(on));
        config.activate();
    }

    @BeforeClass
    public static void startBackEnd() throws Exception {
        // Started once for the whole class; every test and the call helper talk to this one back
        // end.
        BackEndServer.startShared();
    }

    /** The home screen, logged in as demo: the screens of the test open over it. */
    private void logIn() throws Exception {
        // With a null intent the home screen opens as the bottom of the stack the test builds.
        openOver(HomeActivity.class, null);
        StandInLogIn.runDue();
        // one log-in per test class (each class runs in its own JVM): the tests share the session
        if (!Base.getAccountManager().isLoggedIn()) {
            StandInLogIn.logIn("demo", "demo123");
        }
        // The tabs opened later show the account that placeOpenOrder and call write to.
        Base.getAccountManager().setSelectedAccount(ACCOUNT);
        StandInLogIn.runDue();
    }

    /** Calls the back end with the session's token, as another device of the user would. */
    private static String call(String method, String path, String json) throws Exception {
        // Needs an active session; before logIn there is no token to send.
        String token = ((StandInAuthorizationApi) StandInCore.getInstance().getAuthorizationApi()).getAccessToken();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        // Only a request with a body sets output mode and the JSON content type; GET calls pass
        // null.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // A status of 400 or more is read from the error stream, so an error body comes back as
        // text instead of getInputStream throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString("UTF-8");
        }
    }

    /** A buy limit far below the market: it stays open. */
    private static String placeOpenOrder(String symbol, int quantity) throws Exception {
        // A buy limit at 1.25 with GTC duration stays open, so it can be listed, edited and
        // canceled; the orderId key of the answer is returned and later used by order.
        return new JSONObject(call("POST", "/orders/v1/accounts/" + ACCOUNT + "/orders", "{\"symbol\":\"" + symbol
                + "\",\"instruction\":\"BUY\",\"quantity\":" + quantity + ",\"orderType\":\"LIMIT\",\"price\":1.25,\"duration\":\"GTC\"}"))
                .getString("orderId");
    }

    private static JSONObject order(String orderId) throws Exception {
        return new JSONObject(call("GET", "/orders/v1/accounts/" + ACCOUNT + "/orders/" + orderId, null));
    }

    private static ListView ordersList(AccountDetailActivity screen) {
        return screen.findViewById(R.id.orders_list);
    }

    /** The row of the orders list that shows the text, once the list shows it. */
    private static View row(AccountDetailActivity screen, String text) throws Exception {
        ListView list = ordersList(screen);
        assertNotNull("orders list", list);
        View[] row = new View[1];
        // The one-element array lets the lambda keep the matching row; the first shown row whose
        // texts contain the text wins.
        StandInLogIn.waitFor(() -> (row[0] = StandInLogIn.shownRows(list).stream()
                .filter(shown -> StandInLogIn.texts(shown).toString().contains(text)).findFirst().orElse(null)) != null);
        return row[0];
    }

    /** Taps the first row of the orders tab that shows the text: its detail screen. */
    private OrderDetailActivity openDetail(AccountDetailActivity screen, String text) throws Exception {
        View row = row(screen, text);
        ListView list = ordersList(screen);
        // Robolectric does not launch the started activity by itself, so the intent it recorded is
        // taken and opened over the stack.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent detail = StandInLogIn.started(OrderDetailActivity.class);
        assertNotNull(detail);
        return openOver(OrderDetailActivity.class, detail);
    }

    /**
     * The orders tab with its status filter at the given row: the screen opens at the last one chosen.
     */
    private AccountDetailActivity ordersTab(int statusFilter) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The screen opens at the last chosen filter, so the setting is stored before the screen
        // is opened, and the spinner is checked to confirm it.
        AccountSettings.setOrderStatusFilter(statusFilter);
        AccountDetailActivity screen = openOver(AccountDetailActivity.class,
                AccountDetailActivity.Companion.createIntent(context, AccountDetailActivity.TAB_INDEX_ORDERS, false, false));
        assertEquals(statusFilter, ((Spinner) screen.findViewById(R.id.order_status_filter)).getSelectedItemPosition());
        return screen;
    }

    private static void confirm(androidx.fragment.app.FragmentActivity activity, String tag) throws Exception {
        MessageDialogFragment dialog = (MessageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        // button1 is the dialog's positive button; the tasks it queues are then run.
        dialog.getDialog().findViewById(android.R.id.button1).performClick();
        StandInLogIn.runDue();
    }

    @Test
    public void openOrderIsListedShownInDetailAndCanceled() throws Exception {
        logIn();
        String orderId = placeOpenOrder("MSFT", 4);

        AccountDetailActivity screen = ordersTab(0);
        OrderDetailActivity detail = openDetail(screen, "MSFT");
        List<String> shown = StandInLogIn.texts(detail.getWindow().getDecorView());
        assertTrue("detail: " + shown, shown.toString().contains("4 shares of MSFT"));
        // The cancel button is shown for an open order.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.trade_cancel_button).getVisibility());

        detail.findViewById(R.id.trade_cancel_button).performClick();
        StandInLogIn.runDue();
        confirm(detail, "cancel.open.order");
        // Confirming the cancel closes the detail screen at once, while the back end's status is
        // polled until it reads CANCELED.
        assertTrue(detail.isFinishing());
        StandInLogIn.waitFor(() -> canceled(orderId));
    }

    /** True once the back end holds the order as canceled. */
    private static boolean canceled(String orderId) {
        // Checked exceptions are wrapped as AssertionError, so the helper fits a condition lambda
        // and a failed call fails the test.
        try {
            return "CANCELED".equals(order(orderId).getString("status"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void openOrderEditedOnTheTicketReplacesTheOrder() throws Exception {
        logIn();
        String orderId = placeOpenOrder("AAPL", 3);

        AccountDetailActivity screen = ordersTab(0);
        OrderDetailActivity detail = openDetail(screen, "AAPL");
        detail.findViewById(R.id.trade_edit_button).performClick();
        Intent edit = StandInLogIn.started(TradeActivity.class);
        assertNotNull(edit);
        // Editing hands off to the ticket and closes the detail screen.
        assertTrue(detail.isFinishing());

        TradeActivity ticket = openOver(TradeActivity.class, edit);
        // the ticket's fields come with the core's first answer on the symbol's quote
        StandInLogIn.waitFor(() -> ((Spinner) ticket.findViewById(R.id.trade_action)).getAdapter() != null);
        assertTrue(ticket.getSupportFragmentManager().findFragmentById(R.id.trade_ticket_container) instanceof EquityTradeFragment);
        android.widget.TextView quantity = ticket.findViewById(R.id.trade_quantity);
        // The ticket opens with the order's quantity, here 3, and it is changed to 5.
        assertEquals("3", quantity.getText().toString());
        quantity.setText("5");
        StandInLogIn.runDue();
        // The first press shows the review and the second press places the order.
        ticket.findViewById(R.id.trade_order_button).performClick();
        StandInLogIn.waitFor(() -> ticket.getSupportFragmentManager().findFragmentById(R.id.trade_ticket_container) instanceof TradeReviewFragment);
        ticket.findViewById(R.id.trade_order_button).performClick();
        // placed: the ticket closes
        StandInLogIn.waitFor(ticket::isFinishing);

        // the edit cancels the open order and places the new one
        assertEquals("CANCELED", order(orderId).getString("status"));
        JSONArray orders = new JSONArray(call("GET", "/orders/v1/accounts/" + ACCOUNT + "/orders", null));
        // The check relies on the back end listing the newest order first, which is the replacing
        // order.
        JSONObject latest = orders.getJSONObject(0);
        assertEquals("AAPL", latest.getString("symbol"));
        assertEquals(5, latest.getInt("quantity"));
    }

    @Test
    public void savedOrderIsListedAndDeleted() throws Exception {
        logIn();
        Context context = RuntimeEnvironment.getApplication();
        TradeActivity ticket = openOver(TradeActivity.class, TradeActivity.createIntent(context, new TradeRequest("SPY", "buy")));
        Spinner action = ticket.findViewById(R.id.trade_action);
        StandInLogIn.waitFor(() -> action.getAdapter() != null);
        ((android.widget.TextView) ticket.findViewById(R.id.trade_quantity)).setText("6");
        StandInLogIn.runDue();
        // Selects the action by its label; if no item is Sell Short, the selection stays where it
        // was.
        for (int i = 0; i < action.getAdapter().getCount(); i++) {
            if ("Sell Short".equals(String.valueOf(action.getAdapter().getItem(i)))) action.setSelection(i);
        }
        StandInLogIn.runDue();
        ticket.findViewById(R.id.trade_save_button).performClick();
        // saved: the ticket closes
        StandInLogIn.waitFor(ticket::isFinishing);
        JSONArray saved = new JSONArray(call("GET", "/orders/v1/accounts/" + ACCOUNT + "/savedorders", null));
        // Exactly one saved order is expected, so the account must have had none before.
        assertEquals(1, saved.length());
        assertEquals("SPY", saved.getJSONObject(0).getString("symbol"));

        AccountDetailActivity screen = ordersTab(5); // saved
        // The row must show the short-sell label with quantity 6, which shows that the saved
        // action and quantity were kept.
        row(screen, screen.getString(R.string.order_action_short_sell) + " 6");
        OrderDetailActivity detail = openDetail(screen, "SPY");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.trade_delete_button).getVisibility());
        detail.findViewById(R.id.trade_delete_button).performClick();
        StandInLogIn.runDue();
        confirm(detail, "delete.saved.order");
        // Deleting is asynchronous, so the saved orders are polled until the list is empty.
        StandInLogIn.waitFor(() -> {
            try {
                return new JSONArray(call("GET", "/orders/v1/accounts/" + ACCOUNT + "/savedorders", null)).length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The status chosen on the open screen keeps its list when the other status's list answers after it. */
    @Test
    public void aLateSavedOrdersAnswerLeavesTheChosenListShown() throws Exception {
        logIn();
        placeOpenOrder("IBM", 5);
        AccountDetailActivity screen = ordersTab(5); // saved
        // The saved list has to be loaded once before the filter switches away from it.
        StandInLogIn.waitFor(() -> Base.getOrderManager().getOrderStatus("saved_orders") != null);
        ((Spinner) screen.findViewById(R.id.order_status_filter)).setSelection(0); // all
        row(screen, "IBM");
        // the saved orders answer again, after the chosen list's answer
        Base.getOrderManager().unloadOrders("saved_orders");
        Base.getOrderManager().loadOrderStatus("saved_orders", Base.getAccountManager().getSelectedAccount(), null, 0, null);
        StandInLogIn.waitFor(() -> Base.getOrderManager().getOrderStatus("saved_orders") != null);
        android.widget.ListAdapter adapter = ordersList(screen).getAdapter();
        boolean listed = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Reads the adapter's items, not the shown rows; any item that is not an OrderStatus
            // is skipped.
            listed |= adapter.getItem(i) instanceof OrderStatus && "IBM".equals(((OrderStatus) adapter.getItem(i)).getOrder().getSymbol());
        }
        assertTrue("the open IBM order is still listed", listed);
    }

    @Test
    public void withDigsOrderStatusTheListComesFromTheAccountAccessService() throws Exception {
        logIn();
        // Turned on after logIn and switched off again by closeScreens.
        digsOrderStatus(true);
        placeOpenOrder("KO", 7);

        AccountDetailActivity screen = ordersTab(0);
        OrderDetailActivity detail = openDetail(screen, "KO");
        assertTrue(StandInLogIn.texts(detail.getWindow().getDecorView()).toString().contains("7 shares of KO"));
        // the DIGS statuses are flatten orders: canceled by DELETE on the same service
        assertTrue(OrderStatus.getCurrentInstance().isFlatten());
    }

    @Test
    public void digsOrderIsCanceledByTheFlattenDelete() throws Exception {
        logIn();
        digsOrderStatus(true);
        String orderId = placeOpenOrder("IBM", 2);

        OrderDetailActivity detail = openDetail(ordersTab(0), "IBM");
        detail.findViewById(R.id.trade_cancel_button).performClick();
        StandInLogIn.runDue();
        confirm(detail, "cancel.open.order");
        assertTrue(detail.isFinishing());
        // The toast shows that the flatten cancel answered; the back end's status is then checked
        // directly.
        StandInLogIn.waitFor(() -> "The order cancellation was successful.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("CANCELED", order(orderId).getString("status"));
    }

    @Test
    public void withDigsAnOrderNotificationOpensThatOrderAndAnUnknownOrderTheList() throws Exception {
        logIn();
        digsOrderStatus(true);
        String orderId = placeOpenOrder("NFLX", 9);
        Context context = RuntimeEnvironment.getApplication();

        // the order notification's screen: the order by its id from the service, straight to its detail
        openOver(AccountDetailActivity.class, AccountDetailActivity.Companion.createOrderDetailsIntent(context, orderId));
        Intent[] detail = new Intent[1];
        StandInLogIn.waitFor(() -> (detail[0] = StandInLogIn.started(OrderDetailActivity.class)) != null);
        OrderDetailActivity shown = openOver(OrderDetailActivity.class, detail[0]);
        assertTrue(StandInLogIn.texts(shown.getWindow().getDecorView()).toString().contains("9 shares of NFLX"));
        // Closing the screens here also switches the flag off, so it is turned on again for the
        // second case.
        closeScreens();
        digsOrderStatus(true);

        // an id the service doesn't know: the orders list instead
        AccountDetailActivity screen = openOver(AccountDetailActivity.class, AccountDetailActivity.Companion.createOrderDetailsIntent(context, "99999999"));
        // the list is loaded once the service has no such order
        row(screen, "NFLX");
        // A known NFLX row is shown but no detail screen was started for the unknown id.
        assertEquals(null, StandInLogIn.started(OrderDetailActivity.class));
    }
}
