package com.bralador.mobile.event;

/**
 * Broadcast via the EventBus when an error occurred while attempting to get the account balances/positions information.
 */
public class BalanceErrorEvent {
}
