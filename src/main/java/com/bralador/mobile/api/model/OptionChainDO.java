package com.bralador.mobile.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An option chain (BinaryOptionChain): the underlying's quote, then the expiration dates, each
 * with its strikes, each strike with its call and put.
 */
public class OptionChainDO
{
    public String symbol;
    public String description;
    public double bid;
    public double ask;
    public long bidSize;
    public long askSize;
    public double last;
    public double open;
    public double high;
    public double low;
    public double close;
    public double volume;
    public double change;
    public String quotePunctuality;
    public String time;

    public List<OptionDateDO> optionDates = new ArrayList<OptionDateDO>();

    /**
     * One expiration date (yyyyMMdd) of the chain; dates sort by that string, so earlier dates
     * come first.
     */
    public static class OptionDateDO implements Comparable<OptionDateDO>
    {
        public String date;
        public String expirationType;
        public boolean isStandard;
        public boolean isMini;
        public int daysToExpiration;
        public List<OptionStrikeDO> optionStrikes = new ArrayList<OptionStrikeDO>();

        @Override
        public int compareTo(OptionDateDO another)
        {
            return date.compareTo(another.date);
        }
    }

    /**
     * One strike of an expiration date, with the call and put at that strike (either may be
     * null).
     */
    public static class OptionStrikeDO
    {
        public double strikePrice;
        public boolean isStandard;
        public boolean isMini;
        public CallDataDO call;
        public PutDataDO put;
    }

    /**
     * The quote and greeks of one option contract.
     */
    public static class OptionSymbolDO
    {
        public String symbol;
        public String description;
        public double bid;
        public double ask;
        public long bidSize;
        public long askSize;
        public double last;
        public String lastTradeSize;
        public String lastTradeDate;
        public long volume;
        public int openInterest;
        public boolean realTime;
        public String underlyingSymbol;
        public double delta;
        public double gamma;
        public double theta;
        public double vega;
        public double rho;
        public double impliedVolatility;
        public double timeValueIndex;
        public double multiplier;
        public double change;
        public String changePercent;
        public boolean inTheMoney;
        public boolean nearTheMoney;
        public double theoreticalValue;
    }

    public static class CallDataDO extends OptionSymbolDO
    {
    }

    public static class PutDataDO extends OptionSymbolDO
    {
    }
}
