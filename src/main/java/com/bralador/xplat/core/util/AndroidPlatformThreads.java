/*
 * Runs ThreadFunc callbacks on Android's main thread. A caller already on the main thread runs the
 * function at once; any other caller posts it to the main Looper, and the call returns before the
 * function runs.
 */
package com.bralador.xplat.core.util;

import android.os.Handler;
import android.os.Looper;

import com.bralador.xplat.core.ThreadFunc;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class AndroidPlatformThreads extends JavaPlatformThreads {
    /**
     * Captured once when the class loads; isMainThread compares the current thread's Looper to it
     * by identity.
     */
    private static Looper sMainLooper = Looper.getMainLooper();

    @Override
    public void runOnMainThread(@CheckForNull final ThreadFunc passFunc) {
        // A null function is ignored, not posted.
        if (passFunc == null) {
            return;
        }
        if (isMainThread()) {
            passFunc.run();
        } else {
            // post the function to the main looper
            Handler handler = new Handler(sMainLooper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    passFunc.run();
                }
            });
        }
    }

    @Nonnull
    @Override
    public Boolean isMainThread() {
        return (Looper.myLooper() == sMainLooper);
    }
}
