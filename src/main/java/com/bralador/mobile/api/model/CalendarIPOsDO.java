/*
 * One IPO calendar event with filing, start and end dates, an int estimate flag for each date, and
 * the share count and expected price range.
 */
package com.bralador.mobile.api.model;

import com.google.common.collect.Lists;

import java.util.List;

public class CalendarIPOsDO
    implements CalendarEntryDO
{
    public int ID;
    public String CompanyName;
    public String Symbol;
    public long FilingDate;
    public int FilingDateIsEst;
    public String Name;
    public String Exchange;
    public String ProposedTicker;
    public long StartDate;
    public int StartDateIsEst;
    public String StartDateType;
    public long EndDate;
    public int EndDateIsEst;
    public String EndDateType;
    public long NumberOfShares;
    public double AmtExpPriceLow;
    public double AmtExpPriceHigh;
    public int AmtOfferingSize;

    /**
     * Always returns null, even when Symbol or ProposedTicker hold a value, so code reading
     * symbols through CalendarEntryDO gets null for every IPO entry.
     */
    public String getSymbol()
    {
        return null;
    }

    public static class EnvelopeDO
    {
        public List<CalendarIPOsDO> Events = Lists.newArrayList();
    }
}
