/*
 * One stock split calendar event with declaration, ex-distribution, record and payment dates as
 * longs and the ratio as a string; getSymbol returns Symbol, and EnvelopeDO collects events in a
 * list that starts empty.
 */
package com.bralador.mobile.api.model;

import com.google.common.collect.Lists;

import java.util.List;

public class CalendarSplitsDO
    implements CalendarEntryDO
{
    public long Date;
    public String Symbol;
    public String CompanyName;
    public long StartDateIsEst;
    public long DeclarationDate;
    public String Name;
    public long ExDistributionDate;
    public long RecordDate;
    public long PaymentDate;
    public String SplitRatio;

    public String getSymbol()
    {
        return this.Symbol;
    }

    public static class EnvelopeDO
    {
        public List<CalendarSplitsDO> Events = Lists.newArrayList();
    }
}
