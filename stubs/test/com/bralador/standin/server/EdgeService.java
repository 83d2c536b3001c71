/*
 * Dispatches form-posted edge methods by the method name in the path and answers in amtd XML, or
 * in binary for price history and option chains. LogIn, CreateTokenString, quotes, price history
 * and option chains need no user; every other method first resolves the user from the bearer
 * token, a JSESSIONID cookie or a sessionid parameter, then runs under the lock on the shared
 * State, with the banking methods tried before the rest.
 */
package com.bralador.standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the back-end stand-in (see BackEndServer): the edge/consumer service that
 * com.bralador.mobile.api.impl.ConsumerApi calls: POST /edge/apps/{100|200}/{Method} with a form
 * body, answered in the XML of the api.model *DO classes (root &lt;amtd&gt; with &lt;result&gt;OK or
 * FAIL and &lt;error&gt;), or in the binary form of PriceHistoryParser. The user is the one of the
 * request's bearer token (the core adds it) or of a LogIn session id.
 */
final class EdgeService {
    static final String INVALID_SESSION = "Invalid Session";
    static final DateTimeFormatter XML_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    private final State state;
    private final Trading trading;
    private final BankingService banking;

    EdgeService(State state, Trading trading) {
        this.state = state;
        this.trading = trading;
        this.banking = new BankingService(state);
    }

    void handle(Exchange ex) throws IOException {
        // /edge/apps/100/Method
        String method = ex.path.size() >= 3 && "apps".equals(ex.segment(0)) ? ex.segment(2) : ex.segment(ex.path.size() - 1);
        if (method == null) {
            ex.xml(fail("Unknown method."));
            return;
        }
        switch (method) {
            case "LogIn": login(ex); return;
            case "CreateTokenString": tokenString(ex); return;
            case "Quote": case "QuoteDelayed": quotes(ex, "Quote".equals(method)); return;
            case "PriceHistory": priceHistory(ex); return;
            case "BinaryOptionChain": ex.bytes("application/octet-stream", OptionChain.binary(ex.param("symbol", ""))); return;
            default: break;
        }
        State.User user = user(ex);
        if (user == null) {
            ex.xml(fail(INVALID_SESSION));
            return;
        }
        synchronized (state) {
            if (banking.handle(method, ex, user)) return;
            switch (method) {
                case "LogOut":
                    state.sessions.values().remove(user.id);
                    ex.xml(new Xml().open("amtd").leaf("result", "OK").close("amtd"));
                    return;
                case "StreamerInfo": streamerInfo(ex, user); return;
                case "MessageKey": messageKey(ex, user); return;
                case "VendorSurrogateID": surrogate(ex, user); return;
                case "GetWatchlists": getWatchlists(ex, user); return;
                case "CreateWatchlist": createWatchlist(ex, user); return;
                case "EditWatchlist": editWatchlist(ex, user); return;
                case "DeleteWatchlist": deleteWatchlist(ex, user); return;
                case "BalancesAndPositions": balancesAndPositions(ex, user); return;
                case "OrderStatus": orderStatus(ex, user); return;
                case "OrderCancel": orderCancel(ex, user); return;
                case "SavedOrders": savedOrders(ex, user); return;
                case "DeleteSavedOrders": deleteSavedOrder(ex, user); return;
                default:
                    ex.xml(fail("The method " + method + " is not offered by this back end."));
            }
        }
    }

