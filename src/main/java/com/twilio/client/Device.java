package com.twilio.client;

import java.util.Map;

/**
 * A Twilio Client endpoint created from a capability token: it listens for presence and places
 * outgoing connections (written from its callers; calls run on the plain Connection here).
 */
public class Device {

    private final String capabilityToken;
    private final DeviceListener listener;
    private boolean incomingSoundEnabled = true;
    private boolean outgoingSoundEnabled = true;
    private boolean disconnectSoundEnabled = true;
    private boolean listening;

    Device(String capabilityToken, DeviceListener listener) {
        this.capabilityToken = capabilityToken;
        this.listener = listener;
    }

    void startListening() {
        listening = true;
        if (listener != null) {
            Twilio.postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onStartListening(Device.this);
                }
            });
        }
    }

    public void setIncomingSoundEnabled(boolean enabled) {
        incomingSoundEnabled = enabled;
    }

    public void setOutgoingSoundEnabled(boolean enabled) {
        outgoingSoundEnabled = enabled;
    }

    public void setDisconnectSoundEnabled(boolean enabled) {
        disconnectSoundEnabled = enabled;
    }

    /**
     * Places an outgoing connection with the given parameters. The listener hears onConnecting and
     * then onConnected.
     */
    public Connection connect(Map<String, String> parameters, ConnectionListener connectionListener) {
        Connection connection = new Connection(this, parameters, connectionListener);
        connection.open();
        return connection;
    }
}
