/*
 * Collects the static vocabulary for the streaming server: numeric service ids, service names,
 * command words, field selections, per-service field enums, and helpers for parameters and
 * symbols. Requested fields are held as enum lists and turned into numeric ids by toOrdinalList.
 * String keys go back to constants through each enum's get methods, so a constant's position is
 * its numeric field id. distributeActives groups actives symbols by service name through
 * ACTIVES_MAP, and SID_TO_CLASS_MAP picks the StreamerMessage subclass for a numeric service id.
 * SOURCE_ID is the only field this class writes after initialization, and it stays null until
 * setSourceId runs.
 */
package com.bralador.mobile.api;

import android.util.SparseArray;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.bralador.mobile.api.model.streamer.AccountActivity;
import com.bralador.mobile.api.model.streamer.Actives;
import com.bralador.mobile.api.model.streamer.LevelIFutures;
import com.bralador.mobile.api.model.streamer.LevelIINasdaq;
import com.bralador.mobile.api.model.streamer.LevelIINyseOpra;
import com.bralador.mobile.api.model.streamer.LevelIOption;
import com.bralador.mobile.api.model.streamer.LevelIQuote;
import com.bralador.mobile.api.model.streamer.StreamerMessage;
import com.bralador.mobile.api.model.streamer.StreamerServer;
import com.bralador.mobile.api.util.Connection;
import com.bralador.mobile.util.SymbolUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class encapsulates any static fields, classes, or utilities
 * relating to the BralaDor API streaming server.
 */
public class Streamer {
    
    /**
     * Numeric service ids. All twelve are registered in SID_TO_CLASS_MAP below, where several
     * share one message class, and SID_STREAMER is the only one without a matching SVC_ name.
     */
    public static final int SID_QUOTE = 1;
    public static final int SID_OPTION = 18;
    public static final int SID_FUTURES = 71;
    public static final int SID_L2_NYSE = 81;
    public static final int SID_L2_OPTIONS = 84;
    public static final int SID_STREAMER = 100;
    public static final int SID_ACCT_ACTIVITY = 90;
    public static final int SID_ACTIVES_NYSE = 23;
    public static final int SID_ACTIVES_NASDAQ = 25;
    public static final int SID_ACTIVES_OTCBB = 26;
    public static final int SID_ACTIVES_OPTIONS = 35;
    public static final int SID_L2_TOTAL_VIEW = 87;
    
    /**
     * Service names. The four ACTIVES names are the possible keys of the map returned by
     * distributeActives.
     */
    public static final String SVC_QUOTE = "QUOTE";
    public static final String SVC_OPTION = "OPTION";
    public static final String SVC_L2_NYSE = "NYSE_BOOK";
    public static final String SVC_L2_OPTIONS = "OPRA";
    public static final String SVC_ACCT_ACTIVITY = "ACCT_ACTIVITY";
    public static final String SVC_ACTIVES_NYSE = "ACTIVES_NYSE";
    public static final String SVC_ACTIVES_NASDAQ = "ACTIVES_NASDAQ";
    public static final String SVC_ACTIVES_OTCBB = "ACTIVES_OTCBB";
    public static final String SVC_ACTIVES_OPTIONS = "ACTIVES_OPTIONS";
    public static final String SVC_FUTURES = "LEVELONE_FUTURES";
    public static final String SVC_L2_TOTAL_VIEW = "TOTAL_VIEW";
    
    /**
     * Command words, followed by field selections written as plus-separated field numbers; for
     * example, FIELDS_LEVELII selects fields 0, 1 and 2.
     */
    public static final String CMD_SUB = "SUBS";
    
    public static final String CMD_UNSUB = "UNSUBS";
    
    public static final String CMD_ADD = "ADD";
    
    public static final String CMD_GET = "GET";
    
    public static final String CMD_VIEW = "VIEW";
    
    public static final String FIELDS_ACCT_ACTIVITY = "0+1+2+3";
    
    public static final String FIELDS_ACTIVES = "0+1";
    
    public static final String FIELDS_LEVELII = "0+1+2";
    
    public static final String FIELDS_TOTALVIEW = "0+1+2+3";
    
