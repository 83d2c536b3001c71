/*
 * Serves alert data from memory instead of a server, with the sample data built into the code.
 * Price alerts live in one list. getAlerts fills that list with seven sample alerts the first time
 * it finds it empty. createAlert, editAlert and cancelAlert then change the list, so later
 * getAlerts calls show those changes. List results and edit outcomes are not returned to the
 * caller but posted as events through Base.postEvent. The device registration and subscription
 * calls finish at once with success events, and the news-events, watchlist and version calls do
 * nothing.
 */
package com.bralador.mobile.test.api;

import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.AlertsApi;
import com.bralador.mobile.events.AlertEditEvent;
import com.bralador.mobile.events.AlertGetEvent;
import com.bralador.mobile.events.AlertRegistrationEvent;
import com.bralador.xplat.core.AlertType;
import com.bralador.xplat.core.AlertVersion;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.NewsEventsAlert;
import com.bralador.xplat.core.PriceAlert;
import com.bralador.xplat.core.PriceAlertExchangeType;
import com.bralador.xplat.core.PriceAlertFieldType;
import com.bralador.xplat.core.PriceAlertOperatorType;
import com.bralador.xplat.core.PriceAlertStatusType;
import com.bralador.xplat.core.VolumeAlertThreshold;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kotlin.coroutines.Continuation;

public class MockAlertsApiImpl implements AlertsApi {

    /**
     * Static, so every instance draws from one counter. reset() does not rewind it, so alerts
     * seeded again after a reset get new, higher ids.
     */
    private static long nextAlertId = 239038745;

    /**
     * Seeded alerts are appended in creation order, while created and edited alerts are put at
     * index 0, so the newest user alerts come first.
     */
    private List<PriceAlert> allAlerts = Lists.newArrayList();

    @Override
    public void reset() {
        // Emptying the list makes the next getAlerts call build the seven sample alerts again.
        allAlerts.clear();
    }

    @Override
    public List<AlertType> getSubscribeToAlertTypes() {
        // Only price and volume alert types are offered. The other subscribe-type and category
        // getters return a new empty list on each call.
        return Arrays.asList(AlertType.PRICE, AlertType.VOLUME);
    }

    @Override
    public List<AlertType> getSubscribeToAccdocsTypes() {
        return new ArrayList<>();
    }

    @Override
    public List<AlertType> getSubscribeToMarginCallTypes() {
        return new ArrayList<>();
    }

    @Override
    public List<AlertType> getSubscribeToIntradayRiskTypes() {
        return new ArrayList<>();
    }

    @Override
    public List<AlertType> getSubscribeToDepstransfersTypes() {
        return new ArrayList<>();
    }

    @Override
    public List<AlertType> getSubscribeToOrderStatusTypes() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getPriceVolumeCategories() {
        return Arrays.asList("MARKET", "PREVIOUS_CLOSE", "VOLUME");
    }

    @Override
    public List<String> getNewsEventsCategories() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getAccountCategories() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getTaxCategories() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getMarginCategories() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getIntradayRiskCategories() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getDepstransfersCategories() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getOrderStatusCategories() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getIgnoredCategories() {
        return new ArrayList<>();
    }

    @Override
    public Object getDeviceRegistrationsForAlerts(Continuation<? super AlertRegistrationEvent> continuation) {
        // Returning the event itself, rather than suspending, completes the Kotlin suspend call at
        // once, and the continuation is never used. The registrations list is empty.
        return AlertRegistrationEvent.newSuccessEvent(AlertRegistrationEvent.EventType.GET_REGISTRATIONS, null, null, new ArrayList<>(), null);
    }

    @Override
    public Object registerDevice(String pushToken, Continuation<? super AlertRegistrationEvent> continuation) {
        return AlertRegistrationEvent.newSuccessEvent(AlertRegistrationEvent.EventType.REGISTER, pushToken, null, null, null);
    }

    @Override
    public Object unregisterDevice(String deviceId, Continuation<? super AlertRegistrationEvent> continuation) {
        return AlertRegistrationEvent.newSuccessEvent(AlertRegistrationEvent.EventType.UNREGISTER, deviceId, null, null, null);
    }

