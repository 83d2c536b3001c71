package com.bralador.mobile.event;

/**
 * Broadcast via the EventBus when the account positions information has been retrieved.
 */
public class ApismPositionsEvent {
}
