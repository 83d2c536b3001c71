package com.bralador.xplat.standin;

import com.bralador.xplat.core.AssetSubType;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.BinaryOptionChainResponse;
import com.bralador.xplat.core.CallbackSaveTradeRequest;
import com.bralador.xplat.core.CallbackSubmitTradeRequest;
import com.bralador.xplat.core.CallbackTradeFinder;
import com.bralador.xplat.core.EquityQuote;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.LegType;
import com.bralador.xplat.core.LevelTwoType;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.OptionChain;
import com.bralador.xplat.core.OptionPairs;
import com.bralador.xplat.core.OptionQuote;
import com.bralador.xplat.core.OptionSeriesMonthInfo;
import com.bralador.xplat.core.OptionSeriesMonths;
import com.bralador.xplat.core.OrderAction;
import com.bralador.xplat.core.OrderLeg;
import com.bralador.xplat.core.OrderType;
import com.bralador.xplat.core.PlData;
import com.bralador.xplat.core.PlDataPoint;
import com.bralador.xplat.core.PutCallIndicator;
import com.bralador.xplat.core.Quote;
import com.bralador.xplat.core.SaveTradeResponse;
import com.bralador.xplat.core.Side;
import com.bralador.xplat.core.StrategyChainBuilderResponse;
import com.bralador.xplat.core.StrategyChainFilterResponse;
import com.bralador.xplat.core.StrategyChainNode;
import com.bralador.xplat.core.StrategyChainParentNode;
import com.bralador.xplat.core.StrategyIcon;
import com.bralador.xplat.core.StrategyIconDescription;
import com.bralador.xplat.core.StrategyType;
import com.bralador.xplat.core.SubmitTradeResponse;
import com.bralador.xplat.core.TradeEditOrderRequest;
import com.bralador.xplat.core.TradeEditOrderRequestBuilderResponse;
import com.bralador.xplat.core.TradeEditOrderResponse;
import com.bralador.xplat.core.TradeFinderQueryWrapper;
import com.bralador.xplat.core.TradeFinderResponse;
import com.bralador.xplat.core.TradeOrderFieldOptions;
import com.bralador.xplat.core.TradeOrderFieldType;
import com.bralador.xplat.core.TradeOrderRequest;
import com.bralador.xplat.core.TradeOrderRequestBuilderResponse;
import com.bralador.xplat.core.TradeOrderResponse;
import com.bralador.xplat.core.TradeTicketVisibilityFields;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native core's TradingApi (see StandInCore), written by the trading part.
 *
 * <p>Trade rules (buildTradeRulesOrderRequest / buildTradeRulesEditOrderRequest): the request comes
 * back with its legs' quotes (from StandInQuoteApi, i.e. the stand-in server), the order types,
 * durations, instructions and leg actions the ticket may offer, what the ticket shows for the
 * order type, net bid/ask/mid, the estimated total, the date a GTC order stands until (180 days)
 * and, for a request that can't be placed, its error message (isValid false): a quantity that is
 * not above zero, a missing limit or stop price,
 * a stop limit whose stop is on the wrong side of its limit. The app shows that message and
 * refuses to go on (OrderManager.preSubmitValidation).
 *
 * <p>Submit: the order is POSTed to the server's {svc:orders}/v1/accounts/{accountId}/orders
 * ({symbol, instruction, quantity, orderType, price, stopPrice, duration}); a multi-leg order is
 * one order at its net price (orderType NET_DEBIT, NET_CREDIT or MARKET) whose orderLegs are its
 * legs ({symbol, instruction, quantity}), named by its strategy. A submit naming an open order of
 * the account (the edit's server order id, passed as streamerTransactionId) cancels that order
 * first, as a replace. Saved orders are POSTed to {svc:orders}/v1/accounts/{accountId}/savedorders
 * (listed by the edge SavedOrders call), a leg at a time, and kept in memory (getSavedOrders).
 *
 * <p>Strategies: the type of a set of legs, its label and icon, the strategy chain of a symbol
 * (single, vertical, straddle, strangle, calendar, covered call, protective put) from
 * StandInQuoteApi's option chain, and the profit and loss points of legs.
 */
public class StandInTradingApi extends com.bralador.xplat.core.TradingApi {
    static final List<String> EQUITY_ORDER_TYPES = Arrays.asList("Market", "Limit", "Stop Market", "Stop Limit",
            "Trailing Stop $", "Trailing Stop %");
    static final List<String> OPTION_ORDER_TYPES = Arrays.asList("Market", "Limit", "Stop Market", "Stop Limit");
    static final List<String> SPREAD_ORDER_TYPES = Arrays.asList("Net Debit", "Net Credit", "Market");
    static final List<String> EQUITY_DURATIONS = Arrays.asList("Day", "GTC", "GTD", "Day+EXT", "GTC+EXT");
    static final List<String> OPTION_DURATIONS = Arrays.asList("Day", "GTC", "GTD");
    static final List<String> INSTRUCTIONS = Arrays.asList("None", "All or None");
    static final List<String> ROUTES = Arrays.asList("Smart");
    static final List<String> EQUITY_ACTIONS = Arrays.asList("Buy", "Sell", "Buy To Cover", "Sell Short");
    static final List<String> OPTION_ACTIONS = Arrays.asList("Buy To Open", "Sell To Open", "Buy To Close", "Sell To Close");

    protected final StandInCore core;
    protected final List<TradeOrderRequest> savedOrders = new CopyOnWriteArrayList<>();
    protected final List<String> submittedOrderIds = new CopyOnWriteArrayList<>();

    public StandInTradingApi(@Nonnull StandInCore core) {
        this.core = core;
    }

    /** The orders saved so far, oldest first. */
    public List<TradeOrderRequest> getSavedOrders() {
        return new ArrayList<>(savedOrders);
    }

    /** The server's ids of the orders submitted so far, oldest first. */
    public List<String> getSubmittedOrderIds() {
        return new ArrayList<>(submittedOrderIds);
    }

    StandInQuoteApi quotes() {
        return (StandInQuoteApi) core.getQuoteApi();
    }

    // ---------------------------------------------------------------------------------------
    // labels

    @Nonnull
    @Override
    public String getStrategyLabel(@Nonnull StrategyType strategyType) {
        switch (strategyType) {
            case STRATEGY_STOCK: return "Stock";
            case STRATEGY_LONG_CALL: case STRATEGY_LONG_PUT: case STRATEGY_SHORT_CALL: case STRATEGY_SHORT_PUT: return "Single";
            case STRATEGY_VERTICAL_CALL: case STRATEGY_VERTICAL_PUT: case STRATEGY_BULL_CALL: case STRATEGY_BULL_PUT:
            case STRATEGY_BEAR_CALL: case STRATEGY_BEAR_PUT: return "Vertical";
            case STRATEGY_CALL_CALENDAR: case STRATEGY_PUT_CALENDAR: case STRATEGY_LONG_CALENDAR_CALL:
            case STRATEGY_SHORT_CALENDAR_CALL: case STRATEGY_LONG_CALENDAR_PUT: case STRATEGY_SHORT_CALENDAR_PUT: return "Calendar";
            case STRATEGY_CALL_DIAGONAL: case STRATEGY_PUT_DIAGONAL: case STRATEGY_DIAGONAL_BULL_CALL: case STRATEGY_DIAGONAL_BULL_PUT:
            case STRATEGY_DIAGONAL_BEAR_CALL: case STRATEGY_DIAGONAL_BEAR_PUT: return "Diagonal";
            case STRATEGY_STRADDLE: case STRATEGY_LONG_STRADDLE: case STRATEGY_SHORT_STRADDLE: return "Straddle";
            case STRATEGY_STRANGLE: case STRATEGY_LONG_STRANGLE: case STRATEGY_SHORT_STRANGLE: return "Strangle";
            case STRATEGY_COVERED_CALL: case STRATEGY_CUSTOM_COVERED_CALL: return "Covered Call";
            case STRATEGY_PROTECTIVE_PUT: case STRATEGY_CUSTOM_PROTECTIVE_PUT: return "Protective Put";
            case STRATEGY_COLLAR: return "Collar";
            case STRATEGY_INVALID: return "";
            default: return "Custom";
        }
    }

    @Nonnull
    @Override
    public String getStrategyIcon(@Nonnull StrategyType strategyType) {
        switch (strategyType) {
            case STRATEGY_LONG_CALL: case STRATEGY_PROTECTIVE_PUT: return "long_call_icn";
            case STRATEGY_SHORT_CALL: return "short_call_icn";
            case STRATEGY_LONG_PUT: return "long_put_icn";
            case STRATEGY_SHORT_PUT: case STRATEGY_COVERED_CALL: return "short_put_icn";
            case STRATEGY_VERTICAL_CALL: case STRATEGY_BULL_CALL: case STRATEGY_BULL_PUT: return "vertical_bullish_icn";
            case STRATEGY_VERTICAL_PUT: case STRATEGY_BEAR_CALL: case STRATEGY_BEAR_PUT: return "vertical_bearish_icn";
            case STRATEGY_CALL_CALENDAR: case STRATEGY_PUT_CALENDAR: return "calendar_range_bound_icn";
            case STRATEGY_STRADDLE: case STRATEGY_LONG_STRADDLE: return "straddle_strong_move_icn";
            case STRATEGY_SHORT_STRADDLE: return "straddle_range_bound_icn";
            case STRATEGY_STRANGLE: case STRATEGY_LONG_STRANGLE: return "strangle_strong_move_icn";
            case STRATEGY_SHORT_STRANGLE: return "strangle_range_bound_icn";
            default: return "";
        }
    }

    @Override
    public boolean getShowStrategyDates(@Nonnull StrategyType strategyType) {
        return "Calendar".equals(getStrategyLabel(strategyType)) || "Diagonal".equals(getStrategyLabel(strategyType));
    }

    @Override
    public boolean getShowStrategyIntervals(@Nonnull StrategyType strategyType) {
        return "Vertical".equals(getStrategyLabel(strategyType)) || "Strangle".equals(getStrategyLabel(strategyType))
                || "Diagonal".equals(getStrategyLabel(strategyType));
    }

    static final String[] ACTION_LABELS = {"Buy", "Sell", "Buy To Cover", "Sell Short", "Buy To Open", "Buy To Close",
            "Sell To Open", "Sell To Close"};
    static final OrderAction[] ACTIONS = {OrderAction.BUY, OrderAction.SELL, OrderAction.BUY_TO_COVER, OrderAction.SELL_SHORT,
            OrderAction.BUY_TO_OPEN, OrderAction.BUY_TO_CLOSE, OrderAction.SELL_TO_OPEN, OrderAction.SELL_TO_CLOSE};

    @Nonnull
    @Override
    public OrderAction getActionTypeForLabel(@Nonnull String label) {
        for (int i = 0; i < ACTION_LABELS.length; i++) {
            if (ACTION_LABELS[i].equalsIgnoreCase(label)) return ACTIONS[i];
        }
        return OrderAction.NONE;
    }

    @Nonnull
    @Override
    public String getLabelForActionType(@Nonnull OrderAction actionType) {
        for (int i = 0; i < ACTIONS.length; i++) {
            if (ACTIONS[i] == actionType) return ACTION_LABELS[i];
        }
        return "None";
    }

    static boolean isBuy(OrderAction a) {
        return a == OrderAction.BUY || a == OrderAction.BUY_TO_COVER || a == OrderAction.BUY_TO_OPEN || a == OrderAction.BUY_TO_CLOSE;
    }

    @Override
    public boolean isCloseOrder(@Nonnull ArrayList<OrderLeg> legs) {
        if (legs.isEmpty()) return false;
        for (OrderLeg leg : legs) {
            OrderAction a = leg.getActionType();
            if (a != OrderAction.SELL && a != OrderAction.BUY_TO_COVER && a != OrderAction.BUY_TO_CLOSE && a != OrderAction.SELL_TO_CLOSE) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // strategy of legs

    /** The option of an option symbol (parsed, priced at 0 underlying when no quote is at hand). */
    static OptionQuote option(OrderLeg leg) {
        if (leg.getOptionQuote() != null) return leg.getOptionQuote();
        return StandInQuoteApi.optionQuote(leg.getSymbol(), 1);
    }

    static boolean isOption(OrderLeg leg) {
        return leg.getAssetType() == AssetType.OPTION || leg.getSymbol().indexOf('_') > 0;
    }

    @Nonnull
    @Override
    public StrategyType getStrategyType(@Nonnull ArrayList<OrderLeg> legs) {
        if (legs.size() == 1) {
            OrderLeg leg = legs.get(0);
            if (!isOption(leg)) return StrategyType.STRATEGY_STOCK;
            boolean call = option(leg).getPutCallIndicator() == PutCallIndicator.CALL;
            boolean buy = isBuy(leg.getActionType());
            return call ? (buy ? StrategyType.STRATEGY_LONG_CALL : StrategyType.STRATEGY_SHORT_CALL)
                    : (buy ? StrategyType.STRATEGY_LONG_PUT : StrategyType.STRATEGY_SHORT_PUT);
        }
        if (legs.size() == 2) {
            OrderLeg a = legs.get(0), b = legs.get(1);
            if (isOption(a) != isOption(b)) {
                OrderLeg o = isOption(a) ? a : b;
                return option(o).getPutCallIndicator() == PutCallIndicator.CALL ? StrategyType.STRATEGY_COVERED_CALL
                        : StrategyType.STRATEGY_PROTECTIVE_PUT;
            }
            if (isOption(a)) {
                OptionQuote x = option(a), y = option(b);
                boolean sameType = x.getPutCallIndicator() == y.getPutCallIndicator();
                boolean sameDate = x.getExpirationDate().equals(y.getExpirationDate());
                boolean sameStrike = x.getStrikePrice() == y.getStrikePrice();
                boolean sameSide = isBuy(a.getActionType()) == isBuy(b.getActionType());
                boolean call = x.getPutCallIndicator() == PutCallIndicator.CALL;
                if (sameType && sameDate && !sameStrike && !sameSide) {
                    return call ? StrategyType.STRATEGY_VERTICAL_CALL : StrategyType.STRATEGY_VERTICAL_PUT;
                }
                if (sameType && !sameDate && !sameSide) {
                    if (sameStrike) return call ? StrategyType.STRATEGY_CALL_CALENDAR : StrategyType.STRATEGY_PUT_CALENDAR;
                    return call ? StrategyType.STRATEGY_CALL_DIAGONAL : StrategyType.STRATEGY_PUT_DIAGONAL;
                }
                if (!sameType && sameDate && sameSide) {
                    return sameStrike ? StrategyType.STRATEGY_STRADDLE : StrategyType.STRATEGY_STRANGLE;
                }
            }
        }
        return StrategyType.STRATEGY_CUSTOM;
    }

    // ---------------------------------------------------------------------------------------
    // trade rules

    static TradeOrderFieldOptions options(TradeOrderFieldType type, List<String> values) {
        return new TradeOrderFieldOptions(type, new ArrayList<>(values));
    }

    /** The quotes of the symbols fetched within the last second (the ticket validates on every streamed quote). */
    private final java.util.Map<String, Object[]> recentQuotes = new java.util.concurrent.ConcurrentHashMap<>();

    JSONObject recentQuotes(List<String> symbols) throws Exception {
        String key = String.join(",", symbols);
        Object[] hit = recentQuotes.get(key);
        if (hit != null && System.currentTimeMillis() - (Long) hit[0] < 1000) return (JSONObject) hit[1];
        JSONObject json = quotes().fetchQuotes(symbols);
        recentQuotes.put(key, new Object[] {System.currentTimeMillis(), json});
        return json;
    }

    /** The legs with their quotes filled in from the stand-in server. */
    ArrayList<OrderLeg> quoted(List<OrderLeg> legs) throws Exception {
        List<String> symbols = new ArrayList<>();
        for (OrderLeg leg : legs) symbols.add(leg.getSymbol());
        JSONObject json = recentQuotes(symbols);
        ArrayList<OrderLeg> list = new ArrayList<>();
        for (OrderLeg leg : legs) {
            String underlying = leg.getSymbol().indexOf('_') > 0 ? leg.getSymbol().substring(0, leg.getSymbol().indexOf('_')) : leg.getSymbol();
            JSONObject q = json.optJSONObject(underlying);
            if (q == null) {
                throw new IllegalArgumentException("Symbol " + leg.getSymbol() + " was not found.");
            }
            EquityQuote equity = new EquityQuote(StandInQuoteApi.base(q), q.optDouble("52WeekHigh", 0), q.optDouble("52WeekLow", 0));
            OptionQuote option = isOption(leg) ? StandInQuoteApi.optionQuote(leg.getSymbol(), q.optDouble("lastPrice")) : null;
            AssetType type = option != null ? AssetType.OPTION : AssetType.EQUITY;
            list.add(new OrderLeg(underlying, leg.getSymbol(), leg.getActionType(), leg.getQuantity(), type,
                    leg.getOrderType(), equity, option, leg.getAveragePrice()));
        }
        return list;
    }

    /** The ticket's rules applied to the request. */
    TradeOrderResponse rules(TradeOrderRequest request) throws Exception {
        ArrayList<OrderLeg> legs = quoted(request.getOrderLegs());
        boolean option = false;
        for (OrderLeg leg : legs) option |= leg.getAssetType() == AssetType.OPTION;
        boolean spread = legs.size() > 1;
        List<String> orderTypes = spread ? SPREAD_ORDER_TYPES : option ? OPTION_ORDER_TYPES : EQUITY_ORDER_TYPES;
        String orderType = orderTypes.contains(request.getOrderType()) ? request.getOrderType() : orderTypes.get(spread ? 0 : 1);
        List<String> durations = option ? OPTION_DURATIONS : EQUITY_DURATIONS;
        String tif = durations.contains(request.getTifType()) ? request.getTifType() : "Day";
        String instruction = INSTRUCTIONS.contains(request.getInstructionType()) ? request.getInstructionType() : "None";
        String route = "Smart";

        double[] net = net(legs);
        double netBid = net[0], netAsk = net[1], netMid = net[2];

        boolean limit = orderType.equals("Limit") || orderType.equals("Stop Limit") || orderType.startsWith("Net");
        boolean stop = orderType.equals("Stop Market") || orderType.equals("Stop Limit");
        boolean trailing = orderType.startsWith("Trailing");
        double price = request.getPrice();
        // a ticket without a price of its own starts at the market's price
        if (limit && price <= 0 && !request.getLockPrice()) {
            price = Math.abs(spread ? netMid : isBuy(legs.get(0).getActionType()) ? netAsk : netBid);
        }

        String error = "";
        double quantity = legs.get(0).getQuantity();
        for (OrderLeg leg : legs) {
            if (leg.getQuantity() <= 0) error = "Enter a quantity greater than zero.";
            else if (leg.getAssetType() == AssetType.OPTION && leg.getQuantity() != Math.rint(leg.getQuantity()))
                error = "Options trade in whole contracts.";
        }
        if (error.isEmpty() && limit && price <= 0) error = "Enter a limit price greater than zero.";
        if (error.isEmpty() && stop && request.getActivationPrice() <= 0) error = "Enter a stop price greater than zero.";
        if (error.isEmpty() && trailing && request.getTStopDollar() <= 0 && request.getTStopPercent() <= 0)
            error = "Enter a trailing stop amount greater than zero.";
        if (error.isEmpty() && orderType.equals("Stop Limit") && !spread) {
            boolean buy = isBuy(legs.get(0).getActionType());
            if (buy ? price < request.getActivationPrice() : price > request.getActivationPrice()) {
                error = buy ? "For a buy stop limit order the limit price must be at or above the stop price."
                        : "For a sell stop limit order the limit price must be at or below the stop price.";
            }
        }
        if (error.isEmpty() && "GTD".equals(tif) && request.getGtdDate() != null && request.getGtdDate().before(new Date())) {
            error = "The good-through date must be in the future.";
        }

        double unit = limit ? price : stop ? request.getActivationPrice() : spread ? netMid : isBuy(legs.get(0).getActionType()) ? netAsk : netBid;
        double multiplier = option ? StandInQuoteApi.MULTIPLIER : 1;
        double estimatedTotal = Math.round(Math.abs(unit) * quantity * multiplier * 100) / 100.0;

        Calendar maxGtd = Calendar.getInstance();
        maxGtd.add(Calendar.DAY_OF_MONTH, 180);
        // an order stands 180 days at most: a GTC order until then, a GTD order until its own date
        Date gtdDate = tif.startsWith("GTC") ? maxGtd.getTime() : request.getGtdDate();
        TradeTicketVisibilityFields visibility = new TradeTicketVisibilityFields(true, true, !option, false,
                "GTD".equals(tif), limit, trailing, stop, true, true, !option, false, true, true, spread, spread, spread);
        ArrayList<TradeOrderFieldOptions> fields = new ArrayList<>();
        fields.add(options(TradeOrderFieldType.ORDER_TYPE, orderTypes));
        fields.add(options(TradeOrderFieldType.TIF_TYPE, durations));
        fields.add(options(TradeOrderFieldType.EDIT_TIF_TYPE, durations));
        fields.add(options(TradeOrderFieldType.INSTRUCTION_TYPE, INSTRUCTIONS));
        fields.add(options(TradeOrderFieldType.ROUTING_TYPE, ROUTES));
        fields.add(options(TradeOrderFieldType.LEG1_ACTION_TYPE, legs.get(0).getAssetType() == AssetType.OPTION ? OPTION_ACTIONS : EQUITY_ACTIONS));
        if (spread) {
            fields.add(options(TradeOrderFieldType.LEG2_ACTION_TYPE, legs.get(1).getAssetType() == AssetType.OPTION ? OPTION_ACTIONS : EQUITY_ACTIONS));
        }
        TradeOrderRequest answered = new TradeOrderRequest(request.getLockPrice(), request.getAccountId(), request.getAccountType(),
                Math.round(price * 100) / 100.0, request.getActivationPrice(), request.getTStopDollar(), request.getTStopPercent(),
                orderType, tif, instruction, route, gtdDate, legs, request.getRealtimeSnapquote());
        return new TradeOrderResponse(answered, netBid, netAsk, netMid, estimatedTotal, maxGtd.getTime(), getStrategyType(legs),
                error.isEmpty(), 0.01, 0.01, 0.01, visibility, fields, error, request.getRealtimeSnapquote());
    }

    /** The net bid, ask and mid of quoted legs, to the cent, as the ticket and the strategy chain's rows show them. */
    static double[] net(List<OrderLeg> legs) {
        boolean spread = legs.size() > 1;
        double netBid = 0, netAsk = 0;
        for (OrderLeg leg : legs) {
            Quote q = leg.getOptionQuote() != null ? leg.getOptionQuote().getBase() : leg.getEquityQuote().getBase();
            double n = spread ? Math.max(1, leg.getQuantity()) / Math.max(1, legs.get(0).getQuantity()) : 1;
            // a spread nets its sells against its buys; a single leg's bid and ask are its own
            if (!spread || isBuy(leg.getActionType())) {
                netBid += n * q.getBid();
                netAsk += n * q.getAsk();
            } else {
                netBid -= n * q.getAsk();
                netAsk -= n * q.getBid();
            }
        }
        netBid = Math.round(netBid * 100) / 100.0;
        netAsk = Math.round(netAsk * 100) / 100.0;
        return new double[] {netBid, netAsk, Math.round((netBid + netAsk) / 2 * 100) / 100.0};
    }

    @Nonnull
    @Override
    public TradeOrderRequestBuilderResponse buildTradeRulesOrderRequest(@Nonnull TradeOrderRequest tradeOrderRequest) {
        try {
            return new TradeOrderRequestBuilderResponse(null, rules(tradeOrderRequest));
        } catch (Exception e) {
            return new TradeOrderRequestBuilderResponse(new ErrorResponse(String.valueOf(e.getMessage()), null), null);
        }
    }

    @Nonnull
    @Override
    public TradeEditOrderRequestBuilderResponse buildTradeRulesEditOrderRequest(@Nonnull TradeEditOrderRequest request) {
        try {
            TradeOrderResponse response = rules(request.getTradeOrderRequest());
            return new TradeEditOrderRequestBuilderResponse(null, new TradeEditOrderResponse(request.getClientOrderId(),
                    request.getServerOrderId(), request.getOrderNumber(), response.getTradeOrderRequest().getTifType(), response));
        } catch (Exception e) {
            return new TradeEditOrderRequestBuilderResponse(new ErrorResponse(String.valueOf(e.getMessage()), null), null);
        }
    }

    // ---------------------------------------------------------------------------------------
    // submit and save

    static String instruction(OrderAction a) {
        return a == null ? "BUY" : a.name();
    }

    static String serverOrderType(String orderType) {
        switch (orderType) {
            case "Limit": case "Net Debit": case "Net Credit": return "LIMIT";
            case "Stop Market": case "Trailing Stop $": case "Trailing Stop %": return "STOP";
            case "Stop Limit": return "STOP_LIMIT";
            default: return "MARKET";
        }
    }

    HttpResponse send(Method method, String path, @CheckForNull JSONObject body) {
        return core.request(new NetworkRequest(method, core.getServiceUrl("orders") + path, null, null,
                body != null ? body.toString() : null, null, 15000, 0));
    }

    static String error(HttpResponse response) {
        try {
            return new JSONObject(response.getData()).optString("error", "The order was not accepted.");
        } catch (Exception e) {
            return response.getError() != null ? response.getError() : "The order was not accepted (" + response.getHttpCode() + ").";
        }
    }

    SubmitTradeResponse submit(TradeOrderRequest request, long replacedOrderId) throws Exception {
        TradeOrderResponse checked = rules(request);
        if (!checked.getIsValid()) {
            return new SubmitTradeResponse(new ErrorResponse(checked.getErrorMessage(), 400), null);
        }
        String account = "/v1/accounts/" + request.getAccountId() + "/orders";
        if (replacedOrderId > 0) {
            HttpResponse old = send(Method.GET, account + "/" + replacedOrderId, null);
            if (old.getHttpCode() == 200 && new JSONObject(old.getData()).optBoolean("cancelable")) {
                HttpResponse cancel = send(Method.DELETE, account + "/" + replacedOrderId, null);
                if (cancel.getHttpCode() != 200) {
                    return new SubmitTradeResponse(new ErrorResponse(error(cancel), cancel.getHttpCode()), null);
                }
            }
        }
        TradeOrderRequest r = checked.getTradeOrderRequest();
        OrderLeg first = r.getOrderLegs().get(0);
        String tif = r.getTifType();
        JSONObject body = new JSONObject();
        body.put("symbol", first.getSymbol());
        body.put("instruction", instruction(first.getActionType()));
        body.put("quantity", first.getQuantity());
        body.put("price", r.getPrice());
        double stop = r.getActivationPrice();
        if (r.getOrderType().startsWith("Trailing")) {
            Quote q = first.getEquityQuote().getBase();
            stop = r.getTStopDollar() > 0 ? q.getLast() - (isBuy(first.getActionType()) ? -1 : 1) * r.getTStopDollar()
                    : q.getLast() * (1 - (isBuy(first.getActionType()) ? -1 : 1) * r.getTStopPercent() / 100.0);
        }
        body.put("stopPrice", Math.round(stop * 100) / 100.0);
        body.put("duration", tif.startsWith("GTC") || tif.equals("GTD") ? "GTC" : "DAY");
        if (r.getOrderLegs().size() > 1) {
            // a multi-leg order is one order at its net price: NET_DEBIT, NET_CREDIT or MARKET, with its legs
            body.put("orderType", r.getOrderType().startsWith("Net") ? r.getOrderType().toUpperCase(Locale.US).replace(' ', '_') : "MARKET");
            body.put("strategy", getStrategyLabel(getStrategyType(r.getOrderLegs())));
            org.json.JSONArray legs = new org.json.JSONArray();
            for (OrderLeg leg : r.getOrderLegs()) {
                legs.put(new JSONObject().put("symbol", leg.getSymbol()).put("instruction", instruction(leg.getActionType()))
                        .put("quantity", leg.getQuantity()));
            }
            body.put("orderLegs", legs);
        } else {
            body.put("orderType", serverOrderType(r.getOrderType()));
        }
        HttpResponse response = send(Method.POST, account, body);
        if (response.getHttpCode() != 201) {
            return new SubmitTradeResponse(new ErrorResponse(error(response), response.getHttpCode()), null);
        }
        String orderId = new JSONObject(response.getData()).optString("orderId");
        submittedOrderIds.add(orderId);
        return new SubmitTradeResponse(null, orderId);
    }

    @Override
    public void submitTradeRequest(@Nonnull final TradeOrderRequest tradeOrderRequest, final long streamerTransactionId,
                                   @CheckForNull final CallbackSubmitTradeRequest callback) {
        core.runInBackground("submitTrade", () -> {
            SubmitTradeResponse response;
            try {
                response = submit(tradeOrderRequest, streamerTransactionId);
            } catch (Exception e) {
                response = new SubmitTradeResponse(new ErrorResponse(String.valueOf(e.getMessage()), null), null);
            }
            final SubmitTradeResponse answer = response;
            if (callback != null) core.runOnMainThread(() -> callback.callback(answer));
        });
    }

    @Override
    public void saveTradeRequest(@Nonnull final TradeOrderRequest tradeOrderRequest, @CheckForNull final CallbackSaveTradeRequest callback) {
        core.runInBackground("saveTrade", () -> {
            SaveTradeResponse response;
            if (tradeOrderRequest.getOrderLegs().isEmpty()) {
                response = new SaveTradeResponse(new ErrorResponse("An order needs a symbol to be saved.", 400), false);
            } else {
                // each leg is kept by the server's saved orders ({svc:orders}/v1/accounts/{a}/savedorders)
                response = new SaveTradeResponse(null, true);
                try {
                    for (OrderLeg leg : tradeOrderRequest.getOrderLegs()) {
                        JSONObject body = new JSONObject();
                        body.put("symbol", leg.getSymbol());
                        body.put("instruction", instruction(leg.getActionType()));
                        body.put("quantity", leg.getQuantity());
                        body.put("orderType", serverOrderType(tradeOrderRequest.getOrderType()));
                        body.put("price", tradeOrderRequest.getPrice());
                        body.put("stopPrice", tradeOrderRequest.getActivationPrice());
                        body.put("duration", String.valueOf(tradeOrderRequest.getTifType()).startsWith("GTC") ? "GTC" : "DAY");
                        HttpResponse sent = send(Method.POST, "/v1/accounts/" + tradeOrderRequest.getAccountId() + "/savedorders", body);
                        if (sent.getHttpCode() != 201) {
                            response = new SaveTradeResponse(new ErrorResponse(error(sent), sent.getHttpCode()), false);
                            break;
                        }
                    }
                } catch (Exception e) {
                    response = new SaveTradeResponse(new ErrorResponse(String.valueOf(e.getMessage()), null), false);
                }
                if (response.getOrderSaved()) savedOrders.add(tradeOrderRequest);
            }
            final SaveTradeResponse answer = response;
            if (callback != null) core.runOnMainThread(() -> callback.callback(answer));
        });
    }

    // ---------------------------------------------------------------------------------------
    // strategy chains

    @Nonnull
    @Override
    public StrategyChainFilterResponse getStrategyChainFiltersForSymbol(@Nonnull String symbol, int nearStrikes) {
        BinaryOptionChainResponse chain = quotes().chain(symbol);
        if (chain.getError() != null) return new StrategyChainFilterResponse(chain.getError(), null, null);
        double step = StandInQuoteApi.strikeStep(chain.getChain().getUnderlyingQuote().getBase().getLast());
        ArrayList<Double> intervals = new ArrayList<>();
        for (int i = 1; i <= 5; i++) intervals.add(step * i);
        ArrayList<OptionSeriesMonthInfo> dates = new ArrayList<>();
        for (OptionSeriesMonths m : chain.getChain().getOptionSeriesMonth()) {
            dates.add(new OptionSeriesMonthInfo(m.getExpirationDate(), m.getDaysToExpiration(), m.getOptionSeriesDescription(),
                    m.getMultiplier(), m.getIsStandard(), m.getIsMini(), m.getSettlementType()));
        }
        return new StrategyChainFilterResponse(null, intervals, dates);
    }

    static StrategyChainNode leg(OptionQuote o, StrategyType type, Side side, long ratio) {
        return new StrategyChainNode(o.getBase(), o, o.getOptionDescription(), type, side, LegType.NONE, ratio,
                new ArrayList<>(), 0, 0, new ArrayList<>(), 0, 0, 0, StrategyIcon.NONE, StrategyIconDescription.NEUTRAL,
                StrategyIcon.NONE, StrategyIconDescription.NEUTRAL);
    }

    StrategyChainNode row(String title, StrategyType type, List<StrategyChainNode> legs, StrategyIcon ask, StrategyIconDescription askText,
                          StrategyIcon bid, StrategyIconDescription bidText) {
        OptionQuote first = legs.get(0).getOptionQuote();
        // the row's quote is the strategy's: the net of the ticket that buying it opens; its sizes, volume and open interest the first leg's
        double[] net = net(orderLegs(legs));
        Quote f = first.getBase();
        Date now = new Date();
        Quote q = new Quote(net[0], f.getBidSize(), "", net[1], f.getAskSize(), "", net[2], 0, 0, now, net[2], 0, 0, 0, "", now, f.getVolume(),
                0, 0, 0, 0, "", AssetType.OPTION, AssetSubType.NONE, true, title, title, "", true, true, net[2], 0, now,
                LevelTwoType.NONE, true, null);
        OptionQuote quote = new OptionQuote(q, first.getStrikePrice(), first.getOpenInterest(), first.getExpirationDate(), first.getUnderlyingSymbol(),
                first.getPutCallIndicator(), first.getDelta(), first.getGamma(), first.getTheta(), first.getVega(), first.getRho(),
                first.getImpliedVolatility(), first.getTheoriticalValue(), first.getMultiplier(), first.getTimeValueIndex(),
                first.getDaysToExpiration(), first.getInTheMoneyFlag(), first.getNearTheMoneyFlag(), title,
                first.getOptionDeliveryType(), first.getSettlementType());
        StrategyChainNode node = new StrategyChainNode(q, quote, title, type, Side.LONG, LegType.NONE, 1, new ArrayList<>(legs),
                0, 0, new ArrayList<>(), 0, 0, 0, bid, bidText, ask, askText);
        return quotes().calculateStrategyNodeGreeks(quotes().calculateStrategyNodeProfitLoss(node, type));
    }

    @Nonnull
    @Override
    public StrategyChainBuilderResponse getStrategyForSymbol(@Nonnull String symbol, @Nonnull StrategyType strategyType,
                                                             int chainOffsetNumber, double strikePrice,
                                                             @CheckForNull OptionSeriesMonthInfo frontMonthInfo,
                                                             @CheckForNull OptionSeriesMonthInfo backMonthInfo) {
        BinaryOptionChainResponse response = quotes().chain(symbol);
        if (response.getError() != null) return new StrategyChainBuilderResponse(response.getError(), null, new Date());
        OptionChain chain = response.getChain();
        int offset = Math.max(1, chainOffsetNumber);
        ArrayList<StrategyChainParentNode> parents = new ArrayList<>();
        List<OptionSeriesMonths> months = chain.getOptionSeriesMonth();
        SimpleDateFormat f = new SimpleDateFormat("MMM d yyyy", Locale.US);
        for (int m = 0; m < months.size(); m++) {
            OptionSeriesMonths month = months.get(m);
            if (frontMonthInfo != null && !month.getExpirationDate().equals(frontMonthInfo.getExpirationDate())
                    && getShowStrategyDates(strategyType)) continue;
            OptionSeriesMonths back = null;
            if (getShowStrategyDates(strategyType)) {
                for (OptionSeriesMonths b : months) {
                    if (backMonthInfo != null ? b.getExpirationDate().equals(backMonthInfo.getExpirationDate())
                            : b.getExpirationDate().after(month.getExpirationDate())) {
                        back = b;
                        break;
                    }
                }
                if (back == null) continue;
            }
            ArrayList<StrategyChainNode> rows = new ArrayList<>();
            List<OptionPairs> pairs = month.getOptionPairs();
            for (int i = 0; i < pairs.size(); i++) {
                OptionPairs p = pairs.get(i);
                OptionPairs up = i + offset < pairs.size() ? pairs.get(i + offset) : null;
                OptionPairs down = i - offset >= 0 ? pairs.get(i - offset) : null;
                String strike = (p.getStrike() == Math.rint(p.getStrike()) ? String.valueOf((long) p.getStrike()) : String.valueOf(p.getStrike()));
                switch (strategyType) {
                    case STRATEGY_VERTICAL_CALL:
                        if (up == null) continue;
                        rows.add(row(strike + "/" + up.getStrike(), strategyType, Arrays.asList(leg(p.getCall(), strategyType, Side.LONG, 1),
                                leg(up.getCall(), strategyType, Side.SHORT, 1)), StrategyIcon.VERTICAL_BULLISH_ICN,
                                StrategyIconDescription.BULLISH, StrategyIcon.VERTICAL_BEARISH_ICN, StrategyIconDescription.BEARISH));
                        break;
                    case STRATEGY_VERTICAL_PUT:
                        if (up == null) continue;
                        rows.add(row(strike + "/" + up.getStrike(), strategyType, Arrays.asList(leg(up.getPut(), strategyType, Side.LONG, 1),
                                leg(p.getPut(), strategyType, Side.SHORT, 1)), StrategyIcon.VERTICAL_BEARISH_ICN,
                                StrategyIconDescription.BEARISH, StrategyIcon.VERTICAL_BULLISH_ICN, StrategyIconDescription.BULLISH));
                        break;
                    case STRATEGY_STRADDLE:
                        rows.add(row(strike, strategyType, Arrays.asList(leg(p.getCall(), strategyType, Side.LONG, 1),
                                leg(p.getPut(), strategyType, Side.LONG, 1)), StrategyIcon.STRADDLE_STRONG_MOVE_ICN,
                                StrategyIconDescription.BIG_MOVE, StrategyIcon.STRADDLE_RANGE_BOUND_ICN, StrategyIconDescription.NEUTRAL));
                        break;
                    case STRATEGY_STRANGLE:
                        if (up == null || down == null) continue;
                        rows.add(row(down.getStrike() + "/" + up.getStrike(), strategyType, Arrays.asList(leg(up.getCall(), strategyType, Side.LONG, 1),
                                leg(down.getPut(), strategyType, Side.LONG, 1)), StrategyIcon.STRANGLE_STRONG_MOVE_ICN,
                                StrategyIconDescription.BIG_MOVE, StrategyIcon.STRANGLE_RANGE_BOUND_ICN, StrategyIconDescription.NEUTRAL));
                        break;
                    case STRATEGY_CALL_CALENDAR: case STRATEGY_PUT_CALENDAR: {
                        boolean call = strategyType == StrategyType.STRATEGY_CALL_CALENDAR;
                        OptionPairs later = back.getOptionPairs().get(Math.min(i, back.getOptionPairs().size() - 1));
                        rows.add(row(strike, strategyType, Arrays.asList(leg(call ? later.getCall() : later.getPut(), strategyType, Side.LONG, 1),
                                leg(call ? p.getCall() : p.getPut(), strategyType, Side.SHORT, 1)), StrategyIcon.CALENDAR_RANGE_BOUND_ICN,
                                StrategyIconDescription.NEUTRAL, StrategyIcon.CALENDAR_STRONG_MOVE_ICN, StrategyIconDescription.BIG_MOVE));
                        break;
                    }
                    case STRATEGY_COVERED_CALL:
                        rows.add(row(strike, strategyType, Arrays.asList(leg(p.getCall(), strategyType, Side.SHORT, 1)),
                                StrategyIcon.COVERED_CALL_BULLISH_ICN, StrategyIconDescription.BULLISH,
                                StrategyIcon.COVERED_CALL_BEARISH_ICN, StrategyIconDescription.BEARISH));
                        break;
                    case STRATEGY_PROTECTIVE_PUT:
                        rows.add(row(strike, strategyType, Arrays.asList(leg(p.getPut(), strategyType, Side.LONG, 1)),
                                StrategyIcon.PROTECTIVE_PUT_BULLISH_ICN, StrategyIconDescription.BULLISH,
                                StrategyIcon.PROTECTIVE_PUT_BEARISH_ICN, StrategyIconDescription.BEARISH));
                        break;
                    default:
                        rows.add(row(strike + " C", StrategyType.STRATEGY_LONG_CALL, Arrays.asList(leg(p.getCall(), StrategyType.STRATEGY_LONG_CALL, Side.LONG, 1)),
                                StrategyIcon.PROTECTIVE_PUT_BULLISH_ICN, StrategyIconDescription.BULLISH,
                                StrategyIcon.PROTECTIVE_PUT_BEARISH_ICN, StrategyIconDescription.BEARISH));
                        rows.add(row(strike + " P", StrategyType.STRATEGY_LONG_PUT, Arrays.asList(leg(p.getPut(), StrategyType.STRATEGY_LONG_PUT, Side.LONG, 1)),
                                StrategyIcon.COVERED_CALL_BEARISH_ICN, StrategyIconDescription.BEARISH,
                                StrategyIcon.COVERED_CALL_BULLISH_ICN, StrategyIconDescription.BULLISH));
                }
            }
            parents.add(new StrategyChainParentNode(f.format(month.getExpirationDate()) + " (" + month.getDaysToExpiration() + ")", rows));
        }
        return new StrategyChainBuilderResponse(null, parents, chain.getCachedDate());
    }

    @Nonnull
    @Override
    public ArrayList<OrderLeg> getOrderLegsFromStrategyNode(@Nonnull StrategyChainNode node) {
        return orderLegs(StandInQuoteApi.legs(node));
    }

    /** The order legs of a strategy's legs, bought as the ticket that the chain's ask opens buys them. */
    static ArrayList<OrderLeg> orderLegs(List<StrategyChainNode> strategyLegs) {
        ArrayList<OrderLeg> legs = new ArrayList<>();
        for (StrategyChainNode l : strategyLegs) {
            OptionQuote o = l.getOptionQuote();
            boolean stock = l.getLegType() == LegType.STOCK;
            OrderAction action = stock ? (l.getSide() == Side.SHORT ? OrderAction.SELL : OrderAction.BUY)
                    : (l.getSide() == Side.SHORT ? OrderAction.SELL_TO_OPEN : OrderAction.BUY_TO_OPEN);
            legs.add(new OrderLeg(o.getUnderlyingSymbol(), stock ? o.getUnderlyingSymbol() : o.getBase().getSymbol(), action,
                    Math.max(1, l.getRatio()) * (stock ? o.getMultiplier() : 1), stock ? AssetType.EQUITY : AssetType.OPTION,
                    OrderType.NONE, null, stock ? null : o, 0));
        }
        return legs;
    }

    @Override
    public void findTrade(@Nonnull TradeFinderQueryWrapper tradeFinderQueryWrapper, @CheckForNull final CallbackTradeFinder callback) {
        final TradeFinderResponse response = new TradeFinderResponse(null, new ArrayList<>());
        if (callback != null) core.runOnMainThread(() -> callback.callback(response));
    }

    // ---------------------------------------------------------------------------------------
    // profit and loss

    @Nonnull
    @Override
    public PlData getProfitLossDataPoints(@Nonnull ArrayList<OrderLeg> legs, @Nonnull EquityQuote underlyingQuote,
                                          double lowStrike, double highStrike, double optionStrike) {
        if (legs.isEmpty() || highStrike <= lowStrike) {
            return new PlData(new ErrorResponse("No range for profit and loss.", null), new ArrayList<>(), 0, 0);
        }
        double cost = 0;
        for (OrderLeg leg : legs) {
            double n = (isBuy(leg.getActionType()) ? 1 : -1) * leg.getQuantity();
            if (isOption(leg)) {
                OptionQuote o = option(leg);
                cost += n * (isBuy(leg.getActionType()) ? o.getBase().getAsk() : o.getBase().getBid()) * o.getMultiplier();
            } else {
                cost += n * underlyingQuote.getBase().getLast();
            }
        }
        ArrayList<PlDataPoint> points = new ArrayList<>();
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        int steps = 50;
        for (int i = 0; i <= steps; i++) {
            double s = lowStrike + (highStrike - lowStrike) * i / steps;
            double atExpiration = 0, now = 0;
            for (OrderLeg leg : legs) {
                double n = (isBuy(leg.getActionType()) ? 1 : -1) * leg.getQuantity();
                if (isOption(leg)) {
                    OptionQuote o = option(leg);
                    boolean call = o.getPutCallIndicator() == PutCallIndicator.CALL;
                    atExpiration += n * Math.max(0, call ? s - o.getStrikePrice() : o.getStrikePrice() - s) * o.getMultiplier();
                    now += n * StandInQuoteApi.price(o.getUnderlyingSymbol(), s, o.getExpirationDate(), call, o.getStrikePrice())
                            .getTheoriticalValue() * o.getMultiplier();
                } else {
                    atExpiration += n * s;
                    now += n * s;
                }
            }
            double p = Math.round((atExpiration - cost) * 100) / 100.0;
            min = Math.min(min, p);
            max = Math.max(max, p);
            points.add(new PlDataPoint(Math.round(s * 100) / 100.0, p, Math.round((now - cost) * 100) / 100.0));
        }
        return new PlData(null, points, min, max);
    }
}
