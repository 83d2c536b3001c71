/*
 * Validates order requests and turns them into the API's order string of key=value pairs joined by
 * "~". The two static configure methods load state definitions into the shared OrderStates
 * singleton, which each OrderStateMachine built during validation reads, so configuration has to
 * run before validation can find any start state. validateOrderService checks for a first leg,
 * sets the strategy type through OrderStrategyFinder, then walks the state machine, and any
 * exception becomes an invalid flag and a message on the request. createValidApiOrderString reads
 * the request's fields and maps display labels to API values through the apiValues table.
 */
package com.soltevan.dsl;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Validates orders and builds the API order string.
 *
 */
public class OrderService {

    // A static variable that holds a HashMap that maps parameter values to API
    // values.
    private static HashMap<String, String> apiValues = new HashMap<String, String>();

    static {
        // Lookups in this map are exact and case-sensitive, unlike the equalsIgnoreCase checks
        // elsewhere, so a label written in other casing, such as "Ext PM" instead of "Ext Pm",
        // gets null, and that null is appended to the output as the text "null".
        apiValues.put("Buy", "buy");
        apiValues.put("Sell", "sell");
        apiValues.put("Buy To Cover", "buytocover");
        apiValues.put("Sell Short", "sellshort");
        apiValues.put("Buy To Open", "buytoopen");
        apiValues.put("Buy To Close", "buytoclose");
        apiValues.put("Sell To Open", "selltoopen");
        apiValues.put("Sell To Close", "selltoclose");
        apiValues.put("Limit", "limit");
        apiValues.put("Market", "market");
        apiValues.put("Stop Limit", "stop_limit");
        apiValues.put("Stop Market", "stop_market");
        apiValues.put("Trailing Stop $", "tstopdollar");
        apiValues.put("Trailing Stop %", "tstoppercent");
        apiValues.put("Net Debit", "net_debit");
        apiValues.put("Net Credit", "net_credit");
        apiValues.put("Day", "day");
        apiValues.put("MOC", "moc");
        apiValues.put("Day+EXT", "day_ext");
        apiValues.put("GTC", "gtc");
        apiValues.put("GTC+Ext", "gtc_ext");
        apiValues.put("Ext AM", "am");
        apiValues.put("Ext Pm", "pm");
        apiValues.put("None", "none");
        apiValues.put("FOK", "fok");
        apiValues.put("AON", "aon");
        apiValues.put("DNR", "dnr");
        apiValues.put("AON_DNR", "aon_dnr");
        apiValues.put("Smart", "auto");
        apiValues.put("CBOE", "cboe");
        apiValues.put("PHLX", "phlx");
        apiValues.put("AMEX", "amex");
        apiValues.put("ISE", "ise");
        apiValues.put("BOX", "box");
        apiValues.put("NYSE", "nyse");
        apiValues.put("NASDAQ", "nasdaq");
        apiValues.put("BATS", "bats");
    }

    /**
     * Configures the state machine using an order states JSON file.
     *
     * @param path.
     *            input JSON file
     */
    public static void configureStateMachineFromFilePath(final String path) {
        // Each loaded state is stored under its current state key, so loading a second file adds
        // states and replaces those with the same key.
        OrderStates.getInstance().loadOrderStatesFromFile(path);
    }

    /**
     * Configures the state machine using order states read from a stream.
     *
     * @param fileIs
     *            containing order states in json
     */
    public static void configureStateMachineForInputStream(
            final InputStream fileIs) {
        // The loader closes the stream when it has read it, so the caller should not reuse it.
        OrderStates.getInstance().loadOrderStatesFromInputStream(fileIs);
    }

    /**
     * Validates an order stored in an OrderRequest object.
     *
     * @param request
     *            an object containing the order to be validated
     * @return the request object that was validated
     */
    public OrderRequest validateOrderService(final OrderRequest request) {

        // A new machine is made per call, but all instances share the state map held by the
        // OrderStates singleton.
        OrderStateMachine orderStateMachine = new OrderStateMachine();

        // This sets isValid to true when a first leg exists. It leaves isValid unchanged and only
        // sets a message when the leg is missing.
        Boolean valid = validateMinimumParameters(request);
        try {
            // Returning here means an order without a first leg never reaches strategy detection
            // or the state machine.
            if (!valid) {
                return request;
            }


            // The strategy must be set first because validateOrderRequest picks its start state
            // from it. An unsupported leg count or asset code throws here and is handled by the
            // catch below.
            OrderStrategyFinder.populateOrderStrategy(request);
            orderStateMachine.validateOrderRequest(request);
        } catch (Exception ex) {
            // Any exception becomes a prefixed message, for example "THIS ORDER IS NOT VALID:
            // Strategy not supported".
            request.setIsValid(false);
            request.setErrorMessage("THIS ORDER IS NOT VALID: "+ ex.getMessage());
            return request;
        }

        return request;
    }

    public Boolean validateMinimumParameters(OrderRequest request) {
        if (request.getOrderLeg1() != null) {
            request.setIsValid(true);
        } else {
            request.setErrorMessage("Needs at least one leg");
            return false;
        }
        return true;
    }

