package com.bralador.standin.server;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the back-end stand-in (see BackEndServer): the content server "cms" (Api.MARKETING(),
 * ContentServerApiImpl.getContentServerUrlData, the EULA) and the plain web pages of the other
 * page services (log_on_help, open_acct, beneficiaries, margin_apply, client_contact_verify,
 * tdax_sso, checking, banking, cip, msgcenter, schwab_transition_hub ...).
 *
 * <ul>
 * <li>GET /cms/inappmessage (any path ending in "inappmessage", ".xml"): the in-app message
 *     document of MarketingApiImpl (InAppMessageDO: &lt;in-app-messages&gt; with &lt;tests&gt; whose
 *     scripts set `key` to the name of the &lt;messages&gt; entry to show); the tests compare the
 *     device's date with the market calendar (weekend, the market's holidays of this year).</li>
 * <li>GET /cms/transition_hub.json (any path with "transition"): the transition hub document
 *     of CmsTransitionHubSerializer (THData): tranches T0..T3 whose cd1 dates lie 4, 8, 12 and 16
 *     weeks after the request's day, with the shared relative dates and the feature switches; the
 *     countdown card's link is the hub's page.</li>
 * <li>GET /cms/eula: the EULA page (version from ?version=).</li>
 * <li>GET /cms/.../option_fees.html: the option review's fee text, with the link to the fee schedule page.</li>
 * <li>GET /cms/definitions.json: the balances definitions of StandInContentServerApi: "viewsLayout"
 *     (each screen's list of definition ids, by ViewsLayout's field names) and "definitions" (id to
 *     title and definition); GET /cms/money_market_rules.json: the money market rules (key to value).</li>
 * <li>any other GET: a plain HTML page named by its service and path.</li>
 * </ul>
 */
final class ContentService {

    void handle(String service, Exchange ex) throws IOException {
        String last = ex.path.isEmpty() ? "" : ex.path.get(ex.path.size() - 1).toLowerCase();
        String joined = String.join("/", ex.path).toLowerCase();
        if ("cms".equals(service) || "cms_staging".equals(service)) {
            if (last.contains("inappmessage") || last.contains("in_app") || last.endsWith(".xml")) {
                inAppMessages(ex);
                return;
            }
            if (joined.contains("transition")) {
                transitionHub(ex);
                return;
            }
            if (last.startsWith("definitions")) {
                ex.json(definitions());
                return;
            }
            if (last.startsWith("money_market_rules")) {
                ex.json(Json.obj("no_load_funds_symbols", "VTSAX,VFIAX,SWPPX", "third_party_money_market_funds_symbols", "VMFXX,SPAXX",
                        "money-market-disclaimer", "A money market fund is not a bank deposit and may lose value.",
                        "no_load_fund_disclaimer", "No-load funds carry no sales charge; a short-term redemption fee may apply.",
                        "etf_symbols", "SPY,QQQ,VTI"));
                return;
            }
            if (last.startsWith("option_fees")) {
                // the review's fee text: the app makes its link text open the page the link names
                String host = ex.header("Host") != null ? ex.header("Host") : BackEndServer.HOST + ":" + BackEndServer.PORT;
                ex.html(200, "<p>Each option contract traded carries a per-contract fee in addition to any commission. "
                        + "See the <a href=\"http://" + host + "/cms/disclosures/option_fee_schedule.html\">options fee schedule</a> "
                        + "for the current fees.</p>");
                return;
            }
            if (last.startsWith("eula")) {
                ex.html(200, AuthService.page("End User License Agreement",
                        "<p>Version " + Xml.escape(ex.param("version", "1")) + ".</p><p>By using this application you agree "
                                + "to these terms for the use of market data and trading services.</p>"));
                return;
            }
        }
        if ("schwab_transition_hub".equals(service) || "schwab_transition_hub_test".equals(service)) {
            if (last.endsWith(".json")) {
                transitionHub(ex);
                return;
            }
        }
        String title = service.replace('_', ' ');
        title = Character.toUpperCase(title.charAt(0)) + title.substring(1);
        ex.html(200, AuthService.page(title, "<p>" + Xml.escape(title) + (joined.isEmpty() ? "" : ": " + Xml.escape(joined))
                + "</p><p>This page is served by the back-end stand-in.</p>"));
    }

    // ---------------------------------------------------------------------------------------