    public static final List<Level1Equity> FIELDS_QUOTE =
        Arrays.asList(
            /* 0 */ Level1Equity.SYMBOL,
            /* 1 */ Level1Equity.BID,
            /* 2 */ Level1Equity.ASK,
            /* 3 */ Level1Equity.LAST,
            /* 4 */ Level1Equity.BID_SIZE,
            /* 5 */ Level1Equity.ASK_SIZE,
            /* 6 */ Level1Equity.VOLUME,
            /* 7 */ Level1Equity.LAST_SIZE,
            /* 8 */ Level1Equity.HIGH,
            /* 9 */ Level1Equity.LOW,
            /* 10 */ Level1Equity.CLOSE,
            /* 11 */ Level1Equity.EXCHANGE_ID,
            /* 12 */ Level1Equity.OPEN,
            /* 13 */ Level1Equity.CHANGE,
            /* 14 */ Level1Equity.YEAR_HIGH,
            /* 15 */ Level1Equity.YEAR_LOW,
            /* 16 */ Level1Equity.MARK,
            /* 17 */ Level1Equity.QUOTE_TIMESTAMP,
            /* 18 */ Level1Equity.TRADE_TIMESTAMP,
            /* 19 */ Level1Equity.REGULAR_MARKET_LAST,
            /* 20 */ Level1Equity.REGULAR_MARKET_CHANGE,
            /* 21 */ Level1Equity.ASK_ID,
            /* 22 */ Level1Equity.BID_ID,
            /* 23 */ Level1Equity.LAST_ID
        );
    
    /**
     * Same layout for options. QUOTE_TIME is at position 9 but has ordinal 11, and the last entry,
     * TIME_VALUE, has ordinal 29.
     */
    public static final List<Level1Option> FIELDS_OPTION = 
        Arrays.asList(
            /* 0 */ Level1Option.SYMBOL,
            /* 1 */ Level1Option.DESCRIPTION,
            /* 2 */ Level1Option.BID,
            /* 3 */ Level1Option.ASK,
            /* 4 */ Level1Option.LAST,
            /* 5 */ Level1Option.HIGH,
            /* 6 */ Level1Option.LOW,
            /* 7 */ Level1Option.CLOSE,
            /* 8 */ Level1Option.VOLUME,
            /* 9 */ Level1Option.QUOTE_TIME,
            /* 10 */ Level1Option.TRADE_TIME,
            /* 11 */ Level1Option.QUOTE_DAY,
            /* 12 */ Level1Option.TRADE_DAY,
            /* 13 */ Level1Option.EXPIRE_YEAR,
            /* 14 */ Level1Option.MULTIPLIER,
            /* 15 */ Level1Option.OPEN,
            /* 16 */ Level1Option.BID_SIZE,
            /* 17 */ Level1Option.ASK_SIZE,
            /* 18 */ Level1Option.CHANGE,
            /* 19 */ Level1Option.UNDERLYING,
            /* 20 */ Level1Option.UNDERLYING_PRICE,
            /* 21 */ Level1Option.DELIVERABLES,
            /* 22 */ Level1Option.MARK,
            /* 23 */ Level1Option.DELTA,
            /* 24 */ Level1Option.GAMMA,
            /* 25 */ Level1Option.THETA,
            /* 26 */ Level1Option.VEGA,
            /* 27 */ Level1Option.RHO,
            /* 28 */ Level1Option.VOLATILITY,
            /* 29 */ Level1Option.TIME_VALUE
        );
    
    /**
     * Futures selection. CHANGE and CHANGE_PERCENT sit at positions 4 and 5 but have ordinals 19
     * and 20.
     */
    public static final List<Level1Futures> FIELDS_FUTURES =
        Arrays.asList(
            /* 0 */ Level1Futures.SYMBOL,
            /* 1 */ Level1Futures.BID,
            /* 2 */ Level1Futures.ASK,
            /* 3 */ Level1Futures.LAST,
            /* 4 */ Level1Futures.CHANGE,
            /* 5 */ Level1Futures.CHANGE_PERCENT
        );
    
    /**
     * Maps the text before the first dash of an actives symbol to its service name. OPTS, CALLS
     * and PUTS all share SVC_ACTIVES_OPTIONS, so their symbols land in one list, and keys match
     * case-sensitively. The static block that fills the map must stay after this declaration,
     * because static initializers run in source order and an earlier block would see a null map.
     */
    public static final Map<String, String> ACTIVES_MAP = new HashMap<String, String>();
    
