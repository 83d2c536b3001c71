package com.bralador.standin.server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the back-end stand-in (see BackEndServer): the market it serves. Every price is computed
 * from the symbol and the day (no stored quotes): a symbol's hash gives its base price and
 * phase, each trading day's close follows a slow wave plus a per-day step, and today's last moves
 * with the minute of the New York trading day. So the same symbol asked twice on one minute gets
 * the same quote, history bars end at the quote's last price, and positions are valued with them.
 */
final class Market {
    static final ZoneId NY = ZoneId.of("America/New_York");

    private static final Map<String, String> NAMES = new HashMap<>();
    private static final Map<String, Double> INDEX_LEVELS = new HashMap<>();

    static {
        String[][] names = {
                {"AAPL", "Apple Inc"}, {"MSFT", "Microsoft Corp"}, {"AMZN", "Amazon.com Inc"},
                {"GOOGL", "Alphabet Inc Class A"}, {"TSLA", "Tesla Inc"}, {"NVDA", "NVIDIA Corp"},
                {"META", "Meta Platforms Inc"}, {"SPY", "SPDR S&P 500 ETF Trust"}, {"QQQ", "Invesco QQQ Trust"},
                {"IBM", "International Business Machines Corp"}, {"T", "AT&T Inc"}, {"F", "Ford Motor Co"},
                {"KO", "Coca-Cola Co"}, {"DIS", "Walt Disney Co"}, {"JPM", "JPMorgan Chase & Co"},
                {"VTSAX", "Vanguard Total Stock Market Index Fund Admiral"}, {"VFIAX", "Vanguard 500 Index Fund Admiral"},
                {"SWPPX", "S&P 500 Index Fund"}, {"VMFXX", "Federal Money Market Fund"}, {"SPAXX", "Government Money Market Fund"},
                {"$DJI", "Dow Jones Industrial Average"}, {"$SPX.X", "S&P 500 Index"}, {"$COMPX", "Nasdaq Composite"},
                {"DJI", "Dow Jones Industrial Average"}, {"SPX", "S&P 500 Index"}, {"COMP", "Nasdaq Composite"},
                {"/YM", "E-mini Dow Futures"}, {"/NQ", "E-mini Nasdaq-100 Futures"}, {"/ES", "E-mini S&P 500 Futures"},
                {"NSRGY", "Nestle SA ADR"}, {"RHHBY", "Roche Holding AG ADR"}, {"TCEHY", "Tencent Holdings Ltd ADR"},
                {"SHCOMP", "Shanghai Composite"}, {"CAC", "CAC 40"}, {"FTSE", "FTSE 100"}, {"HSI", "Hang Seng Index"},
        };
        for (String[] n : names) NAMES.put(n[0], n[1]);
        INDEX_LEVELS.put("$DJI", 38000.0);
        INDEX_LEVELS.put("DJI", 38000.0);
        INDEX_LEVELS.put("/YM", 38100.0);
        INDEX_LEVELS.put("$SPX.X", 5000.0);
        INDEX_LEVELS.put("SPX", 5000.0);
        INDEX_LEVELS.put("/ES", 5010.0);
        INDEX_LEVELS.put("$COMPX", 16000.0);
        INDEX_LEVELS.put("COMP", 16000.0);
        INDEX_LEVELS.put("/NQ", 17500.0);
        INDEX_LEVELS.put("SHCOMP", 3000.0);
        INDEX_LEVELS.put("CAC", 7500.0);
        INDEX_LEVELS.put("FTSE", 7700.0);
        INDEX_LEVELS.put("HSI", 17000.0);
    }

    private Market() {
    }

    static String norm(String symbol) {
        return symbol == null ? "" : symbol.trim().toUpperCase(Locale.US);
    }

    /** A stable 32-bit mix of the symbol's characters (FNV-1a), independent of String.hashCode. */
    static int hash(String s) {
        int h = 0x811c9dc5;
        for (int i = 0; i < s.length(); i++) {
            h ^= s.charAt(i);
            h *= 16777619;
        }
        return h;
    }

