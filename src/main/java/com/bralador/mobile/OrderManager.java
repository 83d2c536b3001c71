/*
 * Coordinates trade validation, submission, saving, cancellation and deletion, and keeps
 * order-status lists loaded in the background under string tokens. Order-status loads run through
 * OrderStatusLoadTask: loadOrderStatus registers one task per token in orderStatusTasks, and its
 * completion stores the list in orderStatusResults and posts an OrderStatusEvent, after which
 * getOrderStatus returns that list. Trade requests pass through XplatTradeConverter to the xplat
 * API, and validateOrder reports its outcome as an XplatTradeValidationEvent. initialize must run
 * first to subscribe to login (which builds trade rules) and logout (which drops orders and
 * history).
 */
package com.bralador.mobile;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.model.HistoryDO;
import com.bralador.mobile.api.model.OrderCancelResultDO;
import com.bralador.mobile.api.model.OrderStatusListDO;
import com.bralador.mobile.api.model.SavedOrdersDO;
import com.bralador.mobile.event.OrderCancelEvent;
import com.bralador.mobile.event.OrderDeleteEvent;
import com.bralador.mobile.event.XplatTradeValidationEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.events.OrderStatusEvent;
import com.bralador.mobile.flatten.FlattenOrderCancelUtils;
import com.bralador.mobile.model.AsyncTask;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.model.OrderStatus;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig;
import com.bralador.mobile.util.Result;
import com.bralador.mobile.util.SymbolUtils;
import com.bralador.xplat.core.TradeEditOrderRequest;
import com.bralador.xplat.core.TradeEditOrderRequestBuilderResponse;
import com.bralador.xplat.core.TradeOrderRequest;
import com.bralador.xplat.core.TradeOrderRequestBuilderResponse;
import com.bralador.xplat.core.TransactionHistoryItem;
import com.bralador.xplat.core.XplatCoreLib;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * OrderManager manages open orders and history.
 *
 */
public class OrderManager {
    /**
     * Token values that key orderStatusTasks and orderStatusResults; SAVED_ORDERS_RESULTS switches
     * the load task to the saved-orders API.
     */
    public static final String ORDERS_RESULTS = "orders";
    public static final String HISTORY_RESULTS = "history";
    public static final String SAVED_ORDERS_RESULTS = "saved_orders";
    public static final int PLACE_ORDER = 0;
    public static final int SAVE_ORDER = 1;
    private static final String TAG = "OrderMgr";

    private boolean initialized = false;
    /**
     * Tasks in flight per token; an entry is removed when its task completes or is unloaded.
     */
    private final Map<String, OrderStatusLoadTask> orderStatusTasks = Maps.newHashMap();
    /**
     * Last successful list per token; a failed load removes the entry instead of keeping stale
     * data.
     */
    private final Map<String, List<OrderStatus>> orderStatusResults = Maps.newHashMap();
    private final XplatTradeConverter xplatTradeConverter = new XplatTradeConverter();
    /**
     * setTransactionHistoryItems replaces this reference, and unloadHistory clears whichever list
     * is held in place, so callers that kept the same list see it emptied.
     */
    private ArrayList<TransactionHistoryItem> transactionHistoryItems = new ArrayList<>();
    private Context mContext;

    // package private constructor
    OrderManager() {
    }

    /**
     * The context is stored only on the first call; later calls with another context are ignored.
     */
    synchronized void initialize(Context context) {
        if (!initialized) {
            Base.subscribe(this);
            initialized = true;
            mContext = context;
        }
    }