    static {
        ACTIVES_MAP.put("NYSE", SVC_ACTIVES_NYSE);
        ACTIVES_MAP.put("NASDAQ", SVC_ACTIVES_NASDAQ);
        ACTIVES_MAP.put("OTCBB", SVC_ACTIVES_OTCBB);
        ACTIVES_MAP.put("OPTS", SVC_ACTIVES_OPTIONS);
        ACTIVES_MAP.put("CALLS", SVC_ACTIVES_OPTIONS);
        ACTIVES_MAP.put("PUTS", SVC_ACTIVES_OPTIONS);
    }
    
    /**
     * Returns null until setSourceId has been called, because SOURCE_ID has no initializer.
     */
    public static String getSourceId() {
        return Streamer.SOURCE_ID;
    }
    
    /**
     * Appends a fresh random suffix on each call, so two calls with the same name give different
     * ids; for example, "app" becomes "app4821". A null source gives "null" plus the suffix,
     * through string concatenation.
     */
    public static void setSourceId(String source) {
        Streamer.SOURCE_ID = source + getRandomNumber();
    }
    
    /**
     * Math.random() lies in [0, 1), so the cast gives 0 to 9998. Raw values up to 1000 are lifted
     * by 1000, so 437 becomes 1437 and 1000 becomes 2000. Results therefore fall in 1000 to 9998,
     * and each value from 1001 to 2000 can come from two raw values.
     */
    private static int getRandomNumber() {
        int randomNum = (int) (Math.random()*9999);
        if (randomNum <= 1000) {
            randomNum += 1000;
        }
        return randomNum;
    }
    
    /**
     * Appends a pipe to the string that Connection.assembleParameters builds from params, whatever
     * that string is.
     */
    public static String concatParams(Map<String, String> params) {
        return Connection.assembleParameters(params) + "|";
    }

    /**
     * Groups actives symbols by service name and keeps each full symbol: "NYSE-A" and "CALLS-B"
     * give {ACTIVES_NYSE: [NYSE-A], ACTIVES_OPTIONS: [CALLS-B]}. Input order and duplicates are
     * kept within each list. Empty input yields an empty map, and a null element throws
     * NullPointerException at split.
     */
    public static Map<String, List<String>> distributeActives(Collection<String> symbols) {
        
        Map<String, List<String>> activesBySubscription = Maps.newHashMap();
        String[] symbolSplit;
        String serviceId;
        List<String> subscriptionsForService;
        
        for (String symbol : symbols) {
            // split drops trailing empty pieces, so "NYSE-" yields a single piece and is skipped,
            // like a symbol with no dash.
            symbolSplit = symbol.split("-");
            if (symbolSplit.length > 1) {
                // An unmapped prefix gives null here, and the symbol is then left out of the
                // result.
                serviceId = ACTIVES_MAP.get(symbolSplit[0]);
                
                if (serviceId != null) {
                    subscriptionsForService = activesBySubscription.get(serviceId);
                    
                    // Lists are created only when their first symbol arrives, so a service with no
                    // matching symbols has no key at all, not an empty list.
                    if (subscriptionsForService == null) {
                        subscriptionsForService = Lists.newArrayList();
                        activesBySubscription.put(serviceId, subscriptionsForService);
                    }
                    
                    subscriptionsForService.add(symbol);
                }
            }
        }
        
        return activesBySubscription;
    }
    
    /**
     * Chooses the StreamerMessage subclass for a numeric service id. SparseArray.get returns null
     * for any id not put below. Four actives ids share Actives, and the NYSE and options book ids
     * share LevelIINyseOpra.
     */
    public static final SparseArray<Class<? extends StreamerMessage>> SID_TO_CLASS_MAP =
            new SparseArray<Class<? extends StreamerMessage>>();
    
    static {
        SID_TO_CLASS_MAP.put(SID_QUOTE, LevelIQuote.class);
        SID_TO_CLASS_MAP.put(SID_OPTION, LevelIOption.class);
        SID_TO_CLASS_MAP.put(SID_FUTURES, LevelIFutures.class);
        SID_TO_CLASS_MAP.put(SID_ACTIVES_NYSE, Actives.class);
        SID_TO_CLASS_MAP.put(SID_ACTIVES_NASDAQ, Actives.class);
        SID_TO_CLASS_MAP.put(SID_ACTIVES_OTCBB, Actives.class);
        SID_TO_CLASS_MAP.put(SID_ACTIVES_OPTIONS, Actives.class);
        SID_TO_CLASS_MAP.put(SID_L2_NYSE, LevelIINyseOpra.class);
        SID_TO_CLASS_MAP.put(SID_L2_OPTIONS, LevelIINyseOpra.class);
        SID_TO_CLASS_MAP.put(SID_L2_TOTAL_VIEW, LevelIINasdaq.class);
        SID_TO_CLASS_MAP.put(SID_ACCT_ACTIVITY, AccountActivity.class);
        SID_TO_CLASS_MAP.put(SID_STREAMER, StreamerServer.class);
    }
    