    /** A value in [0, 1) from the symbol and a number (a day, a minute). */
    static double noise(String symbol, long n) {
        long x = hash(symbol) * 0x9E3779B97F4A7C15L + n * 0xBF58476D1CE4E5B9L;
        x ^= (x >>> 31);
        x *= 0x94D049BB133111EBL;
        x ^= (x >>> 29);
        return ((x >>> 11) & ((1L << 53) - 1)) / (double) (1L << 53);
    }

    static boolean isIndex(String symbol) {
        return symbol.startsWith("$") || symbol.startsWith("/") || INDEX_LEVELS.containsKey(symbol);
    }

    static boolean isFund(String symbol) {
        return symbol.length() == 5 && symbol.endsWith("X") && !symbol.startsWith("$");
    }

    static boolean isOption(String symbol) {
        return symbol.contains("_") || symbol.matches("[A-Z]+\\d{6}[CP]\\d+");
    }

    /** The shares one unit of the symbol stands for: 100 an option contract's, 1 anything else's. */
    static int multiplier(String symbol) {
        return isOption(norm(symbol)) ? 100 : 1;
    }

    /** The named securities quoted over the counter. */
    private static final java.util.Set<String> OTC = java.util.Set.of("NSRGY", "RHHBY", "TCEHY");

    /** The sector funds that the research service lists (ResearchService.SECTORS). */
    private static final java.util.Set<String> SECTOR_FUNDS = java.util.Set.of(
            "XLK", "XLF", "XLV", "XLE", "XLY", "XLP", "XLI", "XLB", "XLU", "XLRE", "XLC");

    /** The industry and sector (a name of ResearchService.SECTORS) of each named company. */
    private static final Map<String, String[]> INDUSTRIES = Map.ofEntries(
            Map.entry("AAPL", new String[]{"Technology Hardware", "Information Technology"}),
            Map.entry("MSFT", new String[]{"Software", "Information Technology"}),
            Map.entry("AMZN", new String[]{"Internet Retail", "Consumer Discretionary"}),
            Map.entry("GOOGL", new String[]{"Interactive Media", "Communication Services"}),
            Map.entry("TSLA", new String[]{"Automobiles", "Consumer Discretionary"}),
            Map.entry("NVDA", new String[]{"Semiconductors", "Information Technology"}),
            Map.entry("META", new String[]{"Interactive Media", "Communication Services"}),
            Map.entry("IBM", new String[]{"IT Services", "Information Technology"}),
            Map.entry("T", new String[]{"Telecommunication Services", "Communication Services"}),
            Map.entry("F", new String[]{"Automobiles", "Consumer Discretionary"}),
            Map.entry("KO", new String[]{"Beverages", "Consumer Staples"}),
            Map.entry("DIS", new String[]{"Entertainment", "Communication Services"}),
            Map.entry("JPM", new String[]{"Banks", "Financials"}),
            Map.entry("NSRGY", new String[]{"Food Products", "Consumer Staples"}),
            Map.entry("RHHBY", new String[]{"Pharmaceuticals", "Health Care"}),
            Map.entry("TCEHY", new String[]{"Interactive Media", "Communication Services"}));

    /** Whether the symbol is a company's stock (not an index, option, ETF, sector fund or mutual fund). */
    static boolean isCompany(String symbol) {
        String s = norm(symbol);
        return "EQUITY".equals(assetType(s)) && !SECTOR_FUNDS.contains(s);
    }

    /** A company's industry; a company not named gets one of the named ones' by its hash. */
    static String industry(String symbol) {
        return industryAndSector(symbol)[0];
    }

    /** A company's sector (as the quote overview and the x-ray give it). */
    static String sector(String symbol) {
        return industryAndSector(symbol)[1];
    }

    private static String[] industryAndSector(String symbol) {
        String[] known = INDUSTRIES.get(norm(symbol));
        if (known != null) return known;
        List<String[]> all = new ArrayList<>(INDUSTRIES.values());
        all.sort(java.util.Comparator.comparing(a -> a[0]));
        return all.get(Math.abs(hash(norm(symbol))) % all.size());
    }