    /** The definition ids, titles and texts of the balances and trade screens. */
    private static final String[][] DEFINITIONS = {
            {"account_value", "Account value", "The market value of all positions plus cash, less any margin balance."},
            {"cash_balance", "Cash balance", "Settled and unsettled cash held in the account."},
            {"market_value", "Market value", "The current value of the account's positions at the last price."},
            {"day_change", "Day's change", "The change in the account's value since the previous close."},
            {"cash_available_withdrawal", "Cash available for withdrawal", "Settled cash that can be moved out of the account today."},
            {"settled_funds", "Settled funds", "Cash from sales that have settled and can be used without a good-faith violation."},
            {"stock_buying_power", "Stock buying power", "The amount available to buy marginable stock."},
            {"option_buying_power", "Option buying power", "The amount available to buy options, which cannot be bought on margin."},
            {"margin_equity", "Margin equity", "The value of the positions less the margin balance."},
            {"margin_balance", "Margin balance", "The amount borrowed from the broker against the account's securities."},
            {"maintenance_requirement", "Maintenance requirement", "The equity the account must keep to hold its margin positions."},
            {"day_trading_buying_power", "Day trading buying power", "Four times the excess maintenance equity, for pattern day traders."},
            {"bid", "Bid", "The highest price a buyer is offering now."},
            {"ask", "Ask", "The lowest price a seller is asking now."},
            {"last", "Last", "The price of the latest trade."},
            {"volume", "Volume", "The number of shares traded today."},
            {"limit_order", "Limit order", "An order to buy or sell at the given price or better."},
            {"stop_order", "Stop order", "An order that becomes a market order once the stop price is reached."},
            {"tax_lot", "Tax lot method", "How shares are chosen for a sale: first in first out, last in first out, highest cost, or specific lots."},
            {"pink_sheet", "OTC securities", "Over-the-counter securities trade outside the exchanges and may be thinly traded."},
            {"drip", "Dividend reinvestment", "Reinvests the fund's dividends and capital gains in more shares."},
            {"breakpoint", "Breakpoints", "Larger purchases of a load fund may qualify for a lower sales charge."},
            {"check_pending", "Pending", "The deposit was received and is being reviewed."},
            {"smart_text", "Smart text", "A short summary of the day's move, written from the quote and the news."},
            {"bracket_alert", "Bracket alert", "Alerts when the price rises above the upper or falls below the lower value."},
            {"balance_history_chart_definition", "Balance history", "The account's value at the end of each day of the chosen period."},
            {"history_sweeps_definition", "Sweeps", "Uninvested cash is moved (swept) each day between the account and its sweep fund or bank deposit, so it earns interest; these moves show in the history as sweeps."},
            {"chart_comparison_disclaimer", "Comparison", "The index is shown as its percent change over the same period, for comparison only."},
            {"sector", "Sector", "The part of the economy a company's business belongs to."},
            {"security_type", "Security type", "Stocks, ETFs, mutual funds, options, bonds and cash."}};

    /** Each ViewsLayout field's definition ids. */
    private static Map<String, Object> definitions() {
        String[] cash = {"account_value", "cash_balance", "market_value", "day_change"};
        String[] cashDetail = {"cash_balance", "cash_available_withdrawal", "settled_funds"};
        String[] margin = {"account_value", "margin_equity", "margin_balance", "market_value", "day_change"};
        String[] marginDetail = {"margin_equity", "margin_balance", "maintenance_requirement"};
        String[] cashPower = {"stock_buying_power", "option_buying_power"};
        String[] marginPower = {"stock_buying_power", "option_buying_power", "day_trading_buying_power"};
        String[] positions = {"market_value", "day_change"};
        String[] quote = {"bid", "ask", "last", "volume"};
        String[] ticket = {"limit_order", "stop_order"};
        Object[][] layout = {
                {"singleCashAccount", cash}, {"singleCashSummary", cash}, {"singleCashDetailCash", cashDetail},
                {"singleCashDetailPositions", positions}, {"singleCashDetailBuyingPower", cashPower},
                {"singleMarginCashAccount", margin}, {"singleMarginCashSummary", margin}, {"singleMarginDetailCash", cashDetail},
                {"singleMarginDetailPositions", positions}, {"singleMarginDetailMargin", marginDetail},
                {"singleMarginDetailBuyingPower", marginPower}, {"combinedAccount", margin}, {"combinedSummary", margin},
                {"combinedDetailAccounts", cash}, {"combinedDetailCash", cashDetail}, {"combinedDetailPositions", positions},
                {"combinedDetailBuyingPower", marginPower}, {"combinedDetailMargin", marginDetail}, {"tradeTicketQuote", quote},
                {"tradeTicketQuoteLetterIndex", quote}, {"tradeTicketMutualFundDrip", new String[]{"drip"}},
                {"tradeTicketMutualFundHeader", new String[]{"drip", "breakpoint"}}, {"tradeTicketStockEditCashAccount", ticket},
                {"tradeTicketStockReviewCashAccount", ticket}, {"tradeTicketOptionEditCashAccount", ticket},
                {"tradeTicketOptionReviewCashAccount", ticket}, {"tradeTicketStockEditMarginAccount", ticket},
                {"tradeTicketStockReviewMarginAccount", ticket}, {"tradeTicketOptionEditMarginAccount", ticket},
                {"tradeTicketOptionReviewMarginAccount", ticket}, {"tradeTicketReviewPinkSheetOtc", new String[]{"pink_sheet"}},
                {"tradeTicketTaxLotMethod", new String[]{"tax_lot"}}, {"transferFundsCashAccount", cashDetail},
                {"transferFundsMarginAccount", new String[]{"cash_available_withdrawal", "margin_balance"}},
                {"tradeTicketMutualFundBreakpointMessage", new String[]{"breakpoint"}}, {"checkDepositStatus", new String[]{"check_pending"}},
                {"quoteDetailsSmartText", new String[]{"smart_text"}}, {"bracketAlert", new String[]{"bracket_alert"}},
                {"xraySectors", new String[]{"sector"}}, {"xrayTypes", new String[]{"security_type"}}};
        Map<String, Object> views = Json.obj();
        for (Object[] entry : layout) {
            views.put((String) entry[0], java.util.Arrays.asList((String[]) entry[1]));
        }
        Map<String, Object> items = Json.obj();
        for (String[] d : DEFINITIONS) {
            items.put(d[0], Json.obj("title", d[1], "definition", d[2]));
        }
        return Json.obj("viewsLayout", views, "definitions", items);
    }

