/*
 * Connection posts these calls to the main thread: onConnecting, then onConnected unless
 * disconnect came first, then onDisconnected.
 */
package com.twilio.client;

/**
 * Hears the steps of one Connection.
 */
public interface ConnectionListener {
    void onConnecting(Connection connection);

    void onConnected(Connection connection);

    void onDisconnected(Connection connection);

    void onDisconnected(Connection connection, int errorCode, String errorMessage);
}
