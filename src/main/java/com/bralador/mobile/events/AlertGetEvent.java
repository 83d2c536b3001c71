/*
 * Carries the result of a price-alert fetch (one alert, a list, or an error with the server status
 * code) plus the id and status type that were asked for. Success constructors set OK and error
 * ones set ERROR with the code; -1 marks that no single alert id was requested.
 */
package com.bralador.mobile.events;

import com.bralador.xplat.core.PriceAlert;
import com.bralador.xplat.core.PriceAlertStatusType;

import java.util.ArrayList;
import java.util.List;

public class AlertGetEvent extends DataEvent {

    public final List<PriceAlert> priceAlerts;
    public final long requestedAlertId;
    public final PriceAlertStatusType requestedStatusType;

    public AlertGetEvent(PriceAlert priceAlert, long requestedAlertId, PriceAlertStatusType requestedStatusType) {
        super(DataEvent.OK, null);
        // Builds a fresh list that holds the alert only when it is non-null, so a missing alert
        // gives an empty list rather than null.
        priceAlerts = new ArrayList<PriceAlert>();
        if (priceAlert != null)
            priceAlerts.add(priceAlert);
        this.requestedAlertId = requestedAlertId;
        this.requestedStatusType = requestedStatusType;
    }

    public AlertGetEvent(List<PriceAlert> priceAlerts, PriceAlertStatusType requestedStatusType) {
        super(DataEvent.OK, null);
        // Keeps the given list as is, so it may be null and later changes to it show through.
        this.priceAlerts = priceAlerts;
        this.requestedAlertId = -1;
        this.requestedStatusType = requestedStatusType;
    }
    
    public AlertGetEvent(String error, int serverCode, long requestedAlertId, PriceAlertStatusType requestedStatusType) {
        super(DataEvent.ERROR, error, serverCode);
        // On error priceAlerts is null; check isError() before reading it.
        this.priceAlerts = null;
        this.requestedAlertId = requestedAlertId;
        this.requestedStatusType = requestedStatusType;
    }
    
    public AlertGetEvent(String error, int serverCode, PriceAlertStatusType requestedStatusType) {
        super(DataEvent.ERROR, error, serverCode);
        this.priceAlerts = null;
        this.requestedAlertId = -1;
        this.requestedStatusType = requestedStatusType;
    }    
}
