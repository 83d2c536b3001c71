package com.twilio.client;

/**
 * A change in another client's availability, as passed to DeviceListener.onPresenceChanged.
 */
public class PresenceEvent {
}