    @Override
    public Object subscribeAlerts(String deviceId, List<? extends AlertType> alertTypes, Continuation<? super AlertRegistrationEvent> continuation) {
        // The raw List cast lets the wildcard-typed alert types be passed to the event factory
        // unchanged.
        return AlertRegistrationEvent.newSuccessEvent(AlertRegistrationEvent.EventType.SUBSCRIBE, deviceId, (List) alertTypes, null, null);
    }

    @Override
    public Object unsubscribeAlerts(String deviceId, List<? extends AlertType> alertTypes, Continuation<? super AlertRegistrationEvent> continuation) {
        return AlertRegistrationEvent.newSuccessEvent(AlertRegistrationEvent.EventType.UNSUBSCRIBE, deviceId, (List) alertTypes, null, null);
    }

    @Override
    public Object getAlertSubscriptions(Continuation<? super AlertRegistrationEvent> continuation) {
        // An empty subscriptions list is passed as the last argument.
        return AlertRegistrationEvent.newSuccessEvent(AlertRegistrationEvent.EventType.GET_SUBSCRIPTIONS, null, null, null, new ArrayList<>());
    }

    @Override
    public void getAlerts(PriceAlertStatusType alertStatus) {
        // Seeding happens only when the list is empty, so repeated calls return the same alerts
        // along with any creates, edits and cancels made since.
        if (allAlerts.isEmpty()) {
            Calendar date = Calendar.getInstance();
            // Timestamps start one hour back, and each further alert is one minute later. For
            // example, a call at 10:00 dates the alerts 09:00, 09:01 … 09:06.
            date.add(Calendar.HOUR, -1);
            // Each sample alert takes the next id from nextAlertId. The seven cover the ACTIVE,
            // CANCELED, TRIGGERED and WAIT_TRG statuses and the equity, future and index asset
            // types.
            allAlerts.add(new PriceAlert("A1234", PriceAlertFieldType.BID, PriceAlertOperatorType.GREATER, PriceAlertExchangeType.BEST,
                    PriceAlertStatusType.ACTIVE, AssetType.EQUITY, VolumeAlertThreshold.NONE, false, 0, 0, 25, "AMTD",
                    date.getTime(), date.getTime(), nextAlertId++, "", "", "AMTD", "", 100, false, "Above", true));
            date.add(Calendar.MINUTE, 1);
            allAlerts.add(new PriceAlert("B1234", PriceAlertFieldType.ASK, PriceAlertOperatorType.LESS, PriceAlertExchangeType.BEST,
                    PriceAlertStatusType.ACTIVE, AssetType.EQUITY, VolumeAlertThreshold.NONE, false, 0, 0, 105, "AAPL",
                    date.getTime(), date.getTime(), nextAlertId++, "", "", "AAPL", "",
                    100, false, "Below", true));
            date.add(Calendar.MINUTE, 1);
            allAlerts.add(new PriceAlert("C1234", PriceAlertFieldType.BID, PriceAlertOperatorType.GREATER_OR_EQUAL, PriceAlertExchangeType.BEST,
                    PriceAlertStatusType.ACTIVE, AssetType.FUTURE, VolumeAlertThreshold.NONE, false, 0, 0, 37, "/ES",
                    date.getTime(), date.getTime(), nextAlertId++, "", "", "/ES", "",
                    100, false, "At or Above", false));
            date.add(Calendar.MINUTE, 1);
            allAlerts.add(new PriceAlert("D1234", PriceAlertFieldType.ASK, PriceAlertOperatorType.LESS_OR_EQUAL, PriceAlertExchangeType.BEST,
                    PriceAlertStatusType.CANCELED, AssetType.EQUITY, VolumeAlertThreshold.NONE, false, 0, 0, 300, "NFLX",
                    date.getTime(), date.getTime(), nextAlertId++, "", "", "NFLX", "",
                    100, false, "At or Below", true));
            date.add(Calendar.MINUTE, 1);
            // This and the next two alerts reuse the first argument of the previous alert, so four
            // entries share it while their ids and symbols differ.
            allAlerts.add(new PriceAlert("D1234", PriceAlertFieldType.ASK, PriceAlertOperatorType.LESS_OR_EQUAL, PriceAlertExchangeType.BEST,
                    PriceAlertStatusType.TRIGGERED, AssetType.EQUITY, VolumeAlertThreshold.NONE, false, 0, 0, 300, "GOOG",
                    date.getTime(), date.getTime(), nextAlertId++, "", "", "GOOG", "",
                    100, false, "At or Below", true));
            date.add(Calendar.MINUTE, 1);
            allAlerts.add(new PriceAlert("D1234", PriceAlertFieldType.LAST, PriceAlertOperatorType.LESS_OR_EQUAL, PriceAlertExchangeType.BEST,
                    PriceAlertStatusType.ACTIVE, AssetType.INDEX, VolumeAlertThreshold.NONE, false, 0, 0, 300, "$SPX.X",
                    date.getTime(), date.getTime(), nextAlertId++, "", "", "$SPX.X", "",
                    100, false, "At or Below", true));
            date.add(Calendar.MINUTE, 1);
            allAlerts.add(new PriceAlert("D1234", PriceAlertFieldType.LAST, PriceAlertOperatorType.LESS_OR_EQUAL, PriceAlertExchangeType.BEST,
                PriceAlertStatusType.WAIT_TRG, AssetType.INDEX, VolumeAlertThreshold.NONE, false, 0, 0, 300, "AMTD",
                date.getTime(), date.getTime(), nextAlertId++, "", "", "AMTD", "",
                100, false, "At or Below", true));
        }

        // The copy keeps later changes to the list from changing the posted result, although the
        // alert objects themselves are shared. alertStatus is not used to filter here and is only
        // carried on the event.
        List<PriceAlert> result = new ArrayList<>(allAlerts);

        Base.postEvent(new AlertGetEvent(result, alertStatus));
    }

