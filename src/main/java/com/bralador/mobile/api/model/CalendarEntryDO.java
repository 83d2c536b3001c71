/*
 * Common view of calendar events: each entry returns a symbol, possibly null.
 */
package com.bralador.mobile.api.model;

public abstract interface CalendarEntryDO
{
    public abstract String getSymbol();
}