    /** Whether the market lists the symbol: a named security, a sector fund, or an option on one of them. */
    static boolean known(String symbol) {
        String s = norm(symbol);
        if (isOption(s)) s = s.contains("_") ? s.substring(0, s.indexOf('_')) : s.replaceFirst("\\d{6}[CP]\\d+$", "");
        return NAMES.containsKey(s) || SECTOR_FUNDS.contains(s);
    }

    static String description(String symbol) {
        String s = norm(symbol);
        String name = NAMES.get(s);
        if (name != null) return name;
        if (isIndex(s)) return s.replace("$", "") + " Index";
        if (isFund(s)) return s + " Fund";
        return s + " Corp";
    }

    static String assetType(String symbol) {
        String s = norm(symbol);
        if (isIndex(s)) return s.startsWith("/") ? "FUTURE" : "INDEX";
        if (isOption(s)) return "OPTION";
        if (isFund(s)) return "MUTUAL_FUND";
        if (s.equals("SPY") || s.equals("QQQ")) return "ETF";
        return "EQUITY";
    }

    /** Edge one-letter asset types (QuoteDO asset-type). */
    static String assetLetter(String symbol) {
        switch (assetType(symbol)) {
            case "INDEX": return "I";
            case "OPTION": return "O";
            case "MUTUAL_FUND": return "F";
            case "FUTURE": return "FU";
            default: return "E";
        }
    }

    static String exchange(String symbol) {
        String s = norm(symbol);
        if (isIndex(s)) return "IND";
        if (isFund(s)) return "MUTUAL_FUND";
        if (OTC.contains(s)) return "OTCBB";
        return (hash(s) & 1) == 0 ? "NASDAQ" : "NYSE";
    }

    static double basePrice(String symbol) {
        String s = norm(symbol);
        Double level = INDEX_LEVELS.get(s);
        if (level != null) return level;
        if (isFund(s)) return 20 + (Math.abs(hash(s)) % 20000) / 100.0;
        return 5 + (Math.abs(hash(s)) % 49500) / 100.0;
    }

    static LocalDate today() {
        return LocalDate.now(NY);
    }

