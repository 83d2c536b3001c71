/*
 * Carries the result of an alert device-registration or subscription call, tagged with which of
 * six operations ran. Only the two static factories build it: newSuccessEvent sets OK and passes
 * every field through, while newErrorEvent sets ERROR, keeps the alert types and leaves the key,
 * registrations and subscriptions null.
 */
package com.bralador.mobile.events;

import com.bralador.xplat.core.AlertDeviceRegistration;
import com.bralador.xplat.core.AlertSubscription;
import com.bralador.xplat.core.AlertType;

import java.util.List;

public class AlertRegistrationEvent extends DataEvent {

    public static enum EventType {
        REGISTER, UNREGISTER, SUBSCRIBE, UNSUBSCRIBE, GET_REGISTRATIONS, GET_SUBSCRIPTIONS
    }

    public final EventType type;
    public final String deviceKey;
    public final List<AlertDeviceRegistration> registrations;
    public final List<AlertType> alertTypes;
    public final List<AlertSubscription> subscriptions;
    
    /**
     * Parameter order differs from field order (alertTypes comes before registrations), so calls
     * must keep this order.
     */
    private AlertRegistrationEvent(int state, String error, EventType eventType, String deviceKey, List<AlertType> alertTypes, List<AlertDeviceRegistration> registrations, List<AlertSubscription> subscriptions) {
        super(state, error);
        this.type = eventType;
        this.deviceKey = deviceKey;
        this.alertTypes = alertTypes;
        this.registrations = registrations;
        this.subscriptions = subscriptions;
    }
    
    /**
     * Any of the lists may be null; nothing here ties which ones are filled to the event type.
     */
    public static AlertRegistrationEvent newSuccessEvent(EventType eventType, String deviceKey, List<AlertType> alertTypes, List<AlertDeviceRegistration> registrations, List<AlertSubscription> subscriptions) {
        return new AlertRegistrationEvent(DataEvent.OK, null, eventType, deviceKey, alertTypes, registrations, subscriptions);
    }

    public static AlertRegistrationEvent newErrorEvent(EventType eventType, String error, List<AlertType> alertTypes) {
        return new AlertRegistrationEvent(DataEvent.ERROR, error, eventType, null, alertTypes, null, null);
    }
}