    /** Form of sourceId: nameApp & ["random sub"-between 1000,9998] */
    private static String SOURCE_ID;
    
    /**
     * Tags each field constant with its declared value type.
     */
    public static enum FieldType { BOOLEAN, CHAR, INT, FLOAT, LONG, DOUBLE, STRING }
    
    public static enum Level1Equity {
        /* 0 */ SYMBOL("symbol", FieldType.STRING),
        /* 1 */ BID("bid", FieldType.FLOAT),
        /* 2 */ ASK("ask", FieldType.FLOAT),
        /* 3 */ LAST("last", FieldType.FLOAT),
        /* 4 */ BID_SIZE("bidSize", FieldType.FLOAT),
        /* 5 */ ASK_SIZE("askSize", FieldType.FLOAT),
        /* 6 */ ASK_ID("askId", FieldType.CHAR, true),
        /* 7 */ BID_ID("bidId", FieldType.CHAR, true),
        /* 8 */ VOLUME("volume", FieldType.LONG),
        /* 9 */ LAST_SIZE("lastSize", FieldType.FLOAT),
        /* 10 */ TRADE_TIME("tradeTime", FieldType.INT),
        /* 11 */ QUOTE_TIME("quoteTime", FieldType.INT),
        /* 12 */ HIGH("high", FieldType.FLOAT),
        /* 13 */ LOW("low", FieldType.FLOAT),
        /* 14 */ BID_TICK("bidTick", FieldType.CHAR, true),
        /* 15 */ CLOSE("close", FieldType.FLOAT),
        /* 16 */ EXCHANGE_ID("exchangeId", FieldType.CHAR),
        /* 17 */ MARGINABLE("marginable", FieldType.BOOLEAN),
        /* 18 */ SHORTABLE("shortable", FieldType.BOOLEAN, true),
        /* 19 */ ISLAND_BID("islandBid", FieldType.FLOAT),
        /* 20 */ ISLAND_ASK("islandAsk", FieldType.FLOAT, true),
        /* 21 */ ISLAND_VOLUME("islandVolume", FieldType.INT, true),
        /* 22 */ QUOTE_DAY("quoteDate", FieldType.INT),
        /* 23 */ TRADE_DAY("tradeDate", FieldType.INT),
        /* 24 */ VOLATILITY("volatility", FieldType.FLOAT),
        /* 25 */ DESCRIPTION("description", FieldType.STRING),
        /* 26 */ LAST_ID("lastId", FieldType.CHAR),
        /* 27 */ DIGITS("digits", FieldType.INT, true),
        /* 28 */ OPEN("open", FieldType.FLOAT),
        /* 29 */ CHANGE("change", FieldType.FLOAT),
        /* 30 */ YEAR_HIGH("yearHigh", FieldType.FLOAT),
        /* 31 */ YEAR_LOW("yearLow", FieldType.FLOAT),
        /* 32 */ PE_RATIO("peRatio", FieldType.FLOAT),
        /* 33 */ DIVIDEND_AMOUNT("dividendAmount", FieldType.FLOAT),
        /* 34 */ DIVIDEND_YIELD("dividendYield", FieldType.FLOAT),
        /* 35 */ ISLAND_BID_SIZE("islandBidSize", FieldType.INT, true),
        /* 36 */ ISLAND_ASK_SIZE("islandAskSize", FieldType.INT, true),
        /* 37 */ NAV("nav", FieldType.FLOAT, true),
        /* 38 */ FUND_PRICE("fundPrice", FieldType.FLOAT, true),
        /* 39 */ EXCHANGE_NAME("exchangeName", FieldType.STRING),
        /* 40 */ DIVIDEND_DATE("dividendDate", FieldType.STRING),
        /* 41 */ REGULAR_MARKET_QUOTE("rmQuote", FieldType.BOOLEAN, true),
        /* 42 */ REGULAR_MARKET_TRADE("rmTrade", FieldType.BOOLEAN, true),
        /* 43 */ REGULAR_MARKET_LAST("rmLast", FieldType.FLOAT, true),
        /* 44 */ REGULAR_MARKET_LAST_SIZE("rmLastSIze", FieldType.FLOAT, true),
        /* 45 */ REGULAR_MARKET_TRADE_TIME("rmTradeTime", FieldType.INT, true),
        /* 46 */ REGULAR_MARKET_TRADE_DAY("rmTradeDate", FieldType.INT, true),
        /* 47 */ REGULAR_MARKET_CHANGE("rmChange", FieldType.FLOAT, true),
        /* 48 */ SECURITY_STATUS("securityStatus", FieldType.STRING, true),
        /* 49 */ MARK("mark", FieldType.DOUBLE, false),
        /* 50 */ QUOTE_TIMESTAMP("quoteTimestamp", FieldType.LONG, false),
        /* 51 */ TRADE_TIMESTAMP("tradeTimestamp", FieldType.LONG, false),
        /* 52 */ REGULAR_MARKET_TRADE_TIMESTAMP("rmTradeTimestamp", FieldType.LONG, true),
        /* 53 */ NET_PERCENT_CHANGE("netPercentChange", FieldType.DOUBLE, false),
        /* 54 */ REGULAR_MARKET_PERCENT_CHANGE("regularMarketPercentChange", FieldType.DOUBLE, false),
        /* 55 */ MARK_CHANGE("markChange", FieldType.DOUBLE, false),
        /* 56 */ MARK_PERCENT_CHANGE("markPercentChange", FieldType.DOUBLE, false),
        