    public void validateOrder(TradeRequest tradeRequest, boolean submit) {
        TradeRequest newValidatedRequest = tradeRequest;
        boolean xplatErrorHappens;
        // Read before conversion and reapplied below so the resulting request keeps the caller's
        // value.
        boolean showFractionalPositionDisclaimer = tradeRequest.isShowFractionalPositionDisclaimer();

        // Edit requests wrap the converted request with the client id, server id, order number and
        // time-in-force, and the server order id from the response is passed back into the
        // conversion.
        if (tradeRequest.isEditTradeRequest()) {
            TradeEditOrderRequest request = new TradeEditOrderRequest(
                    tradeRequest.getClientOrderId(),
                    tradeRequest.getServerOrderId(),
                    tradeRequest.getOrderNumber(),
                    tradeRequest.getTifType(),
                    xplatTradeConverter.convertTradeRequestToXplatRequest(tradeRequest)
            );

            TradeEditOrderRequestBuilderResponse response = ApiFactory.getInstance().getXplatApi().buildTradeRulesEditOrderRequest(request);

            // On an xplat error the user sees a toast and newValidatedRequest stays the caller's
            // request, so the fail event carries that request's own error message.
            if (response.getError() != null) {
                xplatErrorHappens = true;
                Base.toastLong(response.getError().getError());
            } else {
                xplatErrorHappens = false;
                newValidatedRequest = xplatTradeConverter.convertXplatToTradeRequestClient(
                        response.getTradeEditOrderResponse().getTradeOrderResponse(),
                        response.getTradeEditOrderResponse().getServerOrderId(),
                        tradeRequest.isForceResetTradeFields());
            }

        } else {
            TradeOrderRequestBuilderResponse response = ApiFactory.getInstance().getXplatApi().buildTradeRulesOrderRequest(
                    xplatTradeConverter.convertTradeRequestToXplatRequest(tradeRequest)
            );

            if (response.getError() != null) {
                xplatErrorHappens = true;
                Base.toastLong(response.getError().getError());
            } else {
                xplatErrorHappens = false;
                newValidatedRequest = xplatTradeConverter.convertXplatToTradeRequestClient(
                        response.getTradeOrderResponse(),
                        tradeRequest.isForceResetTradeFields());
            }
        }

        newValidatedRequest.setShowFractionalPositionDisclaimer(
                showFractionalPositionDisclaimer);

        // Only the success event forwards the submit flag to listeners.
        XplatTradeValidationEvent xplatTradeValidationEvent = xplatErrorHappens ?
                XplatTradeValidationEvent.fail(newValidatedRequest.getErrorMessage()) :
                XplatTradeValidationEvent.success(newValidatedRequest, submit);
        Base.postEvent(xplatTradeValidationEvent);
    }

    /**
     * Perform pre-submission validation and return an error message if necessary
     *
     * @param tradeRequest the trade request
     * @return null if submission can proceed or an error message if it should not
     */
    public String preSubmitValidation(TradeRequest tradeRequest) {
        // Checks run in order: a missing symbol or a future symbol returns its single message at
        // once, while the fund message and the request's own error message are combined. For
        // example, a non-option fund request whose error message is "Bad qty" yields "Mutual funds
        // cannot be traded.\nBad qty".
        StringBuilder errors = new StringBuilder();
        Symbol symbol = tradeRequest.getOrderLeg1().getSymbol();
        if (symbol == null) {
            // a quote was not found on this symbol, warn before sending order:
            return errors.append("Quote not available.").toString();
        }
        if (SymbolUtils.getSymbolType(symbol.getSymbol()) == SymbolUtils.FUTURE) {
            return errors.append("Futures cannot be traded.").toString();
        }
        // Applies only to non-option requests; a TYPE_FUND quote yields the mutual-fund message.
        if (!tradeRequest.isOption() && symbol.getQuote().getQuoteType() == Quote.TYPE_FUND) {
            errors.append("Mutual funds cannot be traded.");
        }

        if (!Strings.isNullOrEmpty(tradeRequest.getErrorMessage())) {
            if (errors.length() > 0) {
                errors.append('\n');
            }
            errors.append(tradeRequest.getErrorMessage());
        }

        // An empty builder maps to null, which the contract above treats as permission to submit.
        return errors.length() == 0 ? null : errors.toString();
    }

    public void submitXplatOrder(TradeRequest tradeRequest) {
        // The server order id travels separately from the converted request.
        TradeOrderRequest request = xplatTradeConverter.convertTradeRequestToXplatRequest(tradeRequest);
        ApiFactory.getInstance().getXplatApi().submitTradeRequest(
                request,
                tradeRequest.getServerOrderId()
        );
    }

    public void saveTrade(TradeRequest tradeRequest) {
        TradeOrderRequest tradeOrderRequest = xplatTradeConverter.convertTradeRequestToXplatRequest(tradeRequest);
        ApiFactory.getInstance().getXplatApi().saveTradeRequest(tradeOrderRequest);
    }

    /**
     * A null token reads the ORDERS_RESULTS entry; the result is null until a load for that token
     * has succeeded, and during a reload the previous list is still returned.
     */
    public List<OrderStatus> getOrderStatus(String token) {
        if (token == null) {
            token = ORDERS_RESULTS;
        }
        return orderStatusResults.get(token);
    }

    public interface Searcher {
        String getQuery();
    }

