package com.bralador.mobile.event;

/**
 * Broadcast via the EventBus when the account balances information has been retrieved.
 */
public class ApismBalancesEvent {
}
