package com.twilio.client;

import java.util.HashMap;
import java.util.Map;

/**
 * One call placed by a Device (written from its callers). It moves from connecting to connected,
 * and to disconnected on disconnect(); each step is reported to its listener on the main thread.
 */
public class Connection {

    enum State {
        PENDING, CONNECTING, CONNECTED, DISCONNECTED
    }

    private final Device device;
    private final Map<String, String> parameters;
    private final ConnectionListener listener;
    private State state = State.PENDING;

    Connection(Device device, Map<String, String> parameters, ConnectionListener listener) {
        this.device = device;
        this.parameters = parameters != null ? new HashMap<>(parameters) : new HashMap<String, String>();
        this.listener = listener;
    }

    void open() {
        state = State.CONNECTING;
        Twilio.postToMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onConnecting(Connection.this);
                if (state == State.CONNECTING) {
                    state = State.CONNECTED;
                    if (listener != null) listener.onConnected(Connection.this);
                }
            }
        });
    }

    public void disconnect() {
        if (state == State.DISCONNECTED) {
            return;
        }
        state = State.DISCONNECTED;
        Twilio.postToMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDisconnected(Connection.this);
            }
        });
    }
}
