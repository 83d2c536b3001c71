/*
 * One conference call calendar event with capitalized public fields; getSymbol returns Symbol, and
 * EnvelopeDO holds events in an Events list that starts empty.
 */
package com.bralador.mobile.api.model;

import com.google.common.collect.Lists;

import java.util.List;

public class CalendarConfCallsDO
    implements CalendarEntryDO
{
    public long Date;
    public String EventName;
    public String Symbol;
    public String CallURL;
    public String CompanyName;

    public String getSymbol()
    {
        return this.Symbol;
    }

    public static class EnvelopeDO
    {
        public List<CalendarConfCallsDO> Events = Lists.newArrayList();
    }
}