        /* 57 */ DELAYED("delayed", FieldType.BOOLEAN, true),
        ;
        
        /**
         * camelCase key for the field. As a field it does not replace Enum.name(), which still
         * returns the constant's identifier, such as BID_SIZE.
         */
        public final String name;
        public final FieldType type;
        /**
         * False unless a constant passes true to the three-argument constructor; the two-argument
         * constructor passes false.
         */
        public final boolean deprecated;
        
        private Level1Equity(String name, FieldType type) {
            this(name, type, false);
        }
        private Level1Equity(String name, FieldType type, boolean deprecated) {
            this.name = name;
            this.type = type;
            this.deprecated = deprecated;
        }
        
        /**
         * Indexes values() directly, so any id outside 0 to 57 throws
         * ArrayIndexOutOfBoundsException. values() builds a new array on each call.
         */
        public static Level1Equity get(int id) {
            return Level1Equity.values()[id];
        }
        
        /**
         * "key" gives SYMBOL, and "delayed" gives the last constant (58 constants, so id 57,
         * DELAYED). Any other string is parsed as a decimal ordinal, so "3" gives LAST.
         * Non-numeric text and null both throw NumberFormatException from parseInt, and an
         * out-of-range number throws ArrayIndexOutOfBoundsException.
         */
        public static Level1Equity get(String name) {
            Level1Equity[] values = Level1Equity.values();
            
            int id;
            if ("key".equals(name)) {
                id = 0;
            } else if ("delayed".equals(name)) {
                id = values.length - 1;
            } else {
                id = Integer.parseInt(name);
            }
            
            return Level1Equity.values()[id];
        }
        
        /**
         * Returns the fixed number 52, which is the ordinal of REGULAR_MARKET_TRADE_TIMESTAMP, not
         * a value computed from values(), so adding constants does not change it.
         */
        public static int getMaxFieldId() {
            return 52;
        }
    }
    
