package com.bralador.mobile.api.model.streamer;

/**
 * Level I quote of a future (streamer service FUTURES).
 */
public class LevelIFutures extends StreamerMessage
{
    private static final Class<LevelIFutures> CLASS = LevelIFutures.class;

    public static final StreamerMessage.StringField SYMBOL = _string(0, "symbol", CLASS);
    public static final StreamerMessage.DoubleField BID = _double(1, "bid", CLASS);
    public static final StreamerMessage.DoubleField ASK = _double(2, "ask", CLASS);
    public static final StreamerMessage.DoubleField LAST = _double(3, "last", CLASS);
    public static final StreamerMessage.DoubleField HIGH = _double(4, "high", CLASS);
    public static final StreamerMessage.DoubleField LOW = _double(5, "low", CLASS);
    public static final StreamerMessage.DoubleField CLOSE = _double(6, "close", CLASS);
    /**
     * VOLUME is the only long field; the prices and changes are doubles.
     */
    public static final StreamerMessage.LongField VOLUME = _long(7, "volume", CLASS);
    public static final StreamerMessage.DoubleField CHANGE = _double(8, "change", CLASS);
    public static final StreamerMessage.DoubleField CHANGE_PERCENT = _double(9, "changePercent", CLASS);
    public static final StreamerMessage.StringField DESCRIPTION = _string(10, "description", CLASS);

    @Override
    public String toString()
    {
        // Shows only the symbol and the last price; the other fields stay out of the text.
        return "LevelIFutures: " + get(SYMBOL) + " " + get(LAST);
    }
}
