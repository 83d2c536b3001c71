/*
 * Pairs a token with an error text, both public, final and unchecked.
 */
package com.bralador.mobile.events;

public class TransactionHistoryEvent {
    public final String token;
    public final String error;

    public TransactionHistoryEvent(String token, String error) {
        this.token = token;
        this.error = error;
    }
}
