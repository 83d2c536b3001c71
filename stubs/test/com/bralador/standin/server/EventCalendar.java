package com.bralador.standin.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the back-end stand-in (see BackEndServer): the corporate event calendar of the
 * research service "mod" (Calendar/Events, Counts, Dividends, Earnings, Splits, IPOs,
 * ConferenceCalls in the Gson form of EventsDO, EventCountsDO and the Calendar*DO classes).
 * Events are computed from each symbol and the quarter: a company's earnings (for the quarter
 * before) 20-60 days into each quarter, its conference call on the reported quarter the trading day
 * after, ex-dividend dates of dividend payers, a split for about one symbol in seven a year, and
 * IPOs of new tickers on some days (computed from the day). ETFs, funds and indices report no
 * earnings and hold no calls.
 */
final class EventCalendar {
    private EventCalendar() {
    }

    static long millis(LocalDate d) {
        return d.atTime(8, 0).atZone(Market.NY).toInstant().toEpochMilli();
    }

    private static LocalDate tradingOnOrAfter(LocalDate d) {
        while (!Market.tradingDay(d)) d = d.plusDays(1);
        return d;
    }

    static LocalDate quarterStart(LocalDate d) {
        return LocalDate.of(d.getYear(), ((d.getMonthValue() - 1) / 3) * 3 + 1, 1);
    }

    static LocalDate earnings(String s, LocalDate quarterStart) {
        return tradingOnOrAfter(quarterStart.plusDays(20 + Math.abs(Market.hash(s + "E")) % 40));
    }

    /** A company's first report after the day; null for ETFs, funds and indices, which report none. */
    static LocalDate earningsAfter(String s, LocalDate d) {
        if (!Market.isCompany(s)) return null;
        LocalDate e = earnings(s, quarterStart(d));
        return e.isAfter(d) ? e : earnings(s, quarterStart(d).plusMonths(3));
    }

    /** A company's last report on or before the day; null for ETFs, funds and indices. */
    static LocalDate earningsUntil(String s, LocalDate d) {
        if (!Market.isCompany(s)) return null;
        LocalDate e = earnings(s, quarterStart(d));
        return !e.isAfter(d) ? e : earnings(s, quarterStart(d).minusMonths(3));
    }

    static boolean paysDividend(String s) {
        return !Market.isIndex(s) && Market.quote(s).dividendYield >= 0.5;
    }

    static LocalDate exDividend(String s, LocalDate quarterStart) {
        return tradingOnOrAfter(quarterStart.plusDays(5 + Math.abs(Market.hash(s + "D")) % 50));
    }

    static LocalDate split(String s, int year) {
        if (Math.abs(Market.hash(s + "S")) % 7 != 0) return null;
        return tradingOnOrAfter(LocalDate.of(year, 1, 1).plusDays(Math.abs(Market.hash(s + year)) % 330));
    }

