package com.bralador.mobile3.alerts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralador.mobile.Base;


import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper of H_alerts_settings's tests: logs a user in (StandInLogIn) and waits on the main looper.
 */
public final class LogIn {
    private LogIn() {
    }

    /** Idles the main looper (its clock too) until the condition holds, for at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Logs the user in (demo/demo123 has accounts 490000001 and 490000002) through StandInLogIn. */
    public static void as(String user, String password) throws Exception {
        com.bralador.mobile3.home.StandInLogIn.logIn(user, password);
        waitFor("LOGGED_IN", () -> Base.getAccountManager().isLoggedIn());
    }
}
