/*
 * Carries the outcome of a price-alert change: a kind tag, the alert, its id and, through
 * DataEvent, an OK or ERROR state with an error text. Instances come only from the static
 * factories, which all go through one private constructor that picks the state from whether an
 * error string was given.
 */
package com.bralador.mobile.events;

import com.bralador.xplat.core.PriceAlert;

public class AlertEditEvent extends DataEvent {
    
    public static enum EventType {
        CREATE, EDIT, CANCEL, CANCEL_MULTIPLE, REFRESH
    }
    
    public final EventType type;

    public final PriceAlert priceAlert;
    public final long alertId;

    /**
     * Takes the id from the alert itself, so priceAlert must not be null here.
     */
    public static AlertEditEvent createEvent(PriceAlert priceAlert) {
        return new AlertEditEvent(EventType.CREATE, priceAlert, priceAlert.getAlertId(), null);
    }

    public static AlertEditEvent editEvent(PriceAlert priceAlert, long alertId) {
        return new AlertEditEvent(EventType.EDIT, priceAlert, alertId, null);
    }

    public static AlertEditEvent cancelEvent(long alertId) {
        return new AlertEditEvent(EventType.CANCEL, null, alertId, null);
    }

    /**
     * Uses id 0 because several alerts are covered; a non-null error makes it an error event.
     */
    public static AlertEditEvent cancelMultipleEvent(String error) {
        return new AlertEditEvent(EventType.CANCEL_MULTIPLE, null, 0, error);
    }

    public static AlertEditEvent refreshEvent() {
        return new AlertEditEvent(EventType.REFRESH, null, 0, null);
    }

    /**
     * Marks errors with id -1 and no alert; a null error would still give OK state.
     */
    public static AlertEditEvent errorEvent(EventType type, String error) {
        return new AlertEditEvent(type, null, -1, error);
    }

    private AlertEditEvent(EventType type, PriceAlert priceAlert, long alertId, String error) {
        super(error == null ? DataEvent.OK : DataEvent.ERROR, error);
        this.type = type;
        this.priceAlert = priceAlert;
        this.alertId = alertId;
    }
}