    static boolean tradingDay(LocalDate d) {
        return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    static LocalDate previousTradingDay(LocalDate d) {
        LocalDate p = d.minusDays(1);
        while (!tradingDay(p)) p = p.minusDays(1);
        return p;
    }

    static LocalDate lastTradingDay() {
        LocalDate d = today();
        while (!tradingDay(d)) d = d.minusDays(1);
        return d;
    }

    /** The close of a trading day: a slow wave over about four months plus a daily step. */
    static double close(String symbol, LocalDate day) {
        String s = norm(symbol);
        long n = day.toEpochDay();
        double phase = (Math.abs(hash(s)) % 1000) / 1000.0 * 2 * Math.PI;
        double wave = 0.12 * Math.sin(2 * Math.PI * n / 120.0 + phase) + 0.05 * Math.sin(2 * Math.PI * n / 23.0 + phase * 2);
        double step = (noise(s, n) - 0.5) * 0.03;
        return round2(basePrice(s) * (1 + wave + step));
    }

    /** Minutes since 9:30 New York time, 0..390 (0 before the open, 390 after the close). */
    static int marketMinute(ZonedDateTime now) {
        int m = now.getHour() * 60 + now.getMinute() - (9 * 60 + 30);
        return Math.max(0, Math.min(390, m));
    }

    /** One quote of the symbol as of now (an option's as its chain prices it). */
    static Quote quote(String symbol) {
        String s = norm(symbol);
        Quote option = isOption(s) ? OptionChain.quote(s) : null;
        if (option != null) return option;
        ZonedDateTime now = ZonedDateTime.now(NY);
        LocalDate day = lastTradingDay();
        boolean isToday = day.equals(now.toLocalDate());
        double prevClose = close(s, previousTradingDay(day));
        double dayClose = close(s, day);
        double open = round2(prevClose * (1 + (noise(s, day.toEpochDay() * 7 + 1) - 0.5) * 0.01));
        int minute = isToday ? marketMinute(now) : 390;
        double last;
        if (minute >= 390) {
            last = dayClose;
        } else {
            double t = minute / 390.0;
            double wiggle = (noise(s, day.toEpochDay() * 1000 + minute) - 0.5) * 0.004;
            last = round2(open + (dayClose - open) * t + open * wiggle);
        }
        Quote q = new Quote();
        q.symbol = s;
        q.description = description(s);
        q.assetType = assetType(s);
        q.exchange = exchange(s);
        q.close = prevClose;
        q.open = minute == 0 && isToday ? prevClose : open;
        q.last = minute == 0 && isToday ? prevClose : last;
        q.high = round2(Math.max(Math.max(q.open, q.last), q.last * (1 + noise(s, day.toEpochDay() * 3) * 0.01)));
        q.low = round2(Math.min(Math.min(q.open, q.last), q.last * (1 - noise(s, day.toEpochDay() * 5) * 0.01)));
        double spread = Math.max(0.01, round2(q.last * 0.0005));
        q.bid = round2(q.last - spread);
        q.ask = round2(q.last + spread);
        q.bidSize = 100 + (long) (noise(s, minute + 11) * 900);
        q.askSize = 100 + (long) (noise(s, minute + 13) * 900);
        q.volume = isIndex(s) ? 0 : (long) ((200_000 + noise(s, day.toEpochDay()) * 20_000_000) * Math.max(minute, 1) / 390.0);
        q.change = round2(q.last - prevClose);
        q.changePercent = prevClose == 0 ? 0 : round2(q.change / prevClose * 100);
        double yearHigh = 0, yearLow = Double.MAX_VALUE;
        for (LocalDate d = day.minusDays(364); !d.isAfter(day); d = d.plusDays(7)) {
            double c = close(s, d);
            yearHigh = Math.max(yearHigh, c);
            yearLow = Math.min(yearLow, c);
        }
        q.yearHigh = round2(Math.max(yearHigh, q.high));
        q.yearLow = round2(Math.min(yearLow, q.low));
        q.peRatio = isIndex(s) || isFund(s) ? 0 : round2(8 + noise(s, 17) * 40);
        q.dividendYield = isIndex(s) ? 0 : round2(noise(s, 19) * 4);
        q.dividendAmount = round2(q.last * q.dividendYield / 100);
        q.timestamp = now.toInstant().toEpochMilli();
        return q;
    }

    static final class Quote {
        String symbol, description, assetType, exchange;
        double bid, ask, last, open, high, low, close, change, changePercent, yearHigh, yearLow, peRatio,
                dividendYield, dividendAmount;
        long bidSize, askSize, volume, timestamp;

        Map<String, Object> toJson() {
            return Json.obj("symbol", symbol, "description", description, "assetType", assetType,
                    "exchange", exchange, "bidPrice", bid, "askPrice", ask, "lastPrice", last,
                    "openPrice", open, "highPrice", high, "lowPrice", low, "closePrice", close,
                    "netChange", change, "netPercentChange", changePercent, "mark", last,
                    "bidSize", bidSize, "askSize", askSize, "totalVolume", volume,
                    "52WeekHigh", yearHigh, "52WeekLow", yearLow, "peRatio", peRatio,
                    "divYield", dividendYield, "divAmount", dividendAmount,
                    "quoteTime", timestamp, "tradeTime", timestamp, "realtime", true);
        }
    }

    /** One bar of price history. */
    static final class Bar {
        final long time;
        final double open, high, low, close, volume;

        Bar(long time, double open, double high, double low, double close, double volume) {
            this.time = time;
            this.open = open;
            this.high = high;
            this.low = low;
            this.close = close;
            this.volume = volume;
        }
    }

    /**
     * Bars of the symbol from start to end (New York dates, inclusive) at the interval asked:
     * MINUTE (with a duration in minutes), DAILY, WEEKLY or MONTHLY. Minute bars follow today's
     * path from the open toward the last price; day bars are the days' closes.
     */
    static List<Bar> history(String symbol, LocalDate start, LocalDate end, String intervalType, int duration) {
        return history(symbol, start, end, intervalType, duration, false);
    }

    /**
     * As above; extended adds minute bars of the pre-market (4:00 to 9:30) at the day's open and
     * of the post-market (16:00 to 20:00, so far as the day has run) at its close.
     */
    static List<Bar> history(String symbol, LocalDate start, LocalDate end, String intervalType, int duration, boolean extended) {
        String s = norm(symbol);
        List<Bar> bars = new ArrayList<>();
        String type = intervalType == null ? "DAILY" : intervalType.toUpperCase(Locale.US);
        LocalDate last = lastTradingDay();
        if (end.isAfter(last)) end = last;
        if ("MINUTE".equals(type)) {
            int step = Math.max(1, duration);
            ZonedDateTime now = ZonedDateTime.now(NY);
            for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
                if (!tradingDay(d)) continue;
                double open = close(s, previousTradingDay(d));
                double dayClose = close(s, d);
                int minutes = d.equals(now.toLocalDate()) ? marketMinute(now) : 390;
                double prev = open;
                double extVolume = isIndex(s) ? 0 : 100;
                int preEnd = d.equals(now.toLocalDate()) ? Math.min(0, now.getHour() * 60 + now.getMinute() - (9 * 60 + 30)) : 0;
                for (int m = -330; extended && m < preEnd; m += step) {
                    long time = LocalDateTime.of(d, java.time.LocalTime.of(9, 30)).plusMinutes(m).atZone(NY).toInstant().toEpochMilli();
                    bars.add(new Bar(time, open, open, open, open, extVolume));
                }
                for (int m = 0; m < minutes; m += step) {
                    double t = (m + step) / 390.0;
                    double wiggle = (noise(s, d.toEpochDay() * 1000 + m) - 0.5) * 0.004;
                    double c = round2(open + (dayClose - open) * Math.min(t, 1) + open * wiggle);
                    long time = LocalDateTime.of(d, java.time.LocalTime.of(9, 30)).plusMinutes(m).atZone(NY).toInstant().toEpochMilli();
                    bars.add(new Bar(time, prev, Math.max(prev, c) * 1.0005, Math.min(prev, c) * 0.9995, c,
                            isIndex(s) ? 0 : 1000 + noise(s, m) * 50_000));
                    prev = c;
                }
                int post = d.equals(now.toLocalDate()) ? now.getHour() * 60 + now.getMinute() - 16 * 60 : 240;
                for (int m = 0; extended && m < Math.min(post, 240); m += step) {
                    long time = LocalDateTime.of(d, java.time.LocalTime.of(16, 0)).plusMinutes(m).atZone(NY).toInstant().toEpochMilli();
                    bars.add(new Bar(time, prev, prev, prev, prev, extVolume));
                }
            }
            return bars;
        }
        LocalDate bucketStart = null;
        double o = 0, h = 0, l = 0, c = 0, v = 0;
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            if (!tradingDay(d)) continue;
            double dc = close(s, d);
            double dOpen = close(s, previousTradingDay(d));
            double dh = Math.max(dc, dOpen) * (1 + noise(s, d.toEpochDay() * 3) * 0.01);
            double dl = Math.min(dc, dOpen) * (1 - noise(s, d.toEpochDay() * 5) * 0.01);
            double dv = isIndex(s) ? 0 : 200_000 + noise(s, d.toEpochDay()) * 20_000_000;
            LocalDate bucket = "WEEKLY".equals(type) ? d.with(DayOfWeek.MONDAY)
                    : "MONTHLY".equals(type) ? d.withDayOfMonth(1) : d;
            if (bucketStart != null && !bucket.equals(bucketStart)) {
                bars.add(new Bar(bucketStart.atStartOfDay(NY).toInstant().toEpochMilli(), o, h, l, c, v));
                bucketStart = null;
            }
            if (bucketStart == null) {
                bucketStart = bucket;
                o = dOpen;
                h = dh;
                l = dl;
                v = 0;
            }
            h = Math.max(h, dh);
            l = Math.min(l, dl);
            c = dc;
            v += dv;
        }
        if (bucketStart != null) {
            bars.add(new Bar(bucketStart.atStartOfDay(NY).toInstant().toEpochMilli(), o, h, l, c, v));
        }
        return bars;
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** A number as the XML answers write it: no exponent, up to four decimals. */
    static String fmt(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
        return new java.math.BigDecimal(d).setScale(4, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