    @Override
    public void getAlert(long alertId, PriceAlertStatusType alertStatus) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.HOUR, -1);
        // Ignores the stored list and always builds the same sample alert stamped with the
        // requested id, so any id "exists".
        PriceAlert result = new PriceAlert("A1234", PriceAlertFieldType.BID, PriceAlertOperatorType.GREATER, PriceAlertExchangeType.BEST,
                PriceAlertStatusType.ACTIVE, AssetType.EQUITY, VolumeAlertThreshold.NONE, false, 0, 0, 25.00, "AMTD",
                date.getTime(), date.getTime(), alertId, "", "", "AMTD", "", 100, false, "Above", true);

        Base.postEvent(new AlertGetEvent(result, alertId, alertStatus));
    }

    @Override
    public void createAlert(PriceAlert alert) {
        // A threshold above 1000 posts only an error event: nothing is stored and no id is used.
        // 1000 is accepted and 1001 is rejected.
        if (alert.getThreshold() > 1000) { // Simulate server reject
            Base.postEvent(AlertEditEvent.errorEvent(AlertEditEvent.EventType.CREATE, "Fake Error"));
        } else {
            // The incoming alert is copied with its status forced to ACTIVE, both dates set to now
            // and a fresh id. Any id the caller set is ignored.
            PriceAlert newAlert = new PriceAlert(alert.getCdDomainId(), alert.getAlertField(), alert.getOperatorType(), alert.getExchange(),
                    PriceAlertStatusType.ACTIVE, alert.getAssetType(), alert.getVolumeThreshold(), alert.getBracketAlert(), alert.getHighBracketThreshold(), alert.getLowBracketThreshold(), alert.getThreshold(), alert.getSymbol(),
                    new Date(), new Date(), nextAlertId++, alert.getCusip(), alert.getUserDomain(), alert.getAlertDescription(),
                    alert.getLongDescription(), alert.getQuantity(), alert.getMultileg(), alert.getShortDescription(), alert.getEditable());

            allAlerts.add(0, newAlert);
            Base.postEvent(AlertEditEvent.createEvent(newAlert));
        }
    }

    @Override
    public void editAlert(PriceAlert alert) {
        if (alert.getThreshold() > 1000) { // Simulate server reject
            Base.postEvent(AlertEditEvent.errorEvent(AlertEditEvent.EventType.EDIT, "Fake Error"));
        } else {
            // An edit replaces the alert rather than updating it. The old entry is marked
            // CANCELED, which also posts a cancel event before the edit event, and a new alert
            // with a new id is added.
            cancelAlert(alert.getAlertId());

            PriceAlert newAlert = new PriceAlert(alert.getCdDomainId(), alert.getAlertField(), alert.getOperatorType(), alert.getExchange(),
                    PriceAlertStatusType.ACTIVE, alert.getAssetType(), alert.getVolumeThreshold(), alert.getBracketAlert(),
                    alert.getHighBracketThreshold(), alert.getLowBracketThreshold(), alert.getThreshold(), alert.getSymbol(),
                    new Date(), new Date(), nextAlertId++, alert.getCusip(), alert.getUserDomain(), alert.getAlertDescription(),
                    alert.getLongDescription(), alert.getQuantity(), alert.getMultileg(), alert.getShortDescription(), alert.getEditable());

            allAlerts.add(0, newAlert);
            // The event carries the old id next to the new alert so that listeners can match the
            // replacement to what they held.
            Base.postEvent(AlertEditEvent.editEvent(newAlert, alert.getAlertId()));
        }
    }

    @Override
    public void cancelAlert(long alertId) {
        // A linear scan updates only the first alert with a matching id. The cancel event is
        // posted even when no alert matches, or when the alert was already canceled.
        for (int i = 0; i < allAlerts.size(); i++) {
            PriceAlert alert = allAlerts.get(i);
            if (alert.getAlertId() == alertId) {
                // The alert is rebuilt because its status can only change through the constructor.
                // Every other field, including both dates and the id, is kept.
                PriceAlert canceledAlert = new PriceAlert(alert.getCdDomainId(), alert.getAlertField(), alert.getOperatorType(),
                        alert.getExchange(), PriceAlertStatusType.CANCELED, alert.getAssetType(), alert.getVolumeThreshold(), alert.getBracketAlert(),
                        alert.getHighBracketThreshold(), alert.getLowBracketThreshold(), alert.getThreshold(), alert.getSymbol(),
                        alert.getCreatedDateTime(), alert.getLastUpdatedDateTime(), alert.getAlertId(), alert.getCusip(), alert.getUserDomain(),
                        alert.getAlertDescription(), alert.getLongDescription(), alert.getQuantity(), alert.getMultileg(), alert.getShortDescription(), alert.getEditable());
                // Setting at the same index keeps the alert in its place in the list.
                allAlerts.set(i, canceledAlert);
                break;
            }
        }

        Base.postEvent(AlertEditEvent.cancelEvent(alertId));
    }

    @Override
    public void cancelMultipleAlerts(List<Long> alertIds) {
        // Each id posts its own cancel event. A null element throws a NullPointerException when it
        // is unboxed to long.
        for (Long alertId : alertIds) {
            cancelAlert(alertId);
        }
    }

    /**
     * This and the following overrides have empty bodies: they change no state and post no events.
     */
    @Override
    public void confirmAlertNotification(String notificationId) {

    }

    @Override
    public void setWatchlistMap(HashMap<Long, String> watchlistIdToNameMap) {

    }

    @Override
    public void getNewsEventsAlert(long alertId, PriceAlertStatusType alertStatus) {

    }

    @Override
    public void createNewsEventsAlert(NewsEventsAlert alert) {

    }

    @Override
    public void setAlertVersion(AlertVersion version) {

    }

    @Override
    public void getNewsEventsAlerts(PriceAlertStatusType alertStatus) {

    }

    @Override
    public void getNewsEventsAlertsForSymbol(String symbol, PriceAlertStatusType alertStatus) {

    }
}