    /**
     * Option field ids follow the same ordinal rule as Level1Equity; here DELAYED is ordinal 51 of
     * 52 constants.
     */
    public static enum Level1Option {
        /* 0 */ SYMBOL("symbol", FieldType.STRING),
        /* 1 */ DESCRIPTION("description", FieldType.STRING),
        /* 2 */ BID("bid", FieldType.FLOAT),
        /* 3 */ ASK("ask", FieldType.FLOAT),
        /* 4 */ LAST("last", FieldType.FLOAT),
        /* 5 */ HIGH("high", FieldType.FLOAT),
        /* 6 */ LOW("low", FieldType.FLOAT),
        /* 7 */ CLOSE("close", FieldType.FLOAT),
        /* 8 */ VOLUME("volume", FieldType.LONG),
        /* 9 */ OPEN_INTEREST("openInterest", FieldType.INT),
        /* 10 */ VOLATILITY("volatility", FieldType.FLOAT),
        /* 11 */ QUOTE_TIME("quoteTime", FieldType.INT),
        /* 12 */ TRADE_TIME("tradeTime", FieldType.INT),
        /* 13 */ INTRINSIC_VALUE("intrinsicValue", FieldType.FLOAT),
        /* 14 */ QUOTE_DAY("quoteDate", FieldType.INT),
        /* 15 */ TRADE_DAY("tradeDate", FieldType.INT),
        /* 16 */ EXPIRE_YEAR("expireYear", FieldType.INT),
        /* 17 */ MULTIPLIER("multiplier", FieldType.FLOAT),
        /* 18 */ DIGITS("digits", FieldType.INT, true),
        /* 19 */ OPEN("open", FieldType.FLOAT),
        /* 20 */ BID_SIZE("bidSize", FieldType.FLOAT),
        /* 21 */ ASK_SIZE("askSize", FieldType.FLOAT),
        /* 22 */ LAST_SIZE("lastSize", FieldType.FLOAT),
        /* 23 */ CHANGE("change", FieldType.FLOAT),
        /* 24 */ STRIKE("strike", FieldType.FLOAT),
        /* 25 */ CONTRACT_TYPE("contractType", FieldType.CHAR),
        /* 26 */ UNDERLYING("underlying", FieldType.STRING),
        /* 27 */ EXPIRE_MONTH("expireMonth", FieldType.INT),
        /* 28 */ DELIVERABLES("deliverables", FieldType.STRING),
        /* 29 */ TIME_VALUE("timeValue", FieldType.FLOAT),
        /* 30 */ EXPIRE_DAY("expireDay", FieldType.INT),
        /* 31 */ DAYS_TO_EXPIRATION("daysToExpiration", FieldType.INT),
        /* 32 */ DELTA("delta", FieldType.FLOAT),
        /* 33 */ GAMMA("gamma", FieldType.FLOAT),
        /* 34 */ THETA("theta", FieldType.FLOAT),
        /* 35 */ VEGA("vega", FieldType.FLOAT),
        /* 36 */ RHO("rho", FieldType.FLOAT),
        /* 37 */ SECURITY_STATUS("securityStatus", FieldType.STRING, true),
        /* 38 */ THEORETICAL_VALUE("theoreticalValue", FieldType.FLOAT),
        /* 39 */ UNDERLYING_PRICE("underlyingPrice", FieldType.DOUBLE),
        /* 40 */ EXPIRATION_TYPE("expirationType", FieldType.CHAR, true),
        /* 41 */ MARK("mark", FieldType.DOUBLE),
        /* 42 */ QUOTE_TIME_DOUBLE("quoteTimeDouble", FieldType.DOUBLE),
        /* 43 */ TRADE_TIME_DOUBLE("tradeTimeDouble", FieldType.DOUBLE),
        /* 44 */ EXCHANGE("exchange", FieldType.CHAR),
        /* 45 */ EXCHANGE_NAME("exchangeName", FieldType.STRING),
        /* 46 */ LAST_TRADING_DAY("lastTradingDay", FieldType.LONG),
        /* 47 */ SETTLEMENT_TYPE("settlementType", FieldType.CHAR),
        /* 48 */ NET_PERCENT_CHANGE("netPercentChange", FieldType.DOUBLE),
        /* 49 */ MARK_CHANGE("markChange", FieldType.DOUBLE),
        /* 50 */ MARK_PERCENT_CHANGE("markPercentChange", FieldType.DOUBLE),
        
        /* 51 */ DELAYED("delayed", FieldType.BOOLEAN, true),
        ;
        
        public final String name;
        public final FieldType type;
        public final boolean deprecated;
        
        private Level1Option(String name, FieldType type) {
            this(name, type, false);
        }
        private Level1Option(String name, FieldType type, boolean deprecated) {
            this.name = name;
            this.type = type;
            this.deprecated = deprecated;
        }
        
        public static Level1Option get(int id) {
            return Level1Option.values()[id];
        }
        
        /**
         * Same key rules as Level1Equity.get(String): "delayed" resolves to id 51, and "13"
         * resolves to INTRINSIC_VALUE.
         */
        public static Level1Option get(String name) {
            Level1Option[] values = Level1Option.values();
            
            int id;
            if ("key".equals(name)) {
                id = 0;
            } else if ("delayed".equals(name)) {
                id = values.length - 1;
            } else {
                id = Integer.parseInt(name);
            }
            
            return Level1Option.values()[id];
        }
        
