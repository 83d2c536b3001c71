/*
 * One dividend calendar event with a payment amount and four event dates held as long values;
 * getSymbol returns Symbol, and EnvelopeDO groups events in an Events list that starts empty.
 */
package com.bralador.mobile.api.model;

import com.google.common.collect.Lists;

import java.util.List;

public class CalendarDividendsDO
    implements CalendarEntryDO
{
    public long Date;
    public String Symbol;
    public String CompanyName;
    public double PaymentAmount;
    public long DeclarationDate;
    public long ExDividendDate;
    public long RecordDate;
    public long PaymentDate;

    public String getSymbol()
    {
        return this.Symbol;
    }

    public static class EnvelopeDO
    {
        public List<CalendarDividendsDO> Events = Lists.newArrayList();
    }
}
