package com.bralador.mobile.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The price history of one symbol (PriceHistory, binary): its bars, oldest first, or an error.
 */
public class PriceHistoryDO
{
    public String symbol;
    public String error;
    public List<BarDO> bars = new ArrayList<BarDO>();

    /**
     * One bar: open, high, low, close and volume over the interval that starts at timestamp
     * (milliseconds).
     */
    public static class BarDO
    {
        public float close;
        public float high;
        public float low;
        public float open;
        public float volume;
        public long timestamp;
    }
}
