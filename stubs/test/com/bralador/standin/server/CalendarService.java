package com.bralador.standin.server;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Part of the back-end stand-in (see BackEndServer): the "calendar_events" service for the xplat
 * core's calendar stand-in (XplatApiImpl's earnings, dividends, ratings, splits, IPOs, economics,
 * conference calls and event counts), JSON computed by EventCalendar and Market:
 * <pre>
 * GET /calendar_events/v1/{earnings|dividends|splits|ipos|conferences|economics|ratings}
 *         ?symbols=A,B (empty: the whole market)&amp;from=yyyy-MM-dd&amp;to=yyyy-MM-dd
 *     -&gt; {from, to, totalCount, items:[{symbol, companyName, date (ms), ...kind's fields}]}
 *     (economic releases belong to no symbol: only the whole market has them)
 * GET /calendar_events/v1/counts?symbols&amp;from&amp;to -&gt; {counts:[{date, earnings, dividends, splits,
 *         ipos, conferences, economics, ratings}]}
 * </pre>
 * Economic releases are computed from the calendar (payrolls the first Friday, CPI mid-month,
 * retail sales, the rate decision every sixth Wednesday...); a rating change is issued on a
 * symbol's day when it moved more than 3.5%.
 */
final class CalendarService {
    private static final String[] KINDS = {"earnings", "dividends", "splits", "ipos", "conferences", "economics", "ratings"};

    void handle(Exchange ex) throws IOException {
        String kind = ex.path.isEmpty() ? "" : ex.path.get(ex.path.size() - 1).toLowerCase();
        List<String> symbols = new ArrayList<>();
        for (String s : ex.listParam("symbols")) symbols.add(Market.norm(s));
        if (symbols.isEmpty()) symbols = null; // the whole market
        LocalDate from = parse(ex.param("from"), Market.today());
        LocalDate to = parse(ex.param("to"), from.plusDays(7));
        if (to.isAfter(from.plusYears(1))) to = from.plusYears(1);
        if ("counts".equals(kind)) {
            List<Object> counts = new ArrayList<>();
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                Map<String, Object> c = Json.obj("date", EventCalendar.millis(d));
                for (String k : KINDS) c.put(k, items(k, d, symbols).size());
                counts.add(c);
            }
            ex.json(Json.obj("counts", counts));
            return;
        }
        if (!Arrays.asList(KINDS).contains(kind)) {
            ex.json(404, Json.obj("error", "No calendar " + kind));
            return;
        }
        List<Object> all = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) all.addAll(items(kind, d, symbols));
        ex.json(Json.obj("from", from.toString(), "to", to.toString(), "totalCount", all.size(), "items", all));
    }

    private static LocalDate parse(String s, LocalDate def) {
        try {
            return s == null ? def : LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The kind's events of the symbols (null: the whole market) on the day. */
    static List<Map<String, Object>> items(String kind, LocalDate d, List<String> symbols) {
        switch (kind) {
            case "earnings": return EventCalendar.on(d, "Earnings", symbols);
            case "dividends": return EventCalendar.on(d, "Dividends", symbols);
            case "splits": return EventCalendar.on(d, "Splits", symbols);
            case "ipos": return EventCalendar.on(d, "IPOs", symbols);
            case "conferences": return EventCalendar.on(d, "ConferenceCalls", symbols);
            case "economics": return symbols == null ? economics(d) : new ArrayList<>();
            case "ratings": return ratings(d, symbols != null ? symbols : Arrays.asList(ResearchService.UNIVERSE));
            default: return new ArrayList<>();
        }
    }

    static List<Map<String, Object>> economics(LocalDate d) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (!Market.tradingDay(d)) return out;
        LocalDate firstFriday = d.with(TemporalAdjusters.firstInMonth(DayOfWeek.FRIDAY));
        if (d.equals(firstFriday)) out.add(release(d, "Nonfarm Payrolls", "K", 150 + Market.noise("NFP", d.toEpochDay()) * 100));
        if (d.equals(firstFriday)) out.add(release(d, "Unemployment Rate", "%", 3.5 + Market.noise("UR", d.toEpochDay())));
        LocalDate cpi = d.withDayOfMonth(12);
        while (!Market.tradingDay(cpi)) cpi = cpi.plusDays(1);
        if (d.equals(cpi)) out.add(release(d, "Consumer Price Index (MoM)", "%", (Market.noise("CPI", d.toEpochDay()) - 0.3) * 0.8));
        LocalDate retail = d.withDayOfMonth(15);
        while (!Market.tradingDay(retail)) retail = retail.plusDays(1);
        if (d.equals(retail)) out.add(release(d, "Retail Sales (MoM)", "%", (Market.noise("RS", d.toEpochDay()) - 0.4) * 2));
        if (d.getDayOfWeek() == DayOfWeek.THURSDAY) out.add(release(d, "Initial Jobless Claims", "K", 200 + Market.noise("IJC", d.toEpochDay()) * 60));
        if (d.getDayOfWeek() == DayOfWeek.WEDNESDAY && (d.toEpochDay() / 7) % 6 == 0) {
            out.add(release(d, "FOMC Rate Decision", "%", 4.0 + Math.round(Market.noise("FED", d.toEpochDay() / 42) * 4) * 0.25));
        }
        return out;
    }

    private static Map<String, Object> release(LocalDate d, String name, String unit, double actual) {
        boolean released = !d.isAfter(Market.today());
        double consensus = Market.round2(actual * (0.95 + Market.noise(name, d.toEpochDay()) * 0.1));
        return Json.obj("symbol", "", "companyName", "", "eventName", name, "date", EventCalendar.millis(d),
                "time", "08:30", "unit", unit, "consensus", consensus, "actual", released ? Market.round2(actual) : null,
                "prior", Market.round2(actual * (0.97 + Market.noise(name, d.toEpochDay() - 30) * 0.06)));
    }

    static List<Map<String, Object>> ratings(LocalDate d, List<String> symbols) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (!Market.tradingDay(d) || d.isAfter(Market.today())) return out;
        for (String s : symbols) {
            if (Market.isIndex(s)) continue;
            double prev = Market.close(s, Market.previousTradingDay(Market.previousTradingDay(d)));
            double close = Market.close(s, Market.previousTradingDay(d));
            double pct = (close / prev - 1) * 100;
            if (Math.abs(pct) < 3.5) continue;
            boolean up = pct > 0;
            double target = Market.round2(close * (up ? 1.15 : 0.9));
            out.add(Json.obj("symbol", s, "companyName", Market.description(s), "date", EventCalendar.millis(d),
                    "firm", new String[]{"Northfield Research", "Harbor Securities", "Summit Capital"}[Math.abs(Market.hash(s + d)) % 3],
                    "action", up ? "UPGRADE" : "DOWNGRADE", "ratingFrom", up ? "Hold" : "Buy", "ratingTo", up ? "Buy" : "Hold",
                    "priceTargetFrom", Market.round2(prev * 1.05), "priceTargetTo", target));
        }
        return out;
    }
}