    /** The ticker of a day's IPO, or null when none lists that day. */
    static String ipo(LocalDate d) {
        if (!Market.tradingDay(d) || Market.noise("IPO", d.toEpochDay()) > 0.2) return null;
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < 4; i++) t.append((char) ('A' + (int) (Market.noise("IPO" + i, d.toEpochDay()) * 26)));
        return t.toString();
    }

    static Map<String, Object> earningsJson(String s, LocalDate d, boolean withSymbol) {
        // on the previous close, so that an estimate holds all day (the quote's overview shows it too)
        Market.Quote q = Market.quote(s);
        double eps = q.peRatio == 0 ? 1 : q.close / q.peRatio / 4;
        double est = Market.round2(eps);
        boolean reported = !d.isAfter(Market.today());
        double actual = Market.round2(eps * (0.9 + Market.noise(s, d.toEpochDay()) * 0.2));
        Map<String, Object> m = Json.obj("Date", millis(d), "Type", "Earnings",
                "EarningsCurQEst", est, "EarningsCurQLow", Market.round2(est * 0.9), "EarningsCurQHigh", Market.round2(est * 1.1),
                "PrevQtrEstimate", Market.round2(est * 0.97), "PrevQtrPctChange", Market.round2((Market.noise(s, 43) - 0.5) * 20));
        if (withSymbol) {
            m.put("Symbol", s);
            m.put("CompanyName", Market.description(s));
            m.put("EarningsCurQ", reported ? actual : 0.0);
            m.put("Actual", reported ? Market.fmt(actual) : null);
            m.put("EarningsCurQHigh", Market.round2(est * 1.1));
            m.put("EarningsCurQSurprise", reported ? Market.round2((actual - est) / est * 100) : 0.0);
        } else if (reported) {
            m.put("Actual", actual);
        }
        return m;
    }

    static Map<String, Object> dividendJson(String s, LocalDate ex, boolean withSymbol) {
        Market.Quote q = Market.quote(s);
        Map<String, Object> m = Json.obj("Date", millis(ex), "Type", "Dividend", "PaymentAmount", Market.round2(q.dividendAmount / 4),
                "DeclarationDate", millis(ex.minusDays(21)), "ExDividendDate", millis(ex), "RecordDate", millis(ex.plusDays(1)),
                "PaymentDate", millis(ex.plusDays(14)));
        if (withSymbol) {
            m.put("Symbol", s);
            m.put("CompanyName", Market.description(s));
        }
        return m;
    }

    static Map<String, Object> splitJson(String s, LocalDate d, boolean withSymbol) {
        String ratio = (2 + Math.abs(Market.hash(s)) % 3) + ":1";
        Map<String, Object> m = Json.obj("Date", millis(d), "Type", "Split", "SplitRatio", ratio,
                "ExDistributionDate", millis(d), "DeclarationDate", millis(d.minusDays(30)), "RecordDate", millis(d.minusDays(7)),
                "PaymentDate", millis(d.minusDays(1)));
        if (withSymbol) {
            m.put("Symbol", s);
            m.put("CompanyName", Market.description(s));
            m.put("Name", ratio + " split");
            m.put("StartDateIsEst", 0);
        }
        return m;
    }

    static Map<String, Object> ipoJson(String ticker, LocalDate d, boolean withSymbol) {
        double low = Market.round2(10 + Market.noise(ticker, 3) * 30);
        Map<String, Object> m = Json.obj("Date", millis(d), "Type", "IPO", "FilingDate", millis(d.minusDays(45)),
                "ProposedTicker", ticker, "Exchange", (Market.hash(ticker) & 1) == 0 ? "NASDAQ" : "NYSE",
                "NumberOfShares", 5_000_000 + (int) (Market.noise(ticker, 5) * 20_000_000),
                "AmtOfferingSize", (long) (low * 10_000_000), "AmtExpPriceLow", low, "AmtExpPriceHigh", Market.round2(low * 1.15));
        if (withSymbol) {
            m.put("ID", Math.abs(Market.hash(ticker + d)) % 100000);
            m.put("Symbol", ticker);
            m.put("CompanyName", ticker.charAt(0) + ticker.substring(1).toLowerCase(Locale.US) + " Holdings Inc");
            m.put("Name", m.get("CompanyName"));
            m.put("StartDate", millis(d));
            m.put("FilingDateIsEst", 0);
            m.put("StartDateIsEst", d.isAfter(Market.today()) ? 1 : 0);
        }
        return m;
    }

    /** Whether the symbol reports earnings on the day (companies only). */
    static boolean reports(String s, LocalDate d) {
        return Market.isCompany(s) && earnings(s, quarterStart(d)).equals(d);
    }

    /** Whether the symbol holds its earnings call on the day: the trading day after it reports. */
    static boolean calls(String s, LocalDate d) {
        return Market.tradingDay(d) && reports(s, Market.previousTradingDay(d));
    }

    static Map<String, Object> callJson(String s, LocalDate d, boolean withSymbol) {
        // the call is on the results reported the day before: the quarter before the report's
        LocalDate reported = quarterStart(Market.previousTradingDay(d)).minusMonths(3);
        Map<String, Object> m = Json.obj("Date", d.atTime(17, 0).atZone(Market.NY).toInstant().toEpochMilli(), "Type", "ConferenceCall",
                "EventName", "Q" + ((reported.getMonthValue() - 1) / 3 + 1) + " " + reported.getYear() + " earnings call",
                "CallURL", "http://" + BackEndServer.HOST + ":" + BackEndServer.PORT + "/cms/calls/" + s + "/" + d);
        if (withSymbol) {
            m.put("Symbol", s);
            m.put("CompanyName", Market.description(s));
            m.put("Industry", Market.industry(s));
        }
        return m;
    }

    /** The events of the symbols (null: the whole market, its IPOs included) on one day, by kind. */
    static List<Map<String, Object>> on(LocalDate d, String kind, List<String> symbols) {
        List<Map<String, Object>> out = new ArrayList<>();
        LocalDate q = quarterStart(d);
        for (String s : symbols != null ? symbols : java.util.Arrays.asList(ResearchService.UNIVERSE)) {
            switch (kind) {
                case "Earnings":
                    if (reports(s, d)) out.add(earningsJson(s, d, true));
                    break;
                case "ConferenceCalls":
                    if (calls(s, d)) out.add(callJson(s, d, true));
                    break;
                case "Dividends":
                    if (paysDividend(s) && exDividend(s, q).equals(d)) out.add(dividendJson(s, d, true));
                    break;
                case "Splits":
                    if (d.equals(split(s, d.getYear()))) out.add(splitJson(s, d, true));
                    break;
                default:
                    break;
            }
        }
        if ("IPOs".equals(kind) && ipo(d) != null && (symbols == null || symbols.contains(ipo(d)))) out.add(ipoJson(ipo(d), d, true));
        return out;
    }
}
