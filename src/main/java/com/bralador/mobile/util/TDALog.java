/*
 * Forwards each call unchanged to android.util.Log at the same level, but only while
 * Util.TEST_BUILD is true. The flag is read on every call, and otherwise the message is dropped.
 */
package com.bralador.mobile.util;

import android.util.Log;

/**
 *
 * This wrapper allows Logs to be dumped only on Test Builds
 *
 */
public final class TDALog {
    public static void v(String tag, String msg) {
        if (Util.TEST_BUILD) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (Util.TEST_BUILD) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (Util.TEST_BUILD) {
            Log.w(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (Util.TEST_BUILD) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Util.TEST_BUILD) {
            Log.e(tag, msg);
        }
    }

    /**
     * Also passes the throwable, so its stack trace is logged.
     */
    public static void e(String tag, String msg, Throwable t) {
        if (Util.TEST_BUILD) {
            Log.e(tag, msg, t);
        }
    }
}
