/*
 * Routes requests by their joined, lowercased path. The "research" service handles look-ups,
 * ratings XML, daily market update stories and pages, and provider reports. Every other service
 * matches quote, news, fund and calendar endpoints by exact path, and anything unmatched gets a
 * 404 JSON error. Figures come from Market's quotes, closes, hashes and noise and from
 * EventCalendar. Headlines are built one per symbol and trading day, with a source chosen by hash.
 * Each is keyed SYMBOL_yyyyMMdd_SOURCEID, so News/Document can rebuild a story from its key alone.
 */
package com.bralador.standin.server;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the back-end stand-in (see BackEndServer): the research services of ResearchApiImpl.
 * "mod" (MarkitApi.getMarkitApi(), form POSTs answered in the Gson form of the api.model DOs):
 * Quote/ResearchOverview, Quote/IndexPerformance, Quote/SectorPerformance, Quote/EquityOverview,
 * News/Documents, News/Document; "research" /wwws/API/FastLookup/Lookup.asp (MarkitLookupDO).
 * Every figure comes from Market (the symbols asked, today's computed moves); headlines are
 * written from those moves, one a symbol and trading day, so a story's key names its symbol and
 * day and News/Document rebuilds it from the key. "research" /dailymarketupdate: the daily market
 * update stories of the last three trading days (StandInResearchApi), each written from that day's
 * index closes, and /dailymarketupdate/{date}: a story's page.
 */
final class ResearchService {
    /** News source ids and their request names (MarkitApi.NewsSource). */
    private static final String[][] SOURCES = {
            {"BENZINGA", "BenzingaLatest", "Benzinga Professional"}, {"BRIEFING", "BriefingStockNews", "Briefing.com"},
            {"BIZ", "BusinessWire", "Business Wire"}, {"DJNF", "DowJonesNews", "Dow Jones"},
            {"DJTN", "DowJonesTopNews", "Dow Jones Editor's Picks"}, {"PMZ", "PrimeNewswire", "GlobeNewswire"},
            {"CBSMW", "CBSMarketWatch", "MarketWatch"}, {"INW", "MarketWire", "Marketwire"},
            {"PRN", "PRNewswire", "PR NewsWire"}, {"STDPOOR", "StdPoors", "CFRA Capital IQ"},
            {"TRONE", "ThomsonReutersOne", "Thomson Reuters"}, {"ZACKS", "ZacksRSS", "Zacks"}};
    /** The symbols market-wide news and look-ups cover. */
    static final String[] UNIVERSE = {"AAPL", "MSFT", "AMZN", "GOOGL", "TSLA", "NVDA", "META", "SPY", "QQQ", "IBM",
            "T", "F", "KO", "DIS", "JPM", "VTSAX"};
    private static final String[][] SECTORS = {
            {"XLK", "Information Technology"}, {"XLF", "Financials"}, {"XLV", "Health Care"}, {"XLE", "Energy"},
            {"XLY", "Consumer Discretionary"}, {"XLP", "Consumer Staples"}, {"XLI", "Industrials"},
            {"XLB", "Materials"}, {"XLU", "Utilities"}, {"XLRE", "Real Estate"}, {"XLC", "Communication Services"}};

    void handle(String service, Exchange ex) throws IOException {
        String joined = String.join("/", ex.path);
        String lower = joined.toLowerCase(Locale.US);
        if ("research".equals(service)) {
            if (lower.endsWith("lookup.asp") || lower.contains("fastlookup")) {
                lookup(ex);
            } else if (lower.endsWith("rating.asp")) {
                ratings(ex);
            } else if (lower.equals("dailymarketupdate")) {
                dailyMarketUpdate(ex);
            } else if (lower.startsWith("dailymarketupdate/")) {
                ex.html(200, AuthService.page("Daily market update", "<p>" + Xml.escape(dailyStory(LocalDate.parse(ex.path.get(1)))[1]) + "</p>"));
            } else if (lower.startsWith("reports/")) {
                report(ex);
            } else {
                ex.json(404, Json.obj("error", "No research endpoint " + joined));
            }
            return;
        }
        switch (lower) {
            case "quote/researchoverview": overview(ex); return;
            case "quote/indexperformance": indexPerformance(ex); return;
            case "quote/sectorperformance": sectorPerformance(ex); return;
            case "quote/equityoverview": equityOverview(ex); return;
            case "news/documents": newsDocuments(ex); return;
            case "news/document": newsDocument(ex); return;
            case "quote/fundoverview": fundOverview(ex); return;
            case "quote/etfcorrelation": etfCorrelation(ex); return;
            case "quote/portfolioperformance": portfolioPerformance(ex); return;
            case "calendar/events": calendarEvents(ex); return;
            case "calendar/counts": calendarCounts(ex); return;
            case "calendar/dividends": calendarDay(ex, "Dividends"); return;
            case "calendar/earnings": calendarDay(ex, "Earnings"); return;
            case "calendar/splits": calendarDay(ex, "Splits"); return;
            case "calendar/ipos": calendarDay(ex, "IPOs"); return;
            case "calendar/conferencecalls": calendarDay(ex, "ConferenceCalls"); return;
            default: ex.json(404, Json.obj("error", "No research endpoint " + joined));
        }
    }

    static Map<String, Object> researchQuote(String symbol, String name) {
        Market.Quote q = Market.quote(symbol);
        return Json.obj("Symbol", q.symbol, "Name", name != null ? name : q.description, "Last", q.last,
                "Change", q.change, "ChangePct", q.changePercent);
    }

    private void overview(Exchange ex) throws IOException {
        Map<String, Object> quotes = Json.obj(
                "Indices", list(researchQuote("$DJI", "Dow Jones Industrial Average"), researchQuote("$COMPX", "NASDAQ Composite"),
                        researchQuote("$SPX.X", "S&P 500 Index"), researchQuote("HSI", "HANG SENG INDEX")),
                "Futures", list(researchQuote("/YM", null), researchQuote("/NQ", null), researchQuote("/ES", null)),
                "Global", list(researchQuote("SHCOMP", null), researchQuote("CAC", null), researchQuote("FTSE", null)));
        // sectors: the best and the worst of the session that the sector list shows (their quotes' change;
        // before the open none has moved yet); among equals the first is the best, the last the worst
        Map<String, Object> high = null, low = null;
        double hi = -1e9, lo = 1e9;
        for (String[] s : SECTORS) {
            double pct = Market.quote(s[0]).changePercent;
            if (pct > hi) {
                hi = pct;
                high = Json.obj("Name", s[1], "ChangePct", pct);
            }
            if (pct <= lo) {
                lo = pct;
                low = Json.obj("Name", s[1], "ChangePct", pct);
            }
        }
        Map<String, Object> summary = Json.obj();
        summary.put("DJIA", summary("$DJI", "The Dow"));
        summary.put("SPX", summary("$SPX.X", "The S&P 500"));
        summary.put("NASDAQ", summary("$COMPX", "The Nasdaq Composite"));
        List<Map<String, Object>> news = headlines(new ArrayList<>(), Market.lastTradingDay(), 1);
        // the overview's story names its source by id (ResearchFragmentPresenter: NewsSource.getFromId)
        if (!news.isEmpty()) news.get(0).put("SourceId", source((String) news.get(0).get("SourceId"))[0]);
        // today's events of the whole market, as the calendar lists them
        Map<String, Object> events = Json.obj("Earnings", EventCalendar.on(Market.today(), "Earnings", null).size(),
                "Dividends", EventCalendar.on(Market.today(), "Dividends", null).size());
        ex.json(Json.obj("News", news.isEmpty() ? null : news.get(0), "Quotes", quotes,
                "Sectors", Json.obj("High", high, "Low", low), "Summary", summary, "EventCounts", events,
                "MarketState", ex.param("type", "")));
    }

    private static String summary(String symbol, String name) {
        Market.Quote q = Market.quote(symbol);
        return String.format(Locale.US, "%s %s %.2f points, or %.2f%%, to %s.", name,
                q.change >= 0 ? "rose" : "fell", Math.abs(q.change), Math.abs(q.changePercent), Market.fmt(q.last));
    }

    /** Headline and teaser of a trading day's update, from the day's closes of the three indices. */
    private static String[] dailyStory(LocalDate day) {
        String[][] indices = {{"$SPX.X", "The S&P 500"}, {"$DJI", "The Dow"}, {"$COMPX", "The Nasdaq Composite"}};
        StringBuilder teaser = new StringBuilder();
        double spx = 0;
        for (String[] index : indices) {
            double close = Market.close(index[0], day), previous = Market.close(index[0], Market.previousTradingDay(day));
            double pct = (close / previous - 1) * 100;
            if (spx == 0) spx = pct;
            teaser.append(teaser.length() == 0 ? "" : " ").append(String.format(Locale.US, "%s %s %.2f%% to %s.", index[1],
                    pct >= 0 ? "rose" : "fell", Math.abs(pct), Market.fmt(close)));
        }
        String hed = String.format(Locale.US, "Stocks %s %s: S&P 500 %s %.2f%%", spx >= 0 ? "climb" : "slip",
                day.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, Locale.US), spx >= 0 ? "up" : "down", Math.abs(spx));
        return new String[]{hed, teaser.toString()};
    }

    private void dailyMarketUpdate(Exchange ex) throws IOException {
        String base = "http://" + (ex.header("Host") != null ? ex.header("Host") : BackEndServer.HOST + ":" + BackEndServer.PORT);
        List<Object> stories = new ArrayList<>();
        LocalDate day = Market.lastTradingDay();
        // a day's update comes out at 4:30 p.m.; before then the newest is the previous trading day's
        if (day.atTime(16, 30).atZone(Market.NY).isAfter(java.time.ZonedDateTime.now(Market.NY))) day = Market.previousTradingDay(day);
        for (int i = 0; i < 3; i++, day = Market.previousTradingDay(day)) {
            String[] story = dailyStory(day);
            stories.add(Json.obj("storyId", day.toEpochDay(), "hed", story[0], "storyUrl", base + "/research/dailymarketupdate/" + day,
                    "teaser", story[1], "heroXsUrl", "market-" + day + "-xs.jpg", "heroSmUrl", "market-" + day + "-sm.jpg",
                    "byline", "Market Desk", "publishDate", day.atTime(16, 30).atZone(ZoneId.of("America/New_York")).toInstant().toEpochMilli(),
                    "readtime", 1 + story[1].length() / 200));
        }
        ex.json(Json.obj("stories", stories));
    }

    @SafeVarargs
    private static List<Object> list(Map<String, Object>... items) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : items) out.add(m);
        return out;
    }

    private void indexPerformance(Exchange ex) throws IOException {
        List<Object> quotes = new ArrayList<>();
        for (String s : ex.listParam("symbols")) quotes.add(researchQuote(s, null));
        ex.json(Json.obj("Quotes", quotes));
    }

    private void sectorPerformance(Exchange ex) throws IOException {
        List<Object> sectors = new ArrayList<>();
        LocalDate day = Market.lastTradingDay();
        for (String[] s : SECTORS) {
            double last = Market.quote(s[0]).last;
            double month = Market.close(s[0], day.minusMonths(1));
            double year = Market.close(s[0], day.minusYears(1));
            sectors.add(Json.obj("Symbol", s[0], "Name", s[1], "ChangePct", Market.quote(s[0]).changePercent,
                    "ChangePct1M", Market.round2((last / month - 1) * 100), "ChangePct1Y", Market.round2((last / year - 1) * 100)));
        }
        ex.json(Json.obj("Sectors", sectors));
    }

    private void equityOverview(Exchange ex) throws IOException {
        String s = Market.norm(ex.param("symbol", ""));
        if (!Market.known(s)) {
            ex.json(Json.obj("Overview", null));
            return;
        }
        Market.Quote q = Market.quote(s);
        long shares = 100_000_000L + (long) (Market.noise(s, 23) * 9_000_000_000L);
        double eps = q.peRatio == 0 ? 0 : Market.round2(q.last / q.peRatio);
        // the earnings the earnings calendar lists for the symbol: its next report (after today) and its last,
        // dated as the app reads these dates (Utils.dateFormatLong)
        LocalDate next = EventCalendar.earningsAfter(s, Market.today());
        LocalDate last = EventCalendar.earningsUntil(s, Market.today());
        java.time.format.DateTimeFormatter longDate = java.time.format.DateTimeFormatter.ofPattern("MMMM dd yyyy", Locale.US);
        ex.json(Json.obj("Overview", Json.obj("Symbol", s, "Industry", Market.isCompany(s) ? Market.industry(s) : "Funds",
                "Sector", Market.isCompany(s) ? Market.sector(s) : "Funds",
                "BusinessSummary", q.description + " is a company whose shares trade on " + q.exchange + ".",
                "SharesOut", shares, "MarketCap", (long) (shares * q.last), "VolumeAvg10Day", (double) q.volume,
                "PERatio", q.peRatio, "EPSTTM", eps, "Beta", Market.round2(0.5 + Market.noise(s, 31) * 1.5),
                "DividendYield", q.dividendYield, "DivPerShare", q.dividendAmount, "AnnualDividend", q.dividendAmount,
                "NextEarningsEstDate", next == null ? null : next.format(longDate),
                "NextEarningsEstAmt", next == null ? 0.0 : EventCalendar.earningsJson(s, next, true).get("EarningsCurQEst"),
                "MostRecentEarningsActualDate", last == null ? null : last.format(longDate),
                "MostRecentEarningsActualAmt", last == null ? 0.0 : EventCalendar.earningsJson(s, last, true).get("EarningsCurQ"),
                "HistoricalVolatility", Market.round2(15 + Market.noise(s, 37) * 40),
                "ImpliedVolatility", Market.round2(15 + Market.noise(s, 41) * 45))));
    }

    // ---------------------------------------------------------------------------------------
    // news

    private static String[] source(String requestOrId) {
        for (String[] s : SOURCES) if (s[0].equalsIgnoreCase(requestOrId) || s[1].equalsIgnoreCase(requestOrId)) return s;
        return null;
    }

    /** A headline of a symbol on a day, written from the day's computed move. */
    static Map<String, Object> headline(String symbol, LocalDate day, String[] source) {
        String s = Market.norm(symbol);
        boolean live = day.equals(Market.today());
        // today's story tells the move so far (the quote's last), earlier ones the day's close
        double close = live ? Market.quote(s).last : Market.close(s, day);
        double prev = Market.close(s, Market.previousTradingDay(day));
        double pct = Market.round2((close / prev - 1) * 100);
        String name = Market.description(s);
        // a stock's or ETF's shares move; an index, future or fund moves itself
        boolean shares = "EQUITY".equals(Market.assetType(s)) || "ETF".equals(Market.assetType(s));
        String verb = pct >= 1.5 ? "jump" : pct >= 0 ? "edge up" : pct > -1.5 ? "slip" : "tumble";
        if (!shares) verb = verb.replaceFirst("^(\\w+)", "$1s");
        String headline = String.format(Locale.US, "%s (%s)%s %s %.2f%% to %s", name, s, shares ? " shares" : "", verb, Math.abs(pct), Market.fmt(close));
        String teaser = String.format(Locale.US, "%s %s %s on %s, against a previous close of %s.", name,
                live ? "trades at" : "closed at", Market.fmt(close), day, Market.fmt(prev));
        long time = day.atTime(16, 5).atZone(Market.NY).toInstant().toEpochMilli() + (Math.abs(Market.hash(s)) % 3600) * 1000L;
        if (live) {
            // a story of today is dated before now: minutes after the open, by the symbol
            long open = day.atTime(9, 30).atZone(Market.NY).toInstant().toEpochMilli();
            time = Math.min(System.currentTimeMillis(), open + (Math.abs(Market.hash(s)) % 300) * 60_000L);
            if (time < open) time = System.currentTimeMillis() - (Math.abs(Market.hash(s)) % 60) * 60_000L;
        }
        List<Object> tickers = new ArrayList<>();
        tickers.add(s);
        return Json.obj("DocumentKey", s + "_" + day.toString().replace("-", "") + "_" + source[0], "Headline", headline,
                "Teaser", teaser, "Source", source[2], "SourceId", source[1], "DocumentDate", time,
                "Hot", Math.abs(pct) >= 2 ? 1 : 0, "HeadlineOnly", 0, "Ticker", tickers);
    }

    /** Headlines of the symbols (or the universe) for the trading days back from the day. */
    static List<Map<String, Object>> headlines(List<String> symbols, LocalDate day, int days) {
        List<String> syms = symbols.isEmpty() ? java.util.Arrays.asList(UNIVERSE) : symbols;
        List<Map<String, Object>> out = new ArrayList<>();
        LocalDate d = Market.tradingDay(day) ? day : Market.previousTradingDay(day);
        for (int i = 0; i < Math.max(1, days); i++) {
            for (String s : syms) {
                if (!Market.known(s)) continue;
                String[] src = SOURCES[Math.abs(Market.hash(s + d)) % SOURCES.length];
                out.add(headline(s, d, src));
            }
            d = Market.previousTradingDay(d);
        }
        out.sort((a, b) -> Long.compare((Long) b.get("DocumentDate"), (Long) a.get("DocumentDate")));
        return out;
    }

    private void newsDocuments(Exchange ex) throws IOException {
        List<String> symbols = new ArrayList<>();
        for (String s : ex.listParam("symbol")) symbols.add(Market.norm(s));
        Set<String> wanted = new LinkedHashSet<>();
        for (String s : ex.listParam("source")) {
            String[] src = source(s);
            if (src != null) wanted.add(src[0]);
        }
        int days = Math.max(1, Math.min(30, ex.intParam("days", 3)));
        LocalDate from = Market.today();
        String fromDate = ex.param("fromDate");
        if (fromDate != null) {
            try {
                from = java.time.Instant.ofEpochSecond(Long.parseLong(fromDate)).atZone(ZoneId.of("America/New_York")).toLocalDate();
            } catch (NumberFormatException ignored) {
                // a date that is no number leaves today
            }
        }
        String category = ex.param("category");
        if (symbols.isEmpty() && category != null) symbols = categorySymbols(category, from);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> h : headlines(symbols, from, days)) {
            if (wanted.isEmpty() || wanted.contains(source((String) h.get("SourceId"))[0])) all.add(h);
        }
        int first = Math.max(0, ex.intParam("firstRow", 0));
        int count = Math.max(0, ex.intParam("rowCount", 20));
        List<Object> page = new ArrayList<>();
        for (int i = first; i < Math.min(all.size(), first + count); i++) page.add(all.get(i));
        ex.json(Json.obj("Matches", all.size(), "RowCount", page.size(), "Documents", page));
    }

    /** The symbols a news category (MarkitApi.NewsCategory.request) covers as of the day, each by its own rule. */
    static List<String> categorySymbols(String category, LocalDate day) {
        LocalDate d = Market.tradingDay(day) ? day : Market.previousTradingDay(day);
        List<String> stocks = new ArrayList<>();
        for (String s : UNIVERSE) if ("EQUITY".equals(Market.assetType(s))) stocks.add(s);
        List<String> out = new ArrayList<>();
        switch (category.toLowerCase(Locale.US)) {
            case "stockstowatch": // the five stocks that moved most on the day
                stocks.sort(java.util.Comparator.comparingDouble(s -> -Math.abs(Market.close(s, d) / Market.close(s, Market.previousTradingDay(d)) - 1)));
                return stocks.subList(0, 5);
            case "upgradedowngrade": // the five stocks whose three-month trend (what their ratings follow) is steepest
                stocks.sort(java.util.Comparator.comparingDouble(s -> -Math.abs(Market.close(s, d) / Market.close(s, d.minusMonths(3)) - 1)));
                return stocks.subList(0, 5);
            case "dividendsandearnings": // the stocks paying a dividend of 1% or more
                for (String s : stocks) if (Market.quote(s).dividendYield >= 1) out.add(s);
                return out;
            case "corporatenews": return stocks;
            case "economy": return java.util.Arrays.asList("$DJI", "$SPX.X", "$COMPX");
            case "international": return java.util.Arrays.asList("NSRGY", "RHHBY", "TCEHY", "FTSE", "CAC", "HSI");
            case "commodities": return java.util.Arrays.asList("/ES", "/YM", "/NQ");
            case "personalfinance": return java.util.Arrays.asList("VTSAX", "VFIAX", "SWPPX");
            default: return out; // MarketPulse and any other: the whole universe
        }
    }

    private void newsDocument(Exchange ex) throws IOException {
        String key = ex.param("docKey", "");
        String[] parts = key.split("_");
        String[] src = parts.length == 3 ? source(parts[2]) : null;
        LocalDate day = parts.length == 3 ? EdgeService.parseDay(parts[1], null) : null;
        if (src == null || day == null || !Market.known(parts[0])) {
            ex.json(404, Json.obj("error", "No story " + key));
            return;
        }
        Map<String, Object> story = headline(parts[0], day, src);
        // a headline names its source by request name, a story by its id (NewsArticleFragment: NewsSource.getFromId)
        story.put("SourceId", src[0]);
        Market.Quote q = Market.quote(parts[0]);
        story.put("Body", "<p>" + Xml.escape((String) story.get("Teaser")) + "</p><p>" + Xml.escape(q.description)
                + " now trades at " + Market.fmt(q.last) + ", within its 52-week range of " + Market.fmt(q.yearLow)
                + " to " + Market.fmt(q.yearHigh) + ".</p>");
        ex.json(story);
    }

    // ---------------------------------------------------------------------------------------

    private void lookup(Exchange ex) throws IOException {
        String query = ex.param("q", ex.param("symbol", "")).trim();
        String upper = query.toUpperCase(Locale.US);
        List<Object> results = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        if (!upper.isEmpty()) {
            List<String> candidates = new ArrayList<>(java.util.Arrays.asList(UNIVERSE));
            for (String[] s : SECTORS) candidates.add(s[0]);
            for (String s : candidates) {
                if (s.startsWith(upper) || Market.description(s).toUpperCase(Locale.US).contains(upper)) seen.add(s);
            }
            if (Market.known(upper)) seen.add(upper);
        }
        for (String s : seen) {
            // the look-up names ETFs "ETF" (SubscriptionManager reads their portfolio then; its first letter types them as equities)
            String type = "ETF".equals(Market.assetType(s)) ? "ETF" : Market.assetLetter(s);
            results.add(Json.obj("s", s, "n", Market.description(s), "i", type, "e", Market.exchange(s)));
        }
        ex.json(Json.obj("Results", results));
    }

    // ---------------------------------------------------------------------------------------
    // funds

    private void fundOverview(Exchange ex) throws IOException {
        String s = Market.norm(ex.param("symbols", ex.param("symbol", "")));
        if (!Market.known(s)) {
            ex.json(Json.obj("Results", new ArrayList<Object>()));
            return;
        }
        Market.Quote q = Market.quote(s);
        LocalDate day = Market.lastTradingDay();
        double ytd = Market.round2((q.last / Market.close(s, day.withDayOfYear(1)) - 1) * 100);
        LocalDate inception = LocalDate.of(1990 + Math.abs(Market.hash(s)) % 30, 1, 2);
        LocalDate monthEnd = day.withDayOfMonth(1).minusDays(1);
        double monthEndClose = Market.close(s, Market.tradingDay(monthEnd) ? monthEnd : Market.previousTradingDay(monthEnd));
        Map<String, Object> returns = Json.obj(
                "Monthly1Yr", Market.round2((monthEndClose / Market.close(s, monthEnd.minusYears(1)) - 1) * 100),
                "Monthly5Yr", Market.round2((Math.pow(monthEndClose / Market.close(s, monthEnd.minusYears(5)), 1 / 5.0) - 1) * 100),
                "Monthly10Yr", Market.round2((Math.pow(monthEndClose / Market.close(s, monthEnd.minusYears(10)), 1 / 10.0) - 1) * 100),
                "MonthlySinceInception", Market.round2((Math.pow(monthEndClose / Market.close(s, inception),
                        365.0 / Math.max(1, monthEnd.toEpochDay() - inception.toEpochDay())) - 1) * 100),
                "MonthlyAsOfDate", EventCalendar.millis(monthEnd) / 1000);
        String family = q.description.split(" ")[0];
        List<Object> results = new ArrayList<>();
        results.add(Json.obj("Symbol", s, "Description", q.description, "Family", family, "FundCompany", family + " Funds",
                "Category", "Large Blend", "DividendYield", q.dividendYield, "AnnDividend", q.dividendAmount,
                "NetAssets", (long) (1e9 + Market.noise(s, 47) * 5e11), "AsOfDate", EventCalendar.millis(day) / 1000,
                "OneDayChange", q.change, "OneDayChangePct", q.changePercent, "YTDReturnPct", ytd,
                "StandardizedReturns", returns, "ExpenseRatio", Market.round2(0.02 + Market.noise(s, 53) * 1.2),
                "GrossExpenseRatio", Market.round2(0.05 + Market.noise(s, 53) * 1.2),
                "MinimumInitialInvestment", 1000 + (int) (Market.noise(s, 59) * 3) * 1000, "MinimumIRAInvestment", 1000,
                "MorningStarRating", 1 + Math.abs(Market.hash(s)) % 5, "RiskRating", "Average",
                "CommissionFreeFlag", Math.abs(Market.hash(s)) % 2, "NTFFlag", Math.abs(Market.hash(s)) % 2,
                "LoadIndicator", "N", "InceptionDate", EventCalendar.millis(inception) / 1000));
        ex.json(Json.obj("Results", results));
    }

    private void etfCorrelation(Exchange ex) throws IOException {
        List<Object> quotes = new ArrayList<>();
        for (String s : ex.listParam("symbols")) {
            String sym = Market.norm(s);
            List<Map<String, Object>> etfs = new ArrayList<>();
            for (String[] sector : SECTORS) {
                // correlation of the daily moves over the last 60 trading days
                double sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
                int n = 0;
                LocalDate d = Market.lastTradingDay();
                for (int i = 0; i < 60; i++, d = Market.previousTradingDay(d)) {
                    double x = Market.close(sym, d) / Market.close(sym, Market.previousTradingDay(d)) - 1;
                    double y = Market.close(sector[0], d) / Market.close(sector[0], Market.previousTradingDay(d)) - 1;
                    sx += x; sy += y; sxx += x * x; syy += y * y; sxy += x * y; n++;
                }
                double cov = sxy / n - sx / n * sy / n, vx = sxx / n - sx * sx / n / n, vy = syy / n - sy * sy / n / n;
                double corr = vx <= 0 || vy <= 0 ? 0 : cov / Math.sqrt(vx * vy);
                etfs.add(Json.obj("ETFSymbol", sector[0], "Name", sector[1] + " Select Sector SPDR",
                        "AvgDailyVolume", (double) Market.quote(sector[0]).volume, "Correlation", Market.round2(corr)));
            }
            etfs.sort((a, b) -> Double.compare((Double) b.get("Correlation"), (Double) a.get("Correlation")));
            quotes.add(Json.obj("Symbol", sym, "Name", Market.description(sym), "MostCorrelated", new ArrayList<Object>(etfs.subList(0, 5))));
        }
        ex.json(Json.obj("Quotes", quotes));
    }

    private void portfolioPerformance(Exchange ex) throws IOException {
        String s = Market.norm(ex.param("symbol", ""));
        List<Object> sectors = new ArrayList<>();
        double left = 100;
        for (int i = 0; i < 5; i++) {
            double pct = i == 4 ? left : Market.round2(left * (0.2 + Market.noise(s, 61 + i) * 0.4));
            left = Market.round2(left - pct);
            sectors.add(Json.obj("Name", SECTORS[(Math.abs(Market.hash(s)) + i) % SECTORS.length][1], "PctAssets", pct, "IsSuper", 0,
                    "AsOfDate", EventCalendar.millis(Market.lastTradingDay()) / 1000)); // seconds, as Quote.Portfolio reads them
        }
        List<Object> holdings = new ArrayList<>();
        LocalDate day = Market.lastTradingDay();
        for (int i = 0; i < 5; i++) {
            String h = UNIVERSE[(Math.abs(Market.hash(s)) + i * 3) % UNIVERSE.length];
            holdings.add(Json.obj("Symbol", h, "Name", Market.description(h), "PctAssets", Market.round2(2 + Market.noise(s + h, 67) * 6),
                    "YTDReturn", Market.round2((Market.quote(h).last / Market.close(h, day.withDayOfYear(1)) - 1) * 100),
                    "YTDReturnAsOfDate", EventCalendar.millis(day) / 1000));
        }
        ex.json(Json.obj("Symbol", s, "Name", Market.description(s), "ChangePct", Market.quote(s).changePercent,
                "Sectors", sectors, "Holdings", holdings));
    }

    // ---------------------------------------------------------------------------------------
    // calendar

    private static LocalDate day(String s, LocalDate def) {
        if (s == null) return def;
        try {
            return s.length() == 8 ? LocalDate.parse(s, java.time.format.DateTimeFormatter.BASIC_ISO_DATE) : LocalDate.parse(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private void calendarEvents(Exchange ex) throws IOException {
        LocalDate start = day(ex.param("startDate"), Market.today());
        LocalDate end = day(ex.param("endDate"), start.plusMonths(3));
        Map<String, Object> symbols = Json.obj();
        for (String s : ex.listParam("symbol")) {
            String sym = Market.norm(s);
            Map<String, Object> events = Json.obj();
            for (LocalDate d = start; !d.isAfter(end) && !d.isAfter(start.plusYears(2)); d = d.plusDays(1)) {
                List<Object> div = new ArrayList<>(), spl = new ArrayList<>(), ear = new ArrayList<>(), ipo = new ArrayList<>(), cc = new ArrayList<>();
                LocalDate q = EventCalendar.quarterStart(d);
                if (EventCalendar.reports(sym, d)) ear.add(EventCalendar.earningsJson(sym, d, false));
                if (EventCalendar.calls(sym, d)) cc.add(EventCalendar.callJson(sym, d, false));
                if (EventCalendar.paysDividend(sym) && EventCalendar.exDividend(sym, q).equals(d)) div.add(EventCalendar.dividendJson(sym, d, false));
                if (d.equals(EventCalendar.split(sym, d.getYear()))) spl.add(EventCalendar.splitJson(sym, d, false));
                if (sym.equals(EventCalendar.ipo(d))) ipo.add(EventCalendar.ipoJson(sym, d, false));
                if (div.isEmpty() && spl.isEmpty() && ear.isEmpty() && ipo.isEmpty() && cc.isEmpty()) continue;
                events.put(d.toString(), Json.obj("Dividends", div, "Splits", spl, "Earnings", ear, "IPO", ipo, "ConferenceCalls", cc));
            }
            symbols.put(sym, Json.obj("Status", 0, "Events", events));
        }
        ex.json(Json.obj("StartDate", start.toString(), "EndDate", end.toString(), "Status", 0, "Symbols", symbols));
    }

    /** Counts for every day of the date's month (the caller picks its day of month). */
    private void calendarCounts(Exchange ex) throws IOException {
        LocalDate date = day(ex.param("date"), Market.today());
        List<Object> days = new ArrayList<>();
        for (LocalDate d = date.withDayOfMonth(1); d.getMonth() == date.getMonth(); d = d.plusDays(1)) {
            days.add(Json.obj("Date", EventCalendar.millis(d),
                    "Earnings", EventCalendar.on(d, "Earnings", null).size(),
                    "IPOs", EventCalendar.on(d, "IPOs", null).size(),
                    "ConferenceCalls", EventCalendar.on(d, "ConferenceCalls", null).size(),
                    "Splits", EventCalendar.on(d, "Splits", null).size(),
                    "Dividends", EventCalendar.on(d, "Dividends", null).size()));
        }
        ex.json(Json.obj("Events", days));
    }

    private void calendarDay(Exchange ex, String kind) throws IOException {
        LocalDate date = day(ex.param("date"), Market.today());
        ex.json(Json.obj("Events", new ArrayList<Object>(EventCalendar.on(date, kind, null))));
    }

    // ---------------------------------------------------------------------------------------
    // ratings (rating.asp, read by ResearchApiImpl.ResearchXMLParser)

    /** A provider's report on a symbol: a page, or a one-page PDF when the name ends in .pdf. */
    private void report(Exchange ex) throws IOException {
        String provider = ex.segment(1);
        String file = ex.segment(2) == null ? "" : ex.segment(2);
        String s = Market.norm(file.replace(".pdf", "").replace(".PDF", ""));
        Market.Quote q = Market.quote(s);
        String text = provider + " report on " + q.description + " (" + s + "): last " + Market.fmt(q.last)
                + ", 52-week range " + Market.fmt(q.yearLow) + " - " + Market.fmt(q.yearHigh) + ".";
        if (file.toLowerCase(Locale.US).endsWith(".pdf")) {
            State.Account none = new State.Account("-", provider, "CASH", 0, new State.User("-", "", ""));
            ex.bytes("application/pdf", AccountService.pdf(none, text));
        } else {
            ex.html(200, AuthService.page(provider + " report", "<p>" + Xml.escape(text) + "</p>"));
        }
    }

    /** Providers and their scales, best first; "stars" rate 5 (best) to 1. */
    private static final String[][] PROVIDERS = {
            {"ResearchTeam", "Accumulate", "Hold", "Reduce"},
            {"StandardPoors", "stars"},
            {"MorningstarOverall", "stars"},
            {"Ford", "Strong Buy", "Buy", "Hold", "Sell", "Strong Sell"},
            {"Jaywalk", "Strong Buy", "Buy", "Hold", "Sell", "Strong Sell"},
            {"MarketEdgeDaily", "Long", "Neutral", "Avoid"},
            {"TheStreet", "Buy", "Hold", "Sell"}};

    /**
     * Each provider rates the symbol from its computed three-month and one-year returns, each
     * with its own weight, on its own scale.
     */
    private void ratings(Exchange ex) throws IOException {
        String s = Market.norm(ex.param("symbol", ""));
        boolean etf = "ETF".equals(Market.assetType(s));
        String base = "http://" + (ex.header("Host") != null ? ex.header("Host") : BackEndServer.HOST + ":" + BackEndServer.PORT);
        LocalDate day = Market.lastTradingDay();
        double last = Market.quote(s).last;
        double r3m = last / Market.close(s, day.minusMonths(3)) - 1;
        double r1y = last / Market.close(s, day.minusYears(1)) - 1;
        Xml x = new Xml().open("Ratings").leaf("Symbol", s).leaf("SymbolType", etf ? "ETF" : Market.isFund(s) ? "FUND" : "STOCK");
        for (int p = 0; p < PROVIDERS.length; p++) {
            String[] provider = PROVIDERS[p];
            if (!Market.known(s) || Market.isIndex(s) || (etf && !"StandardPoors".equals(provider[0]) && !"MorningstarOverall".equals(provider[0]))) continue;
            double w = 0.2 + 0.6 * Market.noise(provider[0], 3);
            // a score in [0, 1): 0.5 for a flat symbol, higher for a rising one
            double score = 1 / (1 + Math.exp(-(w * r3m * 8 + (1 - w) * r1y * 4)));
            String rating;
            if ("stars".equals(provider[1])) {
                rating = String.valueOf(Math.min(5, 1 + (int) (score * 5)));
            } else {
                int n = provider.length - 1;
                rating = provider[1 + Math.min(n - 1, (int) ((1 - score) * n))];
            }
            String tag = provider[0] + (etf ? "ETF" : "Stock");
            LocalDate rated = day.minusDays(Math.abs(Market.hash(s + provider[0])) % 30);
            x.leaf(tag + "Rating", rating).leaf(tag + "RatingDate", rated.format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy")))
                    .leaf(tag + "ReportURL", base + "/research/reports/" + provider[0] + "/" + s)
                    .leaf(tag + "PDFURL", base + "/research/reports/" + provider[0] + "/" + s + ".pdf");
        }
        ex.xml(x.close("Ratings"));
    }
}
