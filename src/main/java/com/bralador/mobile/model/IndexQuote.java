/*
 * Wraps one index's performance record from the API and reads its symbol, name, last price and
 * change (amount and percent) straight from that record, with no conversion.
 */
package com.bralador.mobile.model;

import com.bralador.mobile.api.model.IndexPerformanceDO;

/**
 * The performance of one index, for the indices list.
 */
public class IndexQuote
{
    /**
     * The API record every getter reads from at call time; it is held, not copied.
     */
    private final IndexPerformanceDO.IndexQuoteDO data;

    public IndexQuote(IndexPerformanceDO.IndexQuoteDO data)
    {
        this.data = data;
    }

    public String getSymbol()
    {
        return data.Symbol;
    }

    public String getName()
    {
        return data.Name;
    }

    public double getLast()
    {
        return data.Last;
    }

    public double getChangeAmount()
    {
        return data.Change;
    }

    public double getChangePercent()
    {
        return data.ChangePct;
    }
}
