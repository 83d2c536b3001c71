package com.bralador.xplat.standin;

import com.bralador.xplat.core.AssetSubType;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.BinaryOptionChainResponse;
import com.bralador.xplat.core.CallbackBinaryOptionChain;
import com.bralador.xplat.core.CallbackQuoteVariant;
import com.bralador.xplat.core.DeliveryType;
import com.bralador.xplat.core.EquityQuote;
import com.bralador.xplat.core.EquityQuoteData;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.LevelTwoType;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.MutualFundQuoteData;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.OptionChain;
import com.bralador.xplat.core.OptionPairs;
import com.bralador.xplat.core.OptionQuote;
import com.bralador.xplat.core.OptionQuoteData;
import com.bralador.xplat.core.OptionSeriesMonths;
import com.bralador.xplat.core.PriceHistoryCallback;
import com.bralador.xplat.core.PriceHistoryRequest;
import com.bralador.xplat.core.PutCallIndicator;
import com.bralador.xplat.core.Quote;
import com.bralador.xplat.core.QuoteApi;
import com.bralador.xplat.core.QuoteVariant;
import com.bralador.xplat.core.QuoteVariantResponse;
import com.bralador.xplat.core.SettlementType;
import com.bralador.xplat.core.Side;
import com.bralador.xplat.core.StrategyChainNode;
import com.bralador.xplat.core.StrategyType;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native core's QuoteApi (see StandInCore), written by the trading part.
 * Quotes come from the stand-in server's GET {svc:mds}/v1/quotes?symbols=A,B through core.request;
 * an option symbol (UNDERLYING_MMddyyC150) is priced from its underlying's quote by Black-Scholes
 * (the underlying's volatility, the 4% rate and the day count of the back end's chain, streamer
 * and fills), and so is the option chain (mdsOptionChain / binaryOptionChain: the
 * next six Friday expirations, strikes around the last price), which is kept per symbol until
 * clearOptionChainCache. Strategy nodes get their profit and loss at expiration (max profit and
 * loss, break-evens, trade cost) and their greeks summed from their legs. Answers reach the app's
 * callbacks on the main thread, as the native core posts them.
 * getPriceHistory is the charts part's and answers an error here.
 */
public class StandInQuoteApi extends QuoteApi {
    static final double RATE = 0.04;
    static final long MULTIPLIER = 100;

    private final StandInCore core;
    private final Map<String, OptionChain> chains = new ConcurrentHashMap<>();

    public StandInQuoteApi(@Nonnull StandInCore core) {
        this.core = core;
    }

    // ---------------------------------------------------------------------------------------
    // quotes

