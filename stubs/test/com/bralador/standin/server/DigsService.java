/*
 * Answers logo, smart-text, account-info, mutual-fund order and fund-detail requests as JSON, with
 * each logo drawn on the fly as a PNG of bars coloured from the symbol's hash. Every service but
 * logos first resolves the user from the bearer token and then does all its account work while
 * holding the lock on the shared State, placing and cancelling fund orders through Trading.
 */
package com.bralador.standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the back-end stand-in (see BackEndServer): the DIGS services of
 * com.bralador.mobile.api.impl.DigsApiImpl (JSON, read with AbsRestApi's Gson):
 * <pre>
 * GET  /logos/v1/logos?symbols=S                 {logosMap:{S:{security, files{original, 90x60_white, 90x60_grayscale}}}}
 * GET  /logos/files/{S}_{kind}.png               the logo: a 90x60 PNG in the symbol's colours
 * GET  /logos/v1/smarttext?symbols=S             {smarttextMap:{S:[{id, author, created, updated, title, url}]}, status}
 * GET  /daccount_access/v3/accounts/info         [AccountInfoDO] of the user's accounts
 * GET  /daccount_access/v3/accounts/{a}/info     AccountInfoDO
 * POST /daccount_access/v3/accounts/{a}/previewOrder   PreviewOrderResponse (fees, rejects)
 * POST /daccount_access/v3/accounts/{a}/orders   MutualFundTradeRequest -&gt; 201, Location v3/accounts/{a}/orders/{o}
 * GET|DELETE /daccount_access/v3/accounts/{a}/orders/{o}   OrderDetails (DELETE cancels; a closed order: {error})
 * GET  /daccount_access/v3/accounts/{a}/orderStatus?days|orderId   {orderStatusList:[StatusDO]}
 * GET  /daccount_access/v3/mutualfunds/{S}?accountId&amp;instruction   MutualFundDetails
 * POST /digs_rdc/v1/agreements                   true
 * </pre>
 * Fund orders are dollar amounts (or shares) filled at the fund's NAV (its computed last price)
 * by Trading, with the account's cash and positions; a user comes from the bearer token.
 */
final class DigsService {
    private final State state;
    private final Trading trading;

    DigsService(State state, Trading trading) {
        this.state = state;
        this.trading = trading;
    }

    void handle(String service, Exchange ex) throws IOException {
        if ("logos".equals(service)) {
            logos(ex);
            return;
        }
        State.User user = state.byToken(ex.bearer());
        if (user == null) {
            ex.json(401, Json.obj("error", "Not logged in: no valid bearer token."));
            return;
        }
        synchronized (state) {
            if ("digs_rdc".equals(service)) {
                Map<String, Object> body = Json.asMap(ex.json());
                String accountId = Json.str(body, "accountId", "");
                ex.json(user.account(accountId) != null && !Json.str(body, "content", "").isEmpty());
                return;
            }
            // v3/accounts/...  or v3/mutualfunds/S
            if ("mutualfunds".equals(ex.segment(1))) {
                fundDetails(ex, Market.norm(ex.segment(2)));
                return;
            }
            String a = ex.segment(2);
            if ("info".equals(a)) {
                List<Object> all = new ArrayList<>();
                for (State.Account acc : user.accounts) all.add(info(acc));
                ex.json(all);
                return;
            }
            State.Account account = a == null ? null : user.account(a);
            if (account == null) {
                ex.json(404, Json.obj("error", "No account " + a + " for this user."));
                return;
            }
            String what = ex.segment(3);
            if (what == null || "info".equals(what)) {
                ex.json(info(account));
            } else if ("previewOrder".equals(what)) {
                preview(ex, account);
            } else if ("orders".equals(what) && ex.segment(4) == null && "POST".equals(ex.method)) {
                submit(ex, account);
            } else if ("orders".equals(what)) {
                orderDetails(ex, account, ex.segment(4));
            } else if ("orderStatus".equals(what)) {
                orderStatus(ex, account);
            } else {
                ex.json(404, Json.obj("error", "No such endpoint " + what));
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // logos

    private void logos(Exchange ex) throws IOException {
        if ("files".equals(ex.segment(0)) && ex.segment(1) != null) {
            String name = ex.segment(1).replace(".png", "");
            int u = name.lastIndexOf('_');
            String symbol = u > 0 ? name.substring(0, u) : name;
            String kind = u > 0 ? name.substring(u + 1) : "original";
            ex.bytes("image/png", logoPng(symbol, kind));
            return;
        }
        String base = "http://" + (ex.header("Host") != null ? ex.header("Host") : BackEndServer.HOST + ":" + BackEndServer.PORT) + "/logos/files/";
        if ("smarttext".equals(ex.segment(1))) {
            Map<String, Object> map = Json.obj();
            for (String s : ex.listParam("symbols")) {
                String sym = Market.norm(s);
                List<Object> texts = new ArrayList<>();
                for (Map<String, Object> h : ResearchService.headlines(java.util.Collections.singletonList(sym), Market.today(), 1)) {
                    texts.add(Json.obj("id", Math.abs(Market.hash((String) h.get("DocumentKey"))), "author", h.get("Source"),
                            "created", smartTextTime(), "updated", smartTextTime(),
                            "title", h.get("Headline"), "url", base.replace("/logos/files/", "/cms/news/") + h.get("DocumentKey")));
                }
                map.put(sym, texts);
            }
            ex.json(Json.obj("smarttextMap", map, "status", "COMPLETE"));
            return;
        }
        Map<String, Object> map = Json.obj();
        for (String s : ex.listParam("symbols")) {
            String sym = Market.norm(s);
            if (Market.isIndex(sym) || !Market.known(sym)) continue;
            map.put(sym, Json.obj("security", Json.obj("symbol", sym, "name", Market.description(sym), "exchange", Market.exchange(sym),
                    "cik", String.format("%010d", Math.abs(Market.hash(sym)) % 2_000_000)),
                    "files", Json.obj("original", base + sym + "_original.png", "90x60_white", base + sym + "_white.png",
                            "90x60_grayscale", base + sym + "_grayscale.png"),
                    "created", 1_600_000_000_000L, "updated", 1_600_000_000_000L));
        }
        ex.json(Json.obj("logosMap", map));
    }

    /** A 90x60 logo: bars in the symbol's colour (white or grey variants as named). */
    static byte[] logoPng(String symbol, String kind) throws IOException {
        BufferedImage img = new BufferedImage(90, 60, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        int h = Market.hash(Market.norm(symbol));
        Color c = new Color((h >>> 16) & 0xff, (h >>> 8) & 0xff, h & 0xff);
        if ("white".equals(kind)) c = Color.WHITE;
        if ("grayscale".equals(kind)) {
            int y = (int) (0.3 * c.getRed() + 0.59 * c.getGreen() + 0.11 * c.getBlue());
            c = new Color(y, y, y);
        }
        g.setColor(c);
        for (int i = 0; i < 3; i++) {
            int barHeight = 15 + Math.abs(h >> (i * 5)) % 40;
            g.fillRect(10 + i * 25, 55 - barHeight, 20, barHeight);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // account information

    private static Map<String, Object> info(State.Account a) {
        int h = Math.abs(Market.hash(a.owner.id));
        List<Object> emails = new ArrayList<>();
        emails.add(a.owner.id + "@example.com");
        return Json.obj("accountId", a.id, "accountName", a.owner.name, "authSegment", "AMER", "acl", "DTDWOLQSTKTFTGTIAQ",
                "employeeAccount", false, "forexApproved", false, "futuresApproved", "MARGIN".equals(a.type),
                "marginApproved", "MARGIN".equals(a.type),
                "phoneNumbers", Json.obj("daytime", String.format("555-01%02d", h % 100), "evening", String.format("555-02%02d", h % 100)),
                "physicalAddress", Json.obj("zip", String.format("%05d", h % 100000), "state", "NE", "city", "Omaha", "country", "US"),
                "ownerType", Json.obj("code", "IND", "description", a.name),
                "emailList", emails, "partial", false);
    }

    // ---------------------------------------------------------------------------------------
    // mutual fund orders

    private static final class Leg {
        String instruction, symbol, quantityType;
        double quantity;
    }

    private static Leg leg(Map<String, Object> request) {
        List<Object> legs = Json.asList(request.get("orderLegCollection"));
        if (legs.isEmpty()) return null;
        Map<String, Object> l = Json.asMap(legs.get(0));
        Leg leg = new Leg();
        leg.instruction = Json.str(l, "instruction", "BUY");
        leg.symbol = Market.norm(Json.str(Json.asMap(l.get("instrument")), "symbol", ""));
        leg.quantityType = Json.str(l, "quantityType", "DOLLARS");
        leg.quantity = Json.num(l, "quantity", 0);
        return leg;
    }

    /** The leg's share count at today's NAV (dollar amounts divided by the NAV). */
    private static double shares(Leg leg, State.Account a) {
        double nav = Market.quote(leg.symbol).last;
        if ("ALL_SHARES".equals(leg.quantityType)) {
            State.Position p = a.positions.get(leg.symbol);
            return p == null ? 0 : p.quantity;
        }
        return "DOLLARS".equals(leg.quantityType) ? Math.floor(leg.quantity / nav * 1000) / 1000 : leg.quantity;
    }

    private static Map<String, Object> commissionAndFee(double fee) {
        Map<String, Object> legs = Json.obj("commissionLegs", java.util.Collections.singletonList(
                Json.obj("commissionValues", java.util.Arrays.asList(Json.obj("value", fee, "type", "COMMISSION"),
                        Json.obj("value", 0.0, "type", "FEE")))));
        return Json.obj("commission", legs, "trueCommission", legs);
    }

    /** A fund's transaction fee: none for a no-transaction-fee fund (ResearchService's NTFFlag 1). */
    private static double fee(String symbol) {
        return Math.abs(Market.hash(symbol)) % 2 == 1 ? 0.0 : 49.99;
    }

    /** The fund's least first purchase. */
    private static double initialMinimum(String symbol) {
        return 1000 + (Math.abs(Market.hash(symbol)) % 3) * 1000.0;
    }

    /** The least purchase the details name for the account: a first or a later one, an IRA's its own. */
    private static double minimum(String symbol, State.Account a) {
        boolean held = a.positions.containsKey(symbol), ira = a.name.contains("IRA");
        return ira ? (held ? 50.0 : 1000.0) : held ? 100.0 : initialMinimum(symbol);
    }

    private String validate(Leg leg, State.Account a) {
        if (leg == null || leg.symbol.isEmpty()) return "The order names no fund.";
        if (!Market.isFund(leg.symbol)) return leg.symbol + " is not a mutual fund.";
        if (leg.quantity <= 0 && !"ALL_SHARES".equals(leg.quantityType)) return "Enter an amount greater than zero.";
        double shares = shares(leg, a);
        double nav = Market.quote(leg.symbol).last;
        if (leg.instruction.startsWith("BUY")) {
            double amount = "DOLLARS".equals(leg.quantityType) ? leg.quantity : shares * nav;
            if (amount < minimum(leg.symbol, a)) {
                return String.format(Locale.US, "The amount $%,.2f is below the fund's minimum purchase of $%,.2f.", amount, minimum(leg.symbol, a));
            }
            String over = Trading.overBuyingPower(a, shares * nav + fee(leg.symbol), false);
            if (over != null) return over;
        } else {
            State.Position p = a.positions.get(leg.symbol);
            if (p == null || p.quantity < shares) return "You don't hold enough shares of " + leg.symbol + ".";
        }
        return null;
    }

    private void preview(Exchange ex, State.Account a) throws IOException {
        Leg leg = leg(Json.asMap(ex.json()));
        String error = validate(leg, a);
        List<Object> rejects = new ArrayList<>();
        if (error != null) rejects.add(Json.obj("originalSeverity", "REJECT", "activityMessage", error));
        double shares = leg == null ? 0 : shares(leg, a);
        double nav = leg == null ? 0 : Market.quote(leg.symbol).last;
        Map<String, Object> strategy = Json.obj("accountNumber", a.id, "advancedOrderType", "NONE",
                "enteredTime", ZonedDateTime.now(Market.NY).toOffsetDateTime().toString(), "orderStrategyType", "SINGLE", "session", "NORMAL",
                "source", "MOBILE", "status", error == null ? "ACCEPTED" : "REJECTED", "tag", "", "userCdDomainId", "C" + a.owner.id.toUpperCase(Locale.US),
                "duration", "DAY", "orderType", "MARKET", "quantity", shares, "orderValue", Market.round2(shares * nav),
                "amountIndicator", leg == null ? "DOLLARS" : leg.quantityType, "amount", leg == null ? 0 : leg.quantity,
                "strategy", "SINGLE", "marketDeliveryType", "NONE", "orderLegs", new ArrayList<Object>(),
                "orderBalance", Json.obj("orderValue", Market.round2(shares * nav), "projectedAvailableFund", Market.round2(a.cash - shares * nav),
                        "projectedBuyingPower", Market.round2(a.buyingPower() - shares * nav), "projectedCommission", leg == null ? 0 : fee(leg.symbol)));
        ex.json(Json.obj("orderId", null, "orderStrategy", strategy,
                "commissionAndFee", commissionAndFee(leg == null ? 0 : fee(leg.symbol)),
                "orderValidationResult", Json.obj("rejects", rejects)));
    }

    private void submit(Exchange ex, State.Account a) throws IOException {
        Leg leg = leg(Json.asMap(ex.json()));
        String error = validate(leg, a);
        if (error != null) {
            ex.json(400, Json.obj("error", error, "message", error));
            return;
        }
        State.Order o = new State.Order(String.valueOf(state.ids.incrementAndGet()), a.id, leg.symbol,
                leg.instruction.startsWith("BUY") ? "BUY" : "SELL", "MARKET", "DAY", shares(leg, a), 0, 0);
        error = trading.place(a, o);
        if (error != null) {
            ex.json(400, Json.obj("error", error, "message", error));
            return;
        }
        if (o.isBuy() && fee(leg.symbol) > 0) a.cash = Market.round2(a.cash - fee(leg.symbol));
        ex.http.getResponseHeaders().set("Location", "v3/accounts/" + a.id + "/orders/" + o.id);
        ex.status(201);
    }

    private static Map<String, Object> orderDetailsJson(State.Order o) {
        Map<String, Object> leg = Json.obj("instruction", o.instruction, "instrument", Json.obj("assetType", "MUTUAL_FUND", "symbol", o.symbol),
                "orderLegType", "MUTUAL_FUND", "quantity", o.quantity, "quantityType", "SHARES");
        return Json.obj("orderId", Long.parseLong(o.id), "price", o.fillPrice, "status", o.status,
                "statusDescription", Trading.display(o.status), "taxLotMethod", "FIFO", "cancelable", o.isOpen(),
                "duration", "DAY", "orderLegCollection", java.util.Collections.singletonList(leg),
                "complexOrderStrategyType", "NONE", "orderStrategyType", "SINGLE", "orderType", "MARKET", "session", "NORMAL");
    }

    private void orderDetails(Exchange ex, State.Account a, String orderId) throws IOException {
        State.Order o = orderId == null ? null : a.order(orderId);
        if (o == null) {
            ex.json(404, Json.obj("error", "No order " + orderId + "."));
            return;
        }
        if ("DELETE".equals(ex.method)) {
            String error = trading.cancel(a, o);
            if (error != null) {
                // a closed order: a readable answer naming its status (OrderManager.flattenOrderCancel reads it)
                ex.json(Json.obj("error", "Order " + o.id + " with status " + o.status + " cannot be canceled."));
                return;
            }
        }
        ex.json(orderDetailsJson(o));
    }

    /** Now as the smart text's dates are written: UTC to the second, with a literal Z (SmartTextDO). */
    private static String smartTextTime() {
        return java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
    }

    /** StatusDO in the Gson form OrderStatusDeserializer reads (dates yyyy-MM-dd HH:mm:ss). */
    static Map<String, Object> statusJson(State.Order o) {
        Map<String, Object> m = Json.obj("orderNumber", o.id, "displayStatus", Trading.display(o.status), "strategy", o.strategy,
                "cancelable", o.isOpen(), "editable", o.isOpen(), "complexOption", o.isMultiLeg(),
                "remainingQuantity", o.quantity - o.filledQuantity, "filledQuantity", o.filledQuantity,
                "executionPrice", o.isMultiLeg() ? o.netFillPrice : o.fillPrice, "receivedDateTime", EdgeService.date(o.entered),
                "order", Json.obj("orderId", o.id, "accountId", o.accountId, "symbol", o.symbol, "assetType", Market.assetLetter(o.symbol),
                        "action", o.action(), "openClose", o.openClose(), "quantity", o.quantity,
                        "quantityType", "SHARES", "orderType", EdgeService.apiOrderType(o.orderType), "limitPrice", o.limitPrice,
                        "stopPrice", o.stopPrice, "timeInForce", o.duration.toLowerCase(Locale.US), "routing", "auto"));
        List<Object> fills = new ArrayList<>();
        if ("FILLED".equals(o.status)) {
            m.put("filledDateTime", EdgeService.date(o.closed));
            fills.add(Json.obj("quantity", o.filledQuantity, "price", o.fillPrice, "time", EdgeService.date(o.closed)));
        }
        if ("CANCELED".equals(o.status)) m.put("canceledDateTime", EdgeService.date(o.closed));
        m.put("fills", fills);
        // a multi-leg order's other legs
        List<Object> related = new ArrayList<>();
        for (State.Order leg : o.otherLegs) related.add(statusJson(leg));
        m.put("relatedOrders", related);
        return m;
    }

    private void orderStatus(Exchange ex, State.Account a) throws IOException {
        trading.evaluate(a);
        String orderId = ex.param("orderId");
        long since = System.currentTimeMillis() - Math.max(1, ex.intParam("days", 1)) * 24L * 3600_000L;
        List<Object> list = new ArrayList<>();
        for (State.Order o : a.orders) {
            if (orderId != null ? orderId.equals(o.id) : o.entered >= since || o.isOpen()) list.add(statusJson(o));
        }
        ex.json(Json.obj("orderStatusList", list));
    }

    private void fundDetails(Exchange ex, String symbol) throws IOException {
        if (!Market.isFund(symbol)) {
            ex.json(404, Json.obj("error", symbol + " is not a mutual fund."));
            return;
        }
        int h = Math.abs(Market.hash(symbol));
        ex.json(Json.obj("classCode", "A", "cusip", String.format("%09d", h % 1_000_000_000), "fundName", Market.description(symbol),
                "symbol", symbol,
                "mutualFundImposedFees", Json.obj("csdcChargePercentage", 0.0, "purchaseFeePercentage", 0.0,
                        "redemptionFeePercent", h % 3 == 0 ? 1.0 : 0.0, "redemptionFeePeriod", h % 3 == 0 ? "30 days" : null,
                        "salesPercentage", 0.0),
                "mutualFundInformation", Json.obj("cutOffTime", "16:00", "initialMininumAmount", initialMinimum(symbol),
                        "iraInitialMininumAmount", 1000.0, "iraSubsequentAmount", 50.0, "openForInvestment", "Yes",
                        "settlementDate", "T+1" /* the next business day */, "subsequentAmount", 100.0, "transactionFee", fee(symbol) > 0)));
    }
}
