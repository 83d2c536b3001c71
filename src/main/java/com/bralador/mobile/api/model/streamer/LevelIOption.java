package com.bralador.mobile.api.model.streamer;

public class LevelIOption extends StreamerMessage
{
    private static final Class<LevelIOption> CLASS = LevelIOption.class;

    public static final StreamerMessage.StringField SYMBOL = _string(0, "symbol", CLASS);
    // Description of the option
    public static final StreamerMessage.StringField DESCRIPTION = _string(1, "description", CLASS);
    // Current Bid Price
    public static final StreamerMessage.FloatField BID = _float(2, "bid", CLASS);
    // Current Ask Price
    public static final StreamerMessage.FloatField ASK = _float(3, "ask", CLASS);
    // Price at which the last trade was matched
    public static final StreamerMessage.FloatField LAST = _float(4, "last", CLASS);
    // Day's high trade price
    public static final StreamerMessage.FloatField HIGH = _float(5, "high", CLASS);
    // Day's low trade price
    public static final StreamerMessage.FloatField LOW = _float(6, "low", CLASS);
    // Previous day's closing price
    public static final StreamerMessage.FloatField CLOSE = _float(7, "close", CLASS);
    // Total volume of trades during the day
    public static final StreamerMessage.LongField VOLUME = _long(8, "volume", CLASS);
    // Number of contracts outstanding
    public static final StreamerMessage.IntField OPENINT = _int(9, "openInterest", CLASS);
    // Implied volatility estimation
    public static final StreamerMessage.FloatField IVOL = _float(10, "impliedVolatility", CLASS);
    // Time of quote
    public static final StreamerMessage.IntField QUOTETIME = _int(11, "quotetime", CLASS);
    // Time of last trade
    public static final StreamerMessage.IntField TRADETIME = _int(12, "tradetime", CLASS);
    /**
     * Dates are kept as ints, separate from the int QUOTETIME/TRADETIME values above.
     */
    public static final StreamerMessage.IntField QUOTEDATE = _int(14, "quotedate", CLASS);
    public static final StreamerMessage.IntField TRADEDATE = _int(15, "tradedate", CLASS);
    // Year of option expiration
    public static final StreamerMessage.IntField EXP_YEAR = _int(16, "expirationYear", CLASS);
    // Value used to determine option value
    public static final StreamerMessage.FloatField MULTIPLIER = _float(17, "multiplier", CLASS);
    // Price at which the option opened today
    public static final StreamerMessage.FloatField OPEN = _float(19, "open", CLASS);
    /**
     * Bid and ask sizes are ints, while VOLUME is a long.
     */
    public static final StreamerMessage.IntField BIDSIZE = _int(20, "bidSize", CLASS);
    public static final StreamerMessage.IntField ASKSIZE = _int(21, "askSize", CLASS);
    // Size of last trade
    public static final StreamerMessage.IntField LASTSIZE = _int(22, "lastTradeSize", CLASS);
    // Change in last trade price from previous day's close
    public static final StreamerMessage.FloatField CHANGE = _float(23, "change", CLASS);
    /**
     * Strike is a float, unlike UNDERLYING_PRICE and MARK, which are doubles.
     */
    public static final StreamerMessage.FloatField STRIKE = _float(24, "strike", CLASS);
    // Underlying symbol corresponding to the option
    public static final StreamerMessage.StringField UNDERLYING = _string(26, "underlying", CLASS);
    // Month of the option expiration
    public static final StreamerMessage.IntField EXP_MONTH = _int(27, "expirationMonth", CLASS);
    public static final StreamerMessage.StringField NOTE = _string(28, "note", CLASS);
    public static final StreamerMessage.FloatField TIMEVALUE = _float(29, "timeValueIndex", CLASS);
    public static final StreamerMessage.IntField EXP_DAY = _int(30, "expirationDay", CLASS);
    public static final StreamerMessage.IntField DAYSTOEXP = _int(31, "daysToExpiration", CLASS);
    public static final StreamerMessage.FloatField DELTA = _float(32, "delta", CLASS);
    public static final StreamerMessage.FloatField GAMMA = _float(33, "gamma", CLASS);
    // Measure of the options theoretical price change related to effect of time with all else held constant
    public static final StreamerMessage.FloatField THETA = _float(34, "theta", CLASS);
    // Measure of the options theoretical price change related to issues of expectations of stock price movement
    public static final StreamerMessage.FloatField VEGA = _float(35, "vega", CLASS);
    // Measure of the options theoretical price change related to dividend and interest rates
    public static final StreamerMessage.FloatField RHO = _float(36, "rho", CLASS);

    public static final StreamerMessage.FloatField THEO_VALUE = _float(38, "theoreticalValue", CLASS);
    /**
     * These mark and underlying values are doubles. Callers must use the double get/set for them,
     * not the float one used by the other prices.
     */
    public static final StreamerMessage.DoubleField UNDERLYING_PRICE = _double(39, "underlyingPrice", CLASS);
    public static final StreamerMessage.DoubleField MARK = _double(41, "mark", CLASS);
    public static final StreamerMessage.DoubleField MARK_CHANGE = _double(49, "markChange", CLASS);
    public static final StreamerMessage.DoubleField MARK_PERCENT_CHANGE = _double(50, "markPercentChange", CLASS);

    @Override
    public String toString()
    {
        // OPEN, LAST and CHANGE must stay float or double fields. %.2f throws
        // IllegalFormatConversionException on an integer value.
        return String.format("LevelIOption: %s: %.2f => %.2f %.2f",
                             get(SYMBOL), get(OPEN), get(LAST), get(CHANGE));
    }
}
