/*
 * Carries the result of creating or cancelling a news-events alert, built only through static
 * factories that share one private constructor. The state is OK when no error text is given and
 * ERROR otherwise.
 */
package com.bralador.mobile.events;

import com.bralador.xplat.core.NewsEventsAlert;

public class NewsEventsAlertEditEvent extends DataEvent {
    
    public static enum EventType {
        CREATE, CANCEL
    }
    
    public final EventType type;
    public final NewsEventsAlert newsEventsAlert;
    public final long alertId;

    public static NewsEventsAlertEditEvent createEvent(NewsEventsAlert newsEventsAlert) {
        // Reads the id from the alert, so a null alert throws here.
        return new NewsEventsAlertEditEvent(EventType.CREATE, newsEventsAlert, newsEventsAlert.getAlertId(), null);
    }

    public static NewsEventsAlertEditEvent cancelEvent(long alertId) {
        return new NewsEventsAlertEditEvent(EventType.CANCEL, null, alertId, null);
    }

    /**
     * Marks errors with id -1 and no alert; a null error would still give OK state.
     */
    public static NewsEventsAlertEditEvent errorEvent(EventType type, String error) {
        return new NewsEventsAlertEditEvent(type, null, -1, error);
    }

    private NewsEventsAlertEditEvent(EventType type, NewsEventsAlert newsEventsAlert, long alertId, String error) {
        super(error == null ? DataEvent.OK : DataEvent.ERROR, error);
        this.type = type;
        this.newsEventsAlert = newsEventsAlert;
        this.alertId = alertId;
    }
}
