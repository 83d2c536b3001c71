package com.bralador.standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Part of the back-end stand-in (see BackEndServer): the option chain of edge
 * /apps/200/BinaryOptionChain in the binary form BinaryOptionChainParser reads. Expirations are
 * the next two weekly Fridays and the next four monthly third Fridays; strikes lie around the
 * underlying's computed last price; each call and put is priced with Black-Scholes at the
 * symbol's volatility, with its greeks. Option symbols are UNDERLYING_MMDDYY[C|P]STRIKE.
 */
public final class OptionChain {
    private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;
    private static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MMddyy", Locale.US);
    private static final double RATE = 0.04;

    private OptionChain() {
    }

    /** The symbol's volatility, the one its chain, its streamed options and the core stand-in's option quotes are priced at. */
    public static double volatility(String symbol) {
        return Market.round2(0.18 + Market.noise(symbol, 71) * 0.4);
    }

    /**
     * The days to an expiration, as every option price counts them (the chain, the stream, the
     * fills and the core stand-in's quotes): calendar days from today in New York, at least 1.
     */
    public static long daysToExpiration(LocalDate expiration) {
        return Math.max(1, ChronoUnit.DAYS.between(Market.today(), expiration));
    }

    static List<LocalDate> expirations(LocalDate today) {
        TreeSet<LocalDate> dates = new TreeSet<>();
        LocalDate friday = today.with(TemporalAdjusters.next(DayOfWeek.FRIDAY));
        dates.add(friday);
        dates.add(friday.plusWeeks(1));
        LocalDate month = today.withDayOfMonth(1);
        while (dates.size() < 6) {
            LocalDate third = month.with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.FRIDAY));
            if (third.isAfter(today)) dates.add(third);
            month = month.plusMonths(1);
        }
        return new ArrayList<>(dates);
    }

    static boolean monthly(LocalDate d) {
        return d.equals(d.with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.FRIDAY)));
    }

    static double strikeStep(double price) {
        return price < 25 ? 1 : price < 100 ? 2.5 : price < 500 ? 5 : price < 2000 ? 10 : 50;
    }

    public static double cnd(double x) {
        // Abramowitz-Stegun 26.2.17
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double d = 0.3989422804014327 * Math.exp(-x * x / 2);
        double p = d * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return x >= 0 ? 1 - p : p;
    }

    static String fmtStrike(double k) {
        return k == Math.rint(k) ? String.valueOf((long) k) : String.valueOf(k);
    }

    /** The chain of the symbol as PriceHistoryParser's sibling BinaryOptionChainParser reads it. */
    static byte[] binary(String symbol) throws IOException {
        String s = Market.norm(symbol);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (!Market.known(s) || Market.isFund(s) || Market.isOption(s)) {
            out.writeByte(1);
            out.writeUTF("No options are listed for " + s + ".");
            return bytes.toByteArray();
        }
        Market.Quote q = Market.quote(s);
        out.writeByte(0);
        out.writeUTF(s);
        out.writeUTF(q.description);
        out.writeDouble(q.bid);
        out.writeDouble(q.ask);
        out.writeUTF(q.bidSize + "X" + q.askSize);
        out.writeDouble(q.last);
        out.writeDouble(q.open);
        out.writeDouble(q.high);
        out.writeDouble(q.low);
        out.writeDouble(q.close);
        out.writeDouble(q.volume);
        out.writeDouble(q.change);
        out.writeChar('R');
        out.writeUTF(java.time.LocalTime.now(Market.NY).withNano(0).toString());

        LocalDate today = Market.today();
        double step = strikeStep(q.last);
        double atm = Math.round(q.last / step) * step;
        double sigma = volatility(s);
        List<byte[]> entries = new ArrayList<>();
        for (LocalDate exp : expirations(today)) {
            double t = daysToExpiration(exp) / 365.0;
            for (int i = -5; i <= 5; i++) {
                double k = atm + i * step;
                if (k <= 0) continue;
                for (char type : new char[]{'C', 'P'}) {
                    entries.add(entry(s, q, exp, k, type, t, sigma));
                }
            }
        }
        out.writeInt(entries.size());
        for (byte[] e : entries) out.write(e);
        out.flush();
        return bytes.toByteArray();
    }

    private static byte[] entry(String s, Market.Quote q, LocalDate exp, double k, char type, double t, double sigma) throws IOException {
        double spot = q.last;
        double d1 = (Math.log(spot / k) + (RATE + sigma * sigma / 2) * t) / (sigma * Math.sqrt(t));
        double d2 = d1 - sigma * Math.sqrt(t);
        double disc = Math.exp(-RATE * t);
        double pdf = 0.3989422804014327 * Math.exp(-d1 * d1 / 2);
        boolean call = type == 'C';
        double price = call ? spot * cnd(d1) - k * disc * cnd(d2) : k * disc * cnd(-d2) - spot * cnd(-d1);
        double delta = call ? cnd(d1) : cnd(d1) - 1;
        double gamma = pdf / (spot * sigma * Math.sqrt(t));
        double theta = (-spot * pdf * sigma / (2 * Math.sqrt(t)) - (call ? 1 : -1) * RATE * k * disc * cnd(call ? d2 : -d2)) / 365;
        double vega = spot * pdf * Math.sqrt(t) / 100;
        double rho = (call ? 1 : -1) * k * t * disc * cnd(call ? d2 : -d2) / 100;
        price = Math.max(0.01, Market.round2(price));
        // yesterday's price: the same model at the previous close, a day longer to run
        double tPrev = t + 1 / 365.0;
        double d1p = (Math.log(q.close / k) + (RATE + sigma * sigma / 2) * tPrev) / (sigma * Math.sqrt(tPrev));
        double d2p = d1p - sigma * Math.sqrt(tPrev);
        double prev = Math.max(0.01, Market.round2(call ? q.close * cnd(d1p) - k * Math.exp(-RATE * tPrev) * cnd(d2p)
                : k * Math.exp(-RATE * tPrev) * cnd(-d2p) - q.close * cnd(-d1p)));
        double spread = Math.max(0.01, Market.round2(price * 0.02));
        String symbol = s + "_" + exp.format(MDY) + type + fmtStrike(k);
        double intrinsic = call ? Math.max(0, spot - k) : Math.max(0, k - spot);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(exp.format(YMD));
        out.writeUTF(monthly(exp) ? "R" : "W");
        out.writeDouble(k);
        out.writeByte(1);
        out.writeChar(type);
        out.writeUTF(symbol);
        out.writeUTF(s + " " + exp.format(DateTimeFormatter.ofPattern("MMM d yyyy", Locale.US)) + " " + fmtStrike(k) + (call ? " Call" : " Put"));
        out.writeDouble(Market.round2(price - spread));
        out.writeDouble(Market.round2(price + spread));
        long size = 1 + (long) (Market.noise(symbol, 3) * 200);
        out.writeUTF(size + "X" + (1 + (long) (Market.noise(symbol, 5) * 200)));
        out.writeDouble(price);
        out.writeUTF(String.valueOf(1 + (int) (Market.noise(symbol, 7) * 20)));
        out.writeUTF(Market.lastTradingDay().format(YMD));
        out.writeLong((long) (Market.noise(symbol, 11) * 5000 * Math.exp(-Math.abs(spot - k) / spot * 10)));
        out.writeInt((int) (Market.noise(symbol, 13) * 20000 * Math.exp(-Math.abs(spot - k) / spot * 5)));
        out.writeByte(1);
        out.writeUTF(s);
        out.writeDouble(round4(delta));
        out.writeDouble(round4(gamma));
        out.writeDouble(round4(theta));
        out.writeDouble(round4(vega));
        out.writeDouble(round4(rho));
        out.writeDouble(Market.round2(sigma * 100));
        out.writeDouble(Market.round2(price - intrinsic));
        out.writeDouble(100);
        out.writeDouble(Market.round2(price - prev));
        out.writeDouble(round4((price - prev) / prev));
        out.writeByte(intrinsic > 0 ? 1 : 0);
        out.writeByte(Math.abs(spot - k) <= strikeStep(spot) ? 1 : 0);
        out.writeDouble(price);
        out.writeUTF("");
        out.writeDouble(0);
        out.writeDouble(0);
        out.writeByte(0);
        out.writeInt(0);
        out.flush();
        return bytes.toByteArray();
    }

    /** An option symbol: UNDERLYING_MMDDYY[C|P]STRIKE. */
    private static final java.util.regex.Pattern OPTION_SYMBOL = java.util.regex.Pattern.compile("(.+)_(\\d{6})([CP])([\\d.]+)");

    /**
     * The quote of an option symbol UNDERLYING_MMDDYY[C|P]STRIKE as its chain prices it: Black-Scholes
     * on the underlying's last price, with the chain's spread around it (yesterday's price on the
     * underlying's previous close); null for any other symbol.
     */
    static Market.Quote quote(String symbol) {
        java.util.regex.Matcher m = OPTION_SYMBOL.matcher(symbol);
        if (!m.matches()) return null;
        Market.Quote u = Market.quote(m.group(1));
        LocalDate exp = LocalDate.parse(m.group(2), MDY);
        boolean call = "C".equals(m.group(3));
        double k = Double.parseDouble(m.group(4));
        double t = daysToExpiration(exp) / 365.0;
        double sigma = volatility(u.symbol);
        double price = Math.max(0.01, Market.round2(StreamerServer.blackScholes(u.last, k, t, sigma, call)));
        double prev = Math.max(0.01, Market.round2(StreamerServer.blackScholes(u.close, k, t + 1 / 365.0, sigma, call)));
        double spread = Math.max(0.01, Market.round2(price * 0.02));
        Market.Quote q = new Market.Quote();
        q.symbol = symbol;
        q.description = u.symbol + " " + exp.format(DateTimeFormatter.ofPattern("MMM d yyyy", Locale.US)) + " " + fmtStrike(k)
                + (call ? " Call" : " Put");
        q.assetType = "OPTION";
        q.exchange = "OPR";
        q.last = price;
        q.open = prev;
        q.close = prev;
        q.high = Math.max(price, prev);
        q.low = Math.min(price, prev);
        q.bid = Market.round2(price - spread);
        q.ask = Market.round2(price + spread);
        q.bidSize = 1 + (long) (Market.noise(symbol, 3) * 200);
        q.askSize = 1 + (long) (Market.noise(symbol, 5) * 200);
        q.volume = (long) (Market.noise(symbol, 11) * 5000 * Math.exp(-Math.abs(u.last - k) / u.last * 10));
        q.change = Market.round2(price - prev);
        q.changePercent = Market.round2((price - prev) / prev * 100);
        q.yearHigh = q.high;
        q.yearLow = q.low;
        q.timestamp = u.timestamp;
        return q;
    }

    /**
     * The close of an option symbol on a trading day, as its quote prices it after that day's close:
     * Black-Scholes on the underlying's close, with the days from that day to the expiration (at
     * least 1); NaN for any other symbol.
     */
    static double close(String symbol, LocalDate day) {
        java.util.regex.Matcher m = OPTION_SYMBOL.matcher(symbol);
        if (!m.matches()) return Double.NaN;
        String underlying = Market.norm(m.group(1));
        long days = Math.max(1, ChronoUnit.DAYS.between(day, LocalDate.parse(m.group(2), MDY)));
        return Math.max(0.01, Market.round2(StreamerServer.blackScholes(Market.close(underlying, day), Double.parseDouble(m.group(4)),
                days / 365.0, volatility(underlying), "C".equals(m.group(3)))));
    }

    static double round4(double d) {
        return Math.round(d * 10000) / 10000.0;
    }
}