    /** Good Friday of a year (the Gregorian computus). */
    static LocalDate goodFriday(int y) {
        int a = y % 19, b = y / 100, c = y % 100, d = b / 4, e = b % 4, f = (b + 8) / 25, g = (b - f + 1) / 3;
        int h = (19 * a + b - d - g + 15) % 30, i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        int month = (h + l - 7 * m + 114) / 31, day = ((h + l - 7 * m + 114) % 31) + 1;
        return LocalDate.of(y, month, day).minusDays(2);
    }

    /** The US market's full-day holidays of a year. */
    static List<LocalDate> holidays(int y) {
        List<LocalDate> out = new ArrayList<>();
        out.add(observed(LocalDate.of(y, 1, 1)));
        out.add(LocalDate.of(y, 1, 1).with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.MONDAY)));
        out.add(LocalDate.of(y, 2, 1).with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.MONDAY)));
        out.add(goodFriday(y));
        out.add(LocalDate.of(y, 5, 1).with(TemporalAdjusters.lastInMonth(DayOfWeek.MONDAY)));
        out.add(observed(LocalDate.of(y, 6, 19)));
        out.add(observed(LocalDate.of(y, 7, 4)));
        out.add(LocalDate.of(y, 9, 1).with(TemporalAdjusters.firstInMonth(DayOfWeek.MONDAY)));
        out.add(LocalDate.of(y, 11, 1).with(TemporalAdjusters.dayOfWeekInMonth(4, DayOfWeek.THURSDAY)));
        out.add(observed(LocalDate.of(y, 12, 25)));
        return out;
    }

    private static LocalDate observed(LocalDate d) {
        if (d.getDayOfWeek() == DayOfWeek.SATURDAY) return d.minusDays(1);
        if (d.getDayOfWeek() == DayOfWeek.SUNDAY) return d.plusDays(1);
        return d;
    }

    private void inAppMessages(Exchange ex) throws IOException {
        int year = Market.today().getYear();
        StringBuilder dates = new StringBuilder();
        for (LocalDate d : holidays(year)) {
            dates.append(dates.length() == 0 ? "" : ",").append('\'').append(d).append('\'');
        }
        String holidayTest = "var d = new Date(); var m = d.getMonth() + 1; var day = d.getDate();"
                + " var s = d.getFullYear() + '-' + (m < 10 ? '0' : '') + m + '-' + (day < 10 ? '0' : '') + day;"
                + " if ([" + dates + "].indexOf(s) >= 0) { key = 'market-holiday'; }";
        String weekendTest = "var w = new Date().getDay(); if (w == 0 || w == 6) { key = 'market-weekend'; }";
        Xml x = new Xml().open("in-app-messages").open("tests")
                .open("test", "name", "market-holiday").leaf("script", holidayTest).close("test")
                .open("test", "name", "market-weekend").leaf("script", weekendTest).close("test")
                .close("tests").open("messages")
                .open("message", "name", "market-holiday", "blocking", "false").leaf("suppress-minutes", 720)
                .leaf("user-suppress", "yes")
                .leaf("body", "<p>The US stock markets are closed today for a holiday. Orders you place now are sent at the next open.</p>")
                .close("message")
                .open("message", "name", "market-weekend", "blocking", "false").leaf("suppress-minutes", 1440)
                .leaf("user-suppress", "yes")
                .leaf("body", "<p>The markets are closed for the weekend. Quotes show Friday's close.</p>")
                .close("message").close("messages")
                // the cost-basis features are on for every account type (MarketingManager.getCostBasis)
                .leaf("cost-basis", true).leaf("orange-cost-basis", true).close("in-app-messages");
        ex.xml(x);
    }

    private void transitionHub(Exchange ex) throws IOException {
        LocalDate today = Market.today();
        String host = ex.header("Host") != null ? ex.header("Host") : BackEndServer.HOST + ":" + BackEndServer.PORT;
        // the countdown card's button opens its linkURL (ACTION_VIEW): the hub's page (svc:schwab_transition_hub)
        Map<String, Object> hub = message("Your account is moving",
                "Your account moves to its new home on ~cd1Date~`MMMM d, yyyy`.", true);
        hub.put("linkURL", "http://" + host + "/schwab_transition_hub");
        // the app lays the shared features over each tranche's (THData.setSharedData)
        Map<String, Object> messages = Json.obj(
                "transitionHub_1", hub,
                "pushNotifications", message("Alerts are changing",
                        "Set up your alerts again after ~cd1Date~`MMMM d, yyyy`.", true),
                "alerts", message("Alerts", "Price alerts carry over on ~cd1Date~`MMMM d, yyyy`.", true),
                "watchlist", message("Watchlists", "Your watchlists carry over on ~cd1Date~`MMMM d, yyyy`.", true),
                "orders", message("Open orders", "Open orders are canceled on ~tDate~`MMMM d, yyyy`.", true),
                // the log-in information prompt (BiometricInterceptActivity)
                "clwe", Json.obj("messageHeader", "Create your new log-in information",
                        "message", "Your account is moving. Set up the user ID and password you will use after the move.",
                        "messageAlt", "It takes a few minutes, and your current log-in works until then.",
                        "buttonText", "Create log-in information", "messageAlt2", "Skip for now"));
        // its skip shows until the end date
        Map<String, Object> events = Json.obj("snoozeCLWE", Json.obj("rootDate", "tenDaysBefore", "endDate", "cd1Date"));
        Map<String, Object> tranches = Json.obj();
        for (int t = 0; t < 4; t++) {
            LocalDate cd1 = today.plusWeeks(4L * (t + 1)).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
            tranches.put("T" + t, Json.obj(
                    "rootDates", Json.obj("cd1", cd1.toString(), "t_date", cd1.minusDays(3).toString()),
                    "relativeDates", Json.obj(),
                    "features", Json.obj("messages", messages, "events", events)));
        }
        Map<String, Object> shared = Json.obj(
                "cd1Date", rel("days", 0, "cd1"),
                "tDate", rel("fridays", 1, "cd1"),
                "oneWeekBefore", rel("weeks", 1, "cd1"),
                "threeFridaysBefore", rel("threeFridays", 1, "cd1"),
                "fridayBefore", rel("fridays", 1, "cd1"),
                "thursdayBefore", rel("thursdays", 1, "cd1"),
                "sundayBefore", rel("sundays", 1, "cd1"),
                "tenDaysBefore", rel("days", 10, "cd1"),
                // the hub's periods, counted back from the tranche's t_date: TH_1 from 12 weeks, TH_2 from 2 weeks, TH_3 from the day
                "transitionHub1", rel("weeks", 12, "tDate"),
                "transitionHub2", rel("weeks", 2, "tDate"),
                "transitionHub3", rel("days", 0, "tDate"));
        ex.json(Json.obj("sharedRelativeDates", shared,
                "sharedFeatures", Json.obj("messages", messages, "events", events),
                "tranches", tranches));
    }

    private static Map<String, Object> rel(String period, int cycles, String root) {
        return Json.obj("periodBefore", period, "cycles", cycles, "timeOfDay", "T09:00:00Z", "root", root);
    }

    private static Map<String, Object> message(String header, String text, boolean enabled) {
        return Json.obj("relativeDate", "oneWeekBefore", "messageHeader", header, "message", text,
                "buttonText", "Learn more", "enabled", enabled);
    }
}