    /**
     * For example, an equity Limit order with client id 7, order number 0, activation price 0, tif
     * "Day", price 12.5, no instruction or routing, quantity 10, action "Buy", symbol ABC and
     * account A gives
     * "clientorderid=7~expire=day~price=12.5000~ordtype=limit~quantity=10~action=buy~symbol=ABC~accountid=A".
     */
    public static String createValidApiOrderString(final OrderRequest order) {
        StringBuilder validApiContent = new StringBuilder();
        validApiContent.append("clientorderid=" + order.getClientOrderId() + "~");
        // An order number of 0 leaves orderid out entirely.
        if (order.getOrderNumber() != 0) {
            validApiContent.append(
                    "orderid=" + order.getOrderNumber() + "~");
        }
        // An activation price is sent only for order types other than Limit, Market and the two
        // trailing stops. For example, a Stop Limit equity order with 10 is written as
        // "actprice=10.0000".
        if (order.getActivationPrice() > 0 && !order.getOrderType()
                .equalsIgnoreCase("Limit")
                && !order.getOrderType().equalsIgnoreCase(
                "Market")
                && !order.getOrderType().equalsIgnoreCase(
                "Trailing Stop %")
                && !order.getOrderType().equalsIgnoreCase(
                "Trailing Stop $")) {
            // Equity uses four decimals and every other strategy uses two. The value is cast to
            // float before formatting, and Locale.US keeps "." as the decimal separator.
            String actprice = order.getOrderStrategyType().equalsIgnoreCase(
                    "equity") ? String.format(Locale.US, "%.4f",
                    (float) order.getActivationPrice()) : String.format(Locale.US,
                    "%.2f", (float) order.getActivationPrice());
            validApiContent.append("actprice=" + actprice + "~");
        }
        if (order.getTifType() != null) {
            validApiContent.append(
                    "expire=" + apiValues.get(order.getTifType()) + "~");
        }
        // "GTC" and "GTC+Ext" write exday, exmonth and exyear only when all three are positive.
        if (order.getTifType() != null
                && (order.getTifType().equalsIgnoreCase("GTC")
                || order.getTifType().equalsIgnoreCase(
                "GTC+Ext"))
                && order.getGTDDay() > 0 && order.getGTDMonth() > 0
                && order.getGTDYear() > 0) {
            validApiContent.append(
                    "exday=" + order.getGTDDay() + "~");
            validApiContent.append(
                    "exmonth=" + order.getGTDMonth() + "~");
            validApiContent.append(
                    "exyear=" + order.getGTDYear() + "~");
        }

        // The sign is dropped, so -1.25 on an option order is written as "price=1.25". No price is
        // written for Market, Stop Market or either trailing stop.
        double price = Math.abs(order.getPrice());
        if (price > 0 && !order.getOrderType().equalsIgnoreCase(
                "Market")
                && !order.getOrderType().equalsIgnoreCase(
                "Stop Market")
                && !order.getOrderType().equalsIgnoreCase(
                "Trailing Stop $")
                && !order.getOrderType().equalsIgnoreCase(
                "Trailing Stop %")) {
            String priceString = order.getOrderStrategyType().equalsIgnoreCase(
                    "equity") ? String.format(Locale.US, "%.4f",
                    (float) price) : String.format(Locale.US,
                    "%.2f", (float) price);
            validApiContent.append("price="
                    + priceString + "~");
        }

        if (order.getInstructionType() != null) {
            validApiContent.append(
                    "spinstructions=" + apiValues.get(order.getInstructionType()) + "~");
        }
        if (order.getRoutingType() != null) {
            validApiContent.append(
                    "routing=" + apiValues
                            .get(order.getRoutingType()) + "~");
        }
        if (order.getOrderType() != null) {
            validApiContent.append(
                    "ordtype=" + apiValues.get(order.getOrderType()) + "~");
        }

        // For equityOption the first quantity comes from the equity leg and quantity2 from leg 2.
        // Every other strategy, optionOption included, sends only leg 1's quantity.
        if (order.getOrderStrategyType().equalsIgnoreCase("equityOption")) {
            validApiContent.append(
                    "quantity=" + order.getEquityLeg().getQuantity() + "~");
            validApiContent.append(
                    "quantity2=" + order.getOrderLeg2().getQuantity() + "~");
        } else {
            validApiContent.append(
                    "quantity=" + order.getOrderLeg1().getQuantity() + "~");
        }

        // The trailing amount is appended with the double's default toString and no fixed
        // precision, so 0.5 gives "tsparam=0.5". It is left out when the amount is zero or below.
        if (order.getOrderType().equalsIgnoreCase(
                "Trailing Stop $")) {
            if (order.getTstopDollar() > 0) {
                validApiContent.append("tsparam="
                        + order.getTstopDollar() + "~");

            }
        }

        if (order.getOrderType().equalsIgnoreCase(
                "Trailing Stop %")) {
            if (order.getTstopPercent() > 0) {
                validApiContent.append("tsparam="
                        + order.getTstopPercent() + "~");

            }
        }

        // Action and symbol always come from leg 1. Leg 2 is written only for the two-leg
        // strategies below.
        if (order.getOrderLeg1().getActionType() != null) {
            validApiContent.append(
                    "action=" + apiValues.get(order.getOrderLeg1().getActionType()) + "~");
        }

        if (order.getOrderLeg1().getSymbol() != null) {
            validApiContent.append(
                    "symbol=" + order.getOrderLeg1().getSymbol() + "~");
        }

        if (order.getOrderStrategyType().equalsIgnoreCase("equityOption")
                || order.getOrderStrategyType().equalsIgnoreCase("optionOption")) {
            if (order.getOrderLeg2() != null) {
                validApiContent.append("action2="
                        + (apiValues.get(order.getOrderLeg2().getActionType())) + "~");
                if (order.getOrderLeg2().getSymbol() != null) {
                    String symbol2 = order.getOrderLeg2().getSymbol();
                    validApiContent.append("symbol2=" + symbol2 + "~");
                }
            }
        }
        // The account id is always last and has no trailing "~".
        validApiContent.append("accountid=" + order.getAccountId());
        return validApiContent.toString();
    }

}
