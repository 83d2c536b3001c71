/*
 * Carries the result of fetching news-events alerts (one alert, a list of per-symbol alert groups,
 * or an error with the server code) plus the requested id and status type. Unlike the final
 * request fields, the two result fields are public and mutable, and each constructor sets at most
 * one of them, leaving the other null.
 */
package com.bralador.mobile.events;

import com.bralador.xplat.core.NewsEventsAlert;
import com.bralador.xplat.core.NewsEventsAlertsForSymbol;
import com.bralador.xplat.core.PriceAlertStatusType;

import java.util.List;

public class NewsEventsAlertGetEvent extends DataEvent {

    public NewsEventsAlert newsEventsAlert;
    public List<NewsEventsAlertsForSymbol> newsEventsAlertsList;
    public final long requestedAlertId;
    public final PriceAlertStatusType requestedStatusType;

    public NewsEventsAlertGetEvent(NewsEventsAlert newsEventsAlert, long requestedAlertId, PriceAlertStatusType requestedStatusType) {
        super(DataEvent.OK, null);
        this.newsEventsAlert = newsEventsAlert;
        this.requestedAlertId = requestedAlertId;
        this.requestedStatusType = requestedStatusType;
    }

    public NewsEventsAlertGetEvent(List<NewsEventsAlertsForSymbol> newsEventsAlertsList, PriceAlertStatusType requestedStatusType) {
        super(DataEvent.OK, null);
        this.newsEventsAlertsList = newsEventsAlertsList;
        // Uses -1 to mark that the list was not fetched for a single alert id.
        this.requestedAlertId = -1;
        this.requestedStatusType = requestedStatusType;
    }

    public NewsEventsAlertGetEvent(String error, int serverCode, long requestedAlertId, PriceAlertStatusType requestedStatusType) {
        super(DataEvent.ERROR, error, serverCode);
        // Only the list is nulled here; newsEventsAlert is null by default.
        this.newsEventsAlertsList = null;
        this.requestedAlertId = requestedAlertId;
        this.requestedStatusType = requestedStatusType;
    }

    public NewsEventsAlertGetEvent(String error, int serverCode, PriceAlertStatusType requestedStatusType) {
        super(DataEvent.ERROR, error, serverCode);
        this.newsEventsAlertsList = null;
        this.requestedAlertId = -1;
        this.requestedStatusType = requestedStatusType;
    }
}