    /**
     * Any running task for the same token is cancelled and dropped before the new one is
     * registered, so the map holds at most one task per token. The resolved token is returned so
     * callers passing null learn the key to use with getOrderStatus.
     */
    public String loadOrderStatus(String token, LoginSession.Account account,
                                  String orderId, int statusDays, String symbol) {
        if (token == null) {
            token = ORDERS_RESULTS;
        }
        OrderStatusLoadTask task = orderStatusTasks.get(token);
        if (task != null) {
            task.cancel(true);
            orderStatusTasks.remove(token);
        }

        task = new OrderStatusLoadTask(token, account, orderId, statusDays, symbol);
        orderStatusTasks.put(token, task);
        task.exec();

        return token;
    }

    /**
     * Stops the token's task, if any, and forgets its stored results.
     */
    public void unloadOrders(String token) {
        OrderStatusLoadTask task = orderStatusTasks.remove(token);
        if (task != null) {
            task.cancel(true);
        }
        orderStatusResults.remove(token);
    }

    public void unloadOrders() {
        // Iterates over a copy of the keys because unloadOrders(key) removes entries from
        // orderStatusTasks during the loop.
        for (String key : new ArrayList<>(orderStatusTasks.keySet())) {
            try {
                unloadOrders(key);
            } catch (Exception ignore) {
            }
        }
        // Also clears results for tokens that had no running task and so were not visited above.
        orderStatusResults.clear();
    }

    public ArrayList<TransactionHistoryItem> getTransactionHistoryItems() {
        return transactionHistoryItems;
    }

    public void setTransactionHistoryItems(ArrayList<TransactionHistoryItem> transactionHistoryItems) {
        this.transactionHistoryItems = transactionHistoryItems;
    }

    public void unloadHistory() {
        transactionHistoryItems.clear();
    }

