package com.bralador.mobile.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The symbols that match a search (Lookup.asp, JSON). searchString is the text searched, set by
 * the caller so that late answers can be matched to their query; error is set when the lookup
 * failed.
 */
public class MarkitLookupDO
{
    public List<ResultDO> Results = new ArrayList<ResultDO>();
    public transient String searchString;
    public transient String error;

    /**
     * One match: s the symbol, n the name, i the one-letter type (E equity, T ETF, F fund,
     * I index, O option), e the exchange.
     */
    public static class ResultDO implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public String s;
        public String n;
        public String i;
        public String e;

        public String getSymbol()
        {
            return s;
        }

        public String getName()
        {
            return n;
        }

        public int getType()
        {
            return (i == null || i.isEmpty()) ? 0 : i.charAt(0);
        }

        public String getExchange()
        {
            return e;
        }

        @Override
        public String toString()
        {
            return s + " " + n;
        }
    }
}
