/*
 * Serves the account, order, watchlist, alert, statement, market-data and holdings-breakdown
 * endpoints of a local HTTP back end, all answered from the shared in-memory State. handle picks a
 * method by service name. Public market data, the breakdown and the message-center page skip the
 * bearer-token check, while every other service resolves a State.User from the token and answers
 * 401 without one. Apart from the token lookup and the market-hours answer to a caller without a
 * user, each handler runs holding the State monitor, so changes to accounts, orders, alerts and
 * the shared id counter don't interleave. The balances, orders and transactions handlers call
 * Trading.evaluate first, and the alert handlers re-check alerts against current quotes, so state
 * advances on request rather than in the background.
 */
package com.bralador.standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the back-end stand-in (see BackEndServer): the JSON services behind the xplat core
 * stand-ins (com.bralador.xplat.standin.StandIn*Api, which call them through StandInCore.request
 * with the session's bearer token) and behind XrayApiImpl. All need the bearer token of a log-in
 * (401 {"error"} without it). Paths (below http://127.0.0.1:18080):
 *
 * <pre>
 * GET    /duser_principal/v1/userprincipals          the user principal and accounts
 * POST   /duser_principal/v4/accounts/{id}/eula      accept the EULA (201)
 * GET    /accounts/v1/accounts[/{id}]                 balances and positions, valued now
 * GET    /balance_history/v1/accounts/{id}?range=1W|1M|3M|6M|YTD|1Y|2Y   daily closing values (today's after the close)
 * GET    /orders/v1/accounts/{id}/orders[/{orderId}]  orders (working ones filled when the market reaches them)
 * POST   /orders/v1/accounts/{id}/orders             {symbol, instruction BUY|SELL|..., quantity,
 *                                                    orderType MARKET|LIMIT|STOP|STOP_LIMIT, price, stopPrice, duration}
 *                                                    or a multi-leg order: orderType NET_DEBIT|NET_CREDIT|MARKET at the net
 *                                                    price, strategy, orderLegs [{symbol, instruction, quantity}, ...]
 *                                                    -&gt; 201 with the order (and Location); 400 {error} when refused
 * DELETE /orders/v1/accounts/{id}/orders/{orderId}   cancel
 * GET|POST /orders/v1/accounts/{id}/savedorders      saved (not placed) orders, the POST body as for orders
 * GET    /transaction_history/v1/accounts/{id}/transactions
 * GET    /watchlists/v1/watchlists[/{id}]            (the lists of all the user's accounts; new ones the primary's)
 * POST   /watchlists/v1/watchlists                   {name, symbols:[..]} -&gt; 201 with the list
 * PUT    /watchlists/v1/watchlists/{id}              {name?, symbols?}
 * DELETE /watchlists/v1/watchlists/{id}
 * GET    /mds/v1/quotes?symbols=A,B                   {A:{quote}, B:{quote}}
 * GET    /mds/v1/pricehistory?symbol&amp;periodType&amp;period&amp;frequencyType&amp;frequency[&amp;startDate&amp;endDate ms]
 * GET    /mds/v1/markethours                         today's session times and whether open
 * GET    /alerts/v1/alerts                           price alerts (TRIGGERED once the market crosses them)
 * POST   /alerts/v1/alerts                           {symbol, field LAST|BID|ASK|CHANGE_PERCENT, comparison ABOVE|BELOW, value}
 * DELETE /alerts/v1/alerts/{id}
 * GET    /statements/v1/accounts/{id}/statements?type=STATEMENT|TAX&amp;from=yyyy-MM-dd&amp;to=yyyy-MM-dd
 * GET    /statements/v1/accounts/{id}/documents/{docId}   the document as PDF
 * POST   /guidance/v1/xray/query (also /xray/...)   {holdings:[{cusip, symbol, value}]} -&gt; PortfolioResponseDO (no token needed)
 * GET    /dmessage_count                              {messageCounts:[{accountNumber, totalUnreadCount}]} (triggered alerts)
 * POST   /tdax_sso form accessToken, navigateTo=messageCenter   the message center page: the token's user's
 *        messages (the triggered alerts that dmessage_count counts); a token never issued is refused (401)
 * </pre>
 */
final class AccountService {
    /**
     * The shared state. Its ids counter numbers orders, order legs, saved orders and alerts alike,
     * so none of these share an id.
     */
    private final State state;
    /**
     * Settles working orders against the market (evaluate), and places and cancels orders,
     * returning an error message or null.
     */
    private final Trading trading;

    AccountService(State state, Trading trading) {
        this.state = state;
        this.trading = trading;
    }

    /**
     * service names the service part of the request path and selects the handler. The three
     * branches that need no token come before the token lookup, so their requests are answered
     * even with a missing or unknown token.
     */
    void handle(String service, Exchange ex) throws IOException {
        // markethours is kept out of this branch so that it reaches the token lookup, and it is
        // answered whether or not a user is found. For example, /mds/v1/quotes is served here
        // under the lock, while /mds/v1/markethours without a token is served below without it.
        if ("mds".equals(service) && !"markethours".equals(last(ex))) {
            // quotes and history are public market data
            synchronized (state) {
                mds(ex);
            }
            return;
        }
        if ("xray".equals(service) || "guidance".equals(service)) {
            // XrayApiImpl posts to /guidance/v1/xray/query at the root of the xray host, with no
            // bearer token: the holdings in the request are all the answer needs
            synchronized (state) {
                xray(ex);
            }
            return;
        }
        if ("tdax_sso".equals(service)) {
            // the page gets the token in the form the app POSTs, not in a header
            synchronized (state) {
                messageCenter(ex);
            }
            return;
        }
        // The lookup runs outside the lock; a missing or unknown token gives null.
        State.User user = state.byToken(ex.bearer());
        if (user == null && "mds".equals(service)) {
            marketHours(ex);
            return;
        }
        // Any other service without a user ends here with 401 before the switch, so no handler
        // below sees a null user.
        if (user == null) {
            ex.json(401, Json.obj("error", "Not logged in: no valid bearer token.", "error_description", "invalid_token"));
            return;
        }
        // Each case returns after writing its reply; a service name not listed gets 404.
        synchronized (state) {
            switch (service) {
                case "duser_principal": principal(ex, user); return;
                case "accounts": accounts(ex, user); return;
                case "balance_history": balanceHistory(ex, user); return;
                case "orders": orders(ex, user); return;
                case "transaction_history": transactions(ex, user); return;
                case "watchlists": watchlists(ex, user); return;
                case "alerts": alerts(ex, user); return;
                case "statements": statements(ex, user); return;
                case "xray": xray(ex); return;
                // Alerts are evaluated first so the count includes any crossed since the last
                // request. It counts the triggered alerts of all the user's accounts but reports
                // them under the primary account's number: two triggered alerts give one entry
                // with totalUnreadCount 2.
                case "dmessage_count": evaluateAlerts(user); ex.json(Json.obj("messageCounts", java.util.Collections.singletonList(Json.obj("accountNumber", user.primary().id,
                        "totalUnreadCount", user.alerts.values().stream().filter(a -> "TRIGGERED".equals(a.status)).count())))); return;
                case "mds": marketHours(ex); return;
                default: ex.json(404, Json.obj("error", "No such service " + service));
            }
        }
    }

    /**
     * Returns the final path segment, or the empty string for an empty path, so comparisons
     * against literals need no null check.
     */
    private static String last(Exchange ex) {
        return ex.path.isEmpty() ? "" : ex.path.get(ex.path.size() - 1);
    }

    /** The account named by the segment after "accounts", or null (after answering 404). */
    private State.Account account(Exchange ex, State.User user) throws IOException {
        // The id is the segment right after the first "accounts" segment, so .../accounts/12345
        // gives 12345. With no such segment, the primary account is used.
        int i = ex.path.indexOf("accounts");
        String id = i >= 0 && i + 1 < ex.path.size() ? ex.path.get(i + 1) : null;
        State.Account a = id == null ? user.primary() : user.account(id);
        // Callers must stop when null comes back, since the 404 reply has already been written.
        if (a == null) ex.json(404, Json.obj("error", "No account " + id + " for this user."));
        return a;
    }

    // ---------------------------------------------------------------------------------------

    static Map<String, Object> accountJson(State.Account a, boolean primary) {
        // Upper-casing with Locale.US gives the same result on any default locale; an owner id ab1
        // gives CAB1.
        String cdi = "C" + a.owner.id.toUpperCase(Locale.US);
        // displayName adds the last three characters of the id, so an account named Individual
        // with id 123456789 shows as "Individual ...789"; an id shorter than three characters
        // throws here. Only a MARGIN account gets marginTrading true and optionTradingLevel LONG.
        return Json.obj("accountId", a.id, "displayName", a.name + " ..." + a.id.substring(a.id.length() - 3),
                "accountDescription", a.name, "cdDomainId", cdi, "company", "AMER", "segment", "AMER",
                // the account's transition tranche (the app reads T0-T9 from the first account's acl)
                "acl", "DTDWOLQSTKTFTGTIAQ" + a.tranche, "type", a.type, "primary", primary,
                "surrogateIds", Json.obj("MARKIT", Integer.toHexString(Market.hash("markit" + a.id))),
                "authorizations", Json.obj("apex", false, "levelTwoQuotes", true, "stockTrading", true,
                        "marginTrading", "MARGIN".equals(a.type), "streamingNews", true,
                        "optionTradingLevel", "MARGIN".equals(a.type) ? "LONG" : "NONE", "streamerAccess", true,
                        "advancedMargin", false, "scottradeAccount", false));
    }

    private void principal(Exchange ex, State.User user) throws IOException {
        // Accepting the EULA records the version parameter ("current" when absent) with the time
        // in milliseconds. Accepting the same version again overwrites that time.
        if ("eula".equals(last(ex)) && "POST".equals(ex.method)) {
            user.acceptedEula.put(ex.param("version", "current"), String.valueOf(System.currentTimeMillis()));
            ex.status(201);
            return;
        }
        String cdi = "C" + user.id.toUpperCase(Locale.US);
        List<Object> accounts = new ArrayList<>();
        // An account counts as primary by identity with user.primary(). withAclFlags then runs on
        // the map accountJson already built.
        for (State.Account a : user.accounts) accounts.add(withAclFlags(accountJson(a, a == user.primary()), a));
        // The websocket URL reuses the Host header the app called, so the streamer is reached
        // through the same host and port. Without that header, the server's own HOST and PORT are
        // used.
        String host = ex.header("Host") != null ? ex.header("Host") : BackEndServer.HOST + ":" + BackEndServer.PORT;
        // loginTime falls back to the current time when no login is recorded (0), and
        // primaryAccountId is empty when the user has no primary account.
        ex.json(Json.obj("userId", user.id, "userName", user.name, "cdDomainId", cdi,
                "primaryAccountId", user.primary() != null ? user.primary().id : "", "accessLevel", "CUS",
                "cusAcl", "DTDWOLQSTKTFTGTIAQ", "professionalStatus", "NON_PROFESSIONAL", "stalePassword", false,
                "lastLoginTime", user.lastLogin, "loginTime", user.login == 0 ? System.currentTimeMillis() : user.login,
                "quoteStatus", "REALTIME",
                "streamerInfo", Json.obj("binaryUrl", BackEndServer.HOST + ":" + StreamerServer.PORT, "websocketUrl", "ws://" + host + "/streamer",
                        "token", StreamerServer.token(user), "timestamp", System.currentTimeMillis(),
                        "userGroup", "ACCT", "accessLevel", "ACCT", "company", "AMER", "segment", "AMER",
                        "userId", user.id, "cdDomainId", cdi, "authorized", "Y", "acl", "DTDWOLQSTKTFTGTIAQ", "appId", "mobile3"),
                "accounts", accounts));
    }

    /** The account's own ACL flags after the common ones: GL (gains and cost shown), CV (contact details to verify). */
    private static Map<String, Object> withAclFlags(Map<String, Object> json, State.Account a) {
        // This must run after accountJson, since it appends to the acl that method built. An acl A
        // becomes A followed by GL, or by GLCV when the account's contact details await
        // verification.
        json.put("acl", json.get("acl") + "GL" + (a.contactToVerify ? "CV" : ""));
        return json;
    }

    static Map<String, Object> positionJson(State.Position p) {
        // Every amount scales by the symbol's multiplier. For 10 shares averaging 50 with last 55
        // and multiplier 1, marketValue is 550, costBasis 500 and gainLoss 50, and a change of 1.5
        // gives dayChange 15. A negative quantity is reported as SHORT, with negative values.
        Market.Quote q = Market.quote(p.symbol);
        int m = Market.multiplier(p.symbol);
        double value = Market.round2(p.quantity * q.last * m);
        return Json.obj("symbol", p.symbol, "description", q.description, "assetType", q.assetType,
                "quantity", p.quantity, "averagePrice", p.averagePrice, "lastPrice", q.last, "closePrice", q.close,
                "marketValue", value, "costBasis", Market.round2(p.quantity * p.averagePrice * m),
                "gainLoss", Market.round2(value - p.quantity * p.averagePrice * m),
                "dayChange", Market.round2(p.quantity * q.change * m), "dayChangePercent", q.changePercent,
                "positionType", p.quantity >= 0 ? "LONG" : "SHORT");
    }

    Map<String, Object> balancesJson(State.Account a) {
        // Orders are settled first so that cash and positions include any fills since the last
        // request.
        trading.evaluate(a);
        List<Object> positions = new ArrayList<>();
        for (State.Position p : a.positions.values()) positions.add(positionJson(p));
        double mv = a.marketValue();
        double dayChange = a.dayChange();
        // The start-of-day value is today's value less the day's change. Liquidation 10200 with
        // dayChange 200 gives a start of 10000 and dayChangePercent 2.0; a zero start gives 0.0
        // instead of a division by zero.
        double startValue = a.liquidationValue() - dayChange;
        // availableFunds never goes below 0 even with negative cash, and a call entry is listed
        // only while callDue is positive.
        return Json.obj("accountId", a.id, "type", a.type,
                "balances", Json.obj("liquidationValue", a.liquidationValue(), "cashBalance", a.cash,
                        "longMarketValue", mv, "buyingPower", a.buyingPower(),
                        "availableFunds", Market.round2(Math.max(0, a.cash)), "dayChange", dayChange,
                        "dayChangePercent", startValue == 0 ? 0.0 : Market.round2(dayChange / startValue * 100),
                        "inCall", a.callDue > 0, "dayTrader", false),
                "positions", positions,
                "calls", a.callDue > 0 ? List.of(Json.obj("callType", a.callType, "callState", "ACTUAL", "callValue", a.callDue))
                        : List.of());
    }

    private void accounts(Exchange ex, State.User user) throws IOException {
        int i = ex.path.indexOf("accounts");
        // Without an account id after "accounts", every account of the user is settled and listed.
        // Otherwise account() picks the one named and answers 404 when user.account finds none.
        if (i < 0 || i + 1 >= ex.path.size()) {
            List<Object> all = new ArrayList<>();
            for (State.Account a : user.accounts) all.add(balancesJson(a));
            ex.json(all);
            return;
        }
        State.Account a = account(ex, user);
        if (a != null) ex.json(balancesJson(a));
    }

    private void balanceHistory(Exchange ex, State.User user) throws IOException {
        State.Account a = account(ex, user);
        if (a == null) return;
        // the days whose close is in: today's only once the market has closed (4 p.m. New York)
        LocalDate end = Market.lastTradingDay();
        if (end.equals(Market.today()) && Market.marketMinute(java.time.ZonedDateTime.now(Market.NY)) < 390) {
            end = Market.previousTradingDay(end);
        }
        // A missing or unrecognised range falls back to one month but is echoed upper-cased as
        // given: range=5y answers with range 5Y and a one-month span.
        String range = ex.param("range", "1M").toUpperCase(Locale.US);
        LocalDate start;
        switch (range) {
            case "1W": start = end.minusWeeks(1); break;
            case "3M": start = end.minusMonths(3); break;
            case "6M": start = end.minusMonths(6); break;
            // YTD starts on January 1 of the end day's year.
            case "YTD": start = end.withDayOfYear(1); break;
            case "1Y": start = end.minusYears(1); break;
            case "2Y": start = end.minusYears(2); break;
            default: start = end.minusMonths(1);
        }
        // today's holdings valued at each day's close (the stand-in keeps no older holdings)
        List<Object> items = new ArrayList<>();
        // Both ends are included and non-trading days are skipped. A 1W range ending on a Friday
        // therefore starts on the Friday before and gives up to six points.
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            if (!Market.tradingDay(d)) continue;
            double value = a.cash;
            for (State.Position p : a.positions.values()) {
                // an option at its chain's price that day (as its quote is priced), 100 shares a contract, as the balances value it
                double close = OptionChain.close(p.symbol, d);
                // NaN marks a symbol that OptionChain gives no price for; such a symbol takes the
                // market's close for that day instead.
                if (Double.isNaN(close)) close = Market.close(p.symbol, d);
                value += p.quantity * close * Market.multiplier(p.symbol);
            }
            // time is 16:00 New York time on that date, in epoch milliseconds, so the zone settles
            // the daylight-saving offset.
            items.add(Json.obj("date", d.toString(), "time", d.atTime(16, 0).atZone(Market.NY).toInstant().toEpochMilli(),
                    "value", Market.round2(value)));
        }
        ex.json(Json.obj("accountId", a.id, "range", range, "items", items));
    }

    // ---------------------------------------------------------------------------------------
    // orders

    static Map<String, Object> orderJson(State.Order o) {
        // remainingQuantity is quantity less filledQuantity, and price carries the limit price.
        // cancelable and editable both follow isOpen, so they always agree.
        return Json.obj("orderId", o.id, "accountId", o.accountId, "symbol", o.symbol, "description", Market.description(o.symbol),
                "assetType", Market.assetType(o.symbol), "instruction", o.instruction, "quantity", o.quantity,
                "filledQuantity", o.filledQuantity, "remainingQuantity", o.quantity - o.filledQuantity,
                "orderType", o.orderType, "price", o.limitPrice, "stopPrice", o.stopPrice, "duration", o.duration,
                "status", o.status, "displayStatus", Trading.display(o.status), "cancelable", o.isOpen(), "editable", o.isOpen(),
                "fillPrice", o.fillPrice, "enteredTime", o.entered, "closeTime", o.closed);
    }

    private void orders(Exchange ex, State.User user) throws IOException {
        State.Account a = account(ex, user);
        if (a == null) return;
        // lastIndexOf takes the last "orders" segment, and an id is read only when a segment
        // follows it: .../accounts/7/orders/42 gives 42, while a path ending in orders gives null.
        // A savedorders path goes to savedOrders before any order is settled.
        int i = ex.path.lastIndexOf("orders");
        String orderId = i >= 0 && i + 1 < ex.path.size() ? ex.path.get(i + 1) : null;
        if (ex.path.contains("savedorders")) {
            savedOrders(ex, a);
            return;
        }
        // Working orders are settled before a new order is placed, an order is cancelled or the
        // list is built, so each of these sees order states as of now.
        trading.evaluate(a);
        if (orderId == null && "POST".equals(ex.method)) {
            Map<String, Object> body = Json.asMap(ex.json());
            // With an empty JSON body, the request parameters are read instead, so a form post
            // works too. Missing fields default to a BUY MARKET DAY order with quantity and prices
            // of 0.
            if (body.isEmpty()) body = new LinkedHashMap<>(ex.params);
            String instruction = Json.str(body, "instruction", "BUY").toUpperCase(Locale.US);
            String orderType = Json.str(body, "orderType", "MARKET").toUpperCase(Locale.US);
            String duration = Json.str(body, "duration", "DAY").toUpperCase(Locale.US);
            // The order and each of its legs take the next value of the shared counter, so a
            // two-leg order uses two consecutive ids, the second on its leg.
            State.Order o = new State.Order(String.valueOf(state.ids.incrementAndGet()), a.id,
                    Market.norm(Json.str(body, "symbol", "")), instruction, orderType,
                    duration, Json.num(body, "quantity", 0),
                    Json.num(body, "price", 0), Json.num(body, "stopPrice", 0));
            // a multi-leg order: the first of its orderLegs is the order itself, the others its other legs
            List<Object> legs = Json.asList(body.get("orderLegs"));
            // Index 0 is skipped because the order is built from the top-level fields and leg 0's
            // own fields are never read. The other legs take the order's type and duration, with
            // prices of 0.
            for (int l = 1; l < legs.size(); l++) {
                Map<String, Object> leg = Json.asMap(legs.get(l));
                o.otherLegs.add(new State.Order(String.valueOf(state.ids.incrementAndGet()), a.id,
                        Market.norm(Json.str(leg, "symbol", "")), Json.str(leg, "instruction", "BUY").toUpperCase(Locale.US),
                        orderType, duration, Json.num(leg, "quantity", 0), 0, 0));
            }
            o.strategy = Json.str(body, "strategy", "");
            // A non-null result is the refusal message, sent with 400 as both error and message.
            String error = trading.place(a, o);
            if (error != null) {
                ex.json(400, Json.obj("error", error, "message", error));
                return;
            }
            // Location gives the path of the new order, which a later GET answers with the same
            // JSON shape.
            ex.http.getResponseHeaders().set("Location", "/orders/v1/accounts/" + a.id + "/orders/" + o.id);
            ex.json(201, orderJson(o));
            return;
        }
        if (orderId != null) {
            State.Order o = a.order(orderId);
            if (o == null) {
                ex.json(404, Json.obj("error", "No order " + orderId + "."));
                return;
            }
            // DELETE cancels and then answers with the order as it now stands. Any other method
            // with an order id just returns the order.
            if ("DELETE".equals(ex.method)) {
                String error = trading.cancel(a, o);
                if (error != null) {
                    ex.json(400, Json.obj("error", error, "message", error));
                    return;
                }
            }
            ex.json(orderJson(o));
            return;
        }
        // The status filter ignores case. Without it, every order of the account is listed in
        // stored order.
        String status = ex.param("status");
        List<Object> list = new ArrayList<>();
        for (State.Order o : a.orders) {
            if (status == null || status.equalsIgnoreCase(o.status)) list.add(orderJson(o));
        }
        ex.json(list);
    }

    /** Saved orders: POST {symbol, instruction, quantity, orderType, price, stopPrice, duration} -> 201; GET the list. */
    private void savedOrders(Exchange ex, State.Account a) throws IOException {
        // Unlike placing an order, saving reads only a JSON body, needs a symbol, never goes
        // through Trading and sets status SAVED. The new order is inserted first, so the list runs
        // newest first.
        if ("POST".equals(ex.method)) {
            Map<String, Object> body = Json.asMap(ex.json());
            State.Order o = new State.Order(String.valueOf(state.ids.incrementAndGet()), a.id,
                    Market.norm(Json.str(body, "symbol", "")), Json.str(body, "instruction", "BUY").toUpperCase(Locale.US),
                    Json.str(body, "orderType", "MARKET").toUpperCase(Locale.US),
                    Json.str(body, "duration", "DAY").toUpperCase(Locale.US), Json.num(body, "quantity", 0),
                    Json.num(body, "price", 0), Json.num(body, "stopPrice", 0));
            if (o.symbol.isEmpty()) {
                ex.json(400, Json.obj("error", "An order needs a symbol to be saved."));
                return;
            }
            o.status = "SAVED";
            a.saved.add(0, o);
            ex.json(201, orderJson(o));
            return;
        }
        // Any method other than POST lists the saved orders.
        List<Object> list = new ArrayList<>();
        for (State.Order o : a.saved) list.add(orderJson(o));
        ex.json(list);
    }

    private void transactions(Exchange ex, State.User user) throws IOException {
        State.Account a = account(ex, user);
        if (a == null) return;
        // Orders are settled first, so the list reflects whatever evaluate changes now.
        trading.evaluate(a);
        List<Object> list = new ArrayList<>();
        for (State.Transaction t : a.transactions) {
            list.add(Json.obj("transactionId", t.id, "type", t.type, "description", t.description, "symbol", t.symbol,
                    "quantity", t.quantity, "price", t.price, "netAmount", t.amount, "time", t.time));
        }
        ex.json(list);
    }

    // ---------------------------------------------------------------------------------------
    // watchlists

    static Map<String, Object> watchlistJson(State.Watchlist w) {
        List<Object> items = new ArrayList<>();
        // Description and asset type come from Market when the answer is built; quantity and
        // average price come from the stored entry.
        for (State.WatchSymbol s : w.symbols) {
            items.add(Json.obj("symbol", s.symbol, "description", Market.description(s.symbol),
                    "assetType", Market.assetType(s.symbol), "quantity", s.quantity, "averagePrice", s.averagePrice));
        }
        return Json.obj("watchlistId", w.id, "name", w.name, "items", items);
    }

    private void watchlists(Exchange ex, State.User user) throws IOException {
        int i = ex.path.indexOf("watchlists");
        String id = i >= 0 && i + 1 < ex.path.size() ? ex.path.get(i + 1) : null;
        // The body is parsed for every method, GET included, but only the create and update
        // branches read it.
        Map<String, Object> body = Json.asMap(ex.json());
        if (id == null) {
            if ("POST".equals(ex.method)) {
                String name = Json.str(body, "name", "").trim();
                List<Object> symbols = Json.asList(body.get("symbols"));
                // A blank or whitespace-only name is refused. The symbols go to addWatchlist as
                // given, and the new list belongs to the primary account.
                if (name.isEmpty()) {
                    ex.json(400, Json.obj("error", "A watchlist needs a name."));
                    return;
                }
                List<String> syms = new ArrayList<>();
                for (Object s : symbols) syms.add(String.valueOf(s));
                State.Watchlist w = state.addWatchlist(user.primary(), name, syms.toArray(new String[0]));
                ex.json(201, watchlistJson(w));
                return;
            }
            List<Object> all = new ArrayList<>();
            for (State.Watchlist w : user.watchlists.values()) all.add(watchlistJson(w));
            ex.json(all);
            return;
        }
        State.Watchlist w;
        try {
            // A non-numeric id is treated like an unknown one, so both get 404.
            w = user.watchlists.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            w = null;
        }
        if (w == null) {
            ex.json(404, Json.obj("error", "Watchlist id not found."));
            return;
        }
        switch (ex.method) {
            case "DELETE":
                // Removal goes by w.id, the key the list is stored under, and the answer is 204.
                user.watchlists.remove(w.id);
                ex.status(204);
                return;
            case "PUT":
            case "POST":
            case "PATCH":
                // Only the keys present change. {"name":"Tech"} renames the list and keeps its
                // symbols, while a symbols key replaces the whole list with fresh normalized
                // entries built from the symbol alone.
                if (body.containsKey("name")) w.name = Json.str(body, "name", w.name);
                if (body.containsKey("symbols")) {
                    w.symbols.clear();
                    for (Object s : Json.asList(body.get("symbols"))) w.symbols.add(new State.WatchSymbol(Market.norm(String.valueOf(s))));
                }
                ex.json(watchlistJson(w));
                return;
            default:
                // GET and any other method return the list unchanged.
                ex.json(watchlistJson(w));
        }
    }

    // ---------------------------------------------------------------------------------------
    // market data

    private void mds(Exchange ex) throws IOException {
        String what = last(ex);
        if ("pricehistory".equals(what)) {
            String symbol = Market.norm(ex.param("symbol", ""));
            LocalDate end = Market.lastTradingDay();
            LocalDate start;
            String endDate = ex.param("endDate"), startDate = ex.param("startDate");
            // endDate and startDate are epoch milliseconds, turned into New York dates. A
            // non-numeric value throws NumberFormatException out of this method.
            if (endDate != null) end = java.time.Instant.ofEpochMilli(Long.parseLong(endDate)).atZone(Market.NY).toLocalDate();
            int period = ex.intParam("period", 1);
            String periodType = ex.param("periodType", "day").toLowerCase(Locale.US);
            if (startDate != null) {
                start = java.time.Instant.ofEpochMilli(Long.parseLong(startDate)).atZone(Market.NY).toLocalDate();
            } else {
                // With periodType day, the start walks back period - 1 trading days: period 1
                // gives only the end day and period 5 gives five trading days. An unknown
                // periodType is handled as day.
                switch (periodType) {
                    case "year": start = end.minusYears(period); break;
                    case "ytd": start = end.withDayOfYear(1); break;
                    case "month": start = end.minusMonths(period); break;
                    default:
                        start = end;
                        for (int k = 1; k < period; k++) start = Market.previousTradingDay(start);
                }
            }
            // Without frequencyType, a day period asks for minute bars and any other period for
            // daily ones.
            String freqType = ex.param("frequencyType", "day".equals(periodType) ? "minute" : "daily").toUpperCase(Locale.US);
            List<Object> candles = new ArrayList<>();
            // A symbol Market doesn't know yields no candles and empty true, rather than an error.
            for (Market.Bar b : Market.known(symbol) ? Market.history(symbol, start, end, freqType, ex.intParam("frequency", 1)) : List.<Market.Bar>of()) {
                candles.add(Json.obj("open", Market.round2(b.open), "high", Market.round2(b.high), "low", Market.round2(b.low),
                        "close", Market.round2(b.close), "volume", (long) b.volume, "datetime", b.time));
            }
            ex.json(Json.obj("symbol", symbol, "empty", candles.isEmpty(), "candles", candles));
            return;
        }
        List<String> symbols = ex.listParam("symbols");
        // The list comes from the symbols parameter, or from symbol when symbols is empty.
        if (symbols.isEmpty()) symbols = ex.listParam("symbol");
        Map<String, Object> out = Json.obj();
        // a symbol the market doesn't list gets no quote (the app shows it as not found)
        for (String s : symbols) if (Market.known(s)) out.put(Market.norm(s), Market.quote(s).toJson());
        ex.json(out);
    }

    private void marketHours(Exchange ex) throws IOException {
        java.time.ZonedDateTime now = java.time.ZonedDateTime.now(Market.NY);
        LocalDate today = now.toLocalDate();
        boolean holiday = ContentService.holidays(today.getYear()).contains(today);
        boolean tradingDay = Market.tradingDay(today) && !holiday;
        // The session comes from the New York minute of the day. 10:15 is minute 615 and REGULAR,
        // and 17:00 is minute 1020 and POST_MARKET. Before 4:00 or from 20:00 the session is
        // CLOSED, as it is all day on a non-trading day or holiday.
        int minute = now.getHour() * 60 + now.getMinute();
        String session = !tradingDay ? "CLOSED" : minute < 4 * 60 ? "CLOSED" : minute < 9 * 60 + 30 ? "PRE_MARKET"
                : minute < 16 * 60 ? "REGULAR" : minute < 20 * 60 ? "POST_MARKET" : "CLOSED";
        // The session times are New York wall-clock strings with no offset.
        ex.json(Json.obj("date", today.toString(), "isOpen", "REGULAR".equals(session), "session", session,
                "preMarket", Json.obj("start", today + "T04:00:00", "end", today + "T09:30:00"),
                "regularMarket", Json.obj("start", today + "T09:30:00", "end", today + "T16:00:00"),
                "postMarket", Json.obj("start", today + "T16:00:00", "end", today + "T20:00:00")));
    }

    // ---------------------------------------------------------------------------------------
    // alerts

    private void evaluateAlerts(State.User user) {
        for (State.Alert a : user.alerts.values()) {
            // Only ACTIVE alerts are checked, so a triggered or deleted alert keeps its state.
            if (!"ACTIVE".equals(a.status)) continue;
            Market.Quote q = Market.quote(a.symbol);
            double v;
            // An unrecognised field is compared on the last price.
            switch (a.field) {
                case "BID": v = q.bid; break;
                case "ASK": v = q.ask; break;
                case "CHANGE_PERCENT": v = q.changePercent; break;
                case "CHANGE": v = q.change; break;
                default: v = q.last;
            }
            // BELOW triggers at or below the value and any other comparison at or above it, so
            // ABOVE 100 triggers once last reaches exactly 100.
            if ("BELOW".equals(a.comparison) ? v <= a.value : v >= a.value) {
                a.status = "TRIGGERED";
                a.triggered = System.currentTimeMillis();
            }
        }
    }

    private void messageCenter(Exchange ex) throws IOException {
        // The token comes from the posted form field accessToken. An unknown or missing token gets
        // the 401 page.
        State.User user = state.byToken(ex.param("accessToken"));
        if (user == null) {
            ex.html(401, AuthService.page("Message center", "<p class=\"error\">Your session could not be verified. "
                    + "Close this page and open the message center again.</p>"));
            return;
        }
        evaluateAlerts(user);
        java.text.SimpleDateFormat when = new java.text.SimpleDateFormat("M/d/yyyy h:mm a", Locale.US);
        when.setTimeZone(java.util.TimeZone.getTimeZone(Market.NY));
        StringBuilder list = new StringBuilder();
        int n = 0;
        for (State.Alert a : user.alerts.values()) {
            if (!"TRIGGERED".equals(a.status)) continue;
            n++;
            // LAST reads as "last price" and BID as "bid price". CHANGE_PERCENT reads as "change
            // from the close", with % after the value.
            String field = "CHANGE_PERCENT".equals(a.field) ? "change from the close" : a.field.toLowerCase(Locale.US).replace('_', ' ') + " price";
            // The whole line is escaped before it goes into the HTML, so a symbol or account id
            // containing markup characters shows as text. Trigger times are shown in New York
            // time.
            list.append("<li>").append(Xml.escape(String.format(Locale.US, "Alert: %s %s %s %s%s%s, triggered %s ET.",
                    a.symbol, field, "BELOW".equals(a.comparison) ? "at or below" : "at or above", Market.fmt(a.value),
                    "CHANGE_PERCENT".equals(a.field) ? "%" : "", a.accountId == null ? "" : " (account " + a.accountId + ")",
                    when.format(new java.util.Date(a.triggered))))).append("</li>");
        }
        // One triggered alert gives "1 unread message", more give the plural, and none gives the
        // no-messages paragraph.
        ex.html(200, AuthService.page("Message center", n == 0 ? "<p>You have no messages.</p>"
                : "<p>" + n + (n == 1 ? " unread message" : " unread messages") + "</p><ul>" + list + "</ul>"));
    }

    private static Map<String, Object> alertJson(State.Alert a) {
        // lastPrice is the current quote, not the price when the alert fired.
        return Json.obj("alertId", a.id, "symbol", a.symbol, "field", a.field, "comparison", a.comparison,
                "value", a.value, "status", a.status, "createdTime", a.created, "triggeredTime", a.triggered,
                "accountId", a.accountId, "lastPrice", Market.quote(a.symbol).last);
    }

    private void alerts(Exchange ex, State.User user) throws IOException {
        // Alerts are checked before any answer, so a list or a single alert shows states as of
        // now.
        evaluateAlerts(user);
        int i = ex.path.indexOf("alerts");
        String id = i >= 0 && i + 1 < ex.path.size() ? ex.path.get(i + 1) : null;
        if (id == null && "POST".equals(ex.method)) {
            Map<String, Object> body = Json.asMap(ex.json());
            String symbol = Market.norm(Json.str(body, "symbol", ""));
            // A symbol and a value key are required. field defaults to LAST, comparison to ABOVE
            // and accountId to null.
            if (symbol.isEmpty() || !body.containsKey("value")) {
                ex.json(400, Json.obj("error", "An alert needs a symbol and a value."));
                return;
            }
            State.Alert a = new State.Alert(state.ids.incrementAndGet(), symbol,
                    Json.str(body, "field", "LAST").toUpperCase(Locale.US), Json.str(body, "comparison", "ABOVE").toUpperCase(Locale.US),
                    Json.num(body, "value", 0), Json.str(body, "accountId", null));
            user.alerts.put(a.id, a);
            // Checking right after insertion means an alert that is already crossed comes back
            // TRIGGERED in the 201 reply.
            evaluateAlerts(user);
            ex.json(201, alertJson(a));
            return;
        }
        if (id != null) {
            State.Alert a;
            try {
                a = user.alerts.get(Long.parseLong(id));
            } catch (NumberFormatException e) {
                a = null;
            }
            if (a == null) {
                ex.json(404, Json.obj("error", "No alert " + id + "."));
                return;
            }
            if ("DELETE".equals(ex.method)) {
                // Deleting only marks the alert DELETED. It stays stored and listed,
                // evaluateAlerts skips it from then on, and the message count leaves it out.
                a.status = "DELETED";
            }
            ex.json(alertJson(a));
            return;
        }
        // The status filter ignores case. Without it, every alert is listed, deleted ones
        // included.
        String status = ex.param("status");
        List<Object> list = new ArrayList<>();
        for (State.Alert a : user.alerts.values()) {
            if (status == null || status.equalsIgnoreCase(a.status)) list.add(alertJson(a));
        }
        ex.json(list);
    }

    // ---------------------------------------------------------------------------------------
    // statements

    private void statements(Exchange ex, State.User user) throws IOException {
        State.Account a = account(ex, user);
        if (a == null) return;
        int di = ex.path.indexOf("documents");
        // Any document id after "documents" is answered with a PDF for this account, whatever the
        // id contains.
        if (di >= 0 && di + 1 < ex.path.size()) {
            String doc = ex.path.get(di + 1);
            ex.bytes("application/pdf", pdf(a, doc));
            return;
        }
        boolean tax = "TAX".equalsIgnoreCase(ex.param("type", "STATEMENT"));
        LocalDate to = parseDate(ex.param("to"), Market.today());
        // to defaults to today, and from to one year earlier, or three years for tax forms.
        // parseDate also falls back to these defaults on bad input.
        LocalDate from = parseDate(ex.param("from"), to.minusYears(tax ? 3 : 1));
        List<Object> docs = new ArrayList<>();
        if (tax) {
            // Tax forms run from the year before to's year down to from's year, newest first, each
            // dated in the following year. With to in year Y and the default from, that gives
            // forms for Y-1, Y-2 and Y-3.
            for (int y = to.getYear() - 1; y >= from.getYear(); y--) {
                docs.add(Json.obj("documentId", a.id + "-TAX-" + y, "type", "TAX", "name", "Form 1099 " + y,
                        "date", LocalDate.of(y + 1, 2, 15).toString(), "accountId", a.id));
            }
        } else {
            // Statements run monthly from the month before to's month back to from's month
            // inclusive, newest first. The default one-year span gives twelve statements, each
            // dated at its month's end.
            for (YearMonth m = YearMonth.from(to).minusMonths(1); !m.isBefore(YearMonth.from(from)); m = m.minusMonths(1)) {
                docs.add(Json.obj("documentId", a.id + "-STMT-" + m, "type", "STATEMENT",
                        "name", "Statement " + m.getMonth().getDisplayName(java.time.format.TextStyle.FULL, Locale.US) + " " + m.getYear(),
                        "date", m.atEndOfMonth().toString(), "accountId", a.id));
            }
        }
        ex.json(docs);
    }

    private static LocalDate parseDate(String s, LocalDate def) {
        try {
            // Only the first ten characters are parsed, so a date-time is cut to its date. Null or
            // an unparsable value gives def.
            return s == null ? def : LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A one-page PDF naming the account, the document and the holdings valued at its date. */
    static byte[] pdf(State.Account a, String doc) {
        List<String> lines = new ArrayList<>();
        lines.add("Account " + a.id + " - " + a.name);
        lines.add("Document " + doc);
        lines.add("Cash: " + Market.fmt(a.cash));
        for (State.Position p : a.positions.values()) {
            lines.add(p.symbol + "  " + Market.fmt(p.quantity) + " @ " + Market.fmt(Market.quote(p.symbol).last));
        }
        lines.add("Total value: " + Market.fmt(a.liquidationValue()));
        // Text starts at 50,750 in 12-point Helvetica with 16-point leading. Each line is shown
        // with the ' operator, which moves to the next line before drawing.
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 750 Td 16 TL\n");
        // Backslashes are escaped before parentheses, so the backslashes added for parentheses
        // aren't doubled.
        for (String l : lines) content.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        content.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // Each object's offset is recorded before it is written, for the cross-reference
            // table. Objects are numbered from 1 in array order, which matches the 1 0 R to 5 0 R
            // references inside them.
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        // Entry 0 is the free head of the list, so the table and the trailer's Size both count
        // five objects plus one, giving 6.
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        // ISO-8859-1 writes each char as one byte (an unmappable one as ?), so the character
        // counts used for the offsets and /Length equal byte counts.
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------------------------------
    // x-ray

    private void xray(Exchange ex) throws IOException {
        List<Object> holdings = Json.asList(Json.asMap(ex.json()).get("holdings"));
        double total = 0;
        Map<String, Double> bySymbol = new LinkedHashMap<>(), bySector = new LinkedHashMap<>(), byClass = new LinkedHashMap<>();
        for (Object h : holdings) {
            Map<String, Object> m = Json.asMap(h);
            // A holding's symbol falls back to its cusip. Holdings with the same normalized symbol
            // are summed, and a missing value counts as 0.
            String symbol = Market.norm(Json.str(m, "symbol", Json.str(m, "cusip", "")));
            double value = Json.num(m, "value", 0);
            total += value;
            bySymbol.merge(symbol, value, Double::sum);
            String type = Market.assetType(symbol);
            // MUTUAL_FUND and ETF go to Funds, OPTION goes to Options, and every other type goes
            // to Stocks. Funds and ETFs take the sector Diversified.
            String assetClass = "MUTUAL_FUND".equals(type) || "ETF".equals(type) ? "Funds" : "OPTION".equals(type) ? "Options" : "Stocks";
            byClass.merge(assetClass, value, Double::sum);
            bySector.merge(Market.isFund(symbol) || "ETF".equals(type) ? "Diversified" : Market.sector(symbol), value, Double::sum);
        }
        ex.json(Json.obj("netAssetAllocation", category("Net asset allocation", "Asset class", total, byClass),
                "sectors", category("Sectors", "Sector", total, bySector),
                "positions", category("Positions", "Position", total, bySymbol)));
    }

    private static Map<String, Object> value(double v, String formatted) {
        // The number is rounded to cents, while the caller builds the formatted string from the
        // unrounded value.
        return Json.obj("value", Market.round2(v), "formattedValue", formatted);
    }

    private static Map<String, Object> category(String title, String entryTitle, double total, Map<String, Double> parts) {
        String[] colors = {"#1f77b4", "#ff7f0e", "#2ca02c", "#d62728", "#9467bd", "#8c564b", "#e377c2", "#7f7f7f", "#bcbd22", "#17becf"};
        List<Object> entries = new ArrayList<>();
        int i = 0;
        List<Map.Entry<String, Double>> sorted = new ArrayList<>(parts.entrySet());
        // Parts are listed largest first, and colours repeat after ten entries, so the eleventh
        // entry gets the first colour again.
        sorted.sort((x, y) -> Double.compare(y.getValue(), x.getValue()));
        for (Map.Entry<String, Double> e : sorted) {
            // Percentages are of the total of all holdings, so parts of 300 and 100 give 75.00%
            // and 25.00%. A zero total gives 0% for each part rather than a division by zero.
            double pct = total == 0 ? 0 : e.getValue() / total * 100;
            entries.add(Json.obj("name", e.getKey(), "shortName", e.getKey(),
                    "color", colors[i++ % colors.length], "percentage", value(pct, String.format(Locale.US, "%.2f%%", pct)),
                    "amount", value(e.getValue(), String.format(Locale.US, "$%,.2f", e.getValue()))));
        }
        return Json.obj("categoryTitle", title, "entryTitle", entryTitle,
                "totalAmount", value(total, String.format(Locale.US, "$%,.2f", total)), "portfolioBreakdowns", entries);
    }
}