    public void flattenOrderCancel(OrderStatus order) {

        // The DELETE target is built from the order's account id and order id, appended to the
        // "daccount_access" service URL.
        String path = "/v3/accounts/" + order.getOrder().getAccountId() + "/orders/" + order.getOrder().getId();

        String url = XplatCoreLib.getXplatCore().getServiceUrl("daccount_access") + path;


        // Created on the calling thread so the toasts below, posted from worker threads, run on
        // that thread's looper.
        Handler handler = new Handler();
        new Thread(() -> {
            HttpURLConnection urlConnection = null;
            try {
                FlattenOrderCancelUtils flattenOrderCancelUtils = new FlattenOrderCancelUtils();
                String jwtToken = flattenOrderCancelUtils.getAccessToken();
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestMethod("DELETE");
                urlConnection.setRequestProperty("Authorization", "Bearer " + jwtToken);
                InstrumentationCallbacks.

                        requestAboutToBeSent(urlConnection);

                // If reading the status fails, the error is reported to instrumentation and
                // rethrown to the outer catch, which only prints the stack trace; no toast is
                // shown in that case.
                int responseCode = 0;
                try {
                    responseCode = urlConnection.getResponseCode();
                    InstrumentationCallbacks.requestHarvestable(urlConnection);
                } catch (IOException e) {
                    InstrumentationCallbacks.networkError(urlConnection, e);
                    throw e;
                }

                // A 200 means the cancel was accepted, so a second thread repeats the DELETE and
                // reads the body to confirm the final state.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    handler.post(() -> {
                        Base.toastLong("The order was submitted for cancellation. Please check its status.");
                    });
                    new Thread(() -> {
                        HttpURLConnection urlConnection1 = null;
                        try {
                            FlattenOrderCancelUtils flattenOrderCancelUtils1 = new FlattenOrderCancelUtils();
                            String jwtToken1 = flattenOrderCancelUtils1.getAccessToken();
                            urlConnection1 = (HttpURLConnection) new URL(url).openConnection();
                            urlConnection1.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            urlConnection1.setRequestMethod("DELETE");
                            urlConnection1.setRequestProperty("Authorization", "Bearer " + jwtToken1);
                            StringBuilder sb1 = new StringBuilder();
                            InputStream inputStream1 = new BufferedInputStream(InstrumentationCallbacks.
                                    getInputStream(urlConnection1));
                            BufferedReader bufferedReader1 = new BufferedReader(new InputStreamReader(inputStream1));
                            for (String line; (line = bufferedReader1.readLine()) != null; ) {
                                sb1.append(line);
                            }

                            // A body containing this phrase means the repeat was rejected because
                            // the order is already CANCELED, which is taken as confirmation; any
                            // other body is reported as a problem.
                            if (sb1.toString().contains("CANCELED cannot be canceled")) {
                                handler.post(() -> {
                                    Base.toastLong("The order cancellation was successful.");
                                });

                            } else {
                                handler.post(() -> {
                                    Base.toastLong("There was a problem cancelling the order.");
                                });
                            }
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        } finally {
                            if (urlConnection1 != null) {
                                urlConnection1.disconnect();

                            }

                        }
                    }).start();

                } else {
                    // Any non-200 status from the first DELETE is reported as a failed cancel.
                    handler.post(() -> {
                        Base.toastLong("Order cancel unsuccessful!");
                    });
                }
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }).start();
    }

    public void cancelOrder(OrderStatus order) {
        // Flatten orders go through the direct REST DELETE flow above; all others use the edge API
        // cancel task.
        if (order.isFlatten()) {
            flattenOrderCancel(order);
        } else {
            new OrderCancelTask(order).exec();
        }
    }

    public void deleteOrder(OrderStatus order) {
        new OrderDeleteTask(order).exec();
    }

    @Subscribe
    public void onLogin(LoginEvent loginEvent) {
        // Failed logins skip building trade rules.
        if (loginEvent.isError()) {
            return;
        }

        // call into core lib to build trade rules
        ApiFactory.getInstance().getXplatApi().buildTradeRules();

    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        unloadOrders();
        unloadHistory();
    }

    /**
     * Guava Function adapter, applied in the load task's stream through a method reference.
     */
    private static final Function<OrderStatusListDO.StatusDO, OrderStatus> toOrderStatus
            = new Function<OrderStatusListDO.StatusDO, OrderStatus>() {
        @Override
        public OrderStatus apply(OrderStatusListDO.StatusDO statusDO) {
            return new OrderStatus(statusDO);
        }
    };


    /**
     * Saved orders take the account id from the response rather than from the requesting account.
     */
    private static java.util.function.Function<SavedOrdersDO.SavedOrderDO, OrderStatus>
    toSavedOrderStatus(final String accountId) {
        return sodo -> new OrderStatus.SavedOrder(sodo, accountId);
    }

    /**
     * Matches a transaction by the part of its symbol before the first underscore, so "AAPL_123"
     * and "AAPL" both match "AAPL"; null transactions or symbols never match.
     */
    private static Predicate<HistoryDO.TransactionDO> historySymbolFilter(final String symbol) {
        return tdo -> {
            if (tdo != null && tdo.symbol != null) {
                final String tsymbol = tdo.symbol;
                final int underscoreIndex = tsymbol.indexOf('_');
                final String inferredSymbol = underscoreIndex != -1 ? tsymbol.substring(0, underscoreIndex) : tsymbol;
                return inferredSymbol.equals(symbol);
            }
            return false;
        };
    }

    /**
     * Runs the order-status fetch for one token and account, with its result published in
     * onPostExecute. getQuery builds a key such as "OS:<domain id>:30" for a 30-day request.
     */
    private class OrderStatusLoadTask extends AsyncTask<String, Void, Result<List<OrderStatus>>> implements Searcher {
        private final String token;
        private final LoginSession.Account account;
        private final String orderId;
        private final int days;
        private final String symbol;

        public OrderStatusLoadTask(String token, LoginSession.Account account, String orderId, int days, String symbol) {
            this.token = token;
            this.account = account;
            this.orderId = orderId;
            this.days = days;
            this.symbol = symbol;
        }

        @Override
        public String getQuery() {
            return "OS:" + account.getCDDomainId() + ":" + days;
        }

        @Override
        protected Result<List<OrderStatus>> doInBackground(String... params) {
            try {
                List<OrderStatus> orderStatusList = null;
                // The saved-orders list is reversed in place before mapping, so entries appear in
                // the opposite order of the response.
                if (token.equals(OrderManager.SAVED_ORDERS_RESULTS)) {
                    final SavedOrdersDO savedOrders =
                            ApiFactory.getInstance().getEdgeApi().getSavedOrders(account.getId());
                    if (savedOrders != null && savedOrders.orders != null) {
                        Collections.reverse(savedOrders.orders);
                        orderStatusList = savedOrders.orders.stream()
                                .map(toSavedOrderStatus(savedOrders.accountId))
                                .collect(Collectors.toList());
                    }
                } else {
                    final OrderStatusListDO orderStatusListDO = getOrderStatusListDO();
                    if (orderStatusListDO != null && orderStatusListDO.orderStatusList != null) {
                        orderStatusList = orderStatusListDO.orderStatusList.stream()
                                .map(OrderManager.toOrderStatus::apply)
                                .collect(Collectors.toList());
                    }
                }
                // A missing response or missing list becomes an error Result, so listeners see a
                // message rather than a null list; only ApiError is caught here.
                if (orderStatusList == null) {
                    Log.e(TAG, "API data issue");
                    return new Result<>(
                            new ApiError("API data issue", "Order status list is missing in the API response"));
                }
                return new Result<>(orderStatusList);
            } catch (ApiError error) {
                Log.e(TAG, "Error loading order status", error);
                return new Result<>(error);
            }
        }

        /**
         * Remote config chooses the backend: the digs API fetches a single order when an orderId
         * is given and otherwise a list by days, while the edge API takes both values in one call.
         */
        private OrderStatusListDO getOrderStatusListDO() throws ApiError {
            if (MyFirebaseRemoteConfig.useDigsOrderStatus()) {
                if (Strings.isNullOrEmpty(orderId)) {
                    return ApiFactory.getInstance().getDigsApi().getOrderStatuses(account.getId(), days);
                } else {
                    return ApiFactory.getInstance().getDigsApi().getOrderStatus(account.getId(), orderId);
                }
            }
            return ApiFactory.getInstance().getEdgeApi().getOrderStatuses(account.getId(), orderId, days);
        }

        @Override
        protected void onPostExecute(Result<List<OrderStatus>> result) {
            String error = null;
            // Removing the entry on error makes getOrderStatus return null instead of an older
            // list.
            if (result.hasError()) {
                orderStatusResults.remove(token);
                error = result.error.getMessage();
            } else {
                orderStatusResults.put(token, result.data);
            }

            // The event is posted before the task is removed from orderStatusTasks.
            Base.postEvent(new OrderStatusEvent(token, error));
            orderStatusTasks.remove(token);
        }
    }

    private class OrderDeleteTask extends AsyncTask<Void, Void, Result<Boolean>> {
        private final OrderStatus status;

        public OrderDeleteTask(OrderStatus status) {
            this.status = status;
        }

        @Override
        protected Result<Boolean> doInBackground(Void... params) {
            try {
                boolean success = ApiFactory.getInstance().getEdgeApi().deleteSavedTrade(
                        status.getOrder().getAccountId(), status.getOrder().getId());
                return new Result<>(success);
            } catch (ApiError error) {
                Log.e(TAG, "Error deleting order", error);
                return new Result<>(error);
            }
        }

        @Override
        protected void onPostExecute(Result<Boolean> result) {
            Boolean success = result.data;
            String message = null;
            OrderDeleteEvent orderDeleteEvent = null;
            // Three outcomes: an API error, a call that reports false, or success; only success
            // posts a success event, and each outcome shows a toast.
            if (result.hasError()) {
                message = "Unable to delete saved order: " + result.error.getMessage();
                orderDeleteEvent = OrderDeleteEvent.fail(success);
            } else if (success) {
                orderDeleteEvent = OrderDeleteEvent.success(success);
                message = "Saved order deleted";
            } else {
                orderDeleteEvent = OrderDeleteEvent.fail(success);
                message = "Unable to delete saved order.";
            }

            Base.toastLong(message);
            Base.postEvent(orderDeleteEvent);
        }
    }

    private class OrderCancelTask extends AsyncTask<Void, Void, Result<OrderCancelResultDO>> {
        private final OrderStatus status;

        public OrderCancelTask(OrderStatus status) {
            this.status = status;
        }

        @Override
        protected Result<OrderCancelResultDO> doInBackground(Void... params) {
            try {
                OrderCancelResultDO orderCancelResult = ApiFactory.getInstance().getEdgeApi()
                        .cancelTrade(status.getOrder().getAccountId(), status.getOrder().getId());
                return new Result<>(orderCancelResult);
            } catch (ApiError error) {
                Log.e(TAG, "Error canceling order", error);
                return new Result<OrderCancelResultDO>(error);
            }
        }

        @Override
        protected void onPostExecute(Result<OrderCancelResultDO> result) {
            OrderCancelResultDO orderCancelResult = result.data;
            String message = null;
            OrderCancelEvent orderCancelEvent = null;
            // A call can succeed yet carry an error in order.error, which is treated as a failure;
            // on success the server's own message is shown as the toast.
            if (result.hasError()) {
                message = "Unable to delete saved trade: " + result.error.getMessage();
                orderCancelEvent = OrderCancelEvent.fail(result.error.getMessage());
            } else if (Strings.isNullOrEmpty(orderCancelResult.order.error)) {
                message = orderCancelResult.order.message;
                orderCancelEvent = OrderCancelEvent.success(orderCancelResult.order.orderId, orderCancelResult);
            } else {
                message = orderCancelResult.order.error;
                orderCancelEvent = OrderCancelEvent.fail(orderCancelResult.order.error);
            }

            Base.toastLong(message);
            Base.postEvent(orderCancelEvent);
        }
    }

}
