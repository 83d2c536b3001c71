package com.twilio.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry point of the Twilio Client voice layer that the screen share SDK uses for audio (written
 * from its callers; the voice SDK itself is not available here). It initialises once per process
 * and creates devices from capability tokens. Listener callbacks arrive on the main thread.
 */
public class Twilio {

    /** When set, the analytics publisher sends through the system's HTTP proxy. */
    public static boolean useHttpProxy = false;

    private static Context applicationContext;
    private static boolean initialized;

    public interface InitListener {
        void onInitialized();

        void onError(Exception e);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, final InitListener listener) {
        if (context == null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new IllegalArgumentException("Context must not be null"));
                }
            });
            return;
        }
        applicationContext = context.getApplicationContext();
        initialized = true;
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    /**
     * Creates a device for the capability token; the device starts listening at once.
     */
    public static Device createDevice(String capabilityToken, DeviceListener listener) {
        if (!initialized) {
            throw new IllegalStateException("Twilio.initialize() must be called first");
        }
        Device device = new Device(capabilityToken, listener);
        device.startListening();
        return device;
    }

    static Context getApplicationContext() {
        return applicationContext;
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