    private State.User user(Exchange ex) {
        synchronized (state) {
            State.User u = state.byToken(ex.bearer());
            if (u != null) return u;
            String cookie = ex.header("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("JSESSIONID") && state.sessions.containsKey(kv[1])) {
                        return state.users.get(state.sessions.get(kv[1]));
                    }
                }
            }
            String session = ex.param("sessionid");
            if (session != null && state.sessions.containsKey(session)) return state.users.get(state.sessions.get(session));
            return null;
        }
    }

    static Xml fail(String error) {
        return new Xml().open("amtd").leaf("result", "FAIL").leaf("error", error).close("amtd");
    }

    static String date(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), Market.NY).format(XML_DATE);
    }

    private State.Account account(State.User user, Exchange ex) {
        String id = ex.param("accountid");
        return id == null || id.isEmpty() ? user.primary() : user.account(id);
    }

    // ---------------------------------------------------------------------------------------

    private void login(Exchange ex) throws IOException {
        State.User user;
        String session;
        synchronized (state) {
            user = state.user(ex.param("userid"));
            if (user == null || !user.password.equals(ex.param("password"))) {
                ex.xml(fail("Unable to authorize access."));
                return;
            }
            session = State.random(16);
            state.sessions.put(session, user.id);
            user.lastLogin = user.login;
            user.login = System.currentTimeMillis();
        }
        Xml x = new Xml().open("amtd").leaf("result", "OK").open("xml-log-in")
                .leaf("session-id", session).leaf("user-id", user.id).leaf("cdi", "C" + user.id.toUpperCase(Locale.US))
                .leaf("timeout", 55).leaf("associated-account-id", user.primary() != null ? user.primary().id : "")
                .leaf("nyse-quotes", "realtime").leaf("nasdaq-quotes", "realtime").leaf("opra-quotes", "realtime")
                .leaf("amex-quotes", "realtime").leaf("exchange-status", "non-professional")
                .open("authorizations").leaf("streamer", true).leaf("stock-trading", true).close("authorizations")
                .open("accounts");
        for (State.Account a : user.accounts) {
            x.open("account").leaf("account-id", a.id).leaf("display-name", a.name).leaf("cdi", "C" + user.id.toUpperCase(Locale.US))
                    .leaf("description", a.name + " (" + a.type.toLowerCase(Locale.US) + ")")
                    .leaf("associated-account", a == user.primary()).leaf("company", "AMER").leaf("segment", "AMER")
                    .leaf("unified", false).leaf("acl", "DTDWOLQSTKTFTGTIAQ")
                    .open("authorizations").leaf("apex", false).leaf("stock-trading", true)
                    .leaf("margin-trading", "MARGIN".equals(a.type)).leaf("streaming-news", true)
                    .leaf("option-trading", "MARGIN".equals(a.type) ? "long" : "none").leaf("streamer", true)
                    .close("authorizations").close("account");
        }
        ex.xml(x.close("accounts").close("xml-log-in").close("amtd"));
    }

    private void tokenString(Exchange ex) throws IOException {
        State.User user;
        synchronized (state) {
            user = state.user(ex.param("userid"));
        }
        if (user == null || !user.password.equals(ex.param("password"))) {
            ex.xml(fail("Unable to authorize access."));
            return;
        }
        ex.xml(new Xml().open("amtd").leaf("result", "OK").open("create-token-string")
                .leaf("token-string", State.random(24)).leaf("user-id", user.id).close("create-token-string").close("amtd"));
    }

    private void streamerInfo(Exchange ex, State.User user) throws IOException {
        String host = ex.header("Host") != null ? ex.header("Host") : BackEndServer.HOST + ":" + BackEndServer.PORT;
        ex.xml(new Xml().open("amtd").leaf("result", "OK").open("streamer-info")
                .leaf("streamer-url", host + "/streamer").leaf("token", State.random(20))
                .leaf("timestamp", System.currentTimeMillis()).leaf("cd-domain-id", "C" + user.id.toUpperCase(Locale.US))
                .leaf("usergroup", "ACCT").leaf("access-level", "ACCT").leaf("acl", "DTDWOLQSTKTFTGTIAQ")
                .leaf("app-id", "mobile3").leaf("authorized", "Y").close("streamer-info").close("amtd"));
    }

    private void messageKey(Exchange ex, State.User user) throws IOException {
        List<String> ids = ex.listParam("account");
        StringBuilder key = new StringBuilder(user.id);
        for (String id : ids) {
            if (user.account(id) == null) {
                ex.xml(fail("Account " + id + " is not an account of this user."));
                return;
            }
            key.append('-').append(id);
        }
        ex.xml(new Xml().open("amtd").leaf("result", "OK").open("message-key")
                .leaf("token", Integer.toHexString(Market.hash(key.toString()))).close("message-key").close("amtd"));
    }

    private void surrogate(Exchange ex, State.User user) throws IOException {
        State.Account a = account(user, ex);
        if (a == null) {
            ex.xml(fail("No such account."));
            return;
        }
        ex.xml(new Xml().open("amtd").leaf("result", "OK").open("vendor-surrogate-ids").leaf("account-id", a.id)
                .open("surrogate-ids").open("surrogate-id").leaf("vendor", "MARKIT")
                .leaf("id", Integer.toHexString(Market.hash("markit" + a.id))).close("surrogate-id")
                .close("surrogate-ids").close("vendor-surrogate-ids").close("amtd"));
    }

    // ---------------------------------------------------------------------------------------
    // watchlists

    static void watchlistXml(Xml x, State.Watchlist w) {
        x.open("watchlist").leaf("name", w.name).leaf("id", w.id).open("symbol-list");
        for (State.WatchSymbol s : w.symbols) {
            x.open("watched-symbol").open("security").leaf("symbol", s.symbol)
                    .leaf("symbol-with-type-prefix", s.symbol).leaf("description", Market.description(s.symbol))
                    .leaf("asset-type", Market.assetLetter(s.symbol)).leaf("exchange", Market.exchange(s.symbol))
                    .close("security").leaf("quantity", s.quantity).leaf("average-price", s.averagePrice)
                    .leaf("commission", s.commission).leaf("open-date", s.openDate).close("watched-symbol");
        }
        x.close("symbol-list").close("watchlist");
    }

    /** The lists of the account asked (accountid; none: the primary), each account's own. */
    private void getWatchlists(Exchange ex, State.User user) throws IOException {
        State.Account a = account(user, ex);
        if (a == null) {
            ex.xml(fail("No such account."));
            return;
        }
        String listId = ex.param("listid");
        Xml x = new Xml().open("amtd").leaf("result", "OK").open("watchlist-list")
                .leaf("account-id", a.id)
                .open("watchlists");
        boolean found = listId == null;
        for (State.Watchlist w : user.watchlists.values()) {
            if (!w.accountId.equals(a.id)) continue;
            if (listId == null || listId.equals(String.valueOf(w.id))) {
                watchlistXml(x, w);
                found = true;
            }
        }
        if (!found) {
            ex.xml(fail("Watchlist id not found."));
            return;
        }
        ex.xml(x.close("watchlists").close("watchlist-list").close("amtd"));
    }

    private void createWatchlist(Exchange ex, State.User user) throws IOException {
        String name = ex.param("watchlistname", "").trim();
        List<String> symbols = ex.listParam("symbollist");
        State.Account a = account(user, ex);
        if (a == null) {
            ex.xml(fail("No such account."));
            return;
        }
        if (name.isEmpty() || symbols.isEmpty()) {
            ex.xml(fail("A watchlist needs a name and at least one symbol."));
            return;
        }
        for (State.Watchlist w : user.watchlists.values()) {
            if (w.accountId.equals(a.id) && w.name.equalsIgnoreCase(name)) {
                ex.xml(fail("A watchlist named " + name + " already exists."));
                return;
            }
        }
        State.Watchlist w = state.addWatchlist(a, name, symbols.toArray(new String[0]));
        Xml x = new Xml().open("amtd").leaf("result", "OK").open("create-watchlist")
                .leaf("account-id", a.id);
        watchlistXml(x, w);
        ex.xml(x.close("create-watchlist").close("amtd"));
    }

    /** The list named by listid among the lists of the account asked, or null. */
    private State.Watchlist list(Exchange ex, State.User user) {
        State.Account a = account(user, ex);
        State.Watchlist w = null;
        try {
            w = user.watchlists.get(Long.parseLong(ex.param("listid", "-1")));
        } catch (NumberFormatException ignored) {
            // an id that is no number names no list
        }
        return w != null && a != null && w.accountId.equals(a.id) ? w : null;
    }

    private void editWatchlist(Exchange ex, State.User user) throws IOException {
        State.Watchlist w = list(ex, user);
        if (w == null) {
            ex.xml(fail("Watchlist id not found."));
            return;
        }
        String name = ex.param("watchlistname");
        if (name != null && !name.trim().isEmpty()) w.name = name.trim();
        String[] symbols = ex.param("symbollist", "").split(",", -1);
        String[] prices = ex.param("pricelist", "").split(",", -1);
        String[] quantities = ex.param("quantitylist", "").split(",", -1);
        String[] commissions = ex.param("commissionlist", "").split(",", -1);
        String[] years = ex.param("yearlist", "").split(",", -1);
        String[] months = ex.param("monthlist", "").split(",", -1);
        String[] days = ex.param("daylist", "").split(",", -1);
        w.symbols.clear();
        for (int i = 0; i < symbols.length; i++) {
            if (symbols[i].trim().isEmpty()) continue;
            State.WatchSymbol s = new State.WatchSymbol(Market.norm(symbols[i]));
            s.averagePrice = number(prices, i);
            s.quantity = number(quantities, i);
            s.commission = number(commissions, i);
            if (at(years, i) != null && at(months, i) != null && at(days, i) != null) {
                s.openDate = at(months, i) + "-" + at(days, i) + "-" + at(years, i);
            }
            w.symbols.add(s);
        }
        Xml x = new Xml().open("amtd").leaf("result", "OK").open("edit-watchlist").leaf("account-id", w.accountId);
        watchlistXml(x, w);
        ex.xml(x.close("edit-watchlist").close("amtd"));
    }

    private static String at(String[] a, int i) {
        return i < a.length && !a[i].trim().isEmpty() ? a[i].trim() : null;
    }

    private static Double number(String[] a, int i) {
        String s = at(a, i);
        try {
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void deleteWatchlist(Exchange ex, State.User user) throws IOException {
        State.Watchlist w = list(ex, user);
        if (w == null) {
            ex.xml(fail("Watchlist id not found."));
            return;
        }
        user.watchlists.remove(w.id);
        ex.xml(new Xml().open("amtd").leaf("result", "OK").open("delete-watchlist").leaf("account-id", w.accountId)
                .leaf("list-id", w.id).close("delete-watchlist").close("amtd"));
    }

    // ---------------------------------------------------------------------------------------
    // quotes, history

    static void quoteXml(Xml x, String symbol, boolean realTime) {
        if (!Market.known(symbol)) {
            // a symbol the market doesn't list: its error, no asset type (QuoteDO.isSymbolInvalid)
            x.open("quote").leaf("symbol", Market.norm(symbol)).leaf("error", "Invalid symbol").close("quote");
            return;
        }
        Market.Quote q = Market.quote(symbol);
        x.open("quote").leaf("symbol", q.symbol).leaf("description", q.description)
                .leaf("asset-type", Market.assetLetter(q.symbol)).leaf("real-time", realTime)
                .leaf("bid", q.bid).leaf("ask", q.ask).leaf("bid-size", q.bidSize).leaf("ask-size", q.askSize)
                .leaf("last", q.last).leaf("mark", q.last).leaf("open", q.open).leaf("high", q.high).leaf("low", q.low)
                .leaf("close", q.close).leaf("volume", q.volume).leaf("change", q.change)
                .leaf("change-percent", Market.fmt(q.changePercent) + "%").leaf("exchange", q.exchange)
                .leaf("year-high", q.yearHigh).leaf("year-low", q.yearLow).leaf("pe-ratio", q.peRatio)
                .leaf("dividend-yield", q.dividendYield).leaf("dividend-amount", q.dividendAmount)
                .leaf("regular-market-last", q.last).leaf("regular-market-change", q.change)
                .leaf("marginable", !Market.isIndex(q.symbol)).close("quote");
    }

    private void quotes(Exchange ex, boolean realTime) throws IOException {
        List<String> symbols = ex.listParam("symbol");
        if (symbols.isEmpty()) {
            ex.xml(fail("No symbol given."));
            return;
        }
        Xml x = new Xml().open("amtd").leaf("result", "OK").open("quote-list");
        for (String s : symbols) quoteXml(x, s, realTime);
        ex.xml(x.close("quote-list").close("amtd"));
    }

    /**
     * The PriceHistoryParser form: int count; per symbol UTF symbol, byte error flag (then UTF
     * error) or int bar count, bars (float close, high, low, open, volume; long time), short 0xffff.
     */
    private void priceHistory(Exchange ex) throws IOException {
        List<String> symbols = new ArrayList<>();
        for (String s : ex.param("requestvalue", "").split(",")) {
            if (!s.trim().isEmpty()) symbols.add(Market.norm(s));
        }
        LocalDate end = parseDay(ex.param("enddate"), Market.today());
        LocalDate start = parseDay(ex.param("startdate"), null);
        String periodType = ex.param("periodtype", "DAY").toUpperCase(Locale.US);
        int period = ex.intParam("period", 1);
        if (start == null) {
            switch (periodType) {
                case "YTD": start = end.withDayOfYear(1); break;
                case "YEAR": start = end.minusYears(period); break;
                case "MONTH": start = end.minusMonths(period); break;
                default:
                    start = end;
                    for (int i = 1; i < period; i++) start = Market.previousTradingDay(start);
                    if (!Market.tradingDay(start)) start = Market.previousTradingDay(start);
            }
        }
        String intervalType = ex.param("intervaltype", "DAY".equals(periodType) ? "MINUTE" : "DAILY");
        int duration = ex.intParam("intervalduration", "MINUTE".equalsIgnoreCase(intervalType) ? 5 : 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(symbols.size());
        for (String s : symbols) {
            out.writeUTF(s);
            if (!Market.known(s)) {
                out.writeByte(1);
                out.writeUTF("Symbol " + s + " is not valid.");
                continue;
            }
            out.writeByte(0);
            List<Market.Bar> bars = Market.history(s, start, end, intervalType, duration, "true".equals(ex.param("extended")));
            out.writeInt(bars.size());
            for (Market.Bar b : bars) {
                out.writeFloat((float) b.close);
                out.writeFloat((float) b.high);
                out.writeFloat((float) b.low);
                out.writeFloat((float) b.open);
                out.writeFloat((float) b.volume);
                out.writeLong(b.time);
            }
            out.writeShort(0xffff);
        }
        out.flush();
        ex.bytes("application/octet-stream", bytes.toByteArray());
    }

    static LocalDate parseDay(String yyyymmdd, LocalDate def) {
        if (yyyymmdd == null || yyyymmdd.length() != 8) return def;
        try {
            return LocalDate.parse(yyyymmdd, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ---------------------------------------------------------------------------------------
    // balances, positions, orders

    private void balancesAndPositions(Exchange ex, State.User user) throws IOException {
        State.Account a = account(user, ex);
        if (a == null) {
            ex.xml(fail("No such account."));
            return;
        }
        trading.evaluate(a);
        double mv = a.marketValue();
        Xml x = new Xml().open("amtd").leaf("result", "OK").open("alternate-balance").leaf("account-id", a.id)
                .leaf("in-call", false).leaf("day-trader", false).leaf("round-trips", 0).open("balances");
        // names as model.Balances reads them (hyphenated; getDisplayName makes "Account Value")
        balance(x, "account-value", a.liquidationValue(), a.dayChange());
        balance(x, "cash-balance", a.cash, 0);
        balance(x, "market-value-of-securities", mv, a.dayChange());
        x.close("balances").open("buying-powers").open("buying-power").leaf("name", "stock-buying-power")
                .leaf("current", a.buyingPower()).close("buying-power").open("buying-power").leaf("name", "option-buying-power")
                .leaf("current", a.buyingPower()).close("buying-power").close("buying-powers").close("alternate-balance");
        x.open("positions").leaf("account-id", a.id);
        String[] groups = {"stocks", "options", "funds"};
        for (String group : groups) {
            x.open(group);
            for (State.Position p : a.positions.values()) {
                String t = Market.assetType(p.symbol);
                String g = "OPTION".equals(t) ? "options" : "MUTUAL_FUND".equals(t) ? "funds" : "stocks";
                if (!g.equals(group)) continue;
                Market.Quote q = Market.quote(p.symbol);
                x.open("position");
                quoteXml(x, p.symbol, true);
                x.open("security").leaf("symbol", p.symbol).leaf("description", q.description)
                        .leaf("asset-type", Market.assetLetter(p.symbol)).close("security")
                        .leaf("quantity", p.quantity).leaf("average-price", p.averagePrice)
                        .leaf("current-value", Market.round2(p.quantity * q.last * Market.multiplier(p.symbol))).leaf("close-price", q.close)
                        .leaf("position-type", p.quantity >= 0 ? "LONG" : "SHORT").close("position");
            }
            x.close(group);
        }
        ex.xml(x.close("positions").close("amtd"));
    }

    private static void balance(Xml x, String name, double current, double change) {
        x.open("balance").leaf("name", name).leaf("current", Market.round2(current)).leaf("change", Market.round2(change)).close("balance");
    }

    /** The order type as the app's lists read it: the server's STOP is a stop market order. */
    static String apiOrderType(String orderType) {
        return "STOP".equals(orderType) ? "stop_market" : orderType.toLowerCase(Locale.US);
    }

    /** One order as an orderstatus; a multi-leg order's other legs are its related orders, its execution price the net. */
    static void orderXml(Xml x, State.Order o) {
        x.open("orderstatus").leaf("order-number", o.id).leaf("display-status", Trading.display(o.status))
                .leaf("strategy", o.strategy).leaf("cancelable", o.isOpen()).leaf("editable", o.isOpen())
                .leaf("complex-option", o.isMultiLeg()).leaf("remaining-quantity", o.quantity - o.filledQuantity)
                .leaf("filled-quantity", o.filledQuantity).leaf("execution-price", o.isMultiLeg() ? o.netFillPrice : o.fillPrice)
                .leaf("order-received-date-time", date(o.entered));
        if ("FILLED".equals(o.status)) x.leaf("reported-time", date(o.closed));
        if ("CANCELED".equals(o.status)) x.leaf("cancel-date-time", date(o.closed));
        x.open("order").leaf("order-id", o.id).leaf("account-id", o.accountId).leaf("symbol", o.symbol)
                .leaf("asset-type", Market.assetLetter(o.symbol)).leaf("action", o.action())
                .leaf("open-close", o.openClose()).leaf("quantity", o.quantity)
                .leaf("quantity-type", "SHARES").leaf("order-type", apiOrderType(o.orderType))
                .leaf("limit-price", o.limitPrice).leaf("stop-price", o.stopPrice)
                .leaf("time-in-force", o.duration.toLowerCase(Locale.US)).leaf("routing", "auto").close("order");
        // FillDO binds "fills" like its list, so each fill is one <fills> element
        if (o.filledQuantity > 0) {
            x.open("fills").leaf("fill-quantity", o.filledQuantity).leaf("fill-price", o.fillPrice)
                    .leaf("fill-time", date(o.closed)).close("fills");
        }
        if (o.isMultiLeg()) {
            x.open("related-orders");
            for (State.Order leg : o.otherLegs) orderXml(x, leg);
            x.close("related-orders");
        }
        x.close("orderstatus");
    }

    private void orderStatus(Exchange ex, State.User user) throws IOException {
        String orderId = ex.param("orderid");
        int days = ex.intParam("days", 1);
        long since = System.currentTimeMillis() - Math.max(days, 1) * 24L * 3600_000L;
        String accountId = ex.param("accountid");
        Xml x = new Xml().open("amtd").leaf("result", "OK").open("orderstatus-list");
        for (State.Account a : user.accounts) {
            if (accountId != null && !accountId.equals(a.id)) continue;
            trading.evaluate(a);
            for (State.Order o : a.orders) {
                if (orderId != null && !orderId.equals(o.id)) continue;
                if (orderId == null && o.entered < since && !o.isOpen()) continue;
                orderXml(x, o);
            }
        }
        ex.xml(x.close("orderstatus-list").close("amtd"));
    }

    private void orderCancel(Exchange ex, State.User user) throws IOException {
        String orderId = ex.param("orderid", "");
        for (State.Account a : user.accounts) {
            State.Order o = a.order(orderId);
            if (o != null) {
                String error = trading.cancel(a, o);
                Xml x = new Xml().open("amtd").leaf("result", error == null ? "OK" : "FAIL");
                if (error != null) x.leaf("error", error);
                ex.xml(x.open("cancel-order-messages").leaf("account-id", a.id).open("order").leaf("order-id", o.id)
                        .leaf("message", error == null ? "Your order has been canceled." : null).leaf("error", error)
                        .close("order").close("cancel-order-messages").close("amtd"));
                return;
            }
        }
        ex.xml(fail("Order " + orderId + " was not found."));
    }

    private void savedOrders(Exchange ex, State.User user) throws IOException {
        // the orders saved through svc:orders .../savedorders (the core's TradingApi.saveTradeRequest)
        String accountId = ex.param("accountid");
        Xml x = new Xml().open("amtd").leaf("result", "OK").open("saved-orders").leaf("account-id", accountId == null ? "" : accountId);
        for (State.Account a : user.accounts) {
            if (accountId != null && !accountId.equals(a.id)) continue;
            for (State.Order o : a.saved) {
                x.open("saved-order").leaf("order-id", o.id).leaf("account-id", o.accountId).leaf("symbol", o.symbol)
                        .leaf("asset-type", Market.assetLetter(o.symbol)).leaf("action", o.action())
                        .leaf("open-close", o.openClose()).leaf("quantity", o.quantity)
                        .leaf("quantity-type", "SHARES").leaf("order-type", apiOrderType(o.orderType))
                        .leaf("limit-price", o.limitPrice).leaf("stop-price", o.stopPrice)
                        .leaf("time-in-force", o.duration.toLowerCase(Locale.US)).leaf("routing", "auto")
                        .leaf("description", Market.quote(o.symbol).description).leaf("saved-date-time", date(o.entered))
                        .close("saved-order");
            }
        }
        ex.xml(x.close("saved-orders").close("amtd"));
    }

    private void deleteSavedOrder(Exchange ex, State.User user) throws IOException {
        String orderId = ex.param("orderid", "");
        for (State.Account a : user.accounts) {
            if (a.saved.removeIf(o -> o.id.equals(orderId))) {
                ex.xml(new Xml().open("amtd").leaf("result", "OK").close("amtd"));
                return;
            }
        }
        ex.xml(fail("No saved order " + orderId + "."));
    }
}
