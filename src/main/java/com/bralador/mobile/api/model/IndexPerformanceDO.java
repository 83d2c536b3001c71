/*
 * Holds one quote per index asked, with symbol, name, last price, change and percent change;
 * Quotes starts as an empty list rather than null.
 */
package com.bralador.mobile.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The performance of the indices asked (Quote/IndexPerformance, JSON).
 */
public class IndexPerformanceDO
{
    public List<IndexQuoteDO> Quotes = new ArrayList<IndexQuoteDO>();

    public static class IndexQuoteDO
    {
        public String Symbol;
        public String Name;
        public double Last;
        public double Change;
        public double ChangePct;
    }
}
