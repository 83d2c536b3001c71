package com.twilio.client.impl.logging;

import android.util.Log;

/**
 * Per-class log writer of the Twilio Client layer: lines go to the Android log tagged with the
 * class's simple name.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public void d(String message) {
        Log.d(tag, message);
    }

    public void e(String message) {
        Log.e(tag, message);
    }
}
