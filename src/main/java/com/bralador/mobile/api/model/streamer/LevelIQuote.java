package com.bralador.mobile.api.model.streamer;

public class LevelIQuote extends com.bralador.mobile.api.model.streamer.StreamerMessage
{
    private static final Class<LevelIQuote> CLASS = LevelIQuote.class;

    public static final StreamerMessage.StringField SYMBOL = _string(0, "symbol", CLASS);
    public static final StreamerMessage.FloatField BID = _float(1, "bid", CLASS);
    public static final StreamerMessage.FloatField ASK = _float(2, "ask", CLASS);
    public static final StreamerMessage.FloatField LAST = _float(3, "last", CLASS);
    public static final StreamerMessage.IntField BIDSIZE = _int(4, "bidSize", CLASS);
    public static final StreamerMessage.IntField ASKSIZE = _int(5, "askSize", CLASS);
    /**
     * ASK_ID, BID_ID, LAST_ID and EXCHANGE are single characters, while EXCH_NAME holds a full
     * string.
     */
    public static final StreamerMessage.CharField ASK_ID = _char(6, "askId", CLASS);
    public static final StreamerMessage.CharField BID_ID = _char(7, "bidId", CLASS);
    /**
     * VOLUME is a long, matching the %d in toString.
     */
    public static final StreamerMessage.LongField VOLUME = _long(8, "volume", CLASS);
    public static final StreamerMessage.IntField LASTSIZE = _int(9, "lastTradeSize", CLASS);
    public static final StreamerMessage.IntField TRADETIME = _int(10, "tradetime", CLASS);
    public static final StreamerMessage.IntField QUOTETIME = _int(11, "quotetime", CLASS);
    public static final StreamerMessage.FloatField HIGH = _float(12, "high", CLASS);
    public static final StreamerMessage.FloatField LOW = _float(13, "low", CLASS);
    /**
     * Number 14 is skipped here, and 18 to 21 are skipped after MARGINABLE, so the numbers cannot
     * be assumed consecutive when adding a field.
     */
    public static final StreamerMessage.FloatField CLOSE = _float(15, "close", CLASS);
    public static final StreamerMessage.CharField EXCHANGE = _char(16, "exchange", CLASS);
    public static final StreamerMessage.BooleanField MARGINABLE = _boolean(17, "marginable", CLASS);
    public static final StreamerMessage.IntField QUOTEDATE = _int(22, "quotedate", CLASS);
    public static final StreamerMessage.IntField TRADEDATE = _int(23, "tradedate", CLASS);
    public static final StreamerMessage.FloatField VOLATILITY = _float(24, "volatility", CLASS);
    public static final StreamerMessage.StringField DESCRIPTION = _string(25, "description", CLASS);
    public static final StreamerMessage.CharField LAST_ID = _char(26, "lastId", CLASS);

    public static final StreamerMessage.FloatField OPEN = _float(28, "open", CLASS);
    public static final StreamerMessage.FloatField CHANGE = _float(29, "change", CLASS);
    public static final StreamerMessage.FloatField YEARHIGH = _float(30, "yearHigh", CLASS);
    public static final StreamerMessage.FloatField YEARLOW = _float(31, "yearLow", CLASS);
    public static final StreamerMessage.FloatField PE_RATIO = _float(32, "peRatio", CLASS);
    public static final StreamerMessage.FloatField DIV_AMT = _float(33, "dividendAmount", CLASS);
    public static final StreamerMessage.FloatField DIV_YIELD = _float(34, "dividendYield", CLASS);
    public static final StreamerMessage.StringField EXCH_NAME = _string(39, "exchangeName", CLASS);
    /**
     * DIV_DATE is a string, unlike QUOTEDATE and TRADEDATE, which are ints.
     */
    public static final StreamerMessage.StringField DIV_DATE = _string(40, "dividendDate", CLASS);
    /**
     * MARK and the two mark change fields are doubles while the other prices are floats, so they
     * must be read through DoubleField constants.
     */
    public static final StreamerMessage.DoubleField MARK = _double(49, "mark", CLASS);
    
    /**
     * QUOTE_TS and TRADE_TS are longs, kept alongside the int QUOTETIME and TRADETIME.
     */
    public static final StreamerMessage.LongField QUOTE_TS = _long(50, "quotets", CLASS);
    public static final StreamerMessage.LongField TRADE_TS = _long(51, "tradets", CLASS);
    
    // Regional market last price
    public static final StreamerMessage.FloatField RG_MARKET_LAST = _float(43, "rmLast", CLASS);
    // Regional market net change
    public static final StreamerMessage.FloatField RG_MARKET_CHANGE = _float(47, "rmChange", CLASS);

    /**
     * Declaration order does not follow the numbers: 43 and 47 appear after 50 and 51, so check
     * the whole list before picking an unused number.
     */
    public static final StreamerMessage.DoubleField MARK_CHANGE = _double(55, "markChange", CLASS);
    public static final StreamerMessage.DoubleField MARK_PERCENT_CHANGE = _double(56, "markPercentChange", CLASS);

    @Override
    public String toString()
    {
        // Prints the exchange before the symbol, then last, change, bid and ask to two decimals
        // and volume as a whole number. For example, a last of 12.3 prints as L:12.30.
        return String.format("LevelIQuote: %s:%s: L:%.2f ch:%.2f B:%.2f A:%.2f V:%d",
                             get(EXCHANGE), get(SYMBOL), get(LAST), get(CHANGE), get(BID), get(ASK), get(VOLUME));
    }
}
