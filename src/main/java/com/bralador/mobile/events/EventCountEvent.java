/*
 * Carries per-day event counts for a date, or an error with null counts, and picks out the entry
 * for today.
 */
package com.bralador.mobile.events;

import com.bralador.mobile.api.model.EventCountsDO;
import com.bralador.mobile.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventCountEvent extends DataEvent {

    public final Date date;
    public final List<EventCountsDO> counts;

    public EventCountEvent(Date date, List<EventCountsDO> counts) {
        super(DataEvent.OK, null);
        this.date = date;
        this.counts = counts;
    }

    public EventCountEvent(Date date, String error) {
        super(DataEvent.ERROR, error);
        this.date = date;
        this.counts = null;
    }

    /**
     * Indexes the list by today's day of month minus one, so the 15th reads index 14; the list
     * needs an entry for each day from the 1st, and today comes from Util.getCalendar, not from
     * date.
     */
    public EventCountsDO getToday() {
        if (!isError()) {
            int day = Util.getCalendar().get(Calendar.DAY_OF_MONTH);
            return counts.get(day - 1);
        }
        return null;
    }
}