        /**
         * Fixed at 41, the ordinal of MARK, so constants 42 to 51 lie above it.
         */
        public static int getMaxFieldId() {
            return 41;
        }
    }
    
    /**
     * Futures field ids, same ordinal rule. Prices here are declared DOUBLE except CLOSE, which is
     * FLOAT, and sizes are LONG.
     */
    public static enum Level1Futures {
        /* 0 */ SYMBOL("symbol", FieldType.STRING),
        /* 1 */ BID("bid", FieldType.DOUBLE),
        /* 2 */ ASK("ask", FieldType.DOUBLE),
        /* 3 */ LAST("last", FieldType.DOUBLE),
        /* 4 */ BID_SIZE("bidSize", FieldType.LONG),
        /* 5 */ ASK_SIZE("askSize", FieldType.LONG),
        /* 6 */ BID_ID("bidId", FieldType.CHAR, true),
        /* 7 */ ASK_ID("askId", FieldType.CHAR, true),
        /* 8 */ VOLUME("volume", FieldType.DOUBLE),
        /* 9 */ LAST_SIZE("lastSize", FieldType.LONG),
        /* 10 */ QUOTE_TIME("quoteTime", FieldType.LONG),
        /* 11 */ TRADE_TIME("tradeTime", FieldType.LONG),
        /* 12 */ HIGH("high", FieldType.DOUBLE),
        /* 13 */ LOW("low", FieldType.DOUBLE),
        /* 14 */ CLOSE("close", FieldType.FLOAT),
        /* 15 */ EXCHANGE_ID("exchange", FieldType.CHAR),
        /* 16 */ DESCRIPTION("description", FieldType.STRING),
        /* 17 */ LAST_ID("lastId", FieldType.STRING),
        /* 18 */ OPEN("open", FieldType.DOUBLE),
        /* 19 */ CHANGE("change", FieldType.DOUBLE),
        /* 20 */ CHANGE_PERCENT("changePercent", FieldType.DOUBLE),
        /* 21 */ EXCHANGE_NAME("exchangeName", FieldType.STRING),
        
        /* 22 */ DELAYED("delayed", FieldType.BOOLEAN, true),
        ;
        
        public final String name;
        public final FieldType type;
        public final boolean deprecated;
        
        private Level1Futures(String name, FieldType type) {
            this(name, type, false);
        }
        private Level1Futures(String name, FieldType type, boolean deprecated) {
            this.name = name;
            this.type = type;
            this.deprecated = deprecated;
        }
        
        public static Level1Futures get(int id) {
            return Level1Futures.values()[id];
        }
        
        /**
         * Same key rules again: "delayed" gives id 22, and "19" gives CHANGE.
         */
        public static Level1Futures get(String name) {
            Level1Futures[] values = Level1Futures.values();
            
            int id;
            if ("key".equals(name)) {
                id = 0;
            } else if ("delayed".equals(name)) {
                id = values.length - 1;
            } else {
                id = Integer.parseInt(name);
            }
            
            return Level1Futures.values()[id];
        }
        
        /**
         * A fixed number, equal to the highest id (22) of the 23 constants above.
         */
        public static int getMaxFieldId() {
            return 22;
        }
    }
    
    /**
     * Wraps SymbolUtils.convertSymbol as a Guava Function, usable with Guava transforms such as
     * Lists.transform.
     */
    public static final Function<String, String> symbolToStreaming =
        new Function<String, String>() {
            @Override public String apply(String symbol) {
                return SymbolUtils.convertSymbol(symbol);
            }
        };
        
    /**
     * Appends ">L2" to the symbol as given, so "ABC" becomes "ABC>L2". No SymbolUtils conversion
     * happens first, and a null symbol becomes "null>L2".
     */
    public static final Function<String, String> symbolToL2Nasdaq =
        new Function<String, String>() {
            @Override public String apply(String symbol) {
                return symbol + ">L2";
            }
        };

    /**
     * Collects ordinals into a new list in the input's order; FIELDS_FUTURES gives [0, 1, 2, 3,
     * 19, 20]. The raw Enum type accepts lists of any enum, and a null element throws
     * NullPointerException.
     */
    public static List<Integer> toOrdinalList(List<? extends Enum> enums) {
        List<Integer> ids = Lists.newArrayList();
        
        for (Enum e : enums) {
            ids.add(e.ordinal());
        }
        
        return ids;
    }
}