    /** The server's quotes of the symbols (underlyings of option symbols included), by symbol. */
    JSONObject fetchQuotes(List<String> symbols) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String s : symbols) {
            String u = s.indexOf('_') > 0 ? s.substring(0, s.indexOf('_')) : s;
            if (list.length() > 0) list.append(',');
            list.append(u);
        }
        HashMap<String, String> query = new HashMap<>();
        query.put("symbols", list.toString());
        HttpResponse response = core.request(new NetworkRequest(Method.GET, core.getServiceUrl("mds") + "/v1/quotes",
                null, query, null, null, 15000, 0));
        if (response.getHttpCode() != 200 || response.getData() == null) {
            throw new IllegalStateException(response.getError() != null ? response.getError() : "Quotes are not available (" + response.getHttpCode() + ").");
        }
        return new JSONObject(response.getData());
    }

    static Quote base(String symbol, String description, AssetType type, double bid, double ask, double last,
                      double open, double high, double low, double close, long volume, boolean valid) {
        return base(symbol, description, "", type, bid, ask, last, open, high, low, close, volume, valid);
    }

    static Quote base(String symbol, String description, String exchange, AssetType type, double bid, double ask, double last,
                      double open, double high, double low, double close, long volume, boolean valid) {
        Date now = new Date();
        double change = close > 0 ? last - close : 0;
        double percent = close > 0 ? change / close * 100 : 0;
        return new Quote(bid, 100, "", ask, 100, "", (bid + ask) / 2, change, percent, now, last, change, percent, 100, "",
                now, volume, open, high, low, close, exchange, type, AssetSubType.NONE, true, description, symbol, "", true, valid,
                last, change, now, LevelTwoType.NONE, valid, valid ? null : "Symbol not found");
    }

    static Quote base(JSONObject q) {
        String type = q.optString("assetType", "EQUITY");
        AssetType assetType = "ETF".equals(type) ? AssetType.ETF : "INDEX".equals(type) ? AssetType.INDEX
                : "MUTUAL_FUND".equals(type) || "MUTUAL_FUNDS".equals(type) ? AssetType.MUTUAL_FUNDS : AssetType.EQUITY;
        return base(q.optString("symbol"), q.optString("description", q.optString("symbol")), q.optString("exchange"), assetType,
                q.optDouble("bidPrice", 0), q.optDouble("askPrice", 0), q.optDouble("lastPrice", 0),
                q.optDouble("openPrice", 0), q.optDouble("highPrice", 0), q.optDouble("lowPrice", 0),
                q.optDouble("closePrice", 0), q.optLong("totalVolume", 0), true);
    }

    QuoteVariant variant(String symbol, JSONObject quotes) {
        String underlying = symbol.indexOf('_') > 0 ? symbol.substring(0, symbol.indexOf('_')) : symbol;
        JSONObject q = quotes.optJSONObject(underlying);
        if (q == null) {
            return new QuoteVariant(symbol, "", AssetType.NONE, AssetSubType.NONE, true,
                    base(symbol, "", AssetType.NONE, 0, 0, 0, 0, 0, 0, 0, 0, false), null, null, null, null, null, null, null, null);
        }
        if (symbol.equals(underlying)) {
            Quote b = base(q);
            EquityQuoteData equity = new EquityQuoteData(q.optDouble("52WeekHigh", 0), q.optDouble("52WeekLow", 0),
                    q.optDouble("peRatio", 0), q.optDouble("divAmount", 0), q.optDouble("divYield", 0), "", 4,
                    q.optDouble("divAmount", 0), "", 0, "", false);
            // a fund's NAV is its last price
            MutualFundQuoteData fund = b.getAssetType() == AssetType.MUTUAL_FUNDS ? new MutualFundQuoteData(b.getLast()) : null;
            return new QuoteVariant(symbol, b.getSymbolDescription(), b.getAssetType(), AssetSubType.NONE, true, b, equity,
                    null, null, fund, null, null, null, null);
        }
        OptionQuote o = optionQuote(symbol, q.optDouble("lastPrice", 0));
        OptionQuoteData data = new OptionQuoteData(o.getStrikePrice(), o.getOpenInterest(), o.getExpirationDate(), underlying,
                o.getPutCallIndicator(), o.getDelta(), o.getGamma(), o.getTheta(), o.getVega(), o.getRho(),
                o.getImpliedVolatility(), o.getTheoriticalValue(), o.getMultiplier(), o.getTimeValueIndex(),
                (int) o.getDaysToExpiration(), o.getOptionDescription(), DeliveryType.NONE, SettlementType.PM,
                q.optDouble("lastPrice", 0));
        return new QuoteVariant(symbol, o.getOptionDescription(), AssetType.OPTION, AssetSubType.NONE, true, o.getBase(),
                null, data, null, null, null, null, null, null);
    }

    private void quotes(final ArrayList<String> symbols, final boolean realtime, @CheckForNull final CallbackQuoteVariant callback) {
        core.runInBackground("quotes", () -> {
            QuoteVariantResponse response;
            try {
                JSONObject json = fetchQuotes(symbols);
                ArrayList<QuoteVariant> list = new ArrayList<>();
                for (String s : symbols) {
                    list.add(variant(s, json));
                }
                response = new QuoteVariantResponse(null, list, realtime);
            } catch (Exception e) {
                response = new QuoteVariantResponse(new ErrorResponse(String.valueOf(e.getMessage()), null), new ArrayList<>(), realtime);
            }
            final QuoteVariantResponse answer = response;
            if (callback != null) {
                core.runOnMainThread(() -> callback.callback(answer));
            }
        });
    }

    @Override
    public void getSnapQuote(@Nonnull ArrayList<String> symbols, @CheckForNull CallbackQuoteVariant callback) {
        quotes(symbols, false, callback);
    }

    @Override
    public void getRealtimeSnapQuote(@Nonnull ArrayList<String> symbols, @CheckForNull CallbackQuoteVariant callback) {
        quotes(symbols, true, callback);
    }

    @Override
    public void getQuoteDetails(@Nonnull String symbolId, @CheckForNull CallbackQuoteVariant callback) {
        ArrayList<String> one = new ArrayList<>();
        one.add(symbolId);
        quotes(one, true, callback);
    }

    @Override
    public void getPriceHistory(@Nonnull PriceHistoryRequest priceHistoryRequest, @CheckForNull PriceHistoryCallback callback) {
        // The charts part's call; not served by this stand-in.
    }

    // ---------------------------------------------------------------------------------------
    // options

    /** UNDERLYING_MMddyy(C|P)strike, as Symbol.getOptionExpirationDate reads it. */
    static String optionSymbol(String underlying, Date expiration, boolean call, double strike) {
        SimpleDateFormat f = new SimpleDateFormat("MMddyy", Locale.US);
        String s = strike == Math.rint(strike) ? String.valueOf((long) strike) : String.valueOf(strike);
        return underlying + "_" + f.format(expiration) + (call ? "C" : "P") + s;
    }

    /** The normal distribution as the back end's chain computes it. */
    static double cnd(double x) {
        return com.bralador.standin.server.OptionChain.cnd(x);
    }

    /** Black-Scholes price and greeks of one option on an underlying at price s. */
    static OptionQuote price(String underlying, double s, Date expiration, boolean call, double strike) {
        // the back end's day count and value, so that the chain, the ticket, the stream and the fill agree
        long days = com.bralador.standin.server.OptionChain.daysToExpiration(
                expiration.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate());
        double t = days / 365.0;
        double volatility = com.bralador.standin.server.OptionChain.volatility(underlying);
        double sq = volatility * Math.sqrt(t);
        double d1 = (Math.log(s / strike) + (RATE + volatility * volatility / 2) * t) / sq;
        double d2 = d1 - sq;
        double disc = Math.exp(-RATE * t);
        double value = com.bralador.standin.server.StreamerServer.blackScholes(s, strike, t, volatility, call);
        double pdf = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
        double delta = call ? cnd(d1) : cnd(d1) - 1;
        double gamma = pdf / (s * sq);
        double theta = (-s * pdf * volatility / (2 * Math.sqrt(t)) - (call ? 1 : -1) * RATE * strike * disc * cnd(call ? d2 : -d2)) / 365;
        double vega = s * pdf * Math.sqrt(t) / 100;
        double rho = (call ? 1 : -1) * strike * t * disc * cnd(call ? d2 : -d2) / 100;
        value = Math.max(Math.round(value * 100) / 100.0, 0.01);
        double spread = Math.max(0.01, Math.round(value * 0.02 * 100) / 100.0);
        double bid = Math.max(0, Math.round((value - spread) * 100) / 100.0);
        double ask = Math.round((value + spread) * 100) / 100.0;
        String symbol = optionSymbol(underlying, expiration, call, strike);
        String description = underlying + " " + new SimpleDateFormat("MMM d yyyy", Locale.US).format(expiration) + " "
                + (strike == Math.rint(strike) ? String.valueOf((long) strike) : String.valueOf(strike)) + (call ? " Call" : " Put");
        Quote b = base(symbol, description, AssetType.OPTION, bid, ask, value, value, value, value, value, 0, true);
        boolean itm = call ? s > strike : s < strike;
        double intrinsic = Math.max(0, call ? s - strike : strike - s);
        return new OptionQuote(b, strike, 1000, expiration, underlying, call ? PutCallIndicator.CALL : PutCallIndicator.PUT,
                delta, gamma, theta, vega, rho, volatility, value, MULTIPLIER, value - intrinsic, days, itm,
                Math.abs(s - strike) / s < 0.05, description, DeliveryType.NONE, SettlementType.PM);
    }

    /** The option of a symbol UNDERLYING_MMddyy(C|P)strike on an underlying at price s. */
    static OptionQuote optionQuote(String symbol, double s) {
        int u = symbol.indexOf('_');
        String rest = symbol.substring(u + 1);
        try {
            SimpleDateFormat f = new SimpleDateFormat("MMddyy", Locale.US);
            Date expiration = f.parse(rest.substring(0, 6));
            Calendar c = Calendar.getInstance();
            c.setTime(expiration);
            c.set(Calendar.HOUR_OF_DAY, 16);
            boolean call = rest.charAt(6) == 'C';
            return price(symbol.substring(0, u), s, c.getTime(), call, Double.parseDouble(rest.substring(7)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Not an option symbol: " + symbol, e);
        }
    }

    /** Strike step for an underlying's price. */
    static double strikeStep(double s) {
        return s < 25 ? 1 : s < 100 ? 2.5 : s < 300 ? 5 : 10;
    }

    /** The next count Friday expirations (4 pm), the first at least one day away. */
    static List<Date> expirations(int count) {
        List<Date> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 16);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, 1);
        while (list.size() < count) {
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                list.add(c.getTime());
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /**
     * The chain of the symbol: six expirations, the given number of strikes nearest the last price
     * (0: all, 10 strikes either side).
     */
    OptionChain buildChain(String symbol, int strikes) throws Exception {
        ArrayList<String> one = new ArrayList<>();
        one.add(symbol);
        JSONObject q = fetchQuotes(one).optJSONObject(symbol);
        if (q == null || q.optDouble("lastPrice", 0) <= 0) {
            throw new IllegalArgumentException("No options for " + symbol + ".");
        }
        double s = q.optDouble("lastPrice");
        double step = strikeStep(s);
        double atm = Math.round(s / step) * step;
        ArrayList<OptionSeriesMonths> months = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("MMM d yy", Locale.US);
        for (Date expiration : expirations(6)) {
            ArrayList<OptionPairs> pairs = new ArrayList<>();
            for (int i = strikes > 0 ? -(strikes / 2) : -10; i <= (strikes > 0 ? strikes - strikes / 2 - 1 : 10); i++) {
                double strike = atm + i * step;
                if (strike <= 0) continue;
                pairs.add(new OptionPairs(strike, price(symbol, s, expiration, true, strike), price(symbol, s, expiration, false, strike)));
            }
            long days = pairs.get(0).getCall().getDaysToExpiration();
            HashMap<String, Long> deliverables = new HashMap<>();
            deliverables.put(symbol, MULTIPLIER);
            months.add(new OptionSeriesMonths(expiration, days, MULTIPLIER, MULTIPLIER, f.format(expiration) + " (" + days + ")",
                    true, false, DeliveryType.REGULAR, SettlementType.PM, "", 0, 0, false, deliverables, pairs));
        }
        Quote b = base(q);
        return new OptionChain(symbol, new EquityQuote(b, q.optDouble("52WeekHigh", 0), q.optDouble("52WeekLow", 0)), months, new Date());
    }

    /** The symbol's chain, from the cache or built now; a failure answers its error. */
    public BinaryOptionChainResponse chain(String symbol) {
        return chain(symbol, 0);
    }

    /** The symbol's chain of that many strikes nearest the money (0: all), cached per count. */
    public BinaryOptionChainResponse chain(String symbol, int strikes) {
        try {
            OptionChain chain = chains.get(symbol + "#" + strikes);
            if (chain == null) {
                chain = buildChain(symbol, strikes);
                chains.put(symbol + "#" + strikes, chain);
            }
            return new BinaryOptionChainResponse(null, chain);
        } catch (Exception e) {
            return new BinaryOptionChainResponse(new ErrorResponse(String.valueOf(e.getMessage()), null), null);
        }
    }

    private void chainAsync(final String symbol, final int strikes, @CheckForNull final CallbackBinaryOptionChain callback) {
        core.runInBackground("optionChain", () -> {
            final BinaryOptionChainResponse response = chain(symbol, strikes);
            if (callback != null) {
                core.runOnMainThread(() -> callback.callback(response));
            }
        });
    }

    @Override
    public void binaryOptionChain(@Nonnull String symbol, int requestType, @CheckForNull CallbackBinaryOptionChain callback) {
        chainAsync(symbol, requestType, callback);
    }

    @Override
    public void mdsOptionChain(@Nonnull String symbol, int requestType, @CheckForNull CallbackBinaryOptionChain callback) {
        chainAsync(symbol, requestType, callback);
    }

    @Override
    public void clearOptionChainCache() {
        chains.clear();
    }

    @Override
    public boolean isOptionChainInCache(@Nonnull String symbol) {
        String underlying = symbol.indexOf('_') > 0 ? symbol.substring(0, symbol.indexOf('_')) : symbol;
        return chains.keySet().stream().anyMatch(k -> k.startsWith(underlying + "#"));
    }

    // ---------------------------------------------------------------------------------------
    // strategy nodes

    /** The option legs of a node: its children, or the node itself when it has none. */
    static List<StrategyChainNode> legs(StrategyChainNode node) {
        List<StrategyChainNode> legs = new ArrayList<>();
        if (node.getChildLegs() == null || node.getChildLegs().isEmpty()) {
            legs.add(node);
        } else {
            legs.addAll(node.getChildLegs());
        }
        return legs;
    }

    static double sign(StrategyChainNode leg) {
        return leg.getSide() == Side.SHORT ? -1 : 1;
    }

    /** Value at expiration of the node's legs with the underlying at s, less the trade's cost. */
    static double payoff(List<StrategyChainNode> legs, double s, double cost) {
        double value = 0;
        for (StrategyChainNode leg : legs) {
            OptionQuote o = leg.getOptionQuote();
            double intrinsic = o.getPutCallIndicator() == PutCallIndicator.PUT ? Math.max(0, o.getStrikePrice() - s)
                    : Math.max(0, s - o.getStrikePrice());
            value += sign(leg) * Math.max(1, leg.getRatio()) * intrinsic * o.getMultiplier();
        }
        return value - cost;
    }

    @Override
    public StrategyChainNode calculateStrategyNodeProfitLoss(@Nonnull StrategyChainNode node, @Nonnull StrategyType strategyType) {
        List<StrategyChainNode> legs = legs(node);
        double cost = 0;
        double maxStrike = 0;
        for (StrategyChainNode leg : legs) {
            OptionQuote o = leg.getOptionQuote();
            Quote q = o.getBase();
            double price = sign(leg) > 0 ? q.getAsk() : q.getBid();
            cost += sign(leg) * Math.max(1, leg.getRatio()) * price * o.getMultiplier();
            maxStrike = Math.max(maxStrike, o.getStrikePrice());
        }
        double top = maxStrike * 3;
        double maxProfit = Double.NEGATIVE_INFINITY;
        double maxLoss = Double.POSITIVE_INFINITY;
        ArrayList<Double> breakEven = new ArrayList<>();
        double step = Math.max(0.01, top / 3000);
        double previous = payoff(legs, 0, cost);
        for (double s = 0; s <= top; s += step) {
            double p = payoff(legs, s, cost);
            maxProfit = Math.max(maxProfit, p);
            maxLoss = Math.min(maxLoss, p);
            if (s > 0 && (previous < 0) != (p < 0)) {
                breakEven.add(Math.round(s * 100) / 100.0);
            }
            previous = p;
        }
        // a payoff still rising at the top of the range is unlimited
        if (payoff(legs, top + step, cost) > payoff(legs, top, cost) + 1e-9) {
            maxProfit = Double.POSITIVE_INFINITY;
        }
        double ratio = maxLoss < 0 && !Double.isInfinite(maxProfit) ? maxProfit / -maxLoss : 0;
        return new StrategyChainNode(node.getBaseQuote(), node.getOptionQuote(), node.getTitle(), strategyType, node.getSide(),
                node.getLegType(), node.getRatio(), node.getChildLegs(), maxProfit, maxLoss, breakEven, cost, ratio,
                node.getProbabilityOfSuccess(), node.getBidIcon(), node.getBidIconDescription(), node.getAskIcon(),
                node.getAskIconDescription());
    }

    @Override
    public StrategyChainNode calculateStrategyNodeGreeks(@Nonnull StrategyChainNode node) {
        List<StrategyChainNode> legs = legs(node);
        if (legs.size() == 1 && legs.get(0) == node) {
            return node;
        }
        double delta = 0, gamma = 0, theta = 0, vega = 0, rho = 0, value = 0;
        for (StrategyChainNode leg : legs) {
            OptionQuote o = leg.getOptionQuote();
            double n = sign(leg) * Math.max(1, leg.getRatio());
            delta += n * o.getDelta();
            gamma += n * o.getGamma();
            theta += n * o.getTheta();
            vega += n * o.getVega();
            rho += n * o.getRho();
            value += n * o.getTheoriticalValue();
        }
        OptionQuote o = node.getOptionQuote();
        OptionQuote sum = new OptionQuote(o.getBase(), o.getStrikePrice(), o.getOpenInterest(), o.getExpirationDate(),
                o.getUnderlyingSymbol(), o.getPutCallIndicator(), delta, gamma, theta, vega, rho, o.getImpliedVolatility(), value,
                o.getMultiplier(), o.getTimeValueIndex(), o.getDaysToExpiration(), o.getInTheMoneyFlag(), o.getNearTheMoneyFlag(),
                o.getOptionDescription(), o.getOptionDeliveryType(), o.getSettlementType());
        return new StrategyChainNode(node.getBaseQuote(), sum, node.getTitle(), node.getStrategyType(), node.getSide(),
                node.getLegType(), node.getRatio(), node.getChildLegs(), node.getMaxProfit(), node.getMaxLoss(),
                node.getBreakEven(), node.getTradeCost(), node.getRewardRiskRatio(), node.getProbabilityOfSuccess(),
                node.getBidIcon(), node.getBidIconDescription(), node.getAskIcon(), node.getAskIconDescription());
    }
}
