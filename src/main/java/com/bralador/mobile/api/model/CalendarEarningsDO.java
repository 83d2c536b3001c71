/*
 * One earnings calendar event: the Actual text plus current quarter figures, estimate range,
 * surprise, and prior quarter estimate and change as doubles. getSymbol returns Symbol, and
 * EnvelopeDO holds events in an Events list that starts empty.
 */
package com.bralador.mobile.api.model;

import com.google.common.collect.Lists;

import java.util.List;

public class CalendarEarningsDO
        implements CalendarEntryDO
{
    public long Date;
    public String Symbol;
    public String CompanyName;
    public String Actual;
    public double EarningsCurQ;
    public double EarningsCurQEst;
    public double EarningsCurQHigh;
    public double EarningsCurQLow;
    public double EarningsCurQSurprise;
    public double PrevQtrEstimate;
    public double PrevQtrPctChange;

    public String getSymbol()
    {
        return this.Symbol;
    }

    public static class EnvelopeDO
    {
        public List<CalendarEarningsDO> Events = Lists.newArrayList();
    }
}
