/*
 * Carries a typed list of calendar events for a date and one of five type codes (0 to 4), or an
 * error text, in which case events is null.
 */
package com.bralador.mobile.events;

import java.util.Date;
import java.util.List;

public class EventListEvent<T> extends DataEvent {
    /**
     * Plain int codes, so nothing stops an out-of-range type from reaching the constructors.
     */
    public static final int TYPE_EARNINGS = 0;
    public static final int TYPE_DIVIDENDS = 1;
    public static final int TYPE_SPLITS = 2;
    public static final int TYPE_IPOS = 3;
    public static final int TYPE_CONFERENCE_CALLS = 4;

    public final Date date;
    public final int type;
    public final List<T> events;

    public EventListEvent(Date date, int type, List<T> events) {
        super(DataEvent.OK, null);
        this.date = date;
        this.type = type;
        this.events = events;
    }
    
    public EventListEvent(Date date, int type, String error) {
        super(DataEvent.ERROR, error);
        this.date = date;
        this.type = type;
        this.events = null;
    }
}
